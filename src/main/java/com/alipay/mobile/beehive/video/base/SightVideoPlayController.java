/*
 * Adapts a SightVideoPlayView to the BasePlayerProxy state model. setConfigure registers the
 * controller as every view callback, builds URL play params from the VideoConfig, and may load a
 * thumbnail through the multimedia service. Control calls such as start, pause, seek and stop act
 * on the view first and then let the base class move the state and notify. View callbacks flow
 * back the other way into the IStateInfoListener. Along the way, completion without looping
 * becomes a stop, errors become state -1, and buffering is tracked in bufferState. It also answers
 * frame-capture requests from the event bus with a bitmap and its position.
 */
package com.alipay.mobile.beehive.video.base;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.VideoPlayParams;
import com.alipay.android.phone.mobilecommon.multimedia.widget.SightVideoPlayView;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.event.BeeEventBus;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SightVideoPlayController extends BasePlayerProxy implements SightVideoPlayView.OnCompletionListener, SightVideoPlayView.OnInfoListener, SightVideoPlayView.OnPlayErrorListener, SightVideoPlayView.OnPreparedListener, SightVideoPlayView.OnProgressUpdateListener, SightVideoPlayView.OnSeekCompleteListener, SightVideoPlayView.OnVideoSizeChangedListener {
    private SightVideoPlayView videoView;
    /**
     * 10 after a buffering start and 11 after its end. It is volatile, so reads see the latest
     * write from any thread.
     */
    private volatile int bufferState;

    public SightVideoPlayController(SightVideoPlayView videoView) {
        this.videoView = videoView;
    }

    /**
     * A null config is ignored. While playing (2) or paused (3) the config is rejected with only a
     * warning, so the player must be stopped first.
     */
    public final void setConfigure(VideoConfig configure) {
        if (configure == null) {
            return;
        }

        int state = this.getState();
        if (state != 2 && state != 3) {
            // The config is stored before the videoId check. After the empty-id path sets state
            // -1, isInError therefore reports true.
            this.configure = configure;
            if (this.configure.needCenterCrop) {
                this.videoView.setCenterCropped();
            } else {
                this.videoView.setAutoFitCenter(true);
            }

            this.videoView.setKeepScreenOn(this.configure.keepScreenOn);
            this.videoView.setLooping(this.configure.isLooping);
            this.videoView.setOnPreparedListener(this);
            this.videoView.setOnCompletionListener(this);
            this.videoView.setOnErrorListener(this);
            this.videoView.setOnProgressUpateListener(this);
            this.videoView.setOnInfoListener(this);
            this.videoView.setOnSeekCompleteListener(this);
            this.videoView.setOnVideoSizeChangedListener(this);
            this.videoView.setVideoRotation(this.configure.videoRotation);
            // This flag is applied to the view only in onPrepared, once the player is ready.
            this.muted = configure.isMuteWhenPlaying;
            if (!TextUtils.isEmpty(this.configure.videoId)) {
                String videoId = this.configure.videoId;
                LogUtils.debug("SightVideoPlayController", "videoId = " + videoId);
                VideoPlayParams diskVideoParam = new VideoPlayParams();
                diskVideoParam.mBizId = this.configure.businessId;
                diskVideoParam.mEnableAudio = true;
                diskVideoParam.mVideoId = videoId;
                diskVideoParam.mEffect = this.configure.videoEffect;
                diskVideoParam.mType = VideoPlayParams.TYPE_URL;
                // The player cache is turned off for this one business id.
                if ("NBVideoPlayerComponent".equals(this.configure.businessId)) {
                    diskVideoParam.mEnableCache = false;
                }

                // With selfLooping the view reports progress every 100 ms.
                if (this.configure.selfLooping) {
                    diskVideoParam.mProgressInterval = 100;
                }

                this.videoView.setVisibility(View.VISIBLE);
                this.videoView.setVideoParams(diskVideoParam);
                // A thumbnail is requested only when both ids are present. Its outcome is only
                // logged.
                if (this.configure.needThumbnail && !TextUtils.isEmpty(this.configure.videoId) && !TextUtils.isEmpty(this.configure.businessId)) {
                    APImageDownLoadCallback downloadCB = new APImageDownLoadCallback() {
                        public final void onSucc(APImageDownloadRsp apImageDownloadRsp) {
                            LogUtils.debug("SightVideoPlayController", "loadVideoThumb success, resp=" + apImageDownloadRsp);
                        }

                        public final void onProcess(String path, int percent) {
                        }

                        public final void onError(APImageDownloadRsp apImageDownloadRsp, Exception e) {
                            LogUtils.warn("SightVideoPlayController", "loadVideoThumb error, resp=" + apImageDownloadRsp);
                        }
                    };

                    // A failing service lookup or thumbnail call is logged, so it cannot stop
                    // super.setConfigure below.
                    try {
                        this.getVideoService().loadVideoThumb(this.configure.videoId, this.videoView, null, downloadCB, this.configure.businessId);
                    } catch (Exception e) {
                        LogUtils.warn("SightVideoPlayController", "error when call loadVideoThumb, videoId=" + this.configure.videoId);
                    }
                }

                // Moves to state 1 and fires onInited.
                super.setConfigure(configure);
            } else {
                LogUtils.warn("SightVideoPlayController", "setConfigure, has not set VideoParams or videoId");
                // The view is hidden only for the transparent effect. Otherwise it keeps its
                // current visibility.
                if (this.configure.videoEffect == VideoConfig.EFFECT_TRANSPARENT) {
                    this.videoView.setVisibility(View.GONE);
                }

                // State -1 together with the stored config is what isInError checks.
                this.changeState(-1);
                if (this.stateInfoListener != null) {
                    this.stateInfoListener.onError(-1, "Invalid videoId", null, false);
                }
            }

        } else {
            LogUtils.warn("SightVideoPlayController", "setVideoConfigure, player state is " + PlayerState.getStateName(state) + ", please stop player and setVideoConfigure");
        }
    }

    public final void startPlay() {
        LogUtils.debug("SightVideoPlayController", "startPlay");
        // If already playing, the call does nothing. A paused video resumes; any other state
        // starts from the beginning.
        if (!this.isPlaying()) {
            if (this.isPaused()) {
                LogUtils.debug("SightVideoPlayController", "startPlay, call resume");
                this.videoView.resume();
            } else {
                LogUtils.debug("SightVideoPlayController", "startPlay, call start");
                this.videoView.start();
            }

            // The base then moves to state 2 and fires onPlaying. onVideoFileSizeChanged is always
            // reported with 0.
            super.startPlay();
            if (this.stateInfoListener != null) {
                this.stateInfoListener.onVideoFileSizeChanged(0L);
            }

        }
    }

    /**
     * When paused, the view resumes where it stopped and lastPlayTime is not used.
     */
    public final void startPlayFrom(int lastPlayTime) {
        LogUtils.debug("SightVideoPlayController", "startPlay from " + lastPlayTime + " ms");
        if (!this.isPlaying()) {
            if (this.isPaused()) {
                LogUtils.debug("SightVideoPlayController", "startPlay from " + lastPlayTime + " ms, call resume");
                this.videoView.resume();
            } else {
                LogUtils.debug("SightVideoPlayController", "startPlay from " + lastPlayTime + " ms, call start(ms)");
                this.videoView.start(lastPlayTime);
            }

            // The base startPlay and startPlayFrom behave the same, so either leads to state 2 and
            // onPlaying.
            super.startPlay();
            if (this.stateInfoListener != null) {
                this.stateInfoListener.onVideoFileSizeChanged(0L);
            }

        }
    }

    public final void pausePlay() {
        LogUtils.debug("SightVideoPlayController", "pausePlay");
        if (this.isPaused()) {
            LogUtils.debug("SightVideoPlayController", "pausePlay, has already called pause, call pause again!");
        }

        // pause reaches the view on every call, even when already paused.
        this.videoView.pause();
        super.pausePlay();
    }

    public final void seekTo(long msec) {
        LogUtils.debug("SightVideoPlayController", "seekTo, " + msec);
        super.seekTo(msec);
        // onSeekStart fires before the view seeks. onSeekComplete arrives later through the view
        // callback.
        this.videoView.seekTo(msec);
    }

    public final void stopPlay(boolean callStop) {
        LogUtils.debug("SightVideoPlayController", "stopPlay");
        // The view is stopped before the state change, whatever callStop says.
        this.videoView.stop();
        super.stopPlay(callStop);
    }

    public final void releasePlayer() {
        LogUtils.debug("SightVideoPlayController", "releasePlayer");
        // These view callbacks are detached so the view no longer reports to this controller. The
        // state is not changed here.
        this.videoView.setOnPreparedListener(null);
        this.videoView.setOnCompletionListener(null);
        this.videoView.setOnErrorListener(null);
        this.videoView.setOnProgressUpateListener(null);
        this.videoView.setOnInfoListener(null);
        this.videoView.setOnSeekCompleteListener(null);
        super.releasePlayer();
    }

    public final void setMute(boolean isMute) {
        this.muted = isMute;
        this.videoView.setMute(isMute);
    }

    public final void setVideoRotation(int degrees) {
        LogUtils.debug("SightVideoPlayController", "setVideoRotation, degree=" + degrees);
        this.videoView.setVideoRotation(degrees);
    }

    public final void loadVideoThumb(String videoId) {
        LogUtils.debug("SightVideoPlayController", "loadVideoThumb, videoId=" + videoId);
        // An empty videoId falls back to the configured one, which needs setConfigure to have
        // stored a config.
        String id = TextUtils.isEmpty(videoId) ? this.configure.videoId : videoId;
        APImageDownLoadCallback downloadCB = new APImageDownLoadCallback() {
            public final void onSucc(APImageDownloadRsp apImageDownloadRsp) {
                LogUtils.debug("SightVideoPlayController", "loadVideoThumb success, resp=" + apImageDownloadRsp);
            }

            public final void onProcess(String path, int percent) {
            }

            public final void onError(APImageDownloadRsp apImageDownloadRsp, Exception e) {
                LogUtils.warn("SightVideoPlayController", "loadVideoThumb error, resp=" + apImageDownloadRsp);
            }
        };

        // Unlike setConfigure, exceptions from the service are not caught here and reach the
        // caller.
        this.getVideoService().loadVideoThumb(id, this.videoView, null, downloadCB, this.configure.businessId);
    }

    @Override
    public final boolean isBuffering() {
        return this.bufferState == 10;
    }

    @Override
    public final boolean isIdle() {
        return this.getState() == -1;
    }

    @Override
    public final boolean isVideoInLocal(String videoId) {
        // Asks the multimedia service whether the video is already available locally.
        boolean inLocal = this.getVideoService().isVideoAvailable(videoId);
        LogUtils.debug("SightVideoPlayController", "isVideoInLoacl, videoId=" + videoId + ", isInLocal=" + inLocal);
        return inLocal;
    }

    @Override
    public final Point getTouchPoint(int x, int y) {
        return this.videoView.getTouchPoint(x, y);
    }

    public final long getCurrentPosition() {
        return this.videoView.getCurrentPosition();
    }

    /**
     * Content security asks the core that plays for frames: the picture shown, 224x224, with its
     * position in ms as pts.
     */
    @Override
    public void setEventBus(final BeeEventBus eventBus) {
        super.setEventBus(eventBus);
        eventBus.addListener(Collections.singletonList("beebus://consec/capture_one_frame"), new BeeEventBus.IEventListener() {
            @Override
            public boolean consumeEvent(PlayerEvent event) {
                Bitmap bmp = videoView.getBitmap(224, 224);
                if (bmp != null) {
                    Map<String, Object> props = new HashMap<String, Object>();
                    props.put("bitmap", bmp);
                    props.put("pts", (int) videoView.getCurrentPosition());
                    eventBus.dispatchEvent(new PlayerEvent("beebus://consec/capture_one_frame_ack", null, props));
                }
                // The bus ignores this return value. A null bitmap simply sends no ack.
                return false;
            }
        });
    }

    public final void setOnTouchListener(View.OnTouchListener l) {
        // A null listener is ignored, so any listener already on the view stays.
        if (l != null) {
            this.videoView.setOnTouchListener(l);
        }
    }

    public final Point getVideoSize() {
        // This is the view's on-screen size in pixels, not the video's own dimensions, and it is
        // 0x0 before layout.
        int width = this.videoView.getWidth();
        int height = this.videoView.getHeight();
        return new Point(width, height);
    }

    public void onCompletion(Bundle bundle) {
        LogUtils.debug("SightVideoPlayController", "onCompletion");
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onCompletion(bundle);
        }

        // Without looping, completion ends in state 4 and onStopped. With looping the state stays
        // playing.
        if (this.configure != null && !this.configure.isLooping) {
            this.changeState(4);
            if (this.stateInfoListener != null) {
                this.stateInfoListener.onStopped();
            }
        }

    }

    public boolean onInfo(int what, Bundle bundle) {
        LogUtils.debug("SightVideoPlayController", "onInfo: event = " + what);
        // Only these three codes are handled; the rest are just logged.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            LogUtils.debug("SightVideoPlayController", "onInfo, MEDIA_INFO_BUFFERING_START");
            this.bufferState = 10;
            if (this.stateInfoListener != null) {
                this.stateInfoListener.onBufferingStart();
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            LogUtils.debug("SightVideoPlayController", "onInfo, MEDIA_INFO_BUFFERING_END");
            this.bufferState = 11;
            if (this.stateInfoListener != null) {
                this.stateInfoListener.onBufferingComplete(bundle);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            LogUtils.debug("SightVideoPlayController", "onInfo, MEDIA_INFO_VIDEO_RENDERING_START");
            // If rendering starts while still buffering, a buffering end is reported with a null
            // bundle. Listeners then always see a start matched by an end.
            if (this.bufferState == 10) {
                LogUtils.debug("SightVideoPlayController", "onInfo, MEDIA_INFO_VIDEO_RENDERING_START, so send MEDIA_INFO_BUFFERING_END by myself");
                this.bufferState = 11;
                if (this.stateInfoListener != null) {
                    this.stateInfoListener.onBufferingComplete(null);
                }
            }

            if (this.stateInfoListener != null) {
                this.stateInfoListener.onRealVideoStart();
            }
        }

        // Every info code is reported as handled.
        return true;
    }

    public void onError(int errorCode, String errorMsg) {
        LogUtils.warn("SightVideoPlayController", "onError, code=" + errorCode + ", msg=" + errorMsg);
        // State -1 after a config is stored is what isInError reports.
        this.changeState(-1);
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onError(errorCode, errorMsg, null, false);
        }

    }

    public void onPrepared(Bundle bundle) {
        LogUtils.debug("SightVideoPlayController", "onPrepared, mIsMute=" + this.muted);
        // The stored mute flag, from the config or from setMute, is pushed to the freshly prepared
        // view.
        this.videoView.setMute(this.muted);
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onPrepared(bundle);
        }

    }

    public void onProgressUpdate(long currentTime) {
        if (this.stateInfoListener != null) {
            // The view gives one time value, so it is passed as both arguments.
            this.stateInfoListener.onProgressUpdate(currentTime, currentTime);
        }

    }

    public void onSeekComplete(Bundle bundle) {
        LogUtils.debug("SightVideoPlayController", "onSeekComplete");
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onSeekComplete(bundle);
        }

    }

    public void onVideoSizeChanged(int width, int height, Bundle bundle) {
        LogUtils.debug("SightVideoPlayController", "onVideoSizeChanged, " + width + "x" + height);
        if (this.stateInfoListener != null) {
            this.stateInfoListener.onVideoSizeChanged(width, height, bundle);
        }

    }
}
