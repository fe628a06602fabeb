/*
 * Shows one Yes/No exit confirmation on the host activity. requestExitDialog posts showExitDialog
 * through Gateway.runOnHost, and the static field stops a second request from stacking another
 * dialog while one is up. Yes calls the host's exitApp, and any dismissal clears the field so the
 * next request builds a new dialog.
 */
package com.welletec.android.library;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class ExitDialog {

    protected static AlertDialog exitDialog = null;

    // Show exit dialog in the GUI thread.
    static void showExitDialog() {
        // Non-null means a dialog is already showing, so this request is dropped.
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(Gateway.getHostActivity()).create();
            exitDialog.setTitle("Exit?");
            exitDialog.setMessage("Are you sure you want to exit?");
            exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Gateway.getHostActivity().exitApp();
                }
            });
            exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    exitDialog = null;
                }
            });
            exitDialog.show();
        }
    }

    // Request that the exit dialog is shown
    static void requestExitDialog() {
        Gateway.runOnHost(new Runnable() {
            public void run() {
                ExitDialog.showExitDialog();
            }
        });
    }
}
