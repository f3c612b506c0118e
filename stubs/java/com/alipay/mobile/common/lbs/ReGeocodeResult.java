// Stand-in for the mobile framework's reverse-geocoding result.
package com.alipay.mobile.common.lbs;

public class ReGeocodeResult {

    private boolean chineseMainLand;

    public boolean isChineseMainLand() {
        return chineseMainLand;
    }
}
