// Stand-in for the mobile framework's location adapter: the last location the system's location
// service knows (any provider), or null.
package com.mpaas.adapter.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class MPLBSAdapter {

    @SuppressWarnings("MissingPermission")
    public static Location getLastKnownLocation() {
        LocationManager manager = (LocationManager) LauncherApplicationAgent.getInstance().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }
}
