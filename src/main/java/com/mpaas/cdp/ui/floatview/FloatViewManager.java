/*
 * A static concurrent map holds the showing buoy per space code; adding again for the same code
 * replaces the entry, and a null key or value throws.
 */
package com.mpaas.cdp.ui.floatview;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The buoys on the screen, by space code. */
public class FloatViewManager {

    private static final Map<String, ShowingFloatViewInfo> SHOWING = new ConcurrentHashMap<>();

    public static void addShowingInfo(String spaceCode, ShowingFloatViewInfo info) {
        SHOWING.put(spaceCode, info);
    }

    public static class ShowingFloatViewInfo {
        public com.mpaas.cdp.structure.SpaceInfo spaceInfo;
    }
}
