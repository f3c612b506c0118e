// Stand-in for the H5 container's base of an embedded native view: the page creates it for an
// element of its registered type (H5Page.createEmbedView), gives it the context and the page, and
// sends it the element's render attributes, messages and the page's life cycle.
package com.alipay.mobile.nebula.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Page;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class H5BaseEmbedView {

    protected WeakReference<Context> mContext;
    protected WeakReference<H5Page> mH5Page;

    /** Called by the page that creates the view, before getView. */
    public void onCreate(Context context, H5Page h5Page) {
        mContext = new WeakReference<>(context);
        mH5Page = new WeakReference<>(h5Page);
    }

    public abstract View getView(int width, int height, String viewId, String type, Map<String, String> params);

    public abstract void onReceivedRender(JSONObject data, H5BridgeContext bridgeContext);

    public abstract void onReceivedMessage(String action, JSONObject data, H5BridgeContext bridgeContext);

    public abstract void onEmbedViewAttachedToWebView(int width, int height, String viewId, String type, Map<String, String> params);

    public abstract void onEmbedViewDetachedFromWebView(int width, int height, String viewId, String type, Map<String, String> params);

    public abstract void onEmbedViewDestory(int width, int height, String viewId, String type, Map<String, String> params);

    public abstract void onEmbedViewParamChanged(int width, int height, String viewId, String type, Map<String, String> params, String[] keys, String[] values);

    public abstract void onEmbedViewVisibilityChanged(int width, int height, String viewId, String type, Map<String, String> params, int reason);

    public abstract void onWebViewResume();

    public abstract void onWebViewPause();

    public abstract void onWebViewDestory();

    public abstract void triggerPreSnapshot();

    public abstract Bitmap getSnapshot(int width, int height, String viewId, String type, Map<String, String> params);

    public abstract View getSpecialRestoreView(int width, int height, String viewId, String type, Map<String, String> params);
}
