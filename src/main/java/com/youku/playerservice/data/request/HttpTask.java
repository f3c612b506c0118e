/*
 * Builds an HttpURLConnection configured from a NetworkParameter but does not connect it; GET is
 * HttpURLConnection's default method, and the caller connects and reads.
 */
package com.youku.playerservice.data.request;

import com.youku.upsplayer.request.NetworkParameter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the HTTP GET connections of the UPS client, with the request's timeouts, cookie and user agent. */
public class HttpTask {

    public HttpURLConnection open(String url, NetworkParameter parameter) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are in ms, as HttpURLConnection takes them; a value of 0 means no timeout.
        connection.setConnectTimeout(parameter.connect_timeout);
        connection.setReadTimeout(parameter.read_timeout);
        // A null or empty cookie adds no Cookie header, whereas a null user agent is skipped but
        // an empty one is still sent.
        if (parameter.cookie != null && !parameter.cookie.isEmpty()) {
            connection.setRequestProperty("Cookie", parameter.cookie);
        }
        if (parameter.userAgent != null) {
            connection.setRequestProperty("User-Agent", parameter.userAgent);
        }
        return connection;
    }
}
