/*
 * Immutable holder for one player error's codes and payload, set once in the constructor and read
 * through public final fields.
 */
package com.youku.playerservice;

/** The parameter of an error chain: the error's codes and its extra data. */
public class ErrorParam {
    public final int what;
    public final int extra;
    public final int msg;
    public final Object obj;

    public ErrorParam(int what, int extra, int msg, Object obj) {
        this.what = what;
        this.extra = extra;
        this.msg = msg;
        this.obj = obj;
    }
}
