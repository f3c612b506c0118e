package com.galdarix.smart.manufacture.fragment;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.galdarix.smart.manufacture.CategoryListActivity;
import com.galdarix.smart.manufacture.MainActivity;
import com.galdarix.smart.manufacture.R;
import com.galdarix.smart.manufacture.adapter.MessageListAdapter;
import com.galdarix.smart.manufacture.base.BaseFragment;
import com.galdarix.smart.manufacture.constant.AppConst;
import com.galdarix.smart.manufacture.entity.ApiResult;
import com.galdarix.smart.manufacture.entity.ExpandableGroupEntity;
import com.galdarix.smart.manufacture.entity.MessageDataEntity;
import com.galdarix.smart.manufacture.entity.MsgChildEntity;
import com.galdarix.smart.manufacture.entity.MsgHeaderEntity;
import com.galdarix.smart.manufacture.event.ReadMsgEvent;
import com.galdarix.smart.manufacture.http.HttpServiceManager;
import com.mpaas.nebula.adapter.api.MPNebula;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

public class MessageFragment extends BaseFragment {

    @BindView(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    private MessageListAdapter mAdapter;
    List<ExpandableGroupEntity> mDatas = new ArrayList<>();
    private int unreadCount;

    @Override
    protected void initData() {
        HttpServiceManager.getInstance()
                .getAllMsgs()
                .subscribe(new Consumer<ApiResult<MessageDataEntity>>() {
                    @Override
                    public void accept(ApiResult<MessageDataEntity> data) throws Exception {
                        if (data.isSuccess()) {
                            mDatas.clear();
                            unreadCount = 0;
                            MessageDataEntity messageData = data.getData();
                            MsgHeaderEntity handleHeader = new MsgHeaderEntity();
                            handleHeader.setTitle(getString(R.string.handling));
                            handleHeader.setImgResId(R.drawable.ic_handling);
                            mDatas.add(new ExpandableGroupEntity(handleHeader, messageData.getHandleCategory(), true));
                            for (MsgChildEntity msgChildEntity : messageData.getHandleCategory()) {
                                unreadCount += msgChildEntity.getUnreadCount();
                            }

                            MsgHeaderEntity notifyHeader = new MsgHeaderEntity();
                            notifyHeader.setTitle(getString(R.string.notify));
                            notifyHeader.setImgResId(R.drawable.ic_message);
                            mDatas.add(new ExpandableGroupEntity(notifyHeader, messageData.getNotifyCategory(), true));
                            for (MsgChildEntity msgChildEntity : messageData.getNotifyCategory()) {
                                unreadCount += msgChildEntity.getUnreadCount();
                            }

                            MsgHeaderEntity handledHeader = new MsgHeaderEntity();
                            handledHeader.setTitle(getString(R.string.handled));
                            handledHeader.setImgResId(R.drawable.ic_handled);
                            mDatas.add(new ExpandableGroupEntity(handledHeader, messageData.getHandledCategory(), true));

                            mAdapter.setDatas(mDatas);

                            setUnreadCount();

                        } else {
                            showCustomToast(data.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showCustomToast(throwable.getMessage());
                    }
                });
    }

    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    public void initViews() {
        mAdapter = new MessageListAdapter(getContext(), mDatas);
        mAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {
                MessageListAdapter expandableAdapter = (MessageListAdapter) adapter;
                if (expandableAdapter.isExpand(groupPosition)) {
                    expandableAdapter.collapseGroup(groupPosition);
                } else {
                    expandableAdapter.expandGroup(groupPosition);
                }
            }
        });
        mAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                ExpandableGroupEntity expandableGroupEntity = mDatas.get(groupPosition);
                ArrayList<MsgChildEntity> children = expandableGroupEntity.getChildren();
                if (children != null) {
                    MsgChildEntity child = children.get(childPosition);
                    if ("通知".equals(expandableGroupEntity.getHeader().getTitle())) {
                        Bundle bundle = new Bundle();
                        String query = "child_name=" + Uri.encode(child.getCategory().getCategoryName()) + "&child_id=" + Uri.encode(child.getCategory().getCategoryId());
                        bundle.putString(AppConst.MICROAPP_QUERY, query);
                        MPNebula.startApp("2022021510570000", bundle);// 启动h5 通知微应用
                        mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                            }
                        }, 500);

                    } else {
                        CategoryListActivity.start(getContext(), expandableGroupEntity.getHeader().getImgResId(), child.getCategory().getCategoryName(),
                                child.getCategory().getCategoryId(), expandableGroupEntity.getHeader().getTitle());
                    }
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            initData();
            mSwipeRefreshLayout.setRefreshing(false);
        });
    }


    public void setUnreadCount() {
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        ((MainActivity) activity).setMessageBadge(unreadCount);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Subscribe
    public void onEvent(ReadMsgEvent msgEvent) {
        initData();
    }

}
