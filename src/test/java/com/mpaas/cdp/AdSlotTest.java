package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.alipay.mobile.antui.basic.banner.BannerView;
import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.cdp.ui.APAnnouncementView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J7: the embedded slot shows the space its attribute or updateSpaceCode names, in the space's style. */
@RunWith(RobolectricTestRunner.class)
public class AdSlotTest extends CdpTests {
    @Test
    public void aSlotShowsACarouselThenAnAnnouncement() {
        AdPageActivity page = CdpTests.openNativePage(runner);
        CdpAdvertisementView slot = new CdpAdvertisementView(page, Robolectric.buildAttributeSet()
                .addAttribute(com.mpaas.cdp.R.attr.space_code, "SLOT_ROTATION").build());
        ((ViewGroup) page.findViewById(android.R.id.content)).addView(slot);
        AppRunner.waitFor(() -> CdpTests.find(slot, BannerView.class) != null);
        BannerView carousel = CdpTests.find(slot, BannerView.class);
        assertEquals(2, carousel.getAdapter().getCount());

        slot.updateSpaceCode("H5_NOTICE");
        AppRunner.waitFor(() -> CdpTests.find(slot, APAnnouncementView.class) != null);
        assertTrue(AppRunner.visibleTexts(page).toString(), AppRunner.visibleTexts(page).contains("设备巡检今日 18:00 截止"));
    }
}
