/*
 * Maps ad placement names to fixed numeric codes and checks location strings against them. The
 * codes run 0 to 13 in declaration order, so each code equals its constant's ordinal. Both static
 * helpers take a raw location string and match it against constant names regardless of case. Empty
 * or null input yields false or null.
 */
package com.mpaas.cdp;

import android.text.TextUtils;

/**
 * 广告位置
 * <p>
 * 弹窗：FIRSTSCREENTOPLEFT 左上 FIRSTSCREENTOPRIGHT 右上 FIRSTSCREENBOTTOMLEFT 左下 FIRSTSCREENBOTTOMRIGHT 右下
 */
public enum CdpAdPosition {
    TOP(0),
    BOTTOM(1),
    HEADER(2),
    FOOTER(3),
    FULL(4),
    FLOAT_TOP(5),
    NULL(6),
    FLOATBOTTOM(7),
    FIRSTSCREENTOPLEFT(8),// BUOY 左上
    FIRSTSCREENTOPRIGHT(9),// BUOY 右上
    FIRSTSCREENBOTTOMLEFT(10),// BUOY 左下
    FIRSTSCREENBOTTOMRIGHT(11),// BUOY 右下
    FIRSTSCREENMIDDLELEFT(12),// BUOY 中左
    FIRSTSCREENMIDDLERIGHT(13);// BUOY 中右

    public int code;

    CdpAdPosition(int code) {
        this.code = code;
    }

    /**
     * 是否位置在弹窗类
     */
    public static boolean isBUOY(String location) {
        if (TextUtils.isEmpty(location)) return false;
        // Only the input is uppercased, because the constant names are already uppercase;
        // "firstScreenTopLeft" matches while "TOP" does not.
        location = location.toUpperCase();
        return TextUtils.equals(FIRSTSCREENTOPLEFT.name(), location) ||
                TextUtils.equals(FIRSTSCREENTOPRIGHT.name(), location) ||
                TextUtils.equals(FIRSTSCREENBOTTOMLEFT.name(), location) ||
                TextUtils.equals(FIRSTSCREENBOTTOMRIGHT.name(), location) ||
                TextUtils.equals(FIRSTSCREENMIDDLELEFT.name(), location) ||
                TextUtils.equals(FIRSTSCREENMIDDLERIGHT.name(), location);
    }
    public static CdpAdPosition location(String location){
        // Null or empty input returns null instead of throwing.
        if (TextUtils.isEmpty(location)) return null;
        CdpAdPosition[] positions = CdpAdPosition.values();
        for (CdpAdPosition pos: positions){
            // Both sides are uppercased, so "float_top" finds FLOAT_TOP. A string with no matching
            // name falls through to null.
            if (TextUtils.equals(location.toUpperCase(), pos.name().toUpperCase())){
                return pos;
            }
        }
        return null;
    }
}
