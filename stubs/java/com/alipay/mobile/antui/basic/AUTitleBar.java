// Stand-in for the vendor UI library's title bar: a plain RelativeLayout.
package com.alipay.mobile.antui.basic;

import android.content.Context;

public class AUTitleBar extends AURelativeLayout {

    public AUTitleBar(Context context) {
        super(context);
    }
}
