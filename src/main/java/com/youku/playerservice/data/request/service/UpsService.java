/*
 * Requests playback information for a video from the UPS service and turns the reply into either a
 * ready callback or an error callback, both run through MainThreadExecutor. getVideoUrl builds an
 * anti-theft-chain parameter from the request, configures the single GetUps client with host,
 * request host, token and UPS type, then starts the request. The reply goes to checkResult, which
 * runs a fixed chain of failure checks before applying the VideoInfo to the SdkVideoInfo. Each
 * failure becomes a VideoRequestError handed to reportError. For history and lianbo preloads,
 * anti-theft-chain statistics are logged through logAntiTheftChain and fillAntiTheftParams.
 */
package com.youku.playerservice.data.request.service;

import android.content.Context;
import android.text.TextUtils;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.antitheftchain.interfaces.AntiTheftChainParam;
import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.request.HttpTask;
import com.youku.playerservice.data.request.OnVideoRequestListener;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.statistics.proxy.UtProxy;
import com.youku.playerservice.util.MainThreadExecutor;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.SessionUnitil;
import com.youku.playerservice.util.TLogUtil;
import com.youku.upsplayer.GetUps;
import com.youku.upsplayer.IVideoInfoCallBack;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.PlayError;
import com.youku.upsplayer.module.UtAntiTheaftBean;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.request.NetworkParameter;
import com.youku.upsplayer.request.PlayVideoInfo;
import com.youku.upsplayer.util.AntiTheftChainUtUtil;
import com.youku.upsplayer.util.AssertUtil;

import java.util.HashMap;
import java.util.Map;

public class UpsService {
    private Context context;
    private PlayerConfig playerConfig;
    private GetUps getUps;
    private PlayTimeTrack playTimeTrack;
    boolean isLoading = false;
    boolean isReady = true;

    public UpsService(Context context, PlayerConfig playerConfig, PlayTimeTrack playTimeTrack) {
        TLogUtil.logPlayFlow("Construct 2");
        this.context = context;
        // One GetUps instance is created here and reused by every getVideoUrl call, so its host,
        // type and anti-theft settings are whatever the latest call set.
        getUps = new GetUps(this.context, new HttpTask());
        getUps.setAntiTheftChainParam(null);
        this.playTimeTrack = playTimeTrack;
        this.playerConfig = playerConfig;
    }

    /**
     * Copies the statistics bean into the map as strings; the "" + concatenation turns a null
     * field into the text "null" rather than leaving the key out, and a null bean adds nothing at
     * all.
     */
    private static void fillAntiTheftParams(Map<String, String> hitmap, UtAntiTheaftBean utBean, String vid) {
        if (utBean != null) {
            hitmap.put("utdid", "" + utBean.utid);
            hitmap.put("psid", "" + utBean.psid);
            hitmap.put("ups_client_netip", "" + utBean.upsClientNetip);
            hitmap.put("ckey", "" + utBean.ckey);
            hitmap.put("vid", String.valueOf(vid));
            hitmap.put("title", "" + utBean.title);
            hitmap.put("log_type", "3");
            hitmap.put("ccode", "" + utBean.ccode);
            hitmap.put("uid", "" + utBean.uid);
            hitmap.put("vip", "" + utBean.vip);
            // error_msg is added only when the ckey error flag is set and a message exists.
            if (utBean.isCkeyError && utBean.ckeyErrorMsg != null) {
                hitmap.put("error_msg", utBean.ckeyErrorMsg);
            }
            if (utBean.clientid != null) {
                hitmap.put("client_id", "" + utBean.clientid);
            } else {
                hitmap.put("client_id", "null");
            }
        }
    }

    /**
     * Returns without any callback when sdkVideoInfo is null, so the listener is never told;
     * playVideoInfo must be non-null because its fields are read directly.
     */
    public final void getVideoUrl(PlayVideoInfo playVideoInfo, Map<String, String> adExtra, NetworkParameter np, final SdkVideoInfo sdkVideoInfo, final OnVideoRequestListener callBack, final String preloadType) {
        Logger.d("UpsService", "getVideoUrl, playVideoInfo=" + playVideoInfo);
        if (sdkVideoInfo == null) {
            Logger.e("UpsService", "empty sdkvideoinfo");
            return;
        }
        AntiTheftChainParam param = new AntiTheftChainParam();
        param.setVid(playVideoInfo.vid);
        param.setServerEnv(0);
        param.setContext(context);
        param.setClientTs(playVideoInfo.client_ts);
        param.setAntiTheftChainClientType(AntiTheftChainClientType.Internal);
        param.setCcode(playVideoInfo.ccode);
        param.setClientIP(playVideoInfo.client_ip);
        // The anti-theft parameter takes utid before it is URL-encoded in place on playVideoInfo,
        // so only the request object carries the encoded form; passing the same object twice would
        // encode it twice.
        param.setUtid(playVideoInfo.utid);
        playVideoInfo.utid = PlayerUtil.urlEncode(playVideoInfo.utid);
        getUps.setHost(getUpsDomain());
        getUps.setReqHost(playerConfig.getUpsReqHost());
        getUps.setReqIp(playerConfig.getUpsToken());
        // Defaults to the configured max bitrate and is forced to 2 for interface version 2; for
        // example, max bitrate 4 with version 2 gives type 2.
        int upsType = playerConfig.getMaxBitrate();
        if (playVideoInfo.upsInterfaceVersion == 2) {
            upsType = 2;
        }
        getUps.setUpsType(upsType);
        getUps.setAntiTheftChainParam(param);
        Logger.d("UpsService", "call getUrlInfo, playVideoInfo=" + playVideoInfo + ", adMap=" + adExtra + ", parameter=" + np);
        getUps.getUrlInfo(playVideoInfo, adExtra, np, new IVideoInfoCallBack() {
            @Override
            public final void onGetVideoInfoResult(VideoInfo videoInfo, ConnectStat connectStat) {
                Logger.d("UpsService", "getVideoUrl, onGetVideoInfoResult, videoInfo=" + videoInfo);
                // Every reply, successful or not, is routed through checkResult, which decides
                // between success and error delivery.
                UpsService.this.checkResult(sdkVideoInfo, videoInfo, connectStat, callBack, preloadType);
            }
        });
    }

    /**
     * The bean copy, preload logging and the end-of-request timing mark happen before any check,
     * so they run for both success and failure; the checks then run in order and the first match
     * reports and returns.
     */
    private void checkResult(final SdkVideoInfo sdkVideoInfo, final VideoInfo videoInfo, final ConnectStat connectStat, final OnVideoRequestListener callBack, String preloadType) {
        Logger.d("UpsService", "checkResult");
        if (connectStat != null) {
            sdkVideoInfo.antiTheaftBean = connectStat.utMsg;
        }
        if ("history_preload".equals(preloadType) || "lianbo_preload".equals(preloadType)) {
            logAntiTheftChain(sdkVideoInfo, "upsGetVideoInfo", preloadType);
        }
        if (this.playTimeTrack != null) {
            this.playTimeTrack.markEndReqUps();
        }
        // No connection statistics at all yields response code 101 with no error code or message.
        if (connectStat == null) {
            Logger.d("UpsService", "checkResult, return 1");
            VideoRequestError error = new VideoRequestError(sdkVideoInfo);
            error.setResponseCode(101);
            reportError(callBack, error);
            return;
        }
        if (!connectStat.connect_success) {
            Logger.d("UpsService", "checkResult, return 2");
            VideoRequestError error = new VideoRequestError(sdkVideoInfo);
            error.setResponseCode(connectStat.response_code);
            error.setErrorCode(connectStat.response_code);
            error.setErrorMsg(connectStat.errMsg);
            error.setConnectStat(connectStat);
            reportError(callBack, error);
            return;
        }
        // Raw UPS data is stored once the connection succeeded, before the ckey and server-error
        // checks, so those error paths still carry it.
        if (videoInfo != null) {
            sdkVideoInfo.setUpsRawData(connectStat.rawUpsData);
        }
        if (connectStat.utMsg != null && connectStat.utMsg.isCkeyError) {
            AntiTheftChainUtUtil.utlog(AntiTheftChainClientType.Internal, AntiTheftChainUtLogType.CKEYERROR, connectStat.utMsg);
            // A ckey failure is only reported as an error in debuggable builds
            if (AssertUtil.isApkDebuggable(context)) {
                Logger.d("UpsService", "checkResult, return 3");
                VideoRequestError error = new VideoRequestError(sdkVideoInfo);
                error.setResponseCode(connectStat.response_code);
                error.setErrorCode(28002);
                error.setErrorMsg("ckey生成失败");
                error.setConnectStat(connectStat);
                reportError(callBack, error);
                return;
            }
        }
        // Server error code -2004 is not treated as a failure here and falls through to the stream
        // check; for other codes the VideoInfo is still applied so its details reach the
        // SdkVideoInfo alongside the error.
        if (videoInfo != null && videoInfo.getError() != null && videoInfo.getError().code != -2004) {
            Logger.d("UpsService", "checkResult, return 4");
            PlayError playError = videoInfo.getError();
            sdkVideoInfo.setErrorDesc(playError.note);
            VideoRequestError error = new VideoRequestError(sdkVideoInfo);
            error.setResponseCode(connectStat.response_code);
            error.setErrorCode(playError.code);
            error.setNote(playError.note);
            error.setConnectStat(connectStat);
            sdkVideoInfo.applyVideoInfo(context, videoInfo);
            Logger.d("UpsService", "server err: " + playError.code);
            Logger.d("UpsService", "note " + playError.note);
            reportError(callBack, error);
            return;
        }
        // Reached with a successful connection but no usable stream, reported as error 28001.
        if (videoInfo == null || videoInfo.getStream() == null) {
            Logger.d("UpsService", "checkResult, return 5");
            VideoRequestError error = new VideoRequestError(sdkVideoInfo);
            error.setResponseCode(connectStat.response_code);
            error.setErrorCode(28001);
            error.setErrorMsg("UPS返回信息节点异常导致解析不到播放地址");
            error.setConnectStat(connectStat);
            reportError(callBack, error);
            return;
        }
        // On success applyVideoInfo runs inside the posted task, and only when a listener exists,
        // so without a listener the SdkVideoInfo is left unapplied.
        new MainThreadExecutor().post(new Runnable() {
            @Override
            public final void run() {
                if (callBack != null) {
                    Logger.d("UpsService", "checkResult, call onSuccess");
                    sdkVideoInfo.applyVideoInfo(UpsService.this.context, videoInfo);
                    callBack.onVideoInfoReady(sdkVideoInfo);
                }
            }
        });
        // This second task only logs when a listener exists and delivers nothing to it.
        new MainThreadExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                if (callBack != null) {
                    Logger.d("UpsService", "checkResult, call onStat");
                }
            }
        });
    }

    /**
     * Errors are delivered through MainThreadExecutor.execute; a null listener means the error is
     * only built and then dropped.
     */
    private void reportError(final OnVideoRequestListener callBack, final VideoRequestError error) {
        new MainThreadExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                if (callBack != null) {
                    Logger.e("UpsService", "reportError, call onFailed");
                    callBack.onVideoRequestError(error);
                }
            }
        });
    }

    // The remote config domain takes precedence over the player config
    private String getUpsDomain() {
        // A null or empty value from the player_network_ups / ups_domain key falls back to the
        // player config.
        String tmpUpsDomain = OrangeConfigProxy.getInstance().getConfig("player_network_ups", "ups_domain", null);
        if (TextUtils.isEmpty(tmpUpsDomain)) {
            tmpUpsDomain = playerConfig.getUpsDomain();
        }
        return tmpUpsDomain;
    }

    /**
     * Commits an event named by funcName with the current session id, then logs a VODSTART entry
     * with the same bean; when the bean is null the event map holds only preloadType.
     */
    private static void logAntiTheftChain(SdkVideoInfo sdkVideoInfo, String funcName, String preloadType) {
        Logger.d("UpsService", "antiTheftChainLog--->arg1:" + funcName + ",preloadType:" + preloadType);
        if (sdkVideoInfo != null) {
            Map<String, String> hitmap = new HashMap<>();
            hitmap.put("preloadType", preloadType);
            fillAntiTheftParams(hitmap, sdkVideoInfo.antiTheaftBean, sdkVideoInfo.getVid());
            UtProxy.getInstance().commitEvent("", funcName, SessionUnitil.sessionId, hitmap);
            AntiTheftChainUtUtil.utlog(AntiTheftChainClientType.Internal, AntiTheftChainUtLogType.VODSTART, sdkVideoInfo.antiTheaftBean);
        }
    }
}
