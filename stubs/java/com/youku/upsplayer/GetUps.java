// Stand-in for the UPS client, written from its callers: it asks the video-info server for a video
// by a GET of <host>/ups/get.json with the request's fields as query parameters, and hands the
// parsed answer ({"data": VideoInfo}) and the connection's account to the callback, off the main
// thread. The server's host is the manufacture.backend setting when it is set (the backend
// stand-in), else the host it is given. No anti-theft key is made here.
package com.youku.upsplayer;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.youku.antitheftchain.interfaces.AntiTheftChainParam;
import com.youku.playerservice.data.request.HttpTask;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.UtAntiTheaftBean;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.request.NetworkParameter;
import com.youku.upsplayer.request.PlayVideoInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class GetUps {
    private final HttpTask httpTask;
    private String host;
    private AntiTheftChainParam antiTheftChainParam;

    public GetUps(Context context, HttpTask httpTask) {
        this.httpTask = httpTask;
    }

    public void setAntiTheftChainParam(AntiTheftChainParam param) {
        antiTheftChainParam = param;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /** The Host header and address of a request routed by address; the request here goes by name. */
    public void setReqHost(String reqHost) {
    }

    public void setReqIp(String reqIp) {
    }

    /** The server's answer format; this server has one. */
    public void setUpsType(int upsType) {
    }

    public void getUrlInfo(final PlayVideoInfo request, final Map<String, String> extra, final NetworkParameter parameter,
                           final IVideoInfoCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectStat stat = new ConnectStat();
                stat.utMsg = new UtAntiTheaftBean();
                stat.utMsg.utid = request.utid;
                stat.utMsg.psid = request.psid;
                stat.utMsg.ccode = request.ccode;
                VideoInfo videoInfo = null;
                try {
                    HttpURLConnection connection = httpTask.open(url(request, extra), parameter);
                    stat.response_code = connection.getResponseCode();
                    InputStream in = stat.response_code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    stat.rawUpsData = body.toString("UTF-8");
                    if (stat.response_code == 200) {
                        videoInfo = JSON.parseObject(stat.rawUpsData).getJSONObject("data").toJavaObject(VideoInfo.class);
                        stat.connect_success = true;
                    } else {
                        stat.errMsg = "HTTP " + stat.response_code;
                    }
                } catch (Exception e) {
                    stat.connect_success = false;
                    stat.errMsg = String.valueOf(e);
                }
                callBack.onGetVideoInfoResult(videoInfo, stat);
            }
        }, "GetUps").start();
    }

    private String url(PlayVideoInfo request, Map<String, String> extra) throws Exception {
        String server = System.getProperty("manufacture.backend");
        StringBuilder url = new StringBuilder(server != null ? server : host).append("/ups/get.json?");
        for (Field field : PlayVideoInfo.class.getFields()) {
            Object value = field.get(request);
            if (value != null) {
                url.append(field.getName()).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8")).append('&');
            }
        }
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                url.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
            }
        }
        return url.toString();
    }
}
