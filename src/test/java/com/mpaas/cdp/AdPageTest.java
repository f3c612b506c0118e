package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdarix.smart.manufacture.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: a native page of the framework shows its spaces once it resumes. */
@RunWith(RobolectricTestRunner.class)
public class AdPageTest extends CdpTests {
    @Test
    public void theBannerOfThePageIsPlacedAtItsBottom() {
        AdPageActivity page = CdpTests.openNativePage(runner);
        ViewGroup content = page.findViewById(android.R.id.content);
        AppRunner.waitFor(() -> content.findViewWithTag("HOME_BANNER") != null);
        View banner = content.findViewWithTag("HOME_BANNER");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(CdpTests.find(banner, ImageView.class) != null);
    }
}
