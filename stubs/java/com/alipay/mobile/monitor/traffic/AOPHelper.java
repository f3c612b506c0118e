// Stand-in for the host's traffic monitor, which counts what a connection reads: here the
// connection's stream as it is.
package com.alipay.mobile.monitor.traffic;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AOPHelper {

    public static InputStream getInputStream(HttpURLConnection connection) throws IOException {
        return connection.getInputStream();
    }
}
