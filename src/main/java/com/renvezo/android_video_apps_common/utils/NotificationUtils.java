/*
 * Builds a notification from a title, a body, two icons, an auto-cancel flag and a tap intent,
 * then posts it. initBasicBuilder returns the configured builder so that callers can add to it
 * before building. showNotification builds that result and posts it through NotificationManager
 * under the caller's id.
 */
package com.renvezo.android_video_apps_common.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v7.app.NotificationCompat;

/**
 * Builds and shows the app's plain notifications.
 */
public class NotificationUtils {

    public static NotificationCompat.Builder initBasicBuilder(Context context, String title, String body,
                                                              int smallIcon, int largeIcon, boolean autoCancel,
                                                              PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // smallIcon is passed on as a resource id, while largeIcon is a drawable resource decoded
        // into a Bitmap here. Every notification plays the default notification sound.
        builder.setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(autoCancel)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);
        return builder;
    }

    public static void showNotification(Context context, String title, String body, int smallIcon,
                                        int largeIcon, boolean autoCancel, PendingIntent pendingIntent,
                                        int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with an id that is already shown replaces that notification instead of
        // adding a second one.
        manager.notify(id, initBasicBuilder(context, title, body, smallIcon, largeIcon, autoCancel, pendingIntent).build());
    }
}
