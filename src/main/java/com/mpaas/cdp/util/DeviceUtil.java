/*
 * Converts pixels to dp by dividing by the display density, so 300 px at density 3.0 gives 100.
 */
package com.mpaas.cdp.util;

import android.content.Context;

public class DeviceUtil {

    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
