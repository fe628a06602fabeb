package com.welletec.android.config;

/**
 * Configuration constants for this App.
 */
public final class AppConfig {

    /**
     * API key for this build.
     */
    public static final String getApiKey() { return "YOUR_API_KEY"; }

}
