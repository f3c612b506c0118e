/*
 * getInstance always delegates to LBSLocationManagerProxyOldVersion.newInstance and adds nothing
 * of its own.
 */
package com.alipay.mobile.common.lbs;

import com.alipay.mobile.common.lbs.proxy.AbsLBSLocationManagerProxy;
import com.alipay.mobile.common.lbs.proxy.LBSLocationManagerProxyOldVersion;

/**
 * The entry of location requests: every request goes to the location manager proxy.
 */
public class LBSLocationManagerProxy {

    public static AbsLBSLocationManagerProxy getInstance() {
        return LBSLocationManagerProxyOldVersion.newInstance();
    }
}
