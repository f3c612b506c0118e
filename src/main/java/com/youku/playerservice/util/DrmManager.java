/*
 * Builds a fresh six-digit random code, encrypts it with the SecurityGuard static-data encryption
 * component, and serves a key index cached in a static field. encrypt replaces randomCode before
 * encrypting, so getRandomCode returns the plaintext of the latest ciphertext only when it is read
 * after encrypt. getKeyIndex reads SharedPreferences only while the cache is empty, then returns
 * the cached value on later calls.
 */
package com.youku.playerservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.youku.player.util.Logger;

import java.security.SecureRandom;

public class DrmManager {

    public static String randomCode = "123456";
    public static String latestKeyIndex = "";

    /**
     * Returns latestKeyIndex when it is non-empty. Otherwise it reads "key_index" from the private
     * "KEY_INDEX" preferences, falling back to a built-in default, and caches the result; if the
     * stored value is empty, the next call reads preferences again.
     */
    public static String getKeyIndex(Context context) {
        if (!TextUtils.isEmpty(latestKeyIndex)) {
            Log.d("DrmManager", "getKeyIndex latestKeyIndex:" + latestKeyIndex);
            return latestKeyIndex;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("KEY_INDEX", Context.MODE_PRIVATE);
        String keyIndex = sharedPreferences.getString("key_index", "23570660");//默认值
        Log.d("DrmManager", "get latestKeyIndex:" + latestKeyIndex);
        latestKeyIndex = keyIndex;
        return keyIndex;
    }

    /**
     * 生成 6 位随机数字字符串 .
     */
    private static void generateRandomCode() {
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        // Each of the six passes appends one digit from 0 to 9, so the code is always six
        // characters long and keeps leading zeros, e.g. "048213".
        for (int i = 0; i < 6; i++) {
            sb.append(random.nextInt(10));
        }
        DrmManager.randomCode = sb.toString();
    }

    public static String getRandomCode() {
        return randomCode;
    }

    /**
     * The order matters: the code is regenerated first, so every call encrypts a new value and
     * overwrites the one the previous call returned.
     */
    public static String encrypt(Context context, String keyId, String autoCode) {
        generateRandomCode();
        return encryptWithSecurityGuard(context, randomCode, keyId, autoCode);
    }

    private static String encryptWithSecurityGuard(Context context, String content, String keyId, String autoCode) {
        Logger.e("DrmManager", "encryptAesByWsg, key=" + keyId);
        try {
            // Any exception from the component ends in the empty string below, so callers must
            // treat "" as failure.
            return SecurityGuardManager.getInstance(context).getStaticDataEncryptComp()
                    .staticSafeEncrypt(16, keyId, content, autoCode);
        } catch (Exception e) {
            Logger.e("DrmManager", e);
        }
        return "";
    }

}
