/*
 * Lists the signed-in user's Weibo friends so one can be picked for a mention, and returns the
 * chosen name as "user_name" with RESULT_OK. Friends load in pages of 20 through WeiboApi, using
 * the token from the intent. Each reply advances the cursor, and the scroll-more adapter calls
 * onMore for the next page while hasMore is true. The search button instead replaces the list with
 * up to 200 matches for the typed key and stops paging. Both loaders fill the shared mFrindInfos
 * list inside their listener, then post the refresh to the list view.
 */
package com.alipay.android.shareassist.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.shareassist.api.WeiboApi;
import com.alipay.android.shareassist.misc.Oauth2AccessToken;
import com.alipay.android.shareassist.ui.widget.APSearchBar;
import com.alipay.android.shareassist.ui.widget.ScrollMoreListAdapter;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.alipay.mobile.framework.app.ui.DialogHelper;
import com.alipay.mobile.share.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class WeiboFrindListActivity extends BaseActivity{
	
	/**
	 * Page size for friend requests and the result limit for mention search.
	 */
	private static int FRIND_REQUEST_COUNT = 20;
	private static int AT_USER_SEARCH_COUNT = 200;
	private APSearchBar mSearchBar;
	private ListView mFrindListView;
	private View mLoadingView;
	private WeiboApi mWeiboApi;
	private FrindListAdapter mAdapter;
	private Oauth2AccessToken mAuthToken;

	/**
	 * Backing list shared by both loaders and the adapter; paging appends to it and search
	 * replaces it.
	 */
	private final List<FrindInfo> mFrindInfos = new ArrayList<FrindInfo>();
	/**
	 * Paging state from the last friends reply: the next cursor, the reported total, and whether
	 * more pages remain.
	 */
	private int mCurrentCursor = 0;
	private int mTotalNumber = 0;
	private boolean mHasMore = true;
	
	private DialogHelper mDialogHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ap_weibo_friend_list);
		
		mSearchBar = (APSearchBar) findViewById(R.id.at_urer_search_bar);
		mLoadingView = LayoutInflater.from(this).inflate(R.layout.ap_footview_more_loading, null);
		mFrindListView = (ListView) findViewById(R.id.frind_list);
		mWeiboApi = new WeiboApi();
		mAdapter = new FrindListAdapter(this, mFrindListView);
		mFrindListView.setAdapter(mAdapter);
		mFrindListView.setOnItemClickListener(mAdapter);
		mAuthToken = (Oauth2AccessToken) getIntent().getSerializableExtra("weibo_token");
		mDialogHelper = new DialogHelper(this);
		mSearchBar.getmSearchBarButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchAtUser();
			}
		});
		searchFriends();
	}
	
	private void searchFriends() {
		// Without a token or user id nothing is requested, so the list stays empty.
		if (mAuthToken == null || TextUtils.isEmpty(mAuthToken.getUserId())) {
			return;
		}
		mWeiboApi.friends(Long.parseLong(mAuthToken.getUserId()),
				FRIND_REQUEST_COUNT, mCurrentCursor, mAuthToken, new WeiboApi.RequestListener() {

					@Override
					public void onException(Exception e) {

					}

					@Override
					public void onComplete(String result) {
						try {
							JSONObject frindListObject = new JSONObject(result);
							JSONArray frindListarray = frindListObject.optJSONArray("users");
							// A next_cursor above zero keeps paging from that cursor. For example,
							// 20 leaves mHasMore true and the next call starts at 20, while 0 sets
							// it false.
							mCurrentCursor = Integer.parseInt(frindListObject.getString("next_cursor"));
							mTotalNumber = Integer.parseInt(frindListObject.getString("total_number"));
							mHasMore = mCurrentCursor > 0 ? true : false;
							Log.i("weibo", mCurrentCursor + ":" + mTotalNumber);
							// Each user contributes its screen_name and avatar_large, and
							// optString turns a missing field into an empty string.
							for (int i = 0; i < frindListarray.length(); i++) {
								JSONObject userObject = frindListarray.getJSONObject(i);
								FrindInfo frindInfo = new FrindInfo();
								frindInfo.frindName = userObject.optString("screen_name");
								frindInfo.avatarUrl = userObject.optString("avatar_large");
								mFrindInfos.add(frindInfo);
							}
						} catch (JSONException e1) {

						}
						// The adapter is told loading has finished, even when parsing threw, and
						// is redrawn on the list view's thread.
						mFrindListView.post(new Runnable() {
							@Override
							public void run() {
								mAdapter.getMoreFinish(true);
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				});
	}
	
	/**
	 * Searches with the raw text from the search box.
	 */
	private void searchAtUser() {
		Editable editableSearchKey = mSearchBar.getmSearchBarInputBox().getEditableText();
		String searchKey = editableSearchKey.toString();
		mWeiboApi.atUsers(searchKey, AT_USER_SEARCH_COUNT, new WeiboApi.RequestListener() {
			
			@Override
			public void onException(Exception e) {
				mDialogHelper.dismissProgressDialog();
			}
			
			@Override
			public void onComplete(String result) {
				mDialogHelper.dismissProgressDialog();
				// Search results replace any loaded friends, and paging stops so onMore does not
				// append friend pages after them.
				mFrindInfos.clear();
				mHasMore = false;
				
				try {
					JSONArray frindListarray = new JSONArray(result);
					for (int i = 0; i < frindListarray.length(); i++) {
						JSONObject userObject = frindListarray.getJSONObject(i);
						FrindInfo frindInfo = new FrindInfo();
						// Search results carry only a nickname and no avatar.
						frindInfo.frindName = userObject.optString("nickname");
						frindInfo.avatarUrl = null;
						mFrindInfos.add(frindInfo);
					}
				} catch (JSONException e) {
					
				}
				mFrindListView.post(new Runnable() {
					@Override
					public void run() {
						mAdapter.getMoreFinish(true);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		
	}
	
	
	/**
	 * Adapts mFrindInfos to the scroll-more list; hasMore and onMore tie its loading footer to the
	 * paging state and to searchFriends.
	 */
	@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
	private class FrindListAdapter extends ScrollMoreListAdapter {

		public FrindListAdapter(Context context, ListView listView) {
			super(context, listView);
		}
		
		@Override
		public int getCount() {
			return mFrindInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mFrindInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected View getLoadingView() {
			return mLoadingView;
		}

		@Override
		protected View getFailView() {
			return null;
		}

		@Override
		protected boolean hasMore() {
			return mHasMore;
		}

		@Override
		protected void onRetry() {
			
		}

		@Override
		protected void onMore() {
			searchFriends();
		}

		@Override
		protected View getItemView(int position, View convertView, ViewGroup parent) {
			FrindInfo frindInfo = mFrindInfos.get(position);

			// Rows reuse the holder stored in the view tag, and the avatar is always hidden, so
			// only the name shows.
			ViewHold holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(WeiboFrindListActivity.this).inflate(R.layout.ap_friend_item_view,null);
				holder = new ViewHold();
				holder.avatarIV = (ImageView) convertView.findViewById(R.id.avatar_iv);
				holder.userNameTV = (TextView) convertView.findViewById(R.id.usename_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHold) convertView.getTag();
			}

			holder.avatarIV.setVisibility(View.GONE);
			TextView contentView = (TextView) convertView.findViewById(R.id.usename_tv);
			contentView.setText(frindInfo.frindName);
			return convertView;
		}

		@Override
		protected void itemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions at or beyond the data size are ignored because no friend is behind them.
			if (position >= getCount()) {
				return;
			}
			
			Intent intent = new Intent();
			intent.putExtra("user_name", mFrindInfos.get(position).frindName);
			// The picked name returns to the edit screen's onActivityResult under "user_name".
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
	private class ViewHold {
		ImageView avatarIV;
		TextView userNameTV;
	}
	
	/**
	 * One row of data: the name that is shown and an avatar URL that is stored but not drawn.
	 */
	@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
	private class FrindInfo {
		String avatarUrl = null;
		String frindName = null;
	}
}
