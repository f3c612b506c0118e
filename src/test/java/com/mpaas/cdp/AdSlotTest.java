/*
 * Renders an embedded CdpAdvertisementView from an attribute set, then switches its code with
 * updateSpaceCode, checking the carousel form and then the announcement form. Native graphics mode
 * gives each BitmapDrawable real decoded pixels, so the centre pixel of each carousel picture can
 * be compared with the served file's colour.
 */
package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alipay.mobile.antui.basic.banner.BannerView;
import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.cdp.ui.APAnnouncementView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The embedded slot shows the space its attribute or updateSpaceCode names, in the space's
 * style, with the pictures decoded from the served files (real graphics, as at the app's start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdSlotTest extends CdpTests {
    @Test
    public void aSlotShowsACarouselThenAnAnnouncement() {
        AdPageActivity page = CdpTests.openNativePage(runner);
        // The space_code attribute is passed to the constructor, so the slot loads once added,
        // with no updateSpaceCode call.
        CdpAdvertisementView slot = new CdpAdvertisementView(page, Robolectric.buildAttributeSet()
                .addAttribute(com.mpaas.cdp.R.attr.space_code, "SLOT_ROTATION").build());
        ((ViewGroup) page.findViewById(android.R.id.content)).addView(slot);
        AppRunner.waitFor(() -> CdpTests.find(slot, BannerView.class) != null);
        BannerView carousel = CdpTests.find(slot, BannerView.class);
        assertEquals(2, carousel.getAdapter().getCount());
        // the first picture is the served ad-banner.png, solid #2e86de
        List<ImageView> pictures = new ArrayList<>();
        // Collects every ImageView in the carousel, whichever page it belongs to.
        CdpTests.collect(carousel, ImageView.class, pictures);
        List<Integer> colours = new ArrayList<>();
        for (ImageView picture : pictures) {
            // Images with no drawable yet, or with a drawable that is not a bitmap, are skipped.
            // Only the centre pixel is read, which is enough for a solid image: a 100x50 bitmap is
            // read at (50, 25).
            Bitmap bitmap = picture.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) picture.getDrawable()).getBitmap() : null;
            if (bitmap != null) {
                colours.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
            }
        }
        // contains, not an index, lets any collected picture carry the colour; the colour list
        // becomes the failure message.
        assertTrue(colours.toString(), colours.contains(0xff2e86de));

        // Switching the code on the same slot must replace the carousel with the announcement
        // form.
        slot.updateSpaceCode("H5_NOTICE");
        AppRunner.waitFor(() -> CdpTests.find(slot, APAnnouncementView.class) != null);
        assertTrue(AppRunner.visibleTexts(page).toString(), AppRunner.visibleTexts(page).contains("设备巡检今日 18:00 截止"));
    }
}
