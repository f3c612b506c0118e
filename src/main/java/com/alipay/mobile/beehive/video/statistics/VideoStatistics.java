/*
 * Turns one VideoReportEvent into an event for the logging library's AntEvent builder, copying
 * each field as a string extension parameter. Durations in milliseconds become seconds, and the
 * video id is URL-encoded as UTF-8. When statusCode is non-zero, a second, smaller failure event
 * is sent after the first, built from the same event object.
 */
package com.alipay.mobile.beehive.video.statistics;

import com.alipay.mobile.beehive.utils.LogUtils;
import com.alipay.mobile.common.logging.api.antevent.AntEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * @description 视频相关统计上报
 */
public class VideoStatistics {

	/**
	 * 播放一次上报事件
	 */
	public static void reportOnePlay(VideoReportEvent event) {
		LogUtils.info("VideoStatistics", "reportOnePlay, event=" + event);
		AntEvent.Builder builder = new AntEvent.Builder();
		// Fixed event id, biz type and logger level shared with reportUnavailable, apart from the
		// id.
		builder.setEventID("10041").setBizType("middle").setLoggerLevel(2);
		builder.addExtParam("monitor_type", event.monitorType);
		builder.addExtParam("product_type", event.productType);
		builder.addExtParam("business_id", event.businessId);
		builder.addExtParam("source_appid", event.sourceAppId);
		builder.addExtParam("service_score", event.serviceScore);
		try {
			// A fresh random UUID is made on each call, so two reports of the same event object
			// carry different service_id values.
			builder.addExtParam("service_id", UUID.randomUUID().toString());
		} catch (Throwable e) {
			LogUtils.error("VideoStatistics", e);
		}
		try {
			// URLEncoder.encode throws on a null videoVid. The catch below only logs it, so the
			// event is still sent, just without video_vid.
			String urlEncodedUrl = URLEncoder.encode(event.videoVid, "UTF-8");
			builder.addExtParam("video_vid", urlEncodedUrl);
		} catch (UnsupportedEncodingException e) {
			LogUtils.error("VideoStatistics", e);
		} catch (Exception e) {
			LogUtils.error("VideoStatistics", e);
		}
		builder.addExtParam("status", event.status);
		builder.addExtParam("status_code", String.valueOf(event.statusCode));
		builder.addExtParam("status_code_desc", String.valueOf(event.statusCodeDesc));
		// Milliseconds become seconds as a float string. For example, 12345 is sent as "12.345".
		builder.addExtParam("play_duration", String.valueOf(((float)event.playDuration)/1000));//单位为秒
		builder.addExtParam("player_core", event.playerCore);
		builder.addExtParam("decode_core", event.decodeCore);
		builder.addExtParam("play_way", event.playWay);
		builder.addExtParam("exit_way", event.exitWay);
		builder.addExtParam("media_format", event.mediaFormat);
		builder.addExtParam("proto_format", event.protoFormat);
		builder.addExtParam("ups_host", event.upsHost);
		builder.addExtParam("ups_url", event.upsUrl);
		builder.addExtParam("video_codec", event.videoCodec);
		builder.addExtParam("audio_codec", event.audioCodec);
		// Key names are literal strings sent exactly as written, so editing any of them changes
		// the reported field name.
		builder.addExtParam("video_defination", event.videoDefinition);
		builder.addExtParam("video_duration", String.valueOf(((float)event.videoDuration)/1000));//视频的长度，单位为s
		builder.addExtParam("avg_video_bitrate", String.valueOf(event.avgVideoBitrate));
		builder.addExtParam("avg_video_fps", String.valueOf(event.avgVideoFps) );
		builder.addExtParam("first_play_cost", String.valueOf(event.firstPlayCost) );
		builder.addExtParam("ups_ost", String.valueOf(event.upsCost) );
		builder.addExtParam("cdn_url_req_cost", String.valueOf(event.cdnUrlReqCost) );
		builder.addExtParam("first_buffering_cost", String.valueOf(event.firstBufferingCost) );
		builder.addExtParam("impair_times", String.valueOf(event.impairTimes) );
		builder.addExtParam("impair_duration", String.valueOf(event.impairDuration) );
		builder.addExtParam("droped_frames", String.valueOf(event.droppedFrames) );//丢帧总数
		builder.addExtParam("first_play_cost_details", event.firstPlayCostDetails) ;
		// Both CPU values go out as "-1.0" when updateCpuUsage was never called for this playback.
		builder.addExtParam("cpu_avg_usage", String.valueOf(event.cpuAvgUsage));
		builder.addExtParam("cpu_max_usage",String.valueOf(event.cpuMaxUsage)); //本次播放期间的CPU最高占用率
		builder.addExtParam("festival_id", event.festivalId) ;
		// The full event is sent before the status check, so a failed playback produces two
		// events.
		builder.build().send();

		// Only a statusCode of 0 counts as success here. Any other value, negative ones included,
		// triggers the failure event.
		if (event.statusCode != 0) {
			reportUnavailable(event);
		}
	}

	/**
	 * Sends a reduced failure record. fail_code comes from statusCode, sub_name from productType,
	 * and fail_reason is always empty.
	 */
	private static void reportUnavailable(VideoReportEvent event) {
		LogUtils.info("VideoStatistics", "reportUnAvailable, event=" + event);
		AntEvent.Builder builder = new AntEvent.Builder();
		builder.setEventID("10081").setBizType("middle").setLoggerLevel(2);
		builder.addExtParam("biz_name", "video");//业务名称
		builder.addExtParam("sub_name", event.productType);
		builder.addExtParam("fail_code", String.valueOf(event.statusCode));
		builder.addExtParam("fail_reason", "");
		try {
			// Same null handling as in reportOnePlay: a failed encode is logged and video_vid is
			// left out.
			String urlEncodedUrl = URLEncoder.encode(event.videoVid, "UTF-8");
			builder.addExtParam("video_vid", urlEncodedUrl);
		} catch (Exception e) {
			LogUtils.error("VideoStatistics", e);
		}
		builder.addExtParam("business_id", event.businessId);
		builder.addExtParam("source_appid", event.sourceAppId);
		builder.addExtParam("player_core", event.playerCore);
		builder.addExtParam("play_way", event.playWay);
		builder.build().send();
	}
}
