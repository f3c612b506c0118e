/*
 * Progress here carries the position and the buffered position, whereas
 * BeeVideoPlayerListener.onProgressUpdate carries the position, the played duration and the
 * duration; onInfo is the only method that returns a value.
 */
package com.alipay.mobile.beehive.video.listeners;

import android.os.Bundle;

/** What a player core reports to the view that hosts it. */
public interface IStateInfoListener {
    void onProgressUpdate(long position, long bufferedPosition);

    void onVideoSizeChanged(int width, int height, Bundle bundle);

    void onVideoFileSizeChanged(long size);

    boolean onInfo(int what, String actionCode, Bundle bundle);

    void onSeekStart();

    void onSeekComplete(Bundle bundle);

    void onRealVideoStart();

    void onBufferingStart();

    void onBufferingUpdate(int type, Bundle bundle);

    void onBufferingComplete(Bundle bundle);

    void onInited();

    void onPrepared(Bundle bundle);

    void onPlaying();

    void onPaused();

    void onCompletion(Bundle bundle);

    void onStopped();

    void onReleased();

    void onError(int code, String msg, Bundle bundle, boolean isUpsError);
}
