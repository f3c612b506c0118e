/*
 * Keeps one process-wide cache of native push views keyed by a string, so repeated requests for
 * the same key get the same view instead of a new one. getInstance lazily builds the single
 * factory with double-checked locking. createView and destroyView both lock on that instance, so
 * lookups, inserts and removals on the shared map never interleave. A view stays in the map from
 * its first createView until destroyView for the same key removes it, stops it and releases it.
 */
package com.alipay.mobile.beehive.live.h5;

import android.content.Context;

import com.alipay.mobile.beehive.live.utils.LogUtils;
import com.alipay.mobile.beehive.live.view.BeeLivePushView;

import java.util.HashMap;
import java.util.Map;

/**
 * 推流视图的缓存工厂
 */
public class H5BeeLivePushFactory {

    /**
     * Volatile so that a thread seeing a non-null reference outside the lock also sees a fully
     * constructed factory.
     */
    private static volatile H5BeeLivePushFactory instance = null;

    /**
     * Guarded only by the instance lock of the synchronized methods, since HashMap itself is not
     * thread safe.
     */
    private Map<String, BeeLivePushView> views = new HashMap<>();

    /**
     * 获取实例
     */
    public static H5BeeLivePushFactory getInstance() {
        if (instance == null) {
            synchronized (H5BeeLivePushFactory.class) {
                if (instance == null) {
                    instance = new H5BeeLivePushFactory();
                }
            }
        }
        return instance;
    }

    private H5BeeLivePushFactory() {
    }

    /**
     * 创建推流的视图，已存在时直接返回缓存的视图
     */
    public final synchronized BeeLivePushView createView(Context context, String key) {
        LogUtils.info("H5BeeLivePushFactory", "createView start, uniqueKey=" + key);
        // A later call with an existing key returns the cached view and ignores the context passed
        // in.
        BeeLivePushView livePushView = views.get(key);
        if (livePushView != null) {
            LogUtils.info("H5BeeLivePushFactory", "createView finished, exist, just return!");
            return livePushView;
        }
        livePushView = new BeeLivePushView(context);
        views.put(key, livePushView);
        LogUtils.info("H5BeeLivePushFactory", "createView finished, key=" + key + ", current size=" + views.size());
        return livePushView;
    }

    /**
     * 销毁推流的视图
     */
    public final synchronized void destroyView(String key) {
        LogUtils.info("H5BeeLivePushFactory", "destroyView start, key=" + key + ", cache size=" + views.size());
        // An unknown key does nothing apart from the two log lines.
        if (views.containsKey(key)) {
            BeeLivePushView livePushView = views.get(key);
            views.remove(key);
            if (livePushView != null) {
                // The view is stopped before it is released, and both run while the factory lock
                // is still held.
                livePushView.stop();
                livePushView.release();
            }
        }
        LogUtils.info("H5BeeLivePushFactory", "destroyView finished, key=" + key + ", cache size=" + views.size());
    }
}
