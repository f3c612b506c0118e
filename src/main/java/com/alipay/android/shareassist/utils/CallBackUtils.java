/*
 * Static helpers that look up the ShareService from the launcher's micro-application context on
 * every call and pass a share's outcome to its action listener. When the service or the listener
 * is missing, the outcome is dropped. shareTypeOf recovers the share type from a transaction
 * string that a channel's app sends back.
 */
package com.alipay.android.shareassist.utils;

import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.service.ShareService;

/** Tells the share service's action listener, if there is one, how a share ended. */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class CallBackUtils {

    public static void onSuccess(int shareType) {
        ShareService.ShareActionListener listener = listener();
        if (listener != null) {
            listener.onComplete(shareType);
        }
    }

    public static void onException(int shareType, int statusCode) {
        ShareService.ShareActionListener listener = listener();
        if (listener != null) {
            listener.onException(shareType, new ShareException(statusCode));
        }
    }

    /**
     * The share type that leads a transaction ("8_webpage1234" gives 8), as the channel's app sends
     * back the one that the share made; the fallback when there is none.
     */
    public static int shareTypeOf(String transaction, int fallback) {
        // Example: "8_webpage1234" has '_' at 1, so substring(0, 1) gives "8". A null transaction,
        // one with no '_', "_x" or "a_b" all throw inside the try and return the fallback.
        int end = transaction == null ? -1 : transaction.indexOf('_');
        try {
            return Integer.parseInt(transaction.substring(0, end));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The share service's action listener, or null. */
    public static ShareService.ShareActionListener listener() {
        ShareService service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .getExtServiceByInterface(ShareService.class.getName());
        return service == null ? null : service.getShareActionListener();
    }
}
