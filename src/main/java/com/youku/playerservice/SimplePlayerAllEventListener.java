/*
 * Adapter that implements both listener interfaces and maps two player events onto simpler hooks
 * for subclasses; every other event keeps its empty default.
 */
package com.youku.playerservice;

/**
 * Hears both the events and the statistics of a player, and marks the bounds of each play for
 * trackers: onNewRequest when a play begins (the player lets the last play's ads go), onRelease
 * when the player is destroyed.
 */
public class SimplePlayerAllEventListener implements PlayEventListener, PlayStatisticListener {

    @Override
    public void onAdControlRelease() {
        // A subclass that overrides this without calling super skips onNewRequest.
        onNewRequest();
    }

    @Override
    public void onPlayerDestroy() {
        onRelease();
    }

    public void onNewRequest() {
    }

    public void onRelease() {
    }
}
