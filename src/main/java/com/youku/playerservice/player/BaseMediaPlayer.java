/*
 * Drives a MediaPlayerProxy from a private HandlerThread so that native player calls stay off the
 * caller's thread. Public methods such as start2, seekTo, requestPause, stop and release2 queue
 * numbered messages, and dispatchMessage routes each one to a private handler on the player
 * thread. Starting runs message 0 (handlePlayRequest), then startPlayback, then message 8 (fetch
 * the URL), then message 6 (preparePlayer and prepareAsync). The prepared callback then seeks,
 * pauses or plays according to currentState, targetState and pendingSeekPosition. A
 * self-rescheduling message 1 acts as a heartbeat every second that tracks progress, loading and
 * timeouts. Proxy callbacks are filtered by state before reaching the outer listeners, and errors
 * and heartbeat loading events are posted to the main thread.
 */
package com.youku.playerservice.player;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.youku.nativeplayer.Profile;
import com.youku.player.util.Logger;
import com.youku.playerservice.IDataSourceProcessor;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.TimeTrace;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.TLogUtil;
import com.youku.playerservice.view.MoveableTextureView;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.MediaPlayerProxy;
import com.youku.uplayer.OnADCountListener;
import com.youku.uplayer.OnADPlayListener;
import com.youku.uplayer.OnBufferPercentUpdateListener;
import com.youku.uplayer.OnCdnSwitchListener;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnConnectDelayListener;
import com.youku.uplayer.OnCpuUsageListener;
import com.youku.uplayer.OnCurrentPositionUpdateListener;
import com.youku.uplayer.OnDropVideoFramesListener;
import com.youku.uplayer.OnHttp302DelayListener;
import com.youku.uplayer.OnHwDecodeErrorListener;
import com.youku.uplayer.OnInfoListener;
import com.youku.uplayer.OnIsInitialListener;
import com.youku.uplayer.OnLoadingStatusListener;
import com.youku.uplayer.OnLoadingStatusListenerNoTrack;
import com.youku.uplayer.OnMidADPlayListener;
import com.youku.uplayer.OnNativeShotDownListener;
import com.youku.uplayer.OnNetworkErrorListener;
import com.youku.uplayer.OnNetworkSpeedListener;
import com.youku.uplayer.OnNetworkSpeedPerMinute;
import com.youku.uplayer.OnPostADPlayListener;
import com.youku.uplayer.OnPreLoadPlayListener;
import com.youku.uplayer.OnPreparedListener;
import com.youku.uplayer.OnQualityChangeListener;
import com.youku.uplayer.OnRealVideoCompletionListener;
import com.youku.uplayer.OnRealVideoStartListener;
import com.youku.uplayer.OnScreenShotFinishListener;
import com.youku.uplayer.OnSeekListener;
import com.youku.uplayer.OnSliceUpdateListener;
import com.youku.uplayer.OnSubtitleListener;
import com.youku.uplayer.OnTimeoutListener;
import com.youku.uplayer.OnUplayerPreparedListener;
import com.youku.uplayer.OnVideoCurrentIndexUpdateListener;
import com.youku.uplayer.OnVideoIndexUpdateListener;
import com.youku.uplayer.OnVideoRealIpUpdateListener;

import java.util.Map;

public class BaseMediaPlayer implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {

    private static final String logTag = LogTag.TAG_PLAYER;
    private static final String handlerTag = logTag + "[BaseMediaPlayer_Handler]";
    /**
     * Render-cut settings handed to a newly prepared player; a renderCutMode of -1 means unset,
     * and preparePlayer skips the call in that case.
     */
    private static final class RenderCutConfig {
        int renderCutMode = -1;
        float renderCutX;
        float renderCutY;
    }
    public boolean enabled = true;
    /**
     * Created lazily on the player thread in preparePlayer and set to null in internalRelease2. It
     * is read from UI and caller threads as well, which is why nearly every use is guarded by a
     * null check.
     */
    public volatile MediaPlayerProxy mediaPlayer = null;
    /**
     * currentState drives the state machine. targetState holds a requested outcome, PAUSE or PLAY,
     * to apply once a prepare or seek finishes. playState is set to SEEK_TO on seeks, PREPARE
     * after prepareAsync and IDLE in release2.
     */
    protected volatile STATE playState, currentState, targetState;
    protected MediaPlayer.OnErrorListener errorListener;
    /**
     * Reset to false by stop and release2. The next play request then goes through resetToIdle,
     * which sets it back to true, so each new start after a stop or release loads a fresh data
     * source.
     */
    protected boolean released = false;
    protected OnPlayHeartListener playHeartListener;
    private boolean hls;
    private boolean drm;
    private int streamType;
    private boolean panorama;
    /**
     * When false and the proxy reports UMediaPlayer, the heartbeat only counts heart ticks and
     * skips position and loading tracking; applyVideoFlags resets it to false.
     */
    private boolean heartSuspended;
    protected volatile Handler handler;
    private PlayTimeTrack playTimeTrack;
    private HandlerThread playerThread;
    private IDataSourceProcessor dataSourceProcessor;
    private boolean loopPlay;
    RenderCutConfig renderCutConfig = new RenderCutConfig();
    protected SurfaceHolder surfaceHolder = null;
    private TextureView textureView;
    private SurfaceTexture surfaceTexture = null;
    private Surface surface;
    private PlayerConfig playerConfig;
    private String midADDataSource = null;
    private String postADUrl = null;
    private boolean localPlayback;
    /**
     * Starts true, is cleared when prepareLooper builds the thread, and is set true again when
     * internalRelease2 quits the thread; while true, dispatchMessage ignores every message.
     */
    private boolean looperStopped = true;
    /**
     * Set by prepareLooper when start2 arrives while a release is queued or running, so that
     * internalRelease2 releases the player but keeps the thread and handler alive for the new
     * start.
     */
    private boolean cancelQuitLooper = false;
    private boolean hardwareDecode;
    private int postADIndex;
    private double postADStartTime;
    /**
     * Applied only when it is at least 100, multiplied by 1000 and passed as a string; for example
     * 100 becomes "100000", and smaller values leave the proxy's default.
     */
    private int positionFrequency;
    /**
     * Second seek target consumed by onSeekComplete: if positive, another seek is issued right
     * after playback resumes, and the field is then reset to 0.
     */
    private int pendingSeek = 0;
    /**
     * True while internalRelease2 runs; getDuration then answers from videoInfo instead of the
     * player, and prepareLooper treats the release as in progress.
     */
    private boolean releasing;
    private int heartCounter = 0;
    /**
     * Number of one-second heartbeat ticks between heart callbacks: 20 for HLS and 60 otherwise.
     * It is recomputed only while videoInfo is set, so without it the last value, initially 60,
     * stays.
     */
    private int heartThreshold = 60;
    /**
     * Cached so preparePlayer can reapply it to every new or reused proxy, even when it was set
     * before any proxy existed.
     */
    private int voiceEnabled = 1;
    /**
     * The value -1 means unset and skips the proxy call; release2 resets both back to -1.
     */
    private int laifengTsMode = -1;
    private int pursueVideoFrameType = -1;
    /**
     * Both must be non-empty for preparePlayer to pass them to a new proxy; release2 resets both
     * to empty.
     */
    private String liveBufferBeforePlay = "";
    private String liveBufferPlaying = "";
    /**
     * Guards surface between the UI thread's TextureView callbacks, which create and release it,
     * and the player thread, which attaches it to the proxy.
     */
    private Object surfaceLock = new Object();
    /**
     * Set by requestPause before the pause message runs, so a pause asked for during preparation
     * wins in handlePrepared. It is cleared by startPlayback and at the end of handlePrepared.
     */
    private boolean pauseRequested = false;
    private Map<Integer, String> timeoutProperties;
    private Map<Integer, String> propertyMap;
    /**
     * The value -1 means no preload source is open; internalStop2 and internalRelease2 close any
     * open one and reset the field.
     */
    private int preloadDataSourceId = -1;
    protected int errorCount = 0;

    /**
     * Seek target stored while the player is preparing and consumed once it is prepared; 0 means
     * none, so a deferred seek to 0 behaves as a plain start.
     */
    protected int pendingSeekPosition = 0;
    protected int videoHeight = 0, videoWidth = 0;
    /**
     * The heartbeat compares these each tick: no forward movement counts as loading, and a forward
     * step of at most 2000 ms is reported as progress.
     */
    protected int lastPlayPosition = 0, playPosition = 0;
    /**
     * Consecutive heartbeat ticks without progress: at 10 a quality-change hint is sent, and at 20
     * a timeout is raised.
     */
    protected int loadingCounter = 0;
    /**
     * Bound to the main looper, so error, loading and timeout notifications posted through it run
     * on the UI thread whatever thread raised them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    public SdkVideoInfo videoInfo;
    /**
     * Callbacks arriving in IDLE or STOP belong to a player that was stopped or released and are
     * only logged. Otherwise the outer prepared listener receives null in place of a MediaPlayer,
     * and handlePrepared then decides what happens next.
     */
    private OnPreparedListener internalPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayerProxy mediaPlayerProxy) {
            Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer onPrepared");
            if (currentState == STATE.IDLE || currentState == STATE.STOP) {
                TLogUtil.logPlayFlow("onPrepared in wrong state:" + currentState);
            } else {
                if (preparedListener != null) {
                    preparedListener.onPrepared(null);
                }
                if (isUplayerAvailable() && uplayerPreparedListener != null) {
                    uplayerPreparedListener.OnUplayerPrepared();
                }
                handlePrepared(mediaPlayerProxy);
                Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer onPrepared done");
            }
        }
    };
    /**
     * Always returns true. Errors for a missing player or an idle or stopped one are swallowed,
     * and the rest are counted and posted to errorListener.
     */
    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mediaPlayer == null || currentState == STATE.IDLE || currentState == STATE.STOP) {
                return true;
            }
            return handleError(what, extra);
        }
    };
    /**
     * Forwards loading events directly on the proxy's calling thread unless the player is idle,
     * stopped or gone; the heartbeat's own loading events go through the main thread instead.
     */
    private OnLoadingStatusListener internalLoadingListener = new OnLoadingStatusListener() {
        @Override
        public void onStartLoading() {
            if (mediaPlayer == null || currentState == STATE.IDLE || currentState == STATE.STOP) {
                return;
            }
            loadingStatusListener.onStartLoading();
        }

        @Override
        public void onEndLoading(Object objectTracker) {
            if (mediaPlayer == null || currentState == STATE.IDLE || currentState == STATE.STOP) {
                return;
            }
            loadingStatusListener.onEndLoading(objectTracker);
        }
    };
    /**
     * After a seek finishes, a pause requested during the seek settles the state into PAUSE
     * without starting. Otherwise startPlayback moves SEEK_TO to PLAY and starts the proxy, and
     * then any second queued seek in pendingSeek is issued.
     */
    private MediaPlayer.OnSeekCompleteListener internalSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (!isPlayerActive()) {
                TLogUtil.logPlayFlow("onSeekComplete mCurrentState:" + currentState);
                return;
            }
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mp);
            }
            TLogUtil.logPlayFlow("BaseMediaPlayer onSeekComplete, mCurrentState=" + currentState + ", mTargetState=" + targetState);
            if (targetState == STATE.PAUSE) {
                currentState = STATE.PAUSE;
                targetState = null;
                return;
            }
            TLogUtil.logPlayFlow("BaseMediaPlayer onSeekComplete, call play");
            startPlayback();
            if (pendingSeek > 0) {
                seekTo(pendingSeek);
                pendingSeek = 0;
            }
        }
    };
    private OnRealVideoStartListener internalRealVideoStartListener = new OnRealVideoStartListener() {

        @Override
        public void onRealVideoStart() {
            if (mediaPlayer == null || currentState == STATE.IDLE || currentState == STATE.STOP) {
                return;
            }
            if (realVideoStartListener != null) {
                realVideoStartListener.onRealVideoStart();
            }
        }
    };
    /**
     * Positions are forwarded only while isPlayerActive holds, so updates during preparation or
     * after a stop are dropped.
     */
    private OnCurrentPositionUpdateListener internalPositionListener = new OnCurrentPositionUpdateListener() {
        @Override
        public void onCurrentPositionUpdate(int position, int bufferingPercentage) {
            if (isPlayerActive() && currentPositionUpdateListener != null) {
                currentPositionUpdateListener.onCurrentPositionUpdate(position, bufferingPercentage);
            }
        }
    };
    /**
     * The outer listeners below are stored by their setters and handed to a proxy only in
     * bindPlayerListeners, which runs when preparePlayer creates the proxy; a listener set later
     * does not reach an existing proxy.
     */
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private OnSeekListener seekListener;
    private OnPreLoadPlayListener preLoadPlayListener;
    private OnADPlayListener adPlayListener;
    private OnPostADPlayListener postADPlayListener;
    private OnMidADPlayListener midADPlayListener;
    private OnScreenShotFinishListener screenShotFinishListener;
    private OnCombineVideoListener combineVideoListener;
    private OnNetworkErrorListener networkErrorListener;
    private OnCurrentPositionUpdateListener currentPositionUpdateListener;
    private OnADCountListener adCountListener;
    private OnNetworkSpeedListener networkSpeedListener;
    private OnBufferPercentUpdateListener bufferPercentUpdateListener;
    private OnIsInitialListener isInitialListener;
    private OnLoadingStatusListener loadingStatusListener;
    private OnLoadingStatusListenerNoTrack loadingStatusListenerNoTrack;//no playTrack
    private OnRealVideoStartListener realVideoStartListener;
    private OnRealVideoCompletionListener realVideoCompletionListener;
    private OnUplayerPreparedListener uplayerPreparedListener;
    private OnTimeoutListener timeoutListener;
    private OnSliceUpdateListener sliceUpdateListener;
    private OnVideoIndexUpdateListener videoIndexUpdateListener;
    private OnVideoCurrentIndexUpdateListener videoCurrentIndexUpdateListener;
    private OnCdnSwitchListener cdnSwitchListener;
    private OnVideoRealIpUpdateListener videoRealIpUpdateListener;
    private OnHwDecodeErrorListener hwDecodeErrorListener;
    private OnConnectDelayListener connectDelayListener;
    private OnHttp302DelayListener http302DelayListener;
    private OnQualityChangeListener qualityChangeListener;
    private OnDropVideoFramesListener dropVideoFramesListener;
    private OnInfoListener infoListener;
    private OnNativeShotDownListener nativeShotDownListener;
    private OnNetworkSpeedPerMinute networkSpeedPerMinuteListener;
    private OnCpuUsageListener cpuUsageListener;
    private OnSubtitleListener subtitleListener;

    /**
     * Wraps each new SurfaceTexture in a fresh Surface. If a live player exists it is attached at
     * once; otherwise preparePlayer or internalPrepareSurface attaches it later.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.d(logTag, "onSurfaceTextureAvailable");
        TLogUtil.logPlayFlow("onSurfaceTextureAvailable:surface" + surface.toString());
        surfaceTexture = surface;
        // With a connect timeout of 2 in the config, textureView must be a MoveableTextureView, or
        // this cast throws.
        if (playerConfig.getConnectTimeout() == 2) {
            ((MoveableTextureView) textureView).setCacheSurfaceTexture(surfaceTexture);
        }
        synchronized (surfaceLock) {
            // The Surface is built before the player check so that a player prepared later still
            // finds it.
            this.surface = new Surface(surfaceTexture);
            if (mediaPlayer == null || mediaPlayer.isReleased()) {
                return;
            }
            mediaPlayer.setTextureViewSurface(this.surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.d(logTag, "onSurfaceTextureSizeChanged width:" + width + " height:" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.d(logTag, "onSurfaceTextureDestroyed");
        TLogUtil.logPlayFlow("onSurfaceTextureDestroyed:surface" + surface.toString());
        synchronized (surfaceLock) {
            if (this.surface != null) {
                this.surface.release();
                this.surface = null;
            }
            surfaceTexture = null;
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public final void setDataSourceProcessor(IDataSourceProcessor dataSourceProcessor) {
        this.dataSourceProcessor = dataSourceProcessor;
    }

    public final void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public final void setVideoInfo(SdkVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * Besides storing the flags, this clears heartSuspended and writes the static
     * Profile.USE_SYSTEM_PLAYER, a setting shared by every instance.
     */
    private void applyVideoFlags(boolean hls, boolean drm, boolean panorama) {
        this.hls = hls;
        this.drm = drm;
        this.heartSuspended = false;
        Profile.USE_SYSTEM_PLAYER = false;
        this.panorama = panorama;
    }

    /**
     * These flags take effect at the next preparePlayer; streamType reaches only a newly created
     * proxy.
     */
    public final void setPlaybackOptions(boolean hlsEnabled, boolean drmEnabled, boolean panorama,
            int streamType) {
        applyVideoFlags(hlsEnabled, drmEnabled, panorama);
        this.streamType = streamType;
    }

    /**
     * Runs on the player thread for message 3. In PLAY or PAUSE, and again in SEEK_TO, it seeks at
     * once. In PREPARE it only stores the target, and in PREPARED it does nothing. In IDLE or
     * STOP, startPlayback begins loading and the target is stored, so seekTo(30000) on a stopped
     * player restarts it and seeks to 30000 once prepared.
     */
    private void internalSeekTo(int position) {
        TLogUtil.reset();
        try {
            if (currentState == STATE.PLAY || currentState == STATE.PAUSE) {
                TLogUtil.logPlayFlow("internalSeekTo");
                mediaPlayer.seekTo(position);
                currentState = STATE.SEEK_TO;
                playState = STATE.SEEK_TO;
                return;
            } else if (currentState != STATE.IDLE && currentState != STATE.STOP) {
                if (currentState == STATE.PREPARE) {
                    pendingSeekPosition = position;
                } else if (currentState == STATE.SEEK_TO) {
                    mediaPlayer.seekTo(position);
                    currentState = STATE.SEEK_TO;
                    playState = STATE.SEEK_TO;
                }
                return;
            }
            TLogUtil.reset();
            startPlayback();
            pendingSeekPosition = position;
        } catch (Exception e) {
            Logger.e(logTag, e);
        }
    }

    /**
     * Returns 0 when there is no player or the proxy throws.
     */
    private int getPlayerPosition() {
        if (mediaPlayer == null) {
            return 0;
        }
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            Logger.e(logTag, e);
        }
        return 0;
    }

    /**
     * Forcing IDLE makes startPlayback take its loading branch, so a new data source is fetched
     * even if an old player was paused or prepared.
     */
    private void resetToIdle() {
        currentState = STATE.IDLE;
        startPlayback();
        released = true;
    }

    /**
     * Handles message 9. With neither a holder nor a Surface it requeues itself with no delay, so
     * the player thread keeps retrying until one is set. After attaching, it makes the same seek,
     * pause or play choice as handlePrepared.
     */
    private void internalPrepareSurface() {
        TLogUtil.reset();
        Logger.d(logTag,"BaseMediaPlayer internalPrepareSurface mSurfaceHolder "+surfaceHolder+" mSurfaceTexture "+surfaceTexture);
        if (surfaceHolder == null && surface == null) {
            handler.sendEmptyMessage(9);
            return;
        }
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        } else if (surface != null) {
            synchronized (surfaceLock) {
                if (surface != null && mediaPlayer != null && !mediaPlayer.isReleased()) {
                    mediaPlayer.setTextureViewSurface(surface);
                }
            }
        }

        if (pendingSeekPosition > 0) {
            // The proxy is started before seeking only when the uplayer engine is supported;
            // otherwise the seek runs on an unstarted player, and onSeekComplete starts it.
            if (MediaPlayerProxy.isUplayerSupported()) {
                mediaPlayer.start();
            }
            currentState = STATE.SEEK_TO;
            mediaPlayer.seekTo(pendingSeekPosition);
            pendingSeekPosition = 0;
        } else if (targetState == STATE.PAUSE) {
            currentState = STATE.PAUSE;
            targetState = null;
        } else {
            TLogUtil.reset();
            startPlayback();
        }
    }

    /**
     * Adopts the prepared proxy and then chooses in order: a pending pause request, a pending
     * seek, a target of PAUSE, or normal play. For normal play, message 0 reaches
     * handlePlayRequest with the state PREPARED, which calls startPlayback.
     */
    protected final void handlePrepared(MediaPlayerProxy player) {
        TLogUtil.reset();
        Logger.e(handlerTag, "onPrepared， mp=" + player + ", mCurrentPlayer=" + player);
        TimeTrace.mark("onPrepared");
        this.mediaPlayer = player;
        if (pauseRequested) {
            // The state is not set to PREPARED here; the queued pause message later sets it to
            // PAUSE.
            requestPause();
        } else {
            currentState = STATE.PREPARED;
            if (pendingSeekPosition > 0) {
                if (MediaPlayerProxy.isUplayerSupported()) {
                    mediaPlayer.start();
                }
                currentState = STATE.SEEK_TO;
                mediaPlayer.seekTo(pendingSeekPosition);
                pendingSeekPosition = 0;
            } else if (targetState == STATE.PAUSE) {
                currentState = STATE.PAUSE;
                targetState = null;
            } else {

                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
                // not playing through UMediaPlayer, so report the real video start here
                if (!isUsingUMediaPlayer()) {
                    if (realVideoStartListener != null) {
                        realVideoStartListener.onRealVideoStart();
                    }
                }
            }
        }
        pauseRequested = false;
    }

    private boolean isUsingUMediaPlayer() {
        boolean ret = false;
        if (mediaPlayer != null && mediaPlayer.isUsingUMediaplayer()) {
            ret = true;
        }
        return ret;
    }

    /**
     * Counts each error and hands it to errorListener on the main thread; it always reports the
     * error as handled.
     */
    protected final boolean handleError(int what, int extra) {
        errorCount++;
        postErrorListener(what, extra);
        return true;
    }

    /**
     * The state becomes PAUSE even when no player exists; if the proxy's pause throws, the state
     * is left unchanged.
     */
    private void internalPause() {
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer internalPause,mCurrentPlayer=" + mediaPlayer);
        try {
            TLogUtil.logPlayFlow("internalPause");
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            currentState = STATE.PAUSE;
        } catch (Exception e) {
            Logger.e(logTag, e);
        }
    }

    /**
     * Called on the player thread; dataSourceProcessor must be set before playback starts, or this
     * throws.
     */
    private String getDataSource() {
        return dataSourceProcessor.getDataSource(videoInfo);
    }

    /**
     * Posts MEDIA_ERROR_UNKNOWN with extra 1 on the main thread.
     */
    private void postGenericError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 1);
                }
            }
        });
    }

    /**
     * Within this class localPlayback is only ever set to true. It is passed to each new proxy and
     * makes preparePlayer skip the HLS, DRM and hardware-decode setup.
     */
    private void enableLocalPlayback() {
        localPlayback = true;
    }

    public final boolean isLocalPlayback() {
        return localPlayback;
    }

    /**
     * Runs on the player thread with the URL from message 6. A MediaPlayerProxy is built and
     * configured only when none exists, and a reused player keeps those settings. The property
     * map, voice state, DRM key and subtitle URLs are applied on every call. A seek stored
     * before the prepare (pendingSeekPosition) is kept for the prepared callback.
     */
    private void preparePlayer(String sourceUrl) {
        TimeTrace.mark("preparePlayerStart");
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer preparePlayer");
        if (playTimeTrack != null) {
            playTimeTrack.markPreparePlayerStart();
        }

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayerProxy(localPlayback);
            bindPlayerListeners(mediaPlayer);
            // Example: 100 gives the string "100000"; values below 100 leave the proxy's default
            // rate.
            if (positionFrequency >= 100) {
                mediaPlayer.setPositionFrequency(String.valueOf(1000 * positionFrequency));
            }
            mediaPlayer.setPlayerTimeoutProperty(timeoutProperties);
            mediaPlayer.setUseAliPlayer(true);
            if (pursueVideoFrameType != -1) {
                mediaPlayer.setPursueVideoFrameType(pursueVideoFrameType);
            }

            Logger.d(LogTag.TAG_PLAYER, "preparePlayer ---> buffertime_before_play :" + liveBufferBeforePlay + " / buffertime_playing :" + liveBufferPlaying);
            // Both live buffer values must be non-empty; otherwise the proxy keeps its own
            // buffering.
            if (null != mediaPlayer && !TextUtils.isEmpty(liveBufferBeforePlay) && !TextUtils.isEmpty(liveBufferPlaying)) {
                mediaPlayer.setLiveBufferProperty(liveBufferBeforePlay, liveBufferPlaying);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setStremType(streamType);
            Logger.e(handlerTag, "preparePlayer, new a player, mCurrentPlayer=" + mediaPlayer);
        }
        mediaPlayer.setPropertyMap(propertyMap);
        mediaPlayer.enableVoice(voiceEnabled);
        //drm
        if(videoInfo != null && videoInfo.getDrmKey() != null) {
            String drmEncrpt = videoInfo.getDrmKey();
            Logger.d("drm", "传给播放器内核层的drmEncrpt:" + (TextUtils.isEmpty(drmEncrpt) ? "empty" : "set"));
            if (!TextUtils.isEmpty(drmEncrpt)) {
                mediaPlayer.setCopyright_key_client(drmEncrpt);
            }
        }
        if(videoInfo != null && videoInfo.getSubtitleUrl() != null) {
            mediaPlayer.setFirstSubtitleUrl(videoInfo.getSubtitleUrl());
        }
        if(videoInfo != null && videoInfo.getSecondSubtitleUrl() != null) {
            mediaPlayer.setSecondSubtitleUrl(videoInfo.getSecondSubtitleUrl());
        }

        try {
            // An empty or null URL posts an error to the main thread and skips prepareAsync, so
            // the state stays PREPARE until a stop, release or new start.
            if (TextUtils.isEmpty(sourceUrl)) {
                Logger.e(logTag, "设置播放地址--> null");
                TLogUtil.logPlayFlow("设置播放地址--> null");
                postErrorListener(1006, 28001);
                return;
            } else {
                // CRLF pairs are folded to LF before the URL is logged and passed to the player.
                sourceUrl = sourceUrl.replaceAll("\r\n", "\n");
                Logger.e(logTag, "设置播放地址-->\n" + sourceUrl);
                TLogUtil.logPlayFlow("设置播放地址-->" + sourceUrl);

                // The HLS, DRM and hardware-decode settings apply only to network playback.
                if (!localPlayback) {
                    mediaPlayer.setHLS(hls);
                    mediaPlayer.setDRM(drm);
                    applyHardwareDecode();
                    Logger.d(logTag, "usingHardwareDecode:" + hardwareDecode);
                }
                Logger.d(logTag, "preparePlayer ---> mPursueType :" + pursueVideoFrameType);
                Logger.d(logTag, "setMidADDataSource" + midADDataSource);
                // The mid-roll ad source is set before the main source and prepared after
                // prepareAsync. The field is then cleared, so each ad source is used for one
                // prepare only.
                if (midADDataSource != null) {
                    setMidADDataSource(midADDataSource);
                }
                mediaPlayer.setDataSource(sourceUrl);
                if (renderCutConfig != null && renderCutConfig.renderCutMode != -1) {
                    mediaPlayer.setVideoRendCutMode(renderCutConfig.renderCutMode, renderCutConfig.renderCutX, renderCutConfig.renderCutY);
                }
                if (laifengTsMode != -1) {
                    mediaPlayer.setLaifengTSMode(laifengTsMode == 1);
                }
                if (loopPlay) {
                    mediaPlayer.setIsLoopPlay(loopPlay);
                }
                applyPostADUrl();
                if (playTimeTrack != null) {
                    playTimeTrack.markPreparePlayerDone();
                }
                // A TextureView Surface takes priority over a SurfaceHolder; with neither, the
                // player prepares without a display until a surface callback attaches one.
                if (surface != null) {
                    synchronized (surfaceLock) {
                        if (surface != null && mediaPlayer != null && !mediaPlayer.isReleased()) {
                            mediaPlayer.setTextureViewSurface(surface);
                        }
                    }
                } else if (surfaceHolder != null) {
                    mediaPlayer.setDisplay(surfaceHolder);
                }
                mediaPlayer.prepareAsync();
                if (loopPlay) {
                    mediaPlayer.setIsLoopPlay(loopPlay);
                }
                if (midADDataSource != null) {
                    prepareMidAD();
                    midADDataSource = null;
                }
                playState = STATE.PREPARE;
            }
            TimeTrace.mark("preparePlayerDone");
        } catch (Exception e) {
            Logger.e(logTag, Log.getStackTraceString(e));
            TLogUtil.logPlayFlow("MEDIA_ERROR_UNKNOWN:" + Log.getStackTraceString(e));
            postGenericError();
        }
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer preparePlayer done");
    }

    /**
     * Null or empty skips the call, which is the case after release2 resets the URL to empty;
     * failures from the proxy are printed and ignored.
     */
    private void applyPostADUrl() {
        if (!TextUtils.isEmpty(postADUrl)) {
            try {
                mediaPlayer.addPostADUrl(postADUrl, postADStartTime, postADIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs every queued message on the player thread: 8 fetches the URL, 6 prepares with it, 0
     * handles play, 3 seeks to arg1, 4 pauses, 5 stops, 2 releases, 7 switches source, 9 attaches
     * a surface and 1 is the heartbeat. Nothing runs once the looper is marked stopped.
     */
    private void dispatchMessage(Message msg) {
        if (looperStopped) {
            return;
        }
        switch (msg.what) {
            case 8:
                requestDataSource();
                break;
            case 9:
                internalPrepareSurface();
                break;
            case 0:
                handlePlayRequest();
                break;
            case 2:
                internalRelease2();
                break;
            case 3:
                internalSeekTo(msg.arg1);
                break;
            case 4:
                internalPause();
                break;
            case 5:
                internalStop2();
                break;
            case 6:
                preparePlayer((String) msg.obj);
                break;
            case 7:
                switchDataSource((String) msg.obj);
                break;
            case 1:
                playHeartbeat();
                break;
        }
    }

    /**
     * Fetches the URL on the player thread and then queues message 6 with it. If a release or stop
     * is already queued, the prepare is dropped so a player is not built only to be torn down.
     */
    private void requestDataSource() {
        Logger.e(logTag, "BaseMediaPlayer internalGetUrl");
        String url = getDataSource();
        TLogUtil.reset();
        if (handler != null) {
            if (handler.hasMessages(2)
                    || handler.hasMessages(5)) {
                Logger.e(logTag, "mHandler has release message, return");
                return;
            }
            handler.sendMessage(handler.obtainMessage(6, url));
        }
    }

    /**
     * Runs about once a second and reschedules itself on every path except a timeout, which ends
     * the chain until start2 queues a new heartbeat. Stalled ticks raise loadingCounter, and
     * moving forward resets it.
     */
    private void playHeartbeat() {
        heartCounter++;
        if (videoInfo != null) {
            if (hls) {
                heartThreshold = 20;
            } else {
                heartThreshold = 60;
            }
        }

        if (heartCounter >= heartThreshold) {
            heartCounter = 0;
            if (playHeartListener != null) {
                if (hls) {
                    playHeartListener.onHlsPlayHeart();
                } else {
                    playHeartListener.onPlayHeart();
                }
            }
        }
        // With UMediaPlayer and no suspension, only the heart counting above runs; position,
        // loading and timeout tracking are skipped.
        if (!heartSuspended && isUsingUMediaPlayer()) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
            return;
        }

        // While paused or about to pause, no progress is expected, so the stall count is reset and
        // loading is reported as ended.
        if (currentState == STATE.PAUSE || targetState == STATE.PAUSE) {
            loadingCounter = 0;
            notifyLoadingEnd();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
            return;
        }

        try {
            // The position is refreshed only in PLAY or SEEK_TO. In PREPARE, PREPARED or PAUSE it
            // stays put, and a stale position counts as a stalled tick.
            if (currentState == STATE.PLAY || currentState == STATE.SEEK_TO) {
                playPosition = getPlayerPosition();
            }
        } catch (Exception e) {
            Logger.e(logTag, e);
        }
        if (currentState == STATE.IDLE && handler != null) {
            handler.sendEmptyMessageDelayed(1, 1000);
            return;
        }

        // Example: after 10 stalled ticks, a quality-change hint fires on each tick until tick 19,
        // except while still in PREPARE. Tick 20 raises a timeout and returns without
        // rescheduling.
        if (currentState == STATE.IDLE || playPosition <= lastPlayPosition) {
            loadingCounter++;
            if (loadingCounter >= 10 && currentState != STATE.PREPARE) { // 播放器还在拿地址的时候不回调
                notifyChangeVideoQuality();
            }
            if (loadingCounter >= 20) { // 播放超时
                notifyTimeout();
                return;
            } else if (loadingCounter > 0) {
                notifyLoadingStart();
            }
        } else {
            loadingCounter = 0;
            notifyLoadingEnd();
            // a jump of more than 2 seconds is not reported as progress
            if (currentState != STATE.SEEK_TO && playPosition - lastPlayPosition <= 2000) {
                if (currentPositionUpdateListener != null) {
                    currentPositionUpdateListener.onCurrentPositionUpdate(playPosition, 16);
                }
            }
        }
        lastPlayPosition = playPosition;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Unlike notifyTimeout, this calls the listener directly on the player thread rather than
     * posting it to the main thread.
     */
    private void notifyChangeVideoQuality() {
        if (timeoutListener != null) {
            timeoutListener.onNotifyChangeVideoQuality();
        }
        return;
    }

    /**
     * Only records the holder; an already attached player is not re-bound here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.d(logTag, "surfaceChanged width:" + width + " height:" + height);
        this.surfaceHolder = holder;
    }

    /**
     * Keeps an earlier holder if one is already set, and attaches the display to a live player;
     * display errors are only logged.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d(logTag, "surfaceCreated:" + holder.getSurface());
        TLogUtil.logPlayFlow("BaseMediaPlayer surfaceCreated()");
        if (surfaceHolder == null) {
            surfaceHolder = holder;
        }
        if (mediaPlayer == null || mediaPlayer.isReleased()) {
            return;
        }
        TLogUtil.logPlayFlow("BaseMediaPlayer surfaceCreated() setDisplay");

        try {
            mediaPlayer.setDisplay(surfaceHolder);
        } catch (Exception e) {
            Logger.e(logTag, Log.getStackTraceString(e));
        }
    }

    /**
     * Clears the holder so later prepares do not use it; the player's current display is not
     * detached here.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d(logTag, "surfaceDestroyed");
        TLogUtil.logPlayFlow("BaseMediaPlayer surfaceDestroyed()");
        this.surfaceHolder = null;
    }
    /**
     * Errors reach errorListener on the main thread, with no MediaPlayer of their own.
     */
    private void postErrorListener(final int what, final int extra) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(null, what, extra);
                }
            }
        });
    }
    /**
     * Handles message 0. The first play after a stop or release restarts from IDLE through
     * resetToIdle. A paused or prepared player is started, and in any other state PLAY is recorded
     * as the target.
     */
    private void handlePlayRequest() {
        if (!released) {
            resetToIdle();
            return;
        }
        if (currentState == STATE.PAUSE || currentState == STATE.PREPARED) {
            startPlayback();
        } else {
            targetState = STATE.PLAY;
        }
    }

    public final void setSubtitleListener(OnSubtitleListener onSubtitleListener) {
        this.subtitleListener = onSubtitleListener;
    }

    /**
     * Wraps the prepared, error, seek-complete, real-start, loading and position callbacks in the
     * internal filters above; the others are passed to the proxy as they are. This runs only when
     * a proxy is created.
     */
    private void bindPlayerListeners(MediaPlayerProxy player) {
        // listeners proxy
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnVideoSizeChangedListener(videoSizeChangedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnRealVideoCompletionListener(realVideoCompletionListener);
        player.setOnErrorListener(internalErrorListener);
        player.setOnBufferingUpdateListener(bufferingUpdateListener);
        player.setOnSeekCompleteListener(internalSeekCompleteListener);
        player.setOnScreenShotFinishListener(screenShotFinishListener);
        player.setOnCombineVideoListener(combineVideoListener);
        player.setOnADPlayListener(adPlayListener);
        player.setOnPostADPlayListener(postADPlayListener);
        player.setOnMidADPlayListener(midADPlayListener);
        player.setOnNetworkErrorListener(networkErrorListener);
        player.setOnADCountListener(adCountListener);
        player.setOnNetworkSpeedListener(networkSpeedListener);
        player.setOnNetworkSpeedPerMinute(networkSpeedPerMinuteListener);
        player.setOnBufferPercentUpdateListener(bufferPercentUpdateListener);
        player.setOnIsInitialListener(isInitialListener);
        player.setOnRealVideoStartListener(internalRealVideoStartListener);
        player.setOnLodingStatusListener(internalLoadingListener);
        player.setmOnLodingStatusListenerNoTrack(loadingStatusListenerNoTrack);
        player.setOnCurrentPositionUpdateListener(internalPositionListener);
        player.setOnVideoIndexUpdateListener(videoIndexUpdateListener);
        player.setOnVideoCurrentIndexUpdateListener(videoCurrentIndexUpdateListener);
        player.setOnCdnSwitchListener(cdnSwitchListener);
        player.setOnVideoRealIpUpdateListener(videoRealIpUpdateListener);
        player.setOnTimeoutListener(timeoutListener);
        player.setOnPreLoadPlayListener(preLoadPlayListener);
        player.setOnHwDecodeErrorListener(hwDecodeErrorListener);
        player.setOnConnectDelayListener(connectDelayListener);
        player.setOnHttp302DelayListener(http302DelayListener);
        player.setOnQualityChangeListener(qualityChangeListener);
        player.setOnDropVideoFramesListener(dropVideoFramesListener);
        player.setOnInfoListener(infoListener);
        player.setmOnNativeShotDownListener(nativeShotDownListener);
        player.setOnCpuUsageListener(cpuUsageListener);
        player.setOnSliceUpdateListener(sliceUpdateListener);
        player.setOnSubtitleListener(subtitleListener);
    }

    /**
     * Does nothing if already playing. From PREPARED, PAUSE or SEEK_TO it moves to PLAY and starts
     * the proxy; a failing start is reported as an unknown error, but the state stays PLAY. From
     * any other state it enters PREPARE and queues message 8 to fetch a URL. It also cancels a
     * pending pause request.
     */
    private void startPlayback() {
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer play");
        TLogUtil.reset();
        pauseRequested = false;
        if (currentState == STATE.PLAY) {
            TLogUtil.reset();
            return;
        }
        if (currentState == STATE.PREPARED
                || currentState == STATE.PAUSE
                || currentState == STATE.SEEK_TO) {
            currentState = STATE.PLAY;
            try {
                if (mediaPlayer != null) {
                    Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer player start");
                    TLogUtil.logPlayFlow("internalStart");
                    mediaPlayer.start();
                    TimeTrace.mark("BaseMediaPlayerStart");
                }
            } catch (Exception e) {
                postErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 1);
            }
        } else {
            currentState = STATE.PREPARE;
            if (handler != null) {
                handler.sendEmptyMessage(8);
            }
        }
    }

    /**
     * The map is read only when preparePlayer creates a new proxy.
     */
    public final void setTimeoutProperties(Map<Integer, String> timeout) {
        this.timeoutProperties = timeout;
    }

    /**
     * Returns the live position when a player exists, 0 if that call throws, and the last
     * heartbeat position when there is no player.
     */
    public final int getCurrentPosition() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            return 0;
        }
        return playPosition;
    }

    /**
     * Only the newest seek survives: seekTo(10000) followed by seekTo(20000) before the player
     * thread runs leaves just 20000. The seek listener fires at once on the caller's thread,
     * before the seek runs. Before start2 there is no handler, and the call does nothing.
     */
    public final void seekTo(int msec) {
        if (handler == null) {
            return;
        }
        handler.removeMessages(3);
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = msec;
        handler.sendMessage(msg);

        if (seekListener != null) {
            seekListener.onSeek();
        }
    }

    /**
     * The flag is set before the message is queued, so a prepare finishing in between already sees
     * the pause.
     */
    public final void requestPause() {
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer send pause");
        pauseRequested = true;
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Synchronized with internalRelease2's final block, so starting and quitting the looper cannot
     * interleave. Pending heartbeats are removed before a new one is queued, so only one heartbeat
     * chain runs.
     */
    public final synchronized void start2() {
        StringBuilder builder = new StringBuilder("BaseMediaPlayer start ");
        builder.append((videoInfo != null) ? videoInfo.getVid() : "");
        TLogUtil.reset();
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer start");
        prepareLooper();
        Logger.d(LogTag.TAG_TIME, "BaseMediaPlayer prepareLooper done" +"handler"+handler);
        if (handler != null) {
            handler.sendEmptyMessage(0);
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * State becomes STOP at once on the caller's thread, so late native callbacks are ignored,
     * and a seek stored for the prepare is dropped. Every queued message and post, including the
     * heartbeat, is cleared before the stop is queued.
     */
    public final void stop() {
        // Clearing this flag makes the next play request go through resetToIdle and fetch a new
        // data source instead of resuming.
        released = false;
        pendingSeekPosition = 0;
        currentState = STATE.STOP;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Resets counters, the stored seek and the per-playback live, ad and pursue settings on the
     * caller's thread, and sets the state to IDLE so late callbacks are ignored. Every queued
     * message is dropped before the release is queued; loopPlay, localPlayback and listeners are
     * kept.
     */
    public final void release2() {
        Logger.e(logTag+"-ReleaseCall", "BaseMediaPlayer, release, mHandler=" + handler);
        TLogUtil.logPlayFlow("BaseMediaPlayer release() mHandler:" + (handler == null));
        playPosition = 0;
        lastPlayPosition = 0;
        loadingCounter = 0;
        heartCounter = 0;
        pendingSeekPosition = 0;
        playState = STATE.IDLE;
        currentState = STATE.IDLE;
        released = false;
        loadingCounter = 0;
        postADUrl = "";
        postADStartTime = 0;
        laifengTsMode = -1;
        pursueVideoFrameType = -1;
        liveBufferBeforePlay = "";
        liveBufferPlaying = "";
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                Logger.e(logTag+"-ReleaseCall", "BaseMediaPlayer, send RELEASE message");
                handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            TLogUtil.logPlayFlow("BaseMediaPlayer release() error " + PlayerUtil.getStackTraceString(e));
        }
        Logger.e(logTag+"-ReleaseCall", "BaseMediaPlayer, release finished");
    }

    public final void setVideoSize(int width, int height) {
        videoHeight = height;
        videoWidth = width;
    }

    /**
     * While there is no player or a release is running, it answers from videoInfo, or 0 without
     * one. An IllegalStateException from the player also gives 0, while other exceptions propagate
     * to the caller.
     */
    public final synchronized int getDuration() {
        if (mediaPlayer == null || releasing) {
            return (videoInfo != null) ? videoInfo.getDuration() : 0;
        }
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            Logger.e(logTag, Log.getStackTraceString(e));
        }
        return 0;
    }

    public final void setCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public final void setRealVideoCompletionListener(OnRealVideoCompletionListener realVideoCompletionListener) {
        this.realVideoCompletionListener = realVideoCompletionListener;
    }

    public final void setBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener) {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    public final void setSeekCompleteListener(MediaPlayer.OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    public final void setPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public final void setVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener) {
        this.videoSizeChangedListener = videoSizeChangedListener;
    }

    public final void setErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public final void setPlayHeartListener(OnPlayHeartListener playHeartListener) {
        this.playHeartListener = playHeartListener;
    }

    public final void setCurrentPositionUpdateListener(OnCurrentPositionUpdateListener currentPositionUpdateListener) {
        this.currentPositionUpdateListener = currentPositionUpdateListener;
    }

    public final void setTimeoutListener(OnTimeoutListener onTimeOutListener) {
        this.timeoutListener = onTimeOutListener;
    }

    public final void setPreLoadPlayListener(OnPreLoadPlayListener preLoadPlayListener) {
        this.preLoadPlayListener = preLoadPlayListener;
    }

    /**
     * Posted to the main thread; loadingStatusListener is read when the runnable runs, so a
     * listener cleared in between is skipped.
     */
    private void notifyLoadingEnd() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (loadingStatusListener != null) {
                    loadingStatusListener.onEndLoading(null);
                }
            }
        });
    }

    private void notifyLoadingStart() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (loadingStatusListener != null) {
                    loadingStatusListener.onStartLoading();
                }
            }
        });
    }

    private void notifyTimeout() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (timeoutListener != null) {
                    timeoutListener.onTimeOut();
                }
            }
        });

    }

    /**
     * Three cases. If a release is queued or running, the thread is kept by setting
     * cancelQuitLooper, and when both hold the queued duplicate release is removed. If the looper
     * was stopped, a new thread and handler are built. Otherwise the current handler is reused,
     * and messages from start2 queue after any pending release, so the release runs first.
     */
    private void prepareLooper() {
        boolean hasMessage ;
        if (handler != null && handler.hasMessages(2)) {
            hasMessage = true;
        } else {
            hasMessage = false;
        }
        Logger.d(handlerTag, "prepareLooper 1" + releasing + " hasmessage" + hasMessage);
        if (hasMessage || releasing) {
            Logger.d(handlerTag, "prepareLooper cancelQuitLooper");
            cancelQuitLooper = true;

            if (hasMessage && releasing) {
                Logger.d(handlerTag, "prepareLooper 1");
                handler.removeMessages(2);
            }
        } else {
            if (looperStopped) {
                Logger.d(handlerTag, "prepareLooper 2");
                looperStopped = false;
                playerThread = new HandlerThread("PlayerThread");
                playerThread.start();
                Logger.d(handlerTag, "prepareLooper 3");
                // Every internal step runs on this handler's thread, so they execute one at a time
                // in queue order.
                handler = new Handler(playerThread.getLooper()) {
                    @Override
                    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                        Logger.d(handlerTag, "sendMessage, msg.what=" + msg.what);
                        return super.sendMessageAtTime(msg, uptimeMillis);
                    }

                    @Override
                    public void handleMessage(Message msg) {
                        BaseMediaPlayer.this.dispatchMessage(msg);
                    }
                };
            }
        }
    }

    /**
     * Stops the proxy but neither releases it nor sets it to null, so the next preparePlayer
     * reuses it and skips construction and listener binding.
     */
    private void internalStop2() {
        Logger.d(handlerTag, "internalStop, cancelQuitLooper:" + cancelQuitLooper);
        TLogUtil.logPlayFlow("BaseMediaPlayer internalStop() mCurrentPlayer:" + (mediaPlayer == null));
        if (mediaPlayer != null && preloadDataSourceId != -1) {
            Logger.d(logTag, "closePreloadDataSource:" + preloadDataSourceId);
            mediaPlayer.closePreloadDataSource(preloadDataSourceId);
            preloadDataSourceId = -1;
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            TLogUtil.logPlayFlow("BaseMediaPlayer internalStop() error:" + PlayerUtil.getStackTraceString(e));
            Logger.e(logTag, e);
        }
    }

    /**
     * Releases the proxy and sets it to null. Then, under the same lock start2 holds, it either
     * keeps the looper because a start arrived during the release, or quits the thread and marks
     * the looper stopped so later messages are ignored. releasing is set under the lock so
     * getDuration sees it.
     */
    private void internalRelease2() {
        Logger.e(handlerTag+"-ReleaseCall", "BaseMediaPlayer, internalRelease, cancelQuitLooper:" + cancelQuitLooper);
        TLogUtil.logPlayFlow("BaseMediaPlayer internalRelease() mCurrentPlayer:" + (mediaPlayer == null));
        synchronized (BaseMediaPlayer.this) {
            releasing = true;
        }
        Logger.e(handlerTag+"-ReleaseCall", "BaseMediaPlayer, internalRelease, mCurrentPlayer=" + mediaPlayer);
        if (mediaPlayer != null && preloadDataSourceId != -1) {
            Logger.e(logTag, "closePreloadDataSource:" + preloadDataSourceId);
            mediaPlayer.closePreloadDataSource(preloadDataSourceId);
            preloadDataSourceId = -1;
        }
        try {
            if (mediaPlayer != null) {
                Logger.e(handlerTag+"-ReleaseCall", "BaseMediaPlayer, internalRelease, 2");
                mediaPlayer.release();
                Logger.e(handlerTag+"-ReleaseCall", "BaseMediaPlayer, internalRelease, 3");
                mediaPlayer = null;
            }
        } catch (Exception e) {
            TLogUtil.logPlayFlow("BaseMediaPlayer internalRelease() error:" + PlayerUtil.getStackTraceString(e));
            Logger.e(handlerTag+"-ReleaseCall",e);
        }
        synchronized (this) {
            Logger.e(handlerTag+"-ReleaseCall", "BaseMediaPlayer, internalRelease, 4");
            if (cancelQuitLooper) {
                Logger.e(handlerTag+"-ReleaseCall", "internalRelease, cancelQuitLooper is true, return");
                cancelQuitLooper = false;
                releasing = false;
                return;
            }
            Logger.e(handlerTag+"-ReleaseCall", "BaseMediaPlayer, internalRelease, 5");
            looperStopped = true;
            playerThread.quit();
            Logger.e(handlerTag+"-ReleaseCall", "BaseMediaPlayer, internalRelease, 6");
            handler.removeCallbacksAndMessages(null);
            Logger.e(handlerTag+"-ReleaseCall", "BaseMediaPlayer, internalRelease, 7");
            releasing = false;
        }
        Logger.e(handlerTag+"-ReleaseCall", "BaseMediaPlayer, internalRelease finished, mCurrentPlayer=" + mediaPlayer);
    }

    public final void setScreenShotFinishListener(OnScreenShotFinishListener screenShotFinishListener) {
        this.screenShotFinishListener = screenShotFinishListener;
    }

    public final void setCombineVideoListener(OnCombineVideoListener combineVideoListener) {
        this.combineVideoListener = combineVideoListener;

    }

    public final void setADPlayListener(OnADPlayListener listener) {
        this.adPlayListener = listener;

    }

    public final void setPostADPlayListener(OnPostADPlayListener listener) {
        this.postADPlayListener = listener;

    }

    public final void setMidADPlayListener(OnMidADPlayListener onMidADPlayListener) {
        this.midADPlayListener = onMidADPlayListener;

    }

    public final void setNetworkErrorListener(OnNetworkErrorListener listener) {
        this.networkErrorListener = listener;

    }

    public final void setLoadingStatusListener(OnLoadingStatusListener listener) {
        this.loadingStatusListener = listener;
    }

    public final void setLoadingStatusListenerNoTrack(OnLoadingStatusListenerNoTrack listener) {
        this.loadingStatusListenerNoTrack = listener;
    }

    public final void setADCountListener(OnADCountListener listener) {
        this.adCountListener = listener;

    }

    public final void setNetworkSpeedListener(OnNetworkSpeedListener listener) {
        this.networkSpeedListener = listener;

    }

    public final void setNetworkSpeedPerMinuteListener(OnNetworkSpeedPerMinute listener) {
        this.networkSpeedPerMinuteListener = listener;
    }

    public final void setIsInitialListener(OnIsInitialListener listener) {
        this.isInitialListener = listener;

    }

    public final void setRealVideoStartListener(OnRealVideoStartListener listener) {
        this.realVideoStartListener = listener;
    }

    public final void setSliceUpdateListener(OnSliceUpdateListener sliceUpdateListener) {
        this.sliceUpdateListener = sliceUpdateListener;
    }

    public final void setVideoIndexUpdateListener(OnVideoIndexUpdateListener videoIndexUpdateListener) {
        this.videoIndexUpdateListener = videoIndexUpdateListener;
    }

    public final void setVideoCurrentIndexUpdateListener(OnVideoCurrentIndexUpdateListener listener) {
        this.videoCurrentIndexUpdateListener = listener;
    }

    public final void setVideoRealIpUpdateListener(OnVideoRealIpUpdateListener videoRealIpUpdateListener) {
        this.videoRealIpUpdateListener = videoRealIpUpdateListener;
    }

    public final void setInfoListener(OnInfoListener listener) {
        this.infoListener = listener;
    }

    public final void setCdnSwitchListener(OnCdnSwitchListener cdnSwitchListener) {
        this.cdnSwitchListener = cdnSwitchListener;
    }

    public final void setConnectDelayListener(OnConnectDelayListener listener) {
        this.connectDelayListener = listener;
    }

    public final void setHttp302DelayListener(OnHttp302DelayListener listener) {
        this.http302DelayListener = listener;
    }

    public final void setQualityChangeListener(OnQualityChangeListener listener) {
        this.qualityChangeListener = listener;
    }

    public final void setDropVideoFramesListener(OnDropVideoFramesListener listener) {
        this.dropVideoFramesListener = listener;
    }

    public final void setCpuUsageListener(OnCpuUsageListener listener) {
        this.cpuUsageListener = listener;
    }


    /**
     * Unlike setPlaySpeed, this calls the proxy directly on the caller's thread, and exceptions
     * are only logged.
     */
    public final void setVideoOrientation(int orientation) {
        try {
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setVideoOrientation(orientation);
        } catch (Exception e) {
            Logger.e(logTag, Log.getStackTraceString(e));
        }
    }

    /**
     * Before a proxy exists this answers from the static support check; afterwards it answers from
     * the proxy's own engine.
     */
    public final boolean isUplayerAvailable() {
        if (mediaPlayer != null) {
            return mediaPlayer.isUsingUMediaplayer();
        } else {
            return MediaPlayerProxy.isUplayerSupported();
        }
    }

    private void setMidADDataSource(String dataSource) {
        try {
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setMidADDataSource(dataSource);
        } catch (Exception e) {
            Logger.e(logTag, Log.getStackTraceString(e));
        }
    }

    private void prepareMidAD() {
        try {
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.prepareMidAD();
        } catch (Exception e) {
            Logger.e(logTag, Log.getStackTraceString(e));
        }
    }

    /**
     * Handles message 7 and re-evaluates hardware decode for the new source before switching.
     */
    private void switchDataSource(String dataSource) {
        try {
            if (mediaPlayer == null) {
                return;
            }
            applyHardwareDecode();
            mediaPlayer.switchDataSource(dataSource);
        } catch (Exception e) {
            Logger.e(logTag, Log.getStackTraceString(e));
        }
    }

    /**
     * True only with a player in PLAY, PAUSE, PREPARED or SEEK_TO.
     */
    public final boolean isPlayerActive() {
        return mediaPlayer != null && currentState != STATE.PREPARE && currentState != STATE.IDLE && currentState != STATE.STOP;
    }

    public final double getAvgVideoBitrate() {
        if (mediaPlayer != null) {
            return mediaPlayer.getAvgVideoBitrate();
        }
        return 0;
    }

    public final double getVideoFrameRate() {
        if (mediaPlayer != null) {
            return mediaPlayer.getVideoFrameRate();
        }
        return 0;
    }

    /**
     * Runs on the player thread; before start2 there is no handler, and the call is dropped. Only
     * IllegalStateException is caught.
     */
    public final void switchPlayerMode(final int type, final int mode) {
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.switchPlayerMode(type, mode);
                        }
                    } catch (IllegalStateException e) {
                        Logger.d(LogTag.TAG_PLAYER, Log.getStackTraceString(e));
                    }
                }
            });
        }
    }

    public final void setPlaySpeed(final double speed) {
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.setPlaySpeed(speed);
                        }
                    } catch (IllegalStateException e) {
                        Logger.d(LogTag.TAG_PLAYER, Log.getStackTraceString(e));
                    }
                }
            });
        }
    }

    /**
     * Cached before posting, so without a handler the value still reaches the next proxy through
     * preparePlayer.
     */
    public final void setVoiceEnabled(final int enable) {
        voiceEnabled = enable;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.enableVoice(enable);
                        }
                    } catch (IllegalStateException e) {
                        Logger.e(logTag, Log.getStackTraceString(e));
                    }
                }
            });
        }
    }

    public final int getVoiceEnabled() {
        return voiceEnabled;
    }

    public final void setPlayerConfig(PlayerConfig playerConfig) {
        this.playerConfig = playerConfig;
    }

    /**
     * Needs videoInfo, and with it a non-null playerConfig; hardware decode is chosen only for
     * smooth switching on network playback that is not RTMP, panorama or HLS.
     */
    private boolean shouldUseHardwareDecode() {
        if (videoInfo == null) {
            return false;
        }
        return playerConfig.isSmoothSwitch() && !videoInfo.isRtmp() && !panorama && !localPlayback && !videoInfo.isHls();
    }

    /**
     * The decision is written to both the proxy and videoInfo so they agree.
     */
    private void applyHardwareDecode() {
        hardwareDecode = shouldUseHardwareDecode();
        if (mediaPlayer != null) {
            mediaPlayer.setHardwareDecode(hardwareDecode);
        }
        if (videoInfo != null) {
            videoInfo.setHardwareDecode(hardwareDecode);
        }
    }

    public final void playPostAD() {
        if (mediaPlayer != null) {
            mediaPlayer.playPostAD();
        }
    }

    private void enableLoopPlay() {
        loopPlay = true;
    }

    /**
     * Mode 1 sets local playback, 3 sets loop play and 2 sets both; other values change nothing,
     * and neither flag is cleared here.
     */
    public final void setPlayMode(int mode) {
        if (mode == 1) {
            enableLocalPlayback();
        } else if (mode == 3) {
            enableLoopPlay();
        } else if (mode == 2) {
            enableLocalPlayback();
            enableLoopPlay();
        }
    }

    /**
     * IDLE or STOP moves to PREPARE in startPlayback, then to PREPARED in handlePrepared, then to
     * PLAY, PAUSE or SEEK_TO. stop sets STOP, and release2 and resetToIdle set IDLE.
     */
    protected enum STATE {
        PLAY,
        PAUSE,
        PREPARE,
        PREPARED,
        SEEK_TO,
        STOP,
        IDLE
    }

    /**
     * Called on the player thread each time the heartbeat reaches heartThreshold ticks, through
     * the HLS method when hls is set.
     */
    public interface OnPlayHeartListener {
        void onPlayHeart();

        void onHlsPlayHeart();
    }
}
