/*
 * Implements PlayEventListener with empty bodies, so a subclass overrides only the callbacks it
 * needs. Every void method here does nothing, and every boolean method returns false. Four of the
 * no-ops are final: onPlayerDestroy, onPlayerReleased, onSeekStart and onSeekEnd. Subclasses
 * cannot change those, and calls to them never have any effect.
 */
package com.youku.playerservice;

import android.media.MediaPlayer;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.uplayer.AssSubtitle;

public class SimplePlayerEventListener implements PlayEventListener {
    @Override
    public void onPlayerInfo(int what, int extra, int qoobId, Object obj) {

    }

    public void onBufferStart() {

    }

    public void onBufferEnd() {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    /**
     * Returns false unless overridden. The five-argument onError below is a separate overload with
     * no return value, and neither one calls the other.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        return false;
    }

    public void onError(MediaPlayer mp, int what, int extra, int msg,
            Object obj) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    public void onPreparing() {

    }

    /**
     * Being final, this and onPlayerReleased can never gain behaviour in a subclass.
     */
    @Override
    public final void onPlayerDestroy() {

    }

    public final void onPlayerReleased() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onQualityChangeSuccess() {

    }

    @Override
    public void onQualitySmoothChangeFail() {

    }

    /**
     * The mid-roll, pre-roll and post-roll ad hooks all return false by default, for example
     * onStartPlayMidAD(2).
     */
    @Override
    public boolean onStartPlayMidAD(int index) {
        return false;
    }

    @Override
    public boolean onEndPlayMidAD(int index) {
        return false;
    }

    /**
     * This overload and the no-argument onStartLoading are separate methods. Overriding one leaves
     * the other a no-op.
     */
    public void onStartLoading(Object extra) {

    }

    @Override
    public void onEndLoading(Object info) {

    }

    @Override
    public void onLoadingMidADStart() {

    }

    @Override
    public void onRealVideoStart() {

    }

    @Override
    public void onNotifyChangeVideoQuality() {

    }

    @Override
    public void onCountUpdate(int count) {

    }

    @Override
    public void onTimeOut() {

    }

    /**
     * Final like onSeekEnd, so seek start and end cannot be observed by extending this class.
     */
    @Override
    public final void onSeekStart() {

    }

    public final void onSeekEnd() {

    }

    @Override
    public void onStartLoading() {

    }

    public void onStartVideo() {

    }

    @Override
    public boolean onStartPlayAD(int index) {
        return false;
    }

    @Override
    public void onCurrentPositionUpdate(int position, int secondPosition) {

    }

    @Override
    public void onGetVideoInfoSuccess(SdkVideoInfo videoUrlInfo) {

    }

    @Override
    public void onGetVideoInfoFailed(VideoRequestError e) {

    }

    @Override
    public boolean onEndPlayAD(int index) {
        return false;
    }

    @Override
    public boolean onStartPlayPostAD(int length) {
        return false;
    }

    @Override
    public boolean onEndPlayPostAD(int time) {
        return false;
    }

    @Override
    public void onSpeedUpdate(int speed) {

    }

    @Override
    public void onRealVideoCompletion() {

    }

    @Override
    public void onVideoSliceStart(int slice, int type) {

    }

    @Override
    public void onVideoSliceEnd(int startTime, int bufferTime) {

    }

    @Override
    public void onSubtitleUpdate(AssSubtitle assSubtitle) {

    }

    @Override
    public void onScreenShotFinished() {
        
    }

    @Override
    public void onScreenShotProgress(int progress) {

    }

    @Override
    public void onScreenShotError(int errorCode) {

    }

    @Override
    public void onPreviewChange(Object data) {
        
    }

    @Override
    public void onPreviewEnd() {
        
    }

    @Override
    public void onCombineProgress(int progress) {
        
    }

    @Override
    public void onCombineVideoFinish() {
        
    }

    @Override
    public void onCombineError(int errorCode) {
        
    }


}
