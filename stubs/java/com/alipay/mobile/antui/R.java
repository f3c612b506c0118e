// Stand-in for the vendor UI library's resource ids that the modules look up: the id of the H5
// title bar (no page here has one: findViewById of NO_ID finds nothing).
package com.alipay.mobile.antui;

public final class R {

    public static final class id {
        public static final int title_bar_kernel = android.view.View.NO_ID;
    }
}
