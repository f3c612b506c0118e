// Stand-in for the location SDK's result: a position, and when an address was asked for and found,
// its area code and reverse-geocode result.
package com.alipay.mobile.common.lbs;

public class LBSLocation {

    private final double mLatitude;
    private final double mLongitude;
    private final String mAdCode;
    private final ReGeocodeResult mReGeocodeResult;

    public LBSLocation(double latitude, double longitude, String adCode, ReGeocodeResult reGeocodeResult) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAdCode = adCode;
        mReGeocodeResult = reGeocodeResult;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** The area (district) code of the position, or null without an address. */
    public String getAdCode() {
        return mAdCode;
    }

    /** The reverse-geocode result, or null without an address. */
    public ReGeocodeResult getReGeocodeResult() {
        return mReGeocodeResult;
    }
}
