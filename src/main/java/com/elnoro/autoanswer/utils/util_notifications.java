/*
 * Posts and cancels this app's status-bar notifications by fixed id. Tapping a notification opens
 * either the dialer activity or the main activity. Posting again with the same id replaces the
 * earlier notification, and RemoveNotification takes it down.
 */
package com.elnoro.autoanswer.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.elnoro.autoanswer.MainActivity;
import com.elnoro.autoanswer.drivemode.DriveModeActivityDialer;

public class util_notifications {
    /**
     * Each kind of notification has its own id. showGeneralNotification also checks the dialer and
     * SMS-end ids to choose its behavior.
     */
    static public int DRIVE_MODE_NOTIFICATION_ID = 281281;
    static public int AUTO_SMS_NOTIFICATION_ID = 281282;
    static public int AUTO_WHISTLE_NOTIFICATION_ID = 281283;
    static public int DIALER_ID_NOTIFICATION_ID = 281284;
    static public int AUTO_SMS_END_NOTIFICATION_ID = 281285;

    public static void RemoveNotification(Context ctx, int id) {
        NotificationManager notificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public static void showGeneralNotification(Context ctx,
            String sCaption, String sMsg, int icon, int id) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) ctx
                .getSystemService(ns);

        long when = System.currentTimeMillis();
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx);

        CharSequence contentTitle = sCaption;
        CharSequence contentText = sMsg;

        PendingIntent contentIntent;
        // Only the dialer id opens DriveModeActivityDialer, and every other id opens MainActivity.
        // Both paths use request code 0 with FLAG_UPDATE_CURRENT, so a new post updates the extras
        // of a matching pending intent that already exists.
        if (id == DIALER_ID_NOTIFICATION_ID) {

            Intent notificationIntent = new Intent(ctx,
                    DriveModeActivityDialer.class);

            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.putExtra("", true);

            contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent notificationIntent = new Intent(ctx, MainActivity.class);

            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.putExtra("", true);

            contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Later builder calls override earlier ones. DEFAULT_LIGHTS replaces DEFAULT_ALL, so no
        // default sound or vibration is used, and setAutoCancel(false) overrides the earlier true.
        // The result is a silent, ongoing notification that stays after a tap.
        b.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(when)
                .setSmallIcon(icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setOngoing(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setAutoCancel(false)
                .setContentIntent(contentIntent);

        // The SMS-end notification alone is turned back into a normal one: a tap removes it, and
        // the user can swipe it away.
        if(id==AUTO_SMS_END_NOTIFICATION_ID){
            b.setAutoCancel(true)
            .setOngoing(false);


        }

        notificationManager.notify(id, b.build());
    }

}
