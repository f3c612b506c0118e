/*
 * Sends ad-tracking events through the MDAP API of MCdpApi by filling a Behavor with the ad id,
 * the space code and the caller's extra info, and choosing a seed id per event. onAdSave reports a
 * save under a fixed seed and, when extInfo carries a non-empty CDP_SPM, calls onAdSaveSPM to
 * report the same save again under that SPM value. The RPC and fatigue reports use level 3 and the
 * fixed "Promotion" type, while ad events use level 1.
 */
package com.mpaas.cdp.biz.misc;

import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.common.utils.StringUtils;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.util.AdLog;

import java.util.Map;

public class MdapUtil {

    public static final String EXCEPTION_BIZTYPE = "BLESS";
    public static final String EXCEPTION_HOME_DECORATION_SUBBIZTYPE = "HOME_DECORATION";

    /**
     * 广告保存方式
     */
    public static void onAdSave(String adid, String ruleId, String spaceCode, Map<String, String> bizextinfo, Map<String, String> extInfo) {
        Behavor be = new Behavor();
        be.setParam1(adid); // 广告ID
        be.setParam2(ruleId); // RuleID
        be.setParam3(spaceCode); // 广告位编号
        // Every bizextinfo entry is copied as an ext parameter. A null or empty map adds none and
        // does not throw.
        if (bizextinfo != null && !bizextinfo.isEmpty()) {
            for (Map.Entry<String, String> entry : bizextinfo.entrySet()) {
                be.addExtParam(entry.getKey(), entry.getValue());
            }
        }
        // The behaviour type comes from AdMisc.getMdapBizType, given "Promotion" and the same
        // bizextinfo.
        be.setBehaviourPro(AdMisc.getMdapBizType("Promotion", bizextinfo));
        be.setLoggerLevel(1);
        be.setSeedID("AdSaveForCDP");
        MCdpApi.API.api().getMdapApi().event("openPage", be);
        AdLog.v("onAdSave " + spaceCode + " " + adid + " " + ruleId);
        // The second report runs only when needSPM finds a non-empty CDP_SPM in extInfo, so a null
        // extInfo sends just the first event.
        if (needSPM(extInfo)) {
            String newSpmId = extInfo.get("CDP_SPM");
            onAdSaveSPM(adid, newSpmId, spaceCode, bizextinfo);
        }
    }

    /**
     * 以SPM值作为seedId再上报一次广告保存
     */
    public static void onAdSaveSPM(String adid, String newSpmId, String spaceCode, Map<String, String> bizextinfo) {
        Behavor be = new Behavor();
        be.setParam1(adid); // 广告ID
        // Param2 holds the first report's seed id in place of a rule id, and the SPM value becomes
        // the seed.
        be.setParam2("AdSaveForCDP");
        be.setParam3(spaceCode); // 广告位编号
        if (bizextinfo != null && !bizextinfo.isEmpty()) {
            for (Map.Entry<String, String> entry : bizextinfo.entrySet()) {
                be.addExtParam(entry.getKey(), entry.getValue());
            }
        }
        be.setBehaviourPro(AdMisc.getMdapBizType("Promotion", bizextinfo));
        be.setLoggerLevel(1);
        be.setSeedID(newSpmId);
        MCdpApi.API.api().getMdapApi().event("openPage", be);
        AdLog.v("onAdSaveSPM " + spaceCode+ " " + adid + " " + newSpmId);
    }

    public static final String RPC_Start = "RPC_Start"; //rpc请求
    public static final String RPC_Success = "RPC_Success"; //rpc查询成功
    public static final String RPC_Fetch_Success = "RPC_Fetch_Success";
    public static final String RPC_Failure = "RPC_Failure"; //rpc查询失败

    /**
     * rpc探测点
     *
     * @param operation 操作名，如 init、query
     * @param seedId RPC三段式
     */
    public static void reportRpc(String operation, String seedId) {
        Behavor be = new Behavor();
        be.setParam1(operation);
        be.setBehaviourPro("Promotion");
        // The RPC report uses level 3 and puts only the operation name in param1; no ad id or
        // space code is sent.
        be.setLoggerLevel(3);
        be.setSeedID(seedId);
        MCdpApi.API.api().getMdapApi().event("event", be);
    }

    /**
     * 上报疲劳度信息
     *
     * @param spaceCode
     */
    public static void reportFilterFatigue(String spaceCode) {
        Behavor be = new Behavor();
        // The space code travels as the ext parameter "spaceCode" under the fixed seed
        // CDP_SPACE_FATIGUE.
        be.addExtParam("spaceCode", spaceCode);
        be.setBehaviourPro("Promotion");
        be.setLoggerLevel(3);
        be.setSeedID("CDP_SPACE_FATIGUE");
        MCdpApi.API.api().getMdapApi().event("event", be);
    }

    /**
     * 以给定的seedId上报一次广告事件
     */
    public static void event(String seedId, String adid, String spaceCode, Map<String, String> bizextinfo) {
        Behavor be = new Behavor();
        be.setParam1(adid); // 广告ID
        be.setParam3(spaceCode); // 广告位编号
        if (bizextinfo != null && !bizextinfo.isEmpty()) {
            for (Map.Entry<String, String> entry : bizextinfo.entrySet()) {
                be.addExtParam(entry.getKey(), entry.getValue());
            }
        }
        be.setBehaviourPro(AdMisc.getMdapBizType("Promotion", bizextinfo));
        be.setLoggerLevel(1);
        be.setSeedID(seedId);
        // Sent as event type "event", while the two save reports use "openPage".
        MCdpApi.API.api().getMdapApi().event("event", be);
        AdLog.v("event:" + seedId + " " + spaceCode + " " + adid + " " + bizextinfo);
    }

    public static boolean needSPM(Map<String, String> extInfo) {
        // True only for a non-null map whose CDP_SPM value is non-empty; a missing key counts the
        // same as an empty value.
        if (extInfo != null && StringUtils.isNotEmpty(extInfo.get("CDP_SPM"))) {
            return true;
        }
        return false;
    }

    public static void reportShareApi() {
    }
}
