// Stand-in for the mobile framework's error of a micro-app that cannot be started. Unchecked:
// the modules call startApp both inside and outside a try.
package com.alipay.mobile.framework.app;

public class AppLoadException extends RuntimeException {

    public AppLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
