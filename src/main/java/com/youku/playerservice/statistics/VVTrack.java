/*
 * Collects timing and stream details across one video play and reports them through
 * VpmProxy.commitOnePlay as a "begin" record and an "end" record, each in a VOD or a live layout.
 * The player side calls resume and pause to add up watched time, markPlayStart and
 * onRealVideoStart to measure time to first frame, onPrepareInfo to pass native prepare timings as
 * a key=value string, and recordCdnIp to log CDN addresses. trackPlayStart sends the begin record,
 * and commitVodPlayStatistics or commitLivePlayStatistics sends the end record from the same
 * fields. The static firstPlay flag is shared by every instance, and extStatistics carries
 * breakdown values from the VOD begin report into the VOD end report.
 */
package com.youku.playerservice.statistics;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.motu.videoplayermonitor.MotuMediaInfo;
import com.alibaba.motu.videoplayermonitor.MotuStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.alibaba.motu.videoplayermonitor.model.MotuVideoCode;
import com.youku.player.util.Logger;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.Player;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.TimeTrace;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.StreamSegItem;
import com.youku.playerservice.statistics.proxy.UtProxy;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.MappingTable;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.UpsSwitch;
import com.youku.upsplayer.module.UpsTimeTraceBean;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VVTrack {
    private static final String TAG = "[Statistics-Track]VVTrack";

    /**
     * Set from outside this class and copied unchanged into both end reports.
     */
    public double avgVideoBitrate = 0;

    public double videoFrameRate = 0;

    /**
     * Parsed from cdnUrlReqDurationText when a begin report is built, then reused as-is by both
     * end reports, so an end report with no preceding begin carries 0.
     */
    protected double cdnUrlReqDuration = 0;

    /**
     * Raw text from the cdnUrlReqDuration key of onPrepareInfo; the begin reports append ".00"
     * before parsing it.
     */
    protected String cdnUrlReqDurationText;

    /**
     * Raw prepare-stage timings copied from onPrepareInfo, each null until a string with its key
     * arrives; fillExtStatistics parses them, turning null or non-numeric text into 0.
     */
    protected String cdnOnPrepare;

    protected String cdnOnPrepareOpen;

    protected String cdnFindStreamInfo;

    protected String cdnReadFirstFrame;

    protected String decodeFirstFrame;

    protected String cdnOpenAvio;

    protected String cdnOpenHeader;

    protected String pipeCreate;

    /**
     * Static, so every instance shares it: reports say "1" until the first commitVodPlayStatistics
     * clears it, and from then on every report from any instance says "0".
     */
    protected static boolean firstPlay = true;

    /**
     * Millisecond timestamp on the System.nanoTime clock for when the current playing stretch
     * began; 0 means no stretch is open, which lets pause and resume avoid counting a stretch
     * twice.
     */
    protected long playSegmentStart = 0;

    /**
     * Semicolon-joined addresses appended by recordCdnIp; only the first entry is reported.
     */
    protected String cdnIps = "";

    /**
     * Reported as DolbyTime only in the VOD end record; the VOD begin record always sends 0.
     */
    protected long dolbyTime = 0;

    /**
     * Filled by fillExtStatistics for the VOD begin report and kept, then merged into the VOD end
     * report and cleared there.
     */
    protected HashMap<String, Double> extStatistics = new HashMap<String, Double>();

    private final Player player;

    private final PlayerConfig playerConfig;

    private final Track track;

    /**
     * Total watched milliseconds summed by pause; a stretch that pause has not yet closed is not
     * included.
     */
    protected long playTime = 0;

    protected int degradeCount = 0;

    protected int retryCount = 0;

    /**
     * Request timing breakdown read by fillExtStatistics; while it is null the three cost keys
     * stay 0.
     */
    public UpsTimeTraceBean timeTrace;

    /**
     * Every use is guarded by a null check, so its timings are added only when it is set.
     */
    private PlayTimeTrack playTimeTrack;

    /**
     * Value handed in by onPrepareInfo and reported as D_Native_MainThread.
     */
    public long nativeMainThread = 0;

    /**
     * Both in milliseconds on the System.nanoTime clock; realVideoStartDuration is now minus
     * startTime, taken in onRealVideoStart, and feeds the first-frame and buffer-latency figures.
     */
    public long startTime, realVideoStartDuration;
    public long initializeDuration = 0;
    /**
     * Wall-clock start in System.currentTimeMillis, unlike startTime; the caller must set it
     * before markInitializeCallback, and 0 means not started.
     */
    public long initializeCallbackStartTime = 0;
    public long initializeCallbackDuration = 0;

    /**
     * Takes the player from the PlayerTrack and the config from that player, so playerTrack must
     * already hold a player.
     */
    public VVTrack(PlayerTrack playerTrack, Track track) {
        this.player = playerTrack.getPlayer();
        this.playerConfig = player.getPlayerConfig();
        this.track = track;
    }

    /**
     * Closes the open stretch and adds its length to playTime, with Math.max keeping a negative
     * difference out. Example: a stretch opened at 10,000 ms and paused at 14,500 ms adds 4,500. A
     * second pause adds nothing, because playSegmentStart has been reset to 0.
     */
    public final void pause() {
        Logger.d(TAG, "pause playTime:" + playTime);
        if(playSegmentStart > 0){
            long now = System.nanoTime() / 1000000;
            playTime += Math.max(now - playSegmentStart, 0);
        }
        playSegmentStart = 0;
    }

    /**
     * Opens a new stretch only when none is open, so repeated resume calls don't restart the
     * timer.
     */
    public final void resume() {
        if(playSegmentStart <= 0){
            playSegmentStart = System.nanoTime() / 1000000;
        }

        // startTime is set only once per play and only while track.suspended is false;
        // markPlayStart overwrites it without either check.
        if (!track.suspended && startTime <= 0){
            startTime = System.nanoTime() / 1000000;
        }
    }

    /**
     * Sends the begin record, and does nothing when there is no video info or its vid is empty, so
     * dispatchPlayStart never gets null info from this path.
     */
    public final void trackPlayStart(SdkVideoInfo sdkVideoInfo, PlayVideoInfo playVideoInfo) {

        if (sdkVideoInfo == null || TextUtils.isEmpty(sdkVideoInfo.getVid())) {
            return;
        }

        Logger.d(TAG, "Track类的onPlayStart记录的开始播放时间:" + sdkVideoInfo.getProgress());

        sdkVideoInfo.getVid();

        dispatchPlayStart(sdkVideoInfo, playVideoInfo);

    }

    private void dispatchPlayStart(SdkVideoInfo sdkVideoInfo, PlayVideoInfo playVideoInfo) {

        String playWay = "net";
        // Both texts come from the same realVideoStartDuration: 1234 ms formats as "1234.00" and
        // parses back to 1234.0. Locale.CHINA uses a dot as the decimal separator, which
        // Double.valueOf in parseDuration accepts.
        String realVideoStartDurationText = String.format(Locale.CHINA,
                "%.2f", Float.valueOf(realVideoStartDuration));
        String bufferLatencyText = String.format(Locale.CHINA,
                "%.2f", Float.valueOf(realVideoStartDuration));


        // Non-HLS streams take the VOD layout, with the network type as playWay; HLS streams and
        // missing info take the live layout.
        if (sdkVideoInfo != null && !sdkVideoInfo.isHls()) {
            playWay = sdkVideoInfo.getNetworkType();
            trackVodPlayStart(playWay, playVideoInfo, sdkVideoInfo, realVideoStartDurationText, bufferLatencyText, playVideoInfo.livePlayBackOrPreview);
        } else {
            trackLivePlayStart(playVideoInfo, sdkVideoInfo);
        }

    }

    // vod视频起播打点
    private void trackVodPlayStart(String playWay, PlayVideoInfo playVideoInfo, SdkVideoInfo sdkVideoInfo, String realVideoStartDurationText, String bufferLatencyText, boolean isLivePlayBackOrPreview) {
        // Builds the VOD begin record: media fields go into extInfoData as strings and timings go
        // into MotuStatisticsInfo as doubles. Fields that need video info fall back to empty
        // strings when it is null.
        Logger.d(TAG, "vpm播放开始统计, trackVpmPlayStart");

        final MotuMediaInfo motuMediaInfo = new MotuMediaInfo();
        motuMediaInfo.playType                  = "begin";
        motuMediaInfo.playWay                   = playWay;
        motuMediaInfo.videoCode                 = getVideoCode(sdkVideoInfo);
        if (sdkVideoInfo != null) {
            motuMediaInfo.videoFormat           = MappingTable.getVideoFormat(sdkVideoInfo);
        }
        motuMediaInfo.mediaType                 = MotuMediaType.VOD;
        // playerCore is the fixed code "12" in both VOD records.
        motuMediaInfo.playerCore                = "12";

        // extend Info
        motuMediaInfo.extInfoData = new HashMap<String, String>();
        motuMediaInfo.extInfoData.put("videoType", (sdkVideoInfo != null ? sdkVideoInfo.getVideoCtype() : ""));
        // Defaults to "0" and is overwritten with the play mode when video info exists.
        motuMediaInfo.extInfoData.put("isRtmpe", "0");
        if (sdkVideoInfo != null) {
            motuMediaInfo.extInfoData.put("isRtmpe", String.valueOf(sdkVideoInfo.getPlayMode()));
        }
        motuMediaInfo.extInfoData.put("isCDN", Track.cdnLabel);
        motuMediaInfo.extInfoData.put("IP", getFirstCdnIp());
        motuMediaInfo.extInfoData.put("vvSource", playVideoInfo.getExtras().getString("vvSource", ""));
        motuMediaInfo.extInfoData.put("decodingType", getDecodingType(sdkVideoInfo));
        motuMediaInfo.extInfoData.put("psid", (sdkVideoInfo != null ? sdkVideoInfo.getPsid(): ""));
        motuMediaInfo.extInfoData.put("preloadinfo", playVideoInfo.getExtras().getString("preloadInfo", ""));
        motuMediaInfo.extInfoData.put("multiCDN", (sdkVideoInfo != null ? String.valueOf(sdkVideoInfo.getCdnBackupState()): ""));
        motuMediaInfo.extInfoData.put("shiftCDN", (track.getEndedFlag()));
        motuMediaInfo.extInfoData.put("traceTime", buildTraceInfo(playVideoInfo.getExtras()));
        // Takes the URL from the VVTrack held by track, not from this instance, so that instance's
        // segmentIndex decides the segment; the value may be empty or null, as getStreamUrl
        // returns it.
        motuMediaInfo.extInfoData.put("URL", track.vvTrack.getStreamUrl(sdkVideoInfo));
        motuMediaInfo.extInfoData.put("vid", (sdkVideoInfo != null ? sdkVideoInfo.getVid():""));
        // Read but not cleared here; only commitVodPlayStatistics clears it, so both the begin and
        // the end of the first VOD play report "1".
        motuMediaInfo.extInfoData.put("isFirstPlay", VVTrack.firstPlay ? "1" : "0");
        motuMediaInfo.beforeDurationAdtype = "无广告";
        motuMediaInfo.extInfoData.put("isVip", isVip() ? "1" : "0");
        motuMediaInfo.extInfoData.put("sourceIdentity", (isLivePlayBackOrPreview ? "回看或预约" : ""));
        motuMediaInfo.extInfoData.put("isPlayFromCache", String.valueOf(playVideoInfo.getExtras().getInt("isPlayFromCache", 0)));
        motuMediaInfo.extInfoData.put("vvEndTime", "");
        motuMediaInfo.extInfoData.put("DolbyType", sdkVideoInfo != null ? sdkVideoInfo.getDolbyStreamType() : "");
        motuMediaInfo.extInfoData.put("compressType", UpsSwitch.isCompressEnabled() ? "1" : "0");

        final MotuStatisticsInfo motuStatisticsInfo = new MotuStatisticsInfo();
        motuStatisticsInfo.extStatisticsData = new HashMap<String, Double>();
        // Appends ".00" to the raw text, so "350" becomes "350.00" and parses to 350.0. If no
        // value arrived the text is "null.00", and text that already has a decimal point, such as
        // "350.5", becomes "350.5.00"; neither parses, so an error is committed and 0 is used. The
        // result is also stored in the field that the end reports read.
        motuStatisticsInfo.cdnUrlReqDuration = cdnUrlReqDuration = parseDuration(cdnUrlReqDurationText + ".00");
        motuStatisticsInfo.bufferLatency         = parseDuration(bufferLatencyText);
        motuStatisticsInfo.videoFirstFrameDuration  = parseDuration(realVideoStartDurationText);
        // degradeTimes is always sent as 0 at begin.
        motuStatisticsInfo.extStatisticsData.put("degradeTimes", 0.0);
        motuStatisticsInfo.extStatisticsData.put("FrameLossCount", (double) track.impairmentTrack.eventCount);

        // fillExtStatistics runs before the merge so the map holds the current trace and prepare
        // timings; DolbyTime is put after the merge, so it replaces any DolbyTime already in the
        // map.
        if (extStatistics != null) {
            fillExtStatistics();
            motuStatisticsInfo.extStatisticsData.putAll(extStatistics);
        }
        motuStatisticsInfo.extStatisticsData.put("DolbyTime", 0.0);

        VpmProxy.commitOnePlay(motuMediaInfo, motuStatisticsInfo);
        TrackUtil.logVpmInfo(TAG, "onePlay vvbegin", motuMediaInfo, motuStatisticsInfo);
    }

    // 直播单次播放埋点
    private void trackLivePlayStart(PlayVideoInfo playVideoInfo, SdkVideoInfo sdkVideoInfo) {
        // Live begin record: the statistics carry only the CDN URL request time, with no
        // first-frame or buffer figures.
        Logger.d(TAG, "vpm直播埋点:播放开始统计, trackVpmPlayStartForLive");
        final MotuMediaInfo motuMediaInfo = new MotuMediaInfo();
        motuMediaInfo.playType = "begin";
        motuMediaInfo.mediaType = MotuMediaType.LIVE;

        // extend Info
        motuMediaInfo.extInfoData = new HashMap<String, String>();
        motuMediaInfo.playWay = "net";
        if (sdkVideoInfo != null) {
            // Fast-play sessions report "local" instead of the network type; the VOD begin path
            // does not make this check.
            motuMediaInfo.playWay = sdkVideoInfo.isFastPlay() ? "local" : sdkVideoInfo.getNetworkType();
        }
        motuMediaInfo.extInfoData.put("liveId", (sdkVideoInfo == null ? "" : sdkVideoInfo.getVid()));
        motuMediaInfo.extInfoData.put("liveUrl", (sdkVideoInfo == null ? "" : sdkVideoInfo.getUrl()));
        motuMediaInfo.extInfoData.put("userId", getUserId());
        motuMediaInfo.extInfoData.put("utdId", UtProxy.getInstance().getUtdid());
        motuMediaInfo.extInfoData.put("isRtmpe", "0");
        motuMediaInfo.extInfoData.put("psid", (sdkVideoInfo != null ? sdkVideoInfo.getPsid(): ""));
        motuMediaInfo.extInfoData.put("sourceIdentity", "优酷");
        motuMediaInfo.extInfoData.put("isPlayFromCache", String.valueOf(playVideoInfo.getExtras().getInt("isPlayFromCache", 0)));
        motuMediaInfo.extInfoData.put("isCDN", Track.cdnLabel);

        final MotuStatisticsInfo motuStatisticsInfo   = new MotuStatisticsInfo();
        motuStatisticsInfo.extStatisticsData = new HashMap<String, Double>();
        // Same ".00" parsing as the VOD begin, and it also refreshes the field that the live end
        // report reads.
        motuStatisticsInfo.cdnUrlReqDuration = cdnUrlReqDuration = parseDuration(cdnUrlReqDurationText + ".00");

        VpmProxy.commitOnePlay(motuMediaInfo, motuStatisticsInfo);
        TrackUtil.logVpmInfo(TAG, "onePlay vvbegin", motuMediaInfo, motuStatisticsInfo);
    }

    // vv结束时发送的点播统计
    public final void commitVodPlayStatistics(PlayVideoInfo playVideoInfo, SdkVideoInfo sdkVideoInfo) {

        // Builds the VOD end record from state gathered during the play, then clears per-play
        // state: firstPlay, extStatistics and the playTimeTrack timings. Fields that need video
        // info fall back to empty strings, and playWay to "net", when it is null.
        Logger.d(TAG, "vpm单次播放视频核心性能统计, trackVpmCommitPlayKeyStatistics");

        String bufferLatencyText = String.format(Locale.CHINA, "%.2f",
                Float.valueOf(realVideoStartDuration));
        String videoFirstFrameDurationText = String.format(Locale.CHINA, "%.2f",
                Float.valueOf(realVideoStartDuration));

        final MotuMediaInfo motuMediaInfo = new MotuMediaInfo();
        motuMediaInfo.mediaType             = MotuMediaType.VOD;
        motuMediaInfo.videoCode             = getVideoCode(sdkVideoInfo);
        if (sdkVideoInfo != null) {
            motuMediaInfo.videoFormat       = MappingTable.getVideoFormat(sdkVideoInfo);
        }
        motuMediaInfo.playType              = "end";
        motuMediaInfo.playWay               = "net";
        if (sdkVideoInfo != null) {
            motuMediaInfo.playWay = sdkVideoInfo.isFastPlay() ? "local" : sdkVideoInfo.getNetworkType();
        }
        motuMediaInfo.playerCore            = "12";

        // extend Info
        motuMediaInfo.extInfoData = new HashMap<String, String>();
        motuMediaInfo.extInfoData.put("videoType", (sdkVideoInfo != null ? sdkVideoInfo.getVideoCtype() : ""));
        motuMediaInfo.extInfoData.put("isRtmpe", "0");
        if (sdkVideoInfo != null) {
            motuMediaInfo.extInfoData.put("isRtmpe", String.valueOf(sdkVideoInfo.getPlayMode()));
        }
        motuMediaInfo.extInfoData.put("vid", (sdkVideoInfo != null ? sdkVideoInfo.getVid():""));
        motuMediaInfo.extInfoData.put("isCDN", Track.cdnLabel);
        motuMediaInfo.extInfoData.put("vvSource", playVideoInfo.getExtras().getString("vvSource", ""));
        motuMediaInfo.extInfoData.put("decodingType", getDecodingType(sdkVideoInfo));
        motuMediaInfo.extInfoData.put("psid", sdkVideoInfo != null? sdkVideoInfo.getPsid(): "");
        motuMediaInfo.extInfoData.put("preloadinfo", playVideoInfo.getExtras().getString("preloadInfo", ""));
        motuMediaInfo.extInfoData.put("multiCDN", (sdkVideoInfo != null? String.valueOf(sdkVideoInfo.getCdnBackupState()): ""));
        motuMediaInfo.extInfoData.put("shiftCDN", track.getEndedFlag());
        motuMediaInfo.extInfoData.put("traceTime", buildTraceInfo(playVideoInfo.getExtras()));
        motuMediaInfo.extInfoData.put("isFirstPlay", VVTrack.firstPlay ? "1" : "0");
        if (VVTrack.firstPlay) {
            VVTrack.firstPlay = false;
        }
        motuMediaInfo.extInfoData.put("isVip", isVip() ? "1" : "0");
        motuMediaInfo.extInfoData.put("sourceIdentity", (playVideoInfo.livePlayBackOrPreview ? "回看或预约" : ""));
        motuMediaInfo.extInfoData.put("isPlayFromCache", String.valueOf(playVideoInfo.getExtras().getInt("isPlayFromCache", 0)));
        motuMediaInfo.beforeDurationAdtype = "无广告";
        motuMediaInfo.extInfoData.put("URL", getStreamUrl(sdkVideoInfo));
        // vvEndTime is the playback progress at the moment of the end report, where the begin
        // record sends an empty string.
        motuMediaInfo.extInfoData.put("vvEndTime", sdkVideoInfo != null ? String.valueOf(sdkVideoInfo.getProgress()) : "");
        motuMediaInfo.extInfoData.put("DolbyType", sdkVideoInfo != null ? sdkVideoInfo.getDolbyStreamType() : "");
        motuMediaInfo.extInfoData.put("compressType", UpsSwitch.isCompressEnabled() ? "1" : "0");

        final MotuStatisticsInfo motuStatisticsInfo = new MotuStatisticsInfo();
        motuStatisticsInfo.avgVideoBitrate     = avgVideoBitrate;
        motuStatisticsInfo.bufferLatency       = parseDuration(bufferLatencyText);
        motuStatisticsInfo.impairmentDuration  = track.impairmentTrack.totalImpairmentTime;
        motuStatisticsInfo.impairmentFrequency = track.impairmentTrack.impairmentCount;
        motuStatisticsInfo.videoFirstFrameDuration  = parseDuration(videoFirstFrameDurationText);
        if (sdkVideoInfo != null) {
            motuStatisticsInfo.videoPlayDuration    = sdkVideoInfo.getDuration();
        }
        motuStatisticsInfo.videoFrameRate           = videoFrameRate;
        // playTime is capped at 1000*1000*60 = 60,000,000 ms before formatting; for example 90,500
        // ms becomes "90500.00" and then 90500.0.
        String playDurationText = String.format(Locale.CHINA, "%.2f", Float.valueOf(Math.min(playTime, 1000 * 1000 * 60)));
        motuStatisticsInfo.duration                 = parseDuration(playDurationText);
        motuStatisticsInfo.extStatisticsData = new HashMap<String, Double>();
        motuStatisticsInfo.extStatisticsData.put("FrameLossCount", (double) track.impairmentTrack.eventCount);
        // Reuses the value parsed at begin instead of parsing the text again.
        motuStatisticsInfo.cdnUrlReqDuration = cdnUrlReqDuration;

        // Merges what the begin report left in the map, plus anything added since, then clears it
        // so the next play starts empty.
        if (extStatistics != null) {
            motuStatisticsInfo.extStatisticsData.putAll(extStatistics);
            extStatistics.clear();
        }

        if (null != playTimeTrack) {
            playTimeTrack.reset();
        }

        motuStatisticsInfo.extStatisticsData.put("DolbyTime", (double) dolbyTime);

        // Bundle.getInt with no default returns 0 for a missing key, so an absent index is
        // reported as "0".
        motuMediaInfo.extInfoData.put("loopPlayIndex", "" + playVideoInfo.getExtras().getInt("loopPlayIndex"));

        VpmProxy.commitOnePlay(motuMediaInfo, motuStatisticsInfo);

        TrackUtil.logVpmInfo(TAG, "onePlay vvend", motuMediaInfo, motuStatisticsInfo);
    }

    // vv结束时发送的直播统计
    public final void commitLivePlayStatistics(PlayVideoInfo playVideoInfo, SdkVideoInfo sdkVideoInfo) {
        // Live end record; unlike the VOD end it leaves firstPlay, extStatistics and playTimeTrack
        // untouched.
        Logger.d(TAG, "vpm直播埋点:单次播放视频核心性能统计, trackVpmCommitPlayKeyStatisticsForLive");
        final MotuMediaInfo motuMediaInfo = new MotuMediaInfo();
        motuMediaInfo.mediaType         = MotuMediaType.LIVE;
        motuMediaInfo.videoCode         = getVideoCode(sdkVideoInfo);

        // "-1" when there is no video info; otherwise the format is mapped from the stream
        // quality.
        motuMediaInfo.videoFormat       = "-1";
        if (sdkVideoInfo != null) {
            motuMediaInfo.videoFormat = MappingTable.getVideoFormatByQuality(sdkVideoInfo.getQuality());
        }
        motuMediaInfo.playType          = "end";
        motuMediaInfo.playWay           = "net";
        if (sdkVideoInfo != null) {
            motuMediaInfo.playWay = sdkVideoInfo.isFastPlay() ? "local" : sdkVideoInfo.getNetworkType();
        }

        // extend Info
        motuMediaInfo.extInfoData = new HashMap<String, String>();
        motuMediaInfo.extInfoData.put("liveId", (sdkVideoInfo == null ? "" : sdkVideoInfo.getVid()));
        motuMediaInfo.extInfoData.put("liveUrl", (sdkVideoInfo == null ? "" : sdkVideoInfo.getUrl()));
        motuMediaInfo.extInfoData.put("userId", getUserId());
        motuMediaInfo.extInfoData.put("utdId", UtProxy.getInstance().getUtdid());
        motuMediaInfo.extInfoData.put("vid", sdkVideoInfo != null? sdkVideoInfo.getVid():"");
        motuMediaInfo.extInfoData.put("isRtmpe", "0");
        motuMediaInfo.extInfoData.put("psid", sdkVideoInfo != null? sdkVideoInfo.getPsid():"");
        motuMediaInfo.extInfoData.put("sourceIdentity", "优酷");
        motuMediaInfo.extInfoData.put("isPlayFromCache", String.valueOf(playVideoInfo.getExtras().getInt("isPlayFromCache", 0)));
        motuMediaInfo.extInfoData.put("isCDN", Track.cdnLabel);

        final MotuStatisticsInfo motuStatisticsInfo    = new MotuStatisticsInfo();
        motuStatisticsInfo.avgVideoBitrate      = avgVideoBitrate;
        motuStatisticsInfo.impairmentDuration   = track.impairmentTrack.totalImpairmentTime;
        motuStatisticsInfo.impairmentFrequency  = track.impairmentTrack.impairmentCount;
        String playDurationText                 = String.format(Locale.CHINA, "%.2f", Float.valueOf(Math.min(playTime, 1000 * 1000 * 60)));
        motuStatisticsInfo.duration             = parseDuration(playDurationText);
        // For live, videoPlayDuration equals the same capped watched time as duration when video
        // info exists, and 0 otherwise.
        motuStatisticsInfo.videoPlayDuration    = 0;
        if (sdkVideoInfo != null) {
            motuStatisticsInfo.videoPlayDuration = motuStatisticsInfo.duration;
        }
        motuStatisticsInfo.videoFrameRate           = videoFrameRate;
        motuStatisticsInfo.cdnUrlReqDuration = cdnUrlReqDuration;

        motuStatisticsInfo.extStatisticsData = new HashMap<String, Double>();
        // speedX is the player's speed at report time, not an average over the play.
        motuStatisticsInfo.extStatisticsData.put("speedX", player.getPlaySpeed());

        VpmProxy.commitOnePlay(motuMediaInfo, motuStatisticsInfo);
        TrackUtil.logVpmInfo(TAG, "onePlay vvend", motuMediaInfo, motuStatisticsInfo);
    }

    /**
     * Measures the callback delay on the wall clock. Example: a start of 1,000,000 and a call at
     * 1,000,035 give 35. Resetting the start to 0 means a second call without a new start keeps
     * the first measurement.
     */
    public final void markInitializeCallback() {
        if (initializeCallbackStartTime != 0) {
            initializeCallbackDuration = System.currentTimeMillis() - initializeCallbackStartTime;
            initializeCallbackStartTime = 0;
        }
    }

    /**
     * Joins TimeTrace, the initialize info and the AASC flag. Example: trace "t1" with no
     * initialize info gives "t1;enableAASC:0", and with both empty the result begins with the
     * separator, ";enableAASC:0". The extras key is literally "enableAASC()" with parentheses, and
     * it defaults to 0.
     */
    private String buildTraceInfo(Bundle extras) {

        StringBuilder timeTrace = new StringBuilder();
        String trace = TimeTrace.getTrace();
        if (!TextUtils.isEmpty(trace)) {
            timeTrace.append(trace);
        }
        String initializeInfo = getInitializeInfo();
        // The separator goes in only when both sides are non-empty.
        if (!TextUtils.isEmpty(timeTrace.toString())
                && !TextUtils.isEmpty(initializeInfo)) {
            timeTrace.append(";");
        }
        if (!TextUtils.isEmpty(initializeInfo)) {
            timeTrace.append(initializeInfo);
        }
        int enableAASC = extras.getInt("enableAASC()", 0);

        timeTrace.append(";enableAASC:");
        timeTrace.append(enableAASC);
        return timeTrace.toString();
    }

    private void setNativeMainThread(long nativeMainThread) {
        this.nativeMainThread = nativeMainThread;
    }

    /**
     * Records nativeMainThread first, so it is kept even when obj is null or parsing fails.
     */
    public final void onPrepareInfo(Object obj, long nativeMainThread) {

        setNativeMainThread(nativeMainThread);

        try {
            if (obj == null) {
                return;
            }
            String str = obj.toString();

            // Expects "key=value" pairs separated by ";". Entries without exactly one "=" are
            // skipped: "a=b=c" splits into three parts, and "a=" into one because String.split
            // drops trailing empty strings. A repeated key keeps its last value.
            String[] array = str.split(";");
            if (array == null) {
                return;
            }

            HashMap<String, String> map = new HashMap<String, String>();
            for (int i = 0; i< array.length; i++) {
                if (TextUtils.isEmpty(array[i])) {
                    continue;
                }
                String[] pairs = array[i].split("=");
                if (pairs == null || pairs.length != 2) {
                    continue;
                }
                map.put(pairs[0], pairs[1]);
            }

            // A key missing from the string sets its field to null, replacing any earlier value.
            cdnOnPrepare = map.get("D_CDN_ONPrepare");
            cdnOnPrepareOpen = map.get("D_CDN_ONPrepare_open");
            cdnFindStreamInfo = map.get("D_CDN_Find_StreamInfo");
            cdnReadFirstFrame = map.get("D_CDN_READ_First_Frame");
            decodeFirstFrame = map.get("D_Decode_First_Frame");
            cdnOpenAvio = map.get("D_CND_OPEN_AVIO");
            cdnOpenHeader = map.get("D_CND_OPEN_Header");
            pipeCreate = map.get("D_PIPE_Create");

            cdnUrlReqDurationText = map.get("cdnUrlReqDuration");

            // Passes the raw strings, not parsed numbers, to playTimeTrack when it is set.
            if (null != playTimeTrack) {
                playTimeTrack.setOnPrepareCost(cdnOnPrepare);
                playTimeTrack.setOpenUrlCost(cdnOnPrepareOpen);
                playTimeTrack.setFindStreamInfoCost(cdnFindStreamInfo);
                playTimeTrack.setReadFirstFrameCost(cdnReadFirstFrame);
                playTimeTrack.setRenderFirstFrameCost(decodeFirstFrame);
                playTimeTrack.setCdnUrlReqCost(cdnUrlReqDurationText);
                playTimeTrack.setVideoStartTime(nativeMainThread);
            }

        } catch (Exception e) {
            Logger.e(TAG, e);
        } catch (Error e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Rebuilds the begin-time breakdown in extStatistics. The three cost keys start at 0 and are
     * replaced from timeTrace when it is present. playTimeTrack values are merged next and the D_
     * keys are put last, so they replace any same-named key from toMap. A stage missing from
     * onPrepareInfo parses to 0 and also commits an error.
     */
    private void fillExtStatistics() {

        extStatistics.put("ckeyCost", 0.0);

        extStatistics.put("netCost", 0.0);

        extStatistics.put("jsonParserCost", 0.0);

        if (timeTrace != null) {
            extStatistics.put("ckeyCost", (double) timeTrace.timeGetCkey);
            extStatistics.put("netCost", (double) timeTrace.timeStartParseResult);
            extStatistics.put("jsonParserCost", (double) timeTrace.timeEndParse);
        }

        if (null != playTimeTrack) {
            extStatistics.putAll(playTimeTrack.toMap());
        }


        extStatistics.put("D_CDN_ONPrepare", parseDuration(cdnOnPrepare));

        extStatistics.put("D_CDN_ONPrepare_open", parseDuration(cdnOnPrepareOpen));

        extStatistics.put("D_CDN_Find_StreamInfo", parseDuration(cdnFindStreamInfo));

        extStatistics.put("D_CDN_READ_First_Frame", parseDuration(cdnReadFirstFrame));

        extStatistics.put("D_Decode_First_Frame", parseDuration(decodeFirstFrame));

        extStatistics.put("D_CND_OPEN_AVIO", parseDuration(cdnOpenAvio));

        extStatistics.put("D_CND_OPEN_Header", parseDuration(cdnOpenHeader));

        extStatistics.put("D_PIPE_Create", parseDuration(pipeCreate));

        extStatistics.put("D_Native_MainThread", (double) nativeMainThread);

    }

    /**
     * Both durations must be non-zero, or the result is null, which buildTraceInfo treats as
     * empty. Example: 120 and 35 give "initializeDuration:120;initializeCallbackDuration:35".
     */
    private String getInitializeInfo() {
        if (initializeDuration != 0 && initializeCallbackDuration != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("initializeDuration:").append(initializeDuration).append(";initializeCallbackDuration:").append(initializeCallbackDuration);
            return sb.toString();
        }
        return null;
    }

    /**
     * HEVC only when the current stream reports H.265; null info or a null stream falls back to
     * H264.
     */
    private static MotuVideoCode getVideoCode(SdkVideoInfo videoInfo) {
        if (videoInfo != null && videoInfo.getCurrentStream() != null && videoInfo.getCurrentStream().isH265()) {
            return MotuVideoCode.HEVC;
        }
        return MotuVideoCode.H264;
    }

    private String getFirstCdnIp() {
        String ip = "";
        if (this.cdnIps != null) {
            ip = this.cdnIps.split(";")[0];
        }
        return ip;
    }

    /**
     * Reported as the ordinal of the DecodingType constant, written as text.
     */
    private static String getDecodingType(SdkVideoInfo videoInfo) {
        if (videoInfo != null && videoInfo.isHardwareDecode()) {
            return String.valueOf(DecodingType.HARDWARE.ordinal());
        }
        return String.valueOf(DecodingType.SOFTWARE.ordinal());
    }

    /**
     * Returns "" when there is no video or current stream, and null when the segment list is empty
     * or segmentIndex is past its end; otherwise it returns the segment's CDN URL, else its RTMP
     * URL, else "".
     */
    protected final String getStreamUrl(SdkVideoInfo video) {
        String streamUrl = "";
        if (video == null || video.getCurrentStream() == null) {
            return streamUrl;
        }

        List<StreamSegItem> streamSegItemList = video.getCurrentStream().getStreamSegList();

        if (streamSegItemList == null || streamSegItemList.size() <= 0) {
            return null;
        }
        if (segmentIndex >= streamSegItemList.size()) {
            return null;
        }
        StreamSegItem streamSegItem = streamSegItemList.get(segmentIndex);
        if (streamSegItem != null) {
            if (!TextUtils.isEmpty(streamSegItem.getCdnUrl())) {
                streamUrl = streamSegItem.getCdnUrl();
            } else if (!TextUtils.isEmpty(streamSegItem.getRtmpUrl())) {
                streamUrl = streamSegItem.getRtmpUrl();
            }
        }
        return streamUrl;
    }

    /**
     * Index of the segment whose URL is reported; set by setSegmentIndex or recordCdnIp.
     */
    protected int segmentIndex = 0;

    public final void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public final void recordCdnIp(int segmentIndex, int ip) {
        this.segmentIndex = segmentIndex;
        String address = PlayerUtil.ipToString(ip);
        if (!TextUtils.isEmpty(address)) {
            if (address.equals("0.0.0.0")) {
                address = "";
            }
            if (cdnIps.equals("")) {
                cdnIps = address;
            } else {
                cdnIps = cdnIps + ";" + address;
            }
        }
    }

    /**
     * True only when the dynamic property returns exactly "true".
     */
    private boolean isVip() {
        return playerConfig.getDynamicProperties().call("isVip").equals("true");
    }

    public final String getUserId() {
        return playerConfig.getDynamicProperties().call("userId");
    }


    /**
     * Parses with Double.valueOf; null or non-numeric text commits an error carrying that text to
     * VpmProxy and yields 0.
     */
    private static double parseDuration(String str) {
        double duration = 0;
        try {
            duration = Double.valueOf(str);
        } catch (Exception e) {
            VpmProxy.commitError("vpm", "commitPlayKeyStatistics", "01", str);
        }
        return duration;
    }

    /**
     * Computes only while track.suspended is true, and otherwise returns and keeps the previous
     * value. Example: startTime 5,000 and a call at 6,234 give 1,234 ms.
     */
    public final void onRealVideoStart() {
        if (!track.suspended) {
            return;
        }
        long now = System.nanoTime() / 1000000;
        realVideoStartDuration = now - startTime;
        Logger.e(TAG, "onRealVideoStart, start-duration=" + realVideoStartDuration);
    }

    /**
     * Resets the first-frame start to now, without the suspended and already-set checks that
     * resume applies.
     */
    public final void markPlayStart() {
        startTime = System.nanoTime() / 1000000;
    }
}
