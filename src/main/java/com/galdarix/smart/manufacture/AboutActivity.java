package com.galdarix.smart.manufacture;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.AppUtils;
import com.galdarix.smart.manufacture.base.BaseAppToolbarActivity;

/**
 * 关于
 */
public class AboutActivity extends BaseAppToolbarActivity {

    @BindView(R.id.tvAppName)
    TextView tvAppName;
    @BindView(R.id.tvVersion)
    TextView tvVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setToolbarTitle(R.string.about);
        tvAppName.setText(R.string.app_name);
        tvVersion.setText(getString(R.string.version_name, AppUtils.getAppVersionName()));
    }

    @Override
    protected void initData() {

    }
}
