package com.alipay.mobileappcommon.biz.rpc.client.upgrade.model;

/**
 * The upgrade server's answer about the client's version. resultStatus 202 is an optional upgrade
 * that may be ignored, 203 and 206 are forced, others are normal; downloadURL and fullMd5 name the
 * package of upgradeVersion.
 */
public class ClientUpgradeRes {
    public int resultStatus;
    public String upgradeVersion;
    public String newestVersion;
    public String downloadURL;
    public String fullMd5;
}
