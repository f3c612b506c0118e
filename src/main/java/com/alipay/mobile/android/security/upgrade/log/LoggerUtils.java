/*
 * Static helpers that turn update and login events into records for the platform's behaviour and
 * monitor loggers. Each update helper also writes a trace line with its key fields. The behaviour
 * overloads build a Behavor from a seed ID, a user case and param1, with optional extra
 * parameters. Those extras may be a single key and value or every entry of a map. A null behaviour
 * ID yields an empty event name, and the monitor overloads pass a business name, sub-name, code
 * and extra map to keyBizTrace.
 */
package com.alipay.mobile.android.security.upgrade.log;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LoggerUtils {

	private static final String TAG = "LoggerUtils";
	
    /**
     * 记录行为日志
     */
    public static void writeUpdateBehaviorLog(UserBehaviorIdEnum behaviorId, String seedId, String userCase, String param1){
        Behavor behavorInfo = new Behavor();
        behavorInfo.setSeedID(seedId);
        behavorInfo.setUserCaseID(userCase);
        behavorInfo.setParam1(param1);
        // A null behaviorId becomes an empty event name, while the trace line below prints it as
        // null.
        LoggerFactory.getBehavorLogger().event(behaviorId == null ? "" : behaviorId.getDes(), behavorInfo);
        LoggerFactory.getTraceLogger().info(TAG, "wirteBehaviorLog behaviorId="+behaviorId+"-seedId="+seedId+"-userCase="+userCase);
    }

    /**
     * 记录行为日志
     */
    public static void writeUpdateBehaviorLog(UserBehaviorIdEnum behaviorId, String seedId, String userCase, String param1, String extParamKey, String extParamValue){
        Behavor behavorInfo = new Behavor();
        behavorInfo.setSeedID(seedId);
        behavorInfo.setUserCaseID(userCase);
        behavorInfo.setParam1(param1);
        behavorInfo.addExtParam(extParamKey, extParamValue);
        LoggerFactory.getBehavorLogger().event(behaviorId == null ? "" : behaviorId.getDes(), behavorInfo);
        LoggerFactory.getTraceLogger().info(TAG, "wirteBehaviorLog behaviorId="+behaviorId+"-seedId="+seedId+"-userCase="+userCase);
    }

    /**
     * 记录行为日志
     */
    public static void writeUpdateBehaviorLog(UserBehaviorIdEnum behaviorId, String seedId, String userCase, String param1, Map<String, String> extMap){
        Behavor behavorInfo = new Behavor();
        behavorInfo.setSeedID(seedId);
        behavorInfo.setUserCaseID(userCase);
        behavorInfo.setParam1(param1);
        // A null or empty map adds no extra parameters, and null entries are skipped. Every other
        // pair is copied in the map's iteration order.
        if(extMap != null && extMap.size() > 0){
            Set<Map.Entry<String, String>> entries = extMap.entrySet();
            if(entries != null){
                Iterator<Map.Entry<String, String>> iterator = entries.iterator();
                if(iterator != null){
                    while(iterator.hasNext()){
                        Map.Entry<String, String> entry = iterator.next();
                        if(entry != null){
                            behavorInfo.addExtParam(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
        }
        LoggerFactory.getBehavorLogger().event(behaviorId == null ? "" : behaviorId.getDes(), behavorInfo);
        LoggerFactory.getTraceLogger().info(TAG, "wirteBehaviorLog behaviorId="+behaviorId+"-seedId="+seedId+"-userCase="+userCase);
    }

    public static void writeLoginLog(String param) {
        Behavor behavor = new Behavor();
        behavor.setUserCaseID("UC-ZHAQ-56");
        behavor.setSeedID("loginTrace");
        behavor.setParam1(param);
        // Login traces use the fixed event name event and fixed user case and seed IDs, so only
        // param1 varies between calls.
        LoggerFactory.getBehavorLogger().event("event", behavor);
    }

    /**
     * 后台记录更新安装.
     */
    public static void writeUpdateMonitorLog(String bizName, String subName, String bizCode, String extParamKey, String extParamValue) {
    	// Wraps the single key and value in a new one-entry map so it can use the same keyBizTrace
    	// call as the map overload.
    	Map<String, String> extParams = new HashMap<String, String>();
        extParams.put(extParamKey, extParamValue);
        LoggerFactory.getMonitorLogger().keyBizTrace(bizName, subName, bizCode, extParams);
        LoggerFactory.getTraceLogger().info(TAG, "keyBizTrace bizName="+bizName+" subName="+subName+" bizCode="+bizCode+" key,value="+extParamKey+","+extParamValue);
    }
    
    /**
     * 后台记录更新安装.
     */
    public static void writeUpdateMonitorLog(String bizName, String subName, String bizCode, Map<String, String> extMap) {
    	// Passes the caller's map through as given, and its contents are left out of the trace
    	// line.
    	LoggerFactory.getMonitorLogger().keyBizTrace(bizName, subName, bizCode, extMap);
        LoggerFactory.getTraceLogger().info(TAG, "keyBizTrace bizName="+bizName+" subName="+subName+" bizCode="+bizCode);
    }

}
