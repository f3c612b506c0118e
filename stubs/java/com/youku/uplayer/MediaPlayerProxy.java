// Stand-in for the native player (decoder and renderer) that the player service drives, written
// from its callers: an android.media.MediaPlayer. The service hands it an m3u8 playlist as text or
// a plain URL; of a playlist it plays the first segment. It reports what MediaPlayer reports
// (prepared, completion, errors, seek, video size, buffering, info); the settings that MediaPlayer
// has no counterpart for (HLS, DRM, subtitles, ads, timeouts, render modes) are accepted and ignored.
package com.youku.uplayer;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;

public class MediaPlayerProxy {
    private final MediaPlayer player = new MediaPlayer();
    private boolean released;
    private OnPreparedListener preparedListener;

    public MediaPlayerProxy(boolean localPlayback) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(MediaPlayerProxy.this);
                }
            }
        });
    }

    public static boolean isUplayerSupported() {
        return false;
    }

    public static boolean isHD2Supported() {
        return true;
    }

    public static boolean isHD3Supported() {
        return true;
    }

    /** A URL or path as it is; of m3u8 text, the first line that is not a tag. */
    public void setDataSource(String source) throws java.io.IOException {
        String url = source;
        if (source.startsWith("#")) {
            url = null;
            for (String line : source.split("\n")) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    url = line.split(";")[0];
                    break;
                }
            }
        }
        player.setDataSource(url);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        released = true;
        player.release();
    }

    public boolean isReleased() {
        return released;
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public void setTextureViewSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public boolean isUsingUMediaplayer() {
        return false;
    }

    /** 0 mutes, 1 sounds. */
    public void enableVoice(int enable) {
        player.setVolume(enable, enable);
    }

    public void setPlaySpeed(double speed) {
        player.setPlaybackParams(new PlaybackParams().setSpeed((float) speed));
    }

    public void setIsLoopPlay(boolean loop) {
        player.setLooping(loop);
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    /** MediaPlayer reports no bitrate or frame rate. */
    public double getAvgVideoBitrate() {
        return 0;
    }

    public double getVideoFrameRate() {
        return 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener);
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener);
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener);
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                listener.onInfo(what, extra, 0, null, 0);
                return true;
            }
        });
    }

    public void setHLS(boolean hls) {
    }

    public void setDRM(boolean drm) {
    }

    public void setHardwareDecode(boolean hardwareDecode) {
    }

    public void setCopyright_key_client(String key) {
    }

    public void setFirstSubtitleUrl(String url) {
    }

    public void setSecondSubtitleUrl(String url) {
    }

    public void setPositionFrequency(String frequency) {
    }

    public void setPlayerTimeoutProperty(Map<Integer, String> properties) {
    }

    public void setPropertyMap(Map<Integer, String> properties) {
    }

    public void setUseAliPlayer(boolean use) {
    }

    public void setPursueVideoFrameType(int type) {
    }

    public void setLiveBufferProperty(String beforePlay, String playing) {
    }

    public void setStremType(int streamType) {
    }

    public void setVideoRendCutMode(int mode, float x, float y) {
    }

    public void setLaifengTSMode(boolean mode) {
    }

    public void setVideoOrientation(int orientation) {
    }

    public void switchPlayerMode(int type, int mode) {
    }

    public void addPostADUrl(String url, double startTime, int index) {
    }

    public void closePreloadDataSource(int id) {
    }

    public void setMidADDataSource(String source) {
    }

    public void prepareMidAD() {
    }

    public void switchDataSource(String source) {
    }

    public void playPostAD() {
    }

    public void setOnRealVideoCompletionListener(OnRealVideoCompletionListener listener) {
    }

    public void setOnScreenShotFinishListener(OnScreenShotFinishListener listener) {
    }

    public void setOnCombineVideoListener(OnCombineVideoListener listener) {
    }

    public void setOnADPlayListener(OnADPlayListener listener) {
    }

    public void setOnPostADPlayListener(OnPostADPlayListener listener) {
    }

    public void setOnMidADPlayListener(OnMidADPlayListener listener) {
    }

    public void setOnNetworkErrorListener(OnNetworkErrorListener listener) {
    }

    public void setOnADCountListener(OnADCountListener listener) {
    }

    public void setOnNetworkSpeedListener(OnNetworkSpeedListener listener) {
    }

    public void setOnNetworkSpeedPerMinute(OnNetworkSpeedPerMinute listener) {
    }

    public void setOnBufferPercentUpdateListener(OnBufferPercentUpdateListener listener) {
    }

    public void setOnIsInitialListener(OnIsInitialListener listener) {
    }

    public void setOnRealVideoStartListener(OnRealVideoStartListener listener) {
    }

    public void setOnLodingStatusListener(OnLoadingStatusListener listener) {
    }

    public void setmOnLodingStatusListenerNoTrack(OnLoadingStatusListenerNoTrack listener) {
    }

    public void setOnCurrentPositionUpdateListener(OnCurrentPositionUpdateListener listener) {
    }

    public void setOnVideoIndexUpdateListener(OnVideoIndexUpdateListener listener) {
    }

    public void setOnVideoCurrentIndexUpdateListener(OnVideoCurrentIndexUpdateListener listener) {
    }

    public void setOnCdnSwitchListener(OnCdnSwitchListener listener) {
    }

    public void setOnVideoRealIpUpdateListener(OnVideoRealIpUpdateListener listener) {
    }

    public void setOnTimeoutListener(OnTimeoutListener listener) {
    }

    public void setOnPreLoadPlayListener(OnPreLoadPlayListener listener) {
    }

    public void setOnHwDecodeErrorListener(OnHwDecodeErrorListener listener) {
    }

    public void setOnConnectDelayListener(OnConnectDelayListener listener) {
    }

    public void setOnHttp302DelayListener(OnHttp302DelayListener listener) {
    }

    public void setOnQualityChangeListener(OnQualityChangeListener listener) {
    }

    public void setOnDropVideoFramesListener(OnDropVideoFramesListener listener) {
    }

    public void setmOnNativeShotDownListener(OnNativeShotDownListener listener) {
    }

    public void setOnCpuUsageListener(OnCpuUsageListener listener) {
    }

    public void setOnSliceUpdateListener(OnSliceUpdateListener listener) {
    }

    public void setOnSubtitleListener(OnSubtitleListener listener) {
    }
}
