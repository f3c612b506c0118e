/*
 * Stores the click-jump settings (behaviors) of each ad object as JSON in per-user
 * SharedPreferences through CdpSharedPreferencesUtils. The key combines the space code, the object
 * id and the modified time, so cached values outlive the objects themselves. cacheBehaviorRules
 * and cacheBehaviorRule(SpaceInfo) write an entry only when none exists, cacheBehaviorRule(String,
 * SpaceObjectInfo) always overwrites, and queryBehavior and getCacheBehaviorRule read the entries
 * back.
 */
package com.mpaas.cdp.biz.misc;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.util.AdLog;

import java.util.List;

public class BehaviorRuleMgr {

    private final static String TAG = BehaviorRuleMgr.class.getName();

    /**
     * Returns a new instance on every call. The class holds no fields, so all shared state is in
     * the preferences file.
     */
    public static BehaviorRuleMgr getInstance() {
        return new BehaviorRuleMgr();
    }

    public void cacheBehaviorRules(List<SpaceInfo> spaceInfoList) {
        if (spaceInfoList == null || spaceInfoList.isEmpty()) {
            return;
        }
        for (SpaceInfo spaceInfo : spaceInfoList) {
            cacheBehaviorRule(spaceInfo);
        }
    }

    /**
     * 暂存广告点击后的跳转配置
     * @param spaceInfo
     */
    public void cacheBehaviorRule(SpaceInfo spaceInfo) {
        if (spaceInfo == null) {
            return;
        }
        String spaceCode = spaceInfo.spaceCode;
        if (TextUtils.isEmpty(spaceCode)) {
            AdLog.d(TAG + spaceCode + "is empty");
            return;
        }

        // A space with a null object list is skipped with only a log line; an empty list simply
        // writes nothing.
        if (spaceInfo.spaceObjectList == null) {
            AdLog.d(TAG + "spacecode" + spaceCode + "spaceObjectList is empty");
            return;
        }

        for (SpaceObjectInfo spaceObjectInfo : spaceInfo.spaceObjectList) {
            cacheOrUpdateSpaceInfo(spaceCode, spaceObjectInfo);
        }
    }

    private void cacheOrUpdateSpaceInfo(String spaceCode, SpaceObjectInfo spaceObjectInfo) {
        if (TextUtils.isEmpty(spaceCode) || spaceObjectInfo == null) {
            return;
        }
        String key = key(spaceCode, spaceObjectInfo);
        String value = getValueByKey(key);
        // An empty read, which is what a missing key gives, is the only case that writes. An
        // existing entry under the same key is never replaced here, so the first cached behaviors
        // win until the object's modified time changes.
        if (TextUtils.isEmpty(value)) {
            cacheValueByKey(key, JSON.toJSONString(spaceObjectInfo.behaviors));
        }
    }

    /**
     * Produces spaceCode_objectId_modified, for example "S1_42_1000". An object with a new
     * modified time gets a new key, and its entry under the old key stays in storage.
     */
    private String key(String spaceCode, SpaceObjectInfo spaceObjectInfo) {
        return spaceCode + "_" + spaceObjectInfo.objectId + "_"
                + SpaceObjectInfo.gmtModified(spaceObjectInfo);
    }

    public String getValueByKey(String key) {
        return CdpSharedPreferencesUtils.getString(key);
    }

    public void cacheValueByKey(String key, String value) {
        CdpSharedPreferencesUtils.putString(key, value);
    }

    /**
     * 查询给定的spaceCode和spaceObjectInfo中的跳转信息
     *
     * @param spcaeCode
     * @param spaceObjectInfo
     * @return
     */
    public String queryBehavior(String spcaeCode, SpaceObjectInfo spaceObjectInfo) {
        // When the code is empty or the object is null, the code itself is returned without
        // reading storage. Otherwise the result is the stored JSON, or "" if nothing is cached.
        if (TextUtils.isEmpty(spcaeCode) || spaceObjectInfo == null) {
            return spcaeCode;
        }

        String key = key(spcaeCode, spaceObjectInfo);
        return getValueByKey(key);
    }

    /**
     * 对某一个广告的投放规则进行缓存
     *
     * @param spaceCode
     * @param spaceObjectInfo
     */
    public void cacheBehaviorRule(String spaceCode, SpaceObjectInfo spaceObjectInfo) {
        // Unlike cacheOrUpdateSpaceInfo, this writes without checking for an existing value, so it
        // replaces whatever is stored under the key.
        String key = key(spaceCode, spaceObjectInfo);
        cacheValueByKey(key, JSON.toJSONString(spaceObjectInfo.behaviors));
    }

    public String getCacheBehaviorRule(String spaceCode, SpaceObjectInfo spaceObject) {
        String key = key(spaceCode, spaceObject);
        return getValueByKey(key);
    }
}
