// Stand-in for the Facebook SDK's LoginManager: there is no login UI here. A login attempt answers
// on the main thread, as an activity result handed to the CallbackManager given to registerCallback:
// with what a test set through setNextResult, or else cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    /** The request code a login result comes back under. */
    public static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private static AccessToken nextToken;
    private static FacebookException nextError;

    /**
     * Test hook: the next login attempt succeeds with token (which becomes the current token), or
     * fails with error. With neither (the default) it is cancelled.
     */
    public static synchronized void setNextResult(AccessToken token, FacebookException error) {
        nextToken = token;
        nextError = error;
    }

    private CallbackManager callbackManager;
    private AccessToken pendingToken;
    private FacebookException pendingError;
    private Collection<String> pendingPermissions;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        synchronized (LoginManager.class) {
            this.callbackManager = callbackManager;
        }
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override public boolean onActivityResult(int resultCode, Intent data) {
                finishLogIn(resultCode, callback);
                return true;
            }
        });
    }

    /**
     * The activity is ignored here and no login screen starts; the SDK's starts its login activity
     * from it, and throws a FacebookException when a publish permission is asked for.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    /**
     * The permissions are not checked here, while the SDK's throws a FacebookException when a read
     * permission is among them.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    /**
     * Only the current token is cleared here, while the SDK's logOut also sets the current Profile
     * to null.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        final CallbackManager manager;
        final int resultCode;
        synchronized (LoginManager.class) {
            pendingToken = nextToken;
            pendingError = nextError;
            pendingPermissions = permissions;
            nextToken = null;
            nextError = null;
            resultCode = (pendingToken != null || pendingError != null) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            manager = callbackManager;
        }
        if (manager != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    manager.onActivityResult(REQUEST_CODE, resultCode, null);
                }
            });
        }
    }

    private void finishLogIn(int resultCode, FacebookCallback<LoginResult> callback) {
        AccessToken token;
        FacebookException error;
        Collection<String> permissions;
        synchronized (LoginManager.class) {
            token = pendingToken;
            error = pendingError;
            permissions = pendingPermissions;
            pendingToken = null;
            pendingError = null;
            pendingPermissions = null;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (error != null) {
            callback.onError(error);
        } else if (token != null) {
            AccessToken.setCurrentAccessToken(token);
            Set<String> granted = new HashSet<String>(permissions);
            granted.retainAll(token.getPermissions());
            callback.onSuccess(new LoginResult(token, granted));
        } else {
            callback.onCancel();
        }
    }
}
