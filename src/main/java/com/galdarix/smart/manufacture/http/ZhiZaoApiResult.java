/*
 * Read-only wrapper. A body without a code field leaves code at 0, which here is not success,
 * unlike ApiResult.
 */
package com.galdarix.smart.manufacture.http;

/**
 * Envelope of the manufacturing calls (RFID, face, tracking): {code, msg, data}. Code 200 means
 * success.
 */
public class ZhiZaoApiResult<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 200;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
