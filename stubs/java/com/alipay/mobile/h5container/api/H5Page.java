// Stand-in for a page of the H5 container, written from this app's callers. No page script runs
// here, so a test or the start drives the page from Java with callAction(action, params), and reads
// what the native side sent to the page with getBridgeResults() and getWebEvents().
package com.alipay.mobile.h5container.api;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.service.H5Service;
import com.mpaas.framework.adapter.api.MPFramework;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class H5Page {

    private static final String TAG = "H5Page";

    private final Activity mActivity;
    private final H5Bridge mBridge = new H5Bridge(this);
    private final List<H5SimplePlugin> mPlugins = new ArrayList<>();
    private final List<H5EventFilter> mFilters = new ArrayList<>();
    private final List<JSONObject> mBridgeResults = new CopyOnWriteArrayList<>();
    private final List<JSONObject> mWebEvents = new CopyOnWriteArrayList<>();

    /** Creates each registered plugin (no-arg, by class name) and lets it fill its filter. */
    public H5Page(Activity activity) {
        mActivity = activity;
        H5Service service = MPFramework.getExternalService(H5Service.class.getName());
        for (String className : service.getPluginClassNames()) {
            H5SimplePlugin plugin;
            try {
                plugin = (H5SimplePlugin) Class.forName(className).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "cannot create plugin " + className, e);
                continue;
            }
            H5EventFilter filter = new H5EventFilter();
            plugin.onPrepare(filter);
            mPlugins.add(plugin);
            mFilters.add(filter);
        }
        service.addPage(this);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public H5Bridge getBridge() {
        return mBridge;
    }

    /**
     * Sends a JSAPI call from the page, as its script would: the action goes to each plugin whose
     * filter holds it until one handles it. An action no plugin handles is answered with
     * {error: 1, errorMessage}. Returns the first answer sent during the call, or null when the
     * handler answered nothing (yet); every answer is also kept in getBridgeResults().
     */
    public JSONObject callAction(String action, JSONObject params) {
        int before = mBridgeResults.size();
        H5Event event = new H5Event(action, params);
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

    /** Called when the container is destroyed: releases the plugins. */
    public void release() {
        H5Service service = MPFramework.getExternalService(H5Service.class.getName());
        service.removePage(this);
        for (H5SimplePlugin plugin : mPlugins) {
            plugin.onRelease();
        }
    }
}
