// Stand-in for the UPS client's build check.
package com.youku.upsplayer.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AssertUtil {

    public static boolean isApkDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
