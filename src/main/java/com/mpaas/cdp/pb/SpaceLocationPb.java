/*
 * getValue gives each position's wire number, from TOP at 0 to FIRSTSCREENMIDDLERIGHT at 13 with
 * no gaps; the number, not the declaration order, is what is sent.
 */
package com.mpaas.cdp.pb;

import com.squareup.wire.ProtoEnum;

/** Where a space shows, on the wire (the codes of CdpAdPosition). */
public enum SpaceLocationPb implements ProtoEnum {
    TOP(0),
    BOTTOM(1),
    HEADER(2),
    FOOTER(3),
    FULL(4),
    FLOAT_TOP(5),
    NULL(6),
    FLOATBOTTOM(7),
    FIRSTSCREENTOPLEFT(8),
    FIRSTSCREENTOPRIGHT(9),
    FIRSTSCREENBOTTOMLEFT(10),
    FIRSTSCREENBOTTOMRIGHT(11),
    FIRSTSCREENMIDDLELEFT(12),
    FIRSTSCREENMIDDLERIGHT(13);

    private final int value;

    SpaceLocationPb(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
