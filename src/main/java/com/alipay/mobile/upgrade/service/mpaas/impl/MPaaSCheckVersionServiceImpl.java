package com.alipay.mobile.upgrade.service.mpaas.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.mobile.android.security.upgrade.service.UpdateServices;
import com.alipay.mobile.android.security.upgrade.util.SharePreferenceUtil;
import com.alipay.mobile.common.info.AppInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.upgrade.service.mpaas.MPaaSCheckVersionService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;
import com.blankj.utilcode.util.ConvertUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts the running version to the upgrade server (UPGRADE_HOST, or the URL of the system property
 * manufacture.backend when it is set) and reads its ClientUpgradeRes.
 */
public class MPaaSCheckVersionServiceImpl extends MPaaSCheckVersionService {
    private static final String TAG = "MPaaSCheckVersionService";
    private static final String UPGRADE_HOST = "https://upgrade.example";

    @Override
    public ClientUpgradeRes checkNewVersion() {
        try {
            String backend = System.getProperty("manufacture.backend");
            HttpURLConnection connection = (HttpURLConnection) new URL((TextUtils.isEmpty(backend) ? UPGRADE_HOST : backend) + "/upgrade/check").openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new JSONObject().put("productVersion", AppInfo.getInstance().getmProductVersion()).toString()
                            .getBytes(StandardCharsets.UTF_8));
                }
                JSONObject json;
                try (InputStream in = connection.getInputStream()) {
                    json = new JSONObject(ConvertUtils.inputStream2String(in, "UTF-8"));
                }
                ClientUpgradeRes res = new ClientUpgradeRes();
                res.resultStatus = json.getInt("resultStatus");
                res.newestVersion = json.optString("newestVersion", null);
                res.upgradeVersion = json.optString("upgradeVersion", null);
                res.downloadURL = json.optString("downloadURL", null);
                res.fullMd5 = json.optString("fullMd5", null);
                return res;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "checkNewVersion", e);
            return null;
        }
    }

    @Override
    public void startCheck() {
        new Thread(() -> {
            ClientUpgradeRes res = checkNewVersion();
            if (res != null && !TextUtils.isEmpty(res.downloadURL)
                    && SharePreferenceUtil.compareVersionIgnoreLength(res.newestVersion, AppInfo.getInstance().getmProductVersion()) > 0) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    UpdateServices updateServices = getMicroApplicationContext().findServiceByInterface(UpdateServices.class.getName());
                    updateServices.showUpgradeDialog(res);
                });
            }
        }, "upgrade-check").start();
    }

    @Override
    protected void onCreate(Bundle params) {
    }

    @Override
    protected void onDestroy(Bundle params) {
    }
}
