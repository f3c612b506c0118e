/*
 * Contract for fetching a video's info. requestVideoInfo answers through the Callback with either
 * the info or an error, and cancel stops an outstanding request. Factory lets a player create its
 * own request.
 */
package com.youku.playerservice;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;

/** Fetches the info of a video to play; the callback gets the info or the error. */
public interface VideoInfoRequest {
    void requestVideoInfo(PlayVideoInfo playVideoInfo, Callback callback);

    void cancel();

    interface Callback {
        void onVideoInfoReady(SdkVideoInfo videoInfo);

        void onVideoRequestError(VideoRequestError error);
    }

    /** Makes the request a player uses instead of the UPS request. */
    interface Factory {
        VideoInfoRequest create();
    }
}
