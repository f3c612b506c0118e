// Stand-in for the multimedia SDK's camera view for live push, written from its callers: a
// SurfaceView showing the preview of android.hardware.Camera (the device's camera, played by
// Robolectric's shadow in the tests). There is no encoder, beauty filter or uplink here: a push
// logs where it would send the stream (tag SightCameraView) and connects while the device has a
// network; without one it retries (setRetryParam: 7001 retry start, 7002 retry end) and then reports
// the connect error (100). Once the view is attached, the camera opens (7201, then onPrepared, or
// the camera error 1); startRecord connects and opens the microphone (7202, then onStart);
// stopRecord ends the push (onFinish, or onCancel when nothing was pushed) and closes the camera.
package com.alipay.android.phone.mobilecommon.multimedia.widget;

import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoRecordRsp;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.CameraParams;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.VideoRecordParams;

public class SightCameraView extends SurfaceView {

    public interface OnRecordListener {
        void onStart();

        void onError(APVideoRecordRsp rsp);

        void onFinish(APVideoRecordRsp rsp);

        void onCancel();

        void onInfo(int what, Bundle extra);

        void onPrepared(APVideoRecordRsp rsp);
    }

    private static final String TAG = "SightCameraView";
    private final CameraParams params;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRecordListener listener;
    private VideoRecordParams recordParams = new VideoRecordParams();
    private Camera camera;
    private int cameraId = -1;
    private boolean front;
    private boolean mute;
    private String streamId;
    private String url;
    private boolean pushing;
    private int retryInterval;
    private int retryTimes;
    private int retries;

    private final Runnable openTask = new Runnable() {
        @Override
        public void run() {
            if (open() != null) {
                listener.onInfo(7201, new Bundle());
                listener.onPrepared(new APVideoRecordRsp(0, camera));
            }
        }
    };

    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    public SightCameraView(Context context, CameraParams params) {
        super(context);
        this.params = params;
        this.front = params.isDefaultCameraFront();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (camera == null) {
            handler.post(openTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(openTask);
        close();
        super.onDetachedFromWindow();
    }

    /** Opens the camera of the facing asked for (else the first one) and shows its preview; null and the camera error when there is none. */
    private Camera open() {
        int count = Camera.getNumberOfCameras();
        cameraId = count > 0 ? 0 : -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.getCameraInfo(id, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) {
                cameraId = id;
                break;
            }
        }
        try {
            if (cameraId < 0) {
                throw new IllegalStateException("the device has no camera");
            }
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(params.mLandscapeVideo ? 0 : 90);
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "cannot open camera " + cameraId, e);
            camera = null;
            listener.onError(new APVideoRecordRsp(1, null));
        }
        return camera;
    }

    private void close() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void connect() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            Log.i(TAG, "live push of stream " + streamId + " to " + url + ", resolution " + recordParams.recordResolution + (mute ? ", muted" : ""));
            if (retries > 0) {
                listener.onInfo(7002, new Bundle());
            }
            if (!pushing) {
                pushing = true;
                listener.onInfo(7202, new Bundle());
                listener.onStart();
            }
        } else if (retries < retryTimes) {
            if (retries++ == 0) {
                listener.onInfo(7001, new Bundle());
            }
            handler.postDelayed(connectTask, retryInterval);
        } else {
            listener.onError(new APVideoRecordRsp(100, camera));
        }
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public void setRecordParamas(VideoRecordParams params) {
        this.recordParams = params;
    }

    /** Without a network a push tries to connect again every interval ms, times times. */
    public void setRetryParam(int interval, int times) {
        this.retryInterval = interval;
        this.retryTimes = times;
    }

    public boolean isSupportLiveBeauty() {
        return false;
    }

    public void setBeautyValue(int value) {
    }

    public void switchMute() {
        mute = !mute;
        Log.i(TAG, "microphone " + (mute ? "muted" : "on"));
    }

    public void setLive(String streamId, String url) {
        this.streamId = streamId;
        this.url = url;
    }

    public void startRecord() {
        retries = 0;
        connect();
    }

    public void pauseLiveRecord() {
        handler.removeCallbacks(connectTask);
        Log.i(TAG, "live push of stream " + streamId + " paused");
    }

    /** Connects the paused push again. */
    public void retryLiveRecord() {
        retries = 0;
        connect();
    }

    public void stopRecord() {
        handler.removeCallbacks(connectTask);
        close();
        if (pushing) {
            pushing = false;
            listener.onFinish(new APVideoRecordRsp(0, null));
        } else {
            listener.onCancel();
        }
    }

    /** Opens the camera of the other facing; returns it (null and the camera error when it cannot be opened). */
    public Camera switchCamera() {
        close();
        front = !front;
        return open();
    }

    public int getCameraId() {
        return cameraId;
    }
}
