/*
 * Drives the splash flow: checkIfSplashPrepared reports whether the STARTPAGE picture is ready,
 * doSplash puts a NormalSplash tagged STARTPAGE on the page, and the handler records each event in
 * order. The tests move the countdown by advancing the main looper by fixed times, then compare
 * the recorded runs of show, click, skip and finish. events is an instance field, so it starts
 * empty in each test.
 */
package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.ui.splash.NormalSplash;
import com.mpaas.nebula.adapter.api.H5ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The splash shows the cached STARTPAGE space, counts down, and opens its action on a tap. */
@RunWith(RobolectricTestRunner.class)
public class AdSplashTest extends CdpTests {
    private final List<String> events = new ArrayList<>();
    /**
     * Events are stored as plain words, so a whole run can be compared as one string.
     */
    private final CdpAdvertisementService.IAdEventHandler handler = new CdpAdvertisementService.IAdEventHandler() {
        @Override
        public void onShow(SpaceInfo spaceInfo) {
            events.add("show");
        }

        @Override
        public void onClick(SpaceInfo spaceInfo) {
            events.add("click");
        }

        @Override
        public void onSkip(SpaceInfo spaceInfo) {
            events.add("skip");
        }

        @Override
        public void onFinish(SpaceInfo spaceInfo) {
            events.add("finish");
        }
    };

    @Test
    public void theSplashShowsOnceItsPictureIsHereAndOpensItsAction() {
        CdpAdvertisementService service = MCdpApi.API.api().getCdpAdvertisementService();
        // the first check starts the download of the picture
        assertFalse(service.checkIfSplashPrepared());
        // Polls until the picture is reported ready; only then is the page opened and doSplash
        // called.
        AppRunner.waitFor(service::checkIfSplashPrepared);

        AdPageActivity page = CdpTests.openNativePage(runner);
        ViewGroup content = page.findViewById(android.R.id.content);
        service.doSplash(page, new HashMap<>(), handler);
        AppRunner.waitFor(() -> content.findViewWithTag("STARTPAGE") != null);
        NormalSplash splash = (NormalSplash) content.findViewWithTag("STARTPAGE");
        assertEquals("[show]", events.toString());
        // The first TextView in the splash is the skip control, whose label holds the seconds
        // left.
        TextView skip = CdpTests.find(splash, TextView.class);
        assertEquals("跳过 3", skip.getText().toString());
        // One second of main-looper time takes the label from 3 to 2, so the countdown ticks once
        // per second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("跳过 2", skip.getText().toString());

        CdpTests.find(splash, ImageView.class).performClick();
        // A tap on the picture gives click then finish, and the splash is removed before the
        // action's micro-app opens.
        assertEquals("[show, click, finish]", events.toString());
        assertNull(content.findViewWithTag("STARTPAGE"));
        H5ContainerActivity app = (H5ContainerActivity) runner.settle();
        assertEquals("2022072114530002", app.getH5Page().getParams().getString("appId"));
    }

    @Test
    public void aSkippedSplashLeavesAndItsTimeRunsOutOtherwise() {
        CdpAdvertisementService service = MCdpApi.API.api().getCdpAdvertisementService();
        service.checkIfSplashPrepared();
        AppRunner.waitFor(service::checkIfSplashPrepared);
        AdPageActivity page = CdpTests.openNativePage(runner);
        ViewGroup content = page.findViewById(android.R.id.content);
        service.doSplash(page, new HashMap<>(), handler);
        AppRunner.waitFor(() -> content.findViewWithTag("STARTPAGE") != null);
        // Tapping the skip text gives skip then finish, with no click.
        CdpTests.find(content.findViewWithTag("STARTPAGE"), TextView.class).performClick();
        assertEquals("[show, skip, finish]", events.toString());

        events.clear();
        // The same page is reused; clearing events first means only this run's sequence is
        // compared.
        service.doSplash(page, new HashMap<>(), handler);
        AppRunner.waitFor(() -> content.findViewWithTag("STARTPAGE") != null);
        // Four seconds outlasts a countdown starting at 3, so the splash finishes by itself with
        // no skip or click.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("[show, finish]", events.toString());
        assertTrue(content.findViewWithTag("STARTPAGE") == null);
    }
}
