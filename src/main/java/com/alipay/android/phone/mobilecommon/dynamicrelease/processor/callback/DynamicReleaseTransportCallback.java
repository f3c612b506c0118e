/*
 * Forwards transport events for one resource download to an IDynamicReleaseCallback, and tags each
 * event with the resource id and diff flag fixed at construction. The transport layer calls
 * onPreExecute, onProgressUpdate, onPostExecute, onFailed or onCancelled, and each handler relays
 * to the matching callback method. Every handler except progress logs the event first. A null
 * callback turns every handler into logging only. Any Throwable thrown by the callback is caught
 * and logged as a warning rather than propagated into the transport.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.callback;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.mobile.common.transport.Request;
import com.alipay.mobile.common.transport.Response;
import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.quinox.utils.TraceLogger;

@MpaasClassInfo(
        ExportJarName = "unknown",
        Level = "framework",
        Product = ":android-phone-mobilecommon-dynamicrelease")
public final class DynamicReleaseTransportCallback implements TransportCallback {

    /**
     * Receiver of every relayed event; it may be null, and then each handler skips the relay.
     */
    private final IDynamicReleaseCallback   callback;
    private final String                    resId;
    /**
     * Passed unchanged, together with resId, on every relayed event.
     */
    private final boolean                   diff;

    /**
     * Stores the three values for the life of the object with no checks, so a null resId is
     * forwarded as it is.
     */
    public DynamicReleaseTransportCallback(String resId,
                                           boolean diff,
                                           IDynamicReleaseCallback callback) {
        super();
        this.callback = callback;
        this.resId = resId;
        this.diff = diff;
    }

    /* (non-Javadoc)
     * @see com.alipay.mobile.common.transport.TransportCallback#onCancelled(com.alipay.mobile.common.transport.Request)
     */
    @Override
    public final void onCancelled(Request request) {
        // Cancellation is logged at info level before the relay, so it is recorded even when
        // callback is null.
        TraceLogger.i("DynamicRelease", "onCancelled(request=" + request + ")");

        if (null != this.callback) {
            // Catching Throwable rather than Exception keeps any failure in the receiver,
            // including Errors, from escaping into the transport's call.
            try {
                this.callback.onDownloadCancelled(this.resId, this.diff);
            } catch (Throwable e) {
                TraceLogger.w("DynamicRelease", e);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.alipay.mobile.common.transport.TransportCallback#onPreExecute(com.alipay.mobile.common.transport.Request)
     */
    @Override
    public final void onPreExecute(Request request) {
        TraceLogger.d("DynamicRelease", "onPreExecute(request=" + request + ")");

        if (null != this.callback) {
            try {
                this.callback.onPreDownload(this.resId, this.diff);
            } catch (Throwable e) {
                TraceLogger.w("DynamicRelease", e);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.alipay.mobile.common.transport.TransportCallback#onPostExecute(com.alipay.mobile.common.transport.Request, com.alipay.mobile.common.transport.Response)
     */
    @Override
    public final void onPostExecute(Request request, Response response) {
        TraceLogger.d("DynamicRelease", "onPostExecute(request=" + request + ", response="
                                        + response + ")");

        if (null != this.callback) {
            try {
                this.callback.onPostDownload(this.resId, this.diff);
            } catch (Throwable e) {
                TraceLogger.w("DynamicRelease", e);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.alipay.mobile.common.transport.TransportCallback#onProgressUpdate(com.alipay.mobile.common.transport.Request, double)
     */
    @Override
    public final void onProgressUpdate(Request request, double percent) {
        // Progress is relayed without being logged, and percent is passed through exactly as
        // received, with no range check.
        if (null != this.callback) {
            try {
                this.callback.onDownloadProgressUpdate(this.resId, percent, this.diff);
            } catch (Throwable e) {
                TraceLogger.w("DynamicRelease", e);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.alipay.mobile.common.transport.TransportCallback#onFailed(com.alipay.mobile.common.transport.Request, int, java.lang.String)
     */
    @Override
    public final void onFailed(Request request, int errCode, String errCodeMsg) {
        // Failures are logged at warning level, unlike the debug and info logs of the other
        // events; errCode and errCodeMsg reach the receiver exactly as the transport supplied
        // them.
        TraceLogger.w("DynamicRelease", "onFailed(request=" + request + ", code=" + errCode
                                        + ", msg=" + errCodeMsg + ")");

        if (null != this.callback) {
            try {
                this.callback.onDownloadFailed(this.resId, errCode, errCodeMsg, this.diff);
            } catch (Throwable e) {
                TraceLogger.w("DynamicRelease", e);
            }
        }
    }

}
