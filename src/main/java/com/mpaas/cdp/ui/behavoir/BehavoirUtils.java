/*
 * Reports whether a behavior string, matched case-insensitively by upper-casing it, is one of four
 * close behaviors that need a close button; null or empty input gives false.
 */
package com.mpaas.cdp.ui.behavoir;

import android.text.TextUtils;

import com.mpaas.cdp.CdpBehaviorEum;

public class BehavoirUtils {
    public static boolean isNeedCloseBotton(String behaoir) {
        if (TextUtils.isEmpty(behaoir)) {
            return false;
        }
        String key = behaoir.toUpperCase();
        if (TextUtils.equals(CdpBehaviorEum.CLOSE_AFTER_SHUT.name(), key)) {
            return true;
        }
    
        if (TextUtils.equals(CdpBehaviorEum.CLOSE_EVERYDAY_CLICK.name(), key)) {
            return true;
        }
    
        if (TextUtils.equals(CdpBehaviorEum.CLOSE_AFTER_CLOSE.name(), key)) {
            return true;
        }
    
        // This one is compared as a literal string rather than through the enum.
        if (TextUtils.equals("CLOSE_AFTER_JUMP", key)) {
            return true;
        }
        return false;
    }
}
