// Stand-in for the mobile framework's MD5 helper: the lower-case hex MD5 of a text (UTF-8) or bytes.
package com.alipay.mobile.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String encrypt(String text) {
        return text == null ? null : encrypt(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encrypt(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
