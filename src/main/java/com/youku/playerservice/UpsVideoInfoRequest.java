/*
 * Fetches video info for a PlayVideoInfo through OnlineVideoRequest and reports one result to the
 * caller's Callback. The requestDone flag lets only the first of three outcomes reach dispatch:
 * network success, network error or a cache fallback. When cache exists, a 2-second timer on the
 * main thread delivers info built from the PlayVideoInfo alone if the network has not answered by
 * then. cancel only sets a flag that blocks later dispatches; it stops neither the network request
 * nor the timer.
 */
package com.youku.playerservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youku.player.util.Logger;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.request.OnVideoRequestListener;
import com.youku.playerservice.data.request.OnlineVideoRequest;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.util.UpsSwitch;

public class UpsVideoInfoRequest implements VideoInfoRequest {
    private Context context;
    private PlayTimeTrack playTimeTrack;
    private PlayerConfig playerConfig;

    private boolean requestDone = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayVideoInfo playVideoInfo;
    
    /**
     * requestVideoInfo never clears this flag, so once cancel is called this instance reports no
     * further results.
     */
    private boolean canceled;
    
    private boolean subtitleSupported = false;

    public UpsVideoInfoRequest(Context context, PlayerConfig playerConfig, PlayTimeTrack playTimeTrack) {
        this.context = context;
        this.playTimeTrack = playTimeTrack;
        this.playerConfig = playerConfig;
    }
    
    private boolean isCanceled() {
        return canceled;
    }

    @Override
    public final void requestVideoInfo(final PlayVideoInfo playVideoInfo, final Callback callback) {
        this.playVideoInfo = playVideoInfo;

        final OnlineVideoRequest request = new OnlineVideoRequest(context, playerConfig, playTimeTrack);
        request.setSupportSubtitle(subtitleSupported);

        SdkVideoInfo videoInfo = new SdkVideoInfo(playVideoInfo);
        // 设置是否使用ups v2
        if(context != null && UpsSwitch.isUseUpsV2()) {
            Logger.d("UpsVideoInfoRequest", "use ups v2");
            videoInfo.markLoaded();
            videoInfo.setUpsV2Compressed(UpsSwitch.isCompressAllowed(context));
        }

        videoInfo.clearPendingReset();

        // 清除之前的请求结果
        mainHandler.removeCallbacksAndMessages(null);
        requestDone = false;

        if(!playVideoInfo.skipAdParams) {
            request.setRequestParams(playVideoInfo.adParams);
        }

        // 请求vid信息
        request.requestVideoUrl(videoInfo, "normal_load",
                new OnVideoRequestListener() {
                    @Override
                    public final void onVideoInfoReady(SdkVideoInfo videoInfo) {
                        // The first outcome to arrive sets the flag, and later ones are dropped.
                        // For example, a network success at 3 s is ignored after the cache timer
                        // fired at 2 s.
                        if(!requestDone) {
                            requestDone = true;
                            dispatchSuccess(videoInfo, callback);
                        }
                    }

                    @Override
                    public final void onVideoRequestError(VideoRequestError callbackError) {
                        if(!requestDone) {
                            requestDone = true;
                            dispatchError(callbackError, callback);
                        }
                    }
                });

        // 有缓存时启动计时，超时后先回调缓存信息
        if(playVideoInfo.hasCache()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if(!requestDone) {
                        requestDone = true;
                        SdkVideoInfo cachedInfo = new SdkVideoInfo(playVideoInfo);
                        // The title comes from the playVideoInfo field, not the captured
                        // parameter. A new requestVideoInfo call removes this pending timer.
                        cachedInfo.setTitle(UpsVideoInfoRequest.this.playVideoInfo.getTitle());
                        dispatchSuccess(cachedInfo, callback);
                    }
                }
            }, 2 * 1000);
        }
    }

    @Override
    public final void cancel() {
        canceled = true;
    }

    /**
     * The cancel check comes before the listener is called. dispatchError, by contrast, logs the
     * failure before it checks.
     */
    public final void dispatchSuccess(SdkVideoInfo videoInfo, Callback listener) {
        if (isCanceled())
            return;
        listener.onVideoInfoReady(videoInfo);
    }

    protected final void dispatchError(VideoRequestError error, Callback listener) {
        Logger.e("UpsVideoInfoRequest", "OnlineVideoRequest 播放信息获取失败");
        if (isCanceled()) {
            Logger.d("UpsVideoInfoRequest", "playRequest isCanceled, return ");
            return;
        }
        listener.onVideoRequestError(error);

    }
}
