/*
 * Calls two helpers directly: the id resolution of BeeIDTransUtils and the first-frame poster of
 * PlayerPosterView. The AppRunner created in setUp provides the app context and the test server
 * whose url appears in resolved links; it is stopped after each test.
 */
package com.alipay.mobile.beehive.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alipay.android.phone.mobilecommon.multimedia.api.APMToolService;
import com.alipay.mobile.beehive.urltransform.BeeIDTransUtils;
import com.alipay.mobile.beehive.video.h5.PlayerPosterView;
import com.alipay.mobile.beevideo.R;
import com.galdarix.smart.manufacture.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** The helpers other parts call: the id resolution of the H5 player and the video poster. */
@RunWith(RobolectricTestRunner.class)
public class PlayerHelpersTest {
    private AppRunner runner;

    @Before
    public void setUp() {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void idsResolveToWhatTheCorePlays() throws Exception {
        File file = new File(AppRunner.app().getCacheDir(), "shift.mp4");
        new FileOutputStream(file).close();
        String localId = new APMToolService().encodeToLocalId(file.getPath());

        // A .video link holding an APMToolService local id resolves to the file's own path with
        // type 3.
        BeeIDTransUtils.PlayerCoreInfo local = BeeIDTransUtils.generateCoreInfo("https://resource/" + localId + ".video", 1);
        assertEquals(file.getPath(), local.url);
        assertEquals(3, local.type);
        // An id with a |720 suffix resolves to the test server's /files/ path for the part before
        // the bar, with needUps false.
        BeeIDTransUtils.PlayerCoreInfo django = BeeIDTransUtils.generateCoreInfo("https://resource/A1b2C3|720.video", 1);
        assertEquals(runner.server.url() + "/files/A1b2C3", django.url);
        assertFalse(django.needUps);
        // A bare id is marked needUps.
        assertTrue(BeeIDTransUtils.generateCoreInfo("5ef3a1c2b4d6e8f0a1b2", 1).needUps);
        assertEquals("/sdcard/a.mp4", BeeIDTransUtils.generateCoreInfo("file:///sdcard/a.mp4", 1).url);
    }

    @Test
    public void posterShowsTheFirstFrameOnceLoaded() {
        String url = "http://127.0.0.1/shift-report.mp4";
        ShadowMediaMetadataRetriever.addFrame(url, new HashMap<>(), 0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerPosterView poster = new PlayerPosterView(activity);
        activity.setContentView(poster);

        poster.loadFrameFromVideo(url, null, false, false);
        ImageView cover = poster.findViewById(R.id.iv_cover_poster);
        // The cover is polled until the first frame has been set as its drawable.
        AppRunner.waitFor(() -> cover.getDrawable() != null);
        // start shows the buffering indicator while the cover image stays set.
        poster.start();
        assertTrue(poster.findViewById(R.id.pb_buffering).isShown());
        assertNotNull(cover.getDrawable());
    }
}
