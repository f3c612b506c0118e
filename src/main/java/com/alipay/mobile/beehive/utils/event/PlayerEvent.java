/*
 * Mutable event value holding the uri to dispatch by, the sender's tag and a data payload. The
 * one-argument constructor leaves sender and data null.
 */
package com.alipay.mobile.beehive.utils.event;

/**
 * An event on a player's BeeEventBus: the uri it is dispatched by, the tag of the part that sent
 * it, and its data.
 */
public class PlayerEvent {
    public String uri;
    public String senderTag;
    public Object data;

    public PlayerEvent(String uri) {
        this.uri = uri;
    }

    public PlayerEvent(String uri, String senderTag, Object data) {
        this.uri = uri;
        this.senderTag = senderTag;
        this.data = data;
    }

    @Override
    public String toString() {
        // data is printed through its own toString, and a null value appears as "null".
        return "PlayerEvent{uri=" + uri + ", senderTag=" + senderTag + ", data=" + data + "}";
    }
}
