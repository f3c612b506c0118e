// Stand-in for the multimedia SDK's request of a cached bitmap by its key.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class APCacheBitmapReq {
    public final String key;

    public APCacheBitmapReq(String key) {
        this.key = key;
    }
}
