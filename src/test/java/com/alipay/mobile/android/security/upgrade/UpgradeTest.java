/*
 * Runs the upgrade module inside the launched app host against the local backend's upgrade
 * endpoint. It covers the version check service, the dialog shown after a login broadcast, the
 * download services and the final install intent. Tests steer the server through
 * runner.server.upgradeLbs.resultStatus: 204 by default, 203 for a forced upgrade, 202 for a
 * version that can be put off. Downloads advance only while started services run, so helpers poll
 * with AppRunner.waitFor. State between calls lives in SharePreferenceUtil, in the files under
 * UpdatePackageManager's paths and in the UpgradeConfig singleton.
 */
package com.alipay.mobile.android.security.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.android.security.upgrade.config.AppDataProvider;
import com.alipay.mobile.android.security.upgrade.config.UpgradeConfig;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadCallback;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadRequest;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeExternalDownloadManager;
import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.android.security.upgrade.service.UpdateServices;
import com.alipay.mobile.android.security.upgrade.util.SharePreferenceUtil;
import com.alipay.mobile.common.utils.MD5Util;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.upgrade.service.mpaas.MPaaSCheckVersionService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;
import com.galdarix.smart.manufacture.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The upgrade module as the framework host runs it, against the upgrade server of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private AppRunner runner;
    private MicroApplicationContext context;
    /**
     * Location of the package the backend serves for version 1.2.0. Check results and download
     * assertions compare against it.
     */
    private String apkUrl;

    @Before
    public void setUp() {
        runner = new AppRunner();
        runner.launch();
        // The launched framework's context, used to look up the module's services by interface
        // name.
        context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        apkUrl = runner.server.url() + "/files/manufacture-1.2.0.apk";
    }

    @After
    public void tearDown() {
        // UpgradeConfig is a singleton, so a host provider set by one test is cleared here before
        // the next test runs.
        UpgradeConfig.getInstance().setAppDataProvider(null);
        runner.stop();
    }

    /** A user logs in (a broadcast the module listens for); returns the upgrade dialog that the check shows. */
    private static Dialog loginDialog() {
        // The dialog appears asynchronously after this broadcast, so the helper polls until one is
        // shown and returns it.
        LocalBroadcastManager.getInstance(AppRunner.app()).sendBroadcast(new Intent("com.alipay.security.login"));
        AppRunner.waitFor(() -> AppRunner.shownDialog() != null);
        return AppRunner.shownDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the started services until the app asks the system to install a package; returns that intent. */
    private static Intent installIntent() {
        // Each poll first runs pending started services, where the download progresses, then peeks
        // without consuming. The get below then takes that same queued activity start.
        AppRunner.waitFor(() -> {
            AppRunner.runStartedServices();
            return shadowOf(AppRunner.app()).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(AppRunner.app()).getNextStartedActivity();
        // The package-archive MIME type shows this start is an install request, not some other
        // activity.
        assertEquals("application/vnd.android.package-archive", intent.getType());
        return intent;
    }

    private static File apk(String version) {
        // The file path depends only on the version string. Tests create or check packages there
        // directly.
        return new File(UpdatePackageManager.getInstance().getUpgradeApkFilePath(version));
    }

    private <T> T service(Class<T> type) {
        return context.findServiceByInterface(type.getName());
    }

    private static void runVersion(String versionName) {
        // Changes the versionName the package manager reports for the app itself, so a restart
        // sees the upgrade as done.
        shadowOf(AppRunner.app().getPackageManager()).getInternalMutablePackageInfo(AppRunner.app().getPackageName()).versionName = versionName;
    }

    @Test
    public void checkGetsTheNewVersionAndLoginShowsIt() {
        ClientUpgradeRes res = service(MPaaSCheckVersionService.class).checkNewVersion();
        // The server's default reply for this setup: status 204 with version 1.2.0 and the served
        // package URL.
        assertEquals(204, res.resultStatus);
        assertEquals("1.2.0", res.upgradeVersion);
        assertEquals(apkUrl, res.downloadURL);

        Dialog dialog = loginDialog();
        assertEquals("发现新版本 1.2.0", text(dialog, R.id.update_title_tv));
        assertEquals("立即更新", text(dialog, R.id.update_confirm_tv));
        // The cancel button is visible in this case. The forced-upgrade test expects it GONE.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_cancel_tv).getVisibility());
    }

    @Test
    public void nowDownloadsTheVersionAndInstallsIt() {
        Dialog dialog = loginDialog();
        dialog.findViewById(R.id.update_confirm_tv).performClick();
        // Confirming dismisses the dialog before the download begins.
        assertFalse(dialog.isShowing());

        installIntent();
        assertTrue(apk("1.2.0").isFile());
        // The target version and install type recorded here are what the restart test later relies
        // on to delete the package.
        assertEquals("1.2.0", SharePreferenceUtil.getTargetVersion());
        assertEquals(SharePreferenceUtil.NORMAL_INSTALL, SharePreferenceUtil.getUpgradeInstallType());
    }

    @Test
    public void forcedUpgradeCannotBePutOffAndWaitsInAProgressDialog() {
        runner.server.upgradeLbs.resultStatus = 203;
        Dialog dialog = loginDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.update_cancel_tv).getVisibility());
        // In a forced upgrade, back does not dismiss the dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.update_confirm_tv).performClick();
        // After confirming, the newest dialog is a ProgressDialog. It stays up until the install
        // intent appears, then closes.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        installIntent();
        assertFalse(progress.isShowing());
        assertEquals(SharePreferenceUtil.FORCE_INSTALL, SharePreferenceUtil.getUpgradeInstallType());
    }

    @Test
    public void optionalVersionPutOffIsNotShownAgain() {
        runner.server.upgradeLbs.resultStatus = 202;
        loginDialog().findViewById(R.id.update_cancel_tv).performClick();
        // Cancelling closes the dialog without replacement.
        assertNull(AppRunner.shownDialog());

        // Checking the same put-off version again shows nothing.
        service(UpdateServices.class).showUpgradeDialog(service(MPaaSCheckVersionService.class).checkNewVersion());
        assertNull(AppRunner.shownDialog());
        // a normal upgrade of that version still is
        runner.server.upgradeLbs.resultStatus = 204;
        service(UpdateServices.class).showUpgradeDialog(service(MPaaSCheckVersionService.class).checkNewVersion());
        assertNotNull(AppRunner.shownDialog());
    }

    @Test
    public void downloadedVersionIsOfferedForInstall() throws Exception {
        // A one-byte file at the version's path is enough for the dialog to offer installing
        // instead of downloading, as the title shows.
        apk("1.2.0").getParentFile().mkdirs();
        Files.write(apk("1.2.0").toPath(), new byte[]{1});
        Dialog dialog = loginDialog();
        assertEquals("新版本 1.2.0 已下载", text(dialog, R.id.update_title_tv));

        dialog.findViewById(R.id.update_confirm_tv).performClick();
        installIntent();
    }

    @Test
    public void failedDownloadOffersToRetry() {
        Bundle options = new Bundle();
        options.putString("update_version", "1.2.0");
        // The options name the version. The URL points to a file the server does not have, so the
        // download fails and a retry dialog follows, with the failure count at 1.
        service(UpdateServices.class).update(runner.server.url() + "/files/missing.apk", null, false, options);
        AppRunner.waitFor(() -> {
            AppRunner.runStartedServices();
            return AppRunner.shownDialog() != null;
        });
        assertEquals("新版本下载失败，是否重试？", text(AppRunner.shownDialog(), R.id.retry_dialog_content_tv));
        assertEquals(1, SharePreferenceUtil.getDownloadFailedCount());
    }

    /**
     * Records callbacks in arrival order as text, so a test can compare the whole sequence at
     * once.
     */
    private static class Heard implements UpgradeDownloadCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onPrepare(UpgradeDownloadRequest request) {
            events.add("prepare");
        }

        @Override
        public void onFinish(UpgradeDownloadRequest request, String filePath) {
            events.add("finish " + filePath);
        }

        @Override
        public void onFailed(UpgradeDownloadRequest request, int errorCode, String errorMsg) {
            events.add("fail " + errorCode + " " + errorMsg);
        }

        @Override
        public void onCancel(UpgradeDownloadRequest request) {
            events.add("cancel");
        }
    }

    /**
     * autoInstall is true, which is why a finished download here leads to an install intent.
     */
    private UpgradeDownloadRequest request(String url) {
        UpgradeDownloadRequest request = new UpgradeDownloadRequest();
        request.setDownloadUrl(url);
        request.setTitle("智造");
        request.setAutoInstall(true);
        return request;
    }

    @Test
    public void downloadIsReportedToItsCallerWithANotificationAndInstalled() {
        UpgradeExternalDownloadManager manager = service(UpgradeExternalDownloadManager.class);
        UpgradeDownloadRequest request = request(apkUrl);
        request.setShowRunningNotification(true);
        // The file lands in the download directory under this name. Its length, 125, is what the
        // server delivers for this URL according to the assertion below.
        request.setTargetFileName("app.apk");
        Heard heard = new Heard();
        manager.addDownload(request, heard);
        // Counts as downloading right after addDownload, before any service has run.
        assertTrue(manager.isDownloading(apkUrl));

        installIntent();
        File file = new File(UpdatePackageManager.getInstance().getDownloadDir(), "app.apk");
        assertEquals(Arrays.asList("prepare", "finish " + file.getAbsolutePath()), heard.events);
        assertEquals(125, file.length());
        assertFalse(manager.isDownloading(apkUrl));
        NotificationManager notifications = (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The running notification uses the app's download_progress layout.
        assertEquals(com.galdarix.smart.manufacture.R.layout.download_progress,
                shadowOf(notifications).getAllNotifications().get(0).contentView.getLayoutId());
    }

    @Test
    public void emptyUrlFailsAtOnce() {
        Heard heard = new Heard();
        // A blank URL fails synchronously with code 9999. The events are read with no waiting and
        // hold only that failure.
        service(UpgradeExternalDownloadManager.class).addDownload(request(" "), heard);
        assertEquals(Arrays.asList("fail 9999 下载地址无效，下载失败"), heard.events);
    }

    @Test
    public void cancelStopsTheDownloadAndDropsItsFile() throws Exception {
        UpgradeExternalDownloadManager manager = service(UpgradeExternalDownloadManager.class);
        Heard heard = new Heard();
        // the server answers nothing while the test holds it
        synchronized (runner.server) {
            manager.addDownload(request(apkUrl), heard);
            AppRunner.waitFor(() -> {
                AppRunner.runStartedServices();
                return heard.events.contains("prepare");
            });
            // Cancel is issued while the server is still held, so the transfer cannot finish
            // first. The services run and the short sleep happen before the server is released.
            manager.cancel(apkUrl);
            AppRunner.runStartedServices();
            Thread.sleep(500);
        }
        AppRunner.waitFor(() -> heard.events.contains("cancel"));
        // The partial file, named by the MD5 of the URL, is gone, and no install was started.
        assertFalse(new File(UpdatePackageManager.getInstance().getDownloadDir(), MD5Util.encrypt(apkUrl)).exists());
        assertNull(shadowOf(AppRunner.app()).peekNextStartedActivity());
    }

    /** What the host app tells the module: the user and the pages the dialog may show on. */
    private static class Host implements AppDataProvider {
        String user;
        String[] pages;

        public String[] getCanAlertPages() {
            return pages;
        }

        public String getCurrentUserId() {
            return user;
        }

        public String getUpgradeSyncBizName() {
            return null;
        }

        public Drawable getUpgradeDialogIcon() {
            return null;
        }
    }

    @Test
    public void dialogWaitsForAPageTheHostAllows() {
        Host host = new Host();
        // A page list without the current top activity holds the dialog back.
        host.pages = new String[]{"com.galdarix.smart.manufacture.MainActivity"};
        UpgradeConfig.getInstance().setAppDataProvider(host);
        service(UpdateServices.class).showUpgradeDialog(service(MPaaSCheckVersionService.class).checkNewVersion());
        assertNull(AppRunner.shownDialog());

        // Allowing the top activity's class, then sending the resume broadcast and idling the main
        // looper, lets the held dialog show.
        host.pages = new String[]{runner.top().getClass().getName()};
        LocalBroadcastManager.getInstance(AppRunner.app()).sendBroadcast(new Intent(MicroApplicationContext.ACTIVITY_RESUME));
        AppRunner.idle();
        assertNotNull(AppRunner.shownDialog());
    }

    @Test
    public void putOffVersionIsDownloadedSilentlyOnWifiWhenTheUserAllows() {
        Host host = new Host();
        host.user = "zhangwei";
        UpgradeConfig.getInstance().setAppDataProvider(host);
        ConnectivityManager connectivity = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is connected, one of the conditions for the silent download checked below.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The silent switch is stored per user: setting 0 for one user leaves another user reading
        // the default 1.
        SharePreferenceUtil.setUserSilentSwitchState(0);
        host.user = "lina";
        assertEquals(1, SharePreferenceUtil.getUserSilentSwitchState());
        host.user = "zhangwei";
        UpgradeExternalDownloadManager manager = service(UpgradeExternalDownloadManager.class);

        loginDialog().findViewById(R.id.update_cancel_tv).performClick();
        // With the switch at 0, putting off the version starts no download, even on Wi-Fi.
        assertFalse(manager.isDownloading(apkUrl));

        SharePreferenceUtil.setUserSilentSwitchState(1);
        loginDialog().findViewById(R.id.update_cancel_tv).performClick();
        // With the switch at 1, putting it off starts a background download of the same URL.
        assertTrue(manager.isDownloading(apkUrl));
        AppRunner.waitFor(() -> {
            AppRunner.runStartedServices();
            return !manager.isDownloading(apkUrl);
        });
        assertTrue(apk("1.2.0").isFile());
        // After the silent download, the next login offers the downloaded version for install.
        assertEquals("新版本 1.2.0 已下载", text(loginDialog(), R.id.update_title_tv));
    }

    @Test
    public void startAfterTheUpgradeDeletesThePackagesNoLongerNeeded() throws Exception {
        apk("1.2.0").getParentFile().mkdirs();
        Files.write(apk("1.2.0").toPath(), new byte[]{1});
        Files.write(apk("1.3.0").toPath(), new byte[]{1});
        // Records 1.2.0 as the version the user chose, and makes the app report that version as
        // current.
        SharePreferenceUtil.setClickUpgradeTargetVersion("1.2.0", SharePreferenceUtil.NORMAL_INSTALL);
        runVersion("1.2.0");

        // the app starts again, now at the version the user upgraded to
        LauncherApplicationAgent.getInstance().init(AppRunner.app());
        // On start, the package of the reached target version is deleted and the recorded target
        // is cleared. The 1.3.0 package is kept because it is not the recorded target.
        AppRunner.waitFor(() -> !apk("1.2.0").exists());
        assertEquals("", SharePreferenceUtil.getTargetVersion());
        assertTrue(apk("1.3.0").exists());
    }
}
