/*
 * Keeps an in-memory map from space code to SpaceInfo for the fetch pool interface. update stores
 * incoming spaces; fetch looks up the requested codes and drops any that an optional IRuleStrategy
 * rejects. all returns a snapshot list of every stored value. fetch and update lock on the class
 * object, so their calls are serialized across all instances.
 */
package com.mpaas.cdp.biz.logic.pool;

import android.text.TextUtils;

import com.mpaas.cdp.biz.logic.rule.IRuleStrategy;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.util.AdLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存里的AdList处理器
 *
 */
public class MemFetchPool implements IFetchPool {

    public static final String TAG = MemFetchPool.class.getName();

    /**
     * 缓存器的指定规则策略
     */
    private IRuleStrategy ruleStrategy;

    public IRuleStrategy getRuleStrategy() {
        return ruleStrategy;
    }

    /**
     * Returns this so the strategy can be set in a chain; a null strategy turns filtering off in
     * fetch.
     */
    public MemFetchPool setRuleStrategy(IRuleStrategy ruleStrategy) {
        this.ruleStrategy = ruleStrategy;
        return this;
    }

    /**
     * 缓存数据集合
     */
    private ConcurrentHashMap<String, SpaceInfo> spaceInfoCache = new ConcurrentHashMap<>();


    @Override
    public List<SpaceInfo> fetch(DataRequest request) {
        List<SpaceInfo> result = new ArrayList<>();

        List<String> requestCodes = request.getRequestCodes();
        // A request without a code list yields an empty result, and codes not in the map are
        // skipped.
        if (requestCodes == null) {
            return result;
        }
        SpaceInfo spaceInfo;
        // Results follow the order of the requested codes, so a code listed twice is returned
        // twice.
        synchronized (MemFetchPool.class) {
            for (String requestCode : requestCodes) {
                spaceInfo = spaceInfoCache.get(requestCode);
                if (spaceInfo == null) {
                    continue;
                }
                if (ruleStrategy != null && !ruleStrategy.isValid(spaceInfo)) {
                    continue;

                }

                result.add(spaceInfo);
            }
        }
        return result;
    }

    @Override
    public void update(List<SpaceInfo> remoteInfos, String source) {
        // Updates with an empty source are logged and ignored.
        if (TextUtils.isEmpty(source)) {
            AdLog.w("MemFetchPool update failed" + source);
            return;
        }

        if (remoteInfos == null || remoteInfos.size() == 0) {
            return;
        }

        synchronized (MemFetchPool.class) {
            for (SpaceInfo spaceInfo : remoteInfos) {
                if (spaceInfo == null) {
                    continue;
                }
                // One entry per space code: a later space with the same code replaces the earlier
                // one.
                spaceInfoCache.put(spaceInfo.spaceCode, spaceInfo);
            }
        }
    }

    @Override
    public Collection<? extends SpaceInfo> all() {

        // Does not take the class lock; it copies whatever the concurrent map iteration sees into
        // a new list.
        List<SpaceInfo> values = new ArrayList<>();
        for (Map.Entry<String, SpaceInfo> entry : spaceInfoCache.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                continue;
            }

            values.add(entry.getValue());
        }

        return values;
    }
}
