// Stand-in for a page of the H5 container, written from its callers. No page script runs here, so
// a test or the start drives the page from Java with callAction(action, params), and reads what
// the native side sent to the page with getBridgeResults() and getWebEvents(). A page is either
// the page of a container activity or one made for a native view (H5Service.createPage), whose
// content view is a WebView. Each page creates every registered plugin: JSAPI calls go to the
// service-scope ones, page events (h5PageFinished when a page has loaded, h5PageResume,
// h5PageError) to the page-scope ones.
package com.alipay.mobile.h5container.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.config.H5PluginConfig;
import com.mpaas.framework.adapter.api.MPFramework;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class H5Page implements H5CoreNode {

    private static final String TAG = "H5Page";

    private final Activity mActivity;
    private final Bundle mParams;
    private final boolean mInContainer;
    private final H5Bridge mBridge = new H5Bridge(this);
    private final List<H5Plugin> mPlugins = new ArrayList<>();
    private final List<H5EventFilter> mFilters = new ArrayList<>();
    private final List<Boolean> mPageScoped = new ArrayList<>();
    private final List<JSONObject> mBridgeResults = new CopyOnWriteArrayList<>();
    private final List<JSONObject> mWebEvents = new CopyOnWriteArrayList<>();
    private String mUrl;
    private WebView mWebView;

    /**
     * A page with its params (its "url", "appId" …), of a container activity or for a view.
     * Creates each registered plugin (no-arg, by class name) and lets it fill its filter.
     */
    public H5Page(Activity activity, Bundle params, boolean inContainer) {
        mActivity = activity;
        mParams = params != null ? params : new Bundle();
        mInContainer = inContainer;
        mUrl = mParams.getString("url");
        H5Service service = MPFramework.getExternalService(H5Service.class.getName());
        for (H5PluginConfig config : service.getPluginConfigs()) {
            H5Plugin plugin;
            try {
                plugin = (H5Plugin) Class.forName(config.className).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "cannot create plugin " + config.className, e);
                continue;
            }
            plugin.onInitialize(this);
            H5EventFilter filter = new H5EventFilter();
            plugin.onPrepare(filter);
            mPlugins.add(plugin);
            mFilters.add(filter);
            mPageScoped.add("page".equals(config.scope));
        }
        if (inContainer) {
            service.addPage(this);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public H5Context getContext() {
        return new H5Context(mActivity);
    }

    public Bundle getParams() {
        return mParams;
    }

    public String getUrl() {
        return mUrl;
    }

    public H5Bridge getBridge() {
        return mBridge;
    }

    /** The view the page shows in: the container's content, or the WebView of a page made for a view. */
    public View getRootView() {
        return mInContainer ? mActivity.findViewById(android.R.id.content) : getContentView();
    }

    public View getContentView() {
        if (mWebView == null) {
            mWebView = new WebView(mActivity);
        }
        return mWebView;
    }

    /** Loads the URL; once loaded, the page's plugins hear h5PageFinished. */
    public void loadUrl(String url) {
        mUrl = url;
        ((WebView) getContentView()).loadUrl(url);
        finishLoading();
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        ((WebView) getContentView()).loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        finishLoading();
    }

    /** The page has loaded: its plugins hear h5PageFinished (on the main thread, after the caller's work). */
    public void finishLoading() {
        new Handler(Looper.getMainLooper()).post(() -> sendEvent("h5PageFinished", null));
    }

    /** Closes a page made for a view. */
    public void exitPage() {
        if (mWebView != null && mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        release();
    }

    /** A page event (h5PageFinished, h5PageResume, h5PageError …) to the page-scope plugins that filter it. */
    public void sendEvent(String action, JSONObject params) {
        H5Event event = new H5Event(action, params, this);
        for (int i = 0; i < mPlugins.size(); i++) {
            if (mPageScoped.get(i) && mFilters.get(i).hasAction(action)
                    && mPlugins.get(i).interceptEvent(event, new H5BridgeContext(this))) {
                return;
            }
        }
    }

    /**
     * Sends a JSAPI call from the page, as its script would: the action goes to each service-scope
     * plugin whose filter holds it until one handles it. An action no plugin handles is answered
     * with {error: 1, errorMessage}. Returns the first answer sent during the call, or null when the
     * handler answered nothing (yet); every answer is also kept in getBridgeResults().
     */
    public JSONObject callAction(String action, JSONObject params) {
        int before = mBridgeResults.size();
        H5Event event = new H5Event(action, params, this);
        boolean handled = false;
        for (int i = 0; i < mPlugins.size() && !handled; i++) {
            if (!mPageScoped.get(i) && mFilters.get(i).hasAction(action)) {
                handled = mPlugins.get(i).handleEvent(event, new H5BridgeContext(this));
            }
        }
        if (!handled) {
            JSONObject error = new JSONObject();
            error.put("error", 1);
            error.put("errorMessage", "no handler for " + action);
            addBridgeResult(error);
        }
        return mBridgeResults.size() > before ? mBridgeResults.get(before) : null;
    }

    /** Every answer sent to this page, in order. */
    public List<JSONObject> getBridgeResults() {
        return mBridgeResults;
    }

    /** Every event native code sent to this page, in order, each as {action, data}. */
    public List<JSONObject> getWebEvents() {
        return mWebEvents;
    }

    void addBridgeResult(JSONObject result) {
        Log.d(TAG, "bridge result: " + result);
        mBridgeResults.add(result == null ? new JSONObject() : result);
    }

    void addWebEvent(String action, JSONObject data) {
        Log.d(TAG, "event to page: " + action + " " + data);
        JSONObject event = new JSONObject();
        event.put("action", action);
        event.put("data", data);
        mWebEvents.add(event);
    }

    /** Called when the page is closed: releases the plugins. */
    public void release() {
        H5Service service = MPFramework.getExternalService(H5Service.class.getName());
        service.removePage(this);
        for (H5Plugin plugin : mPlugins) {
            plugin.onRelease();
        }
    }
}
