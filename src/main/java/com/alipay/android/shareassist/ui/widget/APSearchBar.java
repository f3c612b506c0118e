/*
 * A LinearLayout search bar that looks up its button and input box by id on every getter call. The
 * getters therefore return null until a layout holding those ids has been inflated into the bar.
 */
package com.alipay.android.shareassist.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.share.ui.R;

/** A search bar; its layout holds the input box and the search button. */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class APSearchBar extends LinearLayout {

    public APSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getmSearchBarButton() {
        return findViewById(R.id.search_bar_button);
    }

    public EditText getmSearchBarInputBox() {
        // The view with search_bar_input_box must be an EditText, or this cast throws
        // ClassCastException.
        return (EditText) findViewById(R.id.search_bar_input_box);
    }
}
