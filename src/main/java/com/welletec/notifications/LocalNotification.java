/*
 * Reads the two extras NotificationReceiver writes on the launch intent; gives null for a null
 * intent or a missing extra.
 */
package com.welletec.notifications;

import android.content.Intent;

/**
 * Reads the extras that a tapped local notification puts on the launch intent.
 */
public class LocalNotification {
    /**
     * These keys are shared with NotificationReceiver and NotificationScheduler, so renaming one
     * here breaks reading what those classes write.
     */
    static final String EXTRA_ACTION = "com.welletec.notifications.ACTION";
    static final String EXTRA_TEXT = "com.welletec.notifications.TEXT";

    /**
     * The tapped notification's action (its identifier), or null when the intent came from
     * elsewhere.
     */
    public static String notificationAction(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_ACTION);
    }

    /**
     * The tapped notification's text, or null when absent.
     */
    public static String notificationExtra(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_TEXT);
    }
}
