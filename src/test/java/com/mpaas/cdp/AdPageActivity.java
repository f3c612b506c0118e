/*
 * Serves as a plain framework activity that hosts the ad tests. Its content is an empty
 * FrameLayout, so every view found under android.R.id.content comes from the ad service.
 */
package com.mpaas.cdp;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.alipay.mobile.framework.app.ui.BaseActivity;

/** A native page of the framework (its ads are placed by the space's androidViewId, this class). */
public class AdPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
