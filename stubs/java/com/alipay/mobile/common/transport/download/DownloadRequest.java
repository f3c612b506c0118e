// Stand-in for the mobile framework's download request: a URL, the path to save it at, and the
// callback that hears how it goes (DownloadService).
package com.alipay.mobile.common.transport.download;

import com.alipay.mobile.common.transport.Request;
import com.alipay.mobile.common.transport.TransportCallback;

public class DownloadRequest extends Request {

    private final String url;
    private String path;
    private TransportCallback callback;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public TransportCallback getTransportCallback() {
        return callback;
    }

    public void setTransportCallback(TransportCallback callback) {
        this.callback = callback;
    }
}
