/*
 * Shows a dialog for native code and reports how it closed. showAlert wraps the native cancelled
 * and dismissed functions in an AlertCallback and passes the six strings to showNativeAlert.
 * showNativeAlert builds an AlertDialog on the main thread from the current activity. Buttons map
 * to positions 0 (negative), 1 (neutral) and 2 (positive). A click dismisses the dialog and
 * reports its position along with the input text, or null if there is no input field. A back
 * press, an outside touch, or no current activity reports cancellation instead.
 */
package com.welletec.fatappframework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.Keep;
import android.view.View;
import android.widget.EditText;

import com.welletec.fatapptrunk.AppContextHolder;

/**
 * Alerts show dialog boxes with an optional title, message and text input, and up to three buttons that are
 * reported back by position.
 */
public class NativeAlerts {

    interface AlertCallback {
        void onCancelled();

        void onDismissed(int buttonIndex, String inputText);
    }

    /**
     * alertData needs at least six entries in this order: title, message, initial input text, then
     * the negative, neutral and positive labels. It is read before posting, so a short array
     * throws on the caller's thread.
     */
    static void showNativeAlert(final AlertCallback listener, String[] alertData) {
        final String title = alertData[0];
        final String message = alertData[1];
        final String inputText = alertData[2];
        final String negativeButton = alertData[3];
        final String neutralButton = alertData[4];
        final String positiveButton = alertData[5];

        AppContextHolder.mainHandler.post(new Runnable() {
            // Stays null unless an input field is added, which makes reportResult pass null as the
            // text.
            EditText input;

            private boolean hasText(String text) {
                return text != null && !text.isEmpty();
            }

            private void reportResult(int which) {
                if (input == null) {
                    listener.onDismissed(which, null);
                } else {
                    listener.onDismissed(which, input.getText().toString());
                }
            }

            private void addButton(AlertDialog dialog, int buttonType, final int which, String buttonText) {
                // A null or empty label adds no button. A dialog with no buttons can only be
                // cancelled.
                if (hasText(buttonText)) {
                    dialog.setButton(buttonType, buttonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            reportResult(which);
                        }
                    });
                }
            }

            @Override
            public void run() {
                // Without an activity no dialog can be built, so the request is reported as
                // cancelled.
                if (AppContextHolder.activity == null) {
                    listener.onCancelled();
                    return;
                }

                AlertDialog dialog = new AlertDialog.Builder(AppContextHolder.activity).create();

                // Any non-null inputText adds the field, even an empty one. Title and message use
                // hasText, so empty strings are skipped for them.
                if (inputText != null) {
                    View dialogContents = AppContextHolder.activity.getLayoutInflater().inflate(R.layout.fatappframework_plain_text_input_layout, null);
                    dialog.setView(dialogContents);
                    input = dialogContents.findViewById(R.id.fatappframework_plain_text_input_edittext);
                    input.setText(inputText);
                }

                if (hasText(title)) {
                    dialog.setTitle(title);
                }
                if (hasText(message)) {
                    dialog.setMessage(message);
                }

                addButton(dialog, AlertDialog.BUTTON_NEGATIVE, 0, negativeButton);
                addButton(dialog, AlertDialog.BUTTON_NEUTRAL, 1, neutralButton);
                addButton(dialog, AlertDialog.BUTTON_POSITIVE, 2, positiveButton);

                // Back or a touch outside cancels the dialog; the callback gets onCancelled.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancelled();
                    }
                });

                dialog.show();
            }
        });
    }

    @Keep
	static void showAlert(final int groupId, final int alertId, final String groupName, String[] texts, final String[] buttonNames) {
		NativeAlerts.showNativeAlert(new AlertCallback() {
				@Override
				public void onCancelled() {
					cancelled(groupId, alertId, groupName);
				}

				@Override
				public void onDismissed(int buttonIndex, String inputText) {
					// buttonNames is indexed by button position, so it needs an entry at each
					// position that can be clicked. For example, a positive-only dialog still
					// needs index 2.
					NativeAlerts.dismissed(groupId, alertId, groupName, buttonIndex, buttonNames[buttonIndex], inputText);
				}
			}, texts);
	}

	private static native void cancelled(int groupId, int alertId, String lookupKey);

	private static native void dismissed(int groupId, int alertId, String lookupKey, int which, String label, String inputText);
}
