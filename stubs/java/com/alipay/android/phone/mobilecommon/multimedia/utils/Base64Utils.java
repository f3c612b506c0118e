// Stand-in for the host's Base64 helper, written from this app's caller (SilentActivity).
package com.alipay.android.phone.mobilecommon.multimedia.utils;

import android.util.Base64;

public class Base64Utils {

    /** Base64 without line breaks. */
    public static String encodeToBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
