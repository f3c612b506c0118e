/*
 * Turns a push message bean into a system notification that shows the bean's title and content.
 * show picks the tap target from the bean's action: "0" opens the bean's URL with ACTION_VIEW, and
 * any other value, null included, opens MainActivity with extra from=1. On Android O and later it
 * builds with Notification.Builder on a channel it creates before posting; older versions use
 * NotificationCompat. Every call posts under notification id 1.
 */
package com.galdarix.smart.manufacture.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alipay.pushsdk.data.BDataBean;
import com.galdarix.smart.manufacture.MainActivity;
import com.galdarix.smart.manufacture.R;

public class NotificationHelper {
    /**
     * The channel created in show and the O+ builder both use this id; if they differed, the
     * notification would go to a channel that does not exist.
     */
    private static final String CHANNEL_ID = "channel_id";
    public static final String CHANEL_NAME="chanel_name";
    /**
     * Compared against BDataBean.getAction() by calling equals on the constant, so a null action
     * does not throw.
     */
    public static final  String WEB_ACTION="0";
    public static final String INTENT_ACTION="1";

    public static void show(Context context, BDataBean bDataBean){

        // 只在Android O之上需要渠道
        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // 渠道ID需与构建通知时使用的渠道ID一致
            notificationChannel = new NotificationChannel(CHANNEL_ID, CHANEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);

            //配置通知渠道的属性
            notificationChannel.enableLights(true);

// 设置通知出现时的闪光灯（如果 android 设备支持的话）
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(false);
        }

        Intent intent =new Intent();
        if (WEB_ACTION.equals(bDataBean.getAction())){
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(bDataBean.getUrl()));
        }else if (INTENT_ACTION.equals(bDataBean.getAction())){
            intent =new Intent(context, MainActivity.class);
            intent.putExtra("from", 1);
        }else {
            intent =new Intent(context, MainActivity.class);
            intent.putExtra("from", 1);
        }
        Notification  notification=null;
        //创建通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // PendingIntent request code 1 with FLAG_CANCEL_CURRENT cancels the previous intent,
            // so only the newest notification's tap target stays live.
            notification = new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle(bDataBean.getTitle())
                    .setContentText(bDataBean.getContent())
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    //点击通知的时候的意图
                    .setContentIntent(PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setAutoCancel(true)
                    .setTicker("hwork").build();
        }else {
            // Channels are not used before O, so the empty channel id has no effect there.
            notification = new NotificationCompat.Builder(context, "")
                    .setContentTitle(bDataBean.getTitle())
                    .setContentText(bDataBean.getContent())
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    //点击通知的时候的意图
                    .setContentIntent(PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setTicker("智造")
                    .setAutoCancel(true)
                    .build();
        }
        NotificationManager notificationManager = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before notify on O and later; calling create again with the same
        // id on each show is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            notificationManager.createNotificationChannel(notificationChannel);
        }
        // A fixed id means each new notification replaces the one shown before it instead of
        // adding another.
        int id = 1;
        notificationManager.notify(id, notification);
    }

}
