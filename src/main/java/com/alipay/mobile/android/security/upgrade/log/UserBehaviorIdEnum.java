/*
 * Maps each behaviour event of the upgrade flow to the string id that getDes returns.
 */
package com.alipay.mobile.android.security.upgrade.log;

/**
 * The behaviour event ids of the upgrade flow.
 */
public enum UserBehaviorIdEnum {
    CLICKED("clicked");

    private final String des;

    UserBehaviorIdEnum(String des) {
        this.des = des;
    }

    public String getDes() {
        return des;
    }
}
