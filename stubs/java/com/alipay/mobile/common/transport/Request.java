// Stand-in for the mobile framework's transport request: the callback that hears how it goes, and
// its cancellation.
package com.alipay.mobile.common.transport;

public abstract class Request {

    private volatile TransportCallback mCallback;
    private volatile boolean mCanceled;

    public TransportCallback getCallback() {
        return mCallback;
    }

    public void setTransportCallback(TransportCallback callback) {
        mCallback = callback;
    }

    /** Asks the transport to stop the request; its callback then hears onCancelled. */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
