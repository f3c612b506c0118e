// Stand-in for the H5 container's bridge context of one JSAPI call: it answers the page that made
// the call (the answer is recorded on that H5Page).
package com.alipay.mobile.h5container.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

public class H5BridgeContext {

    private final H5Page mPage;

    H5BridgeContext(H5Page page) {
        mPage = page;
    }

    /** The container activity showing the page. */
    public Activity getActivity() {
        return mPage.getActivity();
    }

    public void sendBridgeResult(JSONObject result) {
        mPage.addBridgeResult(result);
    }

    /** Answers the call and keeps its callback for more answers (each is recorded too). */
    public void sendBridgeResultWithCallbackKept(JSONObject result) {
        mPage.addBridgeResult(result);
    }

    /** Answers {error: the error's name, errorMessage: the action}. */
    public void sendError(H5Event event, H5Event.Error error) {
        JSONObject result = new JSONObject();
        result.put("error", error.name());
        result.put("errorMessage", event.getAction());
        mPage.addBridgeResult(result);
    }
}
