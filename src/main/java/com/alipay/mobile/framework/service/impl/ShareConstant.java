package com.alipay.mobile.framework.service.impl;

/** Settings shared by the share channels. */
public class ShareConstant {
    /** The app's name that shares go out under (ShareService.setAppName); empty until set. */
    public static String APP_NAME = "";
}
