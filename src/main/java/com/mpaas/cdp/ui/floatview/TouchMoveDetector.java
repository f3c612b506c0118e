/*
 * Turns a raw touch stream into press, click, long-click, move and release callbacks, and can also
 * drag a view by rewriting its margins. ACTION_DOWN records the start point and time and schedules
 * a long-click. The first ACTION_MOVE that strays more than 2 dp ends the click candidacy, cancels
 * the long-click and starts dragging within the bounds given to setBorder. ACTION_UP reports a
 * click if the press lasted under 200 ms and never strayed, otherwise a release.
 */
package com.mpaas.cdp.ui.floatview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mpaas.cdp.util.DeviceUtil;

public class TouchMoveDetector {
    private int lastX;
    private int lastY;
    /**
     * Offset between the finger's raw position and the view's margins at press time, kept constant
     * while dragging.
     */
    private int xDelta;
    private int yDelta;
    private Callback callback;
    private float pressDownX;
    private float pressDownY;
    private long clickStartTime;
    private final static int MAX_CLICK_DURATION = 200;
    private final static int MAX_CLICK_DISTANCE = 2;
    /**
     * Stays true until a move exceeds MAX_CLICK_DISTANCE dp; once false it stays false for the
     * rest of the gesture.
     */
    private boolean stayedWithinClickDistance;
    private Handler uiHandler;
    private Runnable longPressCallback;
    /**
     * When false, the callbacks still fire but no margins are changed.
     */
    private boolean moveView;
    /**
     * 边界
     */
    private int mMinX;
    /**
     * Drag bounds for leftMargin and topMargin; they are all zero until setBorder is called, which
     * would pin a dragged view to 0,0.
     */
    private int mMaxX;
    private int mMinY;
    private int mMaxY;

    public interface Callback {
        void onPressDown(View v, MotionEvent motionEvent);

        void onClick(View v);

        void onLongClick(View v, MotionEvent motionEvent);

        void onRelease(View v, MotionEvent motionEvent);

        void onMove(View v, MotionEvent motionEvent, int deltedX, int deltedY);
    }

    public TouchMoveDetector(Callback listener) {
        callback = listener;
        uiHandler = new Handler(Looper.getMainLooper());
        moveView = true;
    }


    public boolean onTouch(final View targetView, final MotionEvent event, View responseView) {
        ViewGroup.LayoutParams lp = responseView.getLayoutParams();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        // Masking removes the pointer-index bits. Actions not handled below still return true.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (callback != null) {
                    callback.onPressDown(targetView, event);
                }
                pressDownX = event.getX();
                pressDownY = event.getY();
                clickStartTime = System.currentTimeMillis();
                stayedWithinClickDistance = true;
                lastX = rawX;
                lastY = rawY;
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    if (moveView) {
                        ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) lp;
                        // Example: a press at raw x 500 on a view with leftMargin 400 gives xDelta
                        // 100; a later move to raw x 560 sets leftMargin to 460.
                        xDelta = rawX - lParams.leftMargin;
                        yDelta = rawY - lParams.topMargin;
                    }
                }
                // A pending runnable is reused; a new one, capturing this press's view and event,
                // is made only when none is pending.
                if (longPressCallback == null) {
                    longPressCallback = new Runnable() {
                        @Override
                        public void run() {
                            callback.onLongClick(targetView, event);
                            longPressCallback = null;
                        }
                    };
                }
                // Fires onLongClick after 300 ms unless an up, a cancel or a far enough move
                // removes it first.
                uiHandler.postDelayed(longPressCallback, 300);
                break;
            case MotionEvent.ACTION_UP:
                cancelLongClick();
                // Both limits must hold: a press held 200 ms or longer, or one that moved beyond
                // the click distance, is reported as a release.
                if (System.currentTimeMillis() - clickStartTime < MAX_CLICK_DURATION && stayedWithinClickDistance) {
                    callback.onClick(targetView);
                } else {
                    callback.onRelease(targetView, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (stayedWithinClickDistance) {
                    // The distance is measured in dp from the press point in view coordinates, so
                    // the 2 dp threshold does not depend on screen density.
                    if (distance(responseView.getContext(), pressDownX, pressDownY, event.getX(), event.getY()) > MAX_CLICK_DISTANCE) {
                        stayedWithinClickDistance = false;
                    }
                }
                if (!stayedWithinClickDistance) {
                    cancelLongClick();
                    if (callback != null) {
                        callback.onMove(targetView, event, rawX - lastX, rawY - lastY);
                    }
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        if (moveView) {
                            final ViewGroup.MarginLayoutParams rParams = (ViewGroup.MarginLayoutParams) responseView.getLayoutParams();
                            // Clamped to the border. Example: rawX − xDelta = −30 with mMinX 0
                            // gives 0.
                            int resultX = Math.min(Math.max(rawX - xDelta, mMinX), mMaxX);
                            int resultY = Math.min(Math.max(rawY - yDelta, mMinY), mMaxY);
                            rParams.leftMargin = resultX;
                            rParams.topMargin = resultY;
                            responseView.setLayoutParams(rParams);
                            responseView.invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelLongClick();
                break;
        }
        // Returning true for every action keeps the rest of the gesture's events coming to this
        // listener.
        return true;
    }

    public void setBorder(int minX, int maxX, int minY, int maxY) {
        this.mMinX = minX;
        this.mMaxX = maxX;
        this.mMinY = minY;
        this.mMaxY = maxY;
    }

    private void cancelLongClick() {
        if (longPressCallback != null) {
            uiHandler.removeCallbacks(longPressCallback);
            longPressCallback = null;
        }

    }

    /**
     * Straight-line pixel distance, converted to dp by DeviceUtil; for example, points 3 and 4 px
     * apart give 5 px.
     */
    private float distance(Context context, float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return pxToDp(context, distanceInPx);
    }

    private float pxToDp(Context context, float px) {
        return DeviceUtil.px2dip(context, px);
    }

    public void setMoveView(boolean moveView) {
        this.moveView = moveView;
    }
}
