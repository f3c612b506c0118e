/*
 * Handles the two buttons of the regular upgrade dialog. Update now records the newest version in
 * the disk cache, then starts a download through the update service. Statuses 203 and 206 add a
 * progress dialog and set the forced flag, while other statuses download with the flag false.
 * Update later records an ignored version for status 202 and raises the update notification. Both
 * buttons first report a click event: forced statuses go through LoggerUtils, and others build a
 * behaviour record that carries the connected Wi-Fi BSSID. Every click then re-initialises the
 * update service's dialog.
 */
package com.alipay.mobile.android.security.upgrade.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.alipay.mobile.android.security.upgrade.R;
import com.alipay.mobile.android.security.upgrade.log.LoggerUtils;
import com.alipay.mobile.android.security.upgrade.log.UserBehaviorIdEnum;
import com.alipay.mobile.android.security.upgrade.service.UpdateServices;
import com.alipay.mobile.android.security.upgrade.util.ResourcesUtil;
import com.alipay.mobile.android.security.upgrade.util.UpdateUtils;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.service.common.DiskCacheService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

/**
 * 软件升级 Dialog的回调监听处理
 *
 */
public class UpgradeDialogListener implements DialogInterface.OnClickListener {

	private static final String TAG = "UpgradeDialogListener";
	
	private UpdateServices		updateServices;
	private ClientUpgradeRes	updateRes	= null;
	private DiskCacheService mDiskCacheService ;
	
	/**
	 * Fetches the disk cache service from the launcher's micro-application context at
	 * construction, so later writes reuse it.
	 */
	public UpgradeDialogListener(ClientUpgradeRes updateRes, UpdateServices updateServices) {
		this.updateRes = updateRes;
		this.updateServices = updateServices;
		this.mDiskCacheService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
				.findServiceByInterface(DiskCacheService.class.getName());
	}

	/**
	 * 对话框的按钮事件监听
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The two checks are independent ifs, but a button value can match at most one of them. A
		// value matching neither only reaches the re-initialisation at the end.
		if (DialogInterface.BUTTON_POSITIVE == which) { // 立即更新
			reportClickEvent(updateRes, true);
			startDownload();
		}
		if (DialogInterface.BUTTON_NEGATIVE == which) { // 稍后更新
			reportClickEvent(updateRes, false);
			later();
			LoggerFactory.getTraceLogger().info(TAG, "普通弹框 用户取消，setDoSilentDownload true");
		}
		// Reached for every button value, so the update service's dialog state is reset after each
		// click.
		updateServices.reInitUpdateDialog();
	}

	/**
	 * 用户在更新的Dialog中点击了「立即更新」
	 * <ul>
	 * <li>如果是强制更新则显示等待不能取消 然后开始下载更新
	 * <li>如果不是强制更新则直接开始下载更新
	 * </ul>
	 */
    public void startDownload() {
        // A failed cache write is logged and ignored, so the download below still starts. The
        // lifetime 7*24*60*60L equals 604800, seven days in seconds.
        try {
            //将获取到的新版本存起来
            mDiskCacheService.put(null, null, "update_version_key", updateRes.newestVersion.getBytes(), System.currentTimeMillis(), 7*24*60*60L, "txt");
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "startDownload 存储异常" , e);
        }
        Bundle options = new Bundle();
        options.putString("update_version", updateRes.upgradeVersion);
        int resultStatus = updateRes.resultStatus;
        LoggerFactory.getTraceLogger().debug(TAG, "resultStatus = " + resultStatus);
        // Status 203 or 206 selects the forced path. For example, 205 takes the else branch and
        // calls update with the forced flag false and no progress dialog.
        if (resultStatus == 203 || resultStatus == 206) {
            // 强制更新
            MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
            // The false argument keeps the progress dialog on screen as a non-cancellable wait, as
            // the method comment describes.
            context.showProgressDialog(ResourcesUtil.getString(R.string.about_update_force_process), false, null);
            updateServices.update(updateRes.downloadURL, updateRes.fullMd5, true, options);

        } else {
            // 一般更新
            updateServices.update(updateRes.downloadURL, updateRes.fullMd5, false, options);

        }
    }

	/**
	 * 用户在更新的Dialog中点击了「稍后更新」
	 * <ul>
	 * <li>如果状态为202，则记录被忽略的版本
	 * <li>然后发出更新通知
	 * </ul>
	 */
	public void later() {
		// Only status 202 writes the ignored version. A storage failure is logged and the
		// notification below is still sent.
		if (updateRes.resultStatus == 202) {
			try {
				// 需要把忽略的版本写入磁盘缓存
				mDiskCacheService.put(null, null, "about_ignore_update_version", updateRes.newestVersion.getBytes(), System.currentTimeMillis(), 7*24*60*60L, "txt");
			} catch (Exception e) {
				LoggerFactory.getTraceLogger().error(TAG, "later() 202 存储异常", e);
			}
		}
		UpdateUtils.updateNotify();
	}
	
    /**
     * A null response logs nothing. Forced statuses log one behaviour event whatever button was
     * clicked, while other statuses record now or later in param1.
     */
    private void reportClickEvent(ClientUpgradeRes updateRes, boolean clickPositiveBtn) {
        if (updateRes != null) {
        	int resultStatus = updateRes.resultStatus;
        	if(203 == resultStatus || 206 == resultStatus) {
        		//强制升级
        		LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.CLICKED, "ForceUpgradeAfterLogin.install", "UC-QZSJ-160201-02", "", "newversion", updateRes.upgradeVersion);
            	
        	} else {
            	Behavor behavorInfo = new Behavor();
    			behavorInfo.setUserCaseID("MM-0104-1");
    			behavorInfo.setSeedID("upgrade");
    		    behavorInfo.setParam2("-");
    		    // param3 receives the BSSID of the current Wi-Fi connection, or null when it can't
    		    // be read.
    		    behavorInfo.setParam3(getWifiMac());
            	behavorInfo.addExtParam("newversion", updateRes.upgradeVersion);
            	if(clickPositiveBtn){
            		behavorInfo.setParam1("now");	//更新
            		LoggerFactory.getBehavorLogger().click(behavorInfo);
            	} else {
            		behavorInfo.setParam1("later"); 
            		LoggerFactory.getBehavorLogger().click(behavorInfo);
            	}
        	}
        }
    }
    
    /**
     * Reads the BSSID from the Wi-Fi manager's connection info. It returns null when there is no
     * connection info, or when the lookup throws, for example because the service cast fails.
     */
    private String getWifiMac() {
	    try {
	    	WifiManager mgr = (WifiManager) LauncherApplicationAgent.getInstance().getSystemService(Context.WIFI_SERVICE);
	    	WifiInfo info = mgr.getConnectionInfo();
	    	if (info != null) {
	    		return info.getBSSID();
	    	}
	    } catch (Exception t) {
	    	LoggerFactory.getTraceLogger().error("StackTrace", t);
	    }
	    return null;
    }
}
