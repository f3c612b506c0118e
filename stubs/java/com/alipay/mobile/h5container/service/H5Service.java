// Stand-in for the H5 container's service, written from its callers: the registered plugins (JSAPI
// plugins, and plugins of page events) and embedded view types, the versions of loaded offline
// packages, the open pages (the top one gets native events), pages made for native views
// (createPage), and the start of a page as a micro-app.
package com.alipay.mobile.h5container.service;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5UcReadyCallBack;
import com.alipay.mobile.nebula.config.H5PluginConfig;
import com.mpaas.nebula.adapter.api.H5ContainerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class H5Service {

    private final List<H5PluginConfig> mPluginConfigs = new ArrayList<>();
    private final Map<String, String> mOfflineVersions = new ConcurrentHashMap<>();
    private final Map<String, String> mEmbedViewClassNames = new ConcurrentHashMap<>();
    // open pages, oldest first
    private final List<H5Page> mPages = new ArrayList<>();

    /** The page of the most recently opened container that is still open, or null. */
    public synchronized H5Page getTopH5Page() {
        return mPages.isEmpty() ? null : mPages.get(mPages.size() - 1);
    }

    /** Records a JSAPI plugin class that every new page creates; registering a class again changes nothing. */
    public void registerPlugin(String className) {
        H5PluginConfig config = new H5PluginConfig();
        config.className = className;
        config.scope = "service";
        addPluginConfig(config);
    }

    /** Records a plugin that every new page creates; registering a class again changes nothing. */
    public synchronized void addPluginConfig(H5PluginConfig config) {
        for (H5PluginConfig known : mPluginConfigs) {
            if (known.className.equals(config.className)) {
                return;
            }
        }
        mPluginConfigs.add(config);
    }

    public synchronized List<H5PluginConfig> getPluginConfigs() {
        return new ArrayList<>(mPluginConfigs);
    }

    /** Records the embedded view class that a page creates for elements of the type. */
    public void registerEmbedView(String type, String className) {
        mEmbedViewClassNames.put(type, className);
    }

    /** The embedded view class registered for the type, or null. */
    public String getEmbedViewClassName(String type) {
        return mEmbedViewClassNames.get(type);
    }

    public void setOfflineVersion(String appId, String version) {
        mOfflineVersions.put(appId, version);
    }

    /** The version of the app's loaded offline package, or null. */
    public String getOfflineVersion(String appId) {
        return appId == null ? null : mOfflineVersions.get(appId);
    }

    public synchronized void addPage(H5Page page) {
        mPages.add(page);
    }

    public synchronized void removePage(H5Page page) {
        mPages.remove(page);
    }

    /** The web engine is always ready here. */
    public void ucIsReady(H5UcReadyCallBack callBack) {
        callBack.usIsReady(true);
    }

    /** A page to show inside a native view (its content view); it loads what loadUrl or loadDataWithBaseURL gives it. */
    public H5Page createPage(Activity activity, H5Bundle bundle) {
        return new H5Page(activity, bundle.getParams());
    }

    /** Opens the bundle's "url" (or its "appId") in the container. */
    public void startPage(MicroApplication app, H5Bundle bundle) {
        Bundle params = bundle.getParams();
        H5ContainerActivity.open(params.getString("appId"), params.getString("url"), params);
    }
}
