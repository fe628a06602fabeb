/*
 * Schedules local notifications through NativeGateway, fires their alarms with Robolectric's alarm
 * shadow and follows a tap back into the game. A tap opens LauncherActivity, and the engine gets
 * the id, the text and a flag that is true when the tap started the game and false when it reached
 * a running one. Cancelling everything removes both pending alarms and shown notifications.
 */
package com.welletec.android.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welletec.fatappframework.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
    private final Context cx = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(cx.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager shown = shadowOf(cx.getSystemService(NotificationManager.class));

    /**
     * Queues a notification, checks its alarm is due delay seconds from now within 100 ms (a delay
     * of 60 means now plus 60000 ms), fires it, and returns the intent a tap would send.
     */
    private Intent fire(Host host, int id, String text, int delay) {
        long now = System.currentTimeMillis();
        NativeGateway.queueLocalNotification(id, text, delay, 2);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(now + delay * 1000L, alarm.triggerAtTime, 100);
        alarms.fireAlarm(alarm);
        host.run(40);
        Notification n = shown.getNotification(id);
        assertEquals("untitled", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Waits until exactly count notification actions have reached the engine, then returns the
     * last one's arguments as a list string.
     */
    private static String reported(Host host, int count) {
        assertTrue(host.runUntil(() -> Engine.count("inputLocalNotificationAction") == count, 5000));
        return Arrays.toString(Engine.last("inputLocalNotificationAction").args);
    }

    @Test
    public void tappedNotificationReachesTheEngineOnStartAndWhileRunningAndCancelAllClears() {
        Host host = Host.start();
        Intent tap = fire(host, 5, "Come back", 60);
        assertTrue(host.runUntil(() -> FatApp.state.frameRendered && FatApp.state.isReady, 5000));
        host.run(200);
        // A notification that is shown but never tapped is not reported to the engine.
        assertEquals(0, Engine.count("inputLocalNotificationAction"));
        host.finish();

        host = Host.start(tap);
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("[5, Come back, true]", reported(host, 1));

        tap = fire(host, 6, "Again", 1);
        host.game.pause();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, tap);
        // When it is not task root, LauncherActivity finishes at once, and the running game
        // reports the tap after resuming, with false.
        shadowOf(launcher.get()).setIsTaskRoot(false);
        assertTrue(launcher.setup().get().isFinishing());
        host.game.resume();
        assertEquals("[6, Again, false]", reported(host, 2));

        NativeGateway.queueLocalNotification(7, "Later", 600, 0);
        NativeGateway.cancelAllLocalNotifications();
        // The cancel also removed the alarm queued just before it, 600 s in the future.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shown.size());
        host.finish();
    }
}
