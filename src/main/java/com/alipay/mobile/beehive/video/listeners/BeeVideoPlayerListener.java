/*
 * BeeVideoPlayerViewWrapper implements all of these but forwards only the state, buffering, error
 * and toolbar callbacks; onStopClicked is the one method that returns a value.
 */
package com.alipay.mobile.beehive.video.listeners;

import android.graphics.Point;
import android.os.Bundle;

/** What a BeeVideoPlayerView tells its user, on the main thread. */
public interface BeeVideoPlayerListener {
    void playerStateChanged(int newState, int oldState);

    void onViewClicked(Point viewPoint, Point videoPoint);

    void onProgressUpdate(long position, long playedDuration, long duration);

    /**
     * The wrapper handles only BeeVideoPlayerView.ACTION_TOOLBAR_FULLSCREEN, and reads its value
     * as a Boolean.
     */
    void playerToolbarAction(String action, Object value);

    void onFirstFrameRendered();

    void onVideoSizeChanged(int width, int height, Bundle bundle);

    void onPlayerInfo(int what, String actionCode, Bundle bundle);

    void playerSeeking();

    void playerSeekComplete(boolean success);

    void playerBuffering();

    void playerBufferingEnd();

    void playerPrepared(Bundle bundle);

    void playerPlaying();

    void playerPaused();

    void playerPlayCompletion();

    void playerStopped();

    void playerError(int code, String msg, Bundle bundle);

    void onControlsShow(String tag, boolean show, Object extra);

    /** Asked when the close button is tapped: true lets the player stop and release. */
    boolean onStopClicked();
}
