/*
 * Hosts a live RTMP push inside a FrameLayout and turns the push engine's callbacks into numeric
 * codes for an ILiveListener and for PushStatistics. setLiveConfig asks for camera and then
 * microphone permission. Once both are granted, setupPushView creates the LivePushView child,
 * wires its error, state and network listeners, applies the config and starts preview. A single
 * LiveStateUtils is the shared gate: each transition goes through checkState, and a step whose
 * state switch is refused is skipped. When the engine reports prepared, handlePrepared applies
 * mute and may begin pushing. After that, start, pause, resume and stop drive the engine and
 * report a push event when their switch is accepted.
 */
package com.alipay.mobile.beehive.live.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alipay.mobile.beevideo.R;
import com.alipay.mobile.beehive.live.config.LivePushConfig;
import com.alipay.mobile.beehive.live.listeners.ILiveListener;
import com.alipay.mobile.beehive.live.statistics.PushReportEvent;
import com.alipay.mobile.beehive.live.statistics.PushStatistics;
import com.alipay.mobile.beehive.live.utils.LogUtils;
import com.alipay.mobile.nebula.permission.H5PermissionCallback;
import com.alipay.mobile.nebula.util.H5NetworkUtil;
import com.alipay.mobile.nebula.util.H5Utils;

public class BeeLivePushView extends FrameLayout {

    private static final String TAG = "BeeLivePushView";
    private Context context;
    /**
     * Set only when the constructing context is an Activity and null otherwise; both permission
     * requests pass it as it is.
     */
    private Activity activity;
    private LivePushView pushView;
    private LivePushConfig pushConfig;
    private LiveStateUtils stateUtils;
    private ILiveListener liveListener;
    /**
     * Opaque value kept for callers through setKey and getKey; nothing in this class reads it.
     */
    private String key;
    /**
     * Copied into every built event as sourceAppId, so events built before setAppInfo carry null
     * there.
     */
    private String appId;

    /**
     * Becomes true only at the end of a fully successful setupPushView, so any early return leaves
     * it false and a later setLiveConfig or start runs setup again. Nothing in this class resets
     * it.
     */
    private boolean initialized;   //是否初始化过
    /**
     * Together with micOpened, this makes the 1101 and 1102 state notifications fire once per
     * session; setupPushView and stop clear both flags so the next open notifies again.
     */
    private boolean cameraOpened;
    private boolean micOpened;

    public BeeLivePushView(Context context) {
        super(context);
        initView(context);
    }

    public BeeLivePushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BeeLivePushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from every constructor, so stateUtils exists before any config is set and isPushing can
     * be called at once.
     */
    private void initView(Context context) {
        this.context = context;
        if (context != null && context instanceof Activity) {
            this.activity = (Activity) context;
        }
        LayoutInflater.from(context).inflate(R.layout.layout_live_push_view, this);
        this.stateUtils = new LiveStateUtils();
    }

    /**
     * 设置业务方信息
     * @param appId 业务方(APP)ID
     */
    public void setAppInfo(String appId, String appVersion) {
        LogUtils.info(TAG, "setAppInfo, appId=" + appId + ", appVersion=" + appVersion);
        // appVersion is logged but not stored.
        this.appId = appId;
    }

    /**
     *  设置监听器
     */
    public void setLiveListener(ILiveListener listener) {
        this.liveListener = listener;
    }

    /**
     * 设置推流配置，获得相机和麦克风权限后初始化推流视图
     */
    public void setLiveConfig(LivePushConfig pushConfig) {
        // The config is stored before permission is asked. The callback, which may run later,
        // reads the field, so it picks up any config set in the meantime.
        this.pushConfig = pushConfig;
        // When permission is refused, the listener has already received -1300 or -1301, and no
        // push view is created.
        requestCameraAndMicPermission(new H5PermissionCallback() {
            @Override
            public void onRequestPermissionsResult(boolean hasPermission) {
                LogUtils.debug(TAG, "setLiveConfig, request Permission, granted=" + hasPermission);
                if (hasPermission) {
                    setupPushView(BeeLivePushView.this.pushConfig);
                }
            }
        });
    }

    private void setupPushView(LivePushConfig pushConfig) {
        // Calls after a successful setup do nothing. State 1001 is entered without notifying the
        // listener, and setup stops if stateUtils refuses that switch.
        if (initialized) return;
        if (!checkState(1001, false)) return;
        //监控相关变量初始化
        cameraOpened = false;
        micOpened = false;
        pushView = new LivePushView(context, context);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(pushView, layoutParam);

        // A null config or an empty pushUrl ends setup here with -1000; onPushError then also
        // moves the state to 1005.
        if (!isConfigValid(pushConfig)) {
            onPushError(-1000, "Param Invalid");
            return;
        }
        // Every engine error goes through onPushError with a fixed negative code. Besides the
        // listener call, each one therefore also produces a 10085 failure event in PushStatistics.
        pushView.setOnLiveErrorListener(new LivePushView.ILiveErrorListener() {
            @Override
            public void onConnectError() {
                LogUtils.error(TAG, "onNetWorkFailed");
                onPushError(-1500, "Network Failed");
            }

            @Override
            public void onCameraError() {
                LogUtils.error(TAG, "onCameraError");
                onPushError(-1302, "Camera Error");
            }

            @Override
            public void onMicError() {
                LogUtils.error(TAG, "onSDCardUnavailable");
                onPushError(-1401, "SDCard Unavailable");
            }

            @Override
            public void onEncodeError() {
                LogUtils.error(TAG, "onDiskSpaceNotEnough");
                onPushError(-1400, "Disk Space Not Enough");
            }

            @Override
            public void onPermissionDenied() {
                LogUtils.error(TAG, "onNetWorkFailed");
                onPushError(-1500, "Network Failed");
            }

            @Override
            public void onUnknownError() {
                LogUtils.error(TAG, "onUnknownError");
                onPushError(-1000, "Unknown Error");
            }
        });
        // Engine states map onto listener codes: start gives 1003, and finish and cancel both give
        // 1005 through checkState. Congestion becomes network codes 1000 and 1001, and prepared
        // goes to handlePrepared, which may begin pushing.
        pushView.setOnStateChangedListener(new LivePushView.IStateChangedListener() {
            @Override
            public void onStateChanged(final LivePushView.LIVE_STATE state) {
                LogUtils.debug(TAG, "onState, state=" + state);
                switch (state) {
                    case STATE_START: {
                        checkState(1003, true);
                        break;
                    }
                    case STATE_PREPARED: {
                        handlePrepared();
                        break;
                    }
                    case STATE_FINISH: {
                        checkState(1005, true);
                        break;
                    }
                    case STATE_CANCEL: {
                        checkState(1005, true);
                        break;
                    }
                    case STATE_NET_CONGESTION_START: {
                        notifyNetworkChanged(1000, "congestion start");
                        break;
                    }
                    case STATE_NET_CONGESTION_END: {
                        notifyNetworkChanged(1001, "congestion end");
                        break;
                    }
                    case STATE_CAMERA_OPEN: {
                        // The listener is told only on the first open after the flags were
                        // cleared, so repeated camera-open callbacks in one session produce a
                        // single 1101.
                        if (!cameraOpened && liveListener != null) liveListener.onLiveStateChanged(1101);
                        cameraOpened = true;
                        break;
                    }
                    case STATE_MIC_OPEN: {
                        if (!micOpened && liveListener != null) liveListener.onLiveStateChanged(1102);
                        micOpened = true;
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        pushView.setOnNetStatusListener(new LivePushView.INetStatusListener() {});
        // If applyConfig fails, the error is reported and preview does not start.
        if (!applyConfig(pushView, this.pushConfig)) {
            onPushError(-1000, "Param Invalid");
            return;
        }
        // The network listener is added only after a complete setup and is removed in release.
        H5NetworkUtil.getInstance().addListener(networkListener);
        pushView.startPreview();
        initialized = true;
    }

    /**
     * Asks for the camera first and for the microphone only once the camera is granted. A refused
     * camera reports -1300 and a refused microphone -1301 to the listener before the callback gets
     * false; the callback gets true only when both are granted.
     */
    private void requestCameraAndMicPermission(H5PermissionCallback callback) {
        final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
        final String[] MIC_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
        LogUtils.debug(TAG, "checkCameraAndMicPermission, request Camera Permission");
        H5Utils.requestPermissions(activity, CAMERA_PERMISSIONS, new H5PermissionCallback() {
            @Override
            public void onRequestPermissionsResult(boolean cameraGranted) {
                LogUtils.debug(TAG, "checkCameraAndMicPermission, Camera Permission=" + cameraGranted);
                if (cameraGranted) {
                    LogUtils.debug(TAG, "checkCameraAndMicPermission, request Mic Permission");
                    H5Utils.requestPermissions(activity, MIC_PERMISSIONS, new H5PermissionCallback() {
                        @Override
                        public void onRequestPermissionsResult(boolean micGranted) {
                            LogUtils.debug(TAG, "checkCameraAndMicPermission, Mic Permission=" + micGranted);
                            if (micGranted) {
                                if (callback != null) callback.onRequestPermissionsResult(true);
                            } else {
                                if (liveListener != null) liveListener.onError(-1301, "MicroPhone Permission Denied!");
                                if (callback != null) callback.onRequestPermissionsResult(false);
                            }
                        }
                    });
                } else {
                    if (liveListener != null) liveListener.onError(-1300, "Camera Permission Denied!");
                    if (callback != null) callback.onRequestPermissionsResult(false);
                }
            }
        });
    }

    private static boolean isConfigValid(LivePushConfig config) {
        if (config == null) return false;
        return !TextUtils.isEmpty(config.pushUrl);
    }

    private boolean applyConfig(LivePushView pushView, LivePushConfig config) {
        if (config == null || pushView == null) return false;
        LogUtils.info(TAG, "setPushConfig, config=" + config);
        String pushUrl = config.pushUrl;
        if (TextUtils.isEmpty(pushUrl)) return false;

        if (pushUrl.startsWith("rtmp://")) {
            pushView.setPushUrl(pushUrl);
        } else {
            return false;
        }
        // Mode matching ignores case: HD gives 1, FHD gives 2, and empty, SD or any other text
        // gives 0. For example, "hd" selects 1 and "4K" falls back to 0.
        if (TextUtils.isEmpty(config.mode) || "SD".equalsIgnoreCase(config.mode)) {
            pushView.setLiveResolution(0);
        } else if ("HD".equalsIgnoreCase(config.mode)) {
            pushView.setLiveResolution(1);
        } else if ("FHD".equalsIgnoreCase(config.mode)) {
            pushView.setLiveResolution(2);
        } else {
            //非法参数，使用默认值
            pushView.setLiveResolution(0);
        }

        pushView.setAutoFocus(config.autoFocus);
        pushView.setCameraEnable(config.enableCamera);

        // Horizontal gives 0, while empty, vertical or unknown text gives 1, again ignoring case.
        if (TextUtils.isEmpty(config.orientation) || "vertical".equalsIgnoreCase(config.orientation)) {
            pushView.setLiveOrientation(1);
        } else if ("horizontal".equalsIgnoreCase(config.orientation)) {
            pushView.setLiveOrientation(0);
        } else {
            //非法参数，使用默认值
            pushView.setLiveOrientation(1);
        }

        // Camera position is case-sensitive and has no default here: "front" gives 0, "back" gives
        // 1, and anything else, such as "Front" or null, makes no setCameraFacing call.
        if ("front".equals(config.cameraPosition)) {
            pushView.setCameraFacing(0);
        } else if ("back".equals(config.cameraPosition)) {
            pushView.setCameraFacing(1);
        }

        // Reads the field rather than the config argument; the only caller passes this.pushConfig,
        // so both are the same object. After the cast, 0 or less becomes -1 and values above 90
        // are capped: 120 gives 90, 0 gives -1 and 45 stays 45.
        int beauty = (int) pushConfig.beautyLevel;
        if (beauty <= 0) beauty = -1;
        else if (beauty > 90) beauty = 90;
        pushView.setBeautyValue(beauty);

        return true;
    }

    /**
     * Runs on the engine's prepared state. If stateUtils accepts 1002, mute is applied and, with
     * autoPush on, start() asks for permission again before realStart begins the push.
     */
    private void handlePrepared() {
        if (pushView == null || pushConfig == null) return;
        LogUtils.info(TAG, "handlePrepared");
        if (checkState(1002, true)) {
            //通知监听器
            if (liveListener != null) liveListener.onLiveStateChanged(1002);
            //设置静音
            pushView.setMute(pushConfig.muted);
            if (pushConfig.autoPush) {
                //自动推流
                LogUtils.info(TAG, "handlePrepared, auto push, start now");
                start();
            }
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * 开始推流
     * 未调用setLiveConfig时无任何作用
     */
    public void start() {
        // Nothing happens when either permission is refused; the listener has already received
        // -1300 or -1301.
        LogUtils.info(TAG, "start");
        requestCameraAndMicPermission(new H5PermissionCallback() {
            @Override
            public void onRequestPermissionsResult(boolean isOK) {
                if (isOK) {
                    LogUtils.info(TAG, "start, permission=" + isOK);
                    realStart();
                }
            }
        });
    }

    /**
     * Before setup, this sets autoPush and runs setupPushView, so the push itself begins later
     * when the engine reports prepared. At that point handlePrepared calls start again, and this
     * time the initialized branch runs. Without a config it returns before touching the screen
     * flag.
     */
    private void realStart() {
        LogUtils.info(TAG, "realStart");
        if (!initialized) {
            if (pushConfig == null) return;
            pushConfig.autoPush = true;
            setupPushView(pushConfig);
        } else {
            // After a successful 1003 switch the engine starts and a started event is reported. On
            // 4G, 3G or 2G the listener also gets network code 1100 right away, the same code the
            // network listener sends for mobile networks.
            if (checkState(1003, true) && pushView != null) {
                pushView.start();
                PushStatistics.reportPushEvent(buildEvent("started", 1003));

                String type = H5NetworkUtil.getInstance().getNetworkString();
                if (!TextUtils.isEmpty(type) && (type.equals("4G") || type.equals("3G") || type.equals("2G"))) {
                    notifyNetworkChanged(1100, "");
                }
            }
        }
        // Keep-screen-on is requested in both branches, even when the state switch above was
        // refused.
        setScreenAlwaysOn(true);
    }

    /**
     * 停止推流
     */
    public void stop() {
        LogUtils.info(TAG, "stop");
        // State 1006 is entered without notifying the listener, while the reported event carries
        // 1005.
        if (checkState(1006, false) && pushView != null) {
            pushView.stop();
            PushStatistics.reportPushEvent(buildEvent("stopped", 1005));
        }
        // Flags are cleared and the screen flag is dropped whether or not the engine was stopped.
        cameraOpened = false;
        micOpened = false;
        setScreenAlwaysOn(false);
    }

    /**
     * Stops the push and unregisters the network listener. initialized stays true, so a later
     * start goes straight to the engine start rather than to setup.
     */
    public void release() {
        LogUtils.info(TAG, "release");
        stop();
        H5NetworkUtil.getInstance().removeListener(networkListener);
    }

    /**
     * 暂停推流
     */
    public void pause() {
        LogUtils.info(TAG, "pause");
        // The listener gets 1004 and a paused event is reported only when the switch is accepted;
        // the screen flag is cleared in any case.
        if (checkState(1004, true) && pushView != null) {
            pushView.pause();
            PushStatistics.reportPushEvent(buildEvent("paused", 1004));
        }
        setScreenAlwaysOn(false);
    }

    /**
     * 继续推流
     */
    public void resume() {
        LogUtils.info(TAG, "resume");
        // Resume reuses 1003, the same code as start, for both the listener and the event.
        if (checkState(1003, true) && pushView != null) {
            pushView.resume();
            PushStatistics.reportPushEvent(buildEvent("resumed", 1003));
        }
        setScreenAlwaysOn(true);
    }

    public void switchCamera() {
        LogUtils.info(TAG, "switchCamera");
        if (pushView != null) pushView.switchCamera();
    }

    public void snapShot() {
        LogUtils.info(TAG, "snapShot, not implemented now");
    }

    public void toggleTorch() {
        LogUtils.info(TAG, "toggleTorch");
        if (pushView != null) pushView.toggleTorch();
    }

    public boolean isPushing() {
        return stateUtils.isRunning();
    }

    /**
     * Only the status and appId are set when no config exists; otherwise the business ID, push
     * URL, mode and aspect ratio come from the current config. The URL goes in raw and is encoded
     * by PushStatistics.
     */
    private PushReportEvent buildEvent(String monitorType, int code) {
        PushReportEvent event = new PushReportEvent(monitorType);
        event.statusCode = code;
        event.sourceAppId = appId;
        if (pushConfig != null) {
            event.businessId = pushConfig.businessId;
            event.destUrl = pushConfig.pushUrl;
            event.pushMode = pushConfig.mode;
            event.aspectRatio = pushConfig.aspectRatio;
        }
        return event;
    }

    /**
     * Network codes such as 1100 go to PushStatistics as a push event. They are not error codes,
     * so no 10085 event follows.
     */
    private void notifyNetworkChanged(int state, String msg) {
        LogUtils.info(TAG, "networkChanged, code=" + state + ", reason=" + msg);
        // The listener receives the raw code before the event is reported under the monitor type
        // "pushing".
        if (liveListener != null) liveListener.onNetStatusChanged(state);

        PushStatistics.reportPushEvent(buildEvent("pushing", state));
    }

    /**
     * The listener hears the error only when stateUtils accepts a switch to -1, but the push event
     * is reported every time, and because the code is negative PushStatistics also sends a 10085
     * failure event. Last, the state moves to 1005 and, if accepted, the listener gets that code.
     */
    private void onPushError(int code, String msg) {
        if (checkState(-1, false)) {
            if (liveListener != null) liveListener.onError(code, msg);
        }
        PushStatistics.reportPushEvent(buildEvent("pushing", code));
        checkState(1005, true);
    }

    /**
     * Central gate for every transition. It returns the verdict from stateUtils and notifies the
     * listener with the same code only when the switch succeeded and sendActive is true.
     */
    private boolean checkState(int state, boolean sendActive) {
        boolean result = stateUtils.switchState(state);
        if (result && sendActive) {
            if (liveListener != null) liveListener.onLiveStateChanged(state);
        }
        return result;
    }

    /**
     * Codes go to onNetStatusChanged, separate from the 1101 and 1102 that onLiveStateChanged uses
     * for camera and microphone. No connection gives 1102, Wi-Fi gives 1101, any mobile speed
     * gives 1100, and other states are ignored.
     */
    private H5NetworkUtil.NetworkListener networkListener = new H5NetworkUtil.NetworkListener() {
        @Override
        public void onNetworkChanged(final H5NetworkUtil.Network before, final H5NetworkUtil.Network now) {
            LogUtils.info(TAG, "onNetworkChanged, now=" + now);
            switch (now) {
                case NETWORK_NO_CONNECTION:
                    notifyNetworkChanged(1102, "");
                    break;
                case NETWORK_WIFI:
                    notifyNetworkChanged(1101, "");
                    break;
                case NETWORK_MOBILE_FAST:
                case NETWORK_MOBILE_MIDDLE:
                case NETWORK_MOBILE_SLOW:
                    notifyNetworkChanged(1100, "");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only an Activity context has a window to flag; with any other context, or null, this does
     * nothing.
     */
    private void setScreenAlwaysOn(boolean keepOn) {
        if (context == null) return;

        if (context instanceof Activity) {
            Activity myAct = (Activity) context;
            if (keepOn) {
                myAct.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                myAct.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }
}
