/*
 * Turns raw touch events on a view into either a click or a drag locked to one axis, reported to
 * an IGestureListener. ACTION_DOWN records the start point. The first ACTION_MOVE that passes a
 * size-based slop fixes the direction and fires onGestureStart. Later moves report per-event
 * deltas through onGestureMove. ACTION_UP reports a click if the finger never passed the slop, and
 * otherwise reports onGestureEnd.
 */
package com.alipay.mobile.beehive.video.base;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.video.plugin.base.IPlayerPlugin;

public class GestureHandle implements View.OnTouchListener {
    private boolean moved;
    /**
     * downX and downY hold the position of the previous event, since they are overwritten at the
     * end of every onTouch. downPoint keeps the ACTION_DOWN position for the whole gesture.
     */
    private int downX;
    private int downY;
    /**
     * 0 until the first move past the slop, then 1 for horizontal or -1 for vertical for the rest
     * of the gesture.
     */
    private int direction;
    private int offset;
    private Point downPoint;
    private Point lastPoint;
    private boolean disabled;
    private IPlayerPlugin.IGestureListener gestureListener;

    public GestureHandle(IPlayerPlugin.IGestureListener listener) {
        this.moved = false;
        this.direction = 0;
        this.offset = 0;
        this.downPoint = new Point(0, 0);
        this.lastPoint = new Point(0, 0);
        this.disabled = false;
        this.gestureListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LogUtils.debug("GestureHandle", "onTouch, event=" + event);
        if (this.disabled) {
            LogUtils.debug("GestureHandle", "onTouch, discarded");
            return true;
        } else {
            boolean result = true;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // A new touch sequence resets the click/drag decision and the locked axis.
                case MotionEvent.ACTION_DOWN:
                    LogUtils.debug("GestureHandle", "onTouch, ACTION_DOWN");
                    this.downX = (int) event.getX();
                    this.downY = (int) event.getY();
                    this.downPoint.x = this.downX;
                    this.downPoint.y = this.downY;
                    this.moved = false;
                    this.direction = 0;
                    this.offset = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    LogUtils.debug("GestureHandle", "onTouch, ACTION_UP");
                    // The click point uses view-local coordinates from getX and getY. The raw
                    // screen coordinates are only logged.
                    if (!this.moved) {
                        LogUtils.info("GestureHandle", "postClickedEvent, (" + event.getRawX() + ", " + event.getRawY() + ")");
                        if (this.gestureListener != null) {
                            this.gestureListener.onClicked(new Point((int) event.getX(), (int) event.getY()));
                        }
                    } else if (this.gestureListener != null) {
                        this.gestureListener.onGestureEnd();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogUtils.debug("GestureHandle", "onTouch, ACTION_MOVE");
                    int disX = (int) event.getX() - this.downPoint.x;
                    int disY = (int) event.getY() - this.downPoint.y;
                    // The slop scales with the view size. For example, a 1080x600 view gives slop
                    // values of 7 and 6 pixels, using integer division.
                    int touchSlopX = v.getWidth() / 150;
                    int touchSlopY = v.getHeight() / 100;
                    LogUtils.debug("GestureHandle", "disX=" + disX + ", disY=" + disY + ", touchSlopX=" + touchSlopX + ", touchSlopY=" + touchSlopY);
                    // The distance is measured from the down point, and moved is never cleared
                    // before the next ACTION_DOWN. A drag that returns near its start still ends
                    // as a gesture, not a click.
                    if (Math.abs(disX) > touchSlopX || Math.abs(disY) > touchSlopY) {
                        this.moved = true;
                    }

                    // distances since the previous event
                    disX = (int) event.getX() - this.downX;
                    disY = (int) event.getY() - this.downY;
                    if (this.moved) {
                        LogUtils.debug("GestureHandle", "disX=" + disX + ", disY=" + disY);
                        // The axis is chosen once, by the larger delta of the first qualifying
                        // move. Ties go to horizontal.
                        if (this.direction == 0) {
                            if (Math.abs(disX) >= Math.abs(disY)) {
                                this.direction = 1;
                            } else {
                                this.direction = -1;
                            }

                            if (this.gestureListener != null) {
                                this.gestureListener.onGestureStart(this.direction);
                            }
                        }

                        // offset is the per-event delta along the locked axis, not the total
                        // distance from downPoint.
                        if (this.direction == 1) {
                            this.offset = disX;
                        } else {
                            this.offset = disY;
                        }

                        if (this.gestureListener != null) {
                            this.lastPoint.x = (int) event.getX();
                            this.lastPoint.y = (int) event.getY();
                            // Only the values passed as deltas are zeroed below 3 px horizontally
                            // and 2 px vertically; offset keeps the unzeroed delta. Example:
                            // moving from (110,204) to (112,205) gives offset 2 with deltas (0,0).
                            if (Math.abs(disX) < 3) {
                                disX = 0;
                            }

                            if (Math.abs(disY) < 2) {
                                disY = 0;
                            }

                            this.gestureListener.onGestureMove(this.direction, this.offset, this.downPoint, disX, disY);
                        }
                    }

                    // Moves return false, so the view's own handling still sees them. Every other
                    // action is consumed.
                    result = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    LogUtils.debug("GestureHandle", "onTouch, ACTION_POINTER_DOWN");
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    LogUtils.debug("GestureHandle", "onTouch, ACTION_POINTER_UP");
            }

            // This runs for every action, so the next ACTION_MOVE measures its delta from this
            // event.
            this.downX = (int) event.getX();
            this.downY = (int) event.getY();
            return result;
        }
    }
}
