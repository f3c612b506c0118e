/*
 * Checks local announcements through the advertisement service singleton. One is shown on a native
 * page and removed by page. Another is routed into a CdpAdvertisementView slot by its space code
 * and removed by code. runner and the page and view helpers come from CdpTests.
 */
package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.cdp.impl.CdpAdvertisementServiceImpl;
import com.mpaas.cdp.ui.APAnnouncementView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Announcements the app adds locally, on its page or in a slot, and removes. */
@RunWith(RobolectricTestRunner.class)
public class AdAnnouncementTest extends CdpTests {
    @Test
    public void anAnnouncementOnThePageAndOneInASlot() {
        AdPageActivity page = CdpTests.openNativePage(runner);
        ViewGroup content = page.findViewById(android.R.id.content);
        CdpAdvertisementServiceImpl service = CdpAdvertisementServiceImpl.getInstance();
        service.addAnnouncement(page, "今日 14:00 停线检修");
        AppRunner.waitFor(() -> AppRunner.visibleTexts(page).contains("今日 14:00 停线检修"));
        // Removal by page shows only after the main looper has run.
        service.removeAnnouncement(page);
        AppRunner.idle();
        assertTrue(!AppRunner.visibleTexts(page).contains("今日 14:00 停线检修"));

        CdpAdvertisementView slot = new CdpAdvertisementView(page);
        content.addView(slot);
        // The slot is given LINE_NOTICE, and the announcement names the same code as its last
        // argument, which puts it inside that slot.
        slot.updateSpaceCode("LINE_NOTICE");
        service.addAnnouncement(page, "3 号线换型", null, false, "LINE_NOTICE");
        AppRunner.waitFor(() -> CdpTests.find(slot, APAnnouncementView.class) != null);
        assertTrue(AppRunner.visibleTexts(page).contains("3 号线换型"));
        // Removing by code reports true once, then false when nothing is left under that code.
        assertTrue(service.removeAnnouncement("LINE_NOTICE"));
        assertEquals(false, service.removeAnnouncement("LINE_NOTICE"));
    }
}
