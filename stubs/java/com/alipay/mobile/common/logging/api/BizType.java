// Stand-in for the mobile framework's business types of behaviour events.
package com.alipay.mobile.common.logging.api;

public enum BizType {
    SHARE("share"),
    CDP("cdp");

    private final String mDesc;

    BizType(String desc) {
        mDesc = desc;
    }

    public String getDesc() {
        return mDesc;
    }
}
