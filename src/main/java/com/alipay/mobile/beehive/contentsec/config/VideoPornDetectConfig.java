/*
 * Holds the tuning values for video porn detection, each field starting at a built-in default, and
 * lets a JSON string overwrite them. updateFromJson reads each snake_case key and then turns the
 * two capture intervals from seconds into milliseconds. AlgoScheduler reads those intervals and
 * maxCpuPercent to pace frame checks and to skip them.
 */
package com.alipay.mobile.beehive.contentsec.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.beehive.utils.JSONUtils;
import com.alipay.mobile.beehive.utils.LogUtils;

/**
 * 视频色情检测配置
 *
 */
public class VideoPornDetectConfig {

    /**
     * 端侧算法是否开启
     */
    public boolean enableNative = false;
    /**
     * 云侧检测是否开启
     */
    public boolean enableCloud = false;

    /**
     * 抽帧的最小间隔，配置单位秒，解析后为毫秒
     */
    public int captureMinInterval = 5;

    /**
     * 抽帧的最大间隔，配置单位秒，解析后为毫秒
     */
    public int captureMaxInterval = 15;

    /**
     * 色情可疑帧的阈值
     */
    public float pornProbabilityThreshold = 0.8f;

    /**
     * 色情分类对应的标签
     */
    public String labelName = "illegal";

    /**
     * 是否需要上报MDAP
     */
    public boolean needReportMdap = true;

    /**
     * 上报MDAP的最大次数
     */
    public int maxReportTimes = 10;

    /**
     * CPU占用率上限
     */
    public int maxCpuPercent = 50;

    /**
     * 最小内存限制
     */
    public int minMemSize = 80;

    /**
     * 执行算法的appId的白名单
     */

    public String appIdWhiteList = "";

    /**
     * 执行算法的source的白名单
     */

    public String sourceWhiteList = "";

    /**
     * 执行算法的domain的白名单
     */

    public String domainWhiteList = "";

    /**
     * 算法本地检测开关
     */
    public boolean enableLocalDetect = false;

    /**
     * 模型云端key值
     */
    public String modelCloudKey = "xNN_Tinyapp_Video_Jianhuang";

    /**
     * 用JSON字符串更新配置
     *
     * @param configJsonString JSON字符串
     */
    public void updateFromJson(String configJsonString) {
        // Null or empty input leaves every field untouched, so the intervals also stay
        // unconverted, in seconds for the defaults.
        if (TextUtils.isEmpty(configJsonString)) {
            return;
        }

        try {
            // The cast expects a top-level JSON object; an array or malformed text throws into the
            // catch below, and any fields assigned before the throw keep their new values.
            JSONObject configJsonObj = (JSONObject) JSONObject.parse(configJsonString);
            enableNative = JSONUtils.getBoolean(configJsonObj, "enable_native", enableNative);
            enableCloud = JSONUtils.getBoolean(configJsonObj, "enable_cloud", enableCloud);
            // The current field value is passed as the default argument for each key.
            captureMinInterval = JSONUtils.getInt(configJsonObj, "capture_min_interval", captureMinInterval);
            captureMaxInterval = JSONUtils.getInt(configJsonObj, "capture_max_interval", captureMaxInterval);
            // Seconds become milliseconds here. With the defaults 5 and 15 the fields end up as
            // 5000 and 15000, the unit AlgoScheduler hands to Handler.postDelayed. The conversion
            // applies to whatever value the fields hold after reading, whether or not it came from
            // the JSON.
            captureMinInterval = captureMinInterval * 1000;
            captureMaxInterval = captureMaxInterval * 1000;
            labelName = JSONUtils.getString(configJsonObj, "label_name", labelName);
            // The JSON key is spelled probility_threshold, and a config must use that exact
            // spelling for the threshold to change.
            pornProbabilityThreshold = JSONUtils.getFloat(configJsonObj, "probility_threshold", pornProbabilityThreshold);
            needReportMdap = JSONUtils.getBoolean(configJsonObj, "need_report_mdap", needReportMdap);
            maxReportTimes = JSONUtils.getInt(configJsonObj, "max_report_times", maxReportTimes);
            maxCpuPercent = JSONUtils.getInt(configJsonObj, "max_cpu_percent", maxCpuPercent);
            minMemSize = JSONUtils.getInt(configJsonObj, "min_mem_size", minMemSize);
            appIdWhiteList = JSONUtils.getString(configJsonObj, "appid_white_list", appIdWhiteList);
            sourceWhiteList = JSONUtils.getString(configJsonObj, "source_white_list", sourceWhiteList);
            domainWhiteList = JSONUtils.getString(configJsonObj, "domain_white_list", domainWhiteList);
            enableLocalDetect = JSONUtils.getBoolean(configJsonObj, "enable_local_detect", enableLocalDetect);
            modelCloudKey = JSONUtils.getString(configJsonObj, "model_cloud_key", modelCloudKey);
        } catch (Throwable t) {
            // Failures are logged and swallowed, so the caller gets no signal that the update
            // stopped partway.
            LogUtils.error("[ConSecurity]VideoPornDetectConfig", t);
        }
    }

    @Override
    public String toString() {
        return "VideoPornDetectConfig{" +
                "enableNative=" + enableNative +
                ", enableCloud=" + enableCloud +
                ", captureMinInterval=" + captureMinInterval +
                ", captureMaxInterval=" + captureMaxInterval +
                ", pornProbabilityThreshold=" + pornProbabilityThreshold +
                ", labelName='" + labelName + '\'' +
                ", needReportMdap=" + needReportMdap +
                ", maxReportTimes=" + maxReportTimes +
                ", maxCpuPercent=" + maxCpuPercent +
                ", minMemSize=" + minMemSize +
                ", appIdWhiteList='" + appIdWhiteList + '\'' +
                ", sourceWhiteList='" + sourceWhiteList + '\'' +
                ", domainWhiteList='" + domainWhiteList + '\'' +
                ", enableLocalDetect=" + enableLocalDetect +
                ", modelCloudKey='" + modelCloudKey + '\'' +
                '}';
    }
}
