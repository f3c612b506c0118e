/*
 * Builds Behavor tracking records and sends each one through the MDAP API as an "event". The two
 * string overloads tag records with the seed "LottieComponent" and store the resource id in param1
 * and the URL in param2. The map overload tags records "LottiePlayer" and copies the given map
 * into the ext params. Null or empty values are left unset rather than written as blanks.
 */
package com.mpaas.mobile.beehive.lottie;

import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.mpaas.cdp.api.MCdpApi;

import java.util.Map;

public class TraceUtils {

    public static void trace(String actionId, String resourceId) {
        // Null as the URL leaves param2 unset; since the third argument is a String, this resolves
        // to the URL overload, not the map one.
        trace(actionId, null, resourceId);
    }

    public static void trace(String actionId, String resouceUrl, String resourceId) {
        Behavor behavor = new Behavor();
        behavor.setSeedID("LottieComponent");
        behavor.setUserCaseID(actionId);
        if (!TextUtils.isEmpty(resourceId)) {
            behavor.setParam1(resourceId);
        }
        if (!TextUtils.isEmpty(resouceUrl)) {
            behavor.setParam2(resouceUrl);
        }
        MCdpApi.API.api().getMdapApi().event("event", behavor);
    }

    public static void trace(String actionId, String sourceId, Map<String, String> ext) {
        Behavor behavor = new Behavor();
        behavor.setSeedID("LottiePlayer");
        behavor.setUserCaseID(actionId);
        if (!TextUtils.isEmpty(sourceId)) {
            behavor.setParam1(sourceId);
        }
        // A null or empty map skips the copy, so the ext params stay as the new Behavor created
        // them.
        if (ext != null && !ext.isEmpty()) {
            behavor.getExtParams().putAll(ext);
        }
        MCdpApi.API.api().getMdapApi().event("event", behavor);
    }
}
