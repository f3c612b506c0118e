/*
 * Tracks one playback session's figures and reports two kinds of change record through
 * VpmProxy.commitOneChange: seeks with changeType "2" and quality changes with changeType "0".
 * Callers set frame rate, bitrate, index and position through chained setters and feed positions
 * to onPositionChanged. A seek is reported in three steps: markSeekStart remembers the last second
 * reached, onVideoInfoReady stores the new video info and the seek's elapsed time, and the next
 * onPositionChanged commits with the new position. commitOneChange sends the quality record and
 * resets the counters, but leaves pending seek state and lastPosition intact.
 */
package com.youku.playerservice.statistics.track;

import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.TrackUtil;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.upsplayer.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class OneChangeTrack {
	private static final String TAG = OneChangeTrack.class.getSimpleName();
	private double videoFrameRate;
	private double avgVideoBitrate;
	private double timeConsume;
	/**
	 * Counts distinct whole-second positions reported; both record types send it multiplied by
	 * 1000.
	 */
	private double playTime;
	private int oldQuality = -1;
	private int newQuality = -1;
	private int vpmIndex;
	private long startTime;
	private double currentPosition;
	/**
	 * Last whole-second position seen. It is -1 until the first position arrives, and -1 is also
	 * the "no seek pending" value for pendingSeekStart.
	 */
	private double lastPosition = -1;
	private long seekDuration;
	private boolean videoInfoReady;
	private SdkVideoInfo videoInfo;
	private double pendingSeekStart = -1;
	private long seekStartTime;

	public final OneChangeTrack setVideoFrameRate(double videoFrameRate) {
		this.videoFrameRate = videoFrameRate;
		return this;
	}

	public final OneChangeTrack setAvgVideoBitrate(double avgVideoBitrate) {
		this.avgVideoBitrate = avgVideoBitrate;
		return this;
	}

	public final OneChangeTrack setVpmIndex(int vpmIndex) {
		this.vpmIndex = vpmIndex;
		return this;
	}

	public final OneChangeTrack setCurrentPosition(double currentPosition) {
		this.currentPosition = currentPosition;
		return this;
	}

	/**
	 * seek 开始标记
	 */
	public final void markSeekStart() {
		// If no position has been reported yet, lastPosition is -1, which onVideoInfoReady and
		// onPositionChanged treat as no seek pending, so that seek is never committed. Clearing
		// videoInfoReady makes the seek wait for a fresh onVideoInfoReady.
		this.pendingSeekStart = lastPosition;
		seekDuration = 0;
		videoInfoReady = false;
		seekStartTime = System.currentTimeMillis();
	}

	public final void onVideoInfoReady(SdkVideoInfo videoInfo) {
		videoInfoReady = true;
		this.videoInfo = videoInfo;
		if (pendingSeekStart != -1) {
			// Wall-clock milliseconds since markSeekStart. Without a pending seek, only the ready
			// flag and the info are stored.
			seekDuration = System.currentTimeMillis() - seekStartTime;
		}
	}


	public final void commitOneChange(SdkVideoInfo videoUrlInfo, boolean isSuccess, boolean isLive) {
		commitQualityChange(videoUrlInfo, isSuccess, isLive);
		// reset runs after the commit, so the record carries the counters gathered since the
		// previous reset.
		reset();
	}

	private void reset() {
		videoFrameRate = 0;
		avgVideoBitrate = 0;
		playTime = 0;
		timeConsume = 0;
		oldQuality = -1;
		newQuality = -1;
		vpmIndex = 0;
		startTime = 0;
		currentPosition = 0;
	}

	public final void onPositionChanged(int positionMillis) {
		// Integer division truncates, so 1999 ms gives second 1.
		int position = positionMillis / 1000;
		// The seek is committed before lastPosition is updated. Its end position is therefore the
		// first second reported after the info is ready, and this tick is not yet counted in
		// playTime.
		if (videoInfoReady && pendingSeekStart != -1) {
			commitSeek(videoInfo, pendingSeekStart, position, seekDuration);
			videoInfoReady = false;
			pendingSeekStart = -1;
			seekDuration = 0;
		}
		// Example: positions 0, 500, 1000, 1500, 2000 ms map to seconds 0, 0, 1, 1, 2. Starting
		// from -1 there are three changes, so playTime is 3 and PlayTime is sent as 3000.
		if (lastPosition != position) {
			lastPosition = position;
			playTime += 1;
		}

	}

	private void commitSeek(SdkVideoInfo videoUrlInfo, double seekStartPos, double seekEndPos, double seekduration) {
		if (videoUrlInfo == null) {
			Logger.e("", "commit oneChange --> videoInfo is null.");
			return;
		}
		// Computed here, but the seek record sends the seekduration argument as timeConsume
		// instead.
		timeConsume = System.nanoTime() / 1000000 - startTime;

		Map<String, String> extInfoData = new HashMap<>();
		// Seek records are always tagged VOD, unlike quality records.
		extInfoData.put("mediaType", MotuMediaType.VOD.getValue() + "");
		// Positions are written as doubles, so second 12 becomes "12.0".
		extInfoData.put("changeStateBefore", String.valueOf(seekStartPos));
		extInfoData.put("changeStateAfter", String.valueOf(seekEndPos));
		extInfoData.put("videoCode", TrackUtil.getVideoCode(videoUrlInfo).getValue() + "");
		extInfoData.put("videoFormat", TrackUtil.getQualityName(videoUrlInfo.getQuality(), videoUrlInfo.getDolbyStreamType()));
		extInfoData.put("changeType", "2");
		// "local" for fast-play sources; otherwise the network type string.
		extInfoData.put("playWay", videoUrlInfo.isFastPlay() ? "local" : videoUrlInfo.getNetworkType());
		extInfoData.put("decodingType", TrackUtil.getDecodingTypeName(videoUrlInfo));
		extInfoData.put("vid", videoUrlInfo.getVid());
		extInfoData.put("psid", videoUrlInfo.getPsid());
		extInfoData.put("VPMIndex", vpmIndex + "");
		Logger.d(TAG, "trackVpmCommitOneChangeStatistics----> extInfoData :" + extInfoData.toString());

		Map<String, Double> extStatisticsData = new HashMap<>();
		extStatisticsData.put("timeConsume", seekduration);
		extStatisticsData.put("videoPlayDuration", Double.valueOf(videoUrlInfo.getDuration()));
		extStatisticsData.put("videoFrameRate", videoFrameRate);
		extStatisticsData.put("avgVideoBitrate", avgVideoBitrate);
		extStatisticsData.put("PlayTime", playTime * 1000);
		extStatisticsData.put("currentPosition", currentPosition);
		Logger.d(TAG, "trackVpmCommitOneChangeStatistics----> extStatisticsData :" + extStatisticsData.toString());
		VpmProxy.commitOneChange(extInfoData, extStatisticsData);
	}

	public OneChangeTrack() {
	}

	private void commitQualityChange(SdkVideoInfo videoUrlInfo, boolean isSuccess, boolean isLive) {
		if (videoUrlInfo == null) {
			Logger.e("", "commit oneChange --> videoInfo is null.");
			return;
		}
		timeConsume = System.nanoTime() / 1000000 - startTime;
		Logger.d(TAG, "trackVpmCommitOneChangeStatistics----> isLive :" + isLive + " / oldQuality :"
				+ oldQuality + " / newQuality :" + newQuality);
		Map<String, String> extInfoData = new HashMap<>();
		// isLive picks LIVE or VOD; isSuccess is sent below as "1" or "0".
		extInfoData.put("mediaType", (isLive ? MotuMediaType.LIVE : MotuMediaType.VOD).getValue() + "");
		extInfoData.put("videoCode", TrackUtil.getVideoCode(videoUrlInfo).getValue() + "");
		extInfoData.put("videoFormat", TrackUtil.getQualityName(videoUrlInfo.getQuality(), videoUrlInfo.getDolbyStreamType()));
		extInfoData.put("changeType", "0");// 变更类型(0:手动切换码率,2:拖动进度条)
		extInfoData.put("playWay", videoUrlInfo.isFastPlay() ? "local" : videoUrlInfo.getNetworkType());
		extInfoData.put("decodingType", TrackUtil.getDecodingTypeName(videoUrlInfo));
		extInfoData.put("vid", videoUrlInfo.getVid());
		extInfoData.put("changeStateBefore", TrackUtil.getQualityName(oldQuality, videoUrlInfo.getDolbyStreamType()));
		extInfoData.put("changeStateAfter", TrackUtil.getQualityName(newQuality, videoUrlInfo.getDolbyStreamType()));
		extInfoData.put("psid", videoUrlInfo.getPsid());
		extInfoData.put("isSuccess", isSuccess ? "1" : "0");
		extInfoData.put("VPMIndex", vpmIndex + "");
		Logger.d(TAG, "trackVpmCommitOneChangeStatistics----> extInfoData :" + extInfoData.toString());

		Map<String, Double> extStatisticsData = new HashMap<>();
		extStatisticsData.put("timeConsume", timeConsume);
		extStatisticsData.put("videoPlayDuration", Double.valueOf(videoUrlInfo.getDuration()));
		extStatisticsData.put("videoFrameRate", videoFrameRate);
		extStatisticsData.put("avgVideoBitrate", avgVideoBitrate);
		extStatisticsData.put("PlayTime", playTime * 1000);
		extStatisticsData.put("currentPosition", currentPosition);
		Logger.d(TAG, "trackVpmCommitOneChangeStatistics----> extStatisticsData :" + extStatisticsData.toString());
		VpmProxy.commitOneChange(extInfoData, extStatisticsData);
	}

}
