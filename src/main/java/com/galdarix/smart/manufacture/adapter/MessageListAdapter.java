/*
 * Two-level expandable list: each group entity gives a header row with a title, a logo and an
 * arrow, and its children appear as category rows with unread badges. Whether a group is open is
 * stored on the entity itself, so getChildrenCount reads that flag, and expandGroup and
 * collapseGroup set it before notifying the list.
 */
package com.galdarix.smart.manufacture.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.galdarix.smart.manufacture.R;
import com.galdarix.smart.manufacture.entity.ExpandableGroupEntity;
import com.galdarix.smart.manufacture.entity.MsgChildEntity;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends GroupedRecyclerViewAdapter {
    private List<ExpandableGroupEntity> mDatas = new ArrayList<>();

    public MessageListAdapter(Context context, List<ExpandableGroupEntity> datas) {
        super(context);
        mDatas.clear();
        mDatas.addAll(datas);
    }

    @Override
    public int getGroupCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero when the group is collapsed or its children list is null; otherwise the number of
        // children.
        return isExpand(groupPosition) ? (mDatas.get(groupPosition).getChildren() != null ? mDatas.get(groupPosition).getChildren().size() : 0) : 0;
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
        return R.layout.layout_message_head_item;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.layout_message_child_item;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        ExpandableGroupEntity entity = mDatas.get(groupPosition);
        holder.setText(R.id.tvTitle, entity.getHeader().getTitle());
        holder.setImageResource(R.id.ivLogo, entity.getHeader().getImgResId());
        ImageView ivState = holder.get(R.id.ivItemArrow);
        if (entity.isExpand()) {
            // The arrow is turned 90 degrees while the group is open and reset to 0 when closed,
            // since recycled headers may carry the old rotation.
            ivState.setRotation(90);
        } else {
            ivState.setRotation(0);
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        ExpandableGroupEntity entity = mDatas.get(groupPosition);
        ArrayList<MsgChildEntity> children = entity.getChildren();
        // Guards against a null or empty children list before indexing by childPosition.
        if (children != null && !children.isEmpty()) {
            holder.setText(R.id.tvClassTitle, children.get(childPosition).getCategory().getCategoryName());
            holder.setText(R.id.tvBadge, "" + children.get(childPosition).getUnreadCount());
            // The badge is hidden in the group titled with the handled string and whenever the
            // unread count is zero or less.
            holder.setVisible(R.id.tvBadge, !entity.getHeader().getTitle().equals(mContext.getString(R.string.handled)) && children.get(childPosition).getUnreadCount() > 0);
        }
    }

    public boolean isExpand(int groupPosition) {
        return mDatas.get(groupPosition).isExpand();
    }

    public void expandGroup(int groupPosition) {
        expandGroup(groupPosition, false);
    }

    /**
     * 展开一个组
     *
     * @param animate       展开时是否显示动画
     */
    public void expandGroup(int groupPosition, boolean animate) {
        ExpandableGroupEntity entity = mDatas.get(groupPosition);
        // The flag must be set before notifying, because the inserted-children notification reads
        // getChildrenCount, which depends on it.
        entity.setExpand(true);
        if (animate) {
            // The animated path notifies only this group's inserted children; the other path
            // refreshes the whole list without animation.
            notifyChildrenInserted(groupPosition);
        } else {
            notifyDataChanged();
        }
    }

    public void collapseGroup(int groupPosition) {
        collapseGroup(groupPosition, false);
    }

    public void collapseGroup(int groupPosition, boolean animate) {
        ExpandableGroupEntity entity = mDatas.get(groupPosition);
        // Cleared before notifying, so the removal notification sees the collapsed child count
        // from getChildrenCount.
        entity.setExpand(false);
        if (animate) {
            notifyChildrenRemoved(groupPosition);
        } else {
            notifyDataChanged();
        }
    }

    public void setDatas(List<ExpandableGroupEntity> datas) {
        mDatas.clear();
        // Expand flags come from the new entities, so groups open or closed as those objects say.
        mDatas.addAll(datas);
        notifyDataChanged();
    }

}
