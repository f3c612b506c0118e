/*
 * Shows a flat list of message items by making each item a group that has only a header, with no
 * children and no footer. The same adapter serves two modes: notification mode shows an unread dot
 * and width-aware expandable content, and records each unread id as its row is bound; the other
 * mode shows a handle button for unhandled items and makes handled rows clickable. Either click
 * path opens the item's category mini app, passing the message id as a query string.
 */
package com.galdarix.smart.manufacture.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.google.gson.JsonArray;
import com.galdarix.smart.manufacture.R;
import com.galdarix.smart.manufacture.entity.CategoryDataEntity;
import com.galdarix.smart.manufacture.entity.RFIDHistoryItem;
import com.galdarix.smart.manufacture.widget.ExpandableTextView;
import com.mpaas.nebula.adapter.api.MPNebula;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends GroupedRecyclerViewAdapter {
    private List<CategoryDataEntity> mDatas = new ArrayList<>();
    /**
     * Gets an id appended on every bind of an unread notification row, so a row bound again after
     * scrolling adds its id again.
     */
    private JsonArray unreadIds = new JsonArray();
    private OnItemListener mOnItemListener;
    private boolean isNotification;
    /**
     * Only compared with "已办", to choose the handle button label.
     */
    private String parentTitle;

    public CategoryListAdapter(Context context, List<CategoryDataEntity> datas, boolean isNotification, String parentTitle) {
        super(context);
        this.parentTitle = parentTitle;
        mDatas.clear();
        // Items are copied into the adapter's own list, so later changes to the caller's list are
        // not seen until setDatas.
        mDatas.addAll(datas);
        this.isNotification = isNotification;
    }

    @Override
    public int getGroupCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // No children: each entity is shown only as its group header.
        return 0;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.layout_category_list_item;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.layout_category_list_item;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        final CategoryDataEntity item = mDatas.get(groupPosition);
        holder.setText(R.id.tvSubject, item.getSubject());
        holder.setText(R.id.tvCreateTime, item.getCreateTime());
        holder.setText(R.id.tvReason, item.getAlerting());
        holder.setVisible(R.id.tvReason, !TextUtils.isEmpty(item.getAlerting()));
        // The handle button appears only outside notification mode and only for unhandled items;
        // handled items get a whole-row click instead.
        holder.setVisible(R.id.tvHandle, !isNotification && !item.isHandled());
        holder.setVisible(R.id.ivUnread, isNotification && !item.isRead());
        // Shows "查看" when the parent title is "已办", otherwise "处理".
        holder.setText(R.id.tvHandle, "已办".equals(parentTitle) ? "查看" : "处理");
        // Only the first tag is shown; with no tags the status label is hidden.
        if (item.getTags() != null && item.getTags().size() > 0) {
            holder.setText(R.id.tvStatus, item.getTags().get(0));
            holder.setVisible(R.id.tvStatus, true);
        } else {
            holder.setVisible(R.id.tvStatus, false);
        }
        ExpandableTextView tvContent = holder.get(R.id.tvContent);
        if (isNotification) {
            // Content width is the screen width minus 15 dp on each side, e.g. 1080 px at density
            // 3 gives 1080 - 45 * 2 = 990 px.
            int width = ScreenUtils.getAppScreenWidth() - dp2px(15) * 2;
            tvContent.updateForRecyclerView(item.getContent(), width, 0);
        } else {
            tvContent.setText(item.getContent());
        }
        holder.get(R.id.tvHandle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchMicroApp(item);
            }
        });
        if (!isNotification && item.isHandled()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchMicroApp(item);
                }
            });
        }
        if (isNotification && !item.isRead()) {
            unreadIds.add(item.getId());
        }
    }

    private void launchMicroApp(CategoryDataEntity item) {
        // Needs a category with a non-empty alias applet id; otherwise only a toast is shown.
        if (item.getCategory() != null && !TextUtils.isEmpty(item.getCategory().getAliasAppletId())) {
            Bundle bundle = new Bundle();
            // The id is URI-encoded so that the query "message_id=<id>" stays a single parameter.
            String encodeId = Uri.encode(item.getId());
            String messageIdParam = "message_id=";
            bundle.putString("query", messageIdParam + encodeId);
            MPNebula.startApp(item.getCategory().getAliasAppletId(), bundle);
        } else {
            ToastUtils.showShort(R.string.no_alias_applet);
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {

    }

    public void setDatas(List<CategoryDataEntity> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataChanged();
    }

    public void setOnItemListener(OnItemListener listener) {
        mOnItemListener = listener;
    }

    /**
     * Returns the adapter's own array, not a copy.
     */
    public JsonArray getUnreadIds() {
        return unreadIds;
    }

    public int dp2px(float dp) {
        float scale = ScreenUtils.getScreenDensity();
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 15 dp at density 2.75
        // gives 41.25 + 0.5 = 41.75, which becomes 41.
        return (int) (dp * scale + 0.5f);
    }

    public interface OnItemListener {
        void onItemClick(RFIDHistoryItem item);
    }

}
