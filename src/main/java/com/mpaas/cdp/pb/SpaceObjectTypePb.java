/*
 * Wire numbers are not contiguous: 6 and 8 are unused, so PIC_TEXT is 7 and LOTTIE 9, and getValue
 * returns these numbers, not the ordinals.
 */
package com.mpaas.cdp.pb;

import com.squareup.wire.ProtoEnum;

/** An object's content type, on the wire (the values of CdpContentEum). */
public enum SpaceObjectTypePb implements ProtoEnum {
    ALL(0),
    TEXT(1),
    PIC(2),
    HTML(3),
    URL(4),
    TEMPLATE(5),
    PIC_TEXT(7),
    LOTTIE(9),
    DIALOG(10),
    VIDEO(11),
    BADGE(12),
    GIF(13);

    private final int value;

    SpaceObjectTypePb(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
