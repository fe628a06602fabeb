// Stand-in for the Facebook SDK's dialog base: there is no dialog UI here. show answers on the main
// thread, as an activity result under the dialog's request code, handed to the CallbackManager given
// to registerCallback: with what a test's Responder does, or else cancelled.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {

    /** Test hook: sees each shown content and answers its callback. */
    public interface Responder<CONTENT, RESULT> {
        void respond(CONTENT content, FacebookCallback<RESULT> callback);
    }

    private final int requestCode;
    private CallbackManager callbackManager;
    private CONTENT content;

    protected FacebookDialogBase(int requestCode) {
        this.requestCode = requestCode;
    }

    /** The test's responder for this kind of dialog; null cancels every dialog. */
    protected abstract Responder<CONTENT, RESULT> responder();

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(requestCode, new CallbackManager.ResultCallback() {
            @Override public boolean onActivityResult(int resultCode, Intent data) {
                Responder<CONTENT, RESULT> r = responder();
                if (resultCode == Activity.RESULT_OK && r != null) {
                    r.respond(content, callback);
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(CONTENT content) {
        this.content = content;
        final CallbackManager manager = callbackManager;
        final int resultCode = (responder() != null) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // Without an earlier registerCallback, show does nothing here, while the SDK's still shows
        // its dialog, just with no callback to hear the result.
        if (manager != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    manager.onActivityResult(requestCode, resultCode, null);
                }
            });
        }
    }
}
