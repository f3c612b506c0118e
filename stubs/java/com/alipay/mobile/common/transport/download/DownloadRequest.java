// Stand-in for the mobile framework's download request: a URL fetched into a file (see
// framework.service.common.DownloadService).
package com.alipay.mobile.common.transport.download;

import com.alipay.mobile.common.transport.Request;

public class DownloadRequest extends Request {

    private final String mUrl;
    private String mPath;

    public DownloadRequest(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }
}
