/*
 * Adapts a YoukuVideoPlayView to the BasePlayerProxy player contract, so callers can drive it and
 * get its callbacks through one object. setConfigure must run first: it registers this object as
 * the view's listener and builds the video and config bundles the view plays from. The play,
 * pause, seek, stop and release calls go to the view and then to the base class. View callbacks
 * come back through the listener methods, which update the buffering flag and the player state,
 * record timings on reportEvent, and notify stateInfoListener and the event bus. The SDK info from
 * the last onUpsInfo callback is kept and attached to later bus events.
 */
package com.alipay.mobile.beehive.video.base;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.event.BeeEventBus;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.base.view.YoukuVideoPlayView;
import com.youku.playerservice.data.SdkVideoInfo;

public class YoukuVideoPlayController extends BasePlayerProxy
        implements YoukuVideoPlayView.OnCompletionListener,
        YoukuVideoPlayView.OnInfoListener, 
        YoukuVideoPlayView.OnPlayErrorListener,
        YoukuVideoPlayView.OnPreparedListener,
        YoukuVideoPlayView.OnProgressUpdateListener,
        YoukuVideoPlayView.OnSeekCompleteListener,
        YoukuVideoPlayView.OnVideoSizeChangedListener,
        YoukuVideoPlayView.OnVideoFileSizeChangedListener,
        YoukuVideoPlayView.OnUpsInfoListener,
        YoukuVideoPlayView.OnStatisticsListener {
    // 10: 缓冲中, 11: 缓冲结束
    private volatile int bufferingState;
    /**
     * The view that does all real playback; set once in the constructor and used by nearly every
     * method.
     */
    private YoukuVideoPlayView playerView;
    /**
     * The latest info delivered by onUpsInfo; it is cleared on each accepted setConfigure, so bus
     * events carry null until the new video's info arrives.
     */
    private SdkVideoInfo videoInfo;

    /**
     * The view's listeners are not registered here; that happens in setConfigure.
     */
    public YoukuVideoPlayController(YoukuVideoPlayView playerView) {
        this.playerView = playerView;
    }

    @Override
    public final void setConfigure(VideoConfig videoConfig) {
        if (videoConfig == null) {
            return;
        }
        // A new configuration is refused while the player is in state 2 or 3, and the current one
        // is kept; the log asks the caller to stop first.
        int playerState = getState();
        if (playerState == 2 || playerState == 3) {
            LogUtils.debug("YoukuVideoPlayController", "setVideoConfigure, player state is " + PlayerState.getStateName(playerState) + ", please stop player and setVideoConfigure");
            return;
        }
        // The config is stored before the videoId check, so even an invalid config replaces the
        // previous one.
        this.configure = videoConfig;
        this.videoInfo = null;
        this.playerView.setKeepScreenOn(this.configure.keepScreenOn);
        this.playerView.setLooping(this.configure.isLooping);
        // All ten listener registrations point back to this object, which is how the onXxx
        // callbacks below get called.
        this.playerView.setOnPreparedListener(this);
        this.playerView.setOnCompletionListener(this);
        this.playerView.setOnErrorListener(this);
        this.playerView.setOnProgressUpateListener(this);
        this.playerView.setOnInfoListener(this);
        this.playerView.setOnSeekCompleteListener(this);
        this.playerView.setOnVideoSizeChangedListener(this);
        this.playerView.setUpsListener(this);
        this.playerView.setOnVideoFileSizeChangedListener(this);
        this.playerView.setOnStatisticsListener(this);
        this.playerView.setVideoRotation(this.configure.videoRotation);
        if (this.configure.needCenterCrop) {
            this.playerView.setCenterCropped();
        } else {
            this.playerView.setAutoFitCenter();
        }
        // Only the field is set here; onPrepared2 pushes it to the view once playback is prepared.
        this.muted = this.configure.isMuteWhenPlaying;
        if (!TextUtils.isEmpty(this.configure.videoId)) {
            String videoId = this.configure.videoId;
            // Two bundles are built: configBundle holds player settings and the app identity, and
            // videoBundle describes what to play.
            Bundle configBundle = new Bundle();
            configBundle.putString("appId", this.appId);
            configBundle.putString("appVersion", this.appVersion);
            Bundle videoBundle = new Bundle();
            videoBundle.putString("videoId", videoId);
            // The ccode is chosen in layers: a fixed value per appId for this business, otherwise
            // the configured youkuCCode, and a non-empty ccode in extraInfo overrides both.
            if ("NBVideoPlayerComponent".equals(this.configure.businessId)) {
                if ("YOUR_APP_ID".equals(this.appId)) {
                    videoBundle.putString("ccode", "01010113");
                } else {
                    videoBundle.putString("ccode", "01010112");
                }
            } else {
                videoBundle.putString("ccode", this.configure.youkuCCode);
            }
            // 直接播放地址时使用占位 videoId
            if (videoId.startsWith("http") || videoId.startsWith("rtmp") || videoId.startsWith("/")) {
                videoBundle.putString("videoId", "XMTMyMDg3MjAyNA");
                videoBundle.putBoolean("isDirectly", true);
                videoBundle.putString("directlyUrl", videoId);
            }
            // When extraInfo is present, its "live" flag is always written after this, so it
            // replaces this value; a missing "live" key gives false.
            if (this.configure.playMode != null && "live".equals(this.configure.playMode)) {
                videoBundle.putBoolean("isLive", true);
            }
            if (this.configure.extraInfo != null) {
                try {
                    JSONObject extraInfo = this.configure.extraInfo;
                    String ptoken = extraInfo.getString("ptoken");
                    String stoken = extraInfo.getString("stoken");
                    String upsDomain = extraInfo.getString("upsUrl");
                    String ccode = extraInfo.getString("ccode");
                    // getIntValue yields 0 for a missing key, so "definition" is always put, as 0
                    // when extraInfo has none.
                    int requestDefinition = extraInfo.getIntValue("definition");
                    videoBundle.putInt("definition", requestDefinition);
                    int srcType = extraInfo.getIntValue("srcType");
                    if (!TextUtils.isEmpty(ptoken)) {
                        videoBundle.putString("ptoken", ptoken);
                    }
                    if (!TextUtils.isEmpty(stoken)) {
                        videoBundle.putString("stoken", stoken);
                    }
                    // With srcType 1 the same videoId is also sent as showId.
                    if (1 == srcType) {
                        videoBundle.putString("showId", videoId);
                    }
                    if (!TextUtils.isEmpty(ccode)) {
                        LogUtils.error("YoukuVideoPlayController", "setVideoConfig, get ccode from extra, ccode=" + ccode);
                        videoBundle.putString("ccode", ccode);
                    }
                    boolean live = extraInfo.getBooleanValue("live");
                    videoBundle.putBoolean("isLive", live);
                    // needInfo is added only when extraInfo says isAuthrorized and the appId
                    // matches; the key name is read exactly as spelled.
                    if (extraInfo.getBooleanValue("isAuthrorized") && "YOUR_APP_ID".equals(this.appId)) {
                        configBundle.putBoolean("needInfo", true);
                    }
                    if (!TextUtils.isEmpty(upsDomain)) {
                        configBundle.putString("ups_domain", upsDomain);
                    }
                } catch (Exception e) {
                    LogUtils.logException("YoukuVideoPlayController", e);
                }
            }
            // Video params are set before config params.
            this.playerView.setVideoParams(videoBundle);
            this.playerView.setConfigParams(configBundle);
            // The thumbnail is requested only when a businessId is also set; the result is just
            // logged by the callback.
            if (this.configure.needThumbnail && !TextUtils.isEmpty(this.configure.videoId) && !TextUtils.isEmpty(this.configure.businessId)) {
                APImageDownLoadCallback downloadCB = new APImageDownLoadCallback() {
                    @Override
                    public final void onSucc(APImageDownloadRsp apImageDownloadRsp) {
                        LogUtils.info("YoukuVideoPlayController", "loadVideoThumb success, resp=" + apImageDownloadRsp);
                    }

                    @Override
                    public final void onProcess(String path, int percent) {
                    }

                    @Override
                    public final void onError(APImageDownloadRsp apImageDownloadRsp, Exception exception) {
                        LogUtils.error("YoukuVideoPlayController", "loadVideoThumb error, resp=" + apImageDownloadRsp);
                    }
                };
                getVideoService().loadVideoThumb(this.configure.videoId, this.playerView, null, downloadCB, this.configure.businessId);
            }
            // The base class sees the config only on this valid-videoId path.
            super.setConfigure(videoConfig);
            return;
        }
        LogUtils.debug("YoukuVideoPlayController", "setConfigure, has not set VideoParams or videoId");
        // An empty videoId ends in state -1 and an error callback with code -1; a
        // transparent-effect view is hidden first.
        if (this.configure.videoEffect == VideoConfig.EFFECT_TRANSPARENT) {
            this.playerView.setVisibility(View.GONE);
        }
        changeState(-1);
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onError(-1, "Invalid videoId", null, false);
        }
    }

    /**
     * 播放
     */
    @Override
    public final void startPlay() {
        LogUtils.info("YoukuVideoPlayController", "startPlay");
        // Three cases: already playing does nothing, paused resumes from the view's position,
        // anything else starts from the beginning.
        if (isPlaying()) {
            return;
        }
        // A resume does not call markStart or postBufferingStart, so these are only done for a
        // fresh start.
        if (isPaused()) {
            LogUtils.info("YoukuVideoPlayController", "startPlay, call resume");
            this.playerView.resume();
            super.startPlay();
            return;
        }
        LogUtils.info("YoukuVideoPlayController", "startPlay, call start");
        // markStart runs before the view starts, so the first-play cost recorded later in onInfo
        // covers the start call itself.
        if (this.reportEvent != null) {
            this.reportEvent.markStart();
        }
        this.playerView.start();
        super.startPlay();
        this.playerView.postBufferingStart();
    }

    @Override
    public final void startPlayFrom(int lastPlayTime) {
        LogUtils.info("YoukuVideoPlayController", "startPlay from " + lastPlayTime + " ms");
        if (isPlaying()) {
            return;
        }
        // When paused, this resumes from the paused position and ignores lastPlayTime.
        if (isPaused()) {
            LogUtils.info("YoukuVideoPlayController", "startPlay from " + lastPlayTime + " ms, call resume");
            this.playerView.resume();
            super.startPlay();
            return;
        }
        // Only this fresh-start path uses lastPlayTime, as the start offset in ms.
        LogUtils.info("YoukuVideoPlayController", "startPlay from " + lastPlayTime + " ms, call start(ms)");
        if (this.reportEvent != null) {
            this.reportEvent.markStart();
        }
        this.playerView.start(lastPlayTime);
        super.startPlay();
        this.playerView.postBufferingStart();
    }

    /**
     * 暂停
     */
    @Override
    public final void pausePlay() {
        LogUtils.info("YoukuVideoPlayController", "pausePlay");
        // Pause is not skipped when already paused; the view and base class are asked again and
        // the repeat is logged.
        if (isPaused()) {
            LogUtils.info("YoukuVideoPlayController", "pausePlay, has already called pause, call pause again!");
        }
        this.playerView.pause();
        super.pausePlay();
    }

    /**
     * 跳转到指定毫秒
     */
    @Override
    public final void seekTo(long ms) {
        LogUtils.info("YoukuVideoPlayController", "seekTo, " + ms);
        // The base class is updated before the view seeks; completion comes back through
        // onSeekComplete2.
        super.seekTo(ms);
        this.playerView.seekTo(ms);
    }

    /**
     * 停止播放
     */
    @Override
    public final void stopPlay(boolean releaseSurface) {
        LogUtils.info("YoukuVideoPlayController-ReleaseCall", "stopPlay, this=" + this);
        // The view stops before the base class handles releaseSurface.
        this.playerView.stop();
        super.stopPlay(releaseSurface);
        LogUtils.info("YoukuVideoPlayController-ReleaseCall", "stopPlay finished, this=" + this);
    }

    /**
     * 释放
     */
    @Override
    public final void releasePlayer() {
        LogUtils.info("YoukuVideoPlayController-ReleaseCall", "releasePlayer, this=" + this);
        // The view is released before its listeners are cleared; six of the ten listeners set in
        // setConfigure are cleared here.
        this.playerView.release();
        this.playerView.setOnPreparedListener(null);
        this.playerView.setOnCompletionListener(null);
        this.playerView.setOnErrorListener(null);
        this.playerView.setOnProgressUpateListener(null);
        this.playerView.setOnInfoListener(null);
        this.playerView.setOnSeekCompleteListener(null);
        super.releasePlayer();
        LogUtils.info("YoukuVideoPlayController-ReleaseCall", "releasePlayer finished, this=" + this);
    }

    /**
     * 设置播放速度
     */
    @Override
    public final void setPlaybackRate(float rate) {
        // The rate is clamped to 0.5..2.0, for example 3.0 becomes 2.0 and 0.25 becomes 0.5; NaN
        // fails both comparisons and passes through unchanged.
        float clampedRate = rate < 0.5f ? 0.5f : rate > 2.0f ? 2.0f : rate;
        LogUtils.info("YoukuVideoPlayController", "setPlayRate, rate=" + clampedRate);
        this.playerView.setPlaySpeed(clampedRate);
    }

    /**
     * 设置静音
     */
    @Override
    public final void setMute(boolean mute) {
        // The field keeps the choice so onPrepared2 can apply it again after the view prepares.
        this.muted = mute;
        this.playerView.setMute(mute);
    }

    /**
     * 加载视频缩略图
     */
    @Override
    public final void loadVideoThumb(String videoId) {
        LogUtils.info("YoukuVideoPlayController", "loadVideoThumb, videoId=" + videoId);
        // An empty argument falls back to the configured videoId, so configure must be set before
        // this is called.
        String vidToLoad = TextUtils.isEmpty(videoId) ? configure.videoId : videoId;
        APImageDownLoadCallback downloadCB = new APImageDownLoadCallback() {
            @Override
            public final void onSucc(APImageDownloadRsp apImageDownloadRsp) {
                LogUtils.info("YoukuVideoPlayController", "loadVideoThumb success, resp=" + apImageDownloadRsp);
            }

            @Override
            public final void onProcess(String path, int percent) {
            }

            @Override
            public final void onError(APImageDownloadRsp apImageDownloadRsp, Exception exception) {
                LogUtils.debug("YoukuVideoPlayController", "loadVideoThumb error, resp=" + apImageDownloadRsp);
            }
        };
        getVideoService().loadVideoThumb(vidToLoad, this.playerView, null, downloadCB, this.configure.businessId);
    }

    @Override
    public final boolean isBuffering() {
        // Only an explicit buffering-start (10) counts; the initial 0 and the end value 11 both
        // read as not buffering.
        return bufferingState == 10;
    }

    /**
     * 视频是否在本地
     */
    @Override
    public final boolean isVideoInLocal(String vid) {
        // Availability is decided by the video service, not by this controller.
        boolean isInLocal = getVideoService().isVideoAvailable(vid);
        LogUtils.info("YoukuVideoPlayController", "isVideoInLoacl, videoId=" + vid + ", isInLocal=" + isInLocal);
        return isInLocal;
    }

    /**
     * 返回当前播放进度毫秒
     */
    @Override
    public final long getCurrentPosition() {
        return this.playerView.getCurrentPosition();
    }

    /**
     * 设置触摸事件监听器
     */
    @Override
    public final void setOnTouchListener(View.OnTouchListener l) {
        // A null listener is ignored, so this cannot clear a listener already on the view.
        if (l != null) {
            this.playerView.setOnTouchListener(l);
        }
    }

    @Override
    public final void setEventBus(BeeEventBus eventBus) {
        super.setEventBus(eventBus);
        // The bus is shared: the base class and the view both get the same instance.
        if (this.playerView != null) {
            this.playerView.setEventBus(eventBus);
        }
    }

    @Override
    public final Point getVideoSize() {
        // The size comes from the view's laid-out width and height.
        int width = this.playerView.getWidth();
        int height = this.playerView.getHeight();
        return new Point(width, height);
    }

    @Override
    public final double getBufferProgress() {
        return this.playerView.getAvgVideoBps();
    }

    @Override
    public final double getPlayProgress() {
        return this.playerView.getVideoFps();
    }

    @Override
    public final boolean isCurrentVideoInLocal() {
        return false;
    }

    /**
     * 播放完成
     */
    @Override
    public final void onCompletion2(Bundle data) {
        // The listener gets onCompletion on every completion, looping or not.
        LogUtils.info("YoukuVideoPlayController", "onCompletion");
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onCompletion(data);
        }
        // Only a non-looping end (isLopping false or absent) moves to state 4 and reports
        // onStopped; a looping end stays in its current state.
        if (!data.getBoolean("isLopping", false)) {
            changeState(4);
            if (this.stateInfoListener != null) {
                this.stateInfoListener.onStopped();
            }
        }
    }

    /**
     * 播放信息
     */
    @Override
    public final boolean onInfo(int event, String msg, Bundle data) {
        LogUtils.info("YoukuVideoPlayController", "onInfo: event = " + event);
        // The MediaPlayer buffering constants drive bufferingState, which isBuffering reads.
        if (event == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            LogUtils.info("YoukuVideoPlayController", "onInfo, MEDIA_INFO_BUFFERING_START");
            bufferingState = 10;
            if (this.stateInfoListener != null) {
                this.stateInfoListener.onBufferingStart();
            }
        } else if (event == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            LogUtils.info("YoukuVideoPlayController", "onInfo, MEDIA_INFO_BUFFERING_END");
            bufferingState = 11;
            if (this.stateInfoListener != null) {
                this.stateInfoListener.onBufferingComplete(data);
            }
        } else if (event == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            LogUtils.info("YoukuVideoPlayController", "onInfo, MEDIA_INFO_VIDEO_RENDERING_START");
            // If rendering starts while still marked buffering, a buffering end is sent here with
            // null data, so listeners always see a start paired with an end.
            if (bufferingState == 10) {
                LogUtils.info("YoukuVideoPlayController", "onInfo, MEDIA_INFO_VIDEO_RENDERING_START, so send MEDIA_INFO_BUFFERING_END by myself");
                bufferingState = 11;
                if (this.stateInfoListener != null) {
                    this.stateInfoListener.onBufferingComplete(null);
                }
            }
            // The first rendered frame closes the timing begun by markStart in startPlay.
            if (this.reportEvent != null) {
                this.reportEvent.recordFirstPlayCost();
            }
            if (this.stateInfoListener != null) {
                this.stateInfoListener.onRealVideoStart();
            }
            if (this.eventBus != null) {
                PlayerEvent playerEvent;
                (playerEvent = new PlayerEvent("beebus://playerinfo/real_video_start")).data = videoInfo;
                this.eventBus.dispatchEvent(playerEvent);
            }
        } else if (event == 0) {
            LogUtils.info("YoukuVideoPlayController", "onInfo, OTHER_INFORMATION");
            if (this.stateInfoListener != null) {
                this.stateInfoListener.onInfo(event, msg, data);
            }
        } else if (event == 1000) {
            // For event 1000 msg must be a number string; Long.valueOf throws on anything else.
            LogUtils.info("YoukuVideoPlayController", "onInfo, VIDEO_SIZE, info=" + msg);
            if (this.stateInfoListener != null) {
                this.stateInfoListener.onVideoFileSizeChanged(Long.valueOf(msg));
            }
        } else {
            // Event 8002 passes msg through as the first-play cost details; any other code is
            // ignored.
            if (event == 8002) {
                if (this.reportEvent != null) {
                    this.reportEvent.setFirstPlayCostDetails(msg);
                }
            }
        }
        // True is returned for every event, handled or not.
        return true;
    }

    /**
     * 错误信息
     */
    @Override
    public final void onError2(int code, String msg, Bundle extra, boolean isUpsError) {
        LogUtils.debug("YoukuVideoPlayController", "onError, code=" + code + ", msg=" + msg + ", isUpsError=" + isUpsError);
        // The state changes before the listener runs, so getState already reports -1 inside
        // onError.
        changeState(-1);
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onError(code, msg, extra, isUpsError);
        }
    }

    @Override
    public final void onPrepared2(Bundle data) {
        LogUtils.info("YoukuVideoPlayController", "onPrepared, mIsMute=" + this.muted);
        // Applies the mute value kept by setConfigure or setMute, so it takes effect on the
        // prepared player.
        this.playerView.setMute(this.muted);
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onPrepared(data);
        }
    }

    @Override
    public final void onProgressUpdate(long network, long player) {
        // The network and player values go to the listener unchanged.
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onProgressUpdate(network, player);
        }
        // A position-update bus event is sent for every progress callback, with the stored video
        // info attached.
        if (this.eventBus != null) {
            PlayerEvent playerEvent;
            (playerEvent = new PlayerEvent("beebus://playerinfo/current_position_update")).data = videoInfo;
            this.eventBus.dispatchEvent(playerEvent);
        }
    }

    @Override
    public final void onSeekComplete2() {
        LogUtils.info("YoukuVideoPlayController", "onSeekComplete");
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onSeekComplete(null);
        }
    }

    @Override
    public final void onVideoSizeChanged2(int width, int height) {
        LogUtils.info("YoukuVideoPlayController", "onVideoSizeChanged, " + width + "x" + height);
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onVideoSizeChanged(width, height, null);
        }
    }

    @Override
    public final void onUpsInfo(boolean success, SdkVideoInfo videoInfo) {
        // Stored whether or not the call succeeded, so a failed lookup can replace earlier info
        // with whatever the view passed.
        this.videoInfo = videoInfo;
        // Ups cost is recorded only on success, but the bus event below is sent in both cases.
        if (success) {
            if (this.reportEvent != null) {
                this.reportEvent.recordUpsCost();
            }
        }
        if (this.eventBus != null) {
            PlayerEvent playerEvent;
            (playerEvent = new PlayerEvent("beebus://playerinfo/get_video_info_success")).data = videoInfo;
            this.eventBus.dispatchEvent(playerEvent);
        }
    }

    @Override
    public final void onFileSizeChanged(long fileSize) {
        LogUtils.info("YoukuVideoPlayController", "onVideoFileSizeChanged, fileSize=" + fileSize);
        // File size also reaches the listener from onInfo event 1000; both paths call
        // onVideoFileSizeChanged.
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onVideoFileSizeChanged(fileSize);
        }
    }

    @Override
    public final void onCpuUsage2(float rate) {
        // CPU usage is only forwarded to reportEvent; nothing else is notified.
        if (this.reportEvent != null) {
            this.reportEvent.updateCpuUsage(rate);
        }
    }
}
