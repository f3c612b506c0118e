/*
 * Covers two conditions on showing spaces. A time-sensitive space is held back while TimeUtil has
 * no server time, and a space tied to a city is queried again once the device's reverse-geocoded
 * area changes. Both tests read the test server's recorded requests. placeDeviceAt sets
 * Robolectric's last known network location and waits until SpaceLocalRuleHelperWrapper reports
 * the expected adCode.
 */
package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.misc.SpaceLocalRuleHelper;
import com.mpaas.cdp.biz.misc.SpaceLocalRuleHelperWrapper;
import com.mpaas.cdp.iml.DefaultMCdpRequestApi;
import com.mpaas.cdp.ui.APAnnouncementView;
import com.mpaas.cdp.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A time-sensitive ad waits for the server's time; a space of a city is asked anew once the device is elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class AdTimeAndPlaceTest extends CdpTests {

    @Test
    public void aTimeSensitiveAdShowsOnceTheServerToldTheTime() {
        // the gateway path carries the time sensitivity
        MCdpApi.API.api().setCdpRequestApi(new DefaultMCdpRequestApi() {
            @Override
            public boolean isEnableRpcFace() {
                return false;
            }
        });
        CdpTests.space("H5_ORDER");
        // This query loads TIMED_NOTICE, so the slot below has a space to hold back; the wait
        // confirms the server was asked for that code.
        MCdpApi.API.api().getCdpAdvertisementService().getSpaceInfoByCode("TIMED_NOTICE", null, true, null);
        AppRunner.waitFor(() -> runner.server.ads.requests().toString().contains("TIMED_NOTICE"));
        // as at a start where no server has answered yet
        ReflectionHelpers.setStaticField(TimeUtil.class, "serverTimeKnown", false);

        AdPageActivity page = CdpTests.openNativePage(runner);
        CdpAdvertisementView slot = new CdpAdvertisementView(page);
        ((ViewGroup) page.findViewById(android.R.id.content)).addView(slot);
        slot.updateSpaceCode("TIMED_NOTICE");
        AppRunner.idle();
        // Even after idling the announcement must be absent, since showing the space waits for the
        // server's time.
        assertNull(CdpTests.find(slot, APAnnouncementView.class));
        // the next answer of the server tells its time: the waiting slot shows its ad
        CdpTests.space("SLOT_ROTATION");
        // A server answer to any query supplies the time; a query for another code is enough to
        // let the waiting slot show its space.
        MCdpApi.API.api().getCdpAdvertisementService().getSpaceInfoByCode("H5_ORDER", null, true, null);
        AppRunner.waitFor(() -> CdpTests.find(slot, APAnnouncementView.class) != null);
    }

    @Test
    public void aCitySpaceIsAskedAnewWhereTheDeviceMoved() {
        placeDeviceAt(31.2, 121.6, "310115");
        int before = runner.server.ads.requests().size();
        CdpTests.space("CITY_BANNER");
        // In the first area the CITY_BANNER query is answered without a new request, so the count
        // stays the same.
        assertEquals(before, runner.server.ads.requests().size());

        placeDeviceAt(31.3, 120.5, "320505");
        // A position whose adCode differs sends the next CITY_BANNER query to the server, carrying
        // the new position.
        CdpTests.space("CITY_BANNER");
        JSONObject asked = runner.server.ads.requests().get(runner.server.ads.requests().size() - 1).getJSONObject("request");
        assertEquals("CITY_BANNER", asked.getJSONArray("spaceCodeList").getString(0));
        // The latitude arrives as a string equal to the value set by placeDeviceAt.
        assertEquals("31.3", asked.getString("latitude"));
    }

    /** Puts the device at the position and waits until the module knows the area (the reverse-geocode server's). */
    private static void placeDeviceAt(double latitude, double longitude, String adCode) {
        LocationManager manager = (LocationManager) AppRunner.app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        // The wait ends only once the queried area's adCode matches, so an area still left from
        // the previous position keeps it polling.
        AppRunner.waitFor(() -> {
            SpaceLocalRuleHelper.LBSInfo current = SpaceLocalRuleHelperWrapper.tryQueryCurrentLBSInfo();
            return current != null && adCode.equals(current.adCode);
        });
    }
}
