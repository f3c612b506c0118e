/*
 * Wraps a multimedia-service SightCameraView in a FrameLayout and runs a live push stream through
 * it. The setters store push URL, resolution, orientation, facing and focus in fields that
 * initView reads when it builds the camera view, so they shape the view only if set before the
 * first startPreview or start, or before the rebuild that follows stop. start can arrive before
 * the camera is ready; it then sets pendingStart under lock, and the record listener's onPrepared
 * marks cameraReady and launches the stream. The same listener turns recorder callbacks into
 * LIVE_STATE values for the state listener and into ILiveErrorListener calls.
 */
package com.alipay.mobile.beehive.live.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaVideoService;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoRecordRsp;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.CameraParams;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.VideoRecordParams;
import com.alipay.android.phone.mobilecommon.multimedia.widget.SightCameraView;
import com.alipay.mobile.beehive.live.utils.LogUtils;
import com.alipay.mobile.nebula.util.H5Utils;

public class LivePushView extends FrameLayout {
    private static String TAG = "LivePushView";
    private Context context;
    private String pushUrl;
    private int liveResolution;
    private boolean mute = false;
    private String streamId;
    private SightCameraView cameraView;
    private Camera camera;
    private IStateChangedListener stateListener;
    private ILiveErrorListener errorListener;
    private boolean autoFocus = true;
    private boolean initialized = false;
    private boolean cameraReady = false;
    private boolean pendingStart = false;
    /**
     * Held by start and onPrepared while they read and write cameraReady and pendingStart, so the
     * camera becoming ready and a start request are decided against the same pair of flags.
     */
    private Object lock = new Object();
    /**
     * Handed to createCameraView in initView; it stays null unless the (Context, Object)
     * constructor was used.
     */
    private Object owner;
    /**
     * Starts as front. onPrepared later overwrites it with the facing of the camera actually
     * opened.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Either 0 (off) or 1 (torch on), flipped by toggleTorch.
     */
    private int torchLevel = 0;
    /**
     * initView treats 0 as landscape and every other value as portrait.
     */
    private int liveOrientation;
    /**
     * Applied by initView when beauty is supported, so a value set before the view exists is not
     * lost.
     */
    private int beautyValue = 60;

    public LivePushView(Context context) {
        super(context);
        this.context = context;
    }

    public LivePushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LivePushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public LivePushView(Context context, Object owner) {
        super(context);
        this.context = context;
        this.owner = owner;
    }

    public void setPushUrl(String pushUrl) {
        // Each new URL also gets a fresh stream id from the current time in milliseconds;
        // startLive and resume send both to the view together.
        this.streamId = "" + System.currentTimeMillis();
        this.pushUrl = pushUrl;
    }

    public void setLiveResolution(int liveResolution) {
        this.liveResolution = liveResolution;
    }

    public void setMute(boolean mute) {
        // The XOR is true only when the requested value differs from the stored one, so the
        // toggle-style switchMute runs only on a real change and the field keeps matching the
        // view.
        if ((this.mute ^ mute)) {
            cameraView.switchMute();
            this.mute = mute;
        }
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setCameraEnable(boolean enable) {
    }

    public void setBeautyValue(int beautyValue) {
        LogUtils.info(TAG, "setBeautyValue, beauty=" + beautyValue);
        // Applied at once when the view exists and supports it, and always stored so the next
        // initView uses it too.
        if (cameraView != null && cameraView.isSupportLiveBeauty()) {
            cameraView.setBeautyValue(beautyValue);
        }
        this.beautyValue = beautyValue;
    }

    public void setLiveOrientation(int orientation) {
        LogUtils.info(TAG, "setLiveOrientation, orientation=" + orientation);
        this.liveOrientation = orientation;
    }

    /**
     * Builds the camera view if needed and clears any start queued by start, so recording does not
     * begin when onPrepared arrives.
     */
    public void startPreview() {
        if (!initialized) {
            initView();
        }

        pendingStart = false;
    }

    /**
     * Builds the view if needed, then either starts recording now or, when onPrepared has not yet
     * run, leaves pendingStart set for onPrepared to start it.
     */
    public void start() {
        if (!initialized) {
            initView();
        }

        synchronized (lock) {
            if (cameraReady) {
                pendingStart = false;
            } else {
                pendingStart = true;
            }
        }

        // pendingStart is read after the lock is released; when it is true, startLive is left to
        // onPrepared.
        if (!pendingStart) {
            startLive();
        }
    }

    /**
     * Sends the current stream id and push URL to the view before starting to record.
     */
    private void startLive() {
        if (cameraView != null) {
            cameraView.setLive(streamId, pushUrl);
            cameraView.startRecord();
        }
    }

    public void stop() {
        if (cameraView != null) {
            cameraView.stopRecord();
            // Clearing initialized makes the next startPreview or start call initView, which
            // builds a new camera view in place of this one.
            initialized = false;
        }
    }

    public void pause() {
        if (cameraView != null) {
            cameraView.pauseLiveRecord();
        }
    }

    /**
     * Resends stream id and URL before retrying, so a setPushUrl made while paused is used with
     * its new stream id.
     */
    public void resume() {
        if (cameraView != null) {
            cameraView.setLive(streamId, pushUrl);
            cameraView.retryLiveRecord();
        }
    }

    public void switchCamera() {
        if (cameraView != null) {
            // The camera handle is replaced with the one switchCamera returns, so toggleTorch
            // changes the flash of the device now in use.
            camera = cameraView.switchCamera();
            // Facing is flipped locally here; onPrepared later sets it from the camera actually
            // opened.
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        }
    }

    public void toggleTorch() {
        // The torch is only driven on a back camera; on the front camera the call does nothing.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return;
        }

        // 1 - 0 = 1 and |1 - 1| = 0, so the level alternates between off and on.
        torchLevel = Math.abs(1 - torchLevel);
        try {
            Camera.Parameters params = camera.getParameters();
            // Level 1 selects FLASH_MODE_TORCH and level 0 FLASH_MODE_OFF; any exception from
            // reading or writing parameters is only logged.
            params.setFlashMode(torchLevel == 1?Camera.Parameters.FLASH_MODE_TORCH:Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        } catch (Exception e) {
            LogUtils.error(TAG, "switch flash fail", e);
        }
    }

    public void setOnStateChangedListener(IStateChangedListener listener) {
        stateListener = listener;
    }

    /**
     * 0 chooses front and 1 back; other values leave the facing unchanged, and it is read only
     * when initView next builds the view.
     */
    public void setCameraFacing(int facing) {
        if (facing == 0) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else if (facing == 1) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    public void setOnNetStatusListener(INetStatusListener listener) {

    }

    public void setOnLiveErrorListener(ILiveErrorListener listener) {
        errorListener = listener;
    }

    /**
     * States passed to IStateChangedListener by recordListener, each paired with a fixed int code.
     */
    public static enum LIVE_STATE {
        STATE_RETRY_START(0), STATE_RETRY_END(1), STATE_NET_CONGESTION_START(2), STATE_NET_CONGESTION_END(3),
        STATE_START(4), STATE_FINISH(5), STATE_CANCEL(6), STATE_CAMERA_OPEN(7), STATE_MIC_OPEN(8), STATE_PREPARED(9), Unknown(Integer.MAX_VALUE);
        private int code;

        LIVE_STATE(int code) {
            this.code = code;
        }
    }

    public interface IStateChangedListener {
        void onStateChanged(LIVE_STATE state);
    }

    public interface ILiveErrorListener {
        void onPermissionDenied();
        void onConnectError();
        void onMicError();
        void onEncodeError();
        void onCameraError();
        void onUnknownError();
    }

    public interface INetStatusListener {

    }

    /**
     * Resets cameraReady first so a start on the new view waits for that view's onPrepared.
     */
    private void initView() {
        cameraReady = false;
        LogUtils.info(TAG, "init");
        MultimediaVideoService videoService = H5Utils.getExtServiceByInterface(MultimediaVideoService.class.getName());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        CameraParams cameraParams = new CameraParams();
        cameraParams.bZoomEnable = false;
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraParams.setDefaultCameraFront(false);
        } else {
            cameraParams.setDefaultCameraFront(true);
        }
        // live recording
        cameraParams.recordType = 1;

        // Orientation 0 gives a landscape video; any other value gives portrait.
        if (liveOrientation == 0) {
            cameraParams.mLandscapeVideo = true;
        } else {
            cameraParams.mLandscapeVideo = false;
        }

        // Beauty is enabled in the camera parameters only on API levels that isBeautySupported
        // accepts.
        if (!isBeautySupported()) {
            cameraParams.enableBeauty(false);
        } else {
            cameraParams.enableBeauty(true);
        }

        cameraParams.autoFucus = autoFocus;

        cameraView = videoService.createCameraView(owner, context, cameraParams);
        VideoRecordParams recordParams = new VideoRecordParams();
        recordParams.recordResolution = liveResolution;
        cameraView.setRecordParamas(recordParams);
        cameraView.setRetryParam(2000, 2);

        // Unsupported devices get -1 instead of the stored beautyValue.
        if (isBeautySupported()) {
            LogUtils.info(TAG, "init, set beauty, peautyPercent=" + beautyValue);
            cameraView.setBeautyValue(beautyValue);
        } else {
            cameraView.setBeautyValue(-1);
        }

        cameraView.setOnRecordListener(recordListener);
        cameraView.setLayoutParams(layoutParams);
        // Dropping all children before adding leaves exactly one camera view after a rebuild that
        // follows stop.
        this.removeAllViews();
        this.addView(cameraView, 0, layoutParams);

        initialized = true;
        LogUtils.info(TAG, "init finished");
    }

    private static boolean isBeautySupported() {
        // JELLY_BEAN_MR1 is API 17, so beauty requires API 18 or higher.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Translates recorder callbacks into state and error listener calls; each call is skipped when
     * that listener is null.
     */
    private SightCameraView.OnRecordListener recordListener = new SightCameraView.OnRecordListener() {
        @Override
        public void onStart() {
            if (stateListener != null) {
                stateListener.onStateChanged(LIVE_STATE.STATE_START);
            }
        }

        @Override
        public void onError(APVideoRecordRsp rsp) {
            LogUtils.warn(TAG, "onError, code=" + rsp.mRspCode);
            // Codes 1 to 6 become onCameraError, 8 permission, 100 connect, 200 mic and 300
            // encode; any other code, for example 7, goes to onUnknownError.
            switch (rsp.mRspCode) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    if (errorListener != null) {
                        errorListener.onCameraError();
                    }
                    break;
                case 8:
                    if (errorListener != null) {
                        errorListener.onPermissionDenied();
                    }
                    break;
                case 100:
                    if (errorListener != null) {
                        errorListener.onConnectError();
                    }
                    break;
                case 300:
                    if (errorListener != null) {
                        errorListener.onEncodeError();
                    }
                    break;
                case 200:
                    if (errorListener != null) {
                        errorListener.onMicError();
                    }
                    break;
                default:
                    if (errorListener != null) {
                        errorListener.onUnknownError();
                    }
                    break;
            }
        }

        @Override
        public void onFinish(APVideoRecordRsp apVideoRecordRsp) {
            if (stateListener != null) {
                stateListener.onStateChanged(LIVE_STATE.STATE_FINISH);
            }
        }

        @Override
        public void onCancel() {
            if (stateListener != null) {
                stateListener.onStateChanged(LIVE_STATE.STATE_CANCEL);
            }
        }

        @Override
        public void onInfo(int what, Bundle extra) {
            LogUtils.debug(TAG, "owner，onInfo code " + what + " extra " + extra);
            // Codes 7001, 7002, 7101, 7102, 7201 and 7202 each map to one LIVE_STATE; any other
            // code is only logged.
            if (what == 7001) {
                if (stateListener != null) {
                    stateListener.onStateChanged(LIVE_STATE.STATE_RETRY_START);
                }
            } else if (what == 7002) {
                if (stateListener != null) {
                    stateListener.onStateChanged(LIVE_STATE.STATE_RETRY_END);
                }
            } else if (what == 7101) {
                LogUtils.warn(TAG, "network congestion start~~~~~~~~~~");
                if (stateListener != null) {
                    stateListener.onStateChanged(LIVE_STATE.STATE_NET_CONGESTION_START);
                }
            } else if (what == 7102) {
                LogUtils.warn(TAG, "network congestion end~~~~~~~~~~");
                if (stateListener != null) {
                    stateListener.onStateChanged(LIVE_STATE.STATE_NET_CONGESTION_END);
                }
            } else if (what == 7201) {
                LogUtils.warn(TAG, "network congestion end~~~~~~~~~~");
                if (stateListener != null) {
                    stateListener.onStateChanged(LIVE_STATE.STATE_CAMERA_OPEN);
                }
            } else if (what == 7202) {
                LogUtils.warn(TAG, "network congestion end~~~~~~~~~~");
                if (stateListener != null) {
                    stateListener.onStateChanged(LIVE_STATE.STATE_MIC_OPEN);
                }
            }
        }

        @Override
        public void onPrepared(APVideoRecordRsp rsp) {
            LogUtils.debug(TAG, "Camera onPrepared");
            // Keeps the opened camera for toggleTorch and reads its real facing from the view's
            // camera id.
            camera = rsp.mCamera;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraView.getCameraId(), info);
            cameraFacing = info.facing;

            // Marks the camera ready and, if start ran earlier and queued a start, begins
            // recording now while still holding the lock.
            synchronized (lock) {
                cameraReady = true;
                if (pendingStart) {
                    pendingStart = false;
                    startLive();
                }
            }

            // STATE_PREPARED is reported after any queued start has been launched.
            if (stateListener != null) {
                stateListener.onStateChanged(LIVE_STATE.STATE_PREPARED);
            }
        }
    };
}
