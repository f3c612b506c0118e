/*
 * Sends one blocking HTTP request per openUrl call and returns the body as UTF-8 text. openUrl
 * builds the query with encode, loads the picture through read, and moves the URL onto the backend
 * with hostOf. For GET it appends the query; for any other method it writes either the query as a
 * form body or a body built by multipart. The answer comes from the input stream below status 400
 * and from the error stream otherwise.
 */
package com.alipay.android.shareassist.misc;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Calls the Weibo and WeChat web APIs: GET with the parameters as the query, POST as a form, or
 * as a multipart form when a picture is uploaded. When the system property manufacture.backend
 * holds a URL, every call goes to it instead of the API's host.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-share")
public class HttpManager {

    /**
     * Separates the multipart parts. It must not occur inside a parameter value or the picture
     * bytes, or the server would split the body there.
     */
    private static final String BOUNDARY = "----share-boundary-7d4a6d158c9";

    /**
     * Returns the answer's body; an answer other than 200 throws with its body. The picture is the
     * parameters' media data, else the file at picPath.
     */
    public static String openUrl(String url, String method, WeiboParameters params, String picPath) throws IOException {
        // The query is built even for POST, because it becomes the form body when there is no
        // picture.
        String query = encode(params.getParams());
        byte[] pic = params.getMediaData();
        // An empty picPath counts as no file. A missing file throws from here, before any
        // connection is opened.
        if (pic == null && picPath != null && !picPath.isEmpty()) {
            try (InputStream in = new FileInputStream(picPath)) {
                pic = read(in);
            }
        }
        // Only the exact, case-sensitive "GET" puts the parameters in the URL; any other method,
        // such as "POST", sends a body.
        boolean get = "GET".equals(method);
        // For GET the "?" is appended even when the query is empty, which gives a URL such as
        // ".../show.json?".
        HttpURLConnection connection = (HttpURLConnection) new URL(hostOf(url) + (get ? "?" + query : "")).openConnection();
        connection.setRequestMethod(method);
        if (!get) {
            connection.setDoOutput(true);
            byte[] body;
            if (pic == null) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                body = query.getBytes(StandardCharsets.UTF_8);
            } else {
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                body = multipart(params.getParams(), pic);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        // Sends the request if it has not gone yet, then blocks until the status line arrives.
        int code = connection.getResponseCode();
        // The error stream can be null, for example when there is no body; the next line turns
        // that case into an empty answer.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String answer = in == null ? "" : new String(read(in), StandardCharsets.UTF_8);
            // Any 2xx other than 200, such as 201, also throws, even though its body was read from
            // the input stream.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + ": " + answer);
            }
            return answer;
        }
    }

    /** The URL on the host that manufacture.backend names, or the URL itself when it names none. */
    public static String hostOf(String url) {
        String backend = System.getProperty("manufacture.backend");
        if (backend == null || backend.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return backend + (path < 0 ? "" : url.substring(path));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read blocks until it has at least one byte or reaches the end of the stream, so "> 0"
        // ends the loop exactly at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Joins key=value pairs with '&' in the map's iteration order, which for WeiboParameters is
     * insertion order. A null value is sent as empty, and URLEncoder turns a space into '+'.
     * Example: {a: "x y", b: null} gives "a=x+y&b=".
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private static byte[] multipart(Map<String, String> params, byte[] pic) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Values are written as raw UTF-8 text, not URL-encoded; a null value becomes an empty
            // part.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                    + (param.getValue() == null ? "" : param.getValue()) + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The picture always comes last, under the field name pic with the fixed file name
        // pic.jpg.
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.jpg\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(pic);
        // The "--" after the final boundary marks the end of the multipart body.
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
