// Stand-in for the host UI kit's icon-font view, written from its callers. There is no icon font
// here: an icon is shown as its word.
package com.alipay.mobile.antui.iconfont;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AUIconView extends TextView {

    public AUIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setIconByName(String name) {
        switch (name) {
            case "iconfont_system_suoxiao":
                setText("退出全屏");
                break;
            case "iconfont_system_fangda":
                setText("全屏");
                break;
            case "iconfont_system_nosound":
                setText("静音");
                break;
            case "iconfont_notice":
                setText("声音");
                break;
            default:
                setText(name);
        }
    }
}
