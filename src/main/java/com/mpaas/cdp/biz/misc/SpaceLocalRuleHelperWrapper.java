/*
 * Wraps the platform location service for the ad location rules and keeps the latest usable result
 * in a static field. Each query starts a location request whose listener may replace that field,
 * and the query returns whatever the field holds at that moment. isLocationChanged compares a
 * given location's adcode with the one cached for a space code by SpaceLocalRuleHelper.
 */
package com.mpaas.cdp.biz.misc;

import android.text.TextUtils;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobile.common.lbs.LBSLocationManagerProxy;
import com.alipay.mobile.common.utils.StringUtils;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.util.AdLog;

import java.util.concurrent.TimeUnit;

/**
 * lbs相关的广告校验规则处理
 */
public class SpaceLocalRuleHelperWrapper {

    public static final String LBS_ADCODE_CACHE_PREFIX = "adcode_"; // 广告位lbs城市信息缓存前缀
    public static final String LBS_EXTINFO_ADCODE_KEY = "adCode";   // adCode常量
    public static final String LBS_EXTINFO_OVERSEA_KEY = "overseasCity";   // 海外信息常量

    /**
     * Shared by every query and written only by the listener, and only for an update with a
     * non-empty adcode, so a failed or empty update keeps the previous value.
     */
    private static SpaceLocalRuleHelper.LBSInfo mCurrentLBSInfo;

    public static SpaceLocalRuleHelper.LBSInfo tryQueryCurrentLBSInfo() {
        try {
            return queryCurrentLBSInfo();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return null;
    }

    public static SpaceLocalRuleHelper.LBSInfo queryCurrentLBSInfo() {
        requestLocation(new LBSLocationListener() {
            @Override
            public void onLocationUpdate(LBSLocation lbsLocation) {
                try {
                    if (lbsLocation != null && !TextUtils.isEmpty(lbsLocation.getAdCode())) {
                        SpaceLocalRuleHelper.LBSInfo info = new SpaceLocalRuleHelper.LBSInfo();
                        info.adCode = lbsLocation.getAdCode();
                        if (lbsLocation.getReGeocodeResult() != null) {
                            // Without a reverse-geocode result the flag stays false.
                            info.overSeaCity = !lbsLocation.getReGeocodeResult().isChineseMainLand();
                        }

                        mCurrentLBSInfo = info;
                        AdLog.d("onLocationUpdate " + info.adCode + " " + info.overSeaCity);
                    }
                } catch (Exception e) {
                    AdLog.e(e);
                }
            }

            @Override
            public void onLocationFailed(int errorCode) {
                AdLog.w("onLocationFailed " + errorCode);
            }
        });
        AdLog.d("queryCurrentLBSInfo:" + mCurrentLBSInfo);
        // Returns the stored value, not necessarily this request's result: it is null until some
        // update has arrived, and an update delivered after this point only affects later calls.
        return mCurrentLBSInfo;
    }

    public static boolean isLocationChanged(String spaceCode, SpaceLocalRuleHelper.LBSInfo curLbsInfo) {
        // lbs
        if (curLbsInfo == null || TextUtils.isEmpty(curLbsInfo.adCode)) {
            AdLog.w("isLocationChanged:currentAdCode == null,check cancel");
            return false;
        }

        String currentAdCode = curLbsInfo.adCode;
        String lastAdCode = SpaceLocalRuleHelper.getAdCodeCache(spaceCode);
        // An empty or missing cached adcode counts as changed; e.g. cached "110000" with current
        // "110000" gives false, while current "310000" gives true.
        if (!StringUtils.isEmpty(lastAdCode) && lastAdCode.equals(currentAdCode)) {
            AdLog.d("isLocationChanged:loaction same,spaceCode:" + spaceCode + " curAdCode:" + currentAdCode);
            return false;
        } else {
            AdLog.d("isLocationChanged:location changed,spaceCode:" + spaceCode + "curAdCode:" + currentAdCode + " lastAdCode:" + lastAdCode);
            return true;
        }
    }

    /**
     * A 30-minute update interval and a 10-second timeout are handed to every location request.
     */
    private static final long DEFAULT_LOCATION_INTERVAL = TimeUnit.MINUTES.toMillis(30);

    private static final long LOCATION_TIME_OUT = TimeUnit.SECONDS.toMillis(10);

    public static void requestLocation(LBSLocationListener l) {
        LBSLocationManagerProxy.getInstance().doRequestLocationUpdates(MCdpApi.API.api().getApplicationContext(), false, l, DEFAULT_LOCATION_INTERVAL,
                LOCATION_TIME_OUT, true, "test", false, "F");
    }
}
