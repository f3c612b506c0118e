// Stand-in for the H5 container's bridge of a page: native code sends events to the page's script.
// No script runs here, so each event is recorded on the page (H5Page.getWebEvents()).
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public class H5Bridge {

    private final H5Page mPage;

    H5Bridge(H5Page page) {
        mPage = page;
    }

    public void sendDataWarpToWeb(String action, JSONObject data, H5CallBack callback) {
        mPage.addWebEvent(action, data);
    }

    public void sendToWeb(String action, JSONObject data, H5CallBack callback) {
        mPage.addWebEvent(action, data);
    }
}
