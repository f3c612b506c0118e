/*
 * Runs the Weibo share editor. It takes the share content from the saved state or the launching
 * intent, loads a cached token from private preferences, and shows a WeiboEditView whose share and
 * mention actions call back into this activity. onResume opens the authorization screen whenever
 * the token is not valid. The authorization result either saves the new token or ends the screen
 * with failure code 1002. A share passes the text, content and token to WeiboApi and finishes the
 * screen at once, leaving the listener to report success or failure. The isCancel flag decides
 * whether onDestroy reports the cancel code 1003.
 */
package com.alipay.android.shareassist.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alipay.android.shareassist.api.WeiboApi;
import com.alipay.android.shareassist.misc.Oauth2AccessToken;
import com.alipay.android.shareassist.utils.CallBackUtils;
import com.alipay.android.shareassist.utils.ShareIsNeedToast;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.alipay.mobile.share.ui.R;

import java.io.ByteArrayOutputStream;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class WeiboEditActivity extends BaseActivity implements WeiboEditView.OnShareListener{
	
	private static String TAG = "WeiboEditActivity";
	/**
	 * Request codes that onActivityResult uses to tell the authorization result from the mention
	 * picker's result, so the two values must stay distinct.
	 */
	private static int REQUEST_CODE_AUTH = 0x01;
	private static int REQUEST_CODE_AT_FRIND = 0x02;
	/**
	 * Name of the private preferences file that onCreate reads the token from and onActivityResult
	 * writes it to; both use the same four keys.
	 */
	private static final String WEIBO_AUTH_SETTING = "weibo_auth_setting";
	/** 微博授权令牌*/
	private Oauth2AccessToken mWeiboToken;
	private ShareContent mShareContent;
	WeiboEditView mContentView;
	/**
	 * Reset to true on each onCreate, and cleared by onShare and by a failed authorization.
	 */
	private boolean isCancel = true;
	
	
	public WeiboEditActivity() {	
		// Starts with an empty token, so onCreate can fill its fields from preferences and
		// onResume can test it before any authorization has run.
		mWeiboToken = new Oauth2AccessToken();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		isCancel = true;
		
		// A recreated activity reads the content from the bundle written in onSaveInstanceState
		// instead of the intent, so both paths yield a ShareContent under the same key.
		if(savedInstanceState != null) {
			Bundle param = savedInstanceState.getBundle("param");
			if (param != null) {
				mShareContent = (ShareContent)param.getSerializable("share_content");
			}
		} else {
			mShareContent = (ShareContent) getIntent().getSerializableExtra(
					"share_content");
		}	
		
		// Missing keys default to empty strings and an expiry of zero.
		SharedPreferences settings = getSharedPreferences(WEIBO_AUTH_SETTING,
				Context.MODE_PRIVATE);
		if (settings != null) {
			String accessToken = settings.getString("access_token", "");
			mWeiboToken.setToken(accessToken);

			long expiresTime = settings.getLong("expires_in", 0);
			mWeiboToken.setExpiresTime(expiresTime);

			String refreshToken = settings.getString("refresh_token", "");
			mWeiboToken.setRefreshToken(refreshToken);

			String uid = settings.getString("uid", "");
			mWeiboToken.setUserId(uid);
		}
		
		mContentView = new WeiboEditView(this);
		setContentView(mContentView);
		
		if (mShareContent != null) {
			try {
				// A local image path is decoded, drawn into a bitmap and stored on the content as
				// full-quality PNG bytes, so the view and the share request get the image as data.
				// Any exception here is only logged, and the share goes on without the image
				// bytes.
				if (!TextUtils.isEmpty(mShareContent.getLocalImageUrl())) {
					Bitmap bp = drawableToBitmap(BitmapDrawable.createFromPath(mShareContent.getLocalImageUrl()));
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bp.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] imageData = baos.toByteArray();
					mShareContent.setImage(imageData);
				} 
			} catch (Exception ex) {
				LoggerFactory.getTraceLogger().error(TAG, ex);
			}
			
			// The listener is attached only when there is content, so with no content the send and
			// mention actions do nothing.
			mContentView.setShareData(mShareContent.getContent(), mShareContent.getUrl(),
					mShareContent.getImgUrl(),mShareContent.getImage());
			mContentView.setOnShareListener(this);
		}
		
	}
	
	/**
	 * Draws the drawable at its intrinsic size onto a new bitmap. It uses ARGB_8888 unless the
	 * drawable reports itself opaque, in which case it uses RGB_565. For example, an opaque 100x50
	 * drawable gives a 100x50 RGB_565 bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every resume, so authorization is requested whenever the token held in memory is
    	// not valid.
    	if(!mWeiboToken.isSessionValid()){
			mMicroApplicationContext.startActivityForResult(mApp, WeiboAuthActivity.class.getName(), REQUEST_CODE_AUTH);	
		}
    }
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // This reports only when no other outcome (share started, auth failure) has already been
	    // reported, and not when the screen is only recreated (rotation).
	    if (isCancel && !isChangingConfigurations()) {
	    	CallBackUtils.onException(4, 1003);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_CODE_AUTH == requestCode) {
			if(data != null){
				// A returned token replaces the one loaded from preferences; without data, the
				// earlier token is checked again.
				mWeiboToken = (Oauth2AccessToken) data.getSerializableExtra("weibo_token");
			}
			
			if(mWeiboToken == null || !mWeiboToken.isSessionValid()) {//鉴权失败
				LoggerFactory.getTraceLogger().info(TAG, "auth fail");
				// Cleared before finish, so onDestroy does not also report the cancel code after
				// the failure code 1002.
				isCancel = false;
				if (ShareIsNeedToast.isNeedToast(mShareContent)) {
					Toast.makeText(this, getResources().getString(R.string.share_auth_fail), Toast.LENGTH_SHORT).show();
				}
				finish();
				CallBackUtils.onException(4, 1002);
				
				return;
			}else {//鉴权成功
				LoggerFactory.getTraceLogger().info(TAG, "auth success");
				//保存鉴权信息
				SharedPreferences settings = getSharedPreferences(WEIBO_AUTH_SETTING, Context.MODE_PRIVATE);
				// Each field is committed in its own edit, under the same keys that onCreate reads
				// back.
				if (settings != null) {
					settings.edit().putString("access_token", mWeiboToken.getToken()).commit();
					settings.edit().putLong("expires_in", mWeiboToken.getExpiresTime()).commit();
					settings.edit().putString("refresh_token", mWeiboToken.getRefreshToken()).commit();
					settings.edit().putString("uid", mWeiboToken.getUserId()).commit();
				}
				return;
			}
			
		} else if (REQUEST_CODE_AT_FRIND == requestCode) {
			// Only a RESULT_OK from the picker carries a name, which is inserted at the cursor as
			// "@name "; for example, "bob" becomes "@bob ".
			if(resultCode == Activity.RESULT_OK) {
				String userName = data.getExtras().getString("user_name");
				mContentView.insertText("@" + userName + " ");
			}
		}
	}

	
	/**
	 * Saves the content under the bundle keys that onCreate reads back when the activity is
	 * recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    Bundle param = new Bundle();
		param.putSerializable("share_content", mShareContent);
		outState.putBundle("param", param);
	}

	@Override
	public void onShare(String content) {
		hideSystemKeyBoard(this,mContentView);
		// With no network the editor stays open, and isNetworkConnected has already shown the
		// toast.
		if(!isNetworkConnected()) {
			return ;
		}
		// An image URL starting with "https" is dropped before the edited text is set on the
		// content.
		mShareContent = filterHttps(mShareContent);
		mShareContent.setContent(content);
		// Cleared before the request starts, so the finish below does not report a cancel; the
		// outcome is reported only through the listener.
		isCancel = false;
		WeiboApi weiboApi = new WeiboApi();
		weiboApi.share(this, mShareContent, mWeiboToken, new WeiboApi.RequestListener() {
			
			@Override
			public void onException(Exception e) {
				LoggerFactory.getTraceLogger().error(TAG, e);
				if (ShareIsNeedToast.isNeedToast(mShareContent)) {
					toast(getResources().getString(R.string.share_fail),Toast.LENGTH_SHORT);	
				}
				 CallBackUtils.onException(4, 1003);
			}
			
			@Override
			public void onComplete(String result) {
				if (ShareIsNeedToast.isNeedToast(mShareContent)) {
					toast(getResources().getString(R.string.share_success),Toast.LENGTH_SHORT);	
				}
				 CallBackUtils.onSuccess(4);
			}
		});
		
		// The screen finishes without waiting for the request to complete.
		finish();
	}

	@Override
	public void onAtFrind() {
		// The token goes to the friend list so it can page through this user's friends; the picked
		// name comes back in onActivityResult.
		Intent intent = new Intent(this, WeiboFrindListActivity.class);
		intent.putExtra("weibo_token", mWeiboToken);
		mMicroApplicationContext.startActivityForResult(mApp, intent, REQUEST_CODE_AT_FRIND);
	}
	
	/**
	 * Shows the not-connected toast on each false result, both when the service is missing and
	 * when no active network is available.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
		if (null == connectivityManager) {
			toast(getResources().getString(R.string.net_not_connected),Toast.LENGTH_SHORT);	
			return false;
		}		
		NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
		if (netWorkInfo != null && netWorkInfo.isAvailable()) {
			return true;
		}		
		toast(getResources().getString(R.string.net_not_connected),Toast.LENGTH_SHORT);	
		return false;
	}
	
	/**
	 * Changes and returns the same object, and a null content passes through unchanged.
	 */
	private ShareContent filterHttps(ShareContent shareContent) {
		if (shareContent != null && !TextUtils.isEmpty(shareContent.getImgUrl()) && shareContent.getImgUrl().startsWith("https")) {
			shareContent.setImgUrl(null);
		}
		return shareContent;
	}
	
	private void hideSystemKeyBoard(Context context, View view) {
		InputMethodManager imManager=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
