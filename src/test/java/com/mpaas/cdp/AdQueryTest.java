/*
 * Tests how the service answers space queries: single codes from the cache or fetched at once,
 * batches, and all spaces of one page. byCode sends each single query through getSpaceInfoByCode
 * with an extInfo map of scene=line-3 and returns the first answer. The server's recorded requests
 * show which path and body were used. The RPC or gateway path is chosen by isEnableRpcFace of the
 * request API set on MCdpApi.
 */
package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.iml.DefaultMCdpRequestApi;
import com.mpaas.cdp.structure.SpaceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Spaces by code, from the cache or the ad server, one or many; their media are downloaded. */
@RunWith(RobolectricTestRunner.class)
public class AdQueryTest extends CdpTests {
    private CdpAdvertisementService service;

    @Before
    public void setUp() {
        service = MCdpApi.API.api().getCdpAdvertisementService();
    }

    /**
     * With immediately false a cached answer may be used; with true the server is asked. Only the
     * first SpaceInfo delivered to the callback is returned.
     */
    private SpaceInfo byCode(String code, boolean immediately) {
        List<SpaceInfo> got = new ArrayList<>();
        service.getSpaceInfoByCode(code, Collections.singletonMap("scene", "line-3"), immediately, CdpTests.intoOne(got));
        AppRunner.waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void aCachedSpaceComesWithItsMediaDownloaded() {
        // Comparing the request count before and after proves the cached answer made no server
        // call.
        int requests = runner.server.ads.requests().size();
        SpaceInfo banner = byCode("HOME_BANNER", false);
        assertEquals(requests, runner.server.ads.requests().size());
        assertEquals("101", banner.spaceObjectList.get(0).objectId);
        // The first object's href media must already be a file at the cache path derived from its
        // URL when the answer arrives.
        assertTrue(new File(com.mpaas.cdp.biz.misc.AdMisc.queryCacheFile(banner.spaceObjectList.get(0).getHrefUrl())).isFile());
        // The caller's ext map reaches the answered space serialized as JSON under extLogInfo.
        assertEquals("{\"scene\":\"line-3\"}", banner.extInfo.get("extLogInfo"));
    }

    @Test
    public void immediatelyAsksTheServerWithTheCallersExtInfo() {
        byCode("SLOT_ROTATION", true);
        JSONObject last = runner.server.ads.requests().get(runner.server.ads.requests().size() - 1);
        assertEquals("/mcdp/rpc/mcdp.space.query", last.getString("path"));
        assertEquals(Collections.singletonList("SLOT_ROTATION"), last.getJSONObject("request").getJSONArray("spaceCodeList"));
        // On the RPC path extInfo is sent as an array, so only its text is checked for the scene
        // value.
        assertTrue(last.getJSONObject("request").getJSONArray("extInfo").toString().contains("line-3"));
    }

    @Test
    public void theGatewayPathAsksWithJson() {
        // Overriding isEnableRpcFace to return false switches queries to the gateway path, where
        // extInfo is sent as a JSON object.
        MCdpApi.API.api().setCdpRequestApi(new DefaultMCdpRequestApi() {
            @Override
            public boolean isEnableRpcFace() {
                return false;
            }
        });
        SpaceInfo notice = byCode("H5_NOTICE", true);
        assertEquals("设备巡检今日 18:00 截止", notice.spaceObjectList.get(0).content);
        JSONObject last = runner.server.ads.requests().get(runner.server.ads.requests().size() - 1);
        assertEquals("/mcdp/gateway/query", last.getString("path"));
        assertEquals("line-3", last.getJSONObject("request").getJSONObject("extInfo").getString("scene"));
    }

    @Test
    public void aBatchAnswersEveryCode() {
        List<List<SpaceInfo>> got = new ArrayList<>();
        service.batchGetSpaceInfoByCode(Arrays.asList("HOME_BANNER", "STARTPAGE"), null, false, CdpTests.into(got));
        AppRunner.waitFor(() -> !got.isEmpty());
        // Both codes come back in a single callback, as one list of two spaces.
        assertEquals(2, got.get(0).size());
    }

    @Test
    public void aPageGetsItsSpacesAndTheirCachedPictures() {
        List<List<SpaceInfo>> got = new ArrayList<>();
        ((com.mpaas.cdp.impl.CdpAdvertisementServiceImpl) service).getSpaceInfoByPage(AdPageApp.APP_ID, AdPageActivity.class.getName(), CdpTests.into(got));
        AppRunner.waitFor(() -> !got.isEmpty());
        assertEquals("HOME_BANNER", got.get(0).get(0).spaceCode);
        // the picture is downloaded on the first ask for the cached space, which then has it
        com.mpaas.cdp.impl.CdpAdvertisementServiceImpl impl = (com.mpaas.cdp.impl.CdpAdvertisementServiceImpl) service;
        // The first call only starts the picture download; the wait repeats the call until it
        // returns a space.
        impl.getCacheSpaceInfoBySpaceCode("SLOT_ROTATION");
        AppRunner.waitFor(() -> impl.getCacheSpaceInfoBySpaceCode("SLOT_ROTATION") != null);
    }
}
