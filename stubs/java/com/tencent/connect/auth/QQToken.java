// Stand-in for the Tencent SDK's app token: the app id that shares go out under.
package com.tencent.connect.auth;

public class QQToken {

    private final String mAppId;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }
}
