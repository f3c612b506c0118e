// Stand-in for the multimedia SDK's options of an image put in its cache.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class CacheImageOptions {
    private boolean cacheInDisk;

    public void setCacheInDisk(boolean cacheInDisk) {
        this.cacheInDisk = cacheInDisk;
    }

    public boolean isCacheInDisk() {
        return cacheInDisk;
    }
}
