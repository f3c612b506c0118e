// Stand-in for the host's remote configuration service, written from its callers. There is no
// configuration server here: the keys and values are read once from the app's asset
// config-service.json ({key: value}).
package com.alipay.mobile.base.config;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.ext.ExternalService;

import java.io.InputStream;

public class ConfigService extends ExternalService {
    private JSONObject config;

    /** The value of the key, or null. */
    public synchronized String getConfig(String key) {
        if (config == null) {
            try (InputStream in = LauncherApplicationAgent.getInstance().getApplicationContext().getAssets().open("config-service.json")) {
                config = JSON.parseObject(in, JSONObject.class);
            } catch (Exception e) {
                Log.e("ConfigService", "cannot read config-service.json", e);
                config = new JSONObject();
            }
        }
        return config.getString(key);
    }

    @Override
    protected void onCreate(Bundle params) {
    }

    @Override
    protected void onDestroy(Bundle params) {
    }
}
