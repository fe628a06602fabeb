// Stand-in for the Facebook SDK's GameRequestDialog: there is no dialog UI here. It answers as the
// dialog base stand-in does: with what a test's Responder does, or else cancelled.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    /** The request code a dialog result comes back under. */
    public static final int REQUEST_CODE = 0xface + 1;

    /** Test hook: sees each shown request and answers its callback. */
    public interface Responder extends FacebookDialogBase.Responder<GameRequestContent, Result> {
    }

    private static volatile Responder responder;

    /** Test hook: null (the default) cancels every dialog. */
    public static void setResponder(Responder value) {
        responder = value;
    }

    public static final class Result {
        private final String requestId;

        public Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    /**
     * The activity is ignored here, while the SDK's dialog is launched from it.
     */
    public GameRequestDialog(Activity activity) {
        super(REQUEST_CODE);
    }

    public static boolean canShow() {
        return true;
    }

    @Override
    protected Responder responder() {
        return responder;
    }
}
