package com.welletec.fatappframework;

import android.support.annotation.Keep;

/**
 * FatAppKeychain class. Lets native code read, write and remove string values stored under a key.
 */
public class FatAppKeychain {

    /**
     * All three delegate to PreferenceFileStore, so storage and missing-key behaviour are defined
     * there.
     */
    @Keep
    public static String GetKCS(String k) {
        return PreferenceFileStore.getValue(k);
    }

    @Keep
    public static void SetKCS(String k, String v) {
        PreferenceFileStore.putValue(k, v);
    }

    @Keep
    public static void RemoveKCS(String k) {
        PreferenceFileStore.removeValue(k);
    }
}
