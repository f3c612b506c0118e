package com.galdarix.smart.manufacture;

import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.SPUtils;
import com.galdarix.smart.manufacture.base.BaseActivity;
import com.galdarix.smart.manufacture.manager.LoginUserManager;
import com.galdarix.smart.manufacture.utils.LogUtil;

public class SplashActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Goes to MainActivity if a user is stored, otherwise to LoginActivity, after the splash has
     * shown for a second. finish() keeps this screen out of the back stack.
     */
    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        Intent intent= new Intent(this,LoginActivity.class);
        if (LoginUserManager.getInstance().currentUser() != null) {
            String appID = SPUtils.getInstance().getString("APP_ID","");
            LogUtil.e("appId: " + appID);
            intent = new Intent(this,MainActivity.class);
        }
        Intent next = intent;
        getWindow().getDecorView().postDelayed(() -> {
            // left with Back before the second was up
            if (isFinishing()) {
                return;
            }
            startActivity(next);
            finish();
        }, 1000);
    }

    @Override
    protected void initData() {

    }

}
