/*
 * Every method forwards unchanged to the static DownloadFileUtils, so cache lookups and downloads
 * behave exactly as that utility does.
 */
package com.mpaas.cdp.biz.inter;

import com.mpaas.cdp.api.IMCdpDownFileApi;
import com.mpaas.mobile.beehive.lottie.util.DownloadFileUtils;

/** The download api over the host's multimedia file service (loaded by DefaultDownloadFileApi). */
public class MultimediaDownloadService implements IMCdpDownFileApi {

    @Override
    public boolean isEnableAlipayMultimedia() {
        return true;
    }

    @Override
    public String getImageLocalPathCache(String url) {
        return DownloadFileUtils.getImageLocalPathCache(url);
    }

    @Override
    public void putImageLocalPathCache(String url, String localPath) {
        DownloadFileUtils.putImageLocalPathCache(url, localPath);
    }

    @Override
    public String queryCacheFile(String remoteUrl) {
        return DownloadFileUtils.queryCacheFile(remoteUrl);
    }

    @Override
    public String loadUrlBySync(String url, String bizType, String md5) {
        return DownloadFileUtils.loadMeidaSyncAsString(url, bizType, md5);
    }
}
