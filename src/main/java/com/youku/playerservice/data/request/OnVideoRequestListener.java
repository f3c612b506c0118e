/*
 * Two-method callback for the result of a video info request: the info on success, or the error on
 * failure.
 */
package com.youku.playerservice.data.request;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;

/** The answer of a request of a video's info, on the main thread. */
public interface OnVideoRequestListener {
    void onVideoInfoReady(SdkVideoInfo videoInfo);

    void onVideoRequestError(VideoRequestError error);
}
