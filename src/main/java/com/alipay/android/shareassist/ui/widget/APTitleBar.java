/*
 * A LinearLayout title bar that finds its action button by id in its own layout on every call
 * instead of keeping it in a field.
 */
package com.alipay.android.shareassist.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.share.ui.R;

/** A screen's title bar; its layout holds the title and the generic (action) button. */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class APTitleBar extends LinearLayout {

    public APTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getGenericButton() {
        return findViewById(R.id.title_bar_generic_button);
    }

    public void setGenericButtonListener(OnClickListener listener) {
        // Throws NullPointerException when the layout has no title_bar_generic_button, because
        // getGenericButton then returns null.
        getGenericButton().setOnClickListener(listener);
    }
}
