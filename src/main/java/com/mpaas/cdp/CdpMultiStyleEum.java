/*
 * Each style carries its server integer, 1 to 7, read through getValue; each is one more than the
 * ordinal.
 */
package com.mpaas.cdp;

/** How the objects of a space are shown; the values are the server's. */
public enum CdpMultiStyleEum {
    ROTATION(1),
    LIST(2),
    ANNOUNCEMENT(3),
    BANNER(4),
    NOTIFY(5),
    LAUNCHER(6),
    BUOY(7);

    private final int value;

    CdpMultiStyleEum(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
