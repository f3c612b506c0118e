package com.alipay.mobile.beehive.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alipay.mobile.beehive.live.config.LivePushConfig;
import com.alipay.mobile.beehive.live.listeners.ILiveListener;
import com.alipay.mobile.beehive.live.view.BeeLivePushView;
import com.alipay.mobile.nebula.util.H5Utils;
import com.galdarix.smart.manufacture.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The live push view, driven as a screen of the app would drive it; Robolectric's shadow plays the camera. */
@RunWith(RobolectricTestRunner.class)
public class BeeLivePushViewTest {
    private static final String URL = "rtmp://127.0.0.1/live/line-3";
    private AppRunner runner;
    private Activity activity;
    private BeeLivePushView view;
    private final LivePushConfig config = new LivePushConfig();
    /** What the listener heard: "state 1003", "error -1000", "net 1100". */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        runner = new AppRunner();
        network(ConnectivityManager.TYPE_WIFI);
        cameras();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        show();
        config.pushUrl = URL;
        config.businessId = "line-3";
    }

    @After
    public void tearDown() {
        view.release();
        runner.stop();
    }

    /** A new push view on the screen, its listener noting what it hears. */
    private void show() {
        view = new BeeLivePushView(activity);
        activity.setContentView(view);
        view.setAppInfo("2021092218210000", "1.0");
        view.setLiveListener(new ILiveListener() {
            @Override
            public void onLiveStateChanged(int code) {
                heard.add("state " + code);
            }

            @Override
            public void onError(int code, String message) {
                heard.add("error " + code);
            }

            @Override
            public void onNetStatusChanged(int code) {
                heard.add("net " + code);
            }
        });
    }

    /** The device's two cameras: 0 at the back, 1 at the front. */
    static void cameras() {
        ShadowCamera.clearCameraInfo();
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 0 : 1, info);
        }
    }

    /** The device's network is now of that type (-1: none), and the system says so. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        AppRunner.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idle();
    }

    static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The parameters of the camera opened last (the shadow shares them between the opens of one camera). */
    static Camera.Parameters lastCamera() {
        return Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters();
    }

    @Test
    public void previewPushPauseResumeAndStopWithTheirCodes() {
        view.setLiveConfig(config);
        play(100);
        assertEquals("[state 1101, state 1002, state 1002]", heard.toString());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        view.start();
        view.pause();
        view.resume();
        assertTrue(view.isPushing());
        network(ConnectivityManager.TYPE_MOBILE);
        view.switchCamera();
        view.toggleTorch();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, lastCamera().getFlashMode());
        view.stop();
        assertFalse(view.isPushing());
        assertEquals("[state 1101, state 1002, state 1002, state 1003, state 1102, state 1004, state 1003, net 1100, state 1005]",
                heard.toString());

        assertTrue(ShadowLog.getLogsForTag("SightCameraView").get(0).msg.startsWith("live push of stream "));
        assertTrue(ShadowLog.getLogsForTag("SightCameraView").get(0).msg.contains(" to " + URL));
        // states and network changes are no failures
        assertTrue(ShadowLog.getLogsForTag("AntEvent").isEmpty());
    }

    @Test
    public void refusalsBadConfigAndDeviceFailuresGiveTheirCodes() {
        // the user refuses the camera (the screen hands the answer on to the container, as its activity does)
        shadowOf(AppRunner.app()).denyPermissions(Manifest.permission.CAMERA);
        view.setLiveConfig(config);
        H5Utils.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[error -1300]", heard.toString());
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.CAMERA);

        // no push URL
        heard.clear();
        config.pushUrl = null;
        view.setLiveConfig(config);
        assertEquals("[error -1000, state 1005]", heard.toString());
        // a push URL that is not rtmp
        heard.clear();
        config.pushUrl = "http://127.0.0.1/live/line-3";
        view.setLiveConfig(config);
        assertEquals("[error -1000, state 1005]", heard.toString());

        // no network when the push starts: two tries, two seconds apart, then the network error
        heard.clear();
        network(-1);
        config.pushUrl = URL;
        config.autoPush = true;
        view.setLiveConfig(config);
        play(5000);
        assertEquals("[state 1101, state 1002, state 1002, state 1003, error -1500, state 1005]", heard.toString());
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("AntEvent");
        assertTrue(events.get(events.size() - 1).msg, events.get(events.size() - 1).msg.startsWith("10085 middle {biz_name=live, sub_name=push, fail_code=-1500, fail_reason=, video_vid=rtmp%3A%2F%2F127.0.0.1%2Flive%2Fline-3, business_id=line-3, source_appid=2021092218210000}"));

        // the device has no camera
        heard.clear();
        view.release();
        show();
        ShadowCamera.clearCameraInfo();
        view.setLiveConfig(config);
        play(100);
        assertEquals("[error -1302, state 1005]", heard.toString());
    }
}
