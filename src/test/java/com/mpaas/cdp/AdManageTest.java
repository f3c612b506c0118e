/*
 * Covers the management calls of the advertisement service: removing a shown space by code,
 * refreshing the codes of registered embedded slots, unregistering a slot's callback, and sending
 * a user id with requests. Requests are checked through the test server's recorded list, whose
 * last entry is the most recent query.
 */
package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.antui.basic.banner.BannerView;
import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.impl.CdpAdvertisementServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Removing a shown space, refreshing the registered slots, and the user the ads are for. */
@RunWith(RobolectricTestRunner.class)
public class AdManageTest extends CdpTests {
    @Test
    public void aShownSpaceIsRemovedAndTheSlotsRefreshFromTheServer() {
        AdPageActivity page = CdpTests.openNativePage(runner);
        ViewGroup content = page.findViewById(android.R.id.content);
        AppRunner.waitFor(() -> content.findViewWithTag("HOME_BANNER") != null);
        CdpAdvertisementService service = MCdpApi.API.api().getCdpAdvertisementService();
        service.removeAdvertisement(page, "HOME_BANNER");
        // Idling lets any work posted by removeAdvertisement run before the tag lookup.
        AppRunner.idle();
        assertNull(content.findViewWithTag("HOME_BANNER"));

        // This slot has no attribute, so it gets its code only from updateSpaceCode; that
        // registration produces the callback key checked further down.
        CdpAdvertisementView slot = new CdpAdvertisementView(page);
        content.addView(slot);
        slot.updateSpaceCode("SLOT_ROTATION");
        AppRunner.waitFor(() -> CdpTests.find(slot, BannerView.class) != null);
        List<String> told = new ArrayList<>();
        service.refresh(new CdpAdvertisementService.IRefreshZoneCallBack() {
            @Override
            public void onStart() {
                told.add("start");
            }

            @Override
            public void onEnd() {
                told.add("end");
            }
        });
        // Both start and end must have been reported before the last recorded request is read;
        // that request is expected to name SLOT_ROTATION alone.
        AppRunner.waitFor(() -> told.size() == 2);
        JSONObject last = runner.server.ads.requests().get(runner.server.ads.requests().size() - 1);
        assertEquals(Collections.singletonList("SLOT_ROTATION"), last.getJSONObject("request").getJSONArray("spaceCodeList"));

        // Key format: the space code, a plus sign, then the activity's class name, e.g.
        // SLOT_ROTATION+com.mpaas.cdp.AdPageActivity.
        String key = "SLOT_ROTATION+" + AdPageActivity.class.getName();
        assertTrue(CdpAdvertisementServiceImpl.getInstance().getAdvertisementViewCallBackMap().containsKey(key));
        service.unregisterAdvertisementViewCallBack(key);
        // The test waits instead of asserting at once, so the removal may finish asynchronously.
        AppRunner.waitFor(() -> !CdpAdvertisementServiceImpl.getInstance().getAdvertisementViewCallBackMap().containsKey(key));
    }

    @Test
    public void theUserIdGoesWithTheRequestsAndIsKept() {
        CdpAdvertisementService service = MCdpApi.API.api().getCdpAdvertisementService();
        service.setUserId("zhangwei");
        CdpTests.space("H5_ORDER");
        // A null callback is passed because only the outgoing request matters. The wait polls the
        // latest recorded request until its userId matches the value set above.
        service.getSpaceInfoByCode("H5_ORDER", null, true, null);
        AppRunner.waitFor(() -> "zhangwei".equals(runner.server.ads.requests().get(runner.server.ads.requests().size() - 1)
                .getJSONObject("request").getString("userId")));
        // a new service (the next start) knows the user
        assertEquals("zhangwei", new CdpAdvertisementServiceImpl().getUserId());
    }
}
