/*
 * Both AdBiz calls share one path: the request is converted to its PB form, posted, and the PB
 * answer converted back, with init and query differing only in the operation name appended to the
 * path. post is public and static so the JSON request api reuses the same connection handling, and
 * on every successful answer it also records the server's time in TimeUtil.
 */
package com.mpaas.cdp.biz.impl;

import com.alipay.mcdp.biz.rpc.model.pb.SpaceQueryReqPB;
import com.alipay.mcdp.biz.rpc.model.pb.SpaceQueryRespPB;
import com.mpaas.cdp.biz.AdBiz;
import com.mpaas.cdp.biz.transport.PbConverter;
import com.mpaas.cdp.structure.SpaceQueryReq;
import com.mpaas.cdp.structure.SpaceQueryResp;
import com.mpaas.cdp.util.AdLog;
import com.mpaas.cdp.util.TimeUtil;
import com.squareup.wire.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The ad server's RPC: the request goes as a PB message to the mobile gateway's operation, the
 * answer comes back as a PB message. The gateway is the host's (the system property
 * manufacture.backend points it elsewhere).
 */
public class RpcAdBizImpl implements AdBiz {

    private static final String GATEWAY = "https://mobilegw.example";
    /**
     * An operation name becomes the last path segment, e.g. query posts to
     * /mcdp/rpc/mcdp.space.query.
     */
    static final String OPERATION_INIT = "mcdp.space.init";
    static final String OPERATION_QUERY = "mcdp.space.query";

    @Override
    public SpaceQueryResp initialSpaceInfo(SpaceQueryReq spaceQueryReq) {
        return call(OPERATION_INIT, spaceQueryReq);
    }

    @Override
    public SpaceQueryResp queryBySpaceCode(SpaceQueryReq spaceQueryReq) {
        return call(OPERATION_QUERY, spaceQueryReq);
    }

    /** null when the server cannot be reached or answers an error. */
    private static SpaceQueryResp call(String operation, SpaceQueryReq spaceQueryReq) {
        SpaceQueryReqPB reqPB = PbConverter.convert2SpaceQueryReqPB(spaceQueryReq);
        try {
            byte[] answer = post("/mcdp/rpc/" + operation, "application/protobuf", reqPB.toByteArray());
            return PbConverter.convert2SpaceQueryResult(Message.parseFrom(answer, SpaceQueryRespPB.class));
        } catch (IOException e) {
            AdLog.e("rpc " + operation, e);
            return null;
        }
    }

    /**
     * Posts the body to the path on the gateway and returns the answer; the server's clock (the
     * answer's Date) is what the ads' time-sensitive rules go by.
     */
    public static byte[] post(String path, String contentType, byte[] body) throws IOException {
        // When the manufacture.backend property is set it replaces only the base; the path is
        // appended either way.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("manufacture.backend", GATEWAY) + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Any status other than 200 becomes an IOException carrying the path and code, so
            // callers handle a single failure type.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + " answered " + connection.getResponseCode());
            }
            // getDate is 0 when the answer has no Date header, so the server time is updated only
            // from a real date.
            if (connection.getDate() > 0) {
                TimeUtil.setServerTime(connection.getDate());
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop; the body is
                // copied in 8 KB chunks.
                while ((n = in.read(buffer)) > 0) {
                    answer.write(buffer, 0, n);
                }
            }
            return answer.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
