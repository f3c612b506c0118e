/*
 * Receives lifecycle callbacks for one file download from the transport layer and turns each into
 * a local broadcast and, when enabled, a status-bar notification. The constructor works out where
 * the finished file should live and builds the notification. onPreExecute, onProgressUpdate,
 * onPostExecute, onFailed and onCancelled then each send an intent tagged with a status string,
 * and the last three also move the file, finish the notification, or remove it. The request, the
 * two paths, lastProgress and the notification are per-instance state, while the notification id
 * counter is static and shared by all instances.
 */
package com.alipay.mobile.android.security.upgrade.download.normal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.android.security.upgrade.R;
import com.alipay.mobile.android.security.upgrade.util.ResourcesUtil;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.transport.Request;
import com.alipay.mobile.common.transport.Response;
import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.common.utils.FileUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;

import java.io.File;

public class UpgradeExternalDownloadCallback implements TransportCallback {
    private static final String TAG = "DOWNLOAD";
    /**
     * Static counter that hands out notification ids so concurrent downloads do not overwrite each
     * other's notification; it wraps back to 1688 once it passes 100000.
     */
    private static int nextNotifyId = 1688;

    private UpgradeDownloadRequest request;

    /**
     * Keeps 1688 when initNotification returns early, in which case no notification is ever posted
     * under it.
     */
    private int notifyId = 1688;
    private Notification notification;
    private int lastProgress = 0;
    /**
     * Minimum progress jump, in percentage points, between broadcasts when the running
     * notification is off.
     */
    private static final int MIN_NOTIFY_STEP = 30;
    private NotificationManager notificationManager;

    private String downloadPath = null;
    private String targetPath = null;

    private static final String NOTIFY_TAG = "DOWNLOAD";
    private String mNotificationChannelId = "upgrade_notification_channel";

    private MicroApplicationContext context;
    private LocalBroadcastManager broadcastManager;

    public UpgradeExternalDownloadCallback(UpgradeDownloadRequest request, String path) {
        context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        broadcastManager = LocalBroadcastManager.getInstance(LauncherApplicationAgent.getInstance()
            .getApplicationContext());
        // A failure here leaves notificationManager null, so the update, finish and cancel methods
        // skip their notification work.
        try {
            notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG,"notificationManager error!"+e.getMessage());
        }

        this.request = request;
        this.downloadPath = path;

        // Builds the final path from the download path's directory plus targetFileName; for
        // example, /data/dl/a.tmp with targetFileName app.apk gives /data/dl/app.apk. If there is
        // no slash past index 0, targetPath stays null.
        if (TextUtils.isEmpty(request.getTargetFileName())) {
            targetPath = path;
        } else {
            int index = path.lastIndexOf("/");
            if (index > 0) {
                targetPath = path.substring(0, index + 1) + request.getTargetFileName();
            }
        }

        initNotification(this.request);
    }

    /**
     * Posts the notification at 0% as soon as the download is queued, before any progress arrives.
     */
    public void onAddDownload() {
        this.updateNotificationProgress(0);
    }

    @Override
    public void onCancelled(Request transportRequest) {
        LoggerFactory.getTraceLogger().info(TAG, "取消下载");
        Intent intent = createIntent();
        intent.putExtra("status", "cancel");
        sendDownloadEvent(intent);

        this.cancelNotification();

        // Removes the partly written file at the download path; targetPath is left untouched.
        File file = new File(downloadPath);
        if (file.exists()) {
            file.delete();
        }

    }
    
    @Override
    public void onPostExecute(Request transportRequest, Response response) {
        LoggerFactory.getTraceLogger().info(TAG, "下载完成, downloadpath:" + downloadPath + ",targetpath:" + targetPath);
        // Tries copy-then-delete first and falls back to rename; if both fail, targetPath is reset
        // so the finish broadcast's filePath points at the file that actually exists.
        if (!downloadPath.equals(targetPath)) {
            File orig = new File(downloadPath);
            File tg = new File(targetPath);
            if (FileUtils.copyFile(orig, tg)) {
                orig.delete();
            } else {
                boolean rename = orig.renameTo(tg);
                if (!rename) {
                    targetPath = downloadPath;
                }
            }
        }
        Intent intent = createIntent();
        intent.putExtra("status", "finish");
        sendDownloadEvent(intent);
        this.downloadFinishNotification();
    }

    @Override
    public void onPreExecute(Request transportRequest) {
        LoggerFactory.getTraceLogger().info(TAG, "准备下载");
        Intent intent = createIntent();
        intent.putExtra("status", "prepare");
        sendDownloadEvent(intent);
    }

    @Override
    public void onProgressUpdate(Request transportRequest, double percent) {
        if(this.request.isNeedProgress()) {
            // percent arrives as a fraction and is truncated to a whole percentage, so 0.457
            // becomes 45.
            notifyProgress((int)(percent*100));
        }
    }

    @Override
    public void onFailed(Request transportRequest, int code, String msg) {
        LoggerFactory.getTraceLogger().info(TAG, "下载失败:" + msg + ",code:" + code);
        Intent intent = createIntent();
        intent.putExtra("status", "fail");
        intent.putExtra("errorCode", code);
        intent.putExtra("errorMsg", msg);
        sendDownloadEvent(intent);
        this.downloadFailedNotification();
    }


    private void sendDownloadEvent(Intent intent) {
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Every broadcast shares this action and carries the URL, the whole request as a Parcelable
     * and the current targetPath; callers add only the status and its details.
     */
    private Intent createIntent() {
        Intent intent = new Intent("com.alipay.android.EXT_DOWNLOAD_EVENT_FILTER");
        intent.putExtra("downloadUrl", request.getDownloadUrl());
        intent.putExtra("downloadRequest", request);
        intent.putExtra("filePath", targetPath);
        return intent;
    }

    private void notifyProgress(int percent) {
        // With the running notification on, any rise in progress is reported; with it off, only
        // rises of more than 30 points are. For example, from lastProgress 0 the first event comes
        // at 31, and the next needs more than 61. Values 0 and 100 are never sent here, because
        // onPostExecute reports completion.
        int minStep = 0;
        if(!request.isShowRunningNotification()) {
            minStep = MIN_NOTIFY_STEP;
        }
        if((percent - lastProgress) > minStep && percent > 0 
            && percent < 100) {
            Intent intent = createIntent();
            intent.putExtra("status", "downloading");
            intent.putExtra("progress", percent);
            sendDownloadEvent(intent);
            this.updateNotificationProgress(percent);
            // Updated only when an event was sent, so each step is measured from the last reported
            // value, not the last received one.
            lastProgress = percent;
        }
    }

    private void updateNotificationProgress(int percent) {
        if(notification != null && notificationManager != null) {
            // Edits the RemoteViews held by the notification and reposts it under the same tag and
            // id, which replaces the previous state in place.
            final String downloadText = ResourcesUtil.getString(R.string.openplatform_exdownload_percent_title);
            notification.contentView.setTextViewText(this.getResourceId("id", "progress_text"), downloadText + percent
                + "%");
            notification.contentView.setProgressBar(this.getResourceId("id", "download_process_bar"), 100, percent, false);
            notificationManager.notify(NOTIFY_TAG, notifyId, notification);
            LoggerFactory.getTraceLogger().info(TAG, "下载：" + percent + "%,notifyId:" + notifyId);
        }
    }

    private void downloadFailedNotification() {
        if(notification != null) {
            this.cancelNotification();
        }
    }

    private void initNotification(UpgradeDownloadRequest request) {
        // Both flags must be true for a notification to exist; otherwise notification stays null
        // and the update, finish and cancel paths do nothing.
        if(!request.isShowRunningNotification() || !request.isShowDefaultNotification()) {
            return;
        }
        if (nextNotifyId > 100000) {
            nextNotifyId = 1688;
        }
        // Each notifying instance takes the next id. It serves as the notification id and also as
        // the cancel PendingIntent's request code, so each download's cancel button targets its
        // own URL.
        notifyId = nextNotifyId++;

        Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
        builder.setTicker(ResourcesUtil.getString(R.string.openplatform_exdownload) + request.getTitle());

        RemoteViews contentView = new RemoteViews(context.getApplicationContext().getPackageName(), this.getResourceId("layout", "download_progress"));
        contentView.setProgressBar(this.getResourceId("id","download_process_bar"), 100, 0, false);

        contentView.setTextViewText(this.getResourceId("id","download_process_title_txt"), request.getTitle());

        int iconId = context.getApplicationContext().getApplicationInfo().icon;

        Bitmap appIcon = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), iconId);
        contentView.setImageViewBitmap(this.getResourceId("id","about_process_icon"), appIcon);

        // The cancel button sends a cancel command with this download's URL to the download intent
        // service.
        Intent intentCancel = new Intent(context.getApplicationContext(),
                                         UpgradeExternalDownloadIntentService.class);
        intentCancel.putExtra("command", "cancel");
        intentCancel.putExtra("downloadUrl", request.getDownloadUrl());
        PendingIntent cancelIntent = PendingIntent.getService(context.getApplicationContext(),
                                                               notifyId, intentCancel,
                                                               PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        contentView.setOnClickPendingIntent(this.getResourceId("id","update_cancel_btn"), cancelIntent);

        int smallIconId = this.getResourceId("drawable","download_icon");
        builder.setSmallIcon(smallIconId);
        // Android 8.0 and later require a channel; it is created with low importance, so progress
        // updates make no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "mpaas";
            NotificationChannel channel =new NotificationChannel(mNotificationChannelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(mNotificationChannelId);
        }
        notification = builder.getNotification();

        Intent intent = new Intent();
        // Below Ice Cream Sandwich, tapping the notification sends a cancel command that asks for
        // confirmation; on newer versions the content intent wraps an empty Intent.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            intent = new Intent(context.getApplicationContext(),
                                UpgradeExternalDownloadIntentService.class);
            intent.putExtra("command", "cancel");
            intent.putExtra("downloadUrl", request.getDownloadUrl());
            intent.putExtra("request", this.request);
            intent.putExtra("cancelDownloadConfirm", "true");
        }
        PendingIntent contentIntent = PendingIntent.getService(context.getApplicationContext(), 0, intent,
                                                   PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notification.contentIntent = contentIntent;
        notification.contentView = contentView;
    }

    private void downloadFinishNotification() {
        if(notification != null && notificationManager != null) {
            final String downloadfinished = context.getApplicationContext().getResources().getString(
                R.string.openplatform_exdownload_finished);
            final String downloadText = ResourcesUtil.getString(R.string.openplatform_exdownload_percent_title);
            // Shows the finished state once, then marks the notification auto-cancel and removes
            // it after cancelNotification's delay.
            notification.tickerText = downloadfinished;
            notification.contentView.setTextViewText(this.getResourceId("id","download_process_title_txt"), request.getTitle()
                + downloadfinished);
            notification.contentView.setTextViewText(this.getResourceId("id","progress_text"), downloadText + "100%");
            notification.contentView.setProgressBar(this.getResourceId("id","download_process_bar"), 100, 100, false);
            notificationManager.notify(NOTIFY_TAG, notifyId, notification);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            this.cancelNotification();
        }
    }

    private void cancelNotification() {
        if(notification != null && notificationManager != null) {
            try {
                // Waits three seconds on the calling thread so the final state stays visible
                // before the notification is removed; an interrupt only ends the wait early.
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                LoggerFactory.getTraceLogger().error(TAG, e.toString());
            }
            LoggerFactory.getTraceLogger().debug(TAG, "cancelNotification:" + notifyId);
            notificationManager.cancel(NOTIFY_TAG, notifyId);
        }
    }

    // Resource ids are looked up reflectively in the host app's R class
    private int getResourceId(String type, String name) {
        // Stays -1 if the R class or field cannot be found, and that value is passed straight to
        // the view setters.
        int id = -1;
        try {
            id = (Integer) Class.forName(context.getApplicationContext().getPackageName() + ".R$" + type)
                .getDeclaredField(name).get(null);
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, e);
        }
        return id;
    }

}
