/*
 * Collects the error state of one play and sends it as a failure report. The report methods store
 * the latest native error, loading and loading-end messages, and recordErrorCode stores a code.
 * commitError then builds a MotuVideoPlayErrInfo from these and from the play's info, and passes
 * it to VpmProxy with the owning Track's suspended flag. reset clears all of it between plays.
 */
package com.youku.playerservice.statistics;

import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.MappingTable;
import com.youku.uplayer.PlayerErrorMsg;
import com.youku.uplayer.PlayerLoadingEndMsg;
import com.youku.uplayer.PlayerLoadingMsg;

/**
 * The errors of one play: the native player's last error and loading messages and error code, and
 * the report of a failed play (its "playCode" extra, the error code and message).
 */
public class ErrorTrack {
    private final Track track;
    public PlayerErrorMsg errorMsg;
    public PlayerLoadingMsg loadingMsg;
    public PlayerLoadingEndMsg loadingEndMsg;
    private int errorCode;

    public ErrorTrack(Track track) {
        this.track = track;
    }

    public void reset() {
        errorMsg = null;
        loadingMsg = null;
        loadingEndMsg = null;
        errorCode = 0;
    }

    public void reportErrorMsg(PlayerErrorMsg msg) {
        errorMsg = msg;
    }

    public void reportLoadingMsg(PlayerLoadingMsg msg) {
        loadingMsg = msg;
    }

    public void onLoadingEnd(PlayerLoadingEndMsg msg) {
        loadingEndMsg = msg;
    }

    public void recordErrorCode(int code) {
        errorCode = code;
    }

    /** Reports the failed play; error null reports the last recorded error code. */
    public void commitError(PlayVideoInfo playVideoInfo, SdkVideoInfo videoInfo, TrackVpmErrorInfo error) {
        MotuVideoPlayErrInfo info = new MotuVideoPlayErrInfo();
        // A null video info counts as VOD, and its format is reported as "-1".
        info.mediaType = videoInfo != null && videoInfo.isHls() ? MotuMediaType.LIVE : MotuMediaType.VOD;
        info.playerCore = "12";
        info.videoFormat = videoInfo != null ? MappingTable.getVideoFormat(videoInfo) : "-1";
        // The code is chosen in this order: with no error object, the recorded code; otherwise the
        // request error's code if there is one, else the error's own code. For example, new
        // TrackVpmErrorInfo(null, 3) reports 3.
        int code = error == null ? errorCode : error.requestError != null ? error.requestError.getCode() : error.errorCode;
        info.extInfoData.put("videoErrorCode", String.valueOf(code));
        // The message comes from the request error when there is one, else from the stored native
        // error message, else an empty string; String.valueOf turns a null request message into
        // the text "null".
        info.extInfoData.put("videoErrorMsg", error != null && error.requestError != null ? String.valueOf(error.requestError.getErrorMsg())
                : errorMsg != null ? errorMsg.toString() : "");
        if (playVideoInfo != null) {
            info.extInfoData.put("playCode", playVideoInfo.getExtras().getString("playCode", ""));
            info.extInfoData.put("vid", String.valueOf(playVideoInfo.vid));
        }
        VpmProxy.commitPlayError(info, new MotuVideoPlayErrStatisticsInfo(), track.suspended);
    }
}
