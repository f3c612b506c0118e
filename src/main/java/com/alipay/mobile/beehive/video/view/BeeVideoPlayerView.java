/*
 * Wraps a native video view in a FrameLayout and adds a control layer built from plugins, gesture
 * and touch handling, mobile-network prompts and a single play report per play. Construction
 * builds a SightVideoPlayView in URL or lazy mode, wraps it in a BasePlayerProxy controller, and
 * wires up the state, gesture and touch callbacks. setPlayerConfig then inflates the plugins,
 * picks the touch listener and registers for network changes, so it must run before playback.
 * Player events arrive through PlayerStateListener, which updates the plugins and the shared
 * VideoReportEvent, then forwards to the BeeVideoPlayerListener, mostly through runOnUIThread.
 * Fields such as mDuration, mIsStopped, mPauseAction and mHasReported are shared between these
 * callbacks and the public play, pause and stop methods.
 */
package com.alipay.mobile.beehive.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.MotionEventCompat;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.VideoPlayParams;
import com.alipay.android.phone.mobilecommon.multimedia.widget.SightVideoPlayView;
import com.alipay.mobile.beehive.utils.BeeSystemUtils;
import com.alipay.mobile.beehive.utils.JSONUtils;
import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.beehive.utils.NetworkUtil;
import com.alipay.mobile.beehive.utils.event.BeeEventBus;
import com.alipay.mobile.beehive.utils.event.PlayerEvent;
import com.alipay.mobile.beehive.video.base.BasePlayerProxy;
import com.alipay.mobile.beehive.video.base.GestureHandle;
import com.alipay.mobile.beehive.video.base.SightVideoPlayController;
import com.alipay.mobile.beehive.video.base.UIConfig;
import com.alipay.mobile.beehive.video.base.VideoConfig;
import com.alipay.mobile.beehive.video.base.YoukuVideoPlayController;
import com.alipay.mobile.beehive.video.listeners.BeeVideoPlayerListener;
import com.alipay.mobile.beehive.video.listeners.IStateInfoListener;
import com.alipay.mobile.beehive.video.plugin.PluginManager;
import com.alipay.mobile.beehive.video.plugin.base.BaseUIPlugin;
import com.alipay.mobile.beehive.video.plugin.base.IPlayerPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.controls.StdToolbarPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.ErrorHintPlugin;
import com.alipay.mobile.beehive.video.plugin.plugins.prompts.MobileNetPromptPlugin;
import com.alipay.mobile.beehive.video.statistics.VideoReportEvent;
import com.alipay.mobile.beehive.video.statistics.VideoStatistics;
import com.alipay.mobile.beevideo.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * beehive view of video player.
 * @ingroup BeeVideo
 */
public class BeeVideoPlayerView extends FrameLayout {

    private static final String TAG = "BeeVideoPlayerView";

    /**
     * Action names passed to BeeVideoPlayerListener.playerToolbarAction; within this view only
     * ACTION_TOOLBAR_FULLSCREEN is sent, with the new fullscreen state as its value.
     */
    public static final String ACTION_CENTER_PLAY = "action_center_play";
    public static final String ACTION_TOOLBAR_PLAY = "action_toolbar_play";
    public static final String ACTION_TOOLBAR_MUTE = "action_toolbar_mute";
    public static final String ACTION_TOOLBAR_FULLSCREEN = "action_toolbar_fullscreen";
    public static final String ACTION_ERROR_REPLAY = "action_error_replay";
    public static final String ACTION_MOBILENET_PLAY = "action_mobilenet_play";

    /**
     * Container from the inflated layout into which PluginManager.inflatePlugins places the
     * control plugins, separate from the container that holds the native video view.
     */
    private FrameLayout mStreamContainer;
    private BeeVideoPlayerListener mPlayerListener;
    /**
     * Last known showing state of each auto-hide plugin, keyed by tag; it is filled only by
     * setControlsVisChanged and read by hasVisibleControls to decide whether a tap shows or hides
     * the controls.
     */
    private Map<String, Boolean> mControlVisibility = new HashMap<>();
    private Context mContext;
    //屏幕类型，默认为竖屏
    public int mScreenDirection = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    //是否全屏播放
    public boolean mIsFullScreen;

    //控制层View上各控件事件管理类
    private PluginManager mPluginManager;
    //播放器事件总线
    private BeeEventBus mEventBus;
    //播放核心代理类
    public BasePlayerProxy mVideoController;
    //视频播放器配置类
    private VideoConfig mVideoConfig;
    //UI控制类
    private UIConfig mUiConfig;
    //播放结束上报类
    private VideoReportEvent mReportEvent;
    //手势响应处理类
    public GestureHandle mGestureHandler;
    //本次播放是否已上报
    public boolean mHasReported = false;
    /**
     * Main-thread handler used by runOnUIThread when a callback arrives off the main looper.
     */
    private Handler mMainHandler;
    /**
     * Total length in milliseconds; onPrepared sets it only while it is still zero or negative,
     * and it feeds the gesture seek step, the progress plugins and the report.
     */
    private long mDuration;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private long mVideoFileSize = 0;
    /**
     * True until the first file-size callback with a mobile-net hint level above zero, and true
     * again after realStop; while it is true the network listener ignores every change.
     */
    private boolean mIsStopped = true;
    /**
     * Set during preload when the device is on mobile data and the hint level is 2 or more, so
     * onPrepared pauses with ACTION_NETWORK once the player is ready; onStopped clears it.
     */
    private boolean mPauseAfterPrepare = false;
    /**
     * When true, switching between Wi-Fi and mobile data neither shows the hint nor pauses or
     * resumes; onStopped clears it for the next play.
     */
    public boolean mAllowPlayIn4G = false;

    /**
     * Reason for the most recent pause; only ACTION_NETWORK and ACTION_DEFAULT let a switch back
     * to Wi-Fi resume playback.
     */
    private PauseAction mPauseAction = PauseAction.ACTION_DEFAULT;

    public enum PauseAction {
        ACTION_DEFAULT,  //默认暂停
        ACTION_USER,     //用户主动调用暂停
        ACTION_SEEK,     //正在seek的过程
        ACTION_NETWORK,  //网络原因导致的暂停
        ACTION_UI_PAUSED //在app退到后台后，UI自动调用暂停
    }

    //播放器类型，在播放前需确定播放器类型，播放过程中不能改变
    //0为URL模式，其他为LAZY模式
    private int mPlayerType;

    /**
     * Created only when the Context is an Activity; brightness and volume gestures and play start
     * and stop notifications are skipped while it is null.
     */
    private BeeSystemUtils mSystemUtils;

    /**
     * Constructors without a type argument pass mPlayerType, which still holds its default 0 at
     * this point, so they build a URL-mode player.
     */
    public BeeVideoPlayerView(Context context) {
        super(context);
        initViews(context, mPlayerType);
    }

    public BeeVideoPlayerView(Context context, int type) {
        super(context);
        initViews(context, type);
    }

    public BeeVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, mPlayerType);
    }

    public BeeVideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, mPlayerType);
    }

    /**
     * Builds the whole player once per view: helpers, the inflated layout, the native view, its
     * controller, and the gesture and touch listeners. Instance field initializers have already
     * run, so mNetworkListener exists here, but plugins are inflated only later by
     * setPlayerConfig.
     */
    private void initViews(Context context, int type) {
        LogUtils.debug(TAG, "initViews, type=" + type);
        mContext = context;

        mMainHandler = new Handler(Looper.getMainLooper());
        mPluginManager = new PluginManager(this);
        mEventBus = new BeeEventBus();
        mUiConfig = new UIConfig();
        mVideoConfig = new VideoConfig();
        mReportEvent = new VideoReportEvent();
        mPlayerType = type;
        // Plugins and the controller share this one report object, so both write into the same
        // record that reportEvent later sends.
        mPluginManager.setReportEvent(mReportEvent);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_bee_video_player_view, this);

        mStreamContainer = (FrameLayout) this.findViewById(R.id.fl_stream_play_content);

        FrameLayout flContainer = findViewById(R.id.fl_play_view_container);
        SightVideoPlayView playerView = null;
        // Any non-zero type selects lazy mode; the mode cannot change after construction because
        // the native view is built only here.
        if (type == 0) {
            LogUtils.debug(TAG, "initViews, Set TYPE_URL");
            VideoPlayParams playParams = new VideoPlayParams();
            playParams.mType = VideoPlayParams.TYPE_URL;
            playerView = new SightVideoPlayView(context, playParams);
        } else {
            LogUtils.debug(TAG, "initViews, Set TYPE_LAZY");
            VideoPlayParams playParams = new VideoPlayParams();
            playParams.mType = VideoPlayParams.TYPE_LAZY;
            playerView = new SightVideoPlayView(context, playParams);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The native view fills the play container, while the controls live in mStreamContainer
        // from the same layout.
        flContainer.addView(playerView, params);

        mVideoController = new SightVideoPlayController(playerView);

        mReportEvent.playerCore = "alipay";
        mVideoController.setReportEvent(mReportEvent);
        // PlayerStateListener receives every playback callback and drives the plugins, the report
        // and the outer listener.
        mVideoController.setStateInfoListener(new PlayerStateListener());
        mVideoController.setEventBus(mEventBus);
        mVideoController.setStateChangedListener(new BasePlayerProxy.IStateChangedListener() {
            @Override
            public void onStateChanged(final int curState, final int oldState) {
                if (mPlayerListener != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is checked again inside the task because
                            // setBeeVideoPlayerListener may set it to null before a posted task
                            // runs.
                            if (mPlayerListener != null) {
                                mPlayerListener.playerStateChanged(curState, oldState);
                            }
                        }
                    });
                }
            }
        });

        //手势事件处理
        mGestureHandler = new GestureHandle(new IPlayerPlugin.IGestureListener() {
            // Position where a horizontal drag began and the position it has reached, both in
            // milliseconds; onGestureEnd seeks only when they differ.
            long startPosition = 0;
            long currentPosition = 0;

            @Override
            public void onClicked(final Point touchPoint) {
                LogUtils.info(TAG, "onClicked, point=" + touchPoint);
                // Taps during an error or while buffering do nothing, which leaves the error or
                // buffering hint in place.
                if (mVideoController.isInError() || mVideoController.isBuffering()) {
                    LogUtils.debug(TAG, "onClicked, isInError or Buffering, return");
                    return;
                }

                // Toggles the controls: shows them if no auto-hide control is recorded as showing,
                // otherwise hides them; shown controls auto-hide only while playing.
                showOrHideAll("Gesture-onClicked", !hasVisibleControls(), isPlaying(), true);
                // With alwaysShowBottomBar the toolbar is shown again right after the toggle, so a
                // tap never leaves it hidden.
                if (mUiConfig != null && mUiConfig.alwaysShowBottomBar) {
                    showOrHideView("std_tool_bar", true, false, false);
                }
                if (mPlayerListener != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The controller maps the view coordinates into a second point, and
                            // the listener receives both points.
                            Point clickPos = mVideoController.getTouchPoint(touchPoint.x, touchPoint.y);
                            if (mPlayerListener != null) {
                                mPlayerListener.onViewClicked(touchPoint, clickPos);
                            }
                        }
                    });
                }
                // In fullscreen the system UI is hidden again after each tap.
                if (mIsFullScreen && mContext != null && mContext instanceof Activity) {
                    BeeSystemUtils.hideSystemUI((Activity) mContext);
                }
            }

            @Override
            public void onGestureStart(int type) {
                LogUtils.debug(TAG, "onScrollStart, type=" + type);
                if (mUiConfig != null && !mUiConfig.needGestureOper) {
                    return;
                }
                // Type 1 is the horizontal progress drag; when progress gestures are disabled, the
                // two positions are made equal so onGestureEnd will not seek.
                if (type == 1 && mUiConfig != null && !mUiConfig.needProgressGesture) {
                    currentPosition = startPosition;
                    return;
                }
                // For the length of the drag, the other controls and the buffering hint are hidden
                // and only the center gesture prompt is shown.
                startPosition = mVideoController.getCurrentPosition();
                currentPosition = startPosition;
                showOrHideAll("Gesture-onScrollStart", false, false,  false);
                showOrHideView("buffering_hint", false, false, false);
                showOrHideView("center_gesture_prompt", true, false, false);
                if (mIsFullScreen && mContext != null && mContext instanceof Activity) {
                    BeeSystemUtils.hideSystemUI((Activity) mContext);
                }
            }

            @Override
            public void onGestureEnd() {
                LogUtils.debug(TAG, "onScrollEnd");
                if (mUiConfig != null && !mUiConfig.needGestureOper) {
                    return;
                }
                showOrHideView("center_gesture_prompt", false, false, false);
                // A drag that ends where it began causes no seek; vertical brightness and volume
                // drags never change currentPosition, so they fall here.
                if (currentPosition != startPosition) {
                    long seekTarget = currentPosition;
                    LogUtils.debug(TAG, "onScrollEnd, Call seek to position = " + seekTarget);

                    // The listener is told the target position before the seek, together with the
                    // play duration accumulated in the report.
                    if (mPlayerListener != null) {
                        mPlayerListener.onProgressUpdate(seekTarget, mReportEvent.playDuration, mDuration);
                    }
                    mVideoController.seekTo(seekTarget);
                    // For a YoukuVideoPlayController, a target within 800 ms of the end is seeked
                    // to but play() is not called; for example, duration 60000 and target 59500
                    // leave 500, so the method returns.
                    if (mVideoController instanceof YoukuVideoPlayController && (mDuration - seekTarget < 800)) {
                        return;
                    }
                    // play() does nothing while the network prompt is showing, so in that case a
                    // drag only seeks.
                    play();
                }
            }

            @Override
            public void onGestureMove(int type, int direction, Point startPoint, float distanceX, float distanceY) {
                if (mUiConfig != null && !mUiConfig.needGestureOper) {
                    return;
                }
                if (type == 1) {
                    if (mUiConfig != null && !mUiConfig.needProgressGesture) {
                        return;
                    }
                    LogUtils.debug(TAG, "onScroll, type=HORIZONTAL, direction=" + direction + ", distanceX=" + distanceX);

                    //滑动调整视频进度
                    long delta = (long) (mDuration / 200f);
                    if (distanceX > 0) {
                        currentPosition += delta;
                        if (currentPosition > mDuration) {
                            currentPosition = mDuration;
                        }
                    } else if (distanceX < 0) {
                        currentPosition -= delta;
                        if (currentPosition < 0) {
                            currentPosition = 0;
                        }
                    }
                    // The center prompt gets mode 2 and the toolbar and slice bar get mode -1, so
                    // all three show the dragged position before any seek happens.
                    BaseUIPlugin view = mPluginManager.getPlugin("center_gesture_prompt");
                    if (view != null) {
                        view.updateProgress(currentPosition, mDuration, 2);
                    }
                    view = mPluginManager.getPlugin("std_tool_bar");
                    if (view != null) {
                        view.updateProgress(currentPosition, mDuration, -1);
                    }
                    view = mPluginManager.getPlugin("slice_progress_bar");
                    if (view != null) {
                        view.updateProgress(currentPosition, mDuration, -1);
                    }
                    return;
                }

                if (type == -1) {
                    LogUtils.debug(TAG, "onScroll, type=VERTICAL, direction=" + direction);
                    // Vertical drags split the video area at half its width: the left half changes
                    // brightness and the right half changes volume, each by the negated vertical
                    // distance, and the prompt shows the new value against a maximum of 100.
                    Point displaySize = mVideoController.getVideoSize();
                    if (startPoint.x <= displaySize.x / 2) {  //在左半屏，调节播放亮度
                        if (mSystemUtils != null) {
                            int brightness = mSystemUtils.adjustBrightness((int) -distanceY);
                            BaseUIPlugin view = mPluginManager.getPlugin("center_gesture_prompt");
                            if (view != null) {
                                view.updateProgress(brightness, 100, 0);
                            }
                        }
                    } else {  //在右半屏，调节播放音量
                        if (mSystemUtils != null) {
                            int volume = mSystemUtils.adjustVolume((int) -distanceY);
                            BaseUIPlugin view = mPluginManager.getPlugin("center_gesture_prompt");
                            if (view != null) {
                                view.updateProgress(volume, 100, 1);
                            }

                        }
                    }
                }
            }
        });
        mPluginManager.setGestureHandler(mGestureHandler);

        //NBVideoPlayerComponent非全屏时使用的触摸监听
        mTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                LogUtils.debug(TAG, "onTouch");
                if (mVideoController.isInError()
                        || mVideoController.isBuffering()) {
                    LogUtils.debug(TAG, "onTouch, isInError or Buffering, return");
                    // Returning mIsFullScreen consumes the event only in fullscreen and lets it
                    // pass on otherwise.
                    return mIsFullScreen;
                }
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    showOrHideAll("Gesture-onTouch", !hasVisibleControls(), isPlaying(), true);
                    if (mUiConfig != null && mUiConfig.alwaysShowBottomBar) {
                        showOrHideView("std_tool_bar", true, false, false);
                    }
                }
                if (mPlayerListener != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Point point = new Point((int) event.getX(), (int) event.getY());
                            if (mPlayerListener != null) {
                                mPlayerListener.onViewClicked(point, point);
                            }
                        }
                    });
                }
                return mIsFullScreen;
            }
        };

        if (mContext instanceof Activity) {
            mSystemUtils = new BeeSystemUtils((Activity)mContext);
        }

        LogUtils.debug(TAG, "initViews Finished");
    }

    private OnTouchListener mTouchListener;

    /**
     * 初始化视频播放器，业务方可通过视频播放器配置和UI配置来配置播放器所需参数。
     * @param videoConfig 视频播放器配置类
     * @param uiConfig UI控制类
     */
    public void setPlayerConfig(VideoConfig videoConfig, UIConfig uiConfig) {
        // Both configs are required; a null throws RuntimeException before any state changes.
        if (videoConfig == null || uiConfig == null) {
            throw new RuntimeException("setPlayerConfig, videoConfig or uiConfig is null!");
        }
        LogUtils.debug(TAG, "setPlayerConfig, videoConfig=" + videoConfig);
        LogUtils.debug(TAG, "setPlayerConfig, uiConfig=" + uiConfig);
        mVideoConfig = videoConfig;
        if (uiConfig != null) {
            mUiConfig = uiConfig;
        }

        // extraInfo keys override UI settings: bottomBarShowMode showWhenTap hides the bar at
        // start and alwaysShow keeps it on. A parse failure is only logged, and any assignments
        // made before it stay in place.
        if (videoConfig.extraInfo != null) {
            try {
                JSONObject extraInfo = videoConfig.extraInfo;
                String value = JSONUtils.getString(extraInfo, "bottomBarShowMode", "");
                if (!TextUtils.isEmpty(value)) {
                    if ("showWhenTap".equals(value)) {
                        mUiConfig.showBottomBarWhenStarted = false;
                    } else if ("alwaysShow".equals(value)) {
                        mUiConfig.alwaysShowBottomBar = true;
                    }
                }
                value = JSONUtils.getString(extraInfo, "seekBarForeColor", "");
                // seekBarForeColor is copied even when the key is absent, in which case the empty
                // default is stored.
                mUiConfig.seekbarForeColor = value;

                value = JSONUtils.getString(extraInfo, "festivalId", "");
                if (mReportEvent != null) {
                    mReportEvent.festivalId = value;
                }
            } catch (Exception e) {
                LogUtils.warn(TAG, "setPlayerConfig, parse extraInfo exception");
            }
        }
        mReportEvent.businessId = videoConfig.businessId;
        mReportEvent.videoVid = videoConfig.videoId;
        mReportEvent.productType = videoConfig.playMode;
        // The video id decides protocol and play way by prefix. https is tested before http
        // because every https id also starts with http; a leading slash means a local file, and
        // anything else counts as an id played over the net.
        if (!TextUtils.isEmpty(mReportEvent.videoVid)) {
            if (mReportEvent.videoVid.startsWith("https")) {
                mReportEvent.protoFormat = "https";
                mReportEvent.playWay = "net";
            } else if (mReportEvent.videoVid.startsWith("http")) {
                mReportEvent.protoFormat = "http";
                mReportEvent.playWay = "net";
            } else if (mReportEvent.videoVid.startsWith("rtmp")) {
                mReportEvent.protoFormat = "rtmp";
                mReportEvent.playWay = "net";
            } else if (mReportEvent.videoVid.startsWith("/")) {
                mReportEvent.protoFormat = "file";
                mReportEvent.playWay = "local";
            } else {
                mReportEvent.protoFormat = "id";
                mReportEvent.playWay = "net";
            }
        }

        // Plugins and the touch listener are set up before the controller receives the config.
        applyConfig(mUiConfig, mVideoConfig);
        mVideoController.setConfigure(mVideoConfig);
        // Removing before adding keeps repeated setPlayerConfig calls from registering the
        // listener twice.
        NetworkUtil.getInstance().removeNetworkListener(mNetworkListener);
        NetworkUtil.getInstance().addNetworkListener(mNetworkListener);
    }

    /**
     * 设置调用播放器的AppId和版本
     * @param appId String
     * @param appVersion String
     */
    public void setAppId(String appId, String appVersion) {
        LogUtils.debug(TAG, "setAppId, appId=" + appId);
        mVideoController.setAppInfo(appId, appVersion);
        mReportEvent.sourceAppId = appId;
    }

    private NetworkUtil.NetworkListener mNetworkListener = new NetworkUtil.NetworkListener() {
        @Override
        public final void onNetworkChanged(NetworkUtil.Network oldType, NetworkUtil.Network newType) {
            LogUtils.warn(TAG + "NetworkUtil", "onNetworkChanged, ot=" + oldType + ", nt=" + newType);
            // Changes are ignored when the controller opts out of network changes or the view
            // counts as stopped (see mIsStopped).
            if (mVideoController.isNetworkChangeIgnored() || mIsStopped) {
                return;
            }
            // Mobile networks are the ordinals from NETWORK_MOBILE_FAST up to but not including
            // NETWORK_NONE. Moving from Wi-Fi or no network to one of them shows the hint and, at
            // hint level 2 or more, pauses a playing video with ACTION_NETWORK.
            if ((oldType == NetworkUtil.Network.NETWORK_WIFI || oldType == NetworkUtil.Network.NETWORK_NONE) &&
                    (newType.ordinal() >= NetworkUtil.Network.NETWORK_MOBILE_FAST.ordinal() &&
                            newType.ordinal() < NetworkUtil.Network.NETWORK_NONE.ordinal())) {
                LogUtils.warn(TAG + "NetworkUtil", "onNetworkChanged, wifi switched to mobile net");
                if (mAllowPlayIn4G) {
                    return;
                }
                updateNetworkHint(true);
                if (isPlaying() && mUiConfig != null) {
                    if (mUiConfig.mobileNetHintLevel >= 2) {
                        pause(PauseAction.ACTION_NETWORK);
                    }
                }
            } else if (newType == NetworkUtil.Network.NETWORK_WIFI &&
                    (oldType.ordinal() >= NetworkUtil.Network.NETWORK_MOBILE_FAST.ordinal() &&
                            oldType.ordinal() < NetworkUtil.Network.NETWORK_NONE.ordinal())) {
                // Coming back to Wi-Fi from mobile data hides the hint and resumes only pauses
                // caused by the network or the default reason, never a user pause or a background
                // pause.
                LogUtils.warn(TAG + "NetworkUtil", "onNetworkChanged, mobile net switch to wifi");
                if (mAllowPlayIn4G) {
                    return;
                }
                updateNetworkHint(false);
                //只有因网络暂停或默认暂停的情况下才自动恢复播放
                if (isPaused() && (mPauseAction == PauseAction.ACTION_NETWORK || mPauseAction == PauseAction.ACTION_DEFAULT)) {
                    if (!mIsStopped) {
                        play();
                    }
                }
            }
        }
    };

    /**
     * Copies the app id and version from the controller into the video config before the plugins
     * are inflated with both configs. The NBVideoPlayerComponent business gets the plain touch
     * listener, and every other business gets full gesture handling.
     */
    private void applyConfig(UIConfig uiConfig, VideoConfig videoConfig) {
        videoConfig.appId = mVideoController.getAppId();
        videoConfig.appVersion = mVideoController.getAppVersion();

        mPluginManager.inflatePlugins(mContext, uiConfig, videoConfig, mStreamContainer);
        if ("NBVideoPlayerComponent".equals(videoConfig.businessId)) {
            mVideoController.setOnTouchListener(mTouchListener);
        } else {
            mVideoController.setOnTouchListener(mGestureHandler);
        }
    }

    /**
     * 开始视频播放
     */
    public void play() {
        LogUtils.debug(TAG, "play");
        // Playback is refused while the network prompt is showing.
        BaseUIPlugin networkHint = mPluginManager.getPlugin("network_prompt");
        if (networkHint != null && networkHint.isShowing()) {
            LogUtils.warn(TAG, "play when network hint is showing");
            return;
        }
        // Clearing mHasReported lets the next stop, completion or error send one new report.
        mHasReported = false;
        mVideoController.startPlay();
    }

    /**
     * 从指定的位置播放视频
     * @param time 起始位置
     */
    public void play(long time) {
        LogUtils.debug(TAG, "play, time=" + time);
        BaseUIPlugin networkHint = mPluginManager.getPlugin("network_prompt");
        if (networkHint != null && networkHint.isShowing()) {
            LogUtils.warn(TAG, "play when network hint is showing");
            return;
        }
        mHasReported = false;
        // The start time is narrowed to int milliseconds for the controller.
        mVideoController.startPlayFrom((int) time);
    }

    /**
     * 暂停视频播放
     */
    public void pause() {
        LogUtils.debug(TAG, "pause");
        // A plain pause counts as a user pause, so a later switch to Wi-Fi will not resume it.
        pause(PauseAction.ACTION_USER);
    }

    /**
     * 停止视频播放并销毁播放器
     */
    public void stop() {
        LogUtils.debug(TAG + "-ReleaseCall", "stop, this=" + this);
        // Marks the exit as user-initiated before realStop sends the report; if a report was
        // already sent for this play, it is not repeated.
        mReportEvent.exitWay = "userexit";
        realStop(true);
        LogUtils.debug(TAG + "-ReleaseCall", "stop finished, this=" + this);
    }

    /**
     * Marks the view as stopped, so network changes are ignored, stops the controller
     * (asynchronously when asked), and sends the play report at most once per play() call.
     */
    public void realStop(boolean asyncStop) {
        mIsStopped = true;
        mVideoController.stopPlay(asyncStop);
        reportEvent(mReportEvent);
    }

    /**
     * 释放资源
     */
    public void release() {
        LogUtils.debug(TAG + "-ReleaseCall", "release, this=" + this);
        // Plugins and the network listener are released in PlayerStateListener.onReleased, not
        // here.
        mVideoController.releasePlayer();
        LogUtils.debug(TAG + "-ReleaseCall", "release finished, this=" + this);
    }

    /**
     * 静音设置
     * @param isMute boolean,是否静音
     */
    public void mute(boolean isMute) {
        LogUtils.debug(TAG, "mute, mute=" + isMute);
        mVideoController.setMute(isMute);
        // The toolbar's mute icon is updated along with the controller so the two agree.
        IPlayerPlugin view = mPluginManager.getPlugin("std_tool_bar");
        if (view != null) {
            view.setMute(isMute);
        }
    }

    /**
     * 视频播放拖动到指定位置播放
     * @param pos long,指定播放位置（毫秒）
     */
    public void seek(long pos) {
        LogUtils.debug(TAG, "seek, time=" + pos);
        long value = pos;
        // Negative positions are clamped to 0; larger values go to the controller unchanged.
        if (value < 0) {
            value = 0;
        }
        mVideoController.seekTo(value);
    }

    /**
     * 设置倍速播放
     * @param val 播放速率
     */
    public void setPlayRate(float val) {
        LogUtils.debug(TAG, "setPlayRate, rate=" + val);
        mVideoController.setPlaybackRate(val);
    }

    public void setVideoRotation(int rotation) {
        mVideoController.setVideoRotation(rotation);
    }

    public int getPlayerType() {
        return mPlayerType;
    }

    /**
     * 是否正在播放
     * @return boolean,是否正在播放
     */
    public boolean isPlaying() {
        return mVideoController.isPlaying();
    }

    public void loadVideoThumb(String thumbUrl) {
        mVideoController.loadVideoThumb(thumbUrl);
    }

    public boolean isPaused() {
        return mVideoController.isPaused();
    }

    public Point getTouchPoint(int x, int y) {
        return mVideoController.getTouchPoint(x, y);
    }

    /**
     * 获取当前播放的位置
     * @return 当前位置（毫秒）
     */
    public long getCurrentPosition() {
        return mVideoController.getCurrentPosition();
    }

    /**
     * 获取视频时长
     * @return long，视频时长（毫秒）数
     */
    public long getDuration() {
        // Stays 0 until onPrepared sets it.
        return mDuration;
    }

    /**
     * 获取视频宽度
     * @return int，视频像素宽度
     */
    public int getVideoWidth() {
        return mVideoWidth;
    }

    /**
     * 获取视频高度
     * @return int，视频像素高度
     */
    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * 获取事件观察者
     * @return BeeEventBus
     */
    public BeeEventBus getEventBus() {
        return mEventBus;
    }

    /**
     * 获取视频播放大小
     * @return long，视频字节数
     */
    public long getVideoFileSize() {
        return mVideoFileSize;
    }

    /**
     * 设置播放监听器，用于回调播放状态。
     * @param playerListener BeeVideoPlayerListener
     */
    public void setBeeVideoPlayerListener(BeeVideoPlayerListener playerListener) {
        // The plugin manager gets the same listener, so both view callbacks and plugin actions
        // reach it.
        mPlayerListener = playerListener;
        mPluginManager.setBeeVideoPlayerListener(playerListener);
    }

    public void showOrHideView(String viewTAG, boolean isShow, boolean isAutoHide, boolean needAnim) {
        mPluginManager.showOrHideView(viewTAG, isShow, isAutoHide, needAnim);
    }

    /**
     * 给控制层View添加View
     * @param tag String
     * @param view BaseUIPlugin
     */
    public void addViewWithTAG(String tag, BaseUIPlugin view) {
        mPluginManager.addPlugin(tag, view);
    }

    /**
     * 控制层把某个View移除
     * @param tag String
     */
    public void removeViewWithTAG(String tag) {
        mPluginManager.removePlugin(tag);
    }

    /**
     * 暂停视频播放，并记录暂停原因
     * @param type PauseAction，暂停原因
     */
    public void pause(PauseAction type) {
        LogUtils.debug(TAG, "pause, type=" + type);
        // The reason is recorded before pausing so the network listener can later decide whether
        // to resume.
        mPauseAction = type;
        mVideoController.pausePlay();
    }

    /**
     * Showing the hint hides the main controls but keeps the close button, adds the top toolbar in
     * fullscreen, and calls onFirstFrameRendered directly on the calling thread. Hiding it removes
     * both network views and the fullscreen top toolbar.
     */
    private void updateNetworkHint(boolean show) {
        if (show) {
            showOrHideView("network_hint", true, true, true);
            showOrHideView("network_prompt", true, false, false);
            showOrHideAll("NetHint-showHint", false, false, false);
            showOrHideView("close_btn", true, false, false);
            if (mIsFullScreen) {
                showOrHideView("top_tool_bar", true, false, false);
            }
            if (mPlayerListener != null) {
                mPlayerListener.onFirstFrameRendered();
            }
        } else {
            showOrHideView("network_hint", false, false, false);
            showOrHideView("network_prompt", false, false, false);
            if (mIsFullScreen) {
                showOrHideView("top_tool_bar", false, false, false);
            }
        }
    }

    public int setWaterMarkInfo(final int wmType, final String wmPicUrl,
                                final int wmShowMode, final int wmShowAlpha,
                                final float wmShowLeft, final float wmShowTop,
                                final float wmShowScale) {
        return -1;
    }

    /**
     * Returns the control layer to its idle state after completion, stop or error. Plugins are
     * told playback ended, all controls and hints except the close button are hidden, and the
     * seekbar stays disabled until onPlaying enables it again.
     */
    private void resetControls() {
        LogUtils.debug(TAG, "resetControls");
        mPluginManager.notifySeeking();
        mPluginManager.updateProgress2(mDuration);
        mPluginManager.notifyPlaying(false);

        showOrHideView("std_tool_bar", false, false, false);
        showOrHideView("slice_progress_bar", false, false, false);
        showOrHideView("center_play_btn", false, false, false);
        showOrHideView("close_btn", true, false, false);
        showOrHideView("buffering_hint", false, false, false);
        showOrHideView("error_hint", false, false, false);
        showOrHideView("network_prompt", false, false, false);
        updateNetworkHint(false);
        setSeekbarEnabled(false);
    }

    /**
     * 更改控制面板，传入参数为ACTION字符串
     * @param action String
     * @param show Boolean
     */
    public void showOrHideAll(String action, boolean show, boolean isAutoHide, boolean needAnim) {
        // Applies one visibility to the toolbar, center play button and close button; the top
        // toolbar follows only in fullscreen and is hidden otherwise.
        LogUtils.debug(TAG, "showOrHideAll, Action=" + action + ", show=" + show);
        showOrHideView("std_tool_bar", show, isAutoHide, needAnim);
        showOrHideView("center_play_btn", show, isAutoHide, needAnim);
        showOrHideView("close_btn", show, isAutoHide, needAnim);

        if (mIsFullScreen) {
            showOrHideView("top_tool_bar", show, isAutoHide, needAnim);
        } else {
            showOrHideView("top_tool_bar", false, false, false);
        }
    }

    /**
     * 设置插件是否显示属性改变通知Controller层
     * @param isShow boolean，是否显示
     * @param plugin BaseUIPlugin
     * @param tag String
     */
    public void setControlsVisChanged(boolean isShow, BaseUIPlugin plugin, String tag) {
        // The isShow argument is only logged; the stored value is the plugin's own isShowing(),
        // and only auto-hide plugins are tracked.
        if (plugin == null || TextUtils.isEmpty(tag)) {
            return;
        }
        final boolean isControlShowing = plugin.isShowing();
        final boolean isAutoHide = plugin.isAutoHide();
        LogUtils.debug(TAG, "setControlsVisChanged, tag=" + tag + ", isControlShowing=" + isControlShowing +
                ", isShow=" + isShow + ", isAutoHide=" + isAutoHide);
        if (isAutoHide) {
            mControlVisibility.put(tag, isControlShowing);
        }
    }

    /**
     * An empty map means no controls are known to be showing, so a tap will show them; otherwise
     * any true entry makes the result true.
     */
    private boolean hasVisibleControls() {
        if (mControlVisibility.size() == 0) {
            return false;
        }
        boolean hasVisible = false;
        Set<String> keys = mControlVisibility.keySet();
        if (keys != null) {
            for (String key: keys) {
                Boolean isShown = mControlVisibility.get(key);
                hasVisible |= isShown;
            }
        }
        return hasVisible;
    }

    /**
     * Only a StdToolbarPlugin has a seekbar to toggle; any other plugin under this tag is left
     * alone.
     */
    private void setSeekbarEnabled(boolean enabled) {
        IPlayerPlugin view = mPluginManager.getPlugin("std_tool_bar");
        if (view != null && view instanceof StdToolbarPlugin) {
            ((StdToolbarPlugin) view).setSeekbarEnabled(enabled);
        }
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    public void setScreenDirection(int direction) {
        mScreenDirection = direction;
    }

    public int getScreenDirection() {
        return mScreenDirection;
    }

    /**
     * 切换视频全屏/小屏播放，需要注意插件的兼容性
     * @param fullscreen 是否全屏播放
     */
    public void switchFullScreen(final boolean fullscreen) {
        // Runs on the main thread and returns early when the state already matches, so the
        // listener, toolbar and event bus see each change once.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "switchFullScreen, current mIsFullScreen=" +
                        mIsFullScreen + ", request fullscreen=" + fullscreen);
                if (mIsFullScreen == fullscreen) {
                    return;
                }

                mIsFullScreen = fullscreen;
                if (mPlayerListener != null) {
                    mPlayerListener.playerToolbarAction(ACTION_TOOLBAR_FULLSCREEN, mIsFullScreen);
                }
                IPlayerPlugin view = mPluginManager.getPlugin("std_tool_bar");
                if (view != null && view instanceof StdToolbarPlugin) {
                    ((StdToolbarPlugin) view).setFullScreen(mIsFullScreen);
                }

                // NBVideoPlayerComponent uses the plain touch listener in the small screen and
                // gesture handling in fullscreen; other businesses always use gestures.
                if ((mVideoConfig != null) && ("NBVideoPlayerComponent".equals(mVideoConfig.businessId))) {
                    if (!mIsFullScreen) {
                        mVideoController.setOnTouchListener(mTouchListener);
                    } else {
                        mVideoController.setOnTouchListener(mGestureHandler);
                    }
                } else {
                    mVideoController.setOnTouchListener(mGestureHandler);
                }

                if (mIsFullScreen) {
                    // The top toolbar auto-hides unless the network prompt is showing, in which
                    // case it stays visible alongside the prompt.
                    showOrHideView("top_tool_bar", true, !isControlShowing("network_prompt"), false);
                }

                // Plugins that listen on the event bus learn about the new screen mode through
                // screen_mode_changed.
                if (mEventBus != null) {
                    PlayerEvent playerEvent = new PlayerEvent("beebus://ui/screen_mode_changed");
                    mEventBus.dispatchEvent(playerEvent);
                }
            }
        });
    }

    /**
     * Hides without animation, and only if the plugin is currently shown.
     */
    private void hideViewByTag(String tag) {
        BaseUIPlugin view = mPluginManager.getPlugin(tag);
        if (view != null && view.isShowing()) {
            view.hideControl(false);
        }
    }

    public boolean isControlShowing(String tag) {
        BaseUIPlugin view = mPluginManager.getPlugin(tag);
        return (view != null && view.isShowing());
    }

    /**
     * Runs the task at once when already on the main thread and otherwise posts it to the main
     * handler; a null task is dropped.
     */
    protected void runOnUIThread(Runnable task) {
        if (task == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            task.run();
        } else {
            mMainHandler.post(task);
        }
    }

    /**
     * mHasReported keeps stop, completion and error from reporting the same play twice; play()
     * resets it.
     */
    private void reportEvent(VideoReportEvent reportEvent) {
        if (!mHasReported) {
            VideoStatistics.reportOnePlay(reportEvent);
            mHasReported = true;
        }
    }

    /**
     * 播放核心状态监听
     */
    private final class PlayerStateListener implements IStateInfoListener {

        /**
         * Each progress callback updates both progress plugins, clears the buffering, placeholder
         * and error hints, refreshes the report, handles self-looping and forwards the position to
         * the listener.
         */
        @Override
        public void onProgressUpdate(final long position, long buf) {
            LogUtils.debug(TAG, "onProgressUpdate, val=" + position);
            IPlayerPlugin view = mPluginManager.getPlugin("std_tool_bar");
            if (view != null) {
                view.updateProgress(position, buf, mDuration, -1);
            }
            view = mPluginManager.getPlugin("slice_progress_bar");
            if (view != null) {
                view.updateProgress(position, buf, mDuration, -1);
            }
            hideViewByTag("buffering_hint");
            hideViewByTag("place_holder");
            hideViewByTag("error_hint");
            // Play time is counted as 500 ms per progress callback, so the reported playDuration
            // equals the number of callbacks times 500.
            mReportEvent.playDuration += 500;
            mReportEvent.avgVideoBitrate = mVideoController.getBufferProgress();
            mReportEvent.avgVideoFps = mVideoController.getPlayProgress();
            mReportEvent.videoDuration = mDuration;
            // Self-looping needs a non-negative start and a stop past the start, and once progress
            // passes the stop it seeks back; for example, with start 2000 and stop 8000, a
            // callback at 8200 seeks to 2000.
            if (mVideoConfig.selfLooping && (mVideoConfig.loopingStartPos >= 0) &&
                    (mVideoConfig.loopingStopPos > mVideoConfig.loopingStartPos)) {
                if (position > mVideoConfig.loopingStopPos) {
                    LogUtils.info(TAG, "onProgressUpdate, Self Looping reach end point");
                    mVideoController.seekTo(mVideoConfig.loopingStartPos);
                }
            }
            if (mPlayerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerListener != null) {
                            mPlayerListener.onProgressUpdate(position, mReportEvent.playDuration, mDuration);
                        }
                    }
                });
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, Bundle bundle) {
            LogUtils.debug(TAG, "onVideoSizeChanged, " + width + "x" + height);
            // Width and height are kept for the getters and reported as a definition string such
            // as 1280x720.
            mVideoWidth = width;
            mVideoHeight = height;
            mReportEvent.videoDefinition = width + "x" + height;
            if (mPlayerListener != null) {
                mPlayerListener.onVideoSizeChanged(mVideoWidth, mVideoHeight, null);
            }
        }

        @Override
        public void onVideoFileSizeChanged(long size) {
            LogUtils.debug(TAG, "onVideoFileSizeChanged, fileSize=" + size);
            mVideoFileSize = size;
            // The mobile-net prompt is given the file size along with showFlowRate; the cast
            // assumes the plugin under this tag is a MobileNetPromptPlugin.
            if (mPluginManager.getPlugin("network_prompt") != null) {
                ((MobileNetPromptPlugin) mPluginManager.getPlugin("network_prompt")).setFlowRate(mUiConfig.showFlowRate, size);
            }
            //没开始播放，预加载阶段
            if (mIsStopped && mUiConfig.mobileNetHintLevel > 0) {
                // The first file-size report after a stop marks playback as started, which
                // activates the network listener; this runs only when the hint level is above
                // zero.
                mIsStopped = false;
                NetworkUtil.getInstance();
                boolean onMobileNetwork = false;
                // Only the three mobile network types count; Wi-Fi, no network or any other type
                // leaves the hint hidden.
                switch (NetworkUtil.getNetworkType(mContext)) {
                    case NETWORK_MOBILE_FAST:
                    case NETWORK_MOBILE_MIDDLE:
                    case NETWORK_MOBILE_SLOW:
                        onMobileNetwork = true;
                        break;
                }
                if (onMobileNetwork) {
                    // Level 2 or more also pauses once the player is prepared; level 1 only shows
                    // the hint.
                    if (mUiConfig.mobileNetHintLevel >= 2) {
                        mPauseAfterPrepare = true;
                    }
                    updateNetworkHint(true);
                }
            }
        }

        @Override
        public boolean onInfo(final int what, String actionCode, final Bundle bundle) {
            LogUtils.debug(TAG, "onInfo, var=" + what);
            if (mPlayerListener != null) {
                mPlayerListener.onPlayerInfo(what, actionCode, bundle);
            }
            // Reports the info as handled whether or not a listener exists.
            return true;
        }

        @Override
        public void onSeekStart() {
            LogUtils.debug(TAG, "onSeekStart");
            showOrHideView("close_btn", true, false, false);
            if (mPlayerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerListener != null) {
                            mPlayerListener.playerSeeking();
                        }
                    }
                });
            }
        }

        @Override
        public void onSeekComplete(final Bundle bundle) {
            LogUtils.debug(TAG, "onSeekComplete");
            mPluginManager.notifySeeking();
            if (mPlayerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerListener != null) {
                            mPlayerListener.playerSeekComplete(true);
                        }
                    }
                });
            }
        }

        @Override
        public void onRealVideoStart() {
            LogUtils.debug(TAG, "onRealVideoStart");
            if (mPlayerListener != null) {
                runOnUIThread(new Runnable() {
                    public void run() {
                        if (mPlayerListener != null) {
                            mPlayerListener.onFirstFrameRendered();
                        }
                    }
                });
            }
        }

        @Override
        public void onBufferingStart() {
            LogUtils.debug(TAG, "onBufferingStart");
            // The buffering hint appears only once playback is playing or paused, not during the
            // initial load; the center play button is hidden in either case.
            if (mVideoController.isPlaying() || mVideoController.isPaused()) {
                showOrHideView("buffering_hint", true, false, false);
            }
            showOrHideView("center_play_btn", false, false, false);
            if (mPlayerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerListener != null) {
                            mPlayerListener.playerBuffering();
                        }
                    }
                });
            }
        }

        @Override
        public void onBufferingUpdate(int type, Bundle bundle) {
            LogUtils.debug(TAG, "onBufferingUpdate, var1=" + type);
        }

        @Override
        public void onBufferingComplete(Bundle bundle) {
            LogUtils.debug(TAG, "onBufferingComplete");
            showOrHideView("buffering_hint", false, false, false);
            if (mPlayerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerListener != null) {
                            mPlayerListener.playerBufferingEnd();
                        }
                    }
                });
            }
        }

        @Override
        public void onInited() {
            LogUtils.debug(TAG, "onInited");
        }

        @Override
        public void onPrepared(final Bundle bundle) {
            LogUtils.debug(TAG, "onPrepared, bundle=" + bundle);
            mReportEvent.status = "success";
            mReportEvent.statusCode = 0;
            if (bundle != null) {
                // The core's duration wins. The bundle value defaults to 100 when the key is
                // missing, and only a non-positive value falls back to the configured length in
                // seconds; for example, videoDuration 15 gives 15000. Once the duration is
                // positive, later prepares keep that first value.
                if (mDuration <= 0) {  //优先使用播放核心的duration
                    mDuration = bundle.getLong("duration", 100);
                    if (mDuration <= 0) {  //如播放核心返回有误，使用配置中的duration数据
                        mDuration = mVideoConfig.videoDuration * 1000L;
                    }
                }
                //若循环结束点大于总时长，则取总时长为结束点
                if (mVideoConfig.selfLooping && (mVideoConfig.loopingStopPos > mDuration)) {
                    mVideoConfig.loopingStopPos = mDuration;
                }
                LogUtils.debug(TAG, "onPrepared, duration=" + mDuration);

                IPlayerPlugin view = mPluginManager.getPlugin("std_tool_bar");
                if (view != null) {
                    // The toolbar starts at position 0 with the duration, the mute state and the
                    // buttons to show; the control bar shows only when both showControlBar and
                    // needBottomToolbar are set.
                    Bundle initBundle = new Bundle();
                    initBundle.putLong("timePos", 0);
                    initBundle.putLong("duration", mDuration);
                    initBundle.putBoolean("isMute", mVideoController.isMuted());
                    initBundle.putBoolean("showControlBar", mUiConfig.showControlBar && mUiConfig.needBottomToolbar);
                    initBundle.putBoolean("showMute", mUiConfig.showMuteBtn);
                    initBundle.putBoolean("showFullScreen", mUiConfig.showFullScreenBtn);
                    initBundle.putBoolean("showPlayBtn", mUiConfig.showPlayBtn);
                    initBundle.putBoolean("isFullScreen", mIsFullScreen);
                    //底部控制条背景颜色变化
                    if (mUiConfig.useUserBackground && view instanceof StdToolbarPlugin) {
                        ((StdToolbarPlugin) view).setToolbarBackground(mUiConfig.bottomBackground);
                    }

                    view.setInitParams(initBundle);
                }

                // playerPrepared is sent only when the bundle is non-null.
                runOnUIThread(new Runnable() {
                    public void run() {
                        if (mPlayerListener != null) {
                            mPlayerListener.playerPrepared(bundle);
                        }
                    }
                });
            }

            // Applies the preload decision made in onVideoFileSizeChanged, once, so on mobile data
            // the video waits after preparing.
            if (mPauseAfterPrepare) {
                mPauseAfterPrepare = false;
                pause(PauseAction.ACTION_NETWORK);
            }
        }

        @Override
        public void onPlaying() {
            LogUtils.debug(TAG, "onPlaying");
            if (mSystemUtils != null) {
                mSystemUtils.onPlayStart();
            }
            mPluginManager.notifyPlaying(true);
            // Re-enables the seekbar that resetControls disabled.
            setSeekbarEnabled(true);
            if (mPlayerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerListener != null) {
                            mPlayerListener.playerPlaying();
                        }
                    }
                });
            }
        }

        @Override
        public void onPaused() {
            LogUtils.debug(TAG, "onPaused");
            if (mSystemUtils != null) {
                mSystemUtils.onPlayStop();
            }
            mPluginManager.notifyPlaying(false);
            if (mPlayerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerListener != null) {
                            mPlayerListener.playerPaused();
                        }
                    }
                });
            }
        }

        @Override
        public void onCompletion(Bundle bundle) {
            LogUtils.debug(TAG, "onCompletion");
            // Completion becomes the exit reason, and the play report is sent if it has not been
            // sent already.
            mReportEvent.exitWay = "completion";
            reportEvent(mReportEvent);
            if (mPlayerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerListener != null) {
                            mPlayerListener.playerPlayCompletion();
                        }
                    }
                });
            }
            mPluginManager.notifySeeking();
            // Self-looping restarts from the loop start; whole-video looping seeks to 0 on a
            // SightVideoPlayController and calls play() on other controllers; without looping, the
            // controls are reset.
            if (mVideoConfig.selfLooping && (mVideoConfig.loopingStartPos >= 0)) {
                LogUtils.debug(TAG, "onCompletion, start from " + mVideoConfig.loopingStartPos);
                mVideoController.startPlayFrom((int) mVideoConfig.loopingStartPos);
            } else if (mVideoConfig.isLooping) {  //整个视频循环,需要恢复进度条位置0
               if (mVideoController instanceof SightVideoPlayController) {
                   mVideoController.seekTo(0);
               } else {
                   play();
               }
            } else {  //视频播放结束，关闭控制面板
                resetControls();
                if (mSystemUtils != null) {
                    mSystemUtils.onPlayStop();
                }
            }
        }

        @Override
        public void onStopped() {
            LogUtils.debug(TAG, "onStopped");
            if (mSystemUtils != null) {
                mSystemUtils.onPlayStop();
            }
            mPluginManager.notifyPlaying(false);
            // A stop resets the controls, then clears the pending preload pause and the
            // mobile-data permission, so the next play is again subject to the mobile-data hint,
            // and posts player_stopped on the event bus.
            resetControls();
            if (mPlayerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerListener != null) {
                            mPlayerListener.playerStopped();
                        }
                    }
                });
            }
            mPauseAfterPrepare = false;
            mAllowPlayIn4G = false;
            mEventBus.dispatchEvent(new PlayerEvent("beebus://playerinfo/player_stopped"));
        }

        @Override
        public void onReleased() {
            LogUtils.debug(TAG, "onReleased, release controls now!");
            // Releases all plugins and removes the network listener that setPlayerConfig added.
            mPluginManager.releaseAllPlugins();
            NetworkUtil.getInstance().removeNetworkListener(mNetworkListener);
        }

        @Override
        public void onError(final int code, final String msg, final Bundle bundle, boolean isUpsError) {  //code=错误类型 msg=播放核心错误码 isUpsError：是否为ups错误
            LogUtils.error(TAG, "onError, code=" + code + ", msg=" + msg + ", isUpsError=" + isUpsError);
            mReportEvent.status = "fail";
            mReportEvent.statusCode = code;
            // UPS errors are reported with status code 0; other errors report the error type as
            // the status code.
            if (isUpsError) {
                mReportEvent.statusCode = 0;
            }
            int coreErrorCode = code;  //播放核心错误码
            // msg is parsed as the core's numeric code, so msg "1002" gives 1002, while a
            // non-numeric msg leaves the error type as the description.
            try {
                coreErrorCode = Integer.parseInt(msg);
            } catch (Exception e) {
                LogUtils.exception(TAG, e);
            }
            mReportEvent.statusCodeDesc = coreErrorCode;
            reportEvent(mReportEvent);
            //显示错误提示信息
            IPlayerPlugin view = mPluginManager.getPlugin("error_hint");
            // Only an ErrorHintPlugin receives the codes.
            if (view != null && view instanceof ErrorHintPlugin) {
                ((ErrorHintPlugin) view).setErrorHint(code, coreErrorCode);
            }
            // Controls and the network hint are cleared before the error view is shown, so nothing
            // hides that view afterwards.
            resetControls();
            updateNetworkHint(false);

            // A registered placeholder takes precedence over the error hint.
            if (mPluginManager.getPlugin("place_holder") != null) {   //播放失败，显示占位图
                showOrHideView("place_holder", true, false, false);
            } else {
                showOrHideView("error_hint", true, false, false);
            }

            if (mPlayerListener != null) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerListener != null) {
                            mPlayerListener.playerError(code, msg, bundle);
                        }
                    }
                });
            }
            // This stop sends no second report because reportEvent has already run; the stop is
            // synchronous only for NBVideoPlayerComponent.
            realStop(!"NBVideoPlayerComponent".equals(mVideoConfig.businessId));
        }
    }
}
