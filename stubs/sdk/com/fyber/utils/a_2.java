package com.fyber.utils;

import android.util.Log;

/**
 * Stand-in for the Fyber SDK's logger: a(true) turns logging on; b, c and d log at debug, info and
 * error level while it is on.
 */
public class a_2 {
    private static boolean enabled;

    public static void a(boolean enable) {
        enabled = enable;
    }

    public static void b(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }

    public static void c(String tag, String message) {
        if (enabled) Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        if (enabled) Log.e(tag, message);
    }
}
