/*
 * Each rule carries its server integer, read through getValue. The values start at 1, so each is
 * one more than the ordinal and can't be swapped for it.
 */
package com.mpaas.cdp;

/** The rules a space asks the client to apply; the values are the server's. */
public enum CdpLocalRule {
    /** Show only where the user is (the adCode the space was fetched for). */
    LBS(1),
    /** Download the space's media as soon as it arrives. */
    PRELOAD(2);

    private final int value;

    CdpLocalRule(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
