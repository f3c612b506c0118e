/*
 * The two outcomes of reading a mark: the token bytes with a boxed Float threshold, or a failure
 * code and message, each with an extra object.
 */
package com.alipay.mobile.beehive.imagebase.listeners;

/**
 * The result of HiddenMarkReadTask: the mark read from the image and its threshold, or the error
 * code.
 */
public interface IReadMarkListener {
    void onSuccess(byte[] token, Float threshold, Object extra);

    void onFailed(int code, String msg, Object extra);
}
