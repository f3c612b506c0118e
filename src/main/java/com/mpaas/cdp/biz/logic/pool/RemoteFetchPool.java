/*
 * Fetches spaces straight from the server. fetch builds a SpaceQueryReq from the request's extra
 * info, sets the requested codes and runs queryBySpaceCode synchronously. It then filters the
 * reply through an optional IRuleStrategy and reports each stage, and each kept space, to
 * MdapUtil. The pool stores nothing, so update does nothing and all is always empty.
 */
package com.mpaas.cdp.biz.logic.pool;

import com.mpaas.cdp.biz.impl.AdBizImpl;
import com.mpaas.cdp.biz.logic.rpc.SpaceQueryBuilder;
import com.mpaas.cdp.biz.logic.rule.IRuleStrategy;
import com.mpaas.cdp.biz.misc.MdapUtil;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.structure.SpaceQueryReq;
import com.mpaas.cdp.structure.SpaceQueryResp;
import com.mpaas.cdp.util.AdLog;
import com.mpaas.cdp.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class RemoteFetchPool implements IFetchPool {


    /**
     * 缓存器的指定规则策略
     */
    private IRuleStrategy ruleStrategy;

    public IRuleStrategy getRuleStrategy() {
        return ruleStrategy;
    }

    /**
     * Returns this for chaining; without a strategy, every returned space is kept.
     */
    public RemoteFetchPool setRuleStrategy(IRuleStrategy ruleStrategy) {
        this.ruleStrategy = ruleStrategy;
        return this;
    }

    @Override
    public List<SpaceInfo> fetch(DataRequest dataRequest) {
        if (dataRequest==null) {
            return new ArrayList<SpaceInfo>();
        }

        List<SpaceInfo> spaceInfoList = new ArrayList<>();
        try {
            SpaceQueryReq spaceQueryReq = SpaceQueryBuilder.createSpaceQueryReq(dataRequest.getExtInfo());

            AdLog.d("QUERYRPC HEADER : " + (spaceQueryReq != null ? spaceQueryReq.toString() : ""));

            spaceQueryReq.spaceCodeList = dataRequest.getRequestCodes();

            // No codes means no RPC call and no RPC_Start report.
            if (CollectionUtils.size(spaceQueryReq.spaceCodeList) == 0) {
                return spaceInfoList;
            }
            // add mdap
            MdapUtil.reportRpc("query", "RPC_Start");
            SpaceQueryResp spaceQueryResp = new AdBizImpl().queryBySpaceCode(spaceQueryReq);

            // A failed reply is reported as RPC_Failure and yields an empty list. A successful but
            // empty reply is only logged, after RPC_Success has been reported.
            if (!SpaceQueryResp.isRpcSuccess(spaceQueryResp)) {
                // add mdap
                AdLog.e("QUERYRPC  FAILED : " + spaceQueryResp);
                MdapUtil.reportRpc("query", "RPC_Failure");
                return spaceInfoList;
            }

            MdapUtil.reportRpc("query", "RPC_Success");

            if (CollectionUtils.size(spaceQueryResp.spaceInfoList) == 0) { // RPC结果处理
                AdLog.e("QUERYRPC  empty : " + spaceQueryResp);
                return spaceInfoList;
            }
            MdapUtil.reportRpc("query", "RPC_Fetch_Success");
            // Rejected spaces are neither returned nor reported through mdap.
            for (SpaceInfo spaceInfo : spaceQueryResp.spaceInfoList) {
                if (ruleStrategy != null && !ruleStrategy.isValid(spaceInfo)) {
                    continue;

                }
                spaceInfoList.add(spaceInfo);
                mdap(spaceInfo);
            }

            AdLog.d("QUERYRPC RESULT SUCCESS" + spaceInfoList);
        } catch (Exception e) {
            // Any exception along the way is reported as RPC_Failure and logged; spaces added
            // before it are still returned.
            MdapUtil.reportRpc("query", "RPC_Failure");
            AdLog.e(e);
        }
        return spaceInfoList;
    }

    @Override
    public void update(List<SpaceInfo> remoteInfos, String source) {

    }

    @Override
    public Collection<? extends SpaceInfo> all() {
        return Collections.emptyList();
    }

    public void mdap(SpaceInfo spaceInfo) {
        // Sends one MdapUtil.onAdSave event per non-null space object, combining its id, rule id
        // and business info with the space's code and extInfo.
        if (spaceInfo == null) {
            return;
        }
        List<SpaceObjectInfo> spaceObjectList = spaceInfo.spaceObjectList;
        if (spaceObjectList == null) {
            return;
        }
        for (SpaceObjectInfo spaceObjectInfo : spaceObjectList) {
            if (spaceObjectInfo == null) {
                continue;
            }
            MdapUtil.onAdSave(spaceObjectInfo.objectId, spaceObjectInfo.mrpRuleId, spaceInfo.spaceCode, spaceObjectInfo.bizExtInfo, spaceInfo.extInfo);
        }
    }

}
