/*
 * Carries the details of a failed info request: the video info given at construction, then the
 * response code, error code, message, server note and connection stats, each set separately. Unset
 * ints read 0 and unset objects read null.
 */
package com.youku.playerservice.error;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.upsplayer.data.ConnectStat;

/** Why the info of a video could not be had: the HTTP response code, the error code and its message. */
public class VideoRequestError {
    private final SdkVideoInfo videoInfo;
    private int responseCode;
    private int errorCode;
    private String errorMsg;
    private String note;
    private ConnectStat connectStat;

    public VideoRequestError(SdkVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public SdkVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns the value set by setErrorCode; ErrorTrack reports it as videoErrorCode.
     */
    public int getCode() {
        return errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /** The server's note about the video's error. */
    public void setNote(String note) {
        this.note = note;
    }

    /** The message, or else the server's note. */
    public String getErrorMsg() {
        // An explicit message wins, even an empty one. For example, with the message null and the
        // note set, the note is returned; with both null, the result is null.
        return errorMsg != null ? errorMsg : note;
    }

    public void setConnectStat(ConnectStat connectStat) {
        this.connectStat = connectStat;
    }

    public ConnectStat getConnectStat() {
        return connectStat;
    }
}
