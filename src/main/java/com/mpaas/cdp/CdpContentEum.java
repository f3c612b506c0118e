/*
 * Lists ad content types with numeric values that skip 6 and 8. Static helpers test a content type
 * string against constant names, ignoring case. A null argument yields false, because
 * equalsIgnoreCase returns false for null.
 */
package com.mpaas.cdp;

import android.text.TextUtils;

/**
 * content type
 */
public enum CdpContentEum {
    /***默认值*/
    ALL(0),
    /***文字*/
    TEXT(1),
    /***图片*/
    PIC(2),
    /***HTML*/
    HTML(3),
    /***URL*/
    URL(4),
    /***自定义模板*/
    TEMPLATE(5),
    /***图文类型*/
    PIC_TEXT(7),
    /***Lottie*/
    LOTTIE(9),
    /***对话框*/
    DIALOG(10),
    /***视频类型*/
    VIDEO(11),
    /***徽标Badge*/
    BADGE(12),
    /**GIF 图片*/
    GIF(13);

    private final int value;
    CdpContentEum(int value) {
        this.value = value;
    }

    public static boolean isLottie(String contentType) {
        return LOTTIE.name().equalsIgnoreCase(contentType);
    }

    /**
     * Returns the declared number, not the ordinal: GIF gives 13 even though it is the twelfth
     * constant.
     */
    public final int getValue() {
        return value;
    }

    /**
     * 是否为HTML（webview）类型
     */
    public static boolean isWeb(String contentType) {
        return HTML.name().equalsIgnoreCase(contentType);
    }

    public static boolean isPicture(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return false;
        }
        // Both GIF and PIC count as pictures, so "gif" gives true, while "PIC_TEXT" gives false
        // because the whole name must match.
        if (GIF.name().equalsIgnoreCase(contentType)) {
            return true;
        }
        if (PIC.name().equalsIgnoreCase(contentType)) {
            return true;
        }
        return false;
    }
}
