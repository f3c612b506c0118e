/*
 * Defers inflating a view's layout until it is first made visible or invisible, and shows or hides
 * it on the main thread with an optional timed auto-hide. showControl and hideControl switch
 * visibility through setVisibility, which triggers the one-time inflation, and report each change
 * to an optional visibility listener. One main-thread handler carries both the marshalled calls
 * and the delayed hide runnable, so an earlier pending hide can be cancelled before a new one is
 * scheduled. Subclasses supply the layout id and finish their wiring in viewInflated.
 */
package com.alipay.mobile.beehive.video.plugin.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class LazyLoadView extends RelativeLayout {
    /**
     * Delay in milliseconds before an auto-hidden control hides itself.
     */
    protected static final long DEFAULT_HIDE_INTERVAL = 3000L;
    protected Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideControl(true);
        }
    };
    protected Context mContext;
    /**
     * Set only after viewInflated returns, so inside that hook isShowing still reports false.
     */
    protected volatile boolean mInflated = false;
    protected boolean mAutoHide = true;
    protected IVisibleListener mVisibleListener;
    public LazyLoadView(Context context) {
        super(context);
        mContext = context;
    }
    public LazyLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LazyLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void setVisibleListener(IVisibleListener listener) {
        mVisibleListener = listener;
    }

    protected void viewInflated(Context context, View root) {}

    public boolean isShowing() {
        // Before inflation nothing counts as showing, whatever the visibility flag says, so hiding
        // a view that was never shown does nothing.
        if (!mInflated) {
            return false;
        }

        return getVisibility() == View.VISIBLE;
    }

    public void setAutoHide(boolean autoHide) {
        mAutoHide = autoHide;
    }

    public boolean isAutoHide() {
        return mAutoHide;
    }

    @Override
    public void setVisibility(int visibility) {
        // GONE never inflates; VISIBLE or INVISIBLE inflate first so the children exist before the
        // view can appear.
        if(visibility == View.VISIBLE || visibility == View.INVISIBLE) {
            inflateView();
        }
        super.setVisibility(visibility);
    }

    public void show() {
        showControl(false, false);
    }

    public void hide() {
        hideControl(false);
    }

    public void showControl(boolean autoHide, boolean force) {
        showWithAutoHide(autoHide);
    }

    private void showWithAutoHide(final boolean autoHide) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Only a real change from hidden to shown notifies the listener, so repeated show
                // calls stay quiet.
                if (!isShowing()) {
                    setVisibility(View.VISIBLE);
                    notifyVisible(true);
                }

                // Cancelling first restarts the timer: a show with auto-hide at 0 ms and another
                // at 2000 ms hides at 5000 ms, not 3000 ms.
                mMainHandler.removeCallbacks(mHideRunnable);
                if (autoHide) {
                    mMainHandler.postDelayed(mHideRunnable, DEFAULT_HIDE_INTERVAL);
                }
            }
        });
    }

    public void hideControl(boolean force) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(isShowing()) {
                    setVisibility(View.GONE);
                    notifyVisible(false);
                }
            }
        });
    }

    public void  releaseControl() {
        hideControl(false);
        // Removing the hide runnable after the hide keeps an earlier timer from firing after
        // release.
        mMainHandler.removeCallbacks(mHideRunnable);
    }

    protected void runOnUIThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        // On the main thread the runnable runs inline, keeping order with the caller; from any
        // other thread it is posted and runs later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
            return;
        }

        mMainHandler.post(runnable);
    }

    protected void notifyVisible(final boolean visible) {
        if (mVisibleListener != null) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mVisibleListener.onVisibleChanged(visible);
                }
            });
        }
    }

    private void inflateView() {
        Context context = getContext();
        // Guards against inflating twice.
        if (mInflated || context == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(getLayoutId(), this);
        // The hook runs after the children are attached under this view, so lookups by id inside
        // it find them.
        viewInflated(context, this);
        mInflated = true;
    }

    protected abstract int getLayoutId();

    public interface IVisibleListener {
        void onVisibleChanged(boolean visible);
    }
}
