package com.galdarix.smart.manufacture;

import android.app.Application;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.blankj.utilcode.util.Utils;
import com.mpaas.mps.adapter.api.MPPush;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Utils.getApp() is the context of the database, the cache cleaner and the HTTP layer.
        Utils.init(this);
        LauncherApplicationAgent.getInstance().init(this);
        MPPush.init(this);
    }
}
