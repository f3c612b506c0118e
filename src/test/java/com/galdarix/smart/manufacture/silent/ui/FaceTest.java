package com.galdarix.smart.manufacture.silent.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Page;
import com.galdarix.smart.manufacture.AppRunner;
import com.galdarix.smart.manufacture.R;
import com.mpaas.nebula.adapter.api.H5ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/** faceVerify from a page of the user's micro-app: SilentActivity, the camera frames, verifyFace, the page's answer. */
@RunWith(RobolectricTestRunner.class)
public class FaceTest {
    private AppRunner runner;
    private H5Page page;

    @Before
    public void setUp() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        runner = new AppRunner();
        runner.launch();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** Logs in, asks for faceVerify from the page on top (the role's micro-app) and returns the camera screen. */
    private SilentActivity faceVerify(String user, String password, boolean cameraAllowed) {
        if (!cameraAllowed) {
            shadowOf(AppRunner.app()).denyPermissions(Manifest.permission.CAMERA);
        }
        runner.login(user, password);
        ((AlertDialog) AppRunner.shownDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        page = ((H5ContainerActivity) runner.top()).getH5Page();
        assertNull(page.callAction("faceVerify", null));
        return (SilentActivity) runner.settle();
    }

    /** Feeds NV21 frames of the preview size: a striped face-like picture, or a dark one. */
    private static void feed(SilentActivity screen, int frames, boolean lit) {
        byte[] frame = new byte[AbstractCameraActivity.WIDTH * AbstractCameraActivity.HEIGHT * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < AbstractCameraActivity.WIDTH * AbstractCameraActivity.HEIGHT; i++) {
            frame[i] = (byte) (lit ? 60 + i % 64 * 2 : 5);
        }
        for (int i = 0; i < frames; i++) {
            shadowOf(screen.mCamera).invokePreviewCallback(frame);
        }
    }

    @Test
    public void livePersonIsVerifiedAndThePageGetsTheServersVerdict() {
        SilentActivity screen = faceVerify("zhangwei", "zw123456", true);
        AppRunner.idle();
        assertEquals(screen.getString(R.string.common_face_not_found), ((TextView) screen.findViewById(R.id.tvHint)).getText().toString());

        feed(screen, 5, true);
        AppRunner.waitFor(screen::isFinishing);
        runner.settle();

        assertSame(page, ((H5ContainerActivity) runner.top()).getH5Page());
        JSONObject verdict = page.getBridgeResults().get(0);
        assertEquals("zhangwei", verdict.getString("loginName"));
        assertEquals("张伟", verdict.getString("userName"));
        assertTrue(verdict.getBooleanValue("verified"));
    }

    @Test
    public void refusedFaceClosesTheScreenWithTheServersMessageAndNoAnswer() {
        SilentActivity screen = faceVerify("lina", "ln654321", true);
        AppRunner.idle();
        feed(screen, 5, true);
        AppRunner.waitFor(screen::isFinishing);
        runner.settle();

        assertEquals("人脸比对失败", AppRunner.latestToast());
        assertSame(page, ((H5ContainerActivity) runner.top()).getH5Page());
        assertTrue(page.getBridgeResults().isEmpty());
    }

    @Test
    public void livenessFailureClosesTheScreenWithNoAnswer() {
        SilentActivity screen = faceVerify("zhangwei", "zw123456", true);
        AppRunner.idle();
        feed(screen, 299, false);
        assertEquals(screen.getString(R.string.error_status_too_dark), ((TextView) screen.findViewById(R.id.tvHint)).getText().toString());
        feed(screen, 1, false);
        runner.settle();

        assertEquals("失败", AppRunner.latestToast());
        assertSame(page, ((H5ContainerActivity) runner.top()).getH5Page());
        assertTrue(page.getBridgeResults().isEmpty());
    }

    @Test
    public void deniedCameraOnlySaysSoAndBackLeavesThePageUnanswered() {
        SilentActivity screen = faceVerify("zhangwei", "zw123456", false);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        screen.onRequestPermissionsResult(SilentActivity.REQUEST_CODE_PERMISSION, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AppRunner.idle();

        assertEquals(screen.getString(R.string.error_permission), AppRunner.latestToast());
        assertNull(screen.mCamera);
        assertNull(screen.stSilentLivenessDetector);
        runner.back();
        assertSame(page, ((H5ContainerActivity) runner.top()).getH5Page());
        assertTrue(page.getBridgeResults().isEmpty());
    }
}
