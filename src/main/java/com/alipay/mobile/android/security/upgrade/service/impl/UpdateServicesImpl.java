/*
 * Keeps the upgrade result to show, the dialog, and the page it sits on. showUpgradeDialog stores
 * the result first, then shows a dialog only when none is up on a live page and the top page is
 * allowed. It picks the install or download wording and listener by whether the package file
 * exists. update queues a notified download; its callback installs a file whose MD5 matches, or
 * deletes it and offers showRetryDialog, which calls update again. reInitUpdateDialog, also run on
 * destroy, clears all three fields.
 */
package com.alipay.mobile.android.security.upgrade.service.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.mobile.android.security.upgrade.R;
import com.alipay.mobile.android.security.upgrade.config.UpgradeConfig;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadCallback;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadRequest;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeExternalDownloadManager;
import com.alipay.mobile.android.security.upgrade.listener.SilentUpgradeDialogListener;
import com.alipay.mobile.android.security.upgrade.listener.UpgradeDialogListener;
import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.android.security.upgrade.service.UpdateServices;
import com.alipay.mobile.android.security.upgrade.util.ResourcesUtil;
import com.alipay.mobile.android.security.upgrade.util.SharePreferenceUtil;
import com.alipay.mobile.android.security.upgrade.util.UpdateUtils;
import com.alipay.mobile.common.info.AppInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.service.common.DiskCacheService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

import java.io.File;
import java.util.Arrays;

/**
 * The upgrade dialog (update_common_dialog) and the download of a new version. When the package of
 * the version is already downloaded, the dialog offers to install it (SilentUpgradeDialogListener),
 * else to download it (UpgradeDialogListener). A forced upgrade (203, 206) can't be put off.
 * All runs on the main thread.
 */
public class UpdateServicesImpl extends UpdateServices {
    private static final String TAG = "UpdateServicesImpl";

    private ClientUpgradeRes mUpgradeRes;
    private Dialog mDialog;
    // the page the dialog is shown on
    private Activity mDialogActivity;

    @Override
    public void showUpgradeDialog(ClientUpgradeRes res) {
        // && binds tighter than ||, so a 202 result is dropped only when its newestVersion equals
        // the stored ignored version. With no ignored version, equals(null) is false, so the
        // result still shows.
        if (res == null || res.resultStatus == 202 && res.newestVersion.equals(ignoredVersion())) {
            return;
        }
        // The result is kept before the checks below, so a result that can't be shown now is still
        // there for UpgradeBroadcastReceiver to retry on the next page resume or destroy.
        mUpgradeRes = res;
        // A dialog still showing on a live page blocks a second one; one whose page is finishing
        // is replaced on the new top page.
        if (mDialog != null && mDialog.isShowing() && !mDialogActivity.isFinishing()) {
            return;
        }
        Activity top = getMicroApplicationContext().getTopActivity().get();
        String[] alertPages = UpgradeConfig.getInstance().getCanAlertPages();
        // A null alert list allows every page; a non-null list must contain the top activity's
        // fully qualified class name.
        if (top == null || alertPages != null && !Arrays.asList(alertPages).contains(top.getClass().getName())) {
            return;
        }
        boolean force = res.resultStatus == 203 || res.resultStatus == 206;
        // The install wording is used when upgrade_VERSION.apk already exists, e.g. after a silent
        // download, so this path must stay the one UpgradeSilentDownloadServiceImpl writes.
        boolean downloaded = new File(UpdatePackageManager.getInstance().getUpgradeApkFilePath(res.upgradeVersion)).isFile();
        DialogInterface.OnClickListener listener = downloaded ? new SilentUpgradeDialogListener(res, this) : new UpgradeDialogListener(res, this);
        Dialog dialog = new Dialog(top, R.style.mp_aliupgrade_updateCommonDialogTheme);
        dialog.setContentView(R.layout.update_common_dialog);
        // A forced dialog can't be closed by back or an outside touch and hides its cancel button
        // below, so only the confirm action is left.
        dialog.setCancelable(!force);
        ((TextView) dialog.findViewById(R.id.update_title_tv)).setText(String.format(ResourcesUtil.getString(
                downloaded ? R.string.silent_update_find_new_version : R.string.about_update_find_new_version), res.newestVersion));
        ((TextView) dialog.findViewById(R.id.update_msg_tv)).setText(downloaded ? R.string.silent_update_default_desc : R.string.client_update_desc);
        TextView confirm = dialog.findViewById(R.id.update_confirm_tv);
        confirm.setText(downloaded ? R.string.silent_update_install : R.string.about_update_now);
        confirm.setOnClickListener(v -> listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        TextView cancel = dialog.findViewById(R.id.update_cancel_tv);
        cancel.setText(downloaded ? R.string.silent_update_next_time : R.string.about_update_next_time_to_choice);
        cancel.setVisibility(force ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
        // On a non-forced dialog, back or an outside touch counts as the negative button, so the
        // listener handles it like a tap on cancel.
        dialog.setOnCancelListener(d -> listener.onClick(d, DialogInterface.BUTTON_NEGATIVE));
        // The dialog and its page are stored before show, so the check above can later tell
        // whether it is still on a live page.
        mDialog = dialog;
        mDialogActivity = top;
        dialog.show();
    }

    private String ignoredVersion() {
        DiskCacheService diskCacheService = getMicroApplicationContext().findServiceByInterface(DiskCacheService.class.getName());
        // The ignored version is stored as bytes and turned into a String with the platform
        // default charset; a missing entry gives null.
        byte[] version = diskCacheService.get(null, "about_ignore_update_version");
        return version == null ? null : new String(version);
    }

    @Override
    public ClientUpgradeRes getUpgradeRes() {
        return mUpgradeRes;
    }

    @Override
    public void update(String url, String md5, boolean force, Bundle options) {
        String version = options.getString("update_version");
        // The target version and install mode are recorded before the download starts, so they are
        // kept even if it fails.
        SharePreferenceUtil.setClickUpgradeTargetVersion(version, force ? SharePreferenceUtil.FORCE_INSTALL : SharePreferenceUtil.NORMAL_INSTALL);
        UpgradeDownloadRequest request = new UpgradeDownloadRequest();
        request.setDownloadUrl(url);
        request.setTitle(getMicroApplicationContext().getApplicationContext().getApplicationInfo()
                .loadLabel(getMicroApplicationContext().getApplicationContext().getPackageManager()).toString());
        request.setShowRunningNotification(true);
        request.setTargetFileName(UpdatePackageManager.getInstance().getUpgradeApkFileName(version));
        UpgradeExternalDownloadManager downloadManager = getMicroApplicationContext().findServiceByInterface(UpgradeExternalDownloadManager.class.getName());
        downloadManager.addDownload(request, new UpgradeDownloadCallback() {
            @Override
            public void onFinish(UpgradeDownloadRequest request, String filePath) {
                // A forced update runs under the framework progress dialog (the retry path shows
                // it again), so that dialog is closed first on both outcomes before the installer
                // or retry dialog comes up.
                if (force) {
                    getMicroApplicationContext().dismissProgressDialog();
                }
                if (UpdateUtils.isMd5Match(filePath, md5)) {
                    // A good file resets the failure count and records the running app version
                    // before the installer is started.
                    SharePreferenceUtil.reInitDownloadFailedCount();
                    SharePreferenceUtil.setClickInstallCurrentVersion(AppInfo.getInstance().getmProductVersion());
                    UpdateUtils.installApk(filePath);
                } else {
                    LoggerFactory.getTraceLogger().error(TAG, "md5 mismatch: " + filePath);
                    // The mismatched file is deleted so it isn't taken as a downloaded package the
                    // next time the dialog is built.
                    new File(filePath).delete();
                    SharePreferenceUtil.recordDownloadMd5Failed();
                    showRetryDialog(url, md5, force, options);
                }
            }

            @Override
            public void onFailed(UpgradeDownloadRequest request, int code, String msg) {
                if (force) {
                    getMicroApplicationContext().dismissProgressDialog();
                }
                SharePreferenceUtil.recordDownloadFailed();
                showRetryDialog(url, md5, force, options);
            }
        });
    }

    /** Offers to download again (update_retry_dialog). */
    private void showRetryDialog(String url, String md5, boolean force, Bundle options) {
        // With no top page, the retry offer is dropped.
        Activity top = getMicroApplicationContext().getTopActivity().get();
        if (top == null) {
            return;
        }
        Dialog dialog = new Dialog(top, R.style.mp_aliupgrade_updateCommonDialogTheme);
        dialog.setContentView(R.layout.update_retry_dialog);
        dialog.findViewById(R.id.retry_dialog_confirm_btn_tv).setOnClickListener(v -> {
            dialog.dismiss();
            // A forced retry shows the non-cancelable progress dialog again before restarting,
            // which the callback dismisses on either outcome.
            if (force) {
                getMicroApplicationContext().showProgressDialog(ResourcesUtil.getString(R.string.about_update_force_process), false, null);
            }
            update(url, md5, force, options);
        });
        dialog.findViewById(R.id.retry_dialog_cancel_btn_tv).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void reInitUpdateDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // The fields are cleared even when no dialog is showing, so the next showUpgradeDialog
        // starts from nothing and getUpgradeRes returns null.
        mDialog = null;
        mDialogActivity = null;
        mUpgradeRes = null;
    }

    @Override
    protected void onCreate(Bundle params) {
    }

    @Override
    protected void onDestroy(Bundle params) {
        // Destroying the service closes any dialog and drops the reference to the page it was
        // shown on.
        reInitUpdateDialog();
    }
}
