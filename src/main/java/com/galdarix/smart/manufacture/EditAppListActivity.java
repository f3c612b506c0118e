package com.galdarix.smart.manufacture;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galdarix.smart.manufacture.adapter.MicroAppAdapter;
import com.galdarix.smart.manufacture.base.BaseAppToolbarActivity;
import com.galdarix.smart.manufacture.constant.AppConst;
import com.galdarix.smart.manufacture.entity.ApiResult;
import com.galdarix.smart.manufacture.entity.AppletEntity;
import com.galdarix.smart.manufacture.entity.AppletModuleEntity;
import com.galdarix.smart.manufacture.entity.MicroListViewItem;
import com.galdarix.smart.manufacture.event.OnAddRemoveAppEvent;
import com.galdarix.smart.manufacture.http.HttpServiceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Edits the favourite apps: the favourites first (a tap removes one), then the apps not yet
 * added, by module (a tap adds one). Any change makes the result RESULT_OK.
 */
public class EditAppListActivity extends BaseAppToolbarActivity {

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    private List<MicroListViewItem> appDatas = new ArrayList<>();
    private MicroAppAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_app_list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setToolbarTitle(R.string.edit_apps);
        rightImage.setImageResource(R.drawable.ic_search);
        rightImage.setVisibility(View.VISIBLE);
        List<MicroListViewItem> datas = (List<MicroListViewItem>) getIntent().getSerializableExtra(AppConst.APP_EDIT_PAGE_DATA);
        if (datas != null) {
            appDatas.addAll(datas);
        }
        mAdapter = new MicroAppAdapter(this, appDatas, true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == MicroAppAdapter.MICROAPP_ITEM ? 1 : 5;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(this::addOrRemove);
    }

    /**
     * Reloads the favourites and the apps left to add.
     */
    @Override
    protected void initData() {
        List<MicroListViewItem> items = new ArrayList<>();
        HttpServiceManager.getInstance().getFavoriteApps()
                .flatMap((ApiResult<List<AppletEntity>> favorites) -> {
                    MicroListViewItem header = new MicroListViewItem();
                    header.setHeader(true);
                    header.setFavorite(true);
                    header.setName(getString(R.string.has_add));
                    items.add(header);
                    if (favorites.isSuccess()) {
                        for (AppletEntity entity : favorites.getData()) {
                            MicroListViewItem item = entity.entity2Item();
                            item.setFavorite(true);
                            items.add(item);
                        }
                    }
                    return HttpServiceManager.getInstance().getLeftApps();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(left -> {
                    if (!left.isSuccess()) {
                        showCustomToast(left.getMsg());
                        return;
                    }
                    for (AppletModuleEntity module : left.getData()) {
                        items.add(module.entity2Item());
                        for (AppletEntity entity : module.getApplet()) {
                            items.add(entity.entity2Item());
                        }
                    }
                    appDatas = items;
                    mAdapter.setDatas(appDatas);
                }, throwable -> showCustomToast(throwable.getMessage()));
    }

    private void addOrRemove(MicroListViewItem item) {
        showProgressDialog();
        HttpServiceManager.getInstance().addOrRemoveApp(!item.isFavorite(), item.getSqlId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        showCustomToast(item.isFavorite() ? R.string.remove_app_success : R.string.add_app_success);
                        onChanged();
                    } else {
                        showCustomToast(result.getMsg());
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    showCustomToast(throwable.getMessage());
                });
    }

    private void onChanged() {
        setResult(RESULT_OK);
        initData();
    }

    @OnClick(R.id.rightImage)
    public void onClick(View view) {
        HomeSearchActivity.start(this, appDatas, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnAddRemoveAppEvent event) {
        onChanged();
    }
}
