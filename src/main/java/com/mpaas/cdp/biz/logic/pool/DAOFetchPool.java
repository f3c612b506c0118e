/*
 * Exposes database-stored spaces as a fetch pool. Reads load every row, convert it to SpaceInfo
 * and drop entries the rule strategy rejects, and fetch() then keeps only the codes a request asks
 * for. Writes come through update(), which persists only data tagged remote or ui and then
 * refreshes the behaviour-rule cache.
 */
package com.mpaas.cdp.biz.logic.pool;

import android.text.TextUtils;

import com.mpaas.cdp.biz.dao.impl.AdDaoImpl;
import com.mpaas.cdp.biz.db.AdDBHandlerUtil;
import com.mpaas.cdp.biz.logic.rule.IRuleStrategy;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.biz.misc.BehaviorRuleMgr;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.util.AdLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 该池子由框架建立,用户不应操作其中内容. 该池子用于获取数据库中的数据.
 * 从DAO层拿到数据后,或将数据插入数据库
 */

class DAOFetchPool implements IFetchPool {

    public static final String TAG = DAOFetchPool.class.getSimpleName();

    /**
     * 策略
     */
    private IRuleStrategy strategy;

    /**
     * @return the strategy
     */
    public IRuleStrategy getStrategy() {
        return strategy;
    }

    /**
     * @param strategy the strategy to set
     */
    public DAOFetchPool setStrategy(IRuleStrategy strategy) {
    	this.strategy=strategy;
        return this;
    }

    /**
     * 从池子中提取请求的广告位
     *
     * @param request 请求的广告位
     * @return 命中的广告位数据
     */
    @Override
    public List<SpaceInfo> fetch(DataRequest request) {
        List<SpaceInfo> result = new ArrayList<>();
        Collection<? extends SpaceInfo> all = all();
        if (all != null) {
            for (SpaceInfo readAd : all) {
                // Each call re-reads the whole table, and nothing is cached. A null request still
                // pays for that read and yields an empty result.
                if (request != null && request.getRequestCodes().contains(readAd.spaceCode)) {
                    result.add(readAd);
                }
            }
        }
        return result;
    }

    /**
     * 更新该池子,只处理来自远程或UI的数据
     * 
     * @param remoteInfos
     * @param source
     */
    @Override
    public void update(List<SpaceInfo> remoteInfos, String source) {
        // Other tags, such as mem and db sent by DataPool, are ignored, so data that was read
        // locally is not written back.
        if (!TextUtils.equals("remote", source)
                && !TextUtils.equals("ui", source)) {
            return;
        }
        AdLog.e(TAG + " update " + (remoteInfos != null ? remoteInfos.toString() : ""));
		if (remoteInfos == null || remoteInfos.size() == 0) {
            return;
        }
        //insert or update space info
        AdDBHandlerUtil.insertSpaceInfoList(remoteInfos);
        //更新映射关系Map
        BehaviorRuleMgr.getInstance().cacheBehaviorRules(remoteInfos);
    }

    @Override
    public Collection<? extends SpaceInfo> all() {
        List<SpaceInfo> spaceInfoList = AdMisc.convert(AdDaoImpl.getInstance().getSpaceInfoList());
        // Walks backwards so that removing index i doesn't shift entries still to be checked; with
        // no strategy, every row is kept.
        for (int i = spaceInfoList.size() - 1; i >= 0; i--) {
            if (strategy != null && !strategy.isValid(spaceInfoList.get(i))) {
            	spaceInfoList.remove(i);
            }
        }
        return spaceInfoList;
    }

}
