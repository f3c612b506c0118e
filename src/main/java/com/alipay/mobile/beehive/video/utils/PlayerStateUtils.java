/*
 * One instance tracks one core; setState checks and writes under the instance lock, while getState
 * reads the volatile field without it.
 */
package com.alipay.mobile.beehive.video.utils;

/**
 * The state of a player core (see PlayerState). A move is refused when it changes nothing, when
 * it pauses what is not playing, and when it stops a core that is idle (never configured, or
 * failed): there is nothing to stop.
 */
public class PlayerStateUtils {
    private volatile int state = -1;

    public int getState() {
        return state;
    }

    /** Returns true when the move is accepted (and made). */
    public synchronized boolean setState(int newState) {
        // From -1, setState(4) is refused; from 2, setState(3) is accepted; from 3, setState(3) is
        // refused as no change, while setState(4) is accepted.
        if (newState == state || (newState == 3 && state != 2) || (newState == 4 && state == -1)) {
            return false;
        }
        state = newState;
        return true;
    }
}
