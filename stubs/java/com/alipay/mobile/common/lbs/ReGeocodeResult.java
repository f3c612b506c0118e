// Stand-in for the mobile framework's reverse-geocoding result.
package com.alipay.mobile.common.lbs;

public class ReGeocodeResult {

    private final boolean chineseMainLand;

    public ReGeocodeResult(boolean chineseMainLand) {
        this.chineseMainLand = chineseMainLand;
    }

    public boolean isChineseMainLand() {
        return chineseMainLand;
    }
}
