package com.galdarix.smart.manufacture.event;

/**
 * A sound to play for an H5 scan result: "success" or "error".
 */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
