/*
 * Wire numbers run from ROTATION at 1 to BUOY at 7; getValue returns the number set in the
 * constructor.
 */
package com.mpaas.cdp.pb;

import com.squareup.wire.ProtoEnum;

/** A space's style, on the wire (the values of CdpMultiStyleEum). */
public enum SpaceMultiStylePb implements ProtoEnum {
    ROTATION(1),
    LIST(2),
    ANNOUNCEMENT(3),
    BANNER(4),
    NOTIFY(5),
    LAUNCHER(6),
    BUOY(7);

    private final int value;

    SpaceMultiStylePb(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
