/*
 * Builds the monitoring record for one push event from a PushReportEvent and, for error codes,
 * also sends a separate failure event. reportPushEvent copies the event's fields into extension
 * parameters, turning numbers into strings and URL-encoding the destination address. When the
 * status is negative it hands the same event to reportUnAvailable. That method starts a fresh
 * builder with the failure code, the encoded address, the business ID and the caller, and sends
 * it.
 */
package com.alipay.mobile.beehive.live.statistics;

import com.alipay.mobile.beehive.live.utils.LogUtils;
import com.alipay.mobile.common.logging.api.antevent.AntEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Assembles push monitoring parameters. A separate failure event (10085) is built and sent only
 * when the status code is an error code (negative).
 */
public class PushStatistics {

    private static final String TAG = "PushStatistics";

    /**
     * Expects a non-null event: a null one fails at the first field read, after the log line. The
     * status code and every counter are numeric and go through String.valueOf, while the text
     * fields are passed as they stand.
     */
    public static void reportPushEvent(PushReportEvent event) {
        LogUtils.info(TAG, "reportPushEvent, event=" + event);
        String eventId = "";

        // 此事件只组装参数，不会构建和发送
        AntEvent.Builder builder = new AntEvent.Builder();
        builder.setEventID(eventId)
                .setBizType("middle")
                .setLoggerLevel(2);
        builder.addExtParam("monitor_type", event.monitorType); //监控类型
        builder.addExtParam("product_type", event.productType); //产品类型
        builder.addExtParam("business_id", event.businessId); //业务ID
        builder.addExtParam("source_appid", event.sourceAppId); //调用来源
        builder.addExtParam("service_score", event.serviceScore); //服务分
        try {
            // Any exception from encoding, for instance a null destUrl, is logged and leaves out
            // only dest_url; the parameters after this block are still added.
            String encodedUrl = URLEncoder.encode(event.destUrl, "UTF-8");
            builder.addExtParam("dest_url", encodedUrl); //目标地址
        } catch (UnsupportedEncodingException e) {
            LogUtils.exception("BeeStatistics", e);
        } catch (Exception e) {
            LogUtils.exception("BeeStatistics", e);
        }
        builder.addExtParam("push_mode", event.pushMode); //推流模式
        builder.addExtParam("aspect_ratio", event.aspectRatio); //视频流宽高比
        builder.addExtParam("status_code", String.valueOf(event.statusCode)); //状态码
        builder.addExtParam("video_encoder_type", event.videoEncoderType); //视频编码方式
        builder.addExtParam("audio_encoder_type", event.audioEncoderType); //音频编码方式
        builder.addExtParam("current_bitrate", String.valueOf(event.currentBitrate)); //当前码率
        builder.addExtParam("current_fps", String.valueOf(event.currentFps)); //当前帧率
        builder.addExtParam("current_netspeed", String.valueOf(event.currentNetSpeed)); //当前网速
        builder.addExtParam("congestion_times", String.valueOf(event.congestionTimes)); //网络拥塞次数
        builder.addExtParam("contestion_duration", String.valueOf(event.congestionDuration)); //网络拥塞时长
        builder.addExtParam("net_buffer_time", String.valueOf(event.netBufferTime)); //网络缓冲区时长
        builder.addExtParam("video_encoder_queue_length", String.valueOf(event.videoEncoderQueueLength)); //视频编码队列长度
        builder.addExtParam("audio_encoder_queue_length", String.valueOf(event.audioEncoderQueueLength)); //音频编码队列长度
        builder.addExtParam("droped_frames", String.valueOf(event.droppedFrames)); //丢帧个数
        builder.addExtParam("service_id", ""); //服务ID

        // Only an error code (negative, such as -1500) sends the failure event. State and network
        // codes such as 1003 for "started" do not.
        if (event.statusCode < 0) {
            reportUnAvailable(event);
        }
    }

    private static void reportUnAvailable(PushReportEvent event) {
        LogUtils.info("VideoStatistics", "reportUnAvailable, event=" + event);
        AntEvent.Builder builder = new AntEvent.Builder();
        builder.setEventID("10085")
                .setBizType("middle")
                .setLoggerLevel(2);
        builder.addExtParam("biz_name", "live"); //业务
        builder.addExtParam("sub_name", "push"); //子业务
        builder.addExtParam("fail_code", String.valueOf(event.statusCode)); //失败码
        builder.addExtParam("fail_reason", ""); //失败原因
        try {
            // As above, an encoding failure drops only video_vid, and the event is still sent.
            String encodedUrl = URLEncoder.encode(event.destUrl, "UTF-8");
            builder.addExtParam("video_vid", encodedUrl); //推流地址
        } catch (Exception e) {
            LogUtils.exception("VideoStatistics", e);
        }
        builder.addExtParam("business_id", event.businessId); //业务ID
        builder.addExtParam("source_appid", event.sourceAppId); //调用来源
        builder.build().send();
    }
}
