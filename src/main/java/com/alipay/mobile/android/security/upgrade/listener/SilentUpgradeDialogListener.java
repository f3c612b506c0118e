/*
 * Handles the two buttons of the silent-upgrade dialog. Install stores the newest version in the
 * disk cache, then either shows a progress dialog and starts a forced download for status 203 or
 * 206, or installs the APK already saved for the upgrade version. Later records an ignored version
 * for status 202 and raises the update notification. Each handled button first writes a monitor
 * log carrying the upgrade version, and every click ends by re-initialising the update service's
 * dialog.
 */
package com.alipay.mobile.android.security.upgrade.listener;

import android.content.DialogInterface;
import android.os.Bundle;

import com.alipay.mobile.android.security.upgrade.R;
import com.alipay.mobile.android.security.upgrade.log.LoggerUtils;
import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.android.security.upgrade.service.UpdateServices;
import com.alipay.mobile.android.security.upgrade.util.ResourcesUtil;
import com.alipay.mobile.android.security.upgrade.util.UpdateUtils;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.service.common.DiskCacheService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * 软件升级 静默Dialog的回调监听<br>
 * 点击强制弹出进度框 显示等待 然后开始下载更新
 *
 */
public class SilentUpgradeDialogListener implements DialogInterface.OnClickListener {

	private static final String	 TAG			= "SilentUpgradeDialogListener";
	private UpdateServices		 updateServices;
	private ClientUpgradeRes	 updateRes		= null;
	private DiskCacheService	 mDiskCacheService;

	/**
	 * Looks up the disk cache service once, from the launcher's micro-application context, so the
	 * install and later paths both write through this one instance.
	 */
	public SilentUpgradeDialogListener(ClientUpgradeRes updateRes, UpdateServices updateServices) {
		this.updateRes = updateRes;
		this.updateServices = updateServices;
		this.mDiskCacheService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
				.findServiceByInterface(DiskCacheService.class.getName());
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other button value matches neither case but still reaches the dialog
		// re-initialisation below.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				LoggerFactory.getTraceLogger().debug(TAG, "silent user click install");
				LoggerUtils.writeUpdateMonitorLog("SILENT-UPGRADE", "HomeSilentUpgrade.install", "160201-02",
						"newversion", updateRes.upgradeVersion);
				startInstall();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				LoggerFactory.getTraceLogger().debug(TAG, "silent user click next time");
				LoggerUtils.writeUpdateMonitorLog("SILENT-UPGRADE", "HomeSilentUpgrade.cancel", "160201-03",
						"newversion", updateRes.upgradeVersion);
				later();
				break;
		}
		// Runs after either branch, and for unmatched button values too, so the update service
		// resets its dialog on every click.
		updateServices.reInitUpdateDialog();
	}

	public void startInstall() {
		// The lifetime 7*24*60*60L works out to 604800, which is seven days when counted in
		// seconds.
		mDiskCacheService.put(null, null, "update_version_key", updateRes.newestVersion.getBytes(),
				System.currentTimeMillis(), 7 * 24 * 60 * 60L, "txt");
		Bundle options = new Bundle();
		options.putString("update_version", updateRes.upgradeVersion);
		int resultStatus = updateRes.resultStatus;
		// Status 203 or 206 takes the forced path with the forced flag true. Any other status, for
		// example 202, falls to the else branch and installs the local package instead of
		// downloading.
		if (resultStatus == 203 || resultStatus == 206) {

			// 强制更新
			MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
			context.showProgressDialog(ResourcesUtil.getString(R.string.about_update_force_process));
			updateServices.update(updateRes.downloadURL, updateRes.fullMd5, true, options);
		} else {
			UpdatePackageManager manager = UpdatePackageManager.getInstance();
			// The path is looked up by upgradeVersion rather than newestVersion, so it points at
			// the package the manager saved under that version.
			String path = manager.getUpgradeApkFilePath(updateRes.upgradeVersion);
			UpdateUtils.installApk(path);
		}
	}

	/**
	 * 用户在静默Dialog中点击了「稍后更新」
	 * <ul>
	 * <li>如果状态为202，则记录被忽略的版本
	 * <li>然后发出更新通知
	 * </ul>
	 */
	public void later() {
		// Only status 202 records the ignored version. A failed write is logged and swallowed, so
		// the notification below is still sent.
		if (updateRes.resultStatus == 202) {
			try {
				// 把忽略的版本写入磁盘缓存
				mDiskCacheService.put(null, null, "about_ignore_update_version", updateRes.newestVersion.getBytes(),
						System.currentTimeMillis(), 7 * 24 * 60 * 60L, "txt");
			} catch (Exception e) {
				LoggerFactory.getTraceLogger().error(TAG, "silent later() 202 存储异常", e);
			}
		}
		UpdateUtils.updateNotify();
	}
}
