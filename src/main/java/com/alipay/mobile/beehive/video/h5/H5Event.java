/*
 * A plain holder with public mutable fields, built by the wrapper's sendEvent and printed by
 * toString in its debug log.
 */
package com.alipay.mobile.beehive.video.h5;

/**
 * An event of the native player for its H5 embed. type 0: a state change, code 0 stopped, 1
 * playing, 2 paused, 3 loading; type -1: an error, code the player's error code; type 2: full
 * screen changed, extra true or false and arg the direction.
 */
public class H5Event {
    public int type;
    public int code;
    public int arg;
    public Object extra;

    /**
     * Nothing is checked: every value is stored as given, and extra may be null, as it is for
     * state events.
     */
    public H5Event(int type, int code, int arg, Object extra) {
        this.type = type;
        this.code = code;
        this.arg = arg;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "H5Event{type=" + type + ", code=" + code + ", arg=" + arg + ", extra=" + extra + "}";
    }
}
