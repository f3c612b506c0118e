/*
 * Unchecked, so share code can throw it without declaring it; ShareActionListener.onException
 * passes it to the host together with the share type.
 */
package com.alipay.mobile.common.share;

/**
 * The error of a share, with its status code (40501 the channel's app is not installed, 1001
 * cancelled, 1002 authorisation failed, 1003 failed); 0 when none is given.
 */
public class ShareException extends RuntimeException {

    private int mStatusCode;

    public ShareException() {
    }

    public ShareException(String message) {
        super(message);
    }

    public ShareException(String message, int statusCode) {
        super(message);
        mStatusCode = statusCode;
    }

    public ShareException(int statusCode) {
        mStatusCode = statusCode;
    }

    /**
     * The message comes from the cause's toString, and the status code stays 0.
     */
    public ShareException(Throwable cause) {
        super(cause);
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
