/*
 * Runs a repeating notification chain. Each alarm broadcast reads one wallpaper's saved JSON from
 * the APP_NOTIFY_DATA preference, posts a notification that opens the splash screen, bumps a
 * notification counter and then books the next alarm. AlarmManager.set fires only once, so the
 * chain continues only because onReceive calls setAlarm on every delivery. cancelAlarm stops the
 * chain by cancelling a PendingIntent built the same way in getAlarmIntent.
 */
package com.android.alarmservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.crash.ErrorReporter;
import com.android.crash.WallpaperUtils;
import com.android.objects.ImageData;
import com.flowers.free.hd.wallpaper.R;
import com.google.gson.Gson;
import com.ixnotix.walls.SplashActivity;

/**
 * Shows a notification for the wallpaper stored in APP_NOTIFY_DATA, then schedules the next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";
    private static final String CHANNEL_ID = "wallpaper_notification";
    /**
     * The id is fixed, so each new notification replaces the one still shown instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String data = WallpaperUtils.getStringPref(context, "APP_NOTIFY_DATA", "");
            ImageData imageData = null;
            // An empty preference (the default) skips the notification, but the alarm is still
            // rebooked below.
            if (data.length() > 0) {
                imageData = new Gson().fromJson(data, ImageData.class);
            }
            // Gson returns null for JSON null, so this check also covers that case; malformed JSON
            // throws and is caught below.
            if (imageData != null) {
                showNotification(context, imageData);
                WallpaperUtils.incrementNotificationCount(context);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
        // This call sits outside the try, so a bad preference or a failed notification never
        // breaks the chain of alarms.
        setAlarm(context);
    }

    private void showNotification(Context context, ImageData imageData) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists does not add a second one, so repeating this
            // on each alarm leaves a single channel.
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        Intent openIntent = new Intent(context, SplashActivity.class);
        openIntent.putExtra("notify_open", true);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(imageData.file)
                .setContentText(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
        ErrorReporter.logDebug(TAG, "notification shown:" + imageData.id);
    }

    private PendingIntent getAlarmIntent(Context context) {
        // setAlarm and cancelAlarm both build this same intent and request code, so the system
        // treats them as one PendingIntent: a new set replaces the pending alarm and cancel finds
        // it.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void setAlarm(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, WallpaperUtils.getFutureTimeMillis(1), getAlarmIntent(context));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    public void cancelAlarm(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(getAlarmIntent(context));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
}
