/*
 * Collects the lines the ads module logs under the tag Behavor through ShadowLog. It checks that
 * the fetch at start-up, the show and close of the home banner, and the filtering on the next
 * visit are each logged. On that next visit the closed banner stays off the page.
 */
package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdarix.smart.manufacture.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the user does with an ad is counted, logged, and keeps a closed ad from showing again. */
@RunWith(RobolectricTestRunner.class)
public class AdFatigueTest extends CdpTests {
    /** The behaviours logged so far. */
    private static List<String> behaviours() {
        List<String> logged = new ArrayList<>();
        // ShadowLog keeps every log call made in the test, so this reads all lines under that tag
        // so far.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Behavor")) {
            logged.add(item.msg);
        }
        return logged;
    }

    private static boolean logged(String part) {
        return behaviours().stream().anyMatch(line -> line.contains(part));
    }

    @Test
    public void aClosedBannerIsNotShownAgain() {
        // The start-up fetch is logged before any page opens; the full list of lines is the
        // message if it is missing.
        assertTrue(behaviours().toString(), logged("seed=RPC_Fetch_Success pro=Promotion case=null params=init,null,null"));
        AdPageActivity page = CdpTests.openNativePage(runner);
        ViewGroup content = page.findViewById(android.R.id.content);
        AppRunner.waitFor(() -> content.findViewWithTag("HOME_BANNER") != null);
        AppRunner.waitFor(() -> logged("seed=AdShow pro=Promotion case=null params=101,null,HOME_BANNER"));

        View banner = content.findViewWithTag("HOME_BANNER");
        List<ImageView> images = new ArrayList<>();
        CdpTests.collect(banner, ImageView.class, images);
        // The last ImageView inside the banner view is clicked, and that click is logged as
        // AdClose.
        images.get(images.size() - 1).performClick();
        assertTrue(logged("seed=AdClose pro=Promotion case=null params=101,null,HOME_BANNER"));

        // the page again: the closed banner is filtered out (and its fatigue logged)
        runner.back();
        page = CdpTests.openNativePage(runner);
        // On the second visit a fatigue line is logged; after the looper runs, no HOME_BANNER view
        // is on the page.
        AppRunner.waitFor(() -> logged("seed=CDP_SPACE_FATIGUE"));
        AppRunner.idle();
        assertNull(((ViewGroup) page.findViewById(android.R.id.content)).findViewWithTag("HOME_BANNER"));
    }
}
