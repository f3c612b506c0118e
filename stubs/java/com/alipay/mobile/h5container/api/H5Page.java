// Stand-in for a page of the H5 container, written from its callers. No page script runs here, so a
// test or the start drives the page from Java with callAction(action, params) and its embedded
// native views with createEmbedView / renderEmbedView / sendToEmbedView, and reads what the native
// side sent to the page with getBridgeResults() and getWebEvents(). A page is either the page of a
// container activity or one made for a native view (H5Service.createPage), whose content view is a
// WebView (no engine renders it here). Each page creates every registered plugin; JSAPI calls and
// page events (h5PageFinished once a page has loaded, h5PageResume, h5PagePhysicalBack …) go to
// the plugins whose filter holds them.
package com.alipay.mobile.h5container.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.config.H5PluginConfig;
import com.alipay.mobile.nebula.view.H5BaseEmbedView;
import com.mpaas.framework.adapter.api.MPFramework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class H5Page implements H5CoreNode {

    private static final String TAG = "H5Page";

    private final Activity mActivity;
    private final Bundle mParams;
    private final boolean mInContainer;
    private final H5Bridge mBridge = new H5Bridge(this);
    private final List<H5Plugin> mPlugins = new ArrayList<>();
    private final List<H5EventFilter> mFilters = new ArrayList<>();
    private final List<JSONObject> mBridgeResults = new CopyOnWriteArrayList<>();
    private final List<JSONObject> mWebEvents = new CopyOnWriteArrayList<>();
    // the page's embedded native views by their element id, their types and params
    private final Map<String, H5BaseEmbedView> mEmbedViews = new LinkedHashMap<>();
    private final Map<String, String> mEmbedTypes = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> mEmbedParams = new LinkedHashMap<>();
    private String mUrl;
    private WebView mWebView;

    /**
     * The page of a container activity; its params are the container's start params with its
     * "appId" and "url".
     */
    public H5Page(Activity activity) {
        this(activity, containerParams(activity), true);
    }

    /** A page for a native view, with its params. */
    public H5Page(Activity activity, Bundle params) {
        this(activity, params != null ? params : new Bundle(), false);
    }

    /** Creates each registered plugin (no-arg, by class name) and lets it fill its filter. */
    private H5Page(Activity activity, Bundle params, boolean inContainer) {
        mActivity = activity;
        mParams = params;
        mInContainer = inContainer;
        mUrl = params.getString("url");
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
        }
        if (inContainer) {
            service.addPage(this);
        }
    }

    private static Bundle containerParams(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        Bundle start = extras == null ? null : extras.getBundle("params");
        Bundle params = start != null ? new Bundle(start) : new Bundle();
        for (String key : new String[]{"appId", "url"}) {
            if (extras != null && extras.getString(key) != null) {
                params.putString(key, extras.getString(key));
            }
        }
        return params;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public H5Context getContext() {
        return new H5Context(mActivity);
    }

    public H5Bridge getBridge() {
        return mBridge;
    }

    /** The page's start parameters ("appId", "url" and the start params). */
    public Bundle getParams() {
        return mParams;
    }

    public String getUrl() {
        return mUrl;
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
        // The event is posted without waiting for the WebView, which loads on its own, so plugins
        // can hear h5PageFinished before any content has loaded; the container sends it when its
        // WebView reports that the page finished.
        new Handler(Looper.getMainLooper()).post(() -> sendPageEvent("h5PageFinished"));
    }

    /** Closes a page made for a view. */
    public void exitPage() {
        if (mWebView != null && mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        release();
    }

    /**
     * Sends a JSAPI call from the page, as its script would: the action goes to each plugin whose
     * filter holds it until one handles it. An action no plugin handles is answered with
     * {error: 1, errorMessage}. Returns the first answer sent during the call, or null when the
     * handler answered nothing (yet); every answer is also kept in getBridgeResults().
     */
    public JSONObject callAction(String action, JSONObject params) {
        int before = mBridgeResults.size();
        H5Event event = new H5Event(action, params, this);
        boolean handled = false;
        for (int i = 0; i < mPlugins.size() && !handled; i++) {
            if (mFilters.get(i).hasAction(action)) {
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

    /**
     * Sends a page event (such as h5PageFinished, or h5PagePhysicalBack, the back key) to the
     * plugins whose filter holds it, until one consumes it; returns true when one did.
     */
    public boolean sendPageEvent(String action) {
        H5Event event = new H5Event(action, new JSONObject(), this);
        for (int i = 0; i < mPlugins.size(); i++) {
            if (mFilters.get(i).hasAction(action) && mPlugins.get(i).interceptEvent(event, new H5BridgeContext(this))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Places an embedded native view as the page's element would (an embed of that type and id,
     * width x height pixels, with its params): creates the view class registered for the type,
     * lays its view over the page and returns it (null when the type is unknown or gives none).
     */
    public View createEmbedView(String type, String viewId, int width, int height, Map<String, String> params) {
        H5Service service = MPFramework.getExternalService(H5Service.class.getName());
        String className = service.getEmbedViewClassName(type);
        if (className == null) {
            Log.e(TAG, "no embed view for " + type);
            return null;
        }
        H5BaseEmbedView embedView;
        try {
            embedView = (H5BaseEmbedView) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.e(TAG, "cannot create embed view " + className, e);
            return null;
        }
        embedView.onCreate(mActivity, this);
        View view = embedView.getView(width, height, viewId, type, params);
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(width, height));
            mEmbedViews.put(viewId, embedView);
            mEmbedTypes.put(viewId, type);
            mEmbedParams.put(viewId, params);
        }
        return view;
    }

    /** Sends the element's attributes to its embedded view; returns its first answer, or null. */
    public JSONObject renderEmbedView(String viewId, JSONObject data) {
        int before = mBridgeResults.size();
        mEmbedViews.get(viewId).onReceivedRender(data, new H5BridgeContext(this));
        return mBridgeResults.size() > before ? mBridgeResults.get(before) : null;
    }

    /** Sends a message (action and data) to the element's embedded view; returns its first answer, or null. */
    public JSONObject sendToEmbedView(String viewId, String action, JSONObject data) {
        int before = mBridgeResults.size();
        mEmbedViews.get(viewId).onReceivedMessage(action, data, new H5BridgeContext(this));
        return mBridgeResults.size() > before ? mBridgeResults.get(before) : null;
    }

    /** The container went to the background (pause) or came back: the embedded views are told. */
    public void onWebViewPause() {
        for (H5BaseEmbedView embedView : mEmbedViews.values()) {
            embedView.onWebViewPause();
        }
    }

    public void onWebViewResume() {
        for (H5BaseEmbedView embedView : mEmbedViews.values()) {
            embedView.onWebViewResume();
        }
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
        mBridgeResults.add(result);
    }

    void addWebEvent(String action, JSONObject data) {
        Log.d(TAG, "event to page: " + action + " " + data);
        JSONObject event = new JSONObject();
        event.put("action", action);
        event.put("data", data);
        mWebEvents.add(event);
    }

    /** Called when the page is closed: releases the plugins and the embedded views. */
    public void release() {
        H5Service service = MPFramework.getExternalService(H5Service.class.getName());
        service.removePage(this);
        for (H5Plugin plugin : mPlugins) {
            plugin.onRelease();
        }
        for (Map.Entry<String, H5BaseEmbedView> entry : mEmbedViews.entrySet()) {
            entry.getValue().onEmbedViewDestory(0, 0, entry.getKey(), mEmbedTypes.get(entry.getKey()), mEmbedParams.get(entry.getKey()));
            entry.getValue().onWebViewDestory();
        }
    }
}
