// Stand-in for the push SDK's message body bean, written from this app's callers: a JSON body
// {action, title, content, url}.
package com.alipay.pushsdk.data;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class BDataBean {

    private String action;
    private String title;
    private String content;
    private String url;

    /** Parses a message body; returns null when the body is not a JSON object. */
    public static BDataBean create(String body) {
        JSONObject json;
        try {
            json = JSON.parseObject(body);
        } catch (Exception e) {
            Log.e("BDataBean", "not a JSON body: " + body, e);
            return null;
        }
        if (json == null) {
            return null;
        }
        BDataBean bean = new BDataBean();
        bean.action = json.getString("action");
        bean.title = json.getString("title");
        bean.content = json.getString("content");
        bean.url = json.getString("url");
        return bean;
    }

    public String getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
