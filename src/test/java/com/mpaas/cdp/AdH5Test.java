/*
 * Opens H5 pages by URL and checks the ads tied to them. It covers spaces chosen by URL prefix or
 * full pattern match, the page JSAPI for reading spaces and sending feedback, re-rendering a slot
 * from the page, and an ad that is itself an H5 page and closes itself. open() starts a URL and
 * returns the container that comes to the top.
 */
package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.antui.basic.banner.BannerView;
import com.alipay.mobile.h5container.api.H5Page;
import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.misc.BehaviorRuleMgr;
import com.mpaas.cdp.biz.logic.pool.DataPoolWrapper;
import com.mpaas.cdp.impl.CdpAdvertisementServiceImpl;
import com.mpaas.nebula.adapter.api.H5ContainerActivity;
import com.mpaas.nebula.adapter.api.MPNebula;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ads in H5 pages by their URL, and the pages' JSAPI. */
@RunWith(RobolectricTestRunner.class)
public class AdH5Test extends CdpTests {
    private H5ContainerActivity open(String url) {
        MPNebula.startUrl(url);
        return (H5ContainerActivity) runner.settle();
    }

    @Test
    public void aPageGetsTheSpacesItsUrlStartsWithOrMatches() {
        // The notice URL gets H5_NOTICE and not H5_ORDER, and the order URL gets the reverse.
        ViewGroup notice = open("https://workbench.example/notice?line=3").findViewById(android.R.id.content);
        AppRunner.waitFor(() -> notice.findViewWithTag("H5_NOTICE") != null);
        assertNull(notice.findViewWithTag("H5_ORDER"));

        ViewGroup order = open("https://workbench.example/order?id=42").findViewById(android.R.id.content);
        AppRunner.waitFor(() -> order.findViewWithTag("H5_ORDER") != null);
        assertNull(order.findViewWithTag("H5_NOTICE"));
        // the pattern must match the whole URL
        ViewGroup other = open("https://workbench.example/order?id=x").findViewById(android.R.id.content);
        // idle runs the pending work first, so a missing H5_ORDER means it was not added, not that
        // it had yet to come. id=x fails where id=42 matched.
        AppRunner.idle();
        assertNull(other.findViewWithTag("H5_ORDER"));
    }

    @Test
    public void thePageAsksForSpacesAndGivesFeedback() {
        H5Page page = open("https://workbench.example/home").getH5Page();
        JSONObject params = new JSONObject();
        params.put("spaceCode", "H5_ORDER");
        // getCdpSpaceInfo answers through the bridge, not its return value, so the test waits for
        // one result and reads the first object's content.
        assertNull(page.callAction("getCdpSpaceInfo", params));
        AppRunner.waitFor(() -> page.getBridgeResults().size() == 1);
        assertEquals("订单提醒", page.getBridgeResults().get(0).getJSONArray("spaceObjectList").getJSONObject(0).getString("content"));

        params = new JSONObject();
        // spaceCodes is a JSON array held as a string, and the answer has one entry per code, two
        // here.
        params.put("spaceCodes", "[\"H5_ORDER\",\"STARTPAGE\"]");
        page.callAction("getCdpSpaceInfos", params);
        AppRunner.waitFor(() -> page.getBridgeResults().size() == 2);
        assertEquals(2, page.getBridgeResults().get(1).size());

        params = new JSONObject();
        params.put("spaceCode", "HOME_BANNER");
        params.put("objectId", "101");
        params.put("behavior", "AdClose");
        // cdpFeedback with AdClose answers at once. The behaviour rule cached for the banner's
        // first object then records closedByUser as true.
        assertTrue(page.callAction("cdpFeedback", params).getBooleanValue("success"));
        String stored = BehaviorRuleMgr.getInstance().getCacheBehaviorRule("HOME_BANNER",
                DataPoolWrapper.getInstance().getSpaceInfoByCodeFromCache("HOME_BANNER").spaceObjectList.get(0));
        assertTrue(stored, stored.contains("\"closedByUser\":true"));
        // a call without its object is refused
        params.remove("objectId");
        // With objectId removed, cdpFeedbackForServer answers INVALID_PARAM.
        assertEquals("INVALID_PARAM", page.callAction("cdpFeedbackForServer", params).getString("error"));
    }

    @Test
    public void thePageRendersItsSlotAgainAndAnAdPageClosesItself() {
        H5ContainerActivity container = open("https://workbench.example/home");
        CdpAdvertisementView slot = new CdpAdvertisementView(container);
        ((ViewGroup) container.findViewById(android.R.id.content)).addView(slot);
        slot.updateSpaceCode("SLOT_ROTATION");
        AppRunner.waitFor(() -> CdpTests.find(slot, BannerView.class) != null);
        // The slot is emptied by hand, and cdpUpdateView from the page must fill it with a banner
        // again.
        slot.removeAllViews();
        JSONObject params = new JSONObject();
        params.put("spaceCode", "SLOT_ROTATION");
        container.getH5Page().callAction("cdpUpdateView", params);
        AppRunner.waitFor(() -> CdpTests.find(slot, BannerView.class) != null);

        // an ad made of a page removes itself
        runner.back();
        AdPageActivity page = CdpTests.openNativePage(runner);
        ViewGroup content = page.findViewById(android.R.id.content);
        // showAD with the FULL_H5 space opens a page kept in h5PageMap. The ad view is added only
        // after the render-success broadcast carrying that page's cdpPageToken.
        MCdpApi.API.api().getCdpAdvertisementService().showAD(page, CdpTests.space("FULL_H5"), null);
        AppRunner.waitFor(() -> !CdpAdvertisementServiceImpl.getInstance().h5PageMap.isEmpty());
        H5Page adPage = CdpAdvertisementServiceImpl.getInstance().h5PageMap.values().iterator().next().get();
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("NEBULANOTIFY_CDPWebViewRenderSuccess")
                .putExtra("cdpPageToken", adPage.getParams().getString("cdpPageToken")));
        AppRunner.waitFor(() -> content.findViewWithTag("FULL_H5") != null);
        params = new JSONObject();
        params.put("spaceCode", "FULL_H5");
        params.put("objectId", "801");
        // cdpRemoveView, called from the ad page with its space and object, removes the WebView
        // from the content.
        adPage.callAction("cdpRemoveView", params);
        AppRunner.waitFor(() -> CdpTests.find(content, WebView.class) == null);
    }
}
