/*
 * A screen with no layout that hands the intent it was started with to the share helper and closes
 * straight away.
 */
package com.galdarix.smart.manufacture.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.android.shareassist.WeixinResponseHelper;

/** The entry WeChat calls back into with its replies (shares, sign-in); the share module reports them. */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WeixinResponseHelper().receive(this);
        // an intent that is not WeChat's reply closes too
        finish();
    }
}
