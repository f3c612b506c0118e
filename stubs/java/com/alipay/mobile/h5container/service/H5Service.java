// Stand-in for the H5 container's service, written from this app's callers: the registered JSAPI
// plugins and embedded view types, the versions of loaded offline packages, and the open pages (the top one gets native
// events).
package com.alipay.mobile.h5container.service;

import com.alipay.mobile.h5container.api.H5Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class H5Service {

    private final List<String> mPluginClassNames = new ArrayList<>();
    private final Map<String, String> mOfflineVersions = new ConcurrentHashMap<>();
    private final Map<String, String> mEmbedViewClassNames = new ConcurrentHashMap<>();
    // open pages, oldest first
    private final List<H5Page> mPages = new ArrayList<>();

    /** The page of the most recently opened container that is still open, or null. */
    public synchronized H5Page getTopH5Page() {
        return mPages.isEmpty() ? null : mPages.get(mPages.size() - 1);
    }

    /** Records a plugin class that every new page creates; registering a class again changes nothing. */
    public synchronized void registerPlugin(String className) {
        if (!mPluginClassNames.contains(className)) {
            mPluginClassNames.add(className);
        }
    }

    public synchronized List<String> getPluginClassNames() {
        return new ArrayList<>(mPluginClassNames);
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
}
