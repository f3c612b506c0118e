// Stand-in for the H5 container's entry points, written from this app's callers. Micro-apps open
// in the plain H5ContainerActivity; offline packages use our own plain format: the json file lists
// the packages ({"packages":[{"appId","version"}]}), a package is a zip holding index.html.
// There is no update server here.
package com.mpaas.nebula.adapter.api;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.h5container.service.H5Service;
import com.mpaas.framework.adapter.api.MPFramework;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MPNebula {

    private static final String TAG = "MPNebula";

    private static H5Service h5Service() {
        return MPFramework.getExternalService(H5Service.class.getName());
    }

    /** Records a JSAPI plugin class; each new page creates it and routes the actions of its filter to it. */
    public static void registerH5Plugin(String className, String bundleName, String scope, String[] events) {
        // The bundle name, scope and events are ignored here, whereas mPaaS keeps them in the
        // plugin's registration.
        h5Service().registerPlugin(className);
    }

    /** Records an embedded native view class; pages create it for their elements of that type. */
    public static void registerH5EmbedView(String className, String bundleName, String type) {
        h5Service().registerEmbedView(type, className);
    }

    /**
     * Reads the package list and each package from the assets and registers app id -> version for
     * the container. A package that the readable list does not name at that version, or that is not
     * a zip holding index.html, is reported and skipped; an unreadable list is reported and skipped.
     */
    public static void loadOfflineNebula(String jsonFileName, MPNebulaOfflineInfo... infos) {
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        AssetManager assets = context.getApplicationContext().getAssets();
        Map<String, String> listed = null;
        try (InputStream in = assets.open(jsonFileName)) {
            JSONObject json = JSON.parseObject(in, JSONObject.class);
            JSONArray packages = json.getJSONArray("packages");
            listed = new HashMap<>();
            for (int i = 0; i < packages.size(); i++) {
                JSONObject item = packages.getJSONObject(i);
                listed.put(item.getString("appId"), item.getString("version"));
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read package list " + jsonFileName, e);
        }
        for (MPNebulaOfflineInfo info : infos) {
            if (listed != null && !info.version.equals(listed.get(info.appId))) {
                Log.e(TAG, jsonFileName + " does not list " + info.appId + " " + info.version);
            } else if (!hasIndexPage(assets, info.offlineFile)) {
                Log.e(TAG, "cannot read offline package " + info.offlineFile);
            } else {
                h5Service().setOfflineVersion(info.appId, info.version);
                Log.i(TAG, "offline package loaded: " + info.appId + " " + info.version);
            }
        }
    }

    private static boolean hasIndexPage(AssetManager assets, String file) {
        try (ZipInputStream zip = new ZipInputStream(assets.open(file))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if ("index.html".equals(entry.getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + file, e);
        }
        return false;
    }

    /** No update server here: answers at once that the update is done. */
    public static void updateAllApp(MpaasNebulaUpdateCallback callback) {
        callback.onResult(true, false);
    }

    public static void startApp(String appId) {
        startApp(appId, null);
    }

    /** Opens the micro-app in the container; params may carry a "query" string. */
    public static void startApp(String appId, Bundle params) {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp(null, appId, params);
    }

    /** Opens the URL in the container. */
    public static void startUrl(String url) {
        H5ContainerActivity.open(null, url, null);
    }
}
