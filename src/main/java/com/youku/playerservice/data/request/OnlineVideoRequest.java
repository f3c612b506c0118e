/*
 * Builds and sends the play-info request for an online video. For play types 2 and 4,
 * requestVideoUrl hands the video info straight back to the listener. For other types it marks the
 * request start on the optional play-time tracker and builds a PlayVideoInfo from the video info,
 * player config and device state. It pairs that with a NetworkParameter carrying cookie, user
 * agent and timeouts, then passes both with the extra parameters to a new UpsService. The
 * constructor reads cookie and user agent once, while setters supply the request parameters and
 * subtitle flag that each request reads.
 */
package com.youku.playerservice.data.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ut.device.UTDevice;
import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.data.MediaMap;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.request.service.UpsService;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.util.DrmManager;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.uplayer.LogTag;
import com.youku.upsplayer.request.NetworkParameter;
import com.youku.upsplayer.request.PlayVideoInfo;

import java.util.HashMap;
import java.util.Map;

public class OnlineVideoRequest {
    /**
     * Extra parameters for UpsService. When still null at request time, a two-entry default map is
     * created and kept here, so later requests reuse it.
     */
    private Map<String, String> requestParams;
    private PlayerConfig playerConfig;

    // 请求超时时间（毫秒）
    private int timeoutMillis = 50000;
    private String userAgent;
    private String cookie;
    private Context context;
    private PlayTimeTrack playTimeTrack;
    /**
     * Selects which media_type constant is sent. False omits the subtitle format.
     */
    private boolean subtitleSupported = false;

    public OnlineVideoRequest(Context context, PlayerConfig playerConfig, PlayTimeTrack playTimeTrack) {
        this.context = context;
        // Read once here, so every request from this instance sends the cookie value present at
        // construction.
        this.cookie = playerConfig.getDynamicProperties().call("cookie");
        this.userAgent = playerConfig.getUserAgent();
        this.playTimeTrack = playTimeTrack;
        this.playerConfig = playerConfig;
    }

    public final void setRequestParams(Map<String, String> map) {
        this.requestParams = map;
    }

    public final void setSupportSubtitle(boolean supported) {
        this.subtitleSupported = supported;
    }

    /**
     * The result reaches the listener, either immediately or through UpsService. Any preloadType
     * other than "normal_load" in any letter case, null included, marks the request as a preload.
     */
    public final void requestVideoUrl(SdkVideoInfo videoInfo, String preloadType,
                                      OnVideoRequestListener myRequestListener) {

        Logger.d(LogTag.TAG_PLAYER, "\u83b7\u53d6\u6b63\u7247\u4fe1\u606f getVideoUrl");

        if (videoInfo.getPlayType() == 2 || videoInfo.getPlayType() == 4) {// 不再请求ups，直接回调给上一层
            myRequestListener.onVideoInfoReady(videoInfo);
            return;
        }

        // Timing is optional, and a null tracker skips the mark.
        if (this.playTimeTrack != null) {
            this.playTimeTrack.markStartReqUps();
        }

        PlayVideoInfo playVideoInfo = createPlayVideoInfo(videoInfo, preloadType);
        UpsService upsService = new UpsService(this.context, playerConfig, this.playTimeTrack);
        NetworkParameter params = createNetworkParameter();
        // The defaults "needad"="0" and "needbf"="1" apply only when no map was set. A map from
        // setRequestParams is passed unchanged, without these entries merged in.
        if (requestParams == null) {
            requestParams = new HashMap<>(2);
            requestParams.put("needad", "0");
            requestParams.put("needbf", "1");
        }
        upsService.getVideoUrl(playVideoInfo, requestParams, params, videoInfo, myRequestListener, preloadType);
    }

    private NetworkParameter createNetworkParameter() {
        NetworkParameter params = new NetworkParameter();
        // The same 50000 ms value serves as both connect and read timeout.
        params.connect_timeout = timeoutMillis;
        params.cookie = cookie;
        params.userAgent = userAgent;
        params.read_timeout = timeoutMillis;
        return params;
    }

    private PlayVideoInfo createPlayVideoInfo(SdkVideoInfo videoInfo, String preloadType) {

        PlayVideoInfo playVideoInfo = new PlayVideoInfo();

        // 设置 ups 接口版本号
        playVideoInfo.upsInterfaceVersion = videoInfo.getLoadState();

        playVideoInfo.compress = videoInfo.isUpsV2Compressed();

        // qxd is sent only for a quality other than the default. Unmapped levels give an empty string.
        if (!videoInfo.isDefaultQuality()) {
            // For example, a non-default initial quality of 5 sends qxd "1", and level 0 sends
            // "4".
            playVideoInfo.qxd = OnlineVideoRequest.toQualityCode(videoInfo.getInitialQuality());
        }

        // A null or empty psid leaves the field unset, as do password and source below.
        if (!TextUtils.isEmpty(videoInfo.getPsid())) {
            playVideoInfo.psid = videoInfo.getPsid();
        }

        // When PlayerUtil.isInvalidId refuses the vid, the id is sent as showid instead, with vid empty.
        if (!PlayerUtil.isInvalidId(videoInfo.getVid())) {
            playVideoInfo.vid = videoInfo.getVid();
        } else {
            playVideoInfo.vid = "";
            playVideoInfo.showid = videoInfo.getVid();
        }

        if (!TextUtils.isEmpty(videoInfo.getPassword())) {
            playVideoInfo.password = videoInfo.getPassword();
        }

        // 来源数据
        if (!TextUtils.isEmpty(videoInfo.getMediaSource())) {
            playVideoInfo.src = videoInfo.getMediaSource();
        }

        playVideoInfo.language = videoInfo.getRequestLanguageCode();

        // 客户端 IP
        playVideoInfo.client_ip = PlayerUtil.getLocalIpAddress(context);


        // The ccode comes from the config first, then from the anti-theft bean, then from the
        // fixed default. The bean is only read when the config value is empty.
        if (!TextUtils.isEmpty(playerConfig.getCCode())) {// PlayerConfig中识别
            playVideoInfo.ccode = playerConfig.getCCode();
        } else if (!TextUtils.isEmpty(videoInfo.antiTheaftBean.ccode)) {
            playVideoInfo.ccode = videoInfo.antiTheaftBean.ccode;
        } else {

            // 否则使用缺省值
            playVideoInfo.ccode = "01010101";
        }

        // Stage 0 omits the field, and any other stage is sent as decimal text, so stage 3 sends
        // "3".
        if (videoInfo.getVideoStage() != 0) {
            playVideoInfo.show_videoseq = String.valueOf(videoInfo.getVideoStage());
        }

        // 设置 utdid
        playVideoInfo.utid = UTDevice.getUtdid(context);

        // 当前时间（秒）
        playVideoInfo.client_ts = String.valueOf(System.currentTimeMillis() / 1000L);

        playVideoInfo.point = "1";

        playVideoInfo.audiolang = "1";

        if (subtitleSupported) {
            playVideoInfo.media_type = MEDIA_TYPE_FORMAT_SUBTITLE;
        } else {

            // 媒体类型
            playVideoInfo.media_type = MEDIA_TYPE_FORMAT_NO_SUBTITLE;
        }

        boolean isNotRequest265 = videoInfo.isNotRequest265();
        Logger.d(LogTag.TAG_PLAYER, "createPlayVideoInfo --> isNotRequest265 :" + isNotRequest265);// 是否请求265流

        // h265格式支持, 0：不支持 1：支持
        playVideoInfo.h265 = ((isNotRequest265 || !playerConfig.isH265()) ? "0" : "1");

        int networkType = PlayerUtil.getNetworkState(context);

        // Network states map to three codes: 1 gives "1000", 2, 3 or 4 give "4000", and any other
        // value gives "9999".
        if (networkType != 1) {
            if (networkType != 2 && networkType != 3 && networkType != 4) {
                playVideoInfo.network = "9999";
            } else {
                playVideoInfo.network = "4000";
            }

        } else {
            playVideoInfo.network = "1000";
        }

        // 0:非预加载，1：预加载
        playVideoInfo.tq = "0";
        if (!"normal_load".equalsIgnoreCase(preloadType)) {
            playVideoInfo.tq = "1";
        }
        // brand信息
        playVideoInfo.brand = Build.BRAND;
        playVideoInfo.os_ver = playerConfig.getOsVersion();// 系统版本
        playVideoInfo.app_ver = playerConfig.getVerName();// 应用版本

        playVideoInfo.mac = playerConfig.getClientId();// MAC地址

        // Unlike the cookie, these tokens are fetched from the dynamic properties on every
        // request.
        playVideoInfo.yktk = playerConfig.getDynamicProperties().call("yktk");

        playVideoInfo.stoken = playerConfig.getDynamicProperties().call("stoken");
        playVideoInfo.ptoken = playerConfig.getDynamicProperties().call("ptoken");

        // Any exception while getting the key index, encrypting or URL-encoding is logged and
        // swallowed. Neither encryptR_client nor key_index is then set, yet the request still
        // proceeds.
        try {

            Logger.d("DrmManager", "\u64ad\u653e\u8bf7\u6c42\u524d\u4ece\u5b89\u5168\u4fdd\u9556\u63a5\u53e3\u83b7\u53d6\u52a0\u5bc6R1\uff0c\u5c06encryptR_client\u548ckey_index\u53c2\u6570\u4f20\u7ed9ups\u670d\u52a1\u7aef");

            // The key index is fetched first because encryption takes it as input, and the same
            // index is sent alongside the result.
            String keyIndex = DrmManager.getKeyIndex(context);
            //传送给ups的参数加密
            String staticSafeEncrypt = DrmManager.encrypt(context, keyIndex, "");
            playVideoInfo.encryptR_client = PlayerUtil.urlEncode(staticSafeEncrypt);
            playVideoInfo.key_index = keyIndex;

            //log
            Logger.d("DrmManager", "staticSafeEncrypt:" + staticSafeEncrypt);
            Logger.d("DrmManager", "encryptR_client:" + playVideoInfo.encryptR_client);
            Logger.d("DrmManager", "key_index:" + keyIndex);
        } catch (Exception e) {
            Logger.e("OnlineVideoRequest", e);
        }
        // Sends the play mode as decimal text.
        playVideoInfo.drm_type = String.valueOf(videoInfo.getPlayMode());


        // Remote config flag, default "0". Only an exact "1" adds the Dolby stream types.
        String dolbySwitch = OrangeConfigProxy.getInstance().getConfig("network_retry_config", "dolby_switch", "0");
        if ("1".equals(dolbySwitch)) {
            playVideoInfo.d_type = MediaMap.getDolbyStreamTypes();
        }

        return playVideoInfo;

    }

    /**
     * Translates player quality levels into qxd codes: 5→"1", 2→"2", 1→"3", 0→"4", 4→"5". Level 3
     * or any other value falls through to the empty result.
     */
    private static String toQualityCode(int videoLevel) {
        if (videoLevel == 5) {
            return "1";
        } else if (videoLevel == 2) {
            return "2";
        } else if (videoLevel == 1) {
            return "3";
        } else if (videoLevel == 0) {
            return "4";
        } else if (videoLevel == 4) {
            return "5";
        } else {
            return "";
        }
    }

    public static final String MEDIA_TYPE_FORMAT_NO_SUBTITLE = "standard,audio";

    public static final String MEDIA_TYPE_FORMAT_SUBTITLE = "standard,audio,subtitle";
}
