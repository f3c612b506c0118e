/*
 * Base adapter for endless lists. The subclass supplies the rows and the loading and fail footer
 * views. This class swaps the footer and owns the mLoading flag, which limits onScroll to one
 * onMore per load. The subclass must call getMoreFinish after the first load and after each onMore
 * or onRetry. mLoading starts true and only getMoreFinish clears it, so until then no footer shows
 * and scrolling does nothing.
 */
package com.alipay.android.shareassist.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * A list adapter that loads more rows when the list is scrolled to its end: while there are more
 * (hasMore), the list ends in the loading view, and reaching it calls onMore once until the
 * subclass reports getMoreFinish. A failed load ends the list in the fail view, whose tap calls
 * onRetry.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public abstract class ScrollMoreListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * The constructor takes over the list's scroll listener but not its item click listener, so
     * the owner must register this adapter for onItemClick to run.
     */
    private final ListView mListView;
    private View mFooter;
    /**
     * Starts true so that nothing loads before the first getMoreFinish.
     */
    private boolean mLoading = true;

    public ScrollMoreListAdapter(Context context, ListView listView) {
        mListView = listView;
        listView.setOnScrollListener(this);
    }

    protected abstract View getLoadingView();

    protected abstract View getFailView();

    protected abstract boolean hasMore();

    protected abstract void onRetry();

    protected abstract void onMore();

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    protected abstract void itemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    /** Ends a load: the list ends in the loading view while there are more rows, in the fail view after a failure. */
    public void getMoreFinish(boolean success) {
        mLoading = false;
        // Example: a success with hasMore true gives the loading view, and a success with nothing
        // left gives no footer. Any failure gives the fail view, whatever hasMore says.
        View footer = !success ? getFailView() : hasMore() ? getLoadingView() : null;
        // Footers are compared by reference here and in onItemClick and onScroll, so
        // getLoadingView and getFailView must return the same instance on every call.
        if (footer == mFooter) {
            return;
        }
        if (mFooter != null) {
            mListView.removeFooterView(mFooter);
        }
        mFooter = footer;
        if (footer != null) {
            mListView.addFooterView(footer);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the loading footer falls through to itemClick; only a tap on the fail footer
        // retries.
        if (view != null && view == mFooter && mFooter != getLoadingView()) {
            mLoading = true;
            onRetry();
            return;
        }
        itemClick(parent, view, position, id);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!mLoading && mFooter != null && mFooter == getLoadingView()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoading = true;
            onMore();
        }
    }
}
