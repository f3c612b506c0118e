/*
 * An enum singleton, API, that keeps the current pending session ID and a concurrent map from
 * pending IDs to pending ad info. It also derives pending IDs from a space's identifier.
 */
package com.mpaas.cdp.impl;

import android.text.TextUtils;

import com.mpaas.cdp.structure.SpaceInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum AdPendingViewManager {

    API;
    /**
     * Null until setPendingSessionID is called; the setter returns the enum constant so calls can
     * be chained.
     */
    private String pendingSessionId = null;
    private Map<String, AdHelper.PendingInfo> pendingInfos = new ConcurrentHashMap<>();

    public final String getPendingSessionID() {
        return pendingSessionId;
    }

    public final AdPendingViewManager setPendingSessionID(String pendingSessionId) {
        this.pendingSessionId = pendingSessionId;
        return this;
    }

    /**
     * A null or empty ID returns null without touching the map.
     */
    public final AdHelper.PendingInfo remove(final String pendingId) {
        if (TextUtils.isEmpty(pendingId)) {
            return null;
        }
        return pendingInfos.remove(pendingId);
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so a null pendingId or pendingInfo throws
     * NullPointerException.
     */
    public final void put(String pendingId, AdHelper.PendingInfo pendingInfo) {
        pendingInfos.put(pendingId, pendingInfo);
    }

    /**
     * For example, a space whose identifier is 7 yields "7", and a null space yields the current
     * epoch milliseconds as a string.
     */
    public static String pendingId(SpaceInfo spaceInfo) {
        //只有一个广告位标识，无广告位默认返回当前时间戳作为唯一标识
        if (spaceInfo != null) {
            return String.valueOf(spaceInfo.identifier());
        }
        return String.valueOf(System.currentTimeMillis());
    }
}
