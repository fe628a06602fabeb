/*
 * schedule puts the data as extras on a broadcast intent, sets one wake-up alarm per id, and
 * records the id in a string set in private preferences. NotificationReceiver removes the id
 * through forget, and cancelAll walks the set to cancel each alarm before clearing it. The alarm
 * and tap PendingIntents both use the id as request code, so one id means one alarm and one
 * notification.
 */
package com.welletec.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules local notifications with the AlarmManager; NotificationReceiver posts each one when
 * its alarm fires. The ids of scheduled notifications are kept in preferences so cancelAll can
 * cancel their alarms.
 */
public class NotificationScheduler {
    static final String EXTRA_TITLE = "com.welletec.notifications.TITLE";
    static final String EXTRA_ID = "com.welletec.notifications.ID";
    static final String EXTRA_BADGE = "com.welletec.notifications.BADGE";

    private static final String PREFS = "com.welletec.notifications.NotificationScheduler";
    private static final String IDS = "ids";

    /**
     * FLAG_IMMUTABLE exists only from Android 6 (API 23); older versions get no extra flag.
     */
    static int immutable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    private static PendingIntent alarmIntent(Context context, int id, Intent intent) {
        // Cancelling needs no extras, because PendingIntent matching compares the request code and
        // the intent's component and action but not its extras, so this bare intent finds the
        // scheduled alarm.
        if (intent == null) {
            intent = new Intent(context, NotificationReceiver.class);
        }
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | immutable());
    }

    /**
     * Posts a notification with the given title and text delaySeconds from now. A notification
     * scheduled again with the same id replaces the earlier one.
     */
    public static void schedule(Context context, String title, int id, String text, int delaySeconds, int badge) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(LocalNotification.EXTRA_TEXT, text);
        intent.putExtra(EXTRA_BADGE, badge);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The long multiply stops large delays from overflowing int: 3,000,000 seconds is
        // 3,000,000,000 ms, past the int maximum of 2,147,483,647. A zero or negative delay gives
        // a time already past, which the alarm service fires at once.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000L, alarmIntent(context, id, intent));

        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified, so a copy is edited and written
        // back; apply saves it in the background.
        Set<String> ids = new HashSet<String>(prefs.getStringSet(IDS, new HashSet<String>()));
        ids.add(Integer.toString(id));
        prefs.edit().putStringSet(IDS, ids).apply();
    }

    /**
     * Cancels every scheduled alarm and removes the notifications already shown.
     */
    public static void cancelAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String id : prefs.getStringSet(IDS, new HashSet<String>())) {
            // Ids are only ever stored through Integer.toString, so parseInt can read them back.
            alarms.cancel(alarmIntent(context, Integer.parseInt(id), null));
        }
        prefs.edit().remove(IDS).apply();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This clears every notification the app has shown, not only the ones scheduled here.
        notifications.cancelAll();
    }

    static void forget(Context context, int id) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> ids = new HashSet<String>(prefs.getStringSet(IDS, new HashSet<String>()));
        ids.remove(Integer.toString(id));
        prefs.edit().putStringSet(IDS, ids).apply();
    }
}
