// Stand-in for the host UI kit's toast, written from this app's caller: a plain Toast (no icon).
package com.alipay.mobile.antui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

public class AUToast {

    public static void showSuperToast(Context context, int iconRes, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
