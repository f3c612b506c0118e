/*
 * Meant to be called again for each progress value: every call builds a full notification and
 * posts it under the same id, which replaces the one already shown. On Android 8 and later the
 * channel is created on each call, and re-creating a channel with the same id does not add
 * another. cancleNotification removes a notification by the id it is given.
 */
package com.galdarix.smart.manufacture.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galdarix.smart.manufacture.R;

/**
 * The APK download's progress notification. Its id is R.mipmap.ic_launcher, the id the download's
 * failure path cancels.
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "apk_download";

    public static void showNotificationProgressApkDown(Context context, int progress) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.download_now), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setOnlyAlertOnce(true)
                .setOngoing(progress < 100)
                .setAutoCancel(true);
        manager.notify(R.mipmap.ic_launcher, builder.build());
    }

    public static void cancleNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
}
