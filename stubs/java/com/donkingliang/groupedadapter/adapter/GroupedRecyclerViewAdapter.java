// Stand-in for GroupedRecyclerViewAdapter of the open-source GroupedRecyclerViewAdapter library
// (com.donkingliang.groupedadapter), written from this app's adapters: only the members they call.
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays each group out as an optional header, its children and an optional footer. The row counts
 * the RecyclerView was last told about are kept per group, so a partial notify can tell how many
 * child rows to insert or remove.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_CHILD = 3;

    protected Context mContext;
    private OnHeaderClickListener mOnHeaderClickListener;
    private OnChildClickListener mOnChildClickListener;
    // Per group: {header rows, child rows, footer rows}; rebuilt when mStale is set.
    private final List<int[]> mStructures = new ArrayList<>();
    private boolean mStale = true;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    private List<int[]> structures() {
        if (mStale) {
            mStructures.clear();
            for (int i = 0; i < getGroupCount(); i++) {
                mStructures.add(new int[]{hasHeader(i) ? 1 : 0, getChildrenCount(i), hasFooter(i) ? 1 : 0});
            }
            mStale = false;
        }
        return mStructures;
    }

    /**
     * Adapter position of the group's first row.
     */
    private int groupStart(int groupPosition) {
        int start = 0;
        for (int i = 0; i < groupPosition; i++) {
            int[] s = structures().get(i);
            start += s[0] + s[1] + s[2];
        }
        return start;
    }

    /**
     * Returns {view type, group, child} for an adapter position, or null when out of range.
     */
    private int[] locate(int position) {
        List<int[]> structures = structures();
        for (int group = 0; group < structures.size(); group++) {
            int[] s = structures.get(group);
            if (position < s[0]) {
                return new int[]{TYPE_HEADER, group, -1};
            }
            position -= s[0];
            if (position < s[1]) {
                return new int[]{TYPE_CHILD, group, position};
            }
            position -= s[1];
            if (position < s[2]) {
                return new int[]{TYPE_FOOTER, group, -1};
            }
            position -= s[2];
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return groupStart(structures().size());
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[0];
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        if (viewType == TYPE_HEADER) {
            layout = getHeaderLayout(viewType);
        } else if (viewType == TYPE_FOOTER) {
            layout = getFooterLayout(viewType);
        } else {
            layout = getChildLayout(viewType);
        }
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final BaseViewHolder holder = (BaseViewHolder) viewHolder;
        int[] place = locate(position);
        // The row listener is set before the subclass binds, so a listener the subclass sets on
        // itemView replaces it. Group and child are read at click time, as rows may have moved.
        View.OnClickListener listener = null;
        if (place[0] == TYPE_HEADER && mOnHeaderClickListener != null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] now = locate(holder.getBindingAdapterPosition());
                    if (now != null && mOnHeaderClickListener != null) {
                        mOnHeaderClickListener.onHeaderClick(GroupedRecyclerViewAdapter.this, holder, now[1]);
                    }
                }
            };
        } else if (place[0] == TYPE_CHILD && mOnChildClickListener != null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] now = locate(holder.getBindingAdapterPosition());
                    if (now != null && mOnChildClickListener != null) {
                        mOnChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder, now[1], now[2]);
                    }
                }
            };
        }
        holder.itemView.setOnClickListener(listener);
        if (place[0] == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, place[1]);
        } else if (place[0] == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, place[1]);
        } else {
            onBindChildViewHolder(holder, place[1], place[2]);
        }
    }

    /**
     * Re-reads every group and refreshes the whole list.
     */
    public void notifyDataChanged() {
        mStale = true;
        notifyDataSetChanged();
    }

    /**
     * Announces the group's new children, which getChildrenCount must already count.
     */
    public void notifyChildrenInserted(int groupPosition) {
        int[] s = structures().get(groupPosition);
        int old = s[1];
        s[1] = getChildrenCount(groupPosition);
        if (s[1] > old) {
            notifyItemRangeInserted(groupStart(groupPosition) + s[0] + old, s[1] - old);
        }
    }

    /**
     * Announces the removal of the group's children, which getChildrenCount must no longer count.
     */
    public void notifyChildrenRemoved(int groupPosition) {
        int[] s = structures().get(groupPosition);
        int old = s[1];
        s[1] = getChildrenCount(groupPosition);
        if (old > s[1]) {
            notifyItemRangeRemoved(groupStart(groupPosition) + s[0] + s[1], old - s[1]);
        }
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }
}
