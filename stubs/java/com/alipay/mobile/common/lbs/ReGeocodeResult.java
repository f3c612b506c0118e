// Stand-in for the location SDK's reverse-geocode result: whether the place is in mainland China.
package com.alipay.mobile.common.lbs;

public class ReGeocodeResult {

    private final boolean mChineseMainLand;

    public ReGeocodeResult(boolean chineseMainLand) {
        mChineseMainLand = chineseMainLand;
    }

    public boolean isChineseMainLand() {
        return mChineseMainLand;
    }
}
