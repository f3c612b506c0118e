package com.alipay.mobile.beehive.eventbus;

/**
 * The thread on which a subscriber of EventBusManager hears its topics.
 */
public enum ThreadMode {
    /** A thread of the bus, never the poster's: a subscriber hears its topics in the order they were posted. */
    BACKGROUND
}
