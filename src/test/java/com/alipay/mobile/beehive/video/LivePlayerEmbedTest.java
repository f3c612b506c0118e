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
import com.alipay.mobile.h5container.api.H5Page;
import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.nebula.adapter.api.H5ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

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
        ShadowLog.stream = System.out;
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
        runner.stop();
    }

    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The data of the page's events of that action, in order. */
    private List<JSONObject> events(String action) {
        return page.getWebEvents().stream().filter(e -> action.equals(e.getString("action")))
                .map(e -> e.getJSONObject("data").getJSONObject("data")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void livePlayerEmbedPlaysAndTellsThePage() {
        assertNotNull(page.createEmbedView("live-player", "v1", 320, 180, Collections.singletonMap("id", "p1")));
        assertEquals(JSON.parseObject("{action:'nbcomponent.canrender', data:{elementid:'v1_p1'}}"), page.getWebEvents().get(0));

        assertTrue(page.renderEmbedView("v1", JSON.parseObject("{src:'" + URL + "', autoplay:true}")).getBooleanValue("success"));
        play(1000);
        assertTrue(page.sendToEmbedView("v1", "pause", null).getBooleanValue("success"));
        page.sendToEmbedView("v1", "resume", null);
        page.sendToEmbedView("v1", "requestFullScreen", JSON.parseObject("{direction:90}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, container.getRequestedOrientation());
        page.sendToEmbedView("v1", "exitFullScreen", null);
        page.sendToEmbedView("v1", "stop", null);
        play(100);

        System.out.println(page.getWebEvents());
    }
}
