/*
 * Construction launches the app, then looks up ShareService through the host's context and
 * registers one action listener that records each outcome as a string in heard. The static helpers
 * change the Robolectric package manager of the single running app, so packages must be installed
 * before the share that looks for them. share, awaitSent, weixinReplies and reply all drive the
 * app through runner.settle and read runner.outside, the intents that left the app; share compares
 * its size before and after.
 */
package com.alipay.android.shareassist;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.ShareService;
import com.galdarix.smart.manufacture.AppRunner;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device of the share tests: the app started (its login screen on top), the other apps as
 * packages on the package manager, the share service found through the host, and what its
 * action listener heard ("complete 8", "exception 8 1001").
 */
class ShareDevice {
    /**
     * WeChat's package name, used by installWeixin.
     */
    static final String WEIXIN = "com.tencent.mm";

    /**
     * Collects in outside every intent the app sends to another app; settle lets the app run.
     */
    final AppRunner runner = new AppRunner();
    final ShareService service;
    /**
     * Tests poll it inside AppRunner.waitFor while the app adds to it, and a copy-on-write list
     * tolerates reads during adds.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();

    ShareDevice() {
        // The service is found through the app this launches, so launching comes first.
        runner.launch();
        service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .getExtServiceByInterface(ShareService.class.getName());
        service.setShareActionListener(new ShareService.ShareActionListener() {
            @Override
            public void onComplete(int shareType) {
                heard.add("complete " + shareType);
            }

            @Override
            public void onException(int shareType, ShareException exception) {
                // The status code, not the message, is recorded, so tests compare only type and
                // status.
                heard.add("exception " + shareType + " " + exception.getStatusCode());
            }
        });
    }

    /** Puts another app on the device. */
    static void install(String packageName, int versionCode, Bundle metaData, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        info.signatures = signature == null ? null : new Signature[]{signature};
        shadowOf(AppRunner.app().getPackageManager()).installPackage(info);
    }

    /** An activity of another app that takes the action (if any) for the data types. */
    static void addActivity(String packageName, String className, String action, String... types) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = packageName;
        info.name = className;
        info.exported = true;
        ShadowPackageManager packageManager = shadowOf(AppRunner.app().getPackageManager());
        packageManager.addOrUpdateActivity(info);
        // With no action only the activity is registered, reachable by explicit component name, as
        // the Weibo SSO activity is.
        if (action == null) {
            return;
        }
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity starts match only filters with CATEGORY_DEFAULT, so without it no
        // activity would resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String type : types) {
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                // A malformed type is rethrown unchecked so callers need no throws clause.
                throw new IllegalArgumentException(e);
            }
        }
        packageManager.addIntentFilterForActivity(new ComponentName(packageName, className), filter);
    }

    /** WeChat, signed as WeChat is (the open SDK checks it), with the SDK level it serves. */
    static void installWeixin() {
        Bundle metaData = new Bundle();
        metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        // The expected signature is read reflectively from the SDK's own constant, so the install
        // matches whatever the SDK checks.
        String signature = ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(ShareDevice.class.getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"),
                "WX_APP_SIGNATURE");
        install(WEIXIN, 1, metaData, new Signature(signature));
    }

    /**
     * Any field may be null; channelKeysReachTheirChannels shares a text with neither title nor
     * URL.
     */
    static ShareContent content(String type, String title, String text, String url) {
        ShareContent content = new ShareContent();
        content.setContentType(type);
        content.setTitle(title);
        content.setContent(text);
        content.setUrl(url);
        return content;
    }

    /** Shares through the service, lets the app run; returns what went to another app, or null. */
    Intent share(ShareContent content, int shareType) {
        // Counting first lets a share that sends nothing return null even when earlier shares left
        // intents in outside; if one share sends several, only the last is returned.
        int sent = runner.outside.size();
        // Biz is always "test"; tests that need another biz call silentShare directly.
        service.silentShare(content, shareType, "test");
        runner.settle();
        return runner.outside.size() > sent ? runner.outside.get(runner.outside.size() - 1) : null;
    }

    /** Runs the app until it has sent count intents to other apps (it waits for the network); returns the last. */
    Intent awaitSent(int count) {
        // settle runs on every poll so the app keeps working while the test waits; count is
        // 1-based, so awaitSent(1) returns outside.get(0).
        AppRunner.waitFor(() -> runner.settle() != null && runner.outside.size() >= count);
        return runner.outside.get(count - 1);
    }

    /** WeChat's reply: it starts the app's WeChat entry with the response; the app runs. */
    void weixinReplies(BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response writes its fields into the bundle, and the token key entry is added beside
        // them.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = AppRunner.app().getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // The SDK's own sender delivers the message to this app's package; settling then lets the
        // entry handle it.
        MMessageActV2.send(AppRunner.app(), args);
        runner.settle();
    }

    /** Another app's reply: it starts the app's entry with the extras; the app runs. */
    void reply(String entry, Bundle extras) {
        // Starting an activity from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        AppRunner.app().startActivity(new Intent().setClassName(AppRunner.app(), entry).putExtras(extras)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        runner.settle();
    }
}
