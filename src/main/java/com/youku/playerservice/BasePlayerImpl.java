/*
 * Drives one BaseMediaPlayer behind the Player interface, keeps an integer play state (the codes
 * are listed beside currentState), and forwards native player callbacks to registered event and
 * statistic listeners. playVideo stops any earlier playback, then builds video info from cached or
 * offline data or fetches it through a VideoInfoRequest. On success, onGetVideoInfoSuccess hands
 * the info to the media player, applies extra timeout and bucket parameters, and ends by calling
 * start(). Start, seek, loading, completion, error and request steps each build an interceptor
 * chain from a copy of a registered list, with the built-in action appended as the last link.
 * stop, release and both video-info callbacks are synchronized on the instance.
 */
package com.youku.playerservice;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;

import com.youku.nativeplayer.Profile;
import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.player.util.OrangeNamespaceConfig;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.player.BaseMediaPlayer;
import com.youku.playerservice.statistics.ATPlayerTimeTrack;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.statistics.proxy.UtProxy;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.TLogUtil;
import com.youku.uplayer.AssSubtitle;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnLoadingStatusListenerNoTrack;
import com.youku.uplayer.OnNetworkSpeedPerMinute;
import com.youku.uplayer.OnScreenShotFinishListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementing both listener interfaces lets the instance register itself directly as the media
 * player's callback target, while the Player methods form the control API that callers use.
 */
public class BasePlayerImpl implements PlayEventListener, PlayStatisticListener, Player {

    /**
     * Used as the log tag in a few Logger calls.
     */
    public static String simpleClassName = BasePlayerImpl.class.getSimpleName();
    /**
     * Written only by stop and release when they run in buffering state 8: 1 if a seek was in
     * progress, 2 if not. In any other state the previous value is kept. getStopReason returns it.
     */
    public int stopReason = 0;

    /**
     * Created once in the constructor and never replaced; every control call and listener
     * registration targets this instance.
     */
    private BaseMediaPlayer mediaPlayer;
    /**
     * Iterated in insertion order for every forwarded event. addPlayEventListenerAtFront inserts
     * at index 0 so that listener is notified first. Cleared by onPlayerDestroy.
     */
    private List<PlayEventListener> eventListeners = new ArrayList<PlayEventListener>();
    /**
     * Receives metric-style callbacks such as connect delays, dropped frames and CPU usage; onInfo
     * is sent to both this list and eventListeners.
     */
    private List<PlayStatisticListener> statisticListeners = new ArrayList<PlayStatisticListener>();

    /**
     * Every use is null-checked; it is also handed to UpsVideoInfoRequest when that default
     * request is created.
     */
    private PlayTimeTrack playTimeTrack;
    // VideoInfo
    private PlayVideoInfo playVideoInfo;
    // 回调回来的详细的视频信息
    private SdkVideoInfo sdkVideoInfo = new SdkVideoInfo();

    /**
     * Used for profile initialisation, for building the default UpsVideoInfoRequest, and as the
     * gate for the bucket calculation in applyExtraParams.
     */
    private Context context;
    /**
     * Bound to the main looper; destroy clears all its pending callbacks and messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The most recent request; playVideoInternal cancels it before starting a new play so a late
     * answer for the old video is not issued from it.
     */
    protected VideoInfoRequest videoInfoRequest;

    /**
     * Run after video info arrives and before the built-in link that calls start(); filled by
     * addVideoInfoInterceptor.
     */
    private List<Interceptor<Void>> videoInfoInterceptors = new ArrayList<Interceptor<Void>>();
    /**
     * Prepended to the seek chain; each chain receives the target position in milliseconds as its
     * value.
     */
    private List<Interceptor<Integer>> seekInterceptors = new ArrayList<Interceptor<Integer>>();
    /**
     * Run by the three-argument onError after stop() has already executed, so they see a stopped
     * player.
     */
    private List<Interceptor<ErrorParam>> errorInterceptors = new ArrayList<Interceptor<ErrorParam>>();
    /**
     * Wrap the five-argument network onError; the built-in link only forwards to statistic
     * listeners and does not stop playback.
     */
    private List<Interceptor<ErrorParam>> networkErrorInterceptors = new ArrayList<Interceptor<ErrorParam>>();
    /**
     * Prepended to every start(), including the start issued at the end of onGetVideoInfoSuccess
     * and the restart inside a seek.
     */
    private List<Interceptor<Void>> startInterceptors = new ArrayList<Interceptor<Void>>();
    /**
     * Shared by onStartLoading and onNoTrackStartLoading, so one interceptor sees both kinds of
     * loading start.
     */
    private List<Interceptor<Void>> loadingInterceptors = new ArrayList<Interceptor<Void>>();
    private List<Interceptor<Integer>> intInterceptors = new ArrayList<Interceptor<Integer>>();
    /**
     * Run before the video info request is sent; each receives the PlayVideoInfo being requested.
     */
    private List<Interceptor<PlayVideoInfo>> playInterceptors = new ArrayList<Interceptor<PlayVideoInfo>>();
    /**
     * Wrap onCompletion, whether it comes from the native player, from a seek past the end, or
     * from finishPlayback.
     */
    private List<Interceptor<Void>> completionInterceptors = new ArrayList<Interceptor<Void>>();

    // 播放状态：0 空闲，1 请求播放信息，2 播放信息就绪，3 获取失败，4 准备中，5 前贴广告，
    // 6 正片播放，7 中插广告，8 缓冲，9 暂停，10 已释放，11 已停止
    private int currentState = 0;
    /**
     * The state to return to after buffering: onStartLoading moves currentState to 8 without
     * touching this, and onEndLoading copies it back. For example, playing gives 6/6, a stall
     * gives 8/6, and the end of loading gives 6/6 again.
     */
    private int targetState = 0;

    /**
     * Written into any PlayVideoInfo whose source is empty when playVideo is called.
     */
    private String defaultSource;

    /**
     * Set when a seek is issued and cleared by onSeekComplete, onRealVideoStart, stop and release.
     * While it is true, position updates are dropped.
     */
    private boolean seeking;

    /**
     * 0 means no speed has been set yet; setPlaySpeed skips a request for 1.0 in that case, and
     * onQualityChangeSuccess reapplies any non-zero value.
     */
    private double playSpeed;

    /**
     * If this is null, or its create() returns null, createVideoInfoRequest falls back to
     * UpsVideoInfoRequest.
     */
    protected VideoInfoRequest.Factory requestFactory;
    /**
     * Integer-keyed parameters handed as a whole map to setTimeoutProperties. Entries are only
     * put, never removed, so a key written during one play stays in the map for later plays.
     */
    private Map<Integer, String> extraParams = new ConcurrentHashMap<Integer, String>();
    /**
     * Reset to false at the start of each play and set to true in onRealVideoStart.
     */
    private boolean realVideoStarted;
    private PlayerConfig config;
    /**
     * Screenshot and preview callbacks go to this listener only when it is non-null; otherwise
     * they are dropped.
     */
    private OnScreenShotFinishListener screenShotListener;
    /**
     * Combine callbacks go to this listener only when it is non-null; otherwise they are dropped.
     */
    private OnCombineVideoListener combineVideoListener;

    /**
     * Listeners are registered here exactly once, so a single instance serves every later
     * playVideo call. The config's retry count is passed to setPlayMode.
     */
    public BasePlayerImpl(Context context, PlayerConfig config) {
        this.context = context;
        this.config = config;
        // 创建MediaPlayer
        mediaPlayer = new BaseMediaPlayer();
        // 设置Config
        mediaPlayer.setPlayerConfig(this.config);
        // 设置UA，初始化播放器
        Profile.initProfile("YoukuNativePlayer", config.getUserAgent(), context);
        // 注册一堆监听器
        registerPlayerListeners();
        // 注册DataSourceProcessor
        mediaPlayer.setDataSourceProcessor(new DefaultDataSourceProcessor());
        // 设置播放模式
        mediaPlayer.setPlayMode(config.getRetryCount());
    }

    /**
     * Registers this object for nearly every media player callback, plus two anonymous adapters:
     * one routes no-track loading into the interceptor path, and one turns per-minute network
     * figures into statistic onInfo calls.
     */
    private void registerPlayerListeners() {
        // 缓冲更新监听器
        mediaPlayer.setBufferingUpdateListener(this);
        // 播放完成监听器
        mediaPlayer.setCompletionListener(this);
        // 主片播放完成监听器
        mediaPlayer.setRealVideoCompletionListener(this);
        // 错误监听器
        mediaPlayer.setErrorListener(this);
        // 准备完成监听器
        mediaPlayer.setPreparedListener(this);
        // 拖动结束监听器
        mediaPlayer.setSeekCompleteListener(this);
        // 分辨率发生变化回调
        mediaPlayer.setVideoSizeChangedListener(this);
        // 播放位置改变时的回调
        mediaPlayer.setCurrentPositionUpdateListener(this);
        // 截图完成回调
        mediaPlayer.setScreenShotFinishListener(this);
        // 拼接完成回调
        mediaPlayer.setCombineVideoListener(this);
        //片前广告播放时监听器
        mediaPlayer.setADPlayListener(this);
        //片后广告播放时监听器
        mediaPlayer.setPostADPlayListener(this);
        //广告剩余计数的监听器
        mediaPlayer.setADCountListener(this);
        //片中广告播放时监听器
        mediaPlayer.setMidADPlayListener(this);
        //主片播放时监听器
        mediaPlayer.setRealVideoStartListener(this);
        //卡顿监听器
        mediaPlayer.setLoadingStatusListener(this);
        // 无轨道卡顿监听器
        mediaPlayer.setLoadingStatusListenerNoTrack(new OnLoadingStatusListenerNoTrack() {
            // Routed through onNoTrackStartLoading so that loading interceptors also see this
            // event.
            @Override
            public void onStartLoading() {
                onNoTrackStartLoading();
            }

            // Routed through onNoTrackEndLoading, which drops the event once the player is stopped
            // or released.
            @Override
            public void onEndLoading() {
                onNoTrackEndLoading();
            }
        });
        // 超时监听器
        mediaPlayer.setTimeoutListener(this);
        mediaPlayer.setInfoListener(this);
        mediaPlayer.setNetworkSpeedListener(this);
        // These figures reach statistic listeners only, as onInfo calls with fixed what codes
        // 2300, 60001 and 60002 and zero or null for the other arguments; event listeners do not
        // get them.
        mediaPlayer.setNetworkSpeedPerMinuteListener(new OnNetworkSpeedPerMinute() {
            @Override
            public void onSpeedUpdate(int speed) {
                // The per-minute speed is passed as the extra argument.
                for (PlayStatisticListener listener : statisticListeners) {
                    listener.onInfo(2300, speed, 0, null, 0L);
                }
            }

            @Override
            public void onNetWorkIncome(int byteSpeed) {
                // The byte speed is passed as the extra argument.
                for (PlayStatisticListener listener : statisticListeners) {
                    listener.onInfo(60001, byteSpeed, 0, null, 0L);
                }
            }

            @Override
            public void onNetWorkSpeed(Object obj) {
                // The raw object is passed through unchanged, with extra set to 0.
                for (PlayStatisticListener listener : statisticListeners) {
                    listener.onInfo(60002, 0, 0, obj, 0L);
                }
            }
        });
        //播放心跳回调
        mediaPlayer.setPlayHeartListener(this);
        // 视频片位置更新监听器
        mediaPlayer.setVideoIndexUpdateListener(this);
        // 所播放的视频真实ip地址
        mediaPlayer.setVideoRealIpUpdateListener(this);
        // 连接视频数据服务器成功后的回调
        mediaPlayer.setConnectDelayListener(this);
        // 切换清晰度通知
        mediaPlayer.setQualityChangeListener(this);
        // 服务器遭遇重定向的回调
        mediaPlayer.setHttp302DelayListener(this);
        // 返回视频起播是否为首次播放回调
        mediaPlayer.setIsInitialListener(this);
        // 丢帧回调
        mediaPlayer.setDropVideoFramesListener(this);
        // 主片下载ip上报回调
        mediaPlayer.setVideoRealIpUpdateListener(this);
        // 回调错误信息
        mediaPlayer.setNetworkErrorListener(this);
        // 回调命中的预加载
        mediaPlayer.setPreLoadPlayListener(this);
        // These callbacks reach this object through the same PlayEventListener and
        // PlayStatisticListener methods used for forwarding.
        mediaPlayer.setVideoCurrentIndexUpdateListener(this);
        mediaPlayer.setCdnSwitchListener(this);
        mediaPlayer.setCpuUsageListener(this);
        mediaPlayer.setSliceUpdateListener(this);
        mediaPlayer.setSubtitleListener(this);
    }

    /**
     * Throws IllegalArgumentException when the info is null or has an empty vid. Fills in
     * defaultSource on the caller's own object when its source is empty. Calls stop() before
     * playVideoInternal so the previous playback is torn down first.
     */
    @Override
    public final void playVideo(PlayVideoInfo playVideoInfo) {
        if (playVideoInfo == null || TextUtils.isEmpty(playVideoInfo.vid)) {
            throw new IllegalArgumentException("Invalid playVideoInfo");
        }
        if (TextUtils.isEmpty(playVideoInfo.source)) {
            playVideoInfo.setSource(defaultSource);
        }
        Logger.d(LogTag.TAG_PLAYER, "playVideo, call stop first");
        stop();
        Logger.d(LogTag.TAG_PLAYER, "playVideo, call stop finished");
        playVideoInternal(playVideoInfo);
    }

    /**
     * Resets per-play state to requesting (1), cancels any older request, and tells listeners to
     * release ad controls. It then takes one of two paths: cached or offline data builds
     * SdkVideoInfo locally and calls onGetVideoInfoSuccess at once, while all other plays go
     * through requestVideoInfo.
     */
    private void playVideoInternal(PlayVideoInfo playVideoInfo) {
        Logger.d(LogTag.TAG_PLAYER, "playVideoInternal, vid=" + playVideoInfo.vid);
        TLogUtil.logPlayFlow("playVideo:" + playVideoInfo.vid);

        TimeTrace.start();// 起始
        ATPlayerTimeTrack.start();// 起始纪录
        // Setting state 1 lifts the 10/11 guard in onGetVideoInfoSuccess, so the new result is not
        // discarded as arriving after stop.
        currentState = 1;
        targetState = 1;
        realVideoStarted = false;
        this.playVideoInfo = playVideoInfo;
        // 先停掉之前的请求
        if (videoInfoRequest != null) {
            videoInfoRequest.cancel();
        }
        TimeTrace.mark("ADControlRelease");
        for (PlayEventListener listener : eventListeners) {
            listener.onAdControlRelease();
        }
        TimeTrace.mark("VideoInfoGettingDone");

        // This path skips the network request entirely, so no request or play interceptors run for
        // it.
        if (playVideoInfo.isUpsCached()) {
            // 直接回调onGetVideoInfoSuccess开始播放
            Logger.d(LogTag.TAG_PLAYER, "StartPlayTrack ups预缓存起播");
            // Online cached info takes priority over download info. If neither is present,
            // sdkVideoInfo keeps the object left by the previous play, and the setters below apply
            // to it.
            if (playVideoInfo.getUpsInfo() != null) {
                sdkVideoInfo = new SdkVideoInfo(playVideoInfo.getUpsInfo(), playVideoInfo.requestParams);
                sdkVideoInfo.antiTheaftBean.ckey = playVideoInfo.getCkey();
                sdkVideoInfo.antiTheaftBean.psid = playVideoInfo.getPsid();
                sdkVideoInfo.setPlayMode(playVideoInfo.getPlayMode());
                sdkVideoInfo.setStreamType(playVideoInfo.getStreamType());
            } else if (playVideoInfo.getDownloadInfo() != null) {
                // 离线下载
                sdkVideoInfo = new SdkVideoInfo(playVideoInfo.getDownloadInfo(), playVideoInfo.getDownloadPath(),
                        playVideoInfo.getDownloadQuality());
                sdkVideoInfo.setPlayMode(playVideoInfo.getPlayMode());
            }

            // A negative progress means no start position; 0 is applied as a real start at the
            // beginning.
            if (playVideoInfo.getProgress() >= 0) {
                sdkVideoInfo.setProgress(playVideoInfo.getProgress());
            }

            sdkVideoInfo.setPlayVideoInfo(playVideoInfo);

            sdkVideoInfo.setRequestLanguageCode(playVideoInfo.getRequestLanguageCode());
            sdkVideoInfo.setQuality(playVideoInfo.getRequestQuality());
            sdkVideoInfo.setTitle(playVideoInfo.getTitle());
            // Format code 4 is what marks the stream as HLS here.
            sdkVideoInfo.setHls(playVideoInfo.getFormat() == 4);
            sdkVideoInfo.setExtraInfo(playVideoInfo.extraInfo);

            // Both marks are made back to back, so the recorded request span is close to zero for
            // cached playback.
            if (playTimeTrack != null) {
                playTimeTrack.markStartReqUps();
                playTimeTrack.markEndReqUps();
            }

            // Called synchronously, so start() runs inside this playVideo call stack.
            onGetVideoInfoSuccess(sdkVideoInfo);
            return;
        }
        // A fresh request object is made for each play; the previous one was cancelled above.
        videoInfoRequest = createVideoInfoRequest();
        TimeTrace.mark("startRequest");
        playVideoInfo.onRequestStart();
        if (playTimeTrack != null) {
            playTimeTrack.markRequestVideo();
        }
        requestVideoInfo(videoInfoRequest, playVideoInfo);
        Logger.d(LogTag.TAG_PLAYER + "[" + hashCode() + "]", "playVideoInternal, finished");
    }

    /**
     * Copies playInterceptors and appends a final link that sends the request. Copying means
     * interceptors added while the chain runs do not affect this play. The request's callback
     * routes to onGetVideoInfoSuccess or onGetVideoInfoFailed, each of which ignores results that
     * arrive after stop or release.
     */
    private void requestVideoInfo(final VideoInfoRequest request, final PlayVideoInfo playVideoInfo) {
        List<Interceptor<PlayVideoInfo>> interceptors = new ArrayList<Interceptor<PlayVideoInfo>>(playInterceptors);
        interceptors.add(new Interceptor<PlayVideoInfo>() {
            @Override
            public void intercept(Chain<PlayVideoInfo> chain) {
                request.requestVideoInfo(playVideoInfo, new VideoInfoRequest.Callback() {
                    @Override
                    public void onVideoInfoReady(SdkVideoInfo videoInfo) {
                        onGetVideoInfoSuccess(videoInfo);
                    }

                    @Override
                    public void onVideoRequestError(VideoRequestError error) {
                        onGetVideoInfoFailed(error);
                    }
                });
            }
        });
        // The chain starts at index 0 with the PlayVideoInfo as its value.
        new RealInterceptionChain<PlayVideoInfo>(interceptors, 0, playVideoInfo).proceed();
    }

    /**
     * A request from the factory is preferred. UpsVideoInfoRequest is created with the current
     * config and playTimeTrack whenever no factory is set or the factory returns null.
     */
    private VideoInfoRequest createVideoInfoRequest() {
        VideoInfoRequest request = null;
        if (requestFactory != null) {
            request = requestFactory.create();
        }
        if (request == null) {
            request = new UpsVideoInfoRequest(context, config, playTimeTrack);
        }
        return request;
    }

    /**
     * Entry point for callers; onGetVideoInfoSuccess and seekToInternal also call it, so start
     * interceptors see those internal starts too.
     */
    @Override
    public final void start() {
        Logger.d(LogTag.TAG_PLAYER, "start");
        startInternal();
    }

    /**
     * The final link decides from currentState. From paused (9) it resumes to 6 and fires onStart.
     * From info-ready (2), released (10) or stopped (11) it moves to preparing (4) and fires
     * onPreparing. Both branches call start2. Any other state is only logged. For example, right
     * after onGetVideoInfoSuccess the state is 2, so the player enters 4.
     */
    private void startInternal() {
        Logger.d(LogTag.TAG_PLAYER, "startInternal");

        List<Interceptor<Void>> interceptors = new ArrayList<Interceptor<Void>>(startInterceptors);
        interceptors.add(new Interceptor<Void>() {
            @Override
            public void intercept(Chain<Void> chain) {
                Logger.d(LogTag.TAG_PLAYER, "start");
                TLogUtil.logPlayFlow("start");
                if (currentState == 9) {
                    currentState = 6;
                    targetState = 6;
                    onStart();
                    mediaPlayer.start2();
                } else if (currentState == 2 || currentState == 10
                        || currentState == 11) {
                    currentState = 4;
                    targetState = 4;
                    onPreparing();
                    mediaPlayer.start2();
                } else {
                    Logger.e(LogTag.TAG_PLAYER, "start in wrong state, mCurrentState=" + currentState
                            + " mTargetState=" + targetState);
                }
            }
        });
        new RealInterceptionChain<Void>(interceptors).proceed();
    }

    /**
     * Has no interceptor chain, unlike start and seek.
     */
    @Override
    public final void pause() {
        pauseInternal();
    }

    /**
     * Ignored in states 0, 1, 2, 3, 10 and 11. In preparing (4) it logs an error but still
     * continues. States 4 to 8 become paused (9), then listeners get onPause before requestPause
     * is sent.
     */
    private void pauseInternal() {
        Logger.d(LogTag.TAG_PLAYER, "pause");

        TLogUtil.logPlayFlow("pause");
        if (currentState == 10 || currentState == 11 || currentState == 0 || currentState == 1
                || currentState == 3 || currentState == 2) {
            Logger.e(LogTag.TAG_PLAYER, "pause in wrong state, mCurrentState=" + currentState);
            return;
        }
        if (currentState == 4) {
            Logger.e(LogTag.TAG_PLAYER, "pauseInternal, is in preparing");
        }
        currentState = 9;
        targetState = 9;
        onPause();
        mediaPlayer.requestPause();
    }

    /**
     * stopReason is recorded first because currentState is overwritten below. States 0, 10 and 11
     * skip the listener call and the native stop, which makes repeated calls harmless. Otherwise
     * onStop fires before the media player stops, and both states become 11.
     */
    @Override
    public final synchronized void stop() {
        Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, stop, mCurrentState=" + currentState);
        // 保存对应的stopReason值
        TLogUtil.logPlayFlow("stop");
        if (currentState == 8) {
            if (seeking) {
                stopReason = 1;
            } else {
                stopReason = 2;
            }
        }
        seeking = false;
        if (currentState != 11 && currentState != 10 && currentState != 0) {
            onStop();

            // Voice level 0 means muted. When muted outside the pre-roll (5) and mid-roll (7) ad
            // states, voice is set back to 1 after the stop, so the next play is not silent.
            // During ads the muted setting is kept.
            if (mediaPlayer.getVoiceEnabled() == 0 && currentState != 7
                    && currentState != 5) {
                currentState = 11;
                targetState = 11;
                mediaPlayer.stop();
                Logger.d(simpleClassName + "-ReleaseCall", "正片播放时为静音状态，stop操作要恢复不静音");
                Logger.e(LogTag.TAG_PLAYER, "BasePlayerImpl, stop, really call stop");
                mediaPlayer.setVoiceEnabled(1);
            } else {
                currentState = 11;
                targetState = 11;
                Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, stop, really call stop");
                mediaPlayer.stop();
            }
        }
        Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, stop finished");
    }

    /**
     * Synchronized on the same lock as stop, so a stop and a release cannot interleave.
     */
    @Override
    public final synchronized void release() {
        Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, release");
        releaseInternal();
        Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, release finished");
    }

    /**
     * Mirrors stop but only skips states 10 and 0. A stopped player (11) is still released, so
     * calling stop and then release reaches release2. Both states end at 10.
     */
    private void releaseInternal() {
        Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, releaseInternal, mCurrentState="
                + currentState);
        TLogUtil.logPlayFlow("release");
        if (currentState == 8) {
            if (seeking) {
                stopReason = 1;
            } else {
                stopReason = 2;
            }
        }
        seeking = false;
        if (currentState != 10 && currentState != 0) {
            onStop();

            // Same mute rule as stop: voice is set back to 1 only when muted outside the ad states
            // 5 and 7.
            if (mediaPlayer.getVoiceEnabled() == 0 && currentState != 7
                    && currentState != 5) {
                currentState = 10;
                targetState = 10;
                Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, releaseInternal, really call release");
                mediaPlayer.release2();
                Logger.d(simpleClassName, "静音状态，release操作要恢复不静音");
                mediaPlayer.setVoiceEnabled(1);
            } else {
                currentState = 10;
                targetState = 10;
                Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, releaseInternal, really call release");
                mediaPlayer.release2();
            }
        }
        Logger.e(LogTag.TAG_PLAYER + "-ReleaseCall", "BasePlayerImpl, releaseInternal finished");
    }

    /**
     * Position in milliseconds; it is passed through seek interceptors before any action.
     */
    @Override
    public final void seekTo(int msec) {
        seekToInternal(msec);
    }

    /**
     * States 0, 1 and 3 are only logged; the chain still runs. In the final link, a target at or
     * past the duration clamps progress to the duration and either plays the post-roll or
     * completes. For example, with a duration of 120000, seeking to 130000 stores 120000 and calls
     * onCompletion when there is no post-roll. Earlier targets set seeking, restart a paused,
     * released or stopped player, fire onSeekStart, then seek natively.
     */
    private void seekToInternal(final int msec) {
        Logger.d(LogTag.TAG_PLAYER, "seekTo " + msec);
        TLogUtil.logPlayFlow("seekTo " + msec);
        if (currentState == 0 || currentState == 1 || currentState == 3) {
            Logger.e(LogTag.TAG_PLAYER, "seekTo in wrong state, mCurrentState=" + currentState);
        }

        List<Interceptor<Integer>> interceptors = new ArrayList<Interceptor<Integer>>(seekInterceptors);
        interceptors.add(new Interceptor<Integer>() {
            @Override
            public void intercept(Chain<Integer> chain) {
                if (getVideoInfo() != null) {
                    if (msec >= getVideoInfo().getDuration()) {
                        getVideoInfo().setProgress(getVideoInfo().getDuration());
                        // The post-roll is skipped when quality is 9, and completion is reported
                        // instead.
                        if (getVideoInfo().hasAfterVideo() && sdkVideoInfo.getQuality() != 9) {
                            mediaPlayer.playPostAD();
                        } else {
                            onCompletion(null);
                        }
                    } else {
                        getVideoInfo().setProgress(msec);
                        // Set before start() and the native seek, so position updates during the
                        // seek are dropped and a stop during buffering records stopReason 1.
                        seeking = true;
                        if (currentState == 9 || currentState == 10
                                || currentState == 11) {
                            start();
                        }

                        onSeekStart();
                        mediaPlayer.seekTo(msec);
                    }
                } else {
                    Logger.e(LogTag.TAG_PLAYER, "videoInfo is null!");
                }
            }
        });
        new RealInterceptionChain<Integer>(interceptors, 0, msec).proceed();
    }

    @Override
    public final int getDuration() {
        // Returns the larger of the info's duration and the player's duration. For example, info 0
        // and player 95000 gives 95000; info 100000 and player 95000 gives 100000.
        if (sdkVideoInfo.getDuration() > mediaPlayer.getDuration()) {
            return sdkVideoInfo.getDuration();
        }
        return mediaPlayer.getDuration();
    }

    /**
     * Read straight from the media player, whatever the state.
     */
    @Override
    public final int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Counts preparing, ads, main video and buffering as playing; paused (9) and all idle or
     * terminal states do not count.
     */
    @Override
    public final boolean isPlaying() {
        return currentState == 4
                || currentState == 5
                || currentState == 6
                || currentState == 8
                || currentState == 7;
    }

    /**
     * Forwards ad countdown values to event listeners unchanged.
     */
    @Override
    public void onCountUpdate(int count) {
        for (PlayEventListener listener : eventListeners) {
            listener.onCountUpdate(count);
        }
    }

    /**
     * Ignored once stopped or released. Otherwise it moves currentState to 5 but leaves
     * targetState, so a loading end during the ad restores the earlier target. The result is
     * always false.
     */
    @Override
    public boolean onStartPlayAD(int bestPoint) {
        Logger.d(LogTag.TAG_PLAYER, "onStartPlayAD");
        Logger.d(LogTag.TAG_PLAYER, "mCurrentState :" + currentState);
        TLogUtil.logPlayFlow("onStartPlayAD");
        if (currentState == 10 || currentState == 11) {
            return false;
        }
        currentState = 5;

        for (PlayEventListener listener : eventListeners) {
            listener.onStartPlayAD(bestPoint);
        }
        return false;
    }

    /**
     * Forwards only; the state stays as it is until the next callback changes it. Always returns
     * false.
     */
    @Override
    public boolean onEndPlayAD(int from) {
        Logger.d(LogTag.TAG_PLAYER, "onEndPlayAD");
        TLogUtil.logPlayFlow("onEndPlayAD");
        for (PlayEventListener listener : eventListeners) {
            listener.onEndPlayAD(from);
        }
        return false;
    }

    /**
     * Forwards buffered percentage unchanged.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        for (PlayEventListener listener : eventListeners) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    /**
     * mp may be null when completion is triggered internally. The final link stops the player
     * before notifying listeners, so listeners see state 11 and stopReason already set.
     */
    @Override
    public void onCompletion(final MediaPlayer mp) {
        List<Interceptor<Void>> interceptors = new ArrayList<Interceptor<Void>>(completionInterceptors);
        interceptors.add(new Interceptor<Void>() {
            @Override
            public void intercept(Chain<Void> chain) {
                Logger.d(LogTag.TAG_PLAYER, "onCompletion");
                TLogUtil.logPlayFlow("onCompletion");
                stop();

                for (PlayEventListener listener : eventListeners) {
                    listener.onCompletion(mp);
                }
            }
        });
        new RealInterceptionChain<Void>(interceptors).proceed();
    }

    /**
     * Progress is set to the full duration before completion is reported.
     */
    private void finishPlayback() {
        sdkVideoInfo.setProgress(sdkVideoInfo.getDuration());
        onCompletion(null);
    }

    /**
     * Updates are dropped while seeking, so the pre-seek position does not overwrite the target,
     * and after stop or release. Otherwise progress is stored on the video info and then
     * forwarded.
     */
    @Override
    public void onCurrentPositionUpdate(int msec, int duration) {
        if (seeking) {
            Logger.e(LogTag.TAG_PLAYER, "player is isSeeking, do not update currentPosition:"
                    + msec);
            return;
        }
        if (currentState == 10 || currentState == 11) {
            Logger.e(LogTag.TAG_PLAYER, "player is released, do not update currentPosition:"
                    + msec);
            return;
        }

        sdkVideoInfo.setProgress(msec);
        for (PlayEventListener listener : eventListeners) {
            listener.onCurrentPositionUpdate(msec, duration);
        }
    }

    /**
     * Stops the player before the error interceptors run, so the stop happens even when an
     * interceptor ends the chain early. Always returns true.
     */
    @Override
    public boolean onError(MediaPlayer mp, final int what, final int extra) {
        Logger.d(LogTag.TAG_PLAYER, "onError what:" + what + "  extra:" + extra);
        TLogUtil.logPlayFlow("onError what:" + what + "  extra:" + extra);
        stop();

        List<Interceptor<ErrorParam>> interceptors = new ArrayList<Interceptor<ErrorParam>>(errorInterceptors);
        interceptors.add(new Interceptor<ErrorParam>() {
            @Override
            public void intercept(Chain<ErrorParam> chain) {
                for (PlayEventListener listener : eventListeners) {
                    listener.onError(mp, what, extra);
                }
            }
        });
        // Chain value is an ErrorParam with msg 0 and a null object, since this callback has
        // neither.
        new RealInterceptionChain<ErrorParam>(interceptors, 0, new ErrorParam(what, extra, 0, null)).proceed();
        return true;
    }

    /**
     * In the final link, preparing (4) stays 4 so start-up buffering does not leave the preparing
     * state; any other state becomes 8. targetState is untouched so onEndLoading can restore it.
     */
    @Override
    public void onStartLoading() {
        Logger.d(LogTag.TAG_PLAYER, "onStartLoading");
        TLogUtil.logPlayFlow("onStartLoading");

        List<Interceptor<Void>> interceptors = new ArrayList<Interceptor<Void>>(loadingInterceptors);
        interceptors.add(new Interceptor<Void>() {
            @Override
            public void intercept(Chain<Void> chain) {
                if (currentState != 4) {
                    // 非准备态转为缓冲态
                    currentState = 8;
                }
                for (PlayEventListener listener : eventListeners) {
                    listener.onStartLoading();
                }
            }
        });
        new RealInterceptionChain<Void>(interceptors).proceed();
    }

    /**
     * Ignored after stop or release. Otherwise currentState takes targetState. For example, a
     * stall during playback goes 8 to 6, and a stall during a pre-roll goes 8 to whatever target
     * was last set, because ad callbacks do not write targetState.
     */
    @Override
    public void onEndLoading(Object info) {
        Logger.d(LogTag.TAG_PLAYER, "onEndLoading");
        TLogUtil.logPlayFlow("onEndLoading");
        if (currentState == 10 || currentState == 11) {
            Logger.e(LogTag.TAG_PLAYER, "onEndLoading in wrong state, mCurrentState=" + currentState);
            return;
        }
        currentState = targetState;

        for (PlayEventListener listener : eventListeners) {
            listener.onEndLoading(info);
        }
    }

    /**
     * Moves to 7 without checking for stopped or released states and without touching targetState.
     * Always returns false.
     */
    @Override
    public boolean onStartPlayMidAD(int adIndex) {
        Logger.d(LogTag.TAG_PLAYER, "onStartPlayMidAD");
        TLogUtil.logPlayFlow("onStartPlayMidAD");
        currentState = 7;
        for (PlayEventListener listener : eventListeners) {
            listener.onStartPlayMidAD(adIndex);
        }
        return false;
    }

    /**
     * Forwards only; the state leaves 7 on the next callback that sets it. Always returns false.
     */
    @Override
    public boolean onEndPlayMidAD(int skipped) {
        Logger.d(LogTag.TAG_PLAYER, "onEndPlayMidAD");
        TLogUtil.logPlayFlow("onEndPlayMidAD");
        for (PlayEventListener listener : eventListeners) {
            listener.onEndPlayMidAD(skipped);
        }
        return false;
    }

    /**
     * Forwards the mid-roll loading start to event listeners.
     */
    @Override
    public void onLoadingMidADStart() {
        for (PlayEventListener listener : eventListeners) {
            listener.onLoadingMidADStart();
        }
    }

    /**
     * Forwards only; state changes happen elsewhere, in the ad and main-video start callbacks.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        for (PlayEventListener listener : eventListeners) {
            listener.onPrepared(mp);
        }
    }

    /**
     * A quality switch can reset the native playback speed and render mode. A speed set earlier is
     * reapplied and panorama mode is switched again before listeners are told.
     */
    @Override
    public void onQualityChangeSuccess() {
        if (playSpeed != 0) {
            mediaPlayer.setPlaySpeed(playSpeed);
        }
        //切换渲染模式
        if (sdkVideoInfo.isPanorama()) {
            mediaPlayer.switchPlayerMode(getRenderMode(), getRenderType());
        }
        for (PlayEventListener listener : eventListeners) {
            listener.onQualityChangeSuccess();
        }
    }

    /**
     * Forwards a failed smooth quality switch to event listeners.
     */
    @Override
    public void onQualitySmoothChangeFail() {
        for (PlayEventListener listener : eventListeners) {
            listener.onQualitySmoothChangeFail();
        }
    }

    /**
     * Marks main content as playing (6 for both states), clears seeking, and applies panorama
     * rendering. It then chooses the duration source before listeners are told, so they read the
     * final duration.
     */
    @Override
    public void onRealVideoStart() {
        Logger.d(LogTag.TAG_PLAYER, "onRealVideoStart");
        TLogUtil.logPlayFlow("onRealVideoStart");

        realVideoStarted = true;
        seeking = false;
        currentState = 6;
        targetState = 6;

        //切换渲染模式
        if (sdkVideoInfo.isPanorama()) {
            mediaPlayer.switchPlayerMode(getRenderMode(), getRenderType());
        }

        // A time-limited trial and already-ready info keep their own duration; only the else
        // branch takes the player's length.
        if (sdkVideoInfo.getTrial() != null && "time".equals(sdkVideoInfo.getTrial().type)) {
            // 时间试看：不更新时长
        } else if (sdkVideoInfo.isReady()) {
            // 已就绪：不更新时长
        } else {
            // 其它情况用播放器提供的全片时长
            sdkVideoInfo.setDuration(mediaPlayer.getDuration());
        }

        for (PlayEventListener listener : eventListeners) {
            listener.onRealVideoStart();
        }
    }

    // 是否是全景
    private boolean isPanorama() {
        if (sdkVideoInfo != null) {
            return sdkVideoInfo.isPanorama();
        }
        return false;
    }

    // 渲染类型
    private int getRenderType() {
        // 0 for non-panorama video; panorama uses the info's VR type.
        int type = 0;
        if (isPanorama()) {
            type = getVideoInfo().getVrType();
        }
        return type;
    }

    // 渲染模式
    private int getRenderMode() {
        // Defaults to 1 for non-panorama video; panorama uses the info's VR mode.
        int mode = 1;
        if (isPanorama()) {
            mode = getVideoInfo().getVrMode();
        }
        return mode;
    }

    /**
     * Clearing seeking here re-enables position updates.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.d(LogTag.TAG_PLAYER, "onSeekComplete");
        TLogUtil.logPlayFlow("onSeekComplete");
        seeking = false;
        for (PlayEventListener listener : eventListeners) {
            listener.onSeekComplete(mp);
        }
    }

    /**
     * Quality 9 returns early, so neither the media player nor listeners see size changes then.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Logger.d(LogTag.TAG_PLAYER, "onVideoSizeChanged:" + width + "x" + height);
        TLogUtil.logPlayFlow("onVideoSizeChanged:" + width + "x" + height);
        if (sdkVideoInfo.getQuality() == 9) {
            return;
        }
        mediaPlayer.setVideoSize(width, height);

        for (PlayEventListener listener : eventListeners) {
            listener.onVideoSizeChanged(mp, width, height);
        }
    }

    /**
     * A no-op here: playVideoInternal calls this method only on the registered listeners, not on
     * this object.
     */
    @Override
    public final void onAdControlRelease() {
        // ignore
    }

    /**
     * Dropped when stopped or released, so a late answer after stop does not restart playback. It
     * stores the info, configures the media player, and sets state 2; targetState stays at 1 until
     * start() moves both to 4. Listeners are notified before extra params are applied and before
     * the interceptor chain ends in start().
     */
    @Override
    public final synchronized void onGetVideoInfoSuccess(SdkVideoInfo videoInfo) {
        Logger.d(LogTag.TAG_PLAYER, "onGetVideoInfoSuccess, 播放信息获取成功");
        TLogUtil.logPlayFlow("播放信息获取成功");
        TimeTrace.mark("RequestDone");
        if (currentState == 11 || currentState == 10) {
            Logger.d(LogTag.TAG_PLAYER, "onGetVideoInfoSuccess, 播放信息获取成功但播放器已被停止！");
            return;
        }
        this.sdkVideoInfo = videoInfo;
        mediaPlayer.setVideoInfo(videoInfo);
        // Play options from the caller's PlayVideoInfo are passed with the HLS, DRM and panorama
        // flags from the result.
        mediaPlayer.setPlaybackOptions(videoInfo.isHls(), videoInfo.isDrmEncrypted(), videoInfo.isPanorama(),
                playVideoInfo.getPlayOptions());

        currentState = 2;
        if (playTimeTrack != null) {
            playTimeTrack.markBeforeVideoGetted();
        }
        for (PlayEventListener listener : eventListeners) {
            listener.onGetVideoInfoSuccess(videoInfo);
        }

        // Runs before start(), so timeout properties are already set when start2 is issued.
        applyExtraParams();
        Logger.d(LogTag.TAG_PLAYER, "onGetVideoInfoSuccess, 播放信息获取成功+1");
        TimeTrace.mark("VideoInfoGettedDone");
        List<Interceptor<Void>> interceptors = new ArrayList<Interceptor<Void>>(videoInfoInterceptors);
        interceptors.add(new Interceptor<Void>() {
            @Override
            public void intercept(Chain<Void> chain) {
                Logger.d(LogTag.TAG_PLAYER, "onGetVideoInfoSuccess, 播放信息获取成功+2");
                if (playTimeTrack != null) {
                    playTimeTrack.markPreparePlayerStart();
                }
                TimeTrace.mark("prepareAndStartPlayVideo");//开始
                start();
            }
        });
        new RealInterceptionChain<Void>(interceptors).proceed();
    }

    //下发retry播放参数
    private void applyExtraParams() {
        //本地播放时无需设置
        if (isLocalPlayback()) {
            // For local playback nothing is written and setTimeoutProperties is not called.
            return;
        }
        // The three timeouts apply only to fast-play info that is not ready and whose network type
        // is local. Each value comes from the retry config for the HLS or non-HLS namespace and
        // defaults to "1". They go to keys 1, 2 and 3.
        if (getPlayVideoInfo() != null && "local".equals(sdkVideoInfo.getNetworkType())) {
            if (sdkVideoInfo != null && sdkVideoInfo.isFastPlay() && !sdkVideoInfo.isReady()) {
                //缓存广告 增加超时设置参数
                String connectTimeout = OrangeConfigProxy.getInstance().getConfig(
                        OrangeNamespaceConfig.getNetworkRetryConfig(sdkVideoInfo.isHls()),
                        "key_timeout_local_ad",
                        "1");
                String cdnConnectTimeout = OrangeConfigProxy.getInstance().getConfig(
                        OrangeNamespaceConfig.getNetworkRetryConfig(sdkVideoInfo.isHls()),
                        "cdn_timeout_local_ad",
                        "1");
                String cdnReadTimeout = OrangeConfigProxy.getInstance().getConfig(
                        OrangeNamespaceConfig.getNetworkRetryConfig(sdkVideoInfo.isHls()),
                        "cdn_read_timeout_local_ad",
                        "1");
                extraParams.put(1, connectTimeout);
                extraParams.put(2, cdnConnectTimeout);
                extraParams.put(3, cdnReadTimeout);
                Logger.d(LogTag.TAG_PLAYER, "local cached pre_ad key_timeout" + connectTimeout
                        + "  cdn_timeout--" + cdnConnectTimeout + "cdn_read_timeout" + cdnReadTimeout);
            }
        }
        try {
            VpmProxy.isEnabled();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Key 62 is always written as "0" on this path.
        extraParams.put(62, "0");
        // A comma-separated bucket list in the config takes priority. Only when it is absent or
        // fails to parse does the percent quota decide. Either way the result "1" or "0" goes to
        // key 63.
        if (context != null) {
            String hitAdaptiveSpeedV2 = null;
            String normalBuckets = OrangeConfigProxy.getInstance().getConfig(
                    OrangeNamespaceConfig.getNetworkRetryConfig(sdkVideoInfo.isHls()),
                    "enabled_user_buckets_v2", null);
            int[] buckets = parseBuckets(normalBuckets);
            if (buckets != null) {
                hitAdaptiveSpeedV2 = isInBuckets(UtProxy.getInstance().getUtdid(), buckets);
                Logger.d(simpleClassName, "hitAdaptiveSpeedV2:" + hitAdaptiveSpeedV2);
            } else {
                String percentText = OrangeConfigProxy.getInstance().getConfig(
                        OrangeNamespaceConfig.getNetworkRetryConfig(sdkVideoInfo.isHls()),
                        "enabled_user_buckets", "0");
                int percent = 0;
                try {
                    // A malformed percent leaves 0, and isInQuota then returns "0".
                    percent = Integer.parseInt(percentText);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                hitAdaptiveSpeedV2 = isInQuota(UtProxy.getInstance().getUtdid(), percent);
                Logger.d(simpleClassName, "hitAdaptiveSpeed:" + hitAdaptiveSpeedV2);
            }

            // With a null context key 63 is not written here, so it keeps any value from an
            // earlier play.
            extraParams.put(63, hitAdaptiveSpeedV2);
        }

        // Key 91 comes from the config extras and defaults to "0".
        extraParams.put(91, getPlayerConfig().getExtras()
                .getString("ENABLE_REPORT_BUFFERSET", "0"));
        // The whole map is passed, including entries left from earlier plays.
        mediaPlayer.setTimeoutProperties(extraParams);
    }

    /**
     * 判断utdid倒数第4位是否落在百分比quota对应的范围内
     */
    private static String isInQuota(String utdid, int quota) {
        // The percent is scaled to a 64-character alphabet with integer division, and the fourth
        // character from the end is looked up. For example, quota 25 gives hit 16, so an ID whose
        // character sits at index 0 to 15 gets "1". Quota 100 or more covers every index. A null
        // ID, a length of 4 or less, hit 0, or a character outside the alphabet gives "0".
        int hit = quota * 64 / 100;
        String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/+";
        if (utdid == null) return "0";
        int len = utdid.length();
        if (len <= 4) return "0";
        if (hit <= 0) return "0";
        int index = digits.indexOf(utdid.charAt(len - 4));
        if (index < 0) return "0";
        if (index < hit) return "1";

        return "0";
    }

    //判定桶
    private static String isInBuckets(String utdid, int[] buckets) {
        // Returns "0" for null or shorter than 4 characters. Otherwise the fourth character from
        // the end is looked up in the same alphabet and reduced mod 10 before matching. For
        // example, index 37 gives 7, which hits when the list holds 7. A character outside the
        // alphabet gives -1, and Java's % keeps it -1.
        if (utdid == null || utdid.length() < 4) return "0";
        String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/+";
        int len = utdid.length();
        int index = digits.indexOf(utdid.charAt(len - 4));
        index = index % 10;
        if (buckets != null) {
            for (int b : buckets) {
                if (index == b) return "1";
            }
        }
        return "0";
    }

    /**
     * Splits on commas and parses each piece with Integer.parseInt, which does not trim. A list
     * such as "1, 2" therefore fails, and any parse failure returns null, just as null input does.
     * In both cases the caller falls back to the quota check.
     */
    private static int[] parseBuckets(String bucketHash) {
        int[] buckets = null;
        try {
            if (bucketHash != null) {
                String[] values = bucketHash.split(",");
                buckets = new int[values.length];
                for (int i = 0; i < values.length; i++) {
                    buckets[i] = Integer.parseInt(values[i]);
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return buckets;
    }

    /**
     * Ignored after stop or release. Partial info carried by the error replaces sdkVideoInfo, so
     * listeners and getVideoInfo see it. Both states become 3, which makes later start and pause
     * calls log and do nothing.
     */
    @Override
    public final synchronized void onGetVideoInfoFailed(VideoRequestError videoRequestError) {
        if (currentState == 11 || currentState == 10) {
            Logger.d(LogTag.TAG_PLAYER, "onGetVideoInfoFailed, 播放信息获取失败，二期播放器已被停止！");
            return;
        }
        if (videoRequestError.getVideoInfo() != null) {
            this.sdkVideoInfo = videoRequestError.getVideoInfo();
        }
        currentState = 3;
        targetState = 3;

        for (PlayEventListener listener : eventListeners) {
            listener.onGetVideoInfoFailed(videoRequestError);
        }
    }

    /**
     * Fired by startInternal when resuming from pause, before start2.
     */
    @Override
    public final void onStart() {
        for (PlayEventListener listener : eventListeners) {
            listener.onStart();
        }
    }

    /**
     * Fired by pauseInternal before requestPause is sent.
     */
    @Override
    public final void onPause() {
        for (PlayEventListener listener : eventListeners) {
            listener.onPause();
        }
    }

    /**
     * Fired by stop and release while currentState still holds the state before stopping.
     */
    @Override
    public final void onStop() {
        for (PlayEventListener listener : eventListeners) {
            listener.onStop();
        }
    }

    /**
     * Fired by the seek chain after any restart and before the native seek.
     */
    @Override
    public final void onSeekStart() {
        for (PlayEventListener listener : eventListeners) {
            listener.onSeekStart();
        }
    }

    /**
     * Listeners are notified and then both lists are emptied, so listeners must be added again
     * before further events reach anyone.
     */
    @Override
    public final void onPlayerDestroy() {
        //播放器销毁前回调的方法
        for (PlayEventListener listener : eventListeners) {
            listener.onPlayerDestroy();
        }
        eventListeners.clear();
        statisticListeners.clear();
    }

    /**
     * Intentionally empty: native info reaches listeners through onInfo, which calls onPlayerInfo
     * on each event listener.
     */
    @Override
    public final void onPlayerInfo(int what, int extra, int qooboId, Object obj) {
    }


    @Override
    public final SdkVideoInfo getVideoInfo() {
        return sdkVideoInfo;
    }

    @Override
    public final PlayVideoInfo getPlayVideoInfo() {
        return playVideoInfo;
    }

    /**
     * Removes pending handler work and notifies then clears all listeners; it does not stop or
     * release the media player or change currentState.
     */
    @Override
    public final void destroy() {
        Logger.e(LogTag.TAG_PLAYER, "BasePlayerImpl, destroy");
        TLogUtil.logPlayFlow("destroy");
        handler.removeCallbacksAndMessages(null);
        onPlayerDestroy();
        Logger.e(LogTag.TAG_PLAYER, "BasePlayerImpl, destroy finished");
    }

    /**
     * The same 0/1 level that stop and release read to decide whether to set voice back to 1.
     */
    @Override
    public final void enableVoice(int vol) {
        mediaPlayer.setVoiceEnabled(vol);
    }

    /**
     * Passes the rotation straight to the media player.
     */
    @Override
    public final void setVideoOrientation(int rotation) {
        if (mediaPlayer != null) {
            mediaPlayer.setVideoOrientation(rotation);
        }
    }

    /**
     * Appended listeners are notified after all earlier ones.
     */
    @Override
    public final void addPlayEventListener(PlayEventListener listener) {
        eventListeners.add(listener);
    }

    /**
     * The newest front listener is notified before all others.
     */
    @Override
    public final void addPlayEventListenerAtFront(PlayEventListener listener) {
        eventListeners.add(0, listener);
    }

    /**
     * Appended to the list that receives metric callbacks and onInfo.
     */
    @Override
    public final void addPlayStatisticListener(PlayStatisticListener listener) {
        statisticListeners.add(listener);
    }

    /**
     * Interceptors are copied per call, so one added now applies from the next video info success.
     */
    @Override
    public final void addVideoInfoInterceptor(Interceptor<Void> interceptor) {
        videoInfoInterceptors.add(interceptor);
    }

    /**
     * Interceptors are copied per call, so one added now applies from the next start().
     */
    @Override
    public final void addStartInterceptor(Interceptor<Void> interceptor) {
        startInterceptors.add(interceptor);
    }

    /**
     * Returns the raw state code listed beside currentState.
     */
    @Override
    public final int getCurrentState() {
        return currentState;
    }

    /**
     * The media player itself acts as the texture's surface listener, so it sees surface creation
     * and destruction directly.
     */
    @Override
    public final void setTextureView(TextureView textureView) {
        textureView.setSurfaceTextureListener(mediaPlayer);
        mediaPlayer.setTextureView(textureView);
    }

    // 准备达到开始播放前的状态
    @Override
    public void onPreparing() {
        // Fired only from startInternal when the state moves to 4.
        Logger.d(LogTag.TAG_PLAYER, "onPreparing");
        TLogUtil.logPlayFlow("onPreparing");

        for (PlayEventListener listener : eventListeners) {
            listener.onPreparing();
        }
    }

    /**
     * True from the start of a seek until completion, main-video start, stop or release.
     */
    @Override
    public final boolean isSeeking() {
        return seeking;
    }

    /**
     * Asked from the media player; applyExtraParams uses it to skip network tuning.
     */
    private boolean isLocalPlayback() {
        return mediaPlayer.isLocalPlayback();
    }

    /**
     * This and the delay callbacks below are sent only to statistic listeners, with values
     * unchanged.
     */
    @Override
    public void onVideoConnectDelay(int ms) {
        for (PlayStatisticListener listener : statisticListeners) {
            listener.onVideoConnectDelay(ms);
        }
    }

    @Override
    public void onAdConnectDelay(int ms) {
        for (PlayStatisticListener listener : statisticListeners) {
            listener.onAdConnectDelay(ms);
        }
    }


    @Override
    public void onVideo302Delay(int ms) {
        for (PlayStatisticListener listener : statisticListeners) {
            listener.onVideo302Delay(ms);
        }
    }

    @Override
    public void onAd302Delay(int ms) {
        for (PlayStatisticListener listener : statisticListeners) {
            listener.onAd302Delay(ms);
        }
    }

    @Override
    public void onIsInitial(int isInitial) {
        for (PlayStatisticListener listener : statisticListeners) {
            listener.onIsInitial(isInitial);
        }
    }

    @Override
    public void onDropVideoFrames(int frameCount) {
        for (PlayStatisticListener listener : statisticListeners) {
            listener.onDropVideoFrames(frameCount);
        }
    }

    @Override
    public void onVideoRealIpUpdate(int index, int ip) {
        for (PlayStatisticListener listener : statisticListeners) {
            listener.onVideoRealIpUpdate(index, ip);
        }
    }

    /**
     * Unlike the three-argument onError, this neither stops playback nor notifies event listeners;
     * after the network error interceptors the final link forwards to statistic listeners only.
     */
    @Override
    public void onError(final MediaPlayer mp, final int what, final int extra, final int msg, final Object obj) {

        Logger.d(LogTag.TAG_PLAYER, "OnNetworkError what:" + what + "  extra:" + extra + " msg:" + msg + " obj:"
                + obj);
        TLogUtil.logPlayFlow("OnNetworkError what:" + what + "  extra:" + extra + " msg:" + msg + " obj:" + obj);
        List<Interceptor<ErrorParam>> interceptors = new ArrayList<Interceptor<ErrorParam>>(networkErrorInterceptors);
        interceptors.add(new Interceptor<ErrorParam>() {
            @Override
            public void intercept(Chain<ErrorParam> chain) {
                for (PlayStatisticListener listener : statisticListeners) {
                    listener.onError(mp, what, extra, msg, obj);
                }
            }
        });
        // The chain value carries all four error fields so interceptors can inspect msg and obj.
        new RealInterceptionChain<ErrorParam>(interceptors, 0, new ErrorParam(what, extra, msg, obj)).proceed();
    }

    /**
     * This overload goes to statistic listeners only; the no-argument onStartLoading handles state
     * and event listeners.
     */
    @Override
    public void onStartLoading(Object info) {
        for (PlayStatisticListener listener : statisticListeners) {
            listener.onStartLoading(info);
        }
    }

    @Override
    public void onVideoIndexUpdate(int index, int type) {
        for (PlayStatisticListener listener : statisticListeners) {
            listener.onVideoIndexUpdate(index, type);
        }
    }

    /**
     * Forwards speed values to event listeners only.
     */
    @Override
    public void onSpeedUpdate(int speed) {
        for (PlayEventListener listener : eventListeners) {
            listener.onSpeedUpdate(speed);
        }
    }

    /**
     * Forwards player readiness to event listeners.
     */
    @Override
    public final void onPlayerReady() {
        for (PlayEventListener listener : eventListeners) {
            listener.onPlayerReady();
        }
    }

    @Override
    public final void onPlayerReset() {
        for (PlayEventListener listener : eventListeners) {
            listener.onPlayerReset();
        }
    }

    /**
     * Forwards the timeout to event listeners without changing state.
     */
    @Override
    public void onTimeOut() {
        for (PlayEventListener listener : eventListeners) {
            listener.onTimeOut();
        }
    }

    @Override
    public void onNotifyChangeVideoQuality() {
        for (PlayEventListener listener : eventListeners) {
            listener.onNotifyChangeVideoQuality();
        }
    }

    @Override
    public final double getPlaySpeed() {
        return playSpeed;
    }

    /**
     * A request for 1.0 before any speed was set is ignored, so playSpeed stays 0 and no native
     * call is made. Any other value is stored and applied, and onQualityChangeSuccess reapplies
     * it.
     */
    @Override
    public final void setPlaySpeed(double speed) {
        Logger.d(LogTag.TAG_PLAYER, "setPlaySpeed:" + speed);
        TLogUtil.logPlayFlow("setPlaySpeed:" + speed);
        if (playSpeed == 0 && speed == 1.0) {
            return;
        }
        playSpeed = speed;
        mediaPlayer.setPlaySpeed(speed);
    }

    /**
     * The same list serves both ordinary and no-track loading starts.
     */
    @Override
    public final void addLoadingInterceptor(Interceptor<Void> interceptor) {
        loadingInterceptors.add(interceptor);
    }

    /**
     * Unlike isPlaying, this includes paused (9) and excludes preparing (4); it decides whether
     * native stream figures are read.
     */
    private boolean isInPlayingState() {
        return currentState == 6
                || currentState == 8
                || currentState == 9
                || currentState == 5 || currentState == 7;
    }

    /**
     * Outside the playing states it returns 0 without calling the media player.
     */
    @Override
    public final double getAvgVideoBitrate() {
        if (isInPlayingState()) {
            return mediaPlayer.getAvgVideoBitrate();
        }
        Logger.d(LogTag.TAG_PLAYER, "getAvgVideoBitrate in invalid state:" + currentState);
        return 0;
    }


    /**
     * Outside the playing states it returns 0 without calling the media player.
     */
    @Override
    public final double getVideoFrameRate() {
        if (isInPlayingState()) {
            return mediaPlayer.getVideoFrameRate();
        }
        Logger.d(LogTag.TAG_PLAYER, "getVideoFrameRate in invalid state:" + currentState);
        return 0;
    }


    @Override
    public void onReceivePlayByPreload(String taskName) {
        for (PlayStatisticListener listener : statisticListeners) {
            listener.onReceivePlayByPreload(taskName);
        }
    }

    @Override
    public void onVideoCurrentIndexUpdate(int index) {
        for (PlayStatisticListener listener : statisticListeners) {
            listener.onVideoCurrentIndexUpdate(index);
        }
    }

    @Override
    public void onCdnSwitch() {
        for (PlayStatisticListener listener : statisticListeners) {
            listener.onCdnSwitch();
        }
    }

    @Override
    public void onCpuUsage(int usage) {
        for (PlayStatisticListener listener : statisticListeners) {
            listener.onCpuUsage(usage);
        }
    }

    /**
     * Every native info event goes to statistic listeners with its timing value, then to event
     * listeners through onPlayerInfo without that value.
     */
    @Override
    public void onInfo(int what, int extra, int qoobId, Object obj, long request_time) {
        Logger.e(LogTag.TAG_PLAYER,
                "onInfo, what=" + what + ", arg1=" + extra + ", arg2=" + qoobId + ", obj="
                        + obj + ", native_MainThread=" + request_time);
        for (PlayStatisticListener listener : statisticListeners) {
            listener.onInfo(what, extra, qoobId, obj, request_time);
        }
        for (PlayEventListener listener : eventListeners) {
            listener.onPlayerInfo(what, extra, qoobId, obj);
        }
    }

    /**
     * Runs loading interceptors but changes no state, unlike onStartLoading.
     */
    @Override
    public final void onNoTrackStartLoading() {
        Logger.d(LogTag.TAG_PLAYER, "onNoTrackStartLoading");

        List<Interceptor<Void>> interceptors = new ArrayList<Interceptor<Void>>(loadingInterceptors);
        interceptors.add(new Interceptor<Void>() {
            @Override
            public void intercept(Chain<Void> chain) {
                for (PlayEventListener listener : eventListeners) {
                    listener.onNoTrackStartLoading();
                }
            }
        });
        new RealInterceptionChain<Void>(interceptors).proceed();
    }

    /**
     * Ignored after stop or release; otherwise it forwards without restoring targetState.
     */
    @Override
    public final void onNoTrackEndLoading() {
        Logger.d(LogTag.TAG_PLAYER, "onNoTrackEndLoading");
        if (currentState == 10 || currentState == 11) {
            Logger.e(LogTag.TAG_PLAYER, "onNoTrackEndLoading in wrong state, mCurrentState=" + currentState);
            return;
        }

        for (PlayEventListener listener : eventListeners) {
            listener.onNoTrackEndLoading();
        }
    }

    @Override
    public final PlayTimeTrack getPlayTimeTrack() {
        return playTimeTrack;
    }

    @Override
    public final PlayerConfig getPlayerConfig() {
        return config;
    }

    /**
     * Acts only when the info has a post-roll. With quality 9 the post-roll is cleared and
     * playback finishes at full duration instead of showing the ad. Always returns false.
     */
    @Override
    public boolean onStartPlayPostAD(int prolength) {
        Logger.d(LogTag.TAG_PLAYER, "onStartPlayPostAD");
        TLogUtil.logPlayFlow("onStartPlayPostAD");
        if (sdkVideoInfo != null && sdkVideoInfo.hasAfterVideo()) {
            if (sdkVideoInfo.getQuality() == 9) {
                sdkVideoInfo.clearAfterVideo();
                finishPlayback();
                return false;
            } else {
                for (PlayEventListener listener : eventListeners) {
                    listener.onStartPlayPostAD(prolength);
                }
            }
        }
        return false;
    }

    /**
     * Forwarded only when the info still has a post-roll. Always returns false.
     */
    @Override
    public boolean onEndPlayPostAD(int time) {
        if (sdkVideoInfo != null && sdkVideoInfo.hasAfterVideo()) {
            for (PlayEventListener listener : eventListeners) {
                listener.onEndPlayPostAD(time);
            }
        }
        return false;
    }

    /**
     * Main content has ended, but the player is not stopped here; completion comes through
     * onCompletion.
     */
    @Override
    public void onRealVideoCompletion() {
        Logger.d("Aftervideoplugin", "onRealVideoCompletion");

        for (PlayEventListener listener : eventListeners) {
            listener.onRealVideoCompletion();
        }
    }

    /**
     * Forwards slice index and type to event listeners.
     */
    @Override
    public void onVideoSliceStart(int slice, int type) {
        for (PlayEventListener listener : eventListeners) {
            listener.onVideoSliceStart(slice, type);
        }
    }

    /**
     * Forwards slice timing values to event listeners.
     */
    @Override
    public void onVideoSliceEnd(int start_time, int buffer_time) {
        for (PlayEventListener listener : eventListeners) {
            listener.onVideoSliceEnd(start_time, buffer_time);
        }
    }


    /**
     * Each screenshot and preview callback below is passed only to screenShotListener and dropped
     * when it is null.
     */
    @Override
    public void onScreenShotFinished() {
        if (screenShotListener != null) {
            screenShotListener.onScreenShotFinished();
        }
    }

    @Override
    public void onScreenShotProgress(int progress) {
        if (screenShotListener != null) {
            screenShotListener.onScreenShotProgress(progress);
        }
    }

    @Override
    public void onScreenShotError(int errCode) {
        if (screenShotListener != null) {
            screenShotListener.onScreenShotError(errCode);
        }
    }

    @Override
    public void onPreviewChange(Object obj) {
        if (screenShotListener != null) {
            screenShotListener.onPreviewChange(obj);
        }
    }

    @Override
    public void onPreviewEnd() {
        if (screenShotListener != null) {
            screenShotListener.onPreviewEnd();
        }
    }

    /**
     * Each combine callback below is passed only to combineVideoListener and dropped when it is
     * null.
     */
    @Override
    public void onCombineProgress(int progress) {
        if (combineVideoListener != null) {
            combineVideoListener.onCombineProgress(progress);
        }
    }

    @Override
    public void onCombineVideoFinish() {
        if (combineVideoListener != null) {
            combineVideoListener.onCombineVideoFinish();
        }
    }

    @Override
    public void onCombineError(int errCode) {
        if (combineVideoListener != null) {
            combineVideoListener.onCombineError(errCode);
        }
    }

    /**
     * 0 until a stop or release happens during buffering.
     */
    @Override
    public final int getStopReason() {
        return stopReason;
    }

    /**
     * Forwards each subtitle object to event listeners.
     */
    @Override
    public void onSubtitleUpdate(AssSubtitle assSubtitle) {
        for (PlayEventListener listener : eventListeners) {
            listener.onSubtitleUpdate(assSubtitle);
        }
    }

}
