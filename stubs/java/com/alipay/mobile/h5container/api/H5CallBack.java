// Stand-in for the H5 container's callback of a native-to-page event. No page script runs in this
// stand-in, so nothing answers it.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public interface H5CallBack {
    void onCallBack(JSONObject result);
}
