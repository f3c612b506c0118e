/*
 * Supplies the location and version checks used when filtering ads for a space code. Location data
 * moves through a string map of extra parameters under the adCode and overseasCity keys.
 * setLbsInExtInfo fills that map, getAdcodeInExtInfo and resolveAdcodeFromExtInfo read it back,
 * and getAdcode falls back to the last location held by SpaceLocalRuleHelperWrapper. The per-space
 * adcode cache written by setAdCodeCache is what the wrapper's isLocationChanged compares against.
 * versionRuleCheck limits an ad to a range of app versions, and hasRule tests a rule list by rule
 * type.
 */
package com.mpaas.cdp.biz.misc;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.mobile.beehive.util.SimpleSecurityCacheUtil;
import com.alipay.mobile.common.info.AppInfo;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.adapter.lbs.MPLBSAdapter;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.structure.SpaceRuleInfo;
import com.mpaas.cdp.util.AdLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * lbs相关的广告校验规则处理
 */
public class SpaceLocalRuleHelper {

    public static final String LBS_ADCODE_CACHE_PREFIX = "adcode_"; // 广告位lbs城市信息缓存前缀
    public static final String LBS_EXTINFO_ADCODE_KEY = "adCode";   // adCode常量
    public static final String LBS_EXTINFO_OVERSEA_KEY = "overseasCity";   // 海外信息常量

    /**
     * 获取广告位adcode的缓存
     */
    public static String getAdCodeCache(String spaceCode) {
        // Keys are built from the prefix plus the space code, so each space code keeps its own
        // last adcode.
        return SimpleSecurityCacheUtil.getString(LBS_ADCODE_CACHE_PREFIX + spaceCode);
    }

    /**
     * 设置adcode的缓存
     */
    public static void setAdCodeCache(String spaceCode, String adcode) {
        SimpleSecurityCacheUtil.setString(LBS_ADCODE_CACHE_PREFIX + spaceCode, adcode);
    }

    /**
     * 在extInfo中设置lbs信息
     */
    public static Map<String,String> setLbsInExtInfo(Map<String, String> extInfo, LBSInfo lbsInfo) {

        // 如果extInfo已经传递了adCode,则认为调用方清楚的知道adCode是什么，lbs模块不做处理
        if (getAdcodeInExtInfo(extInfo) != null)  {
            return extInfo;
        }

        // 调用方不知道lbs，用户自己查询出adCode
        if (lbsInfo == null) {
            lbsInfo = SpaceLocalRuleHelperWrapper.tryQueryCurrentLBSInfo();
        }

        if (lbsInfo != null) {
            // A map is created only here; otherwise the caller's own map is changed in place and
            // returned, so callers should use the returned reference.
            if (extInfo == null) {
                extInfo = new HashMap<>();
            }
            extInfo.put(LBS_EXTINFO_ADCODE_KEY, lbsInfo.adCode);
            // The flag is stored as the text "true" or "false", which getAdcodeInExtInfo reads
            // back case-insensitively.
            extInfo.put(LBS_EXTINFO_OVERSEA_KEY, String.valueOf(lbsInfo.overSeaCity));
            return extInfo;
        }

        // No adcode was found anywhere, so the input is returned as given, possibly null.
        return extInfo;
    }

    /**
     * Prefers an adCode supplied in extInfo, otherwise takes the wrapper's last stored location,
     * so the result is null when neither exists.
     */
    public static LBSInfo getAdcode(Map<String,String> extInfo) {
        // ext中尝试处理
        LBSInfo info = getAdcodeInExtInfo(extInfo);
        // 用最后一次查询出来的adCode吧
        if (info == null) {
            info = SpaceLocalRuleHelperWrapper.tryQueryCurrentLBSInfo();
        }

        return info;
    }

    /**
     * Builds an LBSInfo only when extInfo carries a non-empty adCode; the overseas flag is true
     * only for the text "true" in any case, so a missing or other value counts as false.
     */
    public static LBSInfo getAdcodeInExtInfo(Map<String,String> extInfo) {

        // 如果extInfo已经传递了adCode,则认为调用方清楚的知道adCode是什么，lbs模块不做处理
        if (extInfo != null && !TextUtils.isEmpty(extInfo.get(LBS_EXTINFO_ADCODE_KEY))) {
            LBSInfo info = new LBSInfo();
            info.adCode = extInfo.get(LBS_EXTINFO_ADCODE_KEY);
            info.overSeaCity = "true".equalsIgnoreCase(extInfo.get(LBS_EXTINFO_OVERSEA_KEY));
            return info;
        }

        return null;
    }

    /**
     * 尝试从拓展参数中解析出adCode
     */
    public static String resolveAdcodeFromExtInfo(Map<String, String> extInfo, String spaceCode) {

        // Because of the assignment inside the condition, a non-null adCode entry, even an empty
        // one, is returned directly; only when it is absent is the entry named by spaceCode parsed
        // as a JSON object, e.g. spaceCode "home" with extInfo {"home": "{\"adCode\":\"110000\"}"}
        // yields "110000".
        String result = null;
        //查找顺序：1.adCode  2.spaceCode对应的json
        if (extInfo != null && (result = extInfo.get(LBS_EXTINFO_ADCODE_KEY)) == null && extInfo.get(spaceCode) != null) {
            try {
                TypeReference<Map<String, String>> typeReference = new TypeReference<Map<String, String>>() {
                };
                Map<String, String> map = JSON.parseObject(extInfo.get(spaceCode), typeReference);
                result = map.get(LBS_EXTINFO_ADCODE_KEY);
            } catch (Exception e) {
                // Malformed JSON is logged and leaves result null instead of failing the caller.
                AdLog.e("resolveAdcodeFromExtInfo parse json error ", e);
            }
        }

        return result;
    }

    /**
     * 广告位的版本校验
     */
    public static boolean versionRuleCheck(SpaceObjectInfo soi) {

        // A null object or a missing minimum or maximum version means no version limit, so the ad passes.
        if (soi == null || StringUtils.isEmpty(soi.clientMinVersion) || StringUtils.isEmpty(soi.clientMaxVersion)) {
            return true;
        }

        String curVersion    = AppInfo.createInstance(LauncherApplicationAgent.getInstance().getApplicationContext()).getProductVersion();

        boolean passedVersionCheck = checkVersion(curVersion, soi.clientMinVersion, soi.clientMaxVersion);

        if (passedVersionCheck) {
            AdLog.d("checkVersion passed, adid:" + soi.objectId + " curVersion: " + curVersion + " min:" + soi.clientMinVersion + " max:" + soi.clientMaxVersion);
        } else {
            AdLog.w("checkVersion failed, adid:" + soi.objectId + " curVersion: " + curVersion + " min:" + soi.clientMinVersion + " max:" + soi.clientMaxVersion);
        }

        return passedVersionCheck;
    }

    /**
     * Only the first three dotted parts of each version are compared; any further parts are
     * ignored.
     */
    private static final int CHECK_LENGTH = 3;

    /**
     * Compares parts from the left and stops at the first unequal part; both bounds are inclusive,
     * since equality is accepted only at the third part. Example: current 10.1.2 with min 10.1.0
     * and max 10.2.0 passes the minimum at the third part (2 > 0) and the maximum at the second (1
     * < 2), so the result is true. Fewer than three parts or a non-numeric part throws and gives
     * false.
     */
    private static boolean checkVersion(String curVersion, String minVersion, String maxVersion) {
        boolean min = false, max = false;
        try {
            String[] curParts = curVersion.split("\\.");
            String[] minParts = minVersion.split("\\.");
            String[] maxParts = maxVersion.split("\\.");

            for (int i = 0; i < CHECK_LENGTH; i++) {
                int cur = Integer.parseInt(curParts[i]);
                int bound = Integer.parseInt(minParts[i]);
                if (cur > bound || ( i == CHECK_LENGTH - 1 && cur == bound)) {
                    min = true;
                    break;
                } else if(cur < bound) {
                    break;
                }
            }

            // The maximum is checked only once the minimum holds; otherwise max stays false and so
            // does the result.
            if (min) {
                for (int i = 0; i < CHECK_LENGTH; i++) {
                    int cur = Integer.parseInt(curParts[i]);
                    int bound = Integer.parseInt(maxParts[i]);
                    if (cur < bound || ( i == CHECK_LENGTH - 1 && cur == bound)) {
                        max = true;
                        break;
                    } else if(cur > bound) {
                        break;
                    }
                }
            }

        } catch (Exception ig) {
            return false;
        }
        return min && max;
    }

    /**
     * Null rules or an empty rule name count as no match; otherwise the first element whose
     * ruleType equals ruleName returns true.
     */
    public static boolean hasRule(List<SpaceRuleInfo> rules, String ruleName) {

        if (rules == null || StringUtils.isEmpty(ruleName)) {
            return false;
        }

        for (SpaceRuleInfo sri : rules) {
            if (StringUtils.equals(ruleName, sri.ruleType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike getAdcode, any Throwable here, including a class that cannot be loaded, gives an
     * empty LBSInfo with a null adCode; a null result from the wrapper is still passed through.
     */
    public static LBSInfo queryCurrentLBSInfo() {
        try {
            return SpaceLocalRuleHelperWrapper.tryQueryCurrentLBSInfo();
        } catch (Throwable tr) {
            return new LBSInfo();
        }
    }

    public static String latitude() {
        try {
            // Any Throwable while reading the last known location, such as from a null location,
            // is logged and becomes an empty string.
            return String.valueOf(MPLBSAdapter.getLastKnownLocation().getLatitude());
        } catch (Throwable tr) {
            AdLog.d("get lbs latitude meet error, lbs may not exists" + tr);
            return "";
        }
    }

    public static String longitude() {
        try {
           return String.valueOf(MPLBSAdapter.getLastKnownLocation().getLongitude());
        } catch (Throwable tr) {
            AdLog.d("get lbs longitude meet error, lbs may not exists" + tr);
            return "";
        }
    }

    public static boolean isLocationChanged(String spaceCode, LBSInfo curLbsInfo) {

        try {
            // Any failure is reported as no change.
            return SpaceLocalRuleHelperWrapper.isLocationChanged(spaceCode, curLbsInfo);
        } catch (Throwable tr) {
            tr.printStackTrace();
            return false;
        }
    }

    public static class LBSInfo {

        public String adCode; // 城市
        public boolean overSeaCity = false; // 海外

        @Override
        public String toString() {
            return "LBSInfo{" +
                    "adCode='" + adCode + '\'' +
                    ", overSeaCity=" + overSeaCity +
                    '}';
        }
    }
}
