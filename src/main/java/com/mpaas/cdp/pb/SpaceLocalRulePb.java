/*
 * Each constant carries its wire number through getValue, LBS 1 and PRELOAD 2; changing a number
 * changes the meaning of messages already encoded.
 */
package com.mpaas.cdp.pb;

import com.squareup.wire.ProtoEnum;

/** A space's local rule, on the wire (the values of CdpLocalRule). */
public enum SpaceLocalRulePb implements ProtoEnum {
    LBS(1),
    PRELOAD(2);

    private final int value;

    SpaceLocalRulePb(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
