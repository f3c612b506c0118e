/*
 * Makes location requests through the location proxy and checks what its listener is told. The
 * listener appends either the LBSLocation or the integer error code to heard, so each test waits
 * with AppRunner.waitFor until heard is non-empty and then inspects its first entry. The device's
 * position comes from the shadow LocationManager. A test enables or disables providers and, when a
 * provider is on, simulates a fix after the request is made.
 */
package com.alipay.mobile.common.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alipay.mobilelbs.biz.core.deprecated.LBSLocationProxyInner;
import com.galdarix.smart.manufacture.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Location requests as the ads module makes them; the device's position comes from Robolectric's location shadow. */
@RunWith(RobolectricTestRunner.class)
public class LBSLocationManagerProxyTest {
    private AppRunner runner;
    private LocationManager locationManager;
    /**
     * Mixed list: an LBSLocation on success, a boxed Integer error code on failure.
     */
    private final List<Object> heard = new ArrayList<>();
    private final LBSLocationListener listener = new LBSLocationListener() {
        @Override
        public void onLocationUpdate(LBSLocation location) {
            heard.add(location);
        }

        @Override
        public void onLocationFailed(int errorCode) {
            heard.add(errorCode);
        }
    };

    @Before
    public void setUp() {
        runner = new AppRunner();
        locationManager = (LocationManager) AppRunner.app().getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    private void request() {
        // Every test makes the request with these same arguments; only the providers' state
        // differs.
        LBSLocationManagerProxy.getInstance().doRequestLocationUpdates(AppRunner.app(), false, listener, 30 * 60 * 1000L,
                10000L, true, "test", false, "F");
    }

    @Test
    public void requestGetsThePositionWithItsAreaCode() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The request is made before the fix is simulated, so the proxy is already listening when
        // the position arrives.
        request();
        Location position = new Location(LocationManager.NETWORK_PROVIDER);
        position.setLatitude(31.2304);
        position.setLongitude(121.5737);
        position.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(position);

        AppRunner.waitFor(() -> !heard.isEmpty());
        LBSLocation location = (LBSLocation) heard.get(0);
        assertEquals(31.2304, location.getLatitude(), 1e-9);
        // The area code and mainland flag are never set on the simulated Location, so they come
        // from the proxy's reverse-geocode result.
        assertEquals("310115", location.getAdCode());
        assertTrue(location.getReGeocodeResult().isChineseMainLand());
    }

    @Test
    public void noProviderFails() {
        // With both network and GPS off, the proxy has no provider to ask.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        request();
        AppRunner.waitFor(() -> !heard.isEmpty());
        // assertEquals compares as objects here, so the first entry must be an Integer equal to
        // the constant.
        assertEquals(LBSLocationProxyInner.ERROR_NO_PROVIDER, heard.get(0));
    }
}
