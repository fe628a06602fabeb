// Stand-in for the Facebook SDK's AppInviteDialog: there is no dialog UI here. It answers as the
// dialog base stand-in does: with what a test's Responder does, or else cancelled.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {

    /** The request code a dialog result comes back under. */
    public static final int REQUEST_CODE = 0xface + 2;

    /** Test hook: sees each shown invite and answers its callback. */
    public interface Responder extends FacebookDialogBase.Responder<AppInviteContent, Result> {
    }

    private static volatile Responder responder;

    /** Test hook: null (the default) cancels every dialog. */
    public static void setResponder(Responder value) {
        responder = value;
    }

    public static final class Result {
    }

    public AppInviteDialog(Activity activity) {
        super(REQUEST_CODE);
    }

    /**
     * canShow is always true here, while the SDK's depends on whether the Facebook app or a web
     * fallback can show the dialog.
     */
    public static boolean canShow() {
        return true;
    }

    @Override
    protected Responder responder() {
        return responder;
    }
}
