/*
 * Reads the id, title, text and badge that the scheduler put on the alarm intent, and drops the id
 * from the scheduled set. It then posts a notification whose tap starts the launcher activity with
 * the id and text attached.
 */
package com.welletec.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts a scheduled local notification when its alarm fires. Tapping it opens the app's launcher
 * activity with the notification's action (its id) and text as extras.
 */
public class NotificationReceiver extends BroadcastReceiver {
    private static final String CHANNEL = "local_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(NotificationScheduler.EXTRA_ID, 0);
        String title = intent.getStringExtra(NotificationScheduler.EXTRA_TITLE);
        String text = intent.getStringExtra(LocalNotification.EXTRA_TEXT);
        // Done first, before any early return, because the alarm has already fired and cancelAll
        // has nothing left to cancel for this id.
        NotificationScheduler.forget(context, id);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        // The action is the id in decimal, so id 42 becomes "42", which is what
        // LocalNotification.notificationAction returns.
        launch.putExtra(LocalNotification.EXTRA_ACTION, Integer.toString(id));
        launch.putExtra(LocalNotification.EXTRA_TEXT, text);
        // Using the id as request code gives each id its own PendingIntent; FLAG_UPDATE_CURRENT
        // replaces the extras of an earlier one with the same id.
        PendingIntent tap = PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | NotificationScheduler.immutable());

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need a channel; creating an existing channel again leaves it
            // unchanged, so repeating this on each broadcast makes no duplicate.
            notifications.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        // An app with no icon reports 0, so the system default icon is used instead.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(intent.getIntExtra(NotificationScheduler.EXTRA_BADGE, 0))
                .setAutoCancel(true)
                .setContentIntent(tap);
        // A later notification with the same id replaces this one.
        notifications.notify(id, builder.build());
    }
}
