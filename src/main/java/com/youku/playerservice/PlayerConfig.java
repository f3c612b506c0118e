/*
 * Holds player and request settings as plain mutable fields, and its setters return the same
 * instance so that calls can be chained. Most getters return the field as it is stored. isH265 is
 * the only getter that computes its answer. Four fields start with non-null defaults: a UPS base
 * URL, a property callback that answers every key with an empty string, an empty Bundle and a
 * four-element array of zeros.
 */
package com.youku.playerservice;

import android.os.Bundle;
import android.text.TextUtils;

import com.youku.player.util.PlayerEgg;
import com.youku.playerservice.util.concurrent.Callable;

public class PlayerConfig {
    private int retryCount;
    private String userAgent;
    private int connectTimeout;
    private String osVersion;
    private String verName;
    private String clientId;
    private String upsReqHost;
    private String upsToken;
    private int maxBitrate;

    private String cCode;
    private boolean defaultH265;

    private boolean smoothSwitch;

    private String videoCodec;

    /**
     * Default base URL. setUpsDomain replaces it outright and does not check for null.
     */
    private String upsDomain = "https://ups.youku.com";

    /**
     * The default callback returns "" for any key, so callers can read properties without a null
     * check until setDynamicProperties swaps it. Passing null to that setter removes this
     * guarantee.
     */
    private Callable<String> dynamicProperties = new Callable<String>() {

        @Override
        public final String call(String key) {
            return "";
        }
    };

    /**
     * getExtras hands out this same Bundle, so callers add entries by changing it in place.
     */
    private Bundle extras = new Bundle();

    /**
     * Four retry counters, all starting at zero, kept apart from the single retryCount field.
     */
    private int[] retryCounts = new int[]{0, 0, 0, 0};

    public final PlayerConfig setVerName(String verName) {
        this.verName = verName;
        return this;
    }

    /**
     * @return the userAgent
     */
    public final String getUserAgent() {
        return userAgent;
    }

    /**
     * @param userAgent the userAgent to set
     */
    public final PlayerConfig setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /**
     * @return the connectTimeout
     */
    public final int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * @return the osVersion
     */
    public final String getOsVersion() {
        return osVersion;
    }

    /**
     * @param osVersion the osVersion to set
     */
    public final PlayerConfig setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    /**
     * @return the verName
     */
    public final String getVerName() {
        return verName;
    }

    /**
     * @return the clientId
     */
    public final String getClientId() {
        return clientId;
    }

    /**
     * @return the upsDomain
     */
    public final String getUpsDomain() {
        return upsDomain;
    }

    /**
     * 允许客户端设置ups域名
     */
    public final PlayerConfig setUpsDomain(String upsDomainHost) {
        this.upsDomain = upsDomainHost;
        return this;
    }

    /**
     * @return the upsReqHost
     */
    public final String getUpsReqHost() {
        return upsReqHost;
    }

    /**
     * @param upsReqHost the upsReqHost to set
     */
    public final PlayerConfig setUpsReqHost(String upsReqHost) {
        this.upsReqHost = upsReqHost;
        return this;
    }

    /**
     * @return the upsToken
     */
    public final String getUpsToken() {
        return upsToken;
    }

    /**
     * 是否使用H265：彩蛋开关优先，其次按videoCodec，未设置时用默认值
     */
    public final boolean isH265() {
        // The order decides the result. The global PlayerEgg switch overrides everything. Next, an
        // empty or "0" codec falls back to defaultH265. Any other value enables H265 only when it
        // equals "H265" exactly, so "h265" gives false and "0" gives whatever defaultH265 holds.
        if(PlayerEgg.getInstance().isUseH265()){
            return true;
        }
        if(TextUtils.isEmpty(videoCodec)||videoCodec.equals("0")){
             return defaultH265;
        }
        return videoCodec.equals("H265");
    }
    
    /**
     * @return the maxBitrate
     */
    public final int getMaxBitrate() {
        return maxBitrate;
    }

    /**
     * @return the smoothSwitch
     */
    public final boolean isSmoothSwitch() {
        return smoothSwitch;
    }

    /**
     * @return the dynamicProperties
     */
    public final Callable<String> getDynamicProperties() {
        return dynamicProperties;
    }

    /**
     * @param dynamicProperties the dynamicProperties to set
     */
    public final PlayerConfig setDynamicProperties(Callable<String> dynamicProperties) {
        this.dynamicProperties = dynamicProperties;
        return this;
    }

    public final String getCCode() {
        return cCode;
    }
    
    public final PlayerConfig setCCode(String cCode) {
        this.cCode = cCode;
        return this;
    }

    /**
     * 添加一些额外的信息
     */
    public final Bundle getExtras() {
        return extras;
    }

    public final int getRetryCount() {
        return retryCount;
    }

}
