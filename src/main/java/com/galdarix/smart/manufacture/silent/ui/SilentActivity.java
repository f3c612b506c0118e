/*
 * Runs a silent face-liveness check and returns a face-verification result to the activity that
 * started it. onCreate checks runtime permissions, and once they are held, init copies a license
 * file and seven model files from assets into the cache on a thread pool. A latch makes a pool
 * thread wait for every copy before the detector is built and started on the main thread. Camera
 * preview frames are fed to the detector, and its status callbacks change the on-screen hint. On
 * liveness success the cropped face JPEG is sent as Base64 for verification, and the returned data
 * goes back to the caller as a JSON string extra.
 */
package com.galdarix.smart.manufacture.silent.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilecommon.multimedia.utils.Base64Utils;
import com.blankj.utilcode.util.ToastUtils;
import com.galdarix.smart.manufacture.R;
import com.galdarix.smart.manufacture.entity.FaceVerifyResult;
import com.galdarix.smart.manufacture.http.HttpServiceManager;
import com.galdarix.smart.manufacture.http.ZhiZaoApiResult;
import com.galdarix.smart.manufacture.plugin.MyJSApiPlugin;
import com.galdarix.smart.manufacture.silent.utils.FileUtil;
import com.maning.mndialoglibrary.MProgressDialog;
import com.sensetime.ssidmobile.sdk.liveness.silent.OnLogsCallback;
import com.sensetime.ssidmobile.sdk.liveness.silent.OnSilentLivenessListener;
import com.sensetime.ssidmobile.sdk.liveness.silent.STException;
import com.sensetime.ssidmobile.sdk.liveness.silent.STSilentLivenessDetector;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.FaceStatus;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.SilentResult;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.config.CustomConfig;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.config.ModelsConfig;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.config.SilentConfig;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Implements the detector's listener and log callback, so the activity passes itself to the
 * detector constructor and receives its events directly.
 */
public class SilentActivity extends AbstractCameraActivity implements OnSilentLivenessListener, OnLogsCallback {

    private static final String TAG = "SilentActivity";
    /**
     * Created anew in each init() call before any copy task is submitted, because the copy tasks
     * read this field when they finish.
     */
    private CountDownLatch countDownLatch;
    public static int REQUEST_CODE_PERMISSION = 3;
    /**
     * Mask bounds converted into camera preview coordinates; set on the main thread just before
     * the detector starts.
     */
    private Rect mApertureRect;
    /**
     * Stays null until construction succeeds, so onPreviewFrame and onDestroy both test it first.
     */
    STSilentLivenessDetector stSilentLivenessDetector;


    static {
        try {
            // Runs once, when the class is first initialized; an Exception thrown here is caught
            // and ignored.
            System.loadLibrary("nllvm");
        } catch (Exception e) {
        }
    }


    public static void start(Activity context) {
        // Callers should match request code MyJSApiPlugin.FACE_VERIFY_CODE in onActivityResult.
        context.startActivityForResult(new Intent(context, SilentActivity.class), MyJSApiPlugin.FACE_VERIFY_CODE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any result still held in the static field from an earlier run is cleared before this run
        // begins.
        if (SilentResultActivity.silentResult != null) {
            SilentResultActivity.silentResult = null;
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Either calls init() at once, or leaves it to onRequestPermissionsResult after the user
        // answers the request.
        checkPermission();
    }

    /**
     * Only called once the camera and storage permissions are held, or on versions below M where
     * runtime permissions are not requested.
     */
    private void init() {
        // Index 0 is the license file and indexes 1 to 7 are the models. The builder below reads
        // them by these positions, so reordering this array changes which path goes to which
        // setter.
        @SuppressWarnings("unchecked")
                FutureTask<String>[] assetsCopyFutureTasks = new FutureTask[]{
                copyFutureTask("SSID-3.0_31DF4515-35B0-4C2F-AC25-491551D7839D.lic"),
                copyFutureTask("KM_Align_occlusion_106_1.19.6.model"),
                copyFutureTask("KM_August_Face_Gray_PPL_2.6.3_half_compression_v2_origin.model"),
                copyFutureTask("KM_eyestate_ppl_3.6.1_half_compression_v2_origin.model"),
                copyFutureTask("KM_Headpose_106_ppl_2.3.0_half_compression_v2_origin.model"),
                copyFutureTask("KM_Hunter_LargeFace_Gray_ppl_4.13.0_half_compression_v2_origin.model"),
                copyFutureTask("KM_Pageant_88id_Fcfp32_ppl_1.0.7_half_compression_v2_origin.model"),
                copyFutureTask("KM_RGB_Liveness_General_Full_FP16_7.1.28_half_compression_v2_origin.model")
        };

        // One count per copy task. A pool task started by init() waits on this latch so that every
        // get() below has a finished task to read from.
        countDownLatch = new CountDownLatch(assetsCopyFutureTasks.length);
        // A cached pool makes a new thread whenever no idle one is free, so the eight copies and
        // the waiting task can all run at the same time.
        ExecutorService executorService = Executors.newCachedThreadPool();
        for (FutureTask<String> futureTask : assetsCopyFutureTasks) {
            executorService.submit(futureTask);
        }
        // This waiting task runs on the pool and keeps the main thread free while the assets are
        // copied.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this pool thread, not the main thread, until all eight copies have counted
                    // down. If interrupted, the wait ends early and the get() calls below block on their
                    // own tasks instead.
                    countDownLatch.await();
                } catch (final InterruptedException e) {

                }


                // Posting moves construction from this pool thread onto the main thread.
                mFaceOverlayView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // These get() calls run on the main thread. After the latch opens,
                            // each task has finished, so they return at once. A copy that threw
                            // makes its get() throw ExecutionException, which is caught below.
                            stSilentLivenessDetector = new STSilentLivenessDetector(SilentActivity.this,
                                    new SilentConfig.Builder()
                                            .withLicensePath(assetsCopyFutureTasks[0].get())
                                            .withModelsConfig(
                                                    new ModelsConfig.Builder()
                                                            .withAlignModelPath(assetsCopyFutureTasks[1].get())
                                                            .withAugustModelPath(assetsCopyFutureTasks[2].get())
                                                            .withEyeStateModelPath(assetsCopyFutureTasks[3].get())
                                                            .withHeadPoseModelPath(assetsCopyFutureTasks[4].get())
                                                            .withHunterModelPath(assetsCopyFutureTasks[5].get())
                                                            .withPageantModelPath(assetsCopyFutureTasks[6].get())
                                                            .withLivenessModelPath(assetsCopyFutureTasks[7].get())
                                                            .build()
                                            ).withCustomConfig(
                                                    new CustomConfig.Builder()
                                                            .build()
                                            )
                                            .build()
                                    , SilentActivity.this
                            );
                            // Posted again, so these setup steps run in a later main-thread
                            // message, after the constructor has returned and the field is
                            // assigned.
                            mFaceOverlayView.post(new Runnable() {
                                @Override
                                public void run() {
                                    STSilentLivenessDetector.enableLog(true, SilentActivity.this);
                                    stSilentLivenessDetector.setOrientation(mFaceOrientation);
                                    // The overlay mask is in view coordinates; the detector's
                                    // target rect must be in preview coordinates, so it is
                                    // converted first.
                                    mApertureRect = mCameraPreview.convertViewRectToCameraPreview(mFaceOverlayView.getMaskBounds());
                                    stSilentLivenessDetector.setTargetRect(mApertureRect);
                                    stSilentLivenessDetector.start();
                                    // This hint stays until the first onFaceStatus call replaces
                                    // it.
                                    changeHint(R.string.common_face_not_found);
                                }
                            });
                        } catch (STException e) {
                            // In each catch branch the detector field stays null, so
                            // onPreviewFrame keeps dropping frames while the load-error hint and a
                            // toast with the message are shown.
                            e.printStackTrace();
                            changeHint(R.string.common_load_error);
                            Toast.makeText(SilentActivity.this, "STException：" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            changeHint(R.string.common_load_error);
                            Toast.makeText(SilentActivity.this, "InterruptedException：" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            changeHint(R.string.common_load_error);
                            Toast.makeText(SilentActivity.this, "ExecutionException：" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });
        // Returning false means the queue calls this handler once, the first time it goes idle,
        // and then removes it.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {

                return false;
            }
        });
        // Tasks were already submitted; shutdown only stops the pool from taking new ones and lets
        // its threads exit once they finish.
        executorService.shutdown();
    }

    /**
     * Returns an unstarted task. Its result is the String from FileUtil.copyAssetsToFile, which
     * init() passes to the builder as a file path.
     */
    private FutureTask<String> copyFutureTask(final String name) {
        return new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try {
                    // Each asset is copied under the app cache directory in an "assets/"
                    // subfolder, keeping the asset's name.
                    return FileUtil.copyAssetsToFile(getApplicationContext(), name,
                            getCacheDir().getAbsolutePath() + "/assets/");
                } finally {
                    // The count drops whether the copy returns normally or throws.
                    countDownLatch.countDown();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when init() never ran (permission denied) or when construction failed.
        if (stSilentLivenessDetector != null) {
            stSilentLivenessDetector.release();
        }

    }


    @Override
    public void onFaceLocation(Location location) {

    }

    @Override
    public void onFaceCount(final int count) {
    }

    @Override
    public void onFaceStatus(final int code) {
        // Each known face status picks its own hint string; only the first matching branch runs.
        if (code == FaceStatus.ST_PHASE_STATUS_OCCLUSION_BROW) {
            changeHint(R.string.error_status_occlusion_brow);
        } else if (code == FaceStatus.ST_PHASE_STATUS_OCCLUSION_MOUTH) {
            changeHint(R.string.error_status_occlusion_mouth);
        } else if (code == FaceStatus.ST_PHASE_STATUS_OCCLUSION_NOSE) {
            changeHint(R.string.error_status_occlusion_nose);
        } else if (code == FaceStatus.ST_PHASE_STATUS_OCCLUSION_EYE) {
            changeHint(R.string.error_status_occlusion_eye);
        } else if (code == FaceStatus.ST_PHASE_STATUS_EYES_CLOSED) {
            changeHint(R.string.error_status_eye_closed);
        } else if (code == FaceStatus.ST_PHASE_STATUS_TOO_LARGE) {
            changeHint(R.string.error_status_too_close);
        } else if (code == FaceStatus.ST_PHASE_STATUS_TOO_SMALL) {
            changeHint(R.string.error_status_too_far);
        } else if (code == FaceStatus.ST_PHASE_STATUS_OUT_OF_ROI) {
            changeHint(R.string.error_status_out_bound);
        } else if (code == FaceStatus.ST_PHASE_STATUS_TOO_BLUR) {
            changeHint(R.string.error_status_blur);
        } else if (code == FaceStatus.ST_PHASE_STATUS_LIGHT_TOO_DIM) {
            changeHint(R.string.error_status_too_dark);
        } else if (code == FaceStatus.ST_PHASE_STATUS_LIGHT_OVER_EXPOSURE) {
            changeHint(R.string.error_status_overexposure);
        } else if (code == FaceStatus.ST_PHASE_STATUS_MULTIPLE_FACE) {
            changeHint(R.string.error_face_multiple_normal);
        } else if (code == FaceStatus.ST_PHASE_STATUS_ANGLE_FAIL) {
            changeHint(R.string.error_face_mangle_fail);
        } else if (code == FaceStatus.ST_PHASE_STATUS_LOCATION_INVALID) {
            changeHint(R.string.error_status_no_target);
        } else if (code == FaceStatus.ST_PHASE_STATUS_MOUTH_OPEN_TOO_LARGE) {
            changeHint(R.string.error_status_mouth_open);
        } else {
            // Any code not listed above, including any status code that has no problem, shows the
            // normal hint.
            changeHint(R.string.error_status_normal);
        }
    }

    @Override
    public void onSuccess(SilentResult silentResult) {
        // A null result only shows a toast, and the activity stays open.
        if (silentResult != null) {
            // The progress dialog is dismissed in both the success and the error callback of the
            // request below.
            MProgressDialog.showProgress(this,"");
            // Only the cropped JPEG bytes from the result are sent, encoded as a Base64 string.
            String base64 = Base64Utils.encodeToBase64(silentResult.cropJPEGImage);

            HttpServiceManager.getInstance().verifyFace(base64).subscribe(new Consumer<ZhiZaoApiResult<FaceVerifyResult>>() {
                @Override
                public void accept(ZhiZaoApiResult<FaceVerifyResult> objectZhiZaoApiResult) throws Exception {
                    MProgressDialog.dismissProgress();
                    // On success the response data is serialized with fastjson and put under the
                    // "result" key with RESULT_OK, which the caller reads in onActivityResult.
                    if (objectZhiZaoApiResult.isSuccess()){
                        Intent intent = new Intent();
                        String jsonStr = JSONObject.toJSONString(objectZhiZaoApiResult.getData());
                        intent.putExtra("result", jsonStr);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else {
                        // When the server reports failure, its message is shown and the activity
                        // finishes without setResult, so the caller receives the default canceled
                        // result.
                        ToastUtils.showShort(objectZhiZaoApiResult.getMsg());
                    }
                    finish();

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A network or parsing error dismisses the progress dialog and shows the
                    // message, but the activity is left open.
                    MProgressDialog.dismissProgress();
                    ToastUtils.showShort(throwable.getMessage());
                    throwable.printStackTrace();
                }
            });

        } else {
            ToastUtils.showShort("silentResult is null");
        }
    }

    @Override
    public void onFailure(int resultCode) {
        // Any failure code closes the screen without setResult, so, as with a server failure, the
        // caller receives a canceled result.
        SilentResultActivity.Result result = new SilentResultActivity.Result();
        result.resultCode = resultCode;
        ToastUtils.showShort("失败");
        finish();

    }


    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // Frames that arrive before the detector is built are dropped.
        if (stSilentLivenessDetector == null) {
            return;
        }
        try {
            // 3: NV21 preview frame format
            stSilentLivenessDetector.input(bytes, 3, WIDTH, HEIGHT);
        } catch (STException e) {
            // Only this exception code changes the hint. Other detector exceptions are ignored,
            // and only that frame is skipped.
            if (e.code == 40) {
                changeHint(R.string.common_error_system_risk);
            }
        }
    }

    @Override
    public void onLogs(int type, String message) {

    }

    /**
     * 检查权限
     */
    private void checkPermission() {

        ArrayList<String> permissionArray = new ArrayList<>();

        // Android 9 and up checks through ContextCompat. Only missing permissions are collected,
        // so an empty list means both are already held and init() runs at once.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(getApplication(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionArray.add(android.Manifest.permission.CAMERA);
            }

            if (ContextCompat.checkSelfPermission(getApplication(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionArray.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissionArray.size() != 0) {
                String[] permissions = new String[permissionArray.size()];
                permissionArray.toArray(permissions);
                requestPermission(permissions);
            } else {
                init();
            }
        } else {
            // Versions M to O do the same check with the Activity's own checkSelfPermission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissionArray.add(Manifest.permission.CAMERA);
                }
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (permissionArray.size() != 0) {
                    String[] permissions = new String[permissionArray.size()];
                    permissionArray.toArray(permissions);
                    requestPermission(permissions);
                } else {
                    init();
                }


            } else {
                // Below M, permissions are granted at install time, so init() runs without a
                // request.
                init();
            }
        }
    }

    /**
     * 请求权限
     * param permissions 权限
     */
    private void requestPermission(String[] permissions) {
        // The request code must match the check in onRequestPermissionsResult, or the answer is
        // never turned into an init() call.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // checkPermission only calls this method on M and above, so this inner branch
                // always runs for versions below P.
                requestPermissions(permissions, REQUEST_CODE_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers to other request codes go straight to the superclass.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            dealPermissionResult(requestCode, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void dealPermissionResult(int requestCode, int[] grantResult) {
        // A single denied permission shows a toast and returns without calling init(), so the
        // detector is never built and the screen stays open. An empty results array skips the
        // loop, so init() runs.
        for (int i = 0; i < grantResult.length; i++) {
            if (grantResult[i] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.error_permission, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Reached only when every requested permission was granted.
        init();
    }





}
