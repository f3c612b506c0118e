/*
 * Builds the request body for a space query by filling a SpaceQueryReq from several sources: the
 * user id from the env API, the device id, product id and version from the log context, OS and
 * handset details from DeviceInfo, and longitude and latitude from SpaceLocalRuleHelper. The
 * caller's extra map is copied and then filled out by extInfo(). Each call builds a new request
 * and keeps no state between calls.
 */
package com.mpaas.cdp.biz.logic.rpc;

import android.content.Context;

import com.alipay.mobile.common.info.DeviceInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.misc.SpaceLocalRuleHelper;
import com.mpaas.cdp.structure.SpaceQueryReq;
import com.mpaas.cdp.util.AdLog;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告请求构造器
 */
public class SpaceQueryBuilder {
    public static SpaceQueryReq createSpaceQueryReq(Map<String, String> extInfo) {
        SpaceQueryReq req = new SpaceQueryReq();
        req.userId = MCdpApi.API.api().getEnvApi()
                .userId();
        Context context = MCdpApi.API.api().getApplicationContext();
        req.utdid = UTDevice.getUtdid(context);
        req.productId = LoggerFactory.getLogContext().getProductId();
        req.productVersion = LoggerFactory.getLogContext().getProductVersion();
        AdLog.d("productVersion===" + req.productVersion);
        // Created here with the application context, before extInfo() reads screen sizes through
        // DeviceInfo.getInstance().
        DeviceInfo deviceInfo = DeviceInfo.createInstance(context);
        req.osVersion = deviceInfo.getOsVersion();
        req.mobileBrand = deviceInfo.getmMobileBrand();
        req.mobileModel = deviceInfo.getmMobileModel();
        req.longitude = longitude();
        req.latitude = latitude();
        // Passes a copy so that the puts in extInfo() never change the caller's map. A null map
        // becomes a new, empty one inside extInfo().
        req.extInfo = extInfo(extInfo == null ? null : new HashMap<String, String>(extInfo));
        return req;
    }

    private static String latitude() {
        return SpaceLocalRuleHelper.latitude();
    }

    private static String longitude() {
        return SpaceLocalRuleHelper.longitude();
    }

    private static Map<String, String> extInfo(Map<String, String> extInfo) {
        if (extInfo == null) {
            extInfo = new HashMap<String, String>();
        }

        // Screen height and width are added only when the caller has not already supplied them, so
        // a caller-given value wins.
        if (!extInfo.containsKey("screenHeight")) {
            extInfo.put("screenHeight",
                    String.valueOf(DeviceInfo.getInstance().getScreenHeight()));
        }
        if (!extInfo.containsKey("screenWidth")) {
            extInfo.put("screenWidth",String.valueOf(DeviceInfo.getInstance().getScreenWidth()));
        }

        // Extras from the export API are put last and without a check, so they replace any caller
        // or screen entry that has the same key. The raw Map cast lets the untyped entries be
        // stored.
        for (Map.Entry entry : MCdpApi.API.api().getExportApi().getExtras().entrySet()) {
            ((Map) extInfo).put(entry.getKey(), entry.getValue());
        }

        return extInfo;
    }
}
