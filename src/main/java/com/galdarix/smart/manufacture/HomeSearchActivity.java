/*
 * Lets the user filter a list of app entries handed over by the launching screen, then open a
 * match or add or remove it from favorites. start packs the list and an edit flag into the Intent,
 * and initViewsAndEvents reads them back and attaches SearchListAdapter to the shared searchDatas
 * list. Each text change re-filters that list. Clicking an entry starts the app through the
 * launcher's micro-application context. The action button calls the server, and on success flips
 * the entry's favorite flag and posts OnAddRemoveAppEvent on EventBus.
 */
package com.galdarix.smart.manufacture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.galdarix.smart.manufacture.adapter.SearchListAdapter;
import com.galdarix.smart.manufacture.base.BaseActivity;
import com.galdarix.smart.manufacture.entity.ApiResult;
import com.galdarix.smart.manufacture.entity.MicroListViewItem;
import com.galdarix.smart.manufacture.event.OnAddRemoveAppEvent;
import com.galdarix.smart.manufacture.http.HttpServiceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeSearchActivity extends BaseActivity {


    @BindView(R.id.etSearch)       EditText      etSearch;
    @BindView(R.id.tvCancel)       TextView      tvCancel;
    @BindView(R.id.ivCancel)       ImageView     ivCancel;
    @BindView(R.id.llEmpty)        LinearLayout  llEmpty;
    @BindView(R.id.mRecyclerView)  RecyclerView  mRecyclerView;
    @BindView(R.id.tvEmpty)        TextView      tvEmpty;
    private SearchListAdapter mAdapter;
    /**
     * Result list owned by this screen: the adapter is built on it, and each keystroke clears and
     * refills it in place before passing it back through setDatas.
     */
    List<MicroListViewItem>   searchDatas = new ArrayList<>();
    private boolean isEdit;

    /**
     * The list is cast to Serializable, so a List implementation that is not Serializable throws
     * ClassCastException here.
     */
    public static void start(Activity context, List<MicroListViewItem> appDatas, boolean isEdit) {
        Intent intent = new Intent(context, HomeSearchActivity.class);
        intent.putExtra("APP_EDIT_PAGE_DATA", (Serializable) appDatas);
        intent.putExtra("IS_EDIT", isEdit);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_search;
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        isEdit = getIntent().getBooleanExtra("IS_EDIT", false);
        // The extra keys must match those written by start; without a list the method returns
        // before the adapter and listeners are set up.
        List<MicroListViewItem> datas = (List<MicroListViewItem>) getIntent().getSerializableExtra("APP_EDIT_PAGE_DATA");
        if (datas == null)
            return;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SearchListAdapter(this, searchDatas, isEdit);
        mRecyclerView.setAdapter(mAdapter);
        etSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable editable) {
                // Cleared first so that an emptied query shows no results instead of the previous
                // matches.
                searchDatas.clear();
                String content = editable.toString().trim();
                if (TextUtils.isEmpty(content)) {
                    mAdapter.setDatas(searchDatas);
                    return;
                }
                // Only plain app rows are searched, skipping banner, header and title rows.
                // Matching is a case-sensitive substring test on the trimmed query, so "Sca" finds
                // "Scan" but not "scanner". Entries with a null name never match.
                for (MicroListViewItem data : datas) {
                    if (!data.isBanner() && !data.isHeader() && !data.isTitle()) {
                        if (data.getName() != null && data.getName().contains(content)) {
                            searchDatas.add(data);
                        }
                    }
                }
                mAdapter.setDatas(searchDatas);
                llEmpty.setVisibility(searchDatas.size() == 0 ? View.VISIBLE : View.GONE);
                // search_app_name_empty is used as a format string with the trimmed query
                // substituted to build the empty-state text.
                tvEmpty.setText(String.format(getString(R.string.search_app_name_empty), content));
            }
        });
        mAdapter.setOnItemListener(new SearchListAdapter.OnItemListener() {
            public void onItemClick(MicroListViewItem item) {
                Bundle bundle = new Bundle();
                // Launches the app by its appId with an empty Bundle of parameters.
                LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp(null, item.getAppId(), bundle);
            }

            public void onActionClick(final MicroListViewItem item) {
                showProgressDialog();
                // Requests the opposite of the current state, so a non-favorite entry is added and
                // a favorite one removed. The call runs on the io scheduler and delivers on the
                // main thread, and both the success and error paths dismiss the progress dialog.
                HttpServiceManager.getInstance().addOrRemoveApp(!item.isFavorite(), item.getSqlId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ApiResult<Object>>() {
                            public void accept(ApiResult<Object> objectApiResult) throws Exception {
                                dismissProgressDialog();
                                if (objectApiResult.isSuccess()) {
                                    // The toast reads isFavorite before the flip two lines below.
                                    // An entry that was a favorite (request sent with false)
                                    // therefore shows remove_app_success and only then becomes
                                    // false; reordering these steps would show the opposite
                                    // message.
                                    showCustomToast(item.isFavorite() ? R.string.remove_app_success : R.string.add_app_success);
                                    EventBus.getDefault().post(new OnAddRemoveAppEvent());
                                    item.setFavorite(!item.isFavorite());
                                    mAdapter.notifyDataChanged();
                                } else {
                                    showCustomToast(objectApiResult.getMsg());
                                }
                            }
                        }, new Consumer<Throwable>() {
                            public void accept(Throwable throwable) throws Exception {
                                dismissProgressDialog();
                                showCustomToast(throwable.getMessage());
                            }
                        });
            }
        });
    }

    @Override
    protected void initData() {

    }

    @OnClick({ R.id.tvCancel, R.id.ivCancel })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancel:
                finish();
                break;

            case R.id.ivCancel:
                // Clearing the text fires afterTextChanged with empty content, which empties the
                // results.
                etSearch.setText("");
                break;
        }
    }
}
