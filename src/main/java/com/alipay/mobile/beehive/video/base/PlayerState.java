/*
 * Maps the int states of a player core to readable names for logs. Any other value comes back as
 * unknown with its number, so 0 gives "unknown(0)".
 */
package com.alipay.mobile.beehive.video.base;

/**
 * The states of a player core as BasePlayerProxy keeps them: -1 idle (also after an error), 1
 * inited, 2 playing, 3 paused, 4 stopped.
 */
public class PlayerState {

    public static String getStateName(int state) {
        switch (state) {
            case -1:
                return "idle";
            case 1:
                return "inited";
            case 2:
                return "playing";
            case 3:
                return "paused";
            case 4:
                return "stopped";
            default:
                return "unknown(" + state + ")";
        }
    }
}
