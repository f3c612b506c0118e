/*
 * Exercises the live-player embed, the back key and the getPosterFromVideoUrl action of a
 * logged-in H5 container page. setUp fakes every media source as a 10000 ms clip, marks Wi-Fi
 * active and logs in. tearDown finishes the container and settles the runner before stopping it.
 * showPlayer creates embed v1 for element p1, renders it with autoplay and mute, and runs the main
 * looper for 1000 ms. events() and poster() then read what the page received, in arrival order.
 */
package com.alipay.mobile.beehive.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilecommon.multimedia.api.APMToolService;
import com.alipay.mobile.h5container.api.H5Page;
import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.nebula.adapter.api.H5ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/** The player of the H5 container: the live-player embed, the back key and the poster JSAPI. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerEmbedTest {
    private static final String URL = "http://127.0.0.1/line-3.mp4";
    private AppRunner runner;
    private H5ContainerActivity container;
    private H5Page page;

    @Before
    public void setUp() {
        runner = new AppRunner();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ConnectivityManager cm = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        runner.launch();
        container = (H5ContainerActivity) runner.login("zhangwei", "zw123456");
        page = container.getH5Page();
    }

    @After
    public void tearDown() {
        container.finish();
        runner.settle();
        runner.stop();
    }

    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The data of the page's events of that action, in order. */
    private List<JSONObject> events(String action) {
        // Keeps events whose action matches exactly and returns the inner data object of each, in
        // the order the page got them.
        return page.getWebEvents().stream().filter(e -> action.equals(e.getString("action")))
                .map(e -> e.getJSONObject("data").getJSONObject("data")).collect(Collectors.toList());
    }

    private void showPlayer() {
        page.createEmbedView("live-player", "v1", 320, 180, Collections.singletonMap("id", "p1"));
        // With autoplay on the fake clip, the player is already playing after the 1000 ms that
        // follow.
        assertTrue(page.renderEmbedView("v1", JSON.parseObject("{src:'" + URL + "', autoplay:true, muted:true}")).getBooleanValue("success"));
        play(1000);
    }

    @Test
    public void livePlayerEmbedPlaysAndTellsThePage() {
        showPlayer();
        // The element id joins the view id and the given id, so v1 and p1 give v1_p1.
        assertEquals(JSON.parseObject("{action:'nbcomponent.canrender', data:{elementid:'v1_p1'}}"), page.getWebEvents().get(0));
        for (String action : new String[]{"pause", "resume", "stop", "play"}) {
            assertTrue(action, page.sendToEmbedView("v1", action, null).getBooleanValue("success"));
        }
        page.onWebViewPause();
        // Six state codes cover the autoplay, the four actions and the container's pause, in that
        // order.
        assertEquals("[2004, 2005, 2004, 2006, 2004, 2005]", events("nbcomponent.live-player.onChangeState").stream()
                .map(e -> e.getInteger("code")).collect(Collectors.toList()).toString());
        // the container's resume plays on what its pause paused
        page.onWebViewResume();
        play(100);
        // The seventh state event, index 6, must repeat the code of the autoplay start.
        assertEquals(Integer.valueOf(2004), events("nbcomponent.live-player.onChangeState").get(6).getInteger("code"));

        page.sendToEmbedView("v1", "requestFullScreen", JSON.parseObject("{direction:90}"));
        // direction 90 asks for a landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, container.getRequestedOrientation());
        page.sendToEmbedView("v1", "exitFullScreen", null);
        // Both full-screen events carry the element id and keep direction 90; only fullScreen
        // changes.
        assertEquals("[{\"element\":\"v1_p1\",\"fullScreen\":true,\"direction\":90}, {\"element\":\"v1_p1\",\"fullScreen\":false,\"direction\":90}]",
                events("nbcomponent.live-player.onFullScreenChange").toString());
    }

    @Test
    public void backKeyLeavesFullScreenFirst() {
        showPlayer();
        page.sendToEmbedView("v1", "requestFullScreen", null);

        // The first back press must leave full screen and keep the container open; only the second
        // finishes it.
        runner.back();
        assertFalse(container.isFinishing());
        assertFalse(events("nbcomponent.live-player.onFullScreenChange").get(1).getBooleanValue("fullScreen"));
        runner.back();
        assertTrue(container.isFinishing());
    }

    private JSONObject poster(String src) {
        // Counting results before the call lets the method return exactly the answer this call
        // produced, as long as calls are made one at a time.
        int before = page.getBridgeResults().size();
        page.callAction("getPosterFromVideoUrl", JSON.parseObject("{src:'" + src + "'}"));
        AppRunner.waitFor(() -> page.getBridgeResults().size() > before);
        return page.getBridgeResults().get(before);
    }

    /** The local file of a poster's apFilePath (https://resource/<local id>.image). */
    private static File posterFile(JSONObject answer) {
        String id = answer.getString("apFilePath").replace("https://resource/", "").replace(".image", "");
        return new File(new APMToolService().decodeToPath(id));
    }

    @Test
    public void posterOfAUrlAFileAndAVideoId() throws Exception {
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        // Frames are registered for the source forms the loop uses: the http URL, the empty local
        // file, and the server segment url for the bare id.
        ShadowMediaMetadataRetriever.addFrame(URL, new HashMap<>(), 0, frame);
        File video = new File(container.getCacheDir(), "clip.mp4");
        new FileOutputStream(video).close();
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, frame);
        ShadowMediaMetadataRetriever.addFrame(runner.server.url() + "/ups/segment/5ef3a1c2b4d6e8f0a1b2/0.ts", new HashMap<>(), 0, frame);

        String localId = new APMToolService().encodeToLocalId(video.getPath());
        // Each source must give a success answer and a non-empty poster file.
        for (String src : new String[]{URL, "file://" + video.getPath(), "https://resource/" + localId + ".video",
                "5ef3a1c2b4d6e8f0a1b2", "https://resource/v1|label.png.video"}) {
            JSONObject answer = poster(src);
            assertTrue(src + answer, answer.getBooleanValue("success"));
            assertTrue(posterFile(answer).length() > 0);
        }
        // An empty src answers error -1, and an id with no registered frame answers -2.
        assertEquals("-1", poster("").getString("error"));
        assertEquals("-2", poster("0d9c8b7a6f5e4d3c2b1a").getString("error"));
    }
}
