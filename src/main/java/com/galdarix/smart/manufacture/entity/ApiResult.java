/*
 * Read-only response wrapper. A body without a code field leaves code at 0, so it counts as
 * success.
 */
package com.galdarix.smart.manufacture.entity;

/**
 * Envelope of the workbench calls: {code, msg, data}. Code 0 means success.
 */
public class ApiResult<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
