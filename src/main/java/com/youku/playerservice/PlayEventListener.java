/*
 * Gathers every callback a player can raise into one listener type: the android.media.MediaPlayer
 * callbacks, the native uplayer callbacks, the BaseMediaPlayer heartbeat and the player's own
 * lifecycle events. Each method has an empty default body or returns false, so an implementer
 * overrides only the events it needs. Player registers implementations through
 * addPlayEventListener or addPlayEventListenerAtFront.
 */
package com.youku.playerservice;

import android.media.MediaPlayer;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.player.BaseMediaPlayer;
import com.youku.uplayer.AssSubtitle;
import com.youku.uplayer.OnADCountListener;
import com.youku.uplayer.OnADPlayListener;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnCurrentPositionUpdateListener;
import com.youku.uplayer.OnLoadingStatusListener;
import com.youku.uplayer.OnMidADPlayListener;
import com.youku.uplayer.OnNetworkSpeedListener;
import com.youku.uplayer.OnPostADPlayListener;
import com.youku.uplayer.OnQualityChangeListener;
import com.youku.uplayer.OnRealVideoCompletionListener;
import com.youku.uplayer.OnRealVideoStartListener;
import com.youku.uplayer.OnScreenShotFinishListener;
import com.youku.uplayer.OnSliceUpdateListener;
import com.youku.uplayer.OnSubtitleListener;
import com.youku.uplayer.OnTimeoutListener;

/**
 * The events of a player (BasePlayerImpl): those of its native player, and its own (the video
 * info, start, pause, stop, seek, destroy). Every event is ignored unless a listener overrides it.
 */
public interface PlayEventListener extends MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, OnCurrentPositionUpdateListener, OnADPlayListener, OnPostADPlayListener,
        OnMidADPlayListener, OnADCountListener, OnRealVideoStartListener, OnRealVideoCompletionListener,
        OnLoadingStatusListener, OnTimeoutListener, OnQualityChangeListener, OnScreenShotFinishListener,
        OnCombineVideoListener, OnSliceUpdateListener, OnSubtitleListener, OnNetworkSpeedListener,
        BaseMediaPlayer.OnPlayHeartListener {

    /**
     * The MediaPlayer callbacks come first; their defaults do nothing, so a listener that
     * overrides none of them ignores buffering, completion, prepare, seek and size events.
     */
    @Override
    default void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    default void onCompletion(MediaPlayer mp) {
    }

    /**
     * Returns false, which under MediaPlayer's OnErrorListener contract means the error was not
     * handled, so the media player goes on to call its completion listener.
     */
    @Override
    default boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    default void onPrepared(MediaPlayer mp) {
    }

    @Override
    default void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    default void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    default void onCurrentPositionUpdate(int position, int buffered) {
    }

    /**
     * The ad callbacks return a boolean, and every default returns false, so a listener that does
     * not override them answers false for every ad index.
     */
    @Override
    default boolean onStartPlayAD(int index) {
        return false;
    }

    @Override
    default boolean onEndPlayAD(int index) {
        return false;
    }

    /**
     * The post-roll pair takes a length and a time rather than an index; both defaults also return
     * false.
     */
    @Override
    default boolean onStartPlayPostAD(int length) {
        return false;
    }

    @Override
    default boolean onEndPlayPostAD(int time) {
        return false;
    }

    @Override
    default boolean onStartPlayMidAD(int index) {
        return false;
    }

    @Override
    default boolean onEndPlayMidAD(int index) {
        return false;
    }

    /**
     * Unlike the boolean ad callbacks above, the mid-roll loading start returns nothing.
     */
    @Override
    default void onLoadingMidADStart() {
    }

    @Override
    default void onCountUpdate(int count) {
    }

    @Override
    default void onRealVideoStart() {
    }

    @Override
    default void onRealVideoCompletion() {
    }

    /**
     * This is distinct from PlayStatisticListener.onStartLoading(Object). A class that implements
     * both, such as SimplePlayerAllEventListener, has both overloads and must override the one it
     * means.
     */
    @Override
    default void onStartLoading() {
    }

    @Override
    default void onEndLoading(Object info) {
    }

    @Override
    default void onTimeOut() {
    }

    @Override
    default void onNotifyChangeVideoQuality() {
    }

    @Override
    default void onQualityChangeSuccess() {
    }

    @Override
    default void onQualitySmoothChangeFail() {
    }

    @Override
    default void onScreenShotFinished() {
    }

    @Override
    default void onScreenShotProgress(int progress) {
    }

    @Override
    default void onScreenShotError(int errorCode) {
    }

    @Override
    default void onPreviewChange(Object data) {
    }

    @Override
    default void onPreviewEnd() {
    }

    @Override
    default void onCombineProgress(int progress) {
    }

    @Override
    default void onCombineVideoFinish() {
    }

    @Override
    default void onCombineError(int errorCode) {
    }

    @Override
    default void onVideoSliceStart(int slice, int type) {
    }

    @Override
    default void onVideoSliceEnd(int startTime, int bufferTime) {
    }

    @Override
    default void onSubtitleUpdate(AssSubtitle subtitle) {
    }

    @Override
    default void onSpeedUpdate(int speed) {
    }

    /**
     * These are the heartbeat callbacks of BaseMediaPlayer.OnPlayHeartListener; HLS playback has a
     * method of its own.
     */
    @Override
    default void onPlayHeart() {
    }

    @Override
    default void onHlsPlayHeart() {
    }

    /** A new play begins: the ads of the last one are let go. */
    default void onAdControlRelease() {
    }

    /**
     * From here on the methods override nothing: this interface declares them, for events that
     * come from the player rather than the native player.
     */
    default void onGetVideoInfoSuccess(SdkVideoInfo videoInfo) {
    }

    /**
     * The error carries the failed request's response code, error code and message.
     */
    default void onGetVideoInfoFailed(VideoRequestError error) {
    }

    default void onStart() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onSeekStart() {
    }

    default void onPlayerDestroy() {
    }

    /**
     * Takes the same arguments as PlayStatisticListener.onInfo, but without the request time.
     */
    default void onPlayerInfo(int what, int extra, int qoobId, Object obj) {
    }

    default void onPreparing() {
    }

    default void onPlayerReady() {
    }

    default void onPlayerReset() {
    }

    default void onNoTrackStartLoading() {
    }

    default void onNoTrackEndLoading() {
    }
}
