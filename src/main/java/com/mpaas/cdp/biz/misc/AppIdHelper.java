/*
 * Works out an app id for a page. It first finds the MicroApplication that owns the activity,
 * which only the framework's BaseActivity and BaseFragmentActivity types provide. The two
 * home-screen activity classes named in getAppId instead report the tag of their currently
 * selected tab. Every case that cannot be resolved gives an empty string, except a null activity
 * passed to the one-argument form, which returns null.
 */
package com.mpaas.cdp.biz.misc;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TabHost;

import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;

/**
 * 辅助类，负责获取当前页面所处的小程序ID
 * <p>
 */
public class AppIdHelper {


    /**
     * 获取页面的AppID
     *
     * @param activity
     * @return
     */
    public static String getAppId(Activity activity) {
        if (activity == null) {
            return null;
        }
        MicroApplication microApplication = getMicroAppByActivty(activity);
        return getAppId(activity, microApplication);

    }

    /**
     * 获取页面所处的小程序
     *
     * @param mActivity
     * @return
     */
    public static MicroApplication getMicroAppByActivty(Activity mActivity) {
        MicroApplication microApp = null;
        // Any other Activity type gives null, which the two-argument getAppId turns into an empty
        // string.
        if (mActivity instanceof BaseActivity) {
            microApp = ((BaseActivity) mActivity).getActivityApplication();
        } else if (mActivity instanceof BaseFragmentActivity) {
            microApp = ((BaseFragmentActivity) mActivity).getActivityApplication();
        }
        return microApp;
    }

    /**
     * 首页类页面取当前选中的Tab标签，其他页面取所属小程序的AppID
     */
    public static String getAppId(Activity activity, MicroApplication app) {
        if (activity == null) {
            return "";
        } else if (TextUtils.equals("com.eg.android.AlipayGphone.AlipayLogin", activity.getClass().getName())
                || TextUtils.equals("com.alipay.mobile.quinox.LauncherActivity", activity.getClass().getName())) {
            // For the home-screen activities the app argument is ignored; the value is the current
            // tab tag from android.R.id.tabhost, or "" if the layout has no tab host.
            TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
            return tabHost != null ? tabHost.getCurrentTabTag() : "";
        } else if (app == null) {
            return "";
        } else {
            // A MicroApplication with a null app id also yields "".
            String appId = app.getAppId();
            return appId == null ? "" : appId;
        }
    }
}
