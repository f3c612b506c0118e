/*
 * Null-tolerant getters over a fastjson JSONObject. Each returns the default when the object is
 * null or the key is absent, and otherwise the converted value. Conversion exceptions are logged
 * instead of thrown. On a failed conversion the int, float and string getters keep the default,
 * but the boolean getter returns false.
 */
package com.alipay.mobile.beehive.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * @ClassName: JSONUtils
 * @Description: alibaba JSON Object fast util
 */
public class JSONUtils {

    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultVal) {
        return readBoolean(jsonObject, key, defaultVal);
    }

    private static boolean readBoolean(JSONObject jsonObject, String key, boolean defValue) {
        if (jsonObject == null) {
            return defValue;
        }

        //has value
        boolean result = defValue;
        try {
            if (jsonObject.containsKey(key)) {
                result = jsonObject.getBooleanValue(key);
            }
        } catch (Exception e) {
            // A value that cannot be converted yields false even when defValue is true.
            result = false;
            LogUtils.exception("BeeVideo", e);
        }
        return result;
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        if (json == null) {
            return defValue;
        }

        //has value
        int result = defValue;
        try {
            if (json.containsKey(key)) {
                result = json.getIntValue(key);
            }
        } catch (Exception e) {
            // Unlike readBoolean, a failed conversion keeps defValue here and in getFloat.
            LogUtils.exception("BeeVideo", e);
        }
        return result;
    }

    public static float getFloat(JSONObject json, String key, float defValue) {
        if (json == null) {
            return defValue;
        }

        //has value
        float result = defValue;
        try {
            if (json.containsKey(key)) {
                result = json.getFloatValue(key);
            }
        } catch (Exception e) {
            LogUtils.exception("BeeVideo", e);
        }
        return result;
    }

    public static String getString(JSONObject json, String key, String defValue) {
        if (json == null) {
            return defValue;
        }

        // has value
        String result = defValue;
        try {
            if (json.containsKey(key)) {
                // A key that is present but mapped to null returns null, not defValue.
                result = json.getString(key);
            }
        } catch (Exception e) {
            LogUtils.exception("BeeVideo", e);
        }
        return result;
    }
}
