// Stand-in for the mobile framework's location: a platform location with the district code
// (adCode) of where it is and whether that is in the Chinese mainland.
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

    public void setReGeocodeResult(ReGeocodeResult reGeocodeResult) {
        this.reGeocodeResult = reGeocodeResult;
    }
}
