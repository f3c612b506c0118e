/*
 * Adapts the player library's statistics sender to the host behaviour logger. Each of the three
 * calls builds a fresh Behavor with the same behaviour pro and user case id, then fires it as an
 * "event". register sends the dimension and measure key names with empty values, commit sends both
 * maps as string parameters, and sendEvent sends one map unchanged. Null or empty inputs are
 * skipped, and an event carrying only the fixed fields is still emitted.
 */
package com.alipay.mobile.beehive.video.h5;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.youku.playerservice.statistics.proxy.UtProxy;

import java.util.Map;
import java.util.Set;

/**
 * UT日志的实现适配
 */
public class YoukuUTProxy implements UtProxy.UtEventSender
{
    @Override
    public final void register(Set<String> dimensionKeySet, Set<String> measureKeySet)
    {
        LogUtils.debug("[YoukuReport]", "register, dimensionKeySet=" + dimensionKeySet + ", measureKeySet=" + measureKeySet);

        //注册埋点
        Behavor behavorLog = new Behavor();

        behavorLog.setBehaviourPro("youkuplayer");
        behavorLog.setUserCaseID("UC-YOUKU-PLAYER-SDK");

        // Both key sets share one parameter space, so a name present in both is added twice; how
        // the duplicate is kept depends on addExtParam.
        if(dimensionKeySet != null && dimensionKeySet.size() > 0)
        {
            for(String dimensionKey : dimensionKeySet)
            {
                behavorLog.addExtParam(dimensionKey, "");
            }
        }
        if(measureKeySet != null && measureKeySet.size() > 0)
        {
            for(String measureKey : measureKeySet)
            {
                behavorLog.addExtParam(measureKey, "");
            }
        }
        LoggerFactory.getBehavorLogger().event("event", behavorLog);
    }

    @Override
    public final void commit(Map<String, String> dimensionMap, Map<String, Double> measureMap)
    {
        LogUtils.debug("[YoukuReport]", "commit, dimensionMap=" + dimensionMap + ", measureMap=" + measureMap);

        //提交埋点
        Behavor behavorLog = new Behavor();
        behavorLog.setBehaviourPro("youkuplayer");

        behavorLog.setUserCaseID("UC-YOUKU-PLAYER-SDK");

        // Dimension values are passed unchanged, null values included.
        if(dimensionMap != null && dimensionMap.size() > 0)
        {
            for(String dimensionKey : dimensionMap.keySet())
            {
                behavorLog.addExtParam(dimensionKey, dimensionMap.get(dimensionKey));
            }
        }

        if(measureMap != null && measureMap.size() > 0)
        {
            for(String measureKey : measureMap.keySet())
            {
                // Measures become text through String.valueOf, so 1.5 becomes "1.5" and a null
                // value becomes "null".
                behavorLog.addExtParam(measureKey, String.valueOf(measureMap.get(measureKey)));
            }
        }
        LoggerFactory.getBehavorLogger().event("event", behavorLog);
    }

    @Override
    public final void sendEvent(Map<String, String> hitMap)
    {
        LogUtils.debug("[YoukuReport]", "commit, hitMap=" + hitMap);

        //提交埋点
        Behavor behavorLog = new Behavor();
        behavorLog.setBehaviourPro("youkuplayer");

        behavorLog.setUserCaseID("UC-YOUKU-PLAYER-SDK");

        // Hit keys and values go in as given, and an empty map still yields an event with only the
        // fixed fields.
        if(hitMap != null && hitMap.size() > 0)
        {
            for(String dimensionKey : hitMap.keySet())
            {
                behavorLog.addExtParam(dimensionKey, hitMap.get(dimensionKey));
            }
        }
        LoggerFactory.getBehavorLogger().event("event", behavorLog);
    }
}
