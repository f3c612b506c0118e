/*
 * Builds one mixed list for the home screen and shows it in a five-column grid: a banner, favorite
 * apps, an add button, then all apps grouped by module. initData chains three requests with RxJava
 * and appends rows to appDatas in a fixed order. It hands the list to the adapter only after the
 * last request succeeds. Clicks are routed by app id: the scan id opens the NFC screen, the add id
 * opens the editor for a result, and any other id launches a micro app. A successful editor result
 * triggers a full reload.
 */
package com.galdarix.smart.manufacture.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.galdarix.smart.manufacture.EditAppListActivity;
import com.galdarix.smart.manufacture.HomeSearchActivity;
import com.galdarix.smart.manufacture.R;
import com.galdarix.smart.manufacture.ScanNFCActivity;
import com.galdarix.smart.manufacture.adapter.MicroAppAdapter;
import com.galdarix.smart.manufacture.base.BaseFragment;
import com.galdarix.smart.manufacture.constant.AppConst;
import com.galdarix.smart.manufacture.entity.ApiResult;
import com.galdarix.smart.manufacture.entity.AppletEntity;
import com.galdarix.smart.manufacture.entity.AppletModuleEntity;
import com.galdarix.smart.manufacture.entity.BannerEntity;
import com.galdarix.smart.manufacture.entity.MicroListViewItem;
import com.galdarix.smart.manufacture.http.HttpServiceManager;
import com.galdarix.smart.manufacture.http.ZhiZaoApiResult;
import com.galdarix.smart.manufacture.utils.LogUtil;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * Compared only in onActivityResult to recognise the editor's result. It is distinct from the
     * search request code in AppConst.
     */
    private static final int EDIT_APP_LIST_REQUESTCODE = 10001;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    /**
     * Rows for the whole grid in display order. Each initData call clears and refills it, and it
     * is also passed to the editor and search screens.
     */
    List<MicroListViewItem> appDatas = new ArrayList<>();
    private MicroAppAdapter mMicroAppAdapter;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initViews() {
        initRecyclerView();
    }

    @Override
    protected void initData() {
        // Clearing first keeps a reload after editing from duplicating rows.
        appDatas.clear();
        showProgressDialog();
        // Because of subscribeOn, the banner and favorites steps run on the io scheduler and add
        // to appDatas there. Only the final consumer runs on the main thread.
        HttpServiceManager.getInstance().getBanners()
                .flatMap(new Function<ApiResult<List<BannerEntity>>, ObservableSource<ApiResult<List<AppletEntity>>>>() {
                    @Override
                    public ObservableSource<ApiResult<List<AppletEntity>>> apply(ApiResult<List<BannerEntity>> listApiResult) throws Exception {
                        // If the banner call fails, no banner row is added, but the chain still
                        // goes on to favorites.
                        if (listApiResult.isSuccess()) {
                            List<BannerEntity> entities = listApiResult.getData();
                            MicroListViewItem banner = new MicroListViewItem();
                            banner.setBanner(true);
                            banner.setBannerDatas(entities);
                            appDatas.add(banner);
                        }
                        return HttpServiceManager.getInstance().getFavoriteApps();
                    }
                }).flatMap(new Function<ApiResult<List<AppletEntity>>, ObservableSource<ApiResult<List<AppletModuleEntity>>>>() {
            @Override
            public ObservableSource<ApiResult<List<AppletModuleEntity>>> apply(ApiResult<List<AppletEntity>> listApiResult) throws Exception {
                // The favorites header and the add button below are added even when the favorites
                // call fails, so the user can still open the editor.
                MicroListViewItem favAppHeader = new MicroListViewItem();
                favAppHeader.setHeader(true);
                favAppHeader.setFavorite(true);
                favAppHeader.setName(getString(R.string.favorite_apps));
                appDatas.add(favAppHeader);
                if (listApiResult.isSuccess()) {
                    List<AppletEntity> favList = listApiResult.getData();
                    for (AppletEntity datum : favList) {
                        MicroListViewItem entity = datum.entity2Item();
                        entity.setFavorite(true);
                        appDatas.add(entity);
                    }
                }

                // Tagged with APP_ADD_BTN_APPID so that the click listener treats it as the add
                // button rather than an app.
                MicroListViewItem addBtn = new MicroListViewItem();
                addBtn.setName(getString(R.string.add));
                addBtn.setAppId(AppConst.APP_ADD_BTN_APPID);
                appDatas.add(addBtn);

                return HttpServiceManager.getInstance().getAllApps();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listApiResult -> {
                    dismissProgressDialog();
                    // The list is handed to the adapter only here. On failure, the rows built so
                    // far stay in appDatas, but setDatas is not called.
                    if (listApiResult.isSuccess()) {
                        MicroListViewItem allApptitle = new MicroListViewItem();
                        allApptitle.setTitle(true);
                        allApptitle.setName(getString(R.string.all_apps));
                        appDatas.add(allApptitle);

                        List<AppletModuleEntity> datas = listApiResult.getData();
                        // Each module adds its own row followed by one row per applet. For
                        // example, module A with 2 applets and module B with 1 give A, a1, a2, B,
                        // b1.
                        for (AppletModuleEntity data : datas) {
                            appDatas.add(data.entity2Item());
                            for (AppletEntity appletEntity : data.getApplet()) {
                                appDatas.add(appletEntity.entity2Item());
                            }
                        }
                        mMicroAppAdapter.setDatas(appDatas);
                    } else {
                        showCustomToast(listApiResult.getMsg());
                    }

                }, throwable -> {
                    // An error thrown anywhere in the chain ends here, so the progress dialog is
                    // dismissed on every path.
                    this.dismissProgressDialog();
                    throwable.printStackTrace();
                    showCustomToast(throwable.getMessage());
                });

    }

    private void initRecyclerView() {
        mMicroAppAdapter = new MicroAppAdapter(getActivity(), appDatas);
        mRecyclerView.setAdapter(mMicroAppAdapter);
        // With 5 spans, 7 applets under one module fill a row of 5 and a row of 2. The next
        // full-width row then starts on a new line.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // view type MICROAPP_ITEM is a single app cell; everything else fills the whole row
                if (mRecyclerView.getAdapter().getItemViewType(position) == MicroAppAdapter.MICROAPP_ITEM) {
                    return 1;
                }
                return layoutManager.getSpanCount();
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mMicroAppAdapter.setListener(new MicroAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MicroListViewItem item) {
                String appId = item.getAppId();
                // The scan entry opens the NFC screen and then, like a regular app launch, falls
                // through to the tracking call below.
                if (AppConst.SCAN_RFID_APPID.equals(appId)) {
                    Intent intent = new Intent(getContext(), ScanNFCActivity.class);
                    startActivity(intent);
                } else if (AppConst.APP_ADD_BTN_APPID.equals(appId)) {
                    Intent intent = new Intent(getContext(), EditAppListActivity.class);
                    // The cast relies on appDatas being the ArrayList it is initialized with, and
                    // ArrayList is Serializable.
                    intent.putExtra(AppConst.APP_EDIT_PAGE_DATA, (Serializable) appDatas);
                    startActivityForResult(intent, EDIT_APP_LIST_REQUESTCODE);
                    // Returning here skips the tracking call, so opening the editor is not
                    // tracked.
                    return;
                } else {
                    Bundle bundle = new Bundle();
                    // Any other id is started as a micro app through the launcher's micro
                    // application context, with an empty bundle.
                    LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp(null, appId, bundle);

                }
                // Fire-and-forget usage tracking: both the result and any error are ignored, so a
                // tracking failure never affects the click.
                HttpServiceManager.getInstance().microTracking(appId)
                        .subscribe(new Consumer<ZhiZaoApiResult<Object>>() {
                            @Override
                            public void accept(ZhiZaoApiResult<Object> objectZhiZaoApiResult) throws Exception {

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        LogUtil.d("-------------" + resultCode);
        // Both checks are needed: a cancelled edit, or a result for another request, leaves the
        // list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == EDIT_APP_LIST_REQUESTCODE) {
            initData();
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    public void gotoSearch() {
        // Passes the current rows, which include the banner, header and add-button entries as well
        // as apps.
        HomeSearchActivity.start(getActivity(), appDatas, false);
    }
}
