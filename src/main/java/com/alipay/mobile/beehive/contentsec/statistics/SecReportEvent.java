/*
 * Collects the fields of one video detection result and sends them as a single analytics event.
 * The constructor fixes the identifying fields and draws a random playId, the setters fill in
 * per-result values, and report copies everything into an AntEvent as string extension parameters.
 * Every report from one instance carries the same playId, so one instance stands for one playback.
 */
package com.alipay.mobile.beehive.contentsec.statistics;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.common.logging.api.antevent.AntEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * 检测任务埋点上报
 *
 */
public class SecReportEvent {

    /**
     * 检测类型
     */
    private String monitorType       = "porn";
    /**
     * 监控业务场景
     */
    private String businessId;

    /**
     * 来源应用 appId
     */
    private String sourceAppId       ;

    /**
     * 来源应用版本
     */
    private String appVersion;

    /**
     * 本次视频播放的ID，每次播放唯一
     */
    private String playId            ;

    /**
     * 当前播放视频的 Id
     */
    private String videoId           ;

    /**
     * 怀疑色情的起始时间点位置
     */
    private float pornPoint;
    /**
     * 色情检测结果的概率
     */
    private float pornProbability;
    /**
     * 端侧需要上报算法提供方
     */
    private String algorithmProvider = "alipay";
    /**
     * 使用的模型 id
     */
    private String modelId;
    /**
     * 失败类型
     */
    private int failCode;

    /**
     * 检测视频次数
     */
    private int detectedTimes = 0;

    /**
     * 构造方法
     * @param monitorType 检测类型
     * @param businessId 监控业务场景
     * @param sourceAppId 来源应用 appId
     * @param videoId 当前播放视频的 Id
     * @param appVersion 来源应用版本
     */
    public SecReportEvent(String monitorType, String businessId, String sourceAppId, String videoId, String appVersion) {
        // The monitorType argument replaces the "porn" default, and a null argument replaces it
        // with null.
        this.monitorType = monitorType;
        this.businessId = businessId;
        this.sourceAppId = sourceAppId;
        this.videoId = videoId;
        this.appVersion = appVersion;
        // Each instance draws a new random UUID, and all reports made from that instance share it.
        this.playId = UUID.randomUUID().toString();
    }

    /**
     * 上报检测事件
     */
    public void report() {
        try {
            AntEvent.Builder builder = new AntEvent.Builder();
            // The event id, biz type and logger level are the same for every report; only the
            // extension parameters vary.
            builder.setEventID("10092");
            builder.setBizType("ecorisk");
            builder.setLoggerLevel(2);
            builder.addExtParam("source_appid", sourceAppId);
            builder.addExtParam("source_app_version", appVersion);
            // Numeric fields are turned into strings with String.valueOf, so a pornPoint of 12.5f
            // is sent as "12.5".
            builder.addExtParam("fail_code", String.valueOf(failCode));
            builder.addExtParam("monitor_type", monitorType);
            builder.addExtParam("business_id", businessId);
            builder.addExtParam("play_id", playId);
            String videoIdEncode;
            try {
                // The video id is URL-encoded as UTF-8. If encoding throws, for example on a null
                // id, video_vid is left out and the rest of the event is still sent.
                videoIdEncode = URLEncoder.encode(videoId, "UTF-8");
                builder.addExtParam("video_vid", videoIdEncode);
            } catch (UnsupportedEncodingException e) {
                LogUtils.error("[ConSecurity]SecReportEvent", e);
            } catch (Exception e) {
                LogUtils.error("[ConSecurity]SecReportEvent", e);
            }
            builder.addExtParam("suspected_porn_point", String.valueOf(pornPoint));
            builder.addExtParam("porn_probability", String.valueOf(pornProbability));
            builder.addExtParam("algorithm_provider", algorithmProvider);
            builder.addExtParam("model_id", modelId);
            builder.addExtParam("scene", "video");
            builder.addExtParam("detected_times", String.valueOf(detectedTimes));
            // Sending comes before the info log, so the log line appears only when build and send
            // did not throw.
            builder.build().send();

            LogUtils.info("[ConSecurity]SecReportEvent", "report, event=" + this);
        } catch (Throwable t) {
            LogUtils.error("[ConSecurity]SecReportEvent", t);
        }
    }

    /**
     * 设置怀疑色情的起始时间点位置
     * @param pornPoint 怀疑色情的起始时间点位置
     */
    public void  setPornPoint(float pornPoint) {
        // Stored as given; report sends it unchanged as suspected_porn_point.
        this.pornPoint = pornPoint;
    }

    /**
     * 设置算法模型信息
     * @param modelId 模型信息
     */
    public void setModelId(String modelId){
        this.modelId = modelId;
    }

    /**
     * 清空错误码
     */
    public void clearFailCode() {
        // Resets the value sent as fail_code to 0.
        failCode = 0;
    }

    /**
     * 设置色情检测结果的概率
     * @param pornProbability 色情检测结果的概率
     */
    public void setPornProbability(float pornProbability){
        this.pornProbability = pornProbability;
    }

    /**
     * 设置检测视频次数
     * @param detectedTimes 检测次数
     */
    public void setDetectedTimes(int detectedTimes){
        // Sent as detected_times on the next report; the caller keeps the count.
        this.detectedTimes = detectedTimes;
    }

    /**
     * 获取监控业务场景
     * @return 监控业务场景
     */
    public String getBusinessId() {
        return businessId;
    }

    /**
     * 获取来源应用 appId
     * @return 来源应用 appId
     */
    public String getSourceAppId() {
        return sourceAppId;
    }

    /**
     * 获取当前播放视频的 Id
     * @return 当前播放视频的 Id
     */
    public String getVideoId() {
        return videoId;
    }
    @Override
    public String toString() {
        return "SecReportEvent{" +
                "monitorType='" + monitorType + '\'' +
                ", businessId='" + businessId + '\'' +
                ", sourceAppId='" + sourceAppId + '\'' +
                ", sourceAppVersion='" + appVersion + '\'' +
                ", playId='" + playId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", pornPoint=" + pornPoint +
                ", pornProbability=" + pornProbability +
                ", algorithmProvider='" + algorithmProvider + '\'' +
                ", modelId='" + modelId + '\'' +
                ", failCode=" + failCode +
                ", detectedTimes=" + detectedTimes +
                '}';
    }
}
