// Stand-in for the H5 container's event: a JSAPI call or a page event, by its action name, with
// its JSON params and the page it is for.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public class H5Event {

    private final String mAction;
    private final JSONObject mParam;
    private final H5CoreNode mTarget;

    H5Event(String action, JSONObject param, H5CoreNode target) {
        mAction = action;
        mParam = param;
        mTarget = target;
    }

    public String getAction() {
        return mAction;
    }

    public JSONObject getParam() {
        return mParam;
    }

    public H5CoreNode getTarget() {
        return mTarget;
    }

    /** The errors a JSAPI call is answered with. */
    public enum Error {
        INVALID_PARAM(2);

        private final int code;

        Error(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
