package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.smart.manufacture.AppRunner;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.iml.DefaultMCdpRequestApi;
import com.mpaas.cdp.ui.APAnnouncementView;
import com.mpaas.cdp.util.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** J15: a time-sensitive ad waits for the server's time; a space of a city is asked anew once the device is elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class AdTimeAndPlaceTest {
    private AppRunner runner;

    @Before
    public void setUp() {
        runner = CdpTests.start();
    }

    @After
    public void tearDown() {
        MCdpApi.API.api().setCdpRequestApi(new DefaultMCdpRequestApi());
        runner.stop();
    }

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
        MCdpApi.API.api().getCdpAdvertisementService().getSpaceInfoByCode("TIMED_NOTICE", null, true, null);
        AppRunner.waitFor(() -> runner.server.ads.requests().toString().contains("TIMED_NOTICE"));
        // as at a start where no server has answered yet
        ReflectionHelpers.setStaticField(TimeUtil.class, "serverTimeKnown", false);

        AdPageActivity page = CdpTests.openNativePage(runner);
        CdpAdvertisementView slot = new CdpAdvertisementView(page);
        ((ViewGroup) page.findViewById(android.R.id.content)).addView(slot);
        slot.updateSpaceCode("TIMED_NOTICE");
        AppRunner.idle();
        assertNull(CdpTests.find(slot, APAnnouncementView.class));
        // the next answer of the server tells its time: the waiting slot shows its ad
        CdpTests.space("SLOT_ROTATION");
        MCdpApi.API.api().getCdpAdvertisementService().getSpaceInfoByCode("H5_ORDER", null, true, null);
        AppRunner.waitFor(() -> CdpTests.find(slot, APAnnouncementView.class) != null);
    }

    @Test
    public void aCitySpaceIsAskedAnewWhereTheDeviceMoved() {
        placeDeviceIn("310000", 31.23, 121.47);
        int before = runner.server.ads.requests().size();
        CdpTests.space("CITY_BANNER");
        assertEquals(before, runner.server.ads.requests().size());

        placeDeviceIn("110000", 39.90, 116.40);
        CdpTests.space("CITY_BANNER");
        JSONObject asked = runner.server.ads.requests().get(runner.server.ads.requests().size() - 1).getJSONObject("request");
        assertEquals("CITY_BANNER", asked.getJSONArray("spaceCodeList").getString(0));
        assertEquals("39.9", asked.getString("latitude"));
    }

    private static void placeDeviceIn(String adCode, double latitude, double longitude) {
        LocationManager manager = (LocationManager) AppRunner.app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Bundle extras = new Bundle();
        extras.putString("adCode", adCode);
        location.setExtras(extras);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
