// Stand-in for the H5 container's event: a JSAPI call or a page event, by its action name, with
// its JSON params and the page that it is for.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public class H5Event {

    private final String mAction;
    private final JSONObject mParam;
    private final H5Page mTarget;

    /** The errors a JSAPI call can be answered with. */
    public enum Error {
        INVALID_PARAM
    }

    H5Event(String action, JSONObject param, H5Page target) {
        mAction = action;
        mParam = param;
        mTarget = target;
    }

    public H5Page getTarget() {
        return mTarget;
    }

    public String getAction() {
        return mAction;
    }

    public JSONObject getParam() {
        return mParam;
    }
}
