// Stand-in for the host UI kit's progress bar: a plain indeterminate ProgressBar.
package com.alipay.mobile.antui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AUProgressBar extends ProgressBar {

    public AUProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
