// Stand-in for the host UI kit's density helper.
package com.alipay.mobile.antui.utils;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
