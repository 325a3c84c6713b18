/*
 * Each time the alarm fires, the stored wallpaper record becomes a tappable notification. The
 * receiver checks the push switch and the JSON record, builds the launch intent, makes sure the
 * channel exists on Android 8 and later, then posts the notification and counts it. An early
 * return or any caught exception ends the broadcast without a notification and without counting.
 */
package com.android.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ImperialMinds.AnimalsBirdsWallpapersHD.R;
import com.android.objects.ImageData;
import com.google.gson.Gson;
import com.ixnotix.walls.SplashActivity;

/**
 * Fired by the alarm AppUtils.schedulePush sets. Posts the wallpaper notification for the image
 * stored in "APP_NOTIFY_DATA" (an ImageData as JSON); tapping it opens the splash with the
 * "notify_open" extra. Each posted notification is counted in "notification_generate_count".
 */
public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationReceiver";
    private static final String CHANNEL_ID = "wallpaper_notification";
    /**
     * Because the id is fixed, a new notification replaces one that is still showing instead of
     * adding a second.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The switch is read when the alarm is delivered, so turning it off stops
            // notifications even while an alarm is still set.
            if (!AppUtils.getBoolean(context, "send_push", true)) {
                return;
            }
            String notifyData = AppUtils.getString(context, "APP_NOTIFY_DATA", "");
            if (notifyData == null || notifyData.length() == 0) {
                Logger.log(TAG, "no stored wallpaper");
                return;
            }
            ImageData imageData = new Gson().fromJson(notifyData, ImageData.class);
            if (imageData == null) {
                return;
            }

            Intent openIntent = new Intent(context, SplashActivity.class);
            openIntent.putExtra("notify_open", true);
            // A receiver has no activity task of its own, so NEW_TASK is needed to start the
            // splash from here, and CLEAR_TOP brings an existing splash back to the top.
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_IMMUTABLE only exists from API 23.
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, and each later
            // notification refreshes its extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openIntent, flags);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String appName = context.getString(R.string.app_name);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT);
                // Creating a channel that already exists does nothing, so doing it on every alarm
                // is harmless.
                notificationManager.createNotificationChannel(channel);
            }

            String text = "A new wallpaper is waiting for you";
            // For example, a file of "tiger" gives "New wallpaper: tiger".
            if (imageData.file != null && imageData.file.length() > 0) {
                text = "New wallpaper: " + imageData.file;
            }
            // An application icon of 0 means none is set, so a system gallery icon is used
            // instead.
            int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_menu_gallery;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(icon)
                    .setContentTitle(appName)
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            notificationManager.notify(NOTIFICATION_ID, builder.build());

            // The count only grows once notify has returned without throwing.
            AppUtils.saveInt(context, "notification_generate_count",
                    AppUtils.getInt(context, "notification_generate_count", 0) + 1);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
