// Stand-in for the vendor's GIF view: shows the GIF file's first frame (no frames are animated
// here).
package com.alipay.multimedia.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class APMGifView extends ImageView {

    public APMGifView(Context context) {
        super(context);
    }

    public void init(String path) {
        setImageBitmap(BitmapFactory.decodeFile(path));
    }

    public void startAnimation() {
    }
}
