/*
 * Shows spaces on the native page through showAD and checks the view each form produces: layers
 * chosen by LAYER_TYPE in bizExtInfo, a notice dialog, a floating buoy and a full-screen H5 page.
 * show() waits for a view tagged with the space code, and every tagged form is found this way
 * under the content view. The last test follows taps into the H5 container, then installs an
 * ActionExecutor that takes over https actions.
 */
package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.alipay.mobile.h5container.api.H5Page;
import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.impl.CdpAdvertisementServiceImpl;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.floatview.AdFloatView;
import com.mpaas.cdp.ui.layer.BtnLayer;
import com.mpaas.cdp.ui.layer.NormalLayer;
import com.mpaas.cdp.ui.layer.SpecialLayer;
import com.mpaas.cdp.ui.layer.StandardLayer;
import com.mpaas.nebula.adapter.api.H5ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Spaces shown on a page by showAD, in the form their style and type ask for, and their click actions. */
@RunWith(RobolectricTestRunner.class)
public class AdShowTest extends CdpTests {
    private AdPageActivity page;
    private ViewGroup content;
    private CdpAdvertisementService service;

    @Before
    public void setUp() {
        page = CdpTests.openNativePage(runner);
        content = page.findViewById(android.R.id.content);
        service = MCdpApi.API.api().getCdpAdvertisementService();
    }

    /**
     * The shown view must carry the space code as its tag; a form that never adds such a view
     * keeps this wait from ending.
     */
    private View show(SpaceInfo space) {
        service.showAD(page, space, null);
        AppRunner.waitFor(() -> content.findViewWithTag(space.spaceCode) != null);
        return content.findViewWithTag(space.spaceCode);
    }

    @Test
    public void eachLayerTypeCoversThePage() {
        // The arrays run in parallel: types[i] must produce exactly the class layers[i], since the
        // check compares getClass, not instanceof.
        Class<?>[] layers = {NormalLayer.class, BtnLayer.class, SpecialLayer.class, StandardLayer.class};
        String[] types = {"normal", "button", "special", "standard"};
        for (int i = 0; i < types.length; i++) {
            SpaceInfo space = CdpTests.space("FULL_LAYER");
            // LAYER_TYPE in the first object's bizExtInfo selects which layer class showAD builds.
            space.spaceObjectList.get(0).bizExtInfo.put("LAYER_TYPE", types[i]);
            View layer = show(space);
            assertEquals(layers[i], layer.getClass());
            // Each layer is removed before the next round, so the tag lookup can't return the
            // previous type's view.
            content.removeView(layer);
        }
    }

    @Test
    public void aDialogABuoyAndAFullScreenPage() {
        service.showAD(page, CdpTests.space("DIALOG_AD"), null);
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AUNoticeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppRunner.visibleTexts(page).contains("新版巡检单已上线"));

        service.showAD(page, CdpTests.space("BUOY_AD"), null);
        AppRunner.waitFor(() -> CdpTests.find(content, AdFloatView.class) != null);

        // a full-screen page shows once it has loaded and its script says it has rendered
        service.showAD(page, CdpTests.space("FULL_H5"), null);
        // The H5 page is put in h5PageMap before it is shown; its cdpPageToken parameter is what
        // the render notice below must carry.
        AppRunner.waitFor(() -> !CdpAdvertisementServiceImpl.getInstance().h5PageMap.isEmpty());
        H5Page adPage = CdpAdvertisementServiceImpl.getInstance().h5PageMap.values().iterator().next().get();
        AppRunner.idle();
        // After idling, the page must still be absent, because only the render-success notice
        // makes it appear.
        assertNull(content.findViewWithTag("FULL_H5"));
        // The extra repeats the cdpPageToken the page was created with, which ties the notice to
        // this page.
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("NEBULANOTIFY_CDPWebViewRenderSuccess")
                .putExtra("cdpPageToken", adPage.getParams().getString("cdpPageToken")));
        AppRunner.waitFor(() -> content.findViewWithTag("FULL_H5") != null);
        assertNotNull(CdpTests.find(content.findViewWithTag("FULL_H5"), WebView.class));
    }

    @Test
    public void aTapOpensTheActionInTheH5Container() {
        // http: the host's browser app
        View layer = show(CdpTests.space("FULL_LAYER"));
        CdpTests.find(layer, android.widget.ImageView.class).performClick();
        // settle's result is cast to the H5 container, the activity the tap is expected to open.
        H5ContainerActivity browser = (H5ContainerActivity) runner.settle();
        assertEquals("20000067", browser.getH5Page().getParams().getString("appId"));
        assertEquals("https://workbench.example/layer", browser.getH5Page().getParams().getString("url"));
        // mpaas://open?h5AppId=…: that micro-app
        runner.back();
        service.showAD(page, CdpTests.space("DIALOG_AD"), null);
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AUNoticeDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AUNoticeDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        H5ContainerActivity app = (H5ContainerActivity) runner.settle();
        assertEquals("2022072114530002", app.getH5Page().getParams().getString("appId"));
        // an action executor the host sets takes the actions it intercepts
        runner.back();
        List<String> taken = new ArrayList<>();
        // interceptAction decides which URLs executeAction handles; here only https ones, so the
        // layer's https action goes to the executor.
        service.setActionExecutor(new ActionExecutor() {
            @Override
            public boolean interceptAction(SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo, String actionUrl) {
                return actionUrl.startsWith("https://");
            }

            @Override
            public int executeAction(SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo, String actionUrl) {
                taken.add(actionUrl);
                return 1;
            }
        });
        layer = show(CdpTests.space("FULL_LAYER"));
        CdpTests.find(layer, android.widget.ImageView.class).performClick();
        assertEquals("[https://workbench.example/layer]", taken.toString());
        // settle still yields the ad page, so an action taken by the executor is not also opened
        // by the service.
        assertEquals(page, runner.settle());
    }
}
