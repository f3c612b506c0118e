// Stand-in for the face-liveness SDK's detector. It holds no face model; its rule is:
// - The constructor runs the config's check() and needs the licence and the seven model files to
//   exist (else STException code 2). It reads the config through its native getters.
// - After start(), each NV21 frame passed to input() is judged by the luma (Y plane) inside the
//   target rect (the whole frame if none is set):
//   mean below overDarkThreshold * 255 -> status 24 (too dark);
//   mean above overGlareThreshold * 255 -> status 25 (over-exposed);
//   standard deviation below 8, a flat picture -> status 3003 (no face);
//   otherwise the frame is usable: face count 1, location = the target rect, status 0 (normal).
// - 5 usable frames in a row -> onSuccess with a JPEG of the target rect of the last frame.
//   300 unusable frames in a row -> onFailure with the last status. Either ends the run until
//   start() is called again. The orientation is kept, but the rule does not use it.
package com.sensetime.ssidmobile.sdk.liveness.silent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.sensetime.ssidmobile.sdk.liveness.silent.model.FaceStatus;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.SilentResult;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.config.ModelsConfig;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.config.SilentConfig;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.config.ThresholdConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class STSilentLivenessDetector {

    private static final int FORMAT_NV21 = 3;
    private static final int STATUS_NORMAL = 0;
    private static final int MIN_CONTRAST = 8;
    private static final int SUCCESS_FRAMES = 5;
    private static final int FAILURE_FRAMES = 300;

    private static boolean sLogEnabled;
    private static OnLogsCallback sLogsCallback;

    private final OnSilentLivenessListener mListener;
    private final float mDarkLuma;
    private final float mGlareLuma;
    private int mOrientation;
    private Rect mTargetRect;
    private boolean mRunning;
    private int mUsableFrames;
    private int mUnusableFrames;

    public STSilentLivenessDetector(Context context, SilentConfig config, OnSilentLivenessListener listener)
            throws STException {
        config.check();
        requireFile(config.getLicensePath());
        ModelsConfig models = config.getModelsConfig();
        requireFile(models.getHunterModelPath());
        requireFile(models.getAugustModelPath());
        requireFile(models.getAlignModelPath());
        requireFile(models.getHeadPoseModelPath());
        requireFile(models.getPageantModelPath());
        requireFile(models.getEyeStateModelPath());
        requireFile(models.getLivenessModelPath());
        ThresholdConfig thresholds = config.getThresholdConfig();
        mDarkLuma = thresholds.getOverDarkThreshold() * 255;
        mGlareLuma = thresholds.getOverGlareThreshold() * 255;
        mListener = listener;
    }

    private static void requireFile(String path) throws STException {
        if (path == null || !new File(path).isFile()) {
            throw new STException("file not found: " + path, 2);
        }
    }

    public static void enableLog(boolean enable, OnLogsCallback callback) {
        sLogEnabled = enable;
        sLogsCallback = callback;
    }

    private static void log(int type, String message) {
        if (sLogEnabled && sLogsCallback != null) {
            sLogsCallback.onLogs(type, message);
        }
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setTargetRect(Rect rect) {
        mTargetRect = rect == null ? null : new Rect(rect);
    }

    public void start() {
        mUsableFrames = 0;
        mUnusableFrames = 0;
        mRunning = true;
        log(Log.INFO, "start, orientation " + mOrientation + ", target " + mTargetRect);
    }

    public void input(byte[] data, int format, int width, int height) throws STException {
        if (format != FORMAT_NV21 || data == null || width <= 0 || height <= 0
                || data.length < width * height * 3 / 2) {
            throw new STException("not an NV21 frame of " + width + "x" + height, 2);
        }
        if (!mRunning) {
            return;
        }
        Rect rect = mTargetRect == null ? new Rect(0, 0, width, height) : new Rect(mTargetRect);
        if (!rect.intersect(0, 0, width, height)) {
            rect.set(0, 0, width, height);
        }
        long sum = 0;
        long sumOfSquares = 0;
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int luma = data[y * width + x] & 0xff;
                sum += luma;
                sumOfSquares += luma * luma;
            }
        }
        long count = (long) rect.width() * rect.height();
        double mean = (double) sum / count;
        double deviation = Math.sqrt(Math.max(0, (double) sumOfSquares / count - mean * mean));

        int status;
        if (mean < mDarkLuma) {
            status = FaceStatus.ST_PHASE_STATUS_LIGHT_TOO_DIM;
        } else if (mean > mGlareLuma) {
            status = FaceStatus.ST_PHASE_STATUS_LIGHT_OVER_EXPOSURE;
        } else if (deviation < MIN_CONTRAST) {
            status = FaceStatus.ST_PHASE_STATUS_LOCATION_INVALID;
        } else {
            status = STATUS_NORMAL;
        }
        if (status == STATUS_NORMAL) {
            mUnusableFrames = 0;
            mUsableFrames++;
            mListener.onFaceCount(1);
            mListener.onFaceLocation(new Location(new Rect(rect)));
        } else {
            mUsableFrames = 0;
            mUnusableFrames++;
            mListener.onFaceCount(0);
        }
        mListener.onFaceStatus(status);

        if (mUsableFrames >= SUCCESS_FRAMES) {
            mRunning = false;
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            crop(data, width, height, rect).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            SilentResult result = new SilentResult();
            result.cropJPEGImage = jpeg.toByteArray();
            log(Log.INFO, "success, crop " + rect + ", " + result.cropJPEGImage.length + " bytes");
            mListener.onSuccess(result);
        } else if (mUnusableFrames >= FAILURE_FRAMES) {
            mRunning = false;
            log(Log.INFO, "failure, status " + status);
            mListener.onFailure(status);
        }
    }

    /**
     * The rect of an NV21 frame as a colour bitmap (BT.601). Built by hand rather than through
     * YuvImage, whose JPEG encoder the host test runtime lacks (it writes nothing there).
     */
    private static Bitmap crop(byte[] data, int width, int height, Rect rect) {
        int[] pixels = new int[rect.width() * rect.height()];
        int i = 0;
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int luma = data[y * width + x] & 0xff;
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (data[uv] & 0xff) - 128;
                int u = (data[uv + 1] & 0xff) - 128;
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                pixels[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    public void release() {
        mRunning = false;
    }
}
