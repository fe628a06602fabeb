// Stand-in for Google Play services' GoogleApiAvailability: Play services are missing unless a test
// sets another status; the error dialog is a plain AlertDialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    private static volatile int availability = ConnectionResult.SERVICE_MISSING;

    /** Test hook: the status isGooglePlayServicesAvailable answers (default SERVICE_MISSING). */
    public static void setAvailability(int statusCode) {
        availability = statusCode;
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Ignores the context and answers only the status a test set; the real class checks the
        // Play services package installed on the device.
        return availability;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
            || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
            || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /** Null when the error is not one the user can resolve. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (!isUserResolvableError(errorCode)) {
            return null;
        }
        // The OK button only closes the dialog; the real error dialog's button leads to
        // installing, updating or enabling Play services.
        return new AlertDialog.Builder(activity)
            .setTitle("Google Play services")
            .setMessage("Google Play services are not available (error " + errorCode + ").")
            .setPositiveButton(android.R.string.ok, null)
            .create();
    }
}
