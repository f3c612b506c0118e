// Stand-in for the multimedia SDK's custom displayer: it receives the loaded image instead of a view.
package com.alipay.android.phone.mobilecommon.multimedia.graphics;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface APDisplayer {
    void display(View view, Drawable drawable, String path);
}
