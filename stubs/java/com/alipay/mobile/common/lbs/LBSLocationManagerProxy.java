// Stand-in for the mobile framework's location manager: a request is answered with the system's
// last known location (its extras' "adCode", where a geocoder put it, is the district code), or
// fails when the system knows none.
package com.alipay.mobile.common.lbs;

import android.content.Context;
import android.location.Location;

import com.mpaas.adapter.lbs.MPLBSAdapter;

public class LBSLocationManagerProxy {

    /** The request failed: no location is known. */
    public static final int ERROR_NO_LOCATION = 12;

    private static final LBSLocationManagerProxy INSTANCE = new LBSLocationManagerProxy();

    public static LBSLocationManagerProxy getInstance() {
        return INSTANCE;
    }

    public void doRequestLocationUpdates(Context context, boolean isHighAccuracy, LBSLocationListener listener, long interval,
                                         long timeout, boolean needAddress, String bizType, boolean isCacheOnly, String reGeoLevel) {
        Location known = MPLBSAdapter.getLastKnownLocation();
        if (known == null) {
            listener.onLocationFailed(ERROR_NO_LOCATION);
            return;
        }
        LBSLocation location = new LBSLocation(known);
        if (known.getExtras() != null) {
            location.setAdCode(known.getExtras().getString("adCode"));
        }
        listener.onLocationUpdate(location);
    }
}
