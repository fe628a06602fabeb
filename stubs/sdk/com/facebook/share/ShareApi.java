// Stand-in for the Facebook SDK's ShareApi: there is no network here. share answers on the main
// thread with what a test's Responder does, or else with a "No network connection" error.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareOpenGraphContent;

public final class ShareApi {

    /** Test hook: sees each shared content and answers its callback. */
    public interface Responder {
        void respond(ShareOpenGraphContent content, FacebookCallback<Sharer.Result> callback);
    }

    private static volatile Responder responder;

    /** Test hook: null (the default) answers every share with a network error. */
    public static void setResponder(Responder value) {
        responder = value;
    }

    private ShareApi() {
    }

    /**
     * No current token or permission is checked here, while the SDK's share reports an error when
     * the token lacks publish permission.
     */
    public static void share(final ShareOpenGraphContent content, final FacebookCallback<Sharer.Result> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                Responder r = responder;
                if (r != null) {
                    r.respond(content, callback);
                } else {
                    callback.onError(new FacebookException("No network connection"));
                }
            }
        });
    }
}
