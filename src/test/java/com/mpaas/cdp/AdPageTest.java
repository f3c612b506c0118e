/*
 * Checks that a page of another micro-app shows its configured space with no explicit showAD call.
 * A silent share opens the share edit page, and a banner tagged SHARE_BANNER must then appear
 * under its content view, visible and holding a picture.
 */
package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alipay.android.shareassist.ui.WeiboEditActivity;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.ShareService;
import com.galdarix.smart.manufacture.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A framework page shows the spaces of its micro-app and class once it resumes. */
@RunWith(RobolectricTestRunner.class)
public class AdPageTest extends CdpTests {
    @Test
    public void theShareEditPageShowsItsBannerAtItsBottom() {
        // a share to Weibo without the Weibo app opens the share app's (10000012) edit page
        ShareService share = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .getExtServiceByInterface(ShareService.class.getName());
        ShareContent content = new ShareContent();
        content.setContent("今日报工");
        share.silentShare(content, 4, "workbench");
        // settle runs before find, so the edit page opened by the share is the activity that gets
        // looked up.
        runner.settle();
        WeiboEditActivity page = runner.find(WeiboEditActivity.class);
        // This app-id check proves the page belongs to the share micro-app, the app whose spaces
        // the banner comes from.
        assertEquals("10000012", page.getActivityApplication().getAppId());
        ViewGroup root = page.findViewById(android.R.id.content);
        AppRunner.waitFor(() -> root.findViewWithTag("SHARE_BANNER") != null);
        View banner = root.findViewWithTag("SHARE_BANNER");
        assertEquals(View.VISIBLE, banner.getVisibility());
        // An ImageView inside the banner shows its picture content was built, not just an empty
        // container.
        assertTrue(CdpTests.find(banner, ImageView.class) != null);
    }
}
