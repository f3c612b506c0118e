/*
 * Decides whether a share shows toasts by reading one flag from the content's extra info.
 */
package com.alipay.android.shareassist.utils;

import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.framework.MpaasClassInfo;

/** Whether a share shows its toasts: yes, unless its extra info holds "isNeedToast" false. */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class ShareIsNeedToast {

    public static boolean isNeedToast(ShareContent shareContent) {
        if (shareContent == null || shareContent.getExtraInfo() == null) {
            return true;
        }
        // Only a Boolean false turns toasts off. The string "false", a null value or a missing key
        // all keep them on.
        return !Boolean.FALSE.equals(shareContent.getExtraInfo().get("isNeedToast"));
    }
}
