/*
 * Static typed key-value store over the SharedPreferences prepared by FatAppProcess.initialize,
 * which must have run before this class loads. Reads go straight to the preferences. Every set and
 * remove goes into one shared editor that only commit writes out, after which commit swaps in a
 * fresh editor. Pending changes are not visible to reads until they are committed. All access runs
 * under one lock.
 */
package com.welletec.fatappframework;

import android.content.SharedPreferences;
import android.support.annotation.Keep;

/**
 * FatAppLocalSaveContainer class.
 *
 * Local game save store. Any values that are set must be committed, and only values successfully
 * committed will be preserved
 *
 **/

public class FatAppLocalSaveContainer {
    private final static SharedPreferences preferences;
    /**
     * Not final because commit replaces it.
     */
    private static SharedPreferences.Editor editor;

    private final static Object lock = new Object();

    static {
        synchronized (lock) {
            // If initialize has not run, getGameSaves returns null, edit() throws and the class
            // fails to initialise.
            preferences = FatAppProcess.getInstance().getGameSaves();
            editor = preferences.edit();
        }
    }

    @Keep
    public static boolean contains(String key) {
        synchronized (lock) {
            return preferences.contains(key);
        }
    }

    @Keep
    public static boolean getBool(String key) {
        synchronized (lock) {
            return preferences.getBoolean(key, false);
        }
    }

    @Keep
    public static void setBool(String key, boolean value) {
        synchronized (lock) {
            editor.putBoolean(key, value);
        }
    }

    @Keep
    public static double getDouble(String key) {
        synchronized (lock) {
            // Doubles are stored as long bit patterns. A missing key gives bits 0, which decode to
            // 0.0.
            return Double.longBitsToDouble(preferences.getLong(key, 0));
        }
    }

    @Keep
    public static void setDouble(String key, double value) {
        // Stores the exact IEEE bits, for example 1.0 as 0x3FF0000000000000, so the value reads
        // back unchanged.
        long bits = Double.doubleToRawLongBits(value);
        synchronized (lock) {
            editor.putLong(key, bits);
        }
    }

    @Keep
    public static int getInteger(String key) {
        synchronized (lock) {
            return preferences.getInt(key, 0);
        }
    }

    @Keep
    public static void setInteger(String key, int value) {
        synchronized (lock) {
            editor.putInt(key, value);
        }
    }

    @Keep
    public static String getString(String key) {
        synchronized (lock) {
            return preferences.getString(key, null);
        }
    }

    @Keep
    public static void setString(String key, String value) {
        synchronized (lock) {
            editor.putString(key, value);
        }
    }

    @Keep
    public static void remove(String key) {
        synchronized (lock) {
            editor.remove(key);
        }
    }

    @Keep
    public static void commit() {
        synchronized (lock) {
            // commit writes synchronously on the calling thread. The new editor drops nothing,
            // because everything set so far has just been written.
            editor.commit();
            editor = preferences.edit();
        }
    }
}
