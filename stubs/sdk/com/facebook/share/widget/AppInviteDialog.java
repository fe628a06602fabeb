// Stand-in for the Facebook SDK's AppInviteDialog: there is no dialog UI here. show answers on the
// main thread, as an activity result handed to the CallbackManager given to registerCallback: with
// what a test's Responder does, or else cancelled.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    /** The request code a dialog result comes back under. */
    public static final int REQUEST_CODE = 0xface + 2;

    /** Test hook: sees each shown invite and answers its callback. */
    public interface Responder {
        void respond(AppInviteContent content, FacebookCallback<Result> callback);
    }

    private static volatile Responder responder;

    /** Test hook: null (the default) cancels every dialog. */
    public static void setResponder(Responder value) {
        responder = value;
    }

    public static final class Result {
    }

    private CallbackManager callbackManager;
    private AppInviteContent content;

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override public boolean onActivityResult(int resultCode, Intent data) {
                Responder r = responder;
                if (resultCode == Activity.RESULT_OK && r != null) {
                    r.respond(content, callback);
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(AppInviteContent content) {
        this.content = content;
        final CallbackManager manager = callbackManager;
        final int resultCode = (responder != null) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        if (manager != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    manager.onActivityResult(REQUEST_CODE, resultCode, null);
                }
            });
        }
    }
}
