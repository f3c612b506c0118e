/*
 * Runs a camera preview in a fixed order: onCreate finds the views, hooks the surface callbacks
 * and picks a camera and its rotations, onResume opens and configures the camera, and onPause and
 * onDestroy release it. The preview can start only when both an open camera (mCamera) and a live
 * surface (mSurfaceReady) exist, so openCamera and surfaceCreated both call startPreview and only
 * the later of the two starts it. Each NV21 frame reaches the subclass through the
 * Camera.PreviewCallback that openCamera registers, and failures along the way show the load-error
 * text through changeHint.
 */
package com.galdarix.smart.manufacture.silent.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.galdarix.smart.manufacture.R;

import java.io.IOException;

/**
 * Camera screen for face detection: shows the front camera (else the first one) under a face mask
 * and hands its NV21 preview frames of WIDTH x HEIGHT to onPreviewFrame of the subclass.
 */
public abstract class AbstractCameraActivity extends AppCompatActivity implements Camera.PreviewCallback {

    /**
     * Preview frame size.
     */
    protected static final int WIDTH = 640;
    protected static final int HEIGHT = 480;

    protected FaceOverlayView mFaceOverlayView;
    protected CameraPreviewView mCameraPreview;
    /**
     * Clockwise rotation, in degrees, that turns a preview frame upright.
     */
    protected int mFaceOrientation;
    /**
     * Non-null only from a successful Camera.open until releaseCamera; openCamera and
     * releaseCamera both test it, so repeated calls do nothing.
     */
    protected Camera mCamera;
    /**
     * Stays -1 on a device with no camera, and openCamera then shows the load-error hint instead
     * of opening.
     */
    private int mCameraId = -1;
    private TextView mHintView;
    /**
     * Written only by the surface callbacks; startPreview needs it true because the camera can't
     * be given a surface that doesn't exist yet.
     */
    private boolean mSurfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silent);
        mCameraPreview = findViewById(R.id.cameraPreview);
        mFaceOverlayView = findViewById(R.id.faceOverlay);
        mHintView = findViewById(R.id.tvHint);
        mCameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceReady = true;
                // Covers the case where onResume opened the camera before the surface was ready.
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceReady = false;
                // Only the preview stops and the camera stays open; a new surface restarts the
                // preview through surfaceCreated.
                if (mCamera != null) {
                    mCamera.stopPreview();
                }
            }
        });
        // Must follow findViewById, since it hands the frame geometry to mCameraPreview.
        selectCamera();
    }

    /**
     * Picks the camera and works out, before it is opened, how its frames are turned on screen.
     */
    private void selectCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        // The first front-facing camera wins; without one camera 0 is used, and with zero cameras
        // the id stays -1.
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCameraId = i;
                break;
            }
        }
        if (mCameraId == -1 && count > 0) {
            mCameraId = 0;
        }
        if (mCameraId == -1) {
            // With no camera the geometry is still set, unrotated and unmirrored, so rect
            // conversion maps onto a WIDTH x HEIGHT frame.
            mCameraPreview.setFrameGeometry(WIDTH, HEIGHT, 0, false);
            return;
        }
        Camera.getCameraInfo(mCameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        // Front: sensor 270 with the display at 90 gives (270 + 90) % 360 = 0. Back: sensor 90
        // with the display at 270 gives (90 - 270 + 360) % 360 = 180; the + 360 keeps the value
        // non-negative before the modulo.
        mFaceOrientation = front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        // The front preview is shown mirrored, so it is turned the other way: a face orientation
        // of 270 gives 90, and 0 gives (360 - 0) % 360 = 0.
        int displayOrientation = front ? (360 - mFaceOrientation) % 360 : mFaceOrientation;
        mCameraPreview.setFrameGeometry(WIDTH, HEIGHT, displayOrientation, front);
    }

    private void openCamera() {
        // Without the camera permission this returns quietly; onRequestPermissionsResult calls it
        // again once the permission is granted.
        if (mCamera != null || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mCameraId == -1) {
            changeHint(R.string.common_load_error);
            return;
        }
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            // The camera is missing or held by another app.
            changeHint(R.string.common_load_error);
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // This is the frame size that the subclass and CameraPreviewView assume for frame
        // coordinates.
        parameters.setPreviewSize(WIDTH, HEIGHT);
        parameters.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(parameters);
        // Taken from the preview view, so the picture is turned exactly as
        // convertViewRectToCameraPreview undoes it.
        mCamera.setDisplayOrientation(mCameraPreview.getDisplayOrientation());
        mCamera.setPreviewCallback(this);
        // Starts only if the surface already exists; otherwise surfaceCreated starts it.
        startPreview();
    }

    private void startPreview() {
        if (mCamera != null && mSurfaceReady) {
            try {
                // Set on every start because after surfaceDestroyed the holder carries a new
                // surface.
                mCamera.setPreviewDisplay(mCameraPreview.getHolder());
                mCamera.startPreview();
            } catch (IOException e) {
                changeHint(R.string.common_load_error);
            }
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared first so that no more frames reach onPreviewFrame while the
            // camera shuts down.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Nulling lets the next onResume open the camera again and turns the release in
            // onDestroy, which follows onPause, into a no-op.
            mCamera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A camera grant that arrives while resumed opens the camera onResume could not open.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            openCamera();
        }
    }

    protected void changeHint(final int resId) {
        // runOnUiThread runs the update at once on the UI thread and posts it from any other, so
        // this may be called from frame callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHintView.setText(resId);
            }
        });
    }
}
