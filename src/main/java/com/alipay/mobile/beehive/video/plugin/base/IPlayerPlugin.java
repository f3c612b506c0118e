/*
 * A plugin is configured with setInitParams, kept current with updateProgress and setMute, and
 * ended with releaseControl. Its controls report through the three nested listeners: seek-bar
 * drags, control actions and touch gestures.
 */
package com.alipay.mobile.beehive.video.plugin.base;

import android.graphics.Point;
import android.os.Bundle;

/**
 * A control plugin of BeeVideoPlayerView, and the listeners its controls report to.
 */
public interface IPlayerPlugin {

    void setMute(boolean mute);

    void setInitParams(Bundle initParams);

    void updateProgress(long position, long bufferedPosition, long duration, int videoRatio);

    void releaseControl();

    /** A drag of the seek bar: its start, and where it was let go. */
    interface ISeekOperListener {
        void onOperStart();

        /**
         * progress counts out of max, as on a seek bar; for example, 25 of 100 is a quarter of the
         * bar.
         */
        void onOperFinished(int progress, int max);
    }

    /** What the user asks of the player through a control. */
    interface IOperListener {
        void onPlay();

        void onPause();

        void onMute(boolean mute);

        void onFullScreen();

        void onStop();

        void onReplay();
    }

    /** Does nothing: a control overrides what it asks for. */
    class BaseOperListener implements IOperListener {
        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onMute(boolean mute) {
        }

        @Override
        public void onFullScreen() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onReplay() {
        }
    }

    /**
     * Touches on the video: a tap, or a drag along one axis (type 1 horizontal, -1 vertical) with
     * its latest step (offset along the axis, dx and dy) from the point where it began.
     */
    interface IGestureListener {
        void onGestureStart(int type);

        void onGestureMove(int type, int offset, Point downPoint, float dx, float dy);

        void onGestureEnd();

        void onClicked(Point point);
    }
}
