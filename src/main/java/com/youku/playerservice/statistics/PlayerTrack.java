/*
 * Feeds player lifecycle, error, loading and info events into per-request statistics kept in a
 * Track, and does all of that bookkeeping on a dedicated background HandlerThread. Each listener
 * callback reads the player state it needs on the calling thread, then posts a Runnable through
 * postTask, so Track updates run one at a time in arrival order. Each new request builds a fresh
 * Track. Before that, the previous Track is reported as an episode switch if it reached real
 * playback. Release reports the session as a return and stops the thread. An optional heartbeat
 * reporter, switched on by remote config, receives network income, download speed and position
 * ticks.
 */
package com.youku.playerservice.statistics;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.Player;
import com.youku.playerservice.SimplePlayerAllEventListener;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.util.MappingTable;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.TLogUtil;
import com.youku.playerservice.util.Util;
import com.youku.playerservice.util.concurrent.Callable;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.PlayerErrorMsg;
import com.youku.uplayer.PlayerLoadingEndMsg;
import com.youku.uplayer.PlayerLoadingMsg;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.util.AntiTheftChainUtUtil;

/**
 * The listener is registered in the constructor. track stays null until the first onNewRequest
 * task runs, so callbacks that touch track rely on a request having started first.
 */
public class PlayerTrack {
    private Context context;
    private Activity activity;
    private Player player;
    /**
     * Connectivity snapshot taken when each new request's task runs; onGetVideoInfoFailed uses it
     * to choose the network error code.
     */
    private boolean networkAvailable;
    /**
     * Statistics for the current request, replaced on the handler thread by each onNewRequest
     * task, so a handler task sees the Track of the latest request queued ahead of it.
     */
    public Track track;
    /**
     * Set when the first pre-roll ad's prepare info (8001) is recorded, so later ad segments and
     * the following real-video prepare info (8002) are not recorded again; 8002 clears it.
     */
    private boolean preAdReported;
    /**
     * Null when the remote heartbeat switch is off; every use below checks for null.
     */
    private HeartBeatReporter heartBeatReporter;

    /**
     * Background thread that serialises the statistics work; started in the constructor and quit
     * in onRelease.
     */
    private final HandlerThread handlerThread = new HandlerThread("PlayerTrack-Thread");
    /**
     * Bound to the background thread's Looper, so posted Runnables run there one after another in
     * FIFO order.
     */
    private final Handler handler;

    /**
     * Asked "isAdShowing" to learn whether an ad is on screen; when it is unset, ads are treated
     * as not showing.
     */
    private Callable<String> adStateCallable;

    public PlayerTrack(Activity activity, Player player) {
        // getLooper returns null for a thread that was never started, so start must come before
        // the Handler is built.
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());

        this.player = player;
        this.activity = activity;

        // Keeps the application context, which outlives the Activity, for network checks, logging
        // and new Track instances.
        this.context = activity.getApplicationContext();
        // The same listener object receives both play events and statistics events.
        this.player.addPlayEventListener(this.playerListener);
        this.player.addPlayStatisticListener(this.playerListener);
        // Only the exact lowercase string "true" creates the heartbeat reporter; any other value
        // leaves it null.
        String heartBeatEnable = OrangeConfigProxy.getInstance().getConfig("player_common_config", "enable_heartbeat", "true");
        if (heartBeatEnable.equals("true")) {
            this.heartBeatReporter = new HeartBeatReporter(this.player);
        }
    }

    /**
     * Returns true only when the callable answers "true" in any letter case; a null answer or any
     * other text counts as not showing.
     */
    private boolean isAdShowing() {
        if (adStateCallable != null) {
            final String adShowing = adStateCallable.call("isAdShowing");
            return "true".equalsIgnoreCase(adShowing);
        }
        return false;
    }

    //判断是否为网络错误
    private static boolean isNetworkError(int what, int extra) {
        // Both conditions must hold: what must be one of five codes and extra must fall in a
        // network range. For example, what=1006 with extra=30500 is a network error, but what=1006
        // with extra=40000 is not, and what=400 never is.
        boolean isErrorWhat = false;
        if (what == 1006 || what == 1010 || what == 2004 || what == 1023 || what == 1111) {
            isErrorWhat = true;
        }
        boolean isNetworkExtra = false;
        if ((extra >= 30000 && extra < 40000) || (extra >= 11010 && extra <= 11017) || extra == 14000) {
            isNetworkExtra = true;
        }
        return isErrorWhat && isNetworkExtra;
    }


    /**
     * Each callback returns quickly on the player's thread. Values that can change are read first
     * and captured as finals, and the Track work itself is posted to the handler thread.
     */
    SimplePlayerAllEventListener playerListener = new SimplePlayerAllEventListener() {
        @Override
        public final void onRealVideoStart() {
            // Read before posting so the task records the video info current at the event, not
            // what the player holds when the task later runs.
            final SdkVideoInfo videoInfo = PlayerTrack.this.player.getVideoInfo();
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onRealVideoStart");
                    PlayerTrack.this.track.vvTrack.onRealVideoStart();
                    // suspend marks that real playback began; reportPlayReturnOrSwitch and
                    // trackVideoSwitch later check track.suspended to decide how to close out the
                    // session.
                    PlayerTrack.this.track.suspend();
                    PlayerTrack.this.track.startVpm(videoInfo);
                    AntiTheftChainUtUtil.utlog(AntiTheftChainClientType.Internal,
                            AntiTheftChainUtLogType.VODSTART, videoInfo.antiTheaftBean);
                }
            });
        }

        @Override
        public final void onStart() {
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onStart ");
                    PlayerTrack.this.player.getVideoInfo();
                    // resume continues the view timing when playback starts or prepares; onStop
                    // and onPause pause it.
                    PlayerTrack.this.track.vvTrack.resume();
                }
            });
        }

        @Override
        public final void onPreparing() {
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    PlayerTrack.this.player.getVideoInfo();
                    PlayerTrack.this.track.vvTrack.resume();
                }
            });
        }

        @Override
        public final void onStop() {
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    PlayerTrack.this.player.getVideoInfo();
                    PlayerTrack.this.track.vvTrack.pause();
                    // Bitrate and frame rate are captured at stop; a failure reading the frame
                    // rate is swallowed, so the pause and the bitrate are still kept.
                    PlayerTrack.this.track.vvTrack.avgVideoBitrate = PlayerTrack.this.player.getAvgVideoBitrate();
                    try {
                        PlayerTrack.this.track.vvTrack.videoFrameRate = PlayerTrack.this.player.getVideoFrameRate();
                    } catch (Exception ex) {
                    }
                }
            });
        }

        @Override
        public final void onError(final MediaPlayer mediaPlayer, final int what, final int extra, final int msg, final Object obj) {
            final SdkVideoInfo videoInfo = PlayerTrack.this.player.getVideoInfo();
            final PlayVideoInfo playVideoInfo = PlayerTrack.this.player.getPlayVideoInfo();
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onError  what=" + what + " extra=" + extra + "， msg =" + msg);
                    // This variant acts only on network errors: it logs them, attaches the message
                    // to the error track and reports through onPlayerError. The three-argument
                    // onError skips network errors, so those are reported here.
                    if (PlayerTrack.isNetworkError(what, extra)) {
                        Logger.d("[Statistics-Track]PlayerTrack", "播放器出现网络错误 MediaPlayer onError ，what=" + what + "， extra=" + extra + "， msg =" + msg);
                        TLogUtil.logPlayInfo(PlayerTrack.this.context, "播放器出现网络错误", what, extra, msg);
                        // For extra 14000 the raw message is stored in the shared MappingTable
                        // under key 14000 instead of being parsed into an error message.
                        if (extra == 14000) {
                            MappingTable.getInstance().put(14000, String.valueOf(obj));
                        } else if (obj != null) {
                            PlayerTrack.this.track.errorTrack.reportErrorMsg(PlayerErrorMsg.creat(String.valueOf(obj)));
                        }
                        PlayerTrack.this.track.onPlayerError(what, extra, playVideoInfo, videoInfo);
                    }
                    // Runs for every error, network or not, closing the VPM record.
                    PlayerTrack.this.track.stopVpm(videoInfo);
                }
            });
        }

        @Override
        public final boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
            final SdkVideoInfo videoInfo = PlayerTrack.this.player.getVideoInfo();
            final PlayVideoInfo playVideoInfo = PlayerTrack.this.player.getPlayVideoInfo();
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onError  what=" + what + " extra=" + extra);
                    TLogUtil.logPlayFlow("播放器出现错误 MediaPlayer onError what=" + what + " extra=" + extra);
                    // what 400 is left out entirely: no error report and no stopVpm.
                    if (what == 400) {
                        Logger.d("[Statistics-Track]PlayerTrack", "MEDIA_LOADING_NO_NETWORK, do not report");
                    } else {
                        if (!PlayerTrack.isNetworkError(what, extra)) {
                            PlayerTrack.this.track.onPlayerError(what, extra, playVideoInfo, videoInfo);
                        }
                        PlayerTrack.this.track.stopVpm(videoInfo);
                    }
                }
            });
            // Returns false once the work is queued, whatever the error was.
            return false;
        }

        @Override
        public final void onRelease() {
            final SdkVideoInfo sdkVideoInfo = PlayerTrack.this.player.getVideoInfo();
            final PlayVideoInfo playVideoInfo = PlayerTrack.this.player.getPlayVideoInfo();
            // Stop reason and state are captured now, so the posted report uses the values seen at
            // release time.
            final int releaseState = PlayerTrack.this.player.getStopReason();
            final int currentState = PlayerTrack.this.player.getCurrentState();
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    // isBack is true here, so the session is closed out as a return rather than a
                    // switch.
                    PlayerTrack.this.reportPlayReturnOrSwitch(true, currentState, releaseState, playVideoInfo, sdkVideoInfo);
                }
            });
            try {
                // quitSafely lets already queued messages, including the release report posted
                // just above, run before the looper stops. It exists only from API 18, so older
                // devices use quit. Once the looper has stopped, later posted tasks are not run.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    handlerThread.quitSafely();
                } else {
                    handlerThread.quit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onGetVideoInfoFailed(final VideoRequestError videoRequestError) {
            final SdkVideoInfo sdkVideoInfo = PlayerTrack.this.player.getVideoInfo();
            final PlayVideoInfo playVideoInfo = PlayerTrack.this.player.getPlayVideoInfo();
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    int netErrCode = 0;
                    final String code = Integer.toString(videoRequestError.getCode());
                    // networkAvailable was sampled when the request began; without connectivity
                    // the error carries net code 29200, otherwise 0.
                    if (!PlayerTrack.this.networkAvailable) {
                        netErrCode = 29200;
                    }
                    // The mapped code is stored in the extras before reportError is called. For
                    // example, request error 5000 is stored as "25000".
                    playVideoInfo.getExtras().putString("playCode", getErrorCode(code, videoRequestError));
                    PlayerTrack.this.track.reportError(playVideoInfo, sdkVideoInfo, new TrackVpmErrorInfo(videoRequestError, netErrCode));
                    PlayerTrack.this.track.sessionStarted = true;
                }
            });
        }

        // Prefers the mapped code from getError and falls back to the raw code string. For
        // example, 1006 maps to null, so "1006" is returned unchanged.
        private String getErrorCode(final String code, final VideoRequestError videoRequestError) {
            Logger.d("[Statistics-Track]PlayerTrack", "getErrorCode code=" + (code != null ? code : ""));
            final String error = getError(videoRequestError);
            if (error != null) {
                return error;
            }
            return code;
        }

        //部分错误码不转换；40000~49999原样返回，其余正数加20000
        private String getError(final VideoRequestError videoRequestError) {
            if (videoRequestError == null) {
                return null;
            }
            // Traced: 41234 gives "41234", 5000 gives "25000", 1010 gives null and -1 gives null.
            // A null result lets getErrorCode keep the raw code.
            final int code = videoRequestError.getCode();
            Logger.d("[Statistics-Track]PlayerTrack", "getError code=" + code);
            switch (code) {

                case 1006:
                case 1007:
                case 1009:
                case 1010:
                case 1023:
                case 1111:
                case 2004:
                case 3001:
                case 30000:
                case 1002: {
                    return null;
                }
                default: {
                    if (code >= 40000 && code < 50000) {
                        return String.valueOf(code);
                    }
                    if (code > 0) {
                        return String.valueOf(code + 20000);
                    }
                    return null;
                }
            }
        }

        @Override
        public final void onDropVideoFrames(final int dropSize) {
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    // Each dropped-frame callback counts as one event; dropSize plays no part in
                    // the count.
                    PlayerTrack.this.track.impairmentTrack.countEvent();
                }
            });
        }

        @Override
        public final void onStartLoading(final Object obj) {
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onStartLoading ----> obj:" + obj);
                    if (obj != null) {
                        // The loading payload is parsed from its string form; with a null payload
                        // the task only logs.
                        PlayerLoadingMsg playerLoadingMsg = PlayerLoadingMsg.creat(String.valueOf(obj));
                        PlayerTrack.this.track.errorTrack.reportLoadingMsg(playerLoadingMsg);
                    }
                }
            });
        }

        @Override
        public final void onStartLoading() {
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    // Loading while an ad is showing does not open an impairment interval.
                    if (PlayerTrack.this.isAdShowing()) {
                        Logger.d("[Statistics-Track]PlayerTrack", "adv onStartLoading, just show loading.");
                        return;
                    }
                    Logger.d("[Statistics-Track]PlayerTrack", "onStartLoading ");
                    PlayerTrack.this.track.impairmentTrack.startImpairment();
                }
            });
        }

        @Override
        public final void onEndLoading(final Object obj) {
            // Video info is read at the event. The end message, when present, goes to onLoadingEnd
            // before endImpairment closes the interval opened by startImpairment.
            final SdkVideoInfo vvInfo = PlayerTrack.this.player.getVideoInfo();
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onEndLoading ");
                    Logger.d(LogTag.TAG_PLAYER, "onEndLoading ----> obj:" + obj);
                    if (obj != null) {
                        final PlayerLoadingEndMsg playerLoadingEndMsg = PlayerLoadingEndMsg.creat(String.valueOf(obj));
                        PlayerTrack.this.track.onLoadingEnd(playerLoadingEndMsg);
                    }
                    PlayerTrack.this.track.impairmentTrack.endImpairment(vvInfo);
                }
            });
        }

        @Override
        public final void onTimeOut() {
            // A timeout closes the VPM record in the same way an error does.
            final SdkVideoInfo videoInfo = PlayerTrack.this.player.getVideoInfo();
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    PlayerTrack.this.track.stopVpm(videoInfo);
                }
            });
        }

        @Override
        public final void onVideoRealIpUpdate(final int index, final int ip) {
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onVideoRealIpUpdate:" + index + "  " + ip);
                    TLogUtil.logPlayFlow("视频播放第" + index + "分片，ip ：" + ip);
                    // This task reads video info on the handler thread, and with none available
                    // the update is dropped. The int IP is converted to text for the video info
                    // and recorded as an int against the segment index.
                    if (PlayerTrack.this.player.getVideoInfo() != null) {
                        PlayerTrack.this.player.getVideoInfo().setCdnIp(PlayerUtil.ipToString(ip));
                        PlayerTrack.this.player.getVideoInfo();
                        PlayerTrack.this.track.vvTrack.recordCdnIp(index, ip);
                    }
                }
            });
        }

        @Override
        public final void onReceivePlayByPreload(final String taskName) {
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "OnPreLoadPlayListener");
                    // Playback served from a preload switches the current Track on.
                    PlayerTrack.this.track.enabled = true;
                }
            });
        }

        @Override
        public final void onVideoCurrentIndexUpdate(final int segment) {
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onVideoCurrentIndexUpdate ------> " + segment);
                    PlayerTrack.this.track.vvTrack.setSegmentIndex(segment);
                }
            });
        }

        @Override
        public final void onCdnSwitch() {
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "setOnCdnSwitchListener ------> onCdnSwitch");
                    PlayerTrack.this.track.markEnded();
                }
            });
        }

        @Override
        public final void onNewRequest() {
            // Fires before a new play request. State is captured here; the task then closes out
            // the previous Track as a switch before building and starting a fresh one.
            Logger.d("[Statistics-Track]PlayerTrack", "onNewRequest");
            final SdkVideoInfo videoInfo = PlayerTrack.this.player.getVideoInfo();
            final int releaseState = PlayerTrack.this.player.getStopReason();
            final int currentState = PlayerTrack.this.player.getCurrentState();
            final PlayTimeTrack playTimeTrack = PlayerTrack.this.player.getPlayTimeTrack();
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    // Must run before track is replaced, because it works on the old Track.
                    PlayerTrack.this.trackVideoSwitch(currentState, releaseState, videoInfo);
                    PlayerTrack.this.track = new Track(PlayerTrack.this.context, PlayerTrack.this.player, PlayerTrack.this);
                    PlayerTrack.this.track.startSession();
                    // Connectivity is sampled once per request for later use by
                    // onGetVideoInfoFailed.
                    PlayerTrack.this.networkAvailable = Util.isNetworkAvailable(PlayerTrack.this.context);
                    PlayerTrack.this.track.vvTrack.markInitializeCallback();
                    if (playTimeTrack != null) {
                        PlayerTrack.this.player.getPlayTimeTrack().markPlayRequest();
                    }
                }
            });
        }

        @Override
        public final void onInfo(final int what, final int arg1, final int arg2, final Object obj, final long native_MainThread) {
            // Incremented on the calling thread for each loop play (3200). A missing key reads as
            // 0, so the first call stores 1.
            final PlayVideoInfo playVideoInfo = PlayerTrack.this.player.getPlayVideoInfo();
            final int loopPlayIndex = playVideoInfo.getExtras().getInt("loopPlayIndex");
            if (what == 3200) {
                playVideoInfo.getExtras().putInt("loopPlayIndex", loopPlayIndex + 1);
            }
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onInfo:" + what + " arg1:" + arg1 + " arg2:" + arg2 + " obj:" + obj + " native_MainThread:" + native_MainThread);
                    switch (what) {
                        // A loop restart replays the new-request and real-start callbacks from the
                        // handler thread. Each of them posts its own task, so the new Track is
                        // created by a later task, not inside this one.
                        case 3200: {
                            Logger.d("[Statistics-Track]PlayerTrack", "MEDIA_INFO_LOOP_PLAY is received " + obj);
                            onNewRequest();
                            onRealVideoStart();
                            break;
                        }
                        case 60001: {
                            Logger.d("[Statistics-Track]PlayerTrack", "MEDIA_INFO_HEARTBEAT_INCOMEINTERVAL is received " + arg1);
                            PlayerTrack.this.reportNetworkIncome(arg1);
                            break;
                        }
                        case 60002: {
                            Logger.d("[Statistics-Track]PlayerTrack", "MEDIA_INFO_HEARTBEAT_DOWNLOADSPEEDS is received " + obj);
                            PlayerTrack.this.reportDownloadSpeed(obj);
                            break;
                        }
                        case 8002: {
                            Logger.d(LogTag.TAG_TIME, "MEDIA_PREPARE_REAL_VIDEO_START obj:" + obj + "native_MainThread:" + native_MainThread);
                            Logger.d(LogTag.TAG_TIME, "IsPlayFromCache:" + arg1);
                            // arg1 and arg2 are kept in the extras as "isPlayFromCache" and
                            // "enableAASC", and arg2 is also passed to the heartbeat reporter.
                            playVideoInfo.getExtras().putInt("isPlayFromCache", arg1);
                            playVideoInfo.getExtras().putInt("enableAASC", arg2);
                            if (heartBeatReporter != null) {
                                heartBeatReporter.setAascEnabled(arg2);
                            }
                            // Real-video prepare info is recorded only when no pre-roll ad
                            // recorded it first, and then the flag is cleared for the next
                            // request. For example, the sequence 8001, 8001, 8002 records once, at
                            // the first 8001.
                            if (!preAdReported) {
                                PlayerTrack.this.track.vvTrack.onPrepareInfo(obj, native_MainThread);
                            }
                            preAdReported = false;
                            break;
                        }
                        case 8001: {
                            Logger.d(LogTag.TAG_TIME, "MEDIA_PREPARE_PRE_AD_START obj:" + obj + "native_MainThread:" + native_MainThread);
                            // Only the first ad of a pre-roll run records prepare info; repeats
                            // fall through to break.
                            if (!preAdReported) {
                                Logger.d(LogTag.TAG_TIME, "只在前贴广告第一贴解析底层上报的埋点");
                                PlayerTrack.this.track.vvTrack.onPrepareInfo(obj, native_MainThread);
                                preAdReported = true;
                                break;
                            }
                            break;
                        }
                    }
                }
            });
        }

        @Override
        public final void onCurrentPositionUpdate(final int currentPosition, final int buffer) {
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    // Each position tick gives the heartbeat reporter a chance to send; beatIfDue
                    // decides whether it does.
                    if (heartBeatReporter != null) {
                        heartBeatReporter.beatIfDue();
                    }
                    PlayerTrack.this.track.oneChangeTrack.onPositionChanged(currentPosition);
                }
            });
        }

        @Override
        public final void onPause() {
            final SdkVideoInfo videoInfo = PlayerTrack.this.player.getVideoInfo();
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    PlayerTrack.this.track.vvTrack.pause();
                }
            });
        }

        @Override
        public final void onRealVideoCompletion() {
            final SdkVideoInfo sdkVideoInfo = PlayerTrack.this.player.getVideoInfo();
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    Logger.d("[Statistics-Track]PlayerTrack", "onRealVideoCompletion ");
                    // Completion of the real video closes the VPM record.
                    PlayerTrack.this.track.stopVpm(sdkVideoInfo);
                }
            });
        }

        // This handler and the ones below also post their work through postTask, so it runs
        // after tasks that are already queued.
        @Override
        public final void onSeekStart() {
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    PlayerTrack.this.track.oneChangeTrack.markSeekStart();
                }
            });
        }

        @Override
        public final void onSeekComplete(final MediaPlayer mediaPlayer) {
            final SdkVideoInfo videoInfo = PlayerTrack.this.player.getVideoInfo();
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    // Video info captured when the seek completed is handed to the change tracker.
                    PlayerTrack.this.track.oneChangeTrack.onVideoInfoReady(videoInfo);
                }
            });
        }

        @Override
        public final void onQualityChangeSuccess() {
            PlayerTrack.this.player.getPlayVideoInfo();
            PlayerTrack.this.player.getVideoInfo();
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    // track is read when the task runs, so it is the Track of the latest request
                    // queued before this event.
                    PlayerTrack.this.track.reportCompletion(true);
                }
            });
        }

        @Override
        public final void onQualitySmoothChangeFail() {
            PlayerTrack.this.player.getPlayVideoInfo();
            PlayerTrack.this.player.getVideoInfo();
            PlayerTrack.this.postTask(new Runnable() {
                @Override
                public final void run() {
                    // false reports a failed smooth quality change; onQualityChangeSuccess reports
                    // true.
                    PlayerTrack.this.track.reportCompletion(false);
                }
            });
        }
    };

    //返回或者切集
    public final void reportPlayReturnOrSwitch(final boolean isBack, final int currentState, final int releaseState, final PlayVideoInfo playVideoInfo, final SdkVideoInfo sdkVideoInfo) {
        // With no Track, no request ever started, so there is nothing to report.
        if (this.track == null) {
            return;
        }
        final String returnType = isBack ? "返回" : "切集";
        playVideoInfo.getExtras().putString("playVideoInfo", returnType);
        // A currentState of 0 or 1 counts as leaving before video info succeeded. It is reported
        // as -998, and nothing else is reported.
        final boolean backBeforeGetVideoInfoSuccess = currentState == 0 || currentState == 1;
        // Pending error-track state is reset before any of the close-out reports below.
        this.track.errorTrack.reset();
        if (backBeforeGetVideoInfoSuccess) {
            playVideoInfo.getExtras().putString("playCode", "-998");
            this.track.reportError(playVideoInfo, sdkVideoInfo, null);
            return;
        }
        // This branch does not return, so a second report follows the -995 one, with either -997
        // or a release code.
        if (this.isAdShowing()) {
            playVideoInfo.getExtras().putString("playCode", "-995");
            this.track.reportError(playVideoInfo, sdkVideoInfo, null);
        }
        // Not suspended means real playback never began, because onRealVideoStart is what suspends
        // the Track; that case gives -997. Otherwise the stop reason chooses the code and the VPM
        // record is closed.
        if (!this.track.suspended) {
            playVideoInfo.getExtras().putString("playCode", "-997");
            this.track.reportError(playVideoInfo, sdkVideoInfo, null);
        } else {
            String playReturnType;
            // releaseState 1 gives -993, 2 gives -994 and any other value gives -991; for example,
            // stop reason 0 yields -991.
            if (releaseState == 2 || releaseState == 1) {
                if (releaseState == 1) {
                    playReturnType = "-993";
                } else {
                    playReturnType = null;
                    if (releaseState == 2) {
                        playReturnType = "-994";
                    }
                }
            } else {
                playReturnType = "-991";
            }
            playVideoInfo.getExtras().putString("playCode", playReturnType);
            this.track.reportError(playVideoInfo, sdkVideoInfo, null);
            this.track.stopVpm(sdkVideoInfo);
        }
    }

    private void reportNetworkIncome(final int netWorkIncome) {
        if (this.heartBeatReporter != null) {
            this.heartBeatReporter.setNetWorkIncome(netWorkIncome);
        }
    }

    private void reportDownloadSpeed(final Object netWorkSpeed) {
        if (this.heartBeatReporter != null) {
            this.heartBeatReporter.setNetWorkSpeed(netWorkSpeed);
        }
    }

    private void trackVideoSwitch(final int currentState, final int releaseState, final SdkVideoInfo sdkVideoInfo) {
        Logger.d("[Statistics-Track]PlayerTrack", "trackVideoSwitch ");
        // Only a Track that reached real playback is closed out; a Track that never started is
        // replaced without a report.
        if (this.track != null && this.track.suspended) {
            // Play type 3 skips the switch report but still stops the VPM record.
            if (sdkVideoInfo.getPlayType() != 3) {
                this.reportPlayReturnOrSwitch(false, currentState, releaseState, sdkVideoInfo.getPlayVideoInfo(), sdkVideoInfo);
            }
            this.track.stopVpm(sdkVideoInfo);
        }
    }

    /**
     * Every listener task goes through here, so their Track work runs in order on the one
     * background thread.
     */
    private void postTask(final Runnable runnable) {
        this.handler.post(runnable);
    }


    public final Player getPlayer() {
        return player;
    }
}
