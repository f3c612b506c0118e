/*
 * Reads and writes string preferences in a private SharedPreferences file. The file name is built
 * again on every call from the current log-context user id, so each user gets a separate store and
 * changing the user switches files with no extra step.
 */
package com.mpaas.cdp.biz.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.mpaas.cdp.api.MCdpApi;

public class CdpSharedPreferencesUtils {

    private static final String SP_NAME = "mpaas_cdp";

    public static void putString(String key, String value) {
        // Uses commit(), which writes synchronously on the calling thread before returning.
        getSharedSp().edit().putString(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return getSharedSp().getString(key, defValue);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    private static SharedPreferences getSharedSp(){
        return MCdpApi.API.api().getApplicationContext().getSharedPreferences(
                name(), Context.MODE_PRIVATE);
    }

    private static String name() {
        String uId = LoggerFactory.getLogContext().getUserId();
        // With a user id the file name is "mpaas_cdp" followed by the id; with an empty or null id
        // every caller shares the base "mpaas_cdp" file.
        if (!TextUtils.isEmpty(uId)) {
            return SP_NAME + uId;
        }
        return SP_NAME;
    }
}
