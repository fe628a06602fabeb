/*
 * Process-wide singleton filled by initialize from the application context. It creates a random
 * user id on first run and persists it. It keeps that id, the app name and the version name in a
 * small string table keyed by number. It opens the game-save preferences and relinks the native
 * libraries. Native code reads the table through getStrings and calls back into Java through
 * getMainHandler, makeNativeCallback and getContext. The table and its lock are shared with
 * getString.
 */
package com.welletec.fatappframework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.Keep;
import android.util.SparseArray;

import com.welletec.fatapptrunk.AppContextHolder;
import com.welletec.fatapptrunk.NativeLibraries;

import java.io.IOException;
import java.util.UUID;

/**
 * FatAppProcess class. Holds process-wide information such as app strings and the game save store.
 */
public class FatAppProcess {

    static {
        // Runs when the class loads. The system property turns off connection reuse for
        // HttpURLConnection in the whole process.
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * Guards strings, which are read from native threads and the main thread.
     */
    private final Object lock = new Object();
    private final SparseArray<String> strings = new SparseArray<>(16);
    private final static FatAppProcess instance = new FatAppProcess();
    public final MotionInput displayState = new MotionInput();
    private SharedPreferences gameSaves;
    private String gameSaveName;
    private int versionCode;

    public static FatAppProcess getInstance() {
        return instance;
    }

    /**
     * Needs AppContextHolder.context and activity to be set. Must run before FatAppDownload
     * or FatAppLocalSaveContainer is first loaded, because both read from here in static
     * initialisers.
     */
    public void initialize() {
        Context context = AppContextHolder.context;
        SharedPreferences prefs = context.getSharedPreferences("com.welletec.android.framework.FatAppProcess", Context.MODE_PRIVATE);
        Resources res = context.getResources();
        String packageName = context.getPackageName();

        // Stores the activity's default display on displayState; AppContextHolder.activity must be
        // set.
        displayState.display = AppContextHolder.activity.getWindowManager().getDefaultDisplay();

        String uniqueUid;
        int versionCode;
        String versionName;

        synchronized (lock) {
            uniqueUid = prefs.getString("UniqueUserID", null);
            // Made only when no id is stored, so every later call and launch reads the same id.
            if (uniqueUid == null) {
                SharedPreferences.Editor editor = prefs.edit();
                uniqueUid = UUID.randomUUID().toString();
                editor.putString("UniqueUserID", uniqueUid);
                editor.commit();
            }
            // append is the fast path for keys larger than any present. On a repeated call it
            // falls back to replacing the existing value.
            strings.append(4122, uniqueUid); // UNIQUE_UID

            int appNameId = res.getIdentifier("app_name", "string", packageName);
            // getIdentifier returns 0 when there is no app_name string resource, and "??" is used
            // instead.
            String appName = appNameId == 0 ? "??" : res.getString(appNameId);
            strings.append(16553, appName); // APP_NAME

            try {
                versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A failed lookup stores 0 and carries on; versionName falls back to an empty
                // string in the same way.
                versionCode = 0;
            }
            try {
                versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "";
            }
            strings.append(20010, versionName); // VERSION_NAME
        }
        // The local variable is filled inside the lock and copied to the field afterwards.
        this.versionCode = versionCode;

        // The save file name is fixed on the first call. Later calls reuse it even if
        // the activity has changed.
        if (gameSaveName == null)
            gameSaveName = AppContextHolder.activity.getLocalClassName() + "$gamesave";
        // Reopened on each call with the name fixed on the first call.
        gameSaves = context.getSharedPreferences(gameSaveName, Context.MODE_PRIVATE);

        try {
            NativeLibraries.PerformReLink(AppContextHolder.context, "fatapp", new String[]{"FatApp"});
            NativeLibraries.PerformReLink(AppContextHolder.context, "fatapptrunk");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public native String[] b(int[] ids);

    public String getString(int stringId) {
        synchronized (lock) {
            return strings.get(stringId);
        }
    }

    public String getStringValue(int stringId) {
        // Asks native code for one id and returns the single entry.
        return b(new int[]{stringId})[0];
    }

    static native void e();

    /**
     * Called on each activity onCreate; reports to native code that the process is created.
     */
    public static void onProcessCreated() {
        e();
    }

    public SharedPreferences getGameSaves() {
        return gameSaves;
    }

    @Keep
    private static String[] getStrings(int[] ids) {
        // Called from native code. An id with no entry gives null in its slot, and the result has
        // the same length as ids.
        String[] values = new String[ids.length];
        synchronized (instance.lock) {
            for (int i = 0; i < ids.length; ++i) {
                values[i] = instance.strings.get(ids[i]);
            }
        }
        return values;
    }

    @Keep
    private static Handler getMainHandler() {
        return AppContextHolder.mainHandler;
    }

    @Keep
    private static Runnable makeNativeCallback(final long callbackId) {
        // Turns a native callback id into a Runnable. Running it, for example after posting it to
        // the main handler, passes the id back to native c.
        return new Runnable() {
            @Override
            public void run() {
                FatAppProcess.c(callbackId);
            }
        };
    }

    @Keep
    private static Object getContext() {
        return AppContextHolder.context;
    }

    private static native void c(long callbackId);
}
