// Stand-in for the Facebook SDK's AppInviteDialog: there is no dialog UI here. show hands the content
// to a test's Responder on the main thread, or else does nothing; no result is reported.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    /** Test hook: sees each shown invite. */
    public interface Responder {
        void respond(AppInviteContent content);
    }

    private static volatile Responder responder;

    public static void setResponder(Responder value) {
        responder = value;
    }

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, final AppInviteContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                Responder r = responder;
                if (r != null) {
                    r.respond(content);
                }
            }
        });
    }
}
