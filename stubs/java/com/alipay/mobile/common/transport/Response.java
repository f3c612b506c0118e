// Stand-in for the mobile framework's transport response: the HTTP status the server answered with.
package com.alipay.mobile.common.transport;

public class Response {

    private final int mCode;

    public Response(int code) {
        mCode = code;
    }

    @Override
    public String toString() {
        return "Response{" + mCode + "}";
    }
}
