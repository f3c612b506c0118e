/*
 * Collects the metrics of one video playback in public mutable fields with defaults, which callers
 * fill in and VideoStatistics reads when it reports. A single start timestamp set by markStart is
 * the base for both recordUpsCost and recordFirstPlayCost, so markStart must run before either of
 * them. setFirstPlayCostDetails rewrites a "key=value;" string into "key:value;" form.
 * updateCpuUsage folds successive CPU samples into a running average and a maximum. toString
 * prints most fields, for log lines.
 */
package com.alipay.mobile.beehive.video.statistics;

import android.text.TextUtils;

/**
 * @description 播放报文属性数据类
 */
public class VideoReportEvent {
    public String monitorType = "onePlay";
    /**
     * 产品类型
     */
    public String productType = "vod";

    /**
     * 业务id
     */
    public String businessId="";

    /**
     * 业务来源app
     */
    public String sourceAppId="";

    /**
     * 服务得分
     */
    public String serviceScore="";

    /**
     * 播放的vid
     */
    public String videoVid="";

    /**
     * 状态
     */
    public String status = "success";

    /**
     * 状态码
     */
    public int statusCode = 0;

    /**
     * Reported as status_code_desc, but toString leaves it out.
     */
    public int statusCodeDesc = 0;

    /**
     * 播放的总时间
     */
    public long playDuration = 0;

    /**
     * 播放内核
     */
    public String playerCore = "youku";

    /**
     * 解码库
     */
    public String decodeCore = "software";

    /**
     * 播放方式
     */
    public String playWay = "net";

    /**
     * 退出方式
     */
    public String exitWay = "userexit";


    /**
     * 码流格式
     */
    public String mediaFormat="";

    /**
     * 使用协议
     */
    public String  protoFormat="";

    /**
     * ups的host
     */
    public String upsHost = "";

    /**
     * ups的url
     */
    public String upsUrl="";

    /**
     * 视频编码
     */
    public String videoCodec="";

    /**
     * 音频编码
     */
    public String audioCodec="";

    /**
     * 播放清晰度
     */
    public String videoDefinition="";

    /**
     * 视频时长
     */
    public long videoDuration=0;

    /**
     * 平均码流
     */
    public double avgVideoBitrate=0;

    /**
     * 平均帧率
     */
    public double avgVideoFps=0;

    /**
     * 首播耗时
     */
    public long firstPlayCost=0;

    /**
     * 素材耗时
     */
    public long upsCost=0;

    /**
     * CDN调度耗时
     */
    public int cdnUrlReqCost=0;

    /**
     * 首包耗时
     */
    public int firstBufferingCost=0;

    /**
     * 卡顿次数
     */
    public int impairTimes=0;

    /**
     * 卡顿总时长
     */
    public int impairDuration=0;

    /**
     * 丢帧数目
     */
    public int droppedFrames=0;

    /**
     * setFirstPlayCostDetails writes this field as "key:value;" pairs. Any earlier content is
     * replaced whenever that method gets non-empty input.
     */
    public String firstPlayCostDetails = "";

    /**
     * 本次播放的CPU平均占用率
     */
    public float cpuAvgUsage = -1f;

    /**
     * 本次播放的CPU占用最高率
     */
    public float cpuMaxUsage = -1f;

    /**
     * Sent as festival_id and left out of toString, like statusCodeDesc.
     */
    public String festivalId = "";

    /**
     * Wall-clock milliseconds of the last markStart. It stays 0 until markStart runs, and then the
     * cost methods would give the full epoch time instead of an elapsed time.
     */
    private long startTime = 0;

    public VideoReportEvent() {
    }

    /**
     * Calling it again restarts timing for both upsCost and firstPlayCost, since they share
     * startTime.
     */
    public final void markStart() {
        startTime = System.currentTimeMillis();
    }

    public final void recordUpsCost() {
        upsCost = System.currentTimeMillis() - startTime;
        // Elapsed times under 10 ms are clamped to 0. For example, 7 ms reports 0, while 10 ms
        // stays 10.
        if (upsCost < 10) {
            upsCost = 0;
        }
    }

    public final void recordFirstPlayCost() {
        // Unlike recordUpsCost, no clamping happens here, so even very small elapsed values are
        // kept as measured.
        firstPlayCost = System.currentTimeMillis() - startTime;
    }

    public final void setFirstPlayCostDetails(String input) {
        // Null or empty input leaves the current field value untouched.
        if (TextUtils.isEmpty(input)) {
            return;
        }
        StringBuilder realCostDetails = new StringBuilder("");
        String[] segments = input.split(";");
        if (segments != null && segments.length > 0) {
            for (String segment : segments) {
                if (TextUtils.isEmpty(segment)) {
                    continue;
                }
                // A segment is kept only if it splits on "=" into exactly two parts. For example,
                // "a=12;;b=3=4;c=;d=5" becomes "a:12;d:5;". The empty segment is skipped, "b=3=4"
                // has three parts, and "c=" has one part because split drops trailing empty
                // strings.
                String[] pair = segment.split("=");
                if (pair != null && pair.length == 2) {
                    realCostDetails.append(pair[0] + ":" + pair[1] + ";");
                }
            }
        }
       // If no segment qualifies, the field becomes the empty string and any earlier value is
       // lost.
       this.firstPlayCostDetails = realCostDetails.toString();
    }

    /**
     * 内部平均一下计算总平均
     */
    public final void updateCpuUsage(float curCpuUsage) {
        // cpuAvgUsage starts at -1 to mean "no sample yet". The first sample seeds it, so the
        // halving below gives that sample back. Each later sample is averaged with the running
        // value, so newer samples weigh more. Samples 40, 60 and 80 give averages 40, 50 and 65.
        if (cpuAvgUsage < 0) {
            cpuAvgUsage = curCpuUsage;
        }

        cpuAvgUsage = (cpuAvgUsage + curCpuUsage)/2;

        // cpuMaxUsage also starts at -1, so any sample above -1 replaces it. Samples 40, 60 and 80
        // leave 80.
        if (curCpuUsage > cpuMaxUsage) {
            cpuMaxUsage = curCpuUsage;
        }
    }

    @Override
    public String toString() {
        return "VideoReportEvent{" +
                "monitorType='" + monitorType + '\'' +
                ", productType='" + productType + '\'' +
                ", businessId='" + businessId + '\'' +
                ", sourceAppId='" + sourceAppId + '\'' +
                ", serviceScore='" + serviceScore + '\'' +
                ", videoVid='" + videoVid + '\'' +
                ", status='" + status + '\'' +
                ", statusCode=" + statusCode +
                ", playDuration=" + playDuration +
                ", playerCore='" + playerCore + '\'' +
                ", decodeCore='" + decodeCore + '\'' +
                ", playWay='" + playWay + '\'' +
                ", exitWay='" + exitWay + '\'' +
                ", mediaFormat='" + mediaFormat + '\'' +
                ", protoFormat='" + protoFormat + '\'' +
                ", upsHost='" + upsHost + '\'' +
                ", upsUrl='" + upsUrl + '\'' +
                ", videoCodec='" + videoCodec + '\'' +
                ", audioCodec='" + audioCodec + '\'' +
                ", videoDefinition='" + videoDefinition + '\'' +
                ", videoDuration=" + videoDuration  +
                ", avgVideoBitrate=" + avgVideoBitrate +
                ", avgVideoFps=" + avgVideoFps +
                ", firstPlayCost=" + firstPlayCost +
                ", upsCost=" + upsCost  +
                ", cdnUrlReqCost=" + cdnUrlReqCost  +
                ", firstBufferingCost=" + firstBufferingCost +
                ", impairTimes=" + impairTimes +
                ", impairDuration=" + impairDuration +
                ", droppedFrames=" + droppedFrames +
                ", firstPlayCostDetails='" + firstPlayCostDetails + '\'' +
                ", cpuAvgUsage=" + cpuAvgUsage +
                ", cpuMaxUsage=" + cpuMaxUsage +
                '}';
    }
}
