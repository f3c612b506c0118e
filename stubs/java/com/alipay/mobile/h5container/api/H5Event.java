// Stand-in for the H5 container's JSAPI event: an action name and its JSON params.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public class H5Event {

    private final String mAction;
    private final JSONObject mParam;

    H5Event(String action, JSONObject param) {
        mAction = action;
        mParam = param;
    }

    public String getAction() {
        return mAction;
    }

    public JSONObject getParam() {
        return mParam;
    }
}
