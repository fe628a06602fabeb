// Stand-in for BaseGameUtils, the helper of the Play games samples: starts a connection failure's
// resolution when it has one, and otherwise shows an error dialog.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

    /** True when a resolution was started; its result comes back under requestCode. */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                // If starting the resolution throws, the samples' helper reconnects the client and
                // returns false without a dialog; here it shows the dialog and never uses the
                // client.
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // Falls through to the error dialog.
            }
        }
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, result.getErrorCode(), requestCode);
        if (dialog == null) {
            dialog = makeSimpleDialog(activity, fallbackErrorMessage);
        }
        dialog.show();
        return false;
    }

    public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
        makeSimpleDialog(activity, activity.getString(errorDescription)).show();
    }

    private static Dialog makeSimpleDialog(Activity activity, String text) {
        return new AlertDialog.Builder(activity)
            .setMessage(text)
            .setNeutralButton(android.R.string.ok, null)
            .create();
    }
}
