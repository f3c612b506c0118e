/*
 * Forwards each download-file call to an implementation that is loaded by reflection on first use.
 * The loaded instance is cached in a field and reused by every later call. When the class cannot
 * be loaded or created, each method falls back to a neutral result: false, null, or no action.
 */
package com.mpaas.cdp.iml;

import com.mpaas.cdp.api.IMCdpDownFileApi;
import com.mpaas.cdp.api.MCdpApi;

public class DefaultDownloadFileApi implements IMCdpDownFileApi {

    public static final String TAG = DefaultDownloadFileApi.class.getSimpleName();

    private IMCdpDownFileApi delegate;

    /**
     * Creates the delegate from its class name the first time it is needed. A failed load is
     * logged and leaves the field null, so the next call tries again.
     */
    private IMCdpDownFileApi getDelegate() {
        if (delegate == null) {
            if (delegate == null) {
                try {
                    delegate = (IMCdpDownFileApi)
                            Class.forName("com.mpaas.cdp.biz.inter.MultimediaDownloadService").newInstance();
                } catch (Throwable e) {
                    MCdpApi.API.api().getCdpLogApi().e(TAG, "", e);
                }

            }
        }
        return delegate;
    }

    @Override
    public boolean isEnableAlipayMultimedia() {
        // Both getDelegate calls return the same cached instance once loading has succeeded.
        if (getDelegate() != null) {
            return getDelegate().isEnableAlipayMultimedia();
        }
        return false;
    }

    @Override
    public String getImageLocalPathCache(String url) {
        if (getDelegate() != null) {
            return getDelegate().getImageLocalPathCache(url);
        }
        return null;
    }

    @Override
    public void putImageLocalPathCache(String url, String localpath) {
        if (getDelegate() != null) {
            getDelegate().putImageLocalPathCache(url, localpath);
        }
    }

    @Override
    public String queryCacheFile(String remoteUrl) {
        if (getDelegate() != null) {
            return getDelegate().queryCacheFile(remoteUrl);
        }
        return null;
    }

    @Override
    public String loadUrlBySync(String url, String bizType, String md5) {
        if (getDelegate() != null) {
            return getDelegate().loadUrlBySync(url, bizType, md5);
        }
        return null;
    }
}
