/*
 * A log sink with a debug level and an error level, the error level with or without a throwable.
 */
package com.mpaas.cdp.api;

public interface IMCdpLogApi {

    void d(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable t);
}
