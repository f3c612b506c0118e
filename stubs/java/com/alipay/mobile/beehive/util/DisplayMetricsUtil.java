// Stand-in for the vendor's display helper: the screen width in px.
package com.alipay.mobile.beehive.util;

import android.content.Context;

public class DisplayMetricsUtil {

    public static int getWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
