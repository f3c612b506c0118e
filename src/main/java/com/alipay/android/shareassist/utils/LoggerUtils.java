/*
 * Records one behaviour event per share under the seed id Share_Channel. The share type is its
 * first parameter, the business name its second, and the SHARE business type tags it.
 */
package com.alipay.android.shareassist.utils;

import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.framework.MpaasClassInfo;

/** Logs that a share goes out to a channel, for a business. */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class LoggerUtils {

    public static void shareLog(int shareType, String biz) {
        Behavor behavor = new Behavor();
        behavor.setSeedID("Share_Channel");
        behavor.setParam1(String.valueOf(shareType));
        behavor.setParam2(biz);
        behavor.setBehaviourPro(BizType.SHARE.getDesc());
        LoggerFactory.getMpaasLogger().behavior(behavor, BizType.SHARE, null);
    }
}
