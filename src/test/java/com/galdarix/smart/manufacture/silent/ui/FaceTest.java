/*
 * setUp registers a front camera and launches the app. faceVerify() logs in, calls the faceVerify
 * action on the page on top, and waits until SilentActivity shows the load-error hint. The tests
 * then call the screen's status, success, failure and permission callbacks directly. They check
 * the hint text and toast, whether the screen finishes, and whether the same H5Page on top
 * received a bridge result.
 */
package com.galdarix.smart.manufacture.silent.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Page;
import com.galdarix.smart.manufacture.AppRunner;
import com.galdarix.smart.manufacture.R;
import com.mpaas.nebula.adapter.api.H5ContainerActivity;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.FaceStatus;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.SilentResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * faceVerify from a page of the user's micro-app. The liveness SDK refuses its licence, so the job
 * ends at the load error; behind that check the test plays the SDK's callbacks on SilentActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceTest {
    private AppRunner runner;
    /**
     * Kept so later asserts can check that the same H5Page is on top again and read its bridge
     * results.
     */
    private H5Page page;

    @Before
    public void setUp() {
        // A front camera with orientation 270 at id 0 is registered before launch, so the screen
        // finds a front camera to open.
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
            // The denial must be in place before login so it holds when the screen asks for the
            // camera.
            shadowOf(AppRunner.app()).denyPermissions(Manifest.permission.CAMERA);
        }
        runner.login(user, password);
        ((AlertDialog) AppRunner.shownDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        page = ((H5ContainerActivity) runner.top()).getH5Page();
        // callAction returns null here; any answer arrives later through the page's bridge
        // results.
        assertNull(page.callAction("faceVerify", null));
        SilentActivity screen = (SilentActivity) runner.settle();
        AppRunner.idle();
        // the detector is built once the copies are done, off the main thread
        if (cameraAllowed) {
            // Only with camera access does the screen reach the load-error hint, so the wait is
            // skipped when the camera is denied.
            AppRunner.waitFor(() -> screen.getString(R.string.common_load_error).equals(hint(screen)));
        }
        return screen;
    }

    private static String hint(SilentActivity screen) {
        return ((TextView) screen.findViewById(R.id.tvHint)).getText().toString();
    }

    /** What the SDK hands over on success: a JPEG of the face. */
    private static SilentResult faceJpeg() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64×64 bitmap of zero pixels compressed as JPEG at quality 90. The same image is
        // verified for one user and refused for the other, so the verdict follows the logged-in
        // user, not the picture.
        Bitmap.createBitmap(new int[64 * 64], 64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        SilentResult result = new SilentResult();
        result.cropJPEGImage = jpeg.toByteArray();
        return result;
    }

    @Test
    public void unverifiableLicenceStopsTheJobAtTheLoadError() {
        SilentActivity screen = faceVerify("zhangwei", "zw123456", true);

        // The detector field stays null and an STException toast is shown. Backing out returns to
        // the same page with no bridge result.
        assertNull(screen.stSilentLivenessDetector);
        assertEquals(screen.getString(R.string.common_load_error), hint(screen));
        assertTrue(AppRunner.latestToast().startsWith("STException："));
        runner.back();
        assertSame(page, ((H5ContainerActivity) runner.top()).getH5Page());
        assertTrue(page.getBridgeResults().isEmpty());
    }

    @Test
    public void faceStatusesGiveTheirHints() {
        SilentActivity screen = faceVerify("zhangwei", "zw123456", true);

        // Each status sets its own hint, replacing the one before.
        screen.onFaceStatus(FaceStatus.ST_PHASE_STATUS_LIGHT_TOO_DIM);
        assertEquals(screen.getString(R.string.error_status_too_dark), hint(screen));
        screen.onFaceStatus(FaceStatus.ST_PHASE_STATUS_LOCATION_INVALID);
        assertEquals(screen.getString(R.string.error_status_no_target), hint(screen));
        // a status with no hint of its own, such as the head pose, shows the normal hint
        screen.onFaceStatus(FaceStatus.ST_PHASE_STATUS_HEADPOSE_ANGLE_FAIL);
        assertEquals(screen.getString(R.string.error_status_normal), hint(screen));
    }

    @Test
    public void livePersonIsVerifiedAndThePageGetsTheServersVerdict() {
        SilentActivity screen = faceVerify("zhangwei", "zw123456", true);

        // onSuccess sends the JPEG for comparison, and the screen finishes once the reply is in.
        // The page then holds one result with the login name, the display name and verified true.
        screen.onSuccess(faceJpeg());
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
        // The second user is refused: the server's message is toasted, the screen finishes, and
        // the page gets no result.
        SilentActivity screen = faceVerify("lina", "ln654321", true);

        screen.onSuccess(faceJpeg());
        AppRunner.waitFor(screen::isFinishing);
        runner.settle();

        assertEquals("人脸比对失败", AppRunner.latestToast());
        assertSame(page, ((H5ContainerActivity) runner.top()).getH5Page());
        assertTrue(page.getBridgeResults().isEmpty());
    }

    @Test
    public void livenessFailureClosesTheScreenWithNoAnswer() {
        SilentActivity screen = faceVerify("zhangwei", "zw123456", true);

        // onFailure finishes the screen at once with a generic failure toast, and no result goes
        // to the page.
        screen.onFailure(FaceStatus.ST_PHASE_STATUS_LIGHT_TOO_DIM);
        assertTrue(screen.isFinishing());
        runner.settle();

        assertEquals("失败", AppRunner.latestToast());
        assertSame(page, ((H5ContainerActivity) runner.top()).getH5Page());
        assertTrue(page.getBridgeResults().isEmpty());
    }

    @Test
    public void deniedCameraOnlySaysSoAndBackLeavesThePageUnanswered() {
        SilentActivity screen = faceVerify("zhangwei", "zw123456", false);
        // The reply marks the first requested permission denied and the second granted. That one
        // denial gives the error_permission toast, leaves mCamera null, and keeps the hint short
        // of the load error.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        screen.onRequestPermissionsResult(SilentActivity.REQUEST_CODE_PERMISSION, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AppRunner.idle();

        assertEquals(screen.getString(R.string.error_permission), AppRunner.latestToast());
        assertNull(screen.mCamera);
        assertFalse(screen.getString(R.string.common_load_error).equals(hint(screen)));
        runner.back();
        assertSame(page, ((H5ContainerActivity) runner.top()).getH5Page());
        assertTrue(page.getBridgeResults().isEmpty());
    }
}
