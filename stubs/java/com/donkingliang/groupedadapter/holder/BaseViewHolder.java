// Stand-in for BaseViewHolder of the open-source GroupedRecyclerViewAdapter library
// (com.donkingliang.groupedadapter), written from this app's adapters: only the members they call.
package com.donkingliang.groupedadapter.holder;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Finds a view of the row by id, caching it for later binds.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return (T) view;
    }

    public void setText(int id, CharSequence text) {
        TextView view = get(id);
        view.setText(text);
    }

    public void setText(int id, int resId) {
        TextView view = get(id);
        view.setText(resId);
    }

    /**
     * Hidden views are GONE.
     */
    public void setVisible(int id, boolean visible) {
        setVisible(id, visible ? View.VISIBLE : View.GONE);
    }

    public void setVisible(int id, int visibility) {
        get(id).setVisibility(visibility);
    }

    public void setImageResource(int id, int resId) {
        ImageView view = get(id);
        view.setImageResource(resId);
    }

    public void setBackgroundRes(int id, int resId) {
        get(id).setBackgroundResource(resId);
    }
}
