// Stand-in for the H5 container's web page activity. There is no web renderer here: it shows a
// plain title (the app id plus its offline package version, or the URL) and the start query, and
// holds the H5Page that JSAPI calls go through. The page counts as loaded once the activity is
// created, and resumed when the activity comes back (h5PageFinished, h5PageResume). It forwards
// activity results, the user's answers to permission requests, the back key and its pause and
// resume to the page.
package com.mpaas.nebula.adapter.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.util.H5Utils;
import com.mpaas.framework.adapter.api.MPFramework;

public class H5ContainerActivity extends Activity {

    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PARAMS = "params";

    private H5Page mH5Page;
    private boolean mResumedBefore;

    /** Starts the container for an app id or a URL, from the top activity if there is one. */
    public static void open(String appId, String url, Bundle params) {
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        Activity top = context.getTopActivity().get();
        Context from = top != null ? top : context.getApplicationContext();
        Intent intent = new Intent(from, H5ContainerActivity.class);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_URL, url);
        if (params != null) {
            intent.putExtra(EXTRA_PARAMS, params);
        }
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getIntent().getStringExtra(EXTRA_APP_ID);
        Bundle params = getIntent().getBundleExtra(EXTRA_PARAMS);
        String query = params != null ? params.getString("query") : null;

        String title = appId != null ? appId : getIntent().getStringExtra(EXTRA_URL);
        H5Service service = MPFramework.getExternalService(H5Service.class.getName());
        String version = service.getOfflineVersion(appId);
        if (version != null) {
            title += " (offline " + version + ")";
        }
        setTitle(title);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView tvTitle = new TextView(this);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setText(title);
        layout.addView(tvTitle);
        if (!TextUtils.isEmpty(query)) {
            TextView tvQuery = new TextView(this);
            tvQuery.setText("query: " + query);
            layout.addView(tvQuery);
        }
        setContentView(layout);

        mH5Page = new H5Page(this);
        mH5Page.finishLoading();
    }

    /** The page shown here (drive it with H5Page.callAction). */
    public H5Page getH5Page() {
        return mH5Page;
    }

    /** The back key goes to the page first (h5PagePhysicalBack); the page closes unless a plugin consumed it. */
    @Override
    public void onBackPressed() {
        if (!mH5Page.sendPageEvent("h5PagePhysicalBack")) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mH5Page.onWebViewResume();
        if (mResumedBefore) {
            mH5Page.sendPageEvent("h5PageResume");
        }
        mResumedBefore = true;
    }

    @Override
    protected void onPause() {
        mH5Page.onWebViewPause();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        H5ActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        H5Utils.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        if (mH5Page != null) {
            mH5Page.release();
        }
        super.onDestroy();
    }
}
