/*
 * Tracks playback stalls that fall between startImpairment and endImpairment calls, times them
 * with a millisecond monotonic clock, and reports the qualifying ones through VpmProxy. Both calls
 * do nothing unless the owning Track's suspended flag is set. A stall that begins while the player
 * is seeking sets ignoreNextLoading, so the matching end call is swallowed. endImpairment drops
 * stalls whose duration is not in (0, 180000] or whose position is <= 0. It counts only stalls at
 * least as long as a threshold from OrangeConfigProxy. Counted stalls are sent to the live report
 * when the video is HLS and to the on-demand report otherwise; both reports read the loading
 * messages stored in Track.errorTrack.
 */
package com.youku.playerservice.statistics;

import com.alibaba.motu.videoplayermonitor.MotuMediaInfo;
import com.alibaba.motu.videoplayermonitor.impairmentStatistics.ImpairmentStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.playerservice.Player;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.data.Impairment;
import com.youku.playerservice.statistics.proxy.UtProxy;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.MappingTable;
import com.youku.uplayer.PlayerLoadingEndMsg;
import com.youku.uplayer.PlayerLoadingMsg;

import java.util.HashMap;

public class ImpairmentTrack {

	private Track track;

	private Player player;

	private PlayerConfig playerConfig;

	/**
	 * 卡顿总时长
	 */
	public double totalImpairmentTime = 0;

	/**
	 * 卡顿次数
	 */
	public int impairmentCount = 0;

	/**
	 * 忽略下一次的loading
	 */
	public boolean ignoreNextLoading;

	/**
	 * 卡顿是否开始
	 */
	private boolean impairmentStarted;

	/**
	 * 当前卡顿
	 */
	private Impairment currentImpairment;

	/**
	 * 事件计数
	 */
	protected int eventCount;

	/**
	 * 事件计数加一
	 */
	public final void countEvent() {
		++eventCount;
	}

	/**
	 * The player and its config are read from the track once, here, and reused for every report.
	 */
	public ImpairmentTrack(Track track) {
		player = track.getPlayer();
		playerConfig = player.getPlayerConfig();
		this.track = track;
	}

	/**
	 * 卡顿开始时启动本方法
	 */
	public final void startImpairment() {
		// Stalls are only tracked while track.suspended is true; otherwise the call is a no-op and
		// impairmentStarted keeps its value.
		if (!track.suspended)
			return;
		// Loading that starts during a seek is not treated as a stall; the flag makes the next
		// endImpairment return before anything is recorded.
		if (player.isSeeking()) {
			ignoreNextLoading = true;
			return;
		}
		// 卡顿开始
		impairmentStarted = true;
		// 新加卡顿
		final Impairment newImpairment = new Impairment();
		// Same millisecond monotonic clock as endTime, so the duration and interval do not change
		// when the wall clock is adjusted.
		newImpairment.startTime = System.nanoTime() / 1000000;
		newImpairment.position = player.getCurrentPosition();
		// The gap is filled in only after at least one stall has been counted; e.g. previous end
		// 10000 ms and new start 12500 ms give interval 2500.
		if (impairmentCount > 0 && currentImpairment != null)
			newImpairment.interval = newImpairment.startTime - currentImpairment.endTime;
		// A second start with no end in between replaces the pending stall, so timing restarts
		// from the later start.
		currentImpairment = newImpairment;
	}

	/**
	 * 卡顿结束时调用本方法
	 */
	public final void endImpairment(final SdkVideoInfo videoInfo) {
		if (!track.suspended)
			return;
		// The seek flag is consumed by the first end call after the seek, before impairmentStarted
		// is checked.
		if (ignoreNextLoading) {
			ignoreNextLoading = false;
			return;
		}

		// An end with no pending start, such as one after a seek-skipped start, is ignored.
		if (!impairmentStarted) {
			return;
		}

		// 卡顿结束
		impairmentStarted = false;
		currentImpairment.endTime = System.nanoTime() / 1000000;
		final double loadingTime = currentImpairment.getDuration();
		// 时长或位置无效的卡顿直接丢弃
		if (loadingTime <= 0 || loadingTime > 180000 || currentImpairment.position <= 0) {
			// A discarded stall leaves totalImpairmentTime and impairmentCount untouched.
			currentImpairment.reset();
			return;
		}
		// The threshold is read on every end call from namespace autoQualitySwitch, key
		// impairmentTimeLimit, default "40"; parseInt throws NumberFormatException if the
		// configured value is not an integer.
		final int impairmentLoadingStand = Integer.parseInt(OrangeConfigProxy.getInstance().getConfig(
				"autoQualitySwitch", "impairmentTimeLimit", "40"));
		// With the default of 40, a 35 stall is dropped silently and a 55 stall is counted and
		// reported.
		if (loadingTime >= impairmentLoadingStand) {

			// 累计本次卡顿时长
			totalImpairmentTime += loadingTime;
			// 卡顿次数+1
			++impairmentCount;
			// HLS goes to the live report and returns; a null videoInfo falls through to the
			// on-demand report.
			if (videoInfo != null && videoInfo.isHls()) { // vpm
				// 直播卡顿分析
				commitLiveImpairment(videoInfo, currentImpairment);
				return;
			}
			// 点播卡顿提交VPM
			commitVodImpairment(videoInfo, currentImpairment);
		}
	}

	/**
	 * 发送卡顿统计信息
	 * @param videoUrlInfo 视频信息
	 * @param impairment 当前卡顿
	 */
	private void commitVodImpairment(final SdkVideoInfo videoUrlInfo, final Impairment impairment) {
		Logger.d("BreakTrack", "vpm卡顿分析,trackVpmCommitImpairmentStatistic");
		MotuMediaBase mediaInfo = new MotuMediaInfo();
		if (videoUrlInfo != null) {
			mediaInfo.videoFormat = MappingTable.getVideoFormat(videoUrlInfo);
		}

		mediaInfo.mediaType = MotuMediaType.VOD;
		mediaInfo.playerCore = "12";

		mediaInfo.extInfoData = new HashMap<String, String>();

		// Missing loading messages are replaced by freshly built ones, so the getters below still
		// run and report those objects' defaults.
		final PlayerLoadingMsg recordedLoadingMsg = track.errorTrack.loadingMsg;
		final PlayerLoadingEndMsg recordedLoadingEndMsg = track.errorTrack.loadingEndMsg;
		final PlayerLoadingMsg loadingMsg = recordedLoadingMsg == null ? new PlayerLoadingMsg() : recordedLoadingMsg;

		mediaInfo.extInfoData.put("videoType", videoUrlInfo != null ? videoUrlInfo.getVideoCtype() : "");
		mediaInfo.extInfoData.put("isRtmpe", "0");
		if (videoUrlInfo != null) {
			mediaInfo.extInfoData.put("isRtmpe", String.valueOf(videoUrlInfo.getPlayMode()));
		}
		mediaInfo.extInfoData.put("isAuto", "0");
		mediaInfo.extInfoData.put("vid", videoUrlInfo != null ? videoUrlInfo.getVid() : "");
		mediaInfo.extInfoData.put("loadingState", loadingMsg.loadingState);
		mediaInfo.extInfoData.put("playUrl", loadingMsg.playUrl);
		mediaInfo.extInfoData.put("cdnIP", loadingMsg.getCdnIP());
		mediaInfo.extInfoData.put("fileId", PlayerLoadingMsg.getFileId(loadingMsg.playUrl));

		mediaInfo.extInfoData.put("vvSource", player.getPlayVideoInfo().getExtras().getString("vvSource"));
		mediaInfo.extInfoData.put("decodingType", getDecodingType(videoUrlInfo));
		mediaInfo.extInfoData.put("psid", videoUrlInfo != null ? videoUrlInfo.getPsid() : "");
		mediaInfo.extInfoData.put("videoCode", getVideoCode(videoUrlInfo));
		mediaInfo.extInfoData.put("multiCDN", videoUrlInfo != null ? String.valueOf(videoUrlInfo.getCdnBackupState()) : "");

		// shiftCDN carries track.getEndedFlag() as is.
		mediaInfo.extInfoData.put("shiftCDN", track.getEndedFlag());
		String sourceIdentity = "";
		if (player.getPlayVideoInfo().livePlayBackOrPreview) {
			sourceIdentity = "回看或预约";
		}
		mediaInfo.extInfoData.put("sourceIdentity", sourceIdentity);
		Logger.d("BreakTrack", "sourceIdentity=" + mediaInfo.extInfoData.get("sourceIdentity"));
		mediaInfo.extInfoData.put("isCDN", Track.cdnLabel);
		Logger.d("BreakTrack", "isCDN=" + mediaInfo.extInfoData.get("isCDN"));

		ImpairmentStatisticsInfo statisticsInfo = new ImpairmentStatisticsInfo();
		// On-demand reports send this stall's own duration, while the live report sends the
		// running total.
		statisticsInfo.impairmentDuration = (impairment).getDuration();
		statisticsInfo.impairmentInterval = (impairment).interval;
		final PlayerLoadingEndMsg loadingEndMsg = recordedLoadingEndMsg == null ? new PlayerLoadingEndMsg() : recordedLoadingEndMsg;
		statisticsInfo.extStatisticsData = new HashMap<>();
		statisticsInfo.extStatisticsData.put("netSpeed", loadingMsg.getNetSpped());
		statisticsInfo.extStatisticsData.put("rangeDuration", loadingMsg.getRangeDuration());
		statisticsInfo.extStatisticsData.put("impairmentPoint", loadingMsg.getImpairmentPoint());
		statisticsInfo.extStatisticsData.put("impairmentVideoPosition", videoUrlInfo != null ? (double) videoUrlInfo.getProgress() : 0d);
		// impairmentCount has already been incremented, so the first counted stall reports order
		// 1.
		statisticsInfo.extStatisticsData.put("impairmentOrder", (double) impairmentCount); // 第几次卡顿

		statisticsInfo.extStatisticsData.put("cpuTakeUP", loadingEndMsg.getCpuTakeUP());
		statisticsInfo.extStatisticsData.put("networkBPS", loadingEndMsg.getNetworkBPS());
		statisticsInfo.extStatisticsData.put("storageAvailability", loadingEndMsg.getStorageAvailability());
		statisticsInfo.extStatisticsData.put("speedX", player.getPlaySpeed());

		VpmProxy.commitImpairment(mediaInfo, statisticsInfo);
	}

	private static String getVideoCode(final SdkVideoInfo videoUrlInfo) {
		String videoCode = "H264";
		// Each level is null-checked, so missing video info or a missing stream yields "H264".
		if (videoUrlInfo != null && videoUrlInfo.getCurrentStream() != null && videoUrlInfo.getCurrentStream().isH265()) {
			videoCode = "HEVC";
		}
		return videoCode;
	}

	private static String getDecodingType(final SdkVideoInfo videoUrlInfo) {
		// The DecodingType ordinal is reported as a string, so reordering that enum changes the
		// reported values.
		return "" + ((videoUrlInfo != null && videoUrlInfo.isHardwareDecode()) ? DecodingType.HARDWARE : DecodingType.SOFTWARE).ordinal();
	}

	/**
	 * 发送卡顿统计信息(直播)
	 * @param videoUrlInfo 视频信息
	 * @param impairment 当前卡顿
	 */
	private void commitLiveImpairment(final SdkVideoInfo videoUrlInfo, final Impairment impairment) {
		Logger.d("BreakTrack", "vpm直播卡顿分析,trackVpmCommitImpairmentStatisticForLive");
		MotuMediaBase mediaInfo = new MotuMediaInfo();
		// "-1" is kept when there is no video info to map a quality from.
		mediaInfo.videoFormat = "-1";
		if (videoUrlInfo != null) {
			mediaInfo.videoFormat = MappingTable.getVideoFormatByQuality(videoUrlInfo.getQuality());
		}

		mediaInfo.mediaType = MotuMediaType.LIVE;
		mediaInfo.extInfoData = new HashMap<String, String>();

		final PlayerLoadingMsg recordedLoadingMsg = track.errorTrack.loadingMsg;
		final PlayerLoadingMsg loadingMsg = recordedLoadingMsg == null ? new PlayerLoadingMsg() : recordedLoadingMsg;
		mediaInfo.extInfoData.put("isRtmpe", "0");
		mediaInfo.extInfoData.put("isAuto", "0");
		mediaInfo.extInfoData.put("vid", videoUrlInfo != null ? videoUrlInfo.getVid() : "");
		mediaInfo.extInfoData.put("loadingState", loadingMsg.loadingState);
		mediaInfo.extInfoData.put("playUrl", loadingMsg.playUrl);
		mediaInfo.extInfoData.put("cdnIP", loadingMsg.getCdnIP());
		mediaInfo.extInfoData.put("fileId", PlayerLoadingMsg.getFileId(loadingMsg.playUrl));
		mediaInfo.extInfoData.put("liveId", (videoUrlInfo == null) ? "" : videoUrlInfo.getVid());
		mediaInfo.extInfoData.put("liveUrl", (videoUrlInfo == null) ? "" : videoUrlInfo.getUrl());
		// The user id comes from the player config's dynamic properties, looked up by key.
		mediaInfo.extInfoData.put("userId", playerConfig.getDynamicProperties().call("userId"));
		mediaInfo.extInfoData.put("utdId", UtProxy.getInstance().getUtdid());
		mediaInfo.extInfoData.put("psid", videoUrlInfo != null ? videoUrlInfo.getPsid() : "");
		mediaInfo.extInfoData.put("videoCode", getVideoCode(videoUrlInfo));
		mediaInfo.extInfoData.put("sourceIdentity", "星影");
		mediaInfo.extInfoData.put("isCDN", Track.cdnLabel);
		Logger.d("BreakTrack", "isCDN=" + mediaInfo.extInfoData.get("isCDN"));

		ImpairmentStatisticsInfo statisticsInfo = new ImpairmentStatisticsInfo();
		// Live reports send the cumulative total; e.g. counted stalls of 100 and then 300 make the
		// second report's duration 400.
		statisticsInfo.impairmentDuration = totalImpairmentTime;
		statisticsInfo.impairmentInterval = (impairment).interval;
		statisticsInfo.extStatisticsData = new HashMap<>();
		statisticsInfo.extStatisticsData.put("netSpeed", loadingMsg.getNetSpped());
		statisticsInfo.extStatisticsData.put("rangeDuration", loadingMsg.getRangeDuration());
		statisticsInfo.extStatisticsData.put("impairmentPoint", loadingMsg.getImpairmentPoint());

		VpmProxy.commitImpairment(mediaInfo, statisticsInfo);
	}

}
