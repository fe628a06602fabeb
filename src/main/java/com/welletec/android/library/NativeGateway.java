/*
 * Static calls marked @Keep for native code: posting initialisation to the main thread, leaving
 * the app, opening web or store links, checking installed packages, managing local notifications
 * and reading the language. postInitialisationOnMainThread uses FatApp.mainThread, and the URL
 * openers go through Gateway.runOnHost. requestToExit(false) and the notification calls use the
 * host activity directly on the calling thread.
 */
package com.welletec.android.library;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Keep;

import com.welletec.fatapptrunk.AppContextHolder;
import com.welletec.notifications.NotificationScheduler;

import java.util.Locale;

@Keep
class NativeGateway {
    public static void postInitialisationOnMainThread(final boolean isEnabled) {
        FatApp.mainThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                Gateway.mainThreadOnInitialisation(isEnabled);
            }
        });
    }

    /**
     * Sending the home intent moves the app to the background; the activity is not finished.
     */
    public static void requestToExit(boolean isEnabled) {

        // Either request an idle update on the main thread, or send the app to the home screen.

        if (isEnabled) {
            FatApp.mainThread.requestIdleUpdate();
        } else {
            Intent it = new Intent(Intent.ACTION_MAIN);
            it.addCategory(Intent.CATEGORY_HOME);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Gateway.getHostActivity().startActivity(it);
        }
    }

    public static void openURL(final String location) {
        Gateway.runOnHost(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
                // The URL always goes through a chooser titled "webPage".
                Gateway.getHostActivity().startActivity(Intent.createChooser(intent, "webPage"));
            }
        });
    }

    public static void openMarket(final String url) {
        Gateway.runOnHost(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Gateway.getHostActivity().startActivity(intent);
            }
        });
    }


    public static boolean isAppInstalled(String packageName) {
        PackageManager pm = AppContextHolder.activity.getPackageManager();
        // Only packages with a launcher entry count; an installed package with no launch intent
        // gives false.
        return pm.getLaunchIntentForPackage(packageName) != null;
    }

    public static void cancelAllLocalNotifications() {
        NotificationScheduler.cancelAll(Gateway.getHostActivity().getApplicationContext());
    }

    public static void queueLocalNotification(int identifier, String text, int delay, int badge) {
        // The title is always "untitled"; identifier, delay and badge pass through unchanged.
        NotificationScheduler.schedule(Gateway.getHostActivity().getApplicationContext(), "untitled", identifier, text, delay, badge);
    }

    public static String getCurrentLanguage() {
        // Returns only the language code, such as "zh", unlike FatApp.getCurrentLanguage, which
        // can return "zh-Hans".
        return Locale.getDefault().getLanguage();
    }
}
