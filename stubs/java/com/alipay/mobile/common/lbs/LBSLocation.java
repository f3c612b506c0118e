// Stand-in for the mobile framework's location: a platform location with the district code
// (adCode) of where it is and its reverse-geocoding result (none here).
package com.alipay.mobile.common.lbs;

import android.location.Location;

public class LBSLocation extends Location {

    private String adCode;
    private ReGeocodeResult reGeocodeResult;

    public LBSLocation(Location location) {
        super(location);
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public ReGeocodeResult getReGeocodeResult() {
        return reGeocodeResult;
    }
}
