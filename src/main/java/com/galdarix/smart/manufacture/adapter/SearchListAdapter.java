/*
 * Shows search results as a grouped list in which each result is one group holding only a header
 * row: the child count is always zero and no group has a footer. The header bind fills the name,
 * the remarks, an Add/Remove button that is visible only in edit mode, and the app icon, which is
 * loaded with Glide or replaced by a two-character label. Clicks on the row and on the button are
 * forwarded to the registered OnItemListener, and setDatas replaces the results and refreshes
 * through notifyDataChanged.
 */
package com.galdarix.smart.manufacture.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.alipay.mobile.quinox.utils.StringUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.galdarix.smart.manufacture.MyApplication;
import com.galdarix.smart.manufacture.R;
import com.galdarix.smart.manufacture.entity.MicroListViewItem;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Adapter-owned copy of the results, so later edits to the caller's list have no effect until
     * setDatas is called again.
     */
    private List<MicroListViewItem> mDatas = new ArrayList<>();
    private OnItemListener mOnItemListener;
    private boolean isEdit;

    /**
     * datas must be non-null, because addAll is called on it directly.
     */
    public SearchListAdapter(Context context, List<MicroListViewItem> datas, boolean isEdit) {
        super(context);
        mDatas.clear();
        mDatas.addAll(datas);
        this.isEdit = isEdit;
    }

    @Override
    public int getGroupCount() {
        // One group per search result.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero children means each result is drawn only through its header.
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
        return R.layout.layout_home_search_item;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.layout_home_search_item;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        MicroListViewItem item = mDatas.get(groupPosition);
        holder.setText(R.id.tvTitle, item.getName());
        holder.setText(R.id.tvRemarks, item.getRemarks());
        holder.setVisible(R.id.tvAction, isEdit ? View.VISIBLE : View.GONE);
        // Favorites get the "remove" label with the bg_remove_app background; all other items get
        // "add" with ic_login_btn_bg.
        holder.setText(R.id.tvAction, item.isFavorite() ? R.string.remove : R.string.add);
        holder.setBackgroundRes(R.id.tvAction, item.isFavorite() ? R.drawable.bg_remove_app : R.drawable.ic_login_btn_bg);
        if (StringUtil.isEmpty(item.getIcon())) {
            // Cancels any Glide load left on this recycled ImageView before the fallback image is
            // set.
            Glide.with(MyApplication.getInstance()).clear((ImageView) holder.get(R.id.ivLogo));
            // Label is the first two characters of the name, e.g. "Scanner" gives "Sc".
            holder.setText(R.id.tvIcAppName, item.getName().length() > 2 ? item.getName().substring(0, 2) : item.getName());
            holder.setVisible(R.id.tvIcAppName, View.VISIBLE);
            holder.setImageResource(R.id.ivLogo, R.drawable.ic_app_bg);
        } else {
            holder.setVisible(R.id.tvIcAppName, View.GONE);
            RequestOptions options =
                    new RequestOptions().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH);
            Glide.with(MyApplication.getInstance()).load(item.getIcon()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.setVisible(R.id.tvIcAppName, View.VISIBLE);
                    holder.setImageResource(R.id.ivLogo, R.drawable.ic_app_bg);
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).apply(options).into((ImageView) holder.get(R.id.ivLogo));
        }
        // Both click listeners are reassigned on every bind so a recycled row reports its current
        // item; the listener field is read only when a click happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemListener != null) {
                    mOnItemListener.onItemClick(item);
                }
            }
        });
        holder.get(R.id.tvAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemListener != null) {
                    mOnItemListener.onActionClick(item);
                }
            }
        });
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {

    }

    /**
     * datas must be non-null; the old results are dropped before the new ones are added.
     */
    public void setDatas(List<MicroListViewItem> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataChanged();
    }

    public void setOnItemListener(OnItemListener listener) {
        mOnItemListener = listener;
    }

    /**
     * onItemClick fires for a tap on the whole row, and onActionClick fires for a tap on the
     * Add/Remove button.
     */
    public interface OnItemListener {
        void onItemClick(MicroListViewItem item);

        void onActionClick(MicroListViewItem item);
    }
}
