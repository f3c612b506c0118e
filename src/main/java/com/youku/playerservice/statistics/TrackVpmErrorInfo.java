/*
 * Immutable pair read by ErrorTrack.commitError, where a non-null requestError takes priority over
 * errorCode.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.error.VideoRequestError;

/** The error of a failed play for its report: a failed info request, or the player's error code. */
public class TrackVpmErrorInfo {
    public final VideoRequestError requestError;
    public final int errorCode;

    public TrackVpmErrorInfo(VideoRequestError requestError, int errorCode) {
        this.requestError = requestError;
        this.errorCode = errorCode;
    }
}
