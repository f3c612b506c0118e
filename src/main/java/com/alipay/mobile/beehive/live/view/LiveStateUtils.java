/*
 * Guards a live session's lifecycle with a fixed table of allowed moves between the state codes
 * that LiveState names. The constructor fills the table and starts at 1000. switchState changes
 * the state only along a listed edge and reports whether it did, and isRunning tests for 1003.
 */
package com.alipay.mobile.beehive.live.view;

import com.alipay.mobile.beehive.live.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveStateUtils {
    /**
     * Key is the current state and the value lists every state it may move to; filled only in the
     * constructor.
     */
    private Map<Integer, List<Integer>> transitions = new HashMap<>();

    /**
     * volatile so isRunning called on another thread sees the most recently written state.
     */
    private volatile int state;

    public LiveStateUtils() {
        List<Integer> availableStates = new ArrayList<>();
        availableStates.add(1001);
        availableStates.add(1006);
        availableStates.add(-1);
        availableStates.add(1005);
        transitions.put(1000, availableStates);

        availableStates = new ArrayList<>();
        availableStates.add(1002);
        availableStates.add(1006);
        availableStates.add(-1);
        availableStates.add(1005);
        transitions.put(1001, availableStates);

        availableStates = new ArrayList<>();
        availableStates.add(1003);
        availableStates.add(1004);
        availableStates.add(1006);
        availableStates.add(-1);
        availableStates.add(1005);
        transitions.put(1002, availableStates);

        availableStates = new ArrayList<>();
        availableStates.add(1004);
        availableStates.add(1006);
        availableStates.add(-1);
        availableStates.add(1005);
        transitions.put(1003, availableStates);

        availableStates = new ArrayList<>();
        availableStates.add(1003);
        availableStates.add(1006);
        availableStates.add(-1);
        availableStates.add(1005);
        transitions.put(1004, availableStates);

        // From stopped, a session may only go back to preparing or straight to running.
        availableStates = new ArrayList<>();
        availableStates.add(1001);
        availableStates.add(1003);
        transitions.put(1005, availableStates);

        availableStates = new ArrayList<>();
        availableStates.add(1005);
        availableStates.add(-1);
        transitions.put(1006, availableStates);

        // After an error the only allowed move is to stopped, so a session must stop before
        // preparing again.
        availableStates = new ArrayList<>();
        availableStates.add(1005);
        transitions.put(-1, availableStates);

        state = 1000;
    }

    public final boolean isRunning() {
        return state == 1003;
    }

    public final boolean switchState(int newState) {
        int oldState = state;
        LogUtils.info("LiveStateUtils", "switchState, oldState=" + LiveState.toStateName(oldState) + ", newState=" + LiveState.toStateName(newState));
        // Requesting the current state fails, so switching 1003 to 1003 returns false.
        if (oldState == newState) {
            LogUtils.debug("LiveStateUtils", "switchState, switch failed for state not changed");
            return false;
        }

        if (!transitions.containsKey(oldState)) {
            LogUtils.debug("LiveStateUtils", "switchState, switch failed for no state in status-map");
            return false;
        }

        List<Integer> avaliableStates = transitions.get(oldState);
        // From 1002, switchState(1003) succeeds; from 1000 it fails because 1000 lists only 1001,
        // 1006, -1 and 1005.
        if (avaliableStates != null && avaliableStates.contains(newState)) {
            state = newState;
            return true;
        } else {
            LogUtils.debug("LiveStateUtils", "switchState, switch failed for default");
            return false;
        }
    }
}
