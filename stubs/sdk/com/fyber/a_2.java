package com.fyber;

import android.app.Activity;

/**
 * Stand-in for the Fyber SDK's entry point: a builder taking the app id, the activity and the
 * security token, whose start returns the SDK settings. The stand-in keeps the values and reaches no
 * server; requests are answered by the stand-in requesters (no fill).
 */
public class a_2 {
    /** The app id of the last successful start, or null before any. */
    public static String startedAppId;

    private final String appId;
    private final Activity activity;
    private String securityToken;

    private a_2(String appId, Activity activity) {
        this.appId = appId;
        this.activity = activity;
    }

    public static a_2 a(String appId, Activity activity) {
        return new a_2(appId, activity);
    }

    /** Sets the security token. */
    public a_2 b(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    /** Starts the SDK. Throws IllegalArgumentException without an app id or activity. */
    public a_3 b() {
        if (appId == null || appId.isEmpty()) throw new IllegalArgumentException("App id cannot be null nor empty.");
        if (activity == null) throw new IllegalArgumentException("Activity cannot be null.");
        startedAppId = appId;
        return new a_3();
    }

    /** Stand-in for the SDK settings returned by start. */
    public static class a_3 {
        public boolean notifyUserOnReward = true;
        public boolean closeOnRedirect = true;

        /** Whether the SDK tells the user about a reward itself. */
        public a_3 a(boolean notify) {
            notifyUserOnReward = notify;
            return this;
        }

        /** Whether an ad closes when it redirects the user out of the app. */
        public a_3 b(boolean close) {
            closeOnRedirect = close;
            return this;
        }
    }
}
