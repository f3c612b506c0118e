/*
 * Called on EventBusManager's delivery thread; data is null when the topic was posted with
 * post(topic).
 */
package com.alipay.mobile.beehive.eventbus;

/**
 * Hears the topics it registered for on EventBusManager, with the data posted under them.
 */
public interface IEventSubscriber {
    void onEvent(String topic, Object data);
}
