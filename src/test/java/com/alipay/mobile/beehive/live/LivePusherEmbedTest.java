/*
 * Drives the live-pusher embed element of an H5 page through the container: the page creates and
 * renders it and sends it actions. The test then checks the events the pusher posts back to the
 * page and the pusher's log lines. setUp starts an AppRunner with Wi-Fi and two shadow cameras,
 * logs in to reach the container activity, and takes its H5Page. The network, camera and playback
 * helpers are shared with BeeLivePushViewTest.
 */
package com.alipay.mobile.beehive.live;

import static com.alipay.mobile.beehive.live.BeeLivePushViewTest.lastCamera;
import static com.alipay.mobile.beehive.live.BeeLivePushViewTest.network;
import static com.alipay.mobile.beehive.live.BeeLivePushViewTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Page;
import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.nebula.adapter.api.H5ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The live-pusher element of an H5 page, through the container. */
@RunWith(RobolectricTestRunner.class)
public class LivePusherEmbedTest {
    private AppRunner runner;
    private H5ContainerActivity container;
    private H5Page page;

    @Before
    public void setUp() {
        runner = new AppRunner();
        // The network and cameras are set before launch, so the pusher finds Wi-Fi and both
        // cameras when it starts.
        network(ConnectivityManager.TYPE_WIFI);
        BeeLivePushViewTest.cameras();
        runner.launch();
        // Logging in returns the container activity whose page hosts the embed.
        container = (H5ContainerActivity) runner.login("zhangwei", "zw123456");
        page = container.getH5Page();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    /** The pusher's events to the page, each as "<event> <code>" (its state, error or network status). */
    private String events() {
        // Keeps only live-pusher events; each must name element "pusher", the id given at
        // creation.
        return page.getWebEvents().stream().filter(e -> e.getString("action").startsWith("nbcomponent.live-pusher.")).map(e -> {
            JSONObject data = e.getJSONObject("data").getJSONObject("data");
            assertEquals("pusher", data.getString("element"));
            // The code comes from info.status when info is present, otherwise from code, otherwise
            // from error, for example "onNetStatus 1100".
            Object code = data.containsKey("info") ? data.getJSONObject("info").get("status") : data.getOrDefault("code", data.get("error"));
            return e.getString("action").substring("nbcomponent.live-pusher.".length()) + " " + code;
        }).collect(Collectors.joining(", "));
    }

    @Test
    public void pusherRendersTakesMessagesAndTellsThePage() {
        // Creates the element under view id "v2" with id "pusher"; actions address "v2", and
        // events carry "pusher".
        page.createEmbedView("live-pusher", "v2", 320, 480, Collections.singletonMap("id", "pusher"));
        // A first render with no URL still succeeds; it accounts for the leading "onError -1000,
        // onChangeState 1005" of the expected events.
        assertTrue(page.renderEmbedView("v2", new JSONObject()).getBooleanValue("success"));
        // Asking for devicePosition back makes the pusher open camera 0, as the next check
        // confirms.
        assertTrue(page.renderEmbedView("v2", JSON.parseObject("{url:'rtmp://127.0.0.1/live/line-3', mode:'HD', muted:true, devicePosition:'back'}"))
                .getBooleanValue("success"));
        play(100);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Two switchCamera calls return to the first camera, so the torch is checked on the camera
        // opened last.
        for (String action : new String[]{"start", "switchCamera", "switchCamera", "toggleTorch", "snapshot"}) {
            assertTrue(action, page.sendToEmbedView("v2", action, null).getBooleanValue("success"));
        }
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, lastCamera().getFlashMode());
        // The page-level pause and resume come before the explicit pause and resume actions; both
        // pairs appear in the expected event list.
        page.onWebViewPause(); // the container goes to the background and back: the push pauses and resumes
        page.onWebViewResume();
        network(ConnectivityManager.TYPE_MOBILE);
        page.sendToEmbedView("v2", "pause", null);
        page.sendToEmbedView("v2", "resume", null);
        page.sendToEmbedView("v2", "stop", null);

        // The first web event is the canrender notice for element "pusher".
        assertEquals(JSON.parseObject("{action:'nbcomponent.canrender', data:{elementid:'pusher'}}"), page.getWebEvents().get(0));
        assertEquals("onError -1000, onChangeState 1005, onChangeState 1101, onChangeState 1002, onChangeState 1002, onChangeState 1003, "
                + "onChangeState 1102, onChangeState 1004, onChangeState 1003, onNetStatus 1100, onChangeState 1004, onChangeState 1003, "
                + "onChangeState 1005", events());
        String push = ShadowLog.getLogsForTag("SightCameraView").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        // The log shows the microphone muted before the push starts, and the push line reflects
        // the render's settings.
        assertTrue(push, push.contains("microphone muted\nlive push of stream ") && push.contains(" to rtmp://127.0.0.1/live/line-3, resolution 1, muted"));

        // the page closes while pushing: the pusher is destroyed, which stops the push
        page.sendToEmbedView("v2", "start", null);
        // Finishing the container destroys the page and its pusher while a push is running.
        container.finish();
        runner.settle();
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("PushStatistics");
        // The last PushStatistics report must be the stopped monitor.
        assertTrue(reports.get(reports.size() - 1).msg.contains("\"monitorType\":\"stopped\""));
    }
}
