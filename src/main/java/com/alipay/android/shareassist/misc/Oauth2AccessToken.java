/*
 * Holds one OAuth 2 token and its expiry so that callers can tell whether a new sign-in is needed.
 * It is built either from a token endpoint's JSON answer or field by field through the setters.
 * isSessionValid compares the stored expiry with the current clock. Being Serializable lets
 * WeiboAuthActivity return it as an intent extra.
 */
package com.alipay.android.shareassist.misc;

import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An OAuth 2 access token of Weibo or WeChat: the token, when it expires (milliseconds since the
 * epoch), the refresh token, the user's id (Weibo uid) and open id (WeChat).
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class Oauth2AccessToken implements Serializable {

    /**
     * The string fields start empty rather than null, so a new instance is invalid; the setters
     * can still store null.
     */
    private String mToken = "";
    /**
     * Stays 0 until it is set, which is always in the past, so a token with no expiry counts as
     * expired.
     */
    private long mExpiresTime;
    private String mRefreshToken = "";
    private String mUserId = "";
    private String mOpenId = "";

    public Oauth2AccessToken() {
    }

    /**
     * Reads a token answer: access_token, expires_in (seconds from now), refresh_token, uid and
     * openid; an answer that is not JSON, or carries no access_token, throws.
     */
    public Oauth2AccessToken(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        mToken = object.getString("access_token");
        // Example: expires_in 7200 read at clock t gives t + 7,200,000 ms. A missing expires_in
        // reads as 0, so the token is expired at once and isSessionValid returns false.
        mExpiresTime = System.currentTimeMillis() + object.optLong("expires_in") * 1000;
        // optString returns "" for a missing key, which keeps these fields non-null.
        mRefreshToken = object.optString("refresh_token");
        mUserId = object.optString("uid");
        mOpenId = object.optString("openid");
    }

    /** True while there is a token that has not expired. */
    public boolean isSessionValid() {
        // Both conditions must hold: an empty token is invalid even before its expiry, and an
        // expired token is invalid even when present.
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getOpenId() {
        return mOpenId;
    }
}
