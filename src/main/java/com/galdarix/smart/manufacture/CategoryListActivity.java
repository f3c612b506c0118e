package com.galdarix.smart.manufacture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.galdarix.smart.manufacture.adapter.CategoryListAdapter;
import com.galdarix.smart.manufacture.base.BaseAppToolbarActivity;
import com.galdarix.smart.manufacture.constant.AppConst;
import com.galdarix.smart.manufacture.entity.ApiResult;
import com.galdarix.smart.manufacture.entity.CategoryDataEntity;
import com.galdarix.smart.manufacture.event.ReadMsgEvent;
import com.galdarix.smart.manufacture.http.HttpServiceManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The messages of one category. The icon of its group (待办, 通知 or 已办) chooses the call; the
 * unread notifications shown here are marked read when the screen closes.
 */
public class CategoryListActivity extends BaseAppToolbarActivity {
    private static final String IMG_RES_ID = "IMG_RES_ID";

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    private CategoryListAdapter mAdapter;
    private int imgResId;
    private String categoryId;

    public static void start(Context context, int imgResId, String categoryName, String categoryId, String parentTitle) {
        Intent intent = new Intent(context, CategoryListActivity.class);
        intent.putExtra(IMG_RES_ID, imgResId);
        intent.putExtra(AppConst.CHILD_NAME, categoryName);
        intent.putExtra(AppConst.CHILD_ID, categoryId);
        intent.putExtra(AppConst.PARENT_ID, parentTitle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category_list;
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        imgResId = getIntent().getIntExtra(IMG_RES_ID, 0);
        categoryId = getIntent().getStringExtra(AppConst.CHILD_ID);
        setTitle(getIntent().getStringExtra(AppConst.CHILD_NAME));
        mAdapter = new CategoryListAdapter(this, new ArrayList<>(), imgResId == R.drawable.ic_message,
                getIntent().getStringExtra(AppConst.PARENT_ID));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        showProgressDialog();
        HttpServiceManager.getInstance().getCategoryDatas(imgResId, categoryId)
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        mAdapter.setDatas(result.getData());
                    } else {
                        showCustomToast(result.getMsg());
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    showCustomToast(throwable.getMessage());
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter.getUnreadIds().size() > 0) {
            HttpServiceManager.getInstance().readNotify(mAdapter.getUnreadIds())
                    .subscribe((ApiResult<Object> result) -> {
                        if (result.isSuccess()) {
                            EventBus.getDefault().post(new ReadMsgEvent());
                        }
                    }, Throwable::printStackTrace);
        }
    }
}
