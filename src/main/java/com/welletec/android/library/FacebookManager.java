/*
 * Bridges the Facebook Android SDK to native code through a lazily created singleton. getInstance
 * registers lifecycle callbacks with AppContextHolder, and their onCreate creates the shared
 * CallbackManager, seeds currentAccessToken and starts the trackers. The @Keep methods start
 * logins, logouts, permission requests, Graph requests and dialogs, and they report outcomes
 * through the static native methods declared near the end. currentAccessToken, loginPending and
 * logoutPending are shared between those calls and the token tracker, which closes a pending login
 * or logout when the token changes. onCreate must have run before any login or dialog call, and
 * onActivityResult feeds results back into callbackManager.
 */
package com.welletec.android.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;

import com.welletec.fatapptrunk.AppContextHolder;
import com.welletec.fatapptrunk.lifecycle.LifecycleCallbacks;
import com.welletec.fatapptrunk.lifecycle.LifecycleCallbacksAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

    /**
     * Every debug trace checks this flag; a static boolean with no initializer starts false.
     */
    private static boolean debugLogging;
    /**
     * Read only by logError and logRequestError, so those two methods write nothing while it stays
     * false.
     */
    private static boolean errorLogging = false;
    private static boolean verboseLogging = false;

    // Singleton Pattern Stuff

    private static FacebookManager instance = null;
    /**
     * The first call creates the instance and registers its lifecycle callbacks. Later calls
     * return the same object and do not add another listener.
     */
    public static FacebookManager getInstance() {
        if (instance == null) {
            instance = new FacebookManager();
            AppContextHolder.lifecycle.addListener(instance.createLifecycleCallbacks());
        }
        return instance;
    }

    private FacebookManager() {
    }

    /**
     * The trackers are fields of the adapter so that onDestroy can stop the same objects that
     * onCreate started.
     */
    private LifecycleCallbacks createLifecycleCallbacks() {
        return new LifecycleCallbacksAdapter() {
            AccessTokenTracker accessTokenTracker;
            ProfileTracker profileTracker;

            @Override public void onCreate( Bundle savedInstanceState) {
                // Login, request-dialog and invite-dialog callbacks are all registered on this one
                // manager, so it must exist before any of those calls.
                callbackManager = CallbackManager.Factory.create();
                accessTokenTracker = new AccessTokenTracker() {
                        @Override protected void onCurrentAccessTokenChanged(
                                AccessToken oldAT,
                                final AccessToken newAT) {

                            // Worked case: the token becomes null while logoutPending is true and
                            // loginPending is false. slo runs, wasLogin is false and wasLogout is
                            // true, so only cloa(null) follows and logoutPending is cleared.
                            boolean wasLogin = false;
                            boolean wasLogout = false;
                            
                            if (newAT != null) {
                                if (debugLogging) Log.d("FacebookManager", " SetLoggedIn");
                                sli();
                                // A new token completes a pending login but never a pending
                                // logout, because wasLogout stays false here.
                                wasLogin = loginPending;
                                wasLogout = false;
                            } else {
                                if (debugLogging) Log.d("FacebookManager", " SetLoggedOut");
                                slo();
                                // When the token is lost, a login that was still pending is closed
                                // too, with clia(null), next to any pending logout.
                                wasLogin = loginPending;
                                wasLogout = logoutPending;
                            }

                            // The token is stored before clia and cloa run, so getAccessToken,
                            // getPermissions and havePermission already reflect the new state by
                            // then.
                            currentAccessToken = newAT;

                            if (wasLogin) {
                                if (debugLogging) Log.d("FacebookManager", " CompletedLoginAttempt");
                                clia(null);
                                loginPending = false;
                            }
                            if (wasLogout) {
                                if (debugLogging) Log.d("FacebookManager", " CompletedLogoutAttempt");
                                cloa(null);
                                logoutPending = false;
                            }
                        }
                    };

                // A session that the SDK restored at startup counts as logged in here, even
                // without a tracker event.
                currentAccessToken = AccessToken.getCurrentAccessToken();
                // The callback is empty. The tracker is kept only so that onDestroy can stop it.
                profileTracker = new ProfileTracker() {
                        @Override protected void onCurrentProfileChanged(
                                Profile oldProfile,
                                final Profile newProfile) {
                        }
                    };

                // Callback registration
                LoginManager.getInstance().registerCallback(
                    callbackManager, new FacebookCallback<LoginResult>() {
                        // Each SDK login result goes to whichever loginCallback was set last, by
                        // login or a permission request. If none is set, the result is dropped.
                        @Override public void onSuccess(LoginResult loginResult) {
                            if (loginCallback != null) {
                                loginCallback.onSuccess(loginResult);
                            }
                        }

                        @Override public void onCancel() {
                            if (loginCallback != null) {
                                loginCallback.onCancel();
                            }
                        }

                        @Override public void onError(FacebookException exception) {
                            if (loginCallback != null) {
                                loginCallback.onError(exception);
                            }
                        }
                    });
            }

            @Override public void onDestroy() {
                accessTokenTracker.stopTracking();
                profileTracker.stopTracking();
            }

            @Override public void onSaveInstanceState( Bundle outState) {

            }

            @Override public void onResume() {

            }

            @Override public void onPause() {

            }

            // Without this forwarding, no login, game-request or invite callback registered on
            // callbackManager would ever fire.
            @Override public void onActivityResult(
                    int requestCode,
                    int resultCode,
                    Intent data) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        };
    }

    // Facebook

    private String namespace;
    /**
     * Together with appLinkUrl and appInvitePath, this is filled only by setConfigStrings and
     * stays null until that runs.
     */
    private String shareUrl;
    private String appLinkUrl;
    private String appInvitePath;

    CallbackManager callbackManager;

    /**
     * login, requestReadPermission and requestPublishPermission each replace this field. An older
     * pending request then loses its results to the newer callback.
     */
    FacebookCallback<LoginResult> loginCallback;

    /**
     * Set only by a non-silent login. It is cleared by the tracker, or by the cancel and error
     * branches of login's callback.
     */
    private boolean loginPending;
    private boolean logoutPending;

    /**
     * null means logged out. Every getter and request method branches on it.
     */
    AccessToken currentAccessToken;

    /**
     * strings needs at least three entries, in this order: share URL, app link URL, invite path.
     * namespace becomes the prefix of story object and action types.
     */
    @Keep protected void setConfigStrings( String namespace, String[] strings) {
        this.namespace = namespace;
        this.shareUrl = strings[0];
        this.appLinkUrl = strings[1];
        this.appInvitePath = strings[2];
    }

    /**
     * There are three outcomes. Already logged in: sli, then clia(null). Logged out and silent:
     * slo, then clia(null), with no UI. Otherwise it marks loginPending and starts the SDK login;
     * cancel or error complete the attempt here, and success completes it through the token
     * tracker.
     */
    @Keep protected void login( boolean silent) {
        if (debugLogging) Log.d("FacebookManager", "login, silent? " + silent);
        if (currentAccessToken == null) {
            if (silent) {
                if (debugLogging) Log.d("FacebookManager", " SetLoggedOut(silent)");
                if (debugLogging) Log.d("FacebookManager", " CompletedLoginAttempt(silent)");
                slo();
                clia(null);

            } else {
                loginPending = true;
                if (debugLogging) Log.d("FacebookManager", "attempting to open session with read permissions");

                loginCallback = new FacebookCallback<LoginResult>() {
                        // Success only logs. The attempt is completed by the tracker when the new
                        // token arrives, so clia is not called twice.
                        @Override public void onSuccess(LoginResult loginResult) {
                            if (debugLogging) Log.d("FacebookManager", "  permissions " + loginResult.a());
                        }

                        @Override
                        public void onCancel() {
                            if (debugLogging) Log.d("FacebookManager", " CompletedLoginAttempt(cancelled)");
                            clia(null);
                            loginPending = false;
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            logError(exception);
                            if (debugLogging) Log.d("FacebookManager", " CompletedLoginAttempt(error)");
                            clia(exception.getLocalizedMessage());
                            loginPending = false;
                        }
                    };

                // Asks for public_profile and user_friends. The outcome comes back through
                // onActivityResult into callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(Gateway.getHostActivity(), Arrays.asList("public_profile", "user_friends"));
            }
        } else {
            if (debugLogging) Log.d("FacebookManager", " SetLoggedIn(already-logged-in)");
            if (debugLogging) Log.d("FacebookManager", " CompletedLoginAttempt(already-logged-in)");
            sli();
            clia(null);
        }
    }

    /**
     * When already logged out, it completes at once with slo and cloa(null). Otherwise it marks
     * logoutPending, and the tracker's null-token event calls slo and then cloa(null).
     */
    @Keep protected void logout() {
        if (debugLogging) Log.d("FacebookManager", "logout");

        if (currentAccessToken == null) {
            if (debugLogging) Log.d("FacebookManager", " SetLoggedOut(already-logged-out)");
            if (debugLogging) Log.d("FacebookManager", " CompletedLogoutAttempt(already-logged-out)");
            slo();
            cloa(null);
        }
        else {
            logoutPending = true;
            if (debugLogging) Log.d("FacebookManager", "logout: logOut()");
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Reads the com.facebook.sdk.ApplicationId meta-data from the app's manifest. If the package
     * lookup fails, it returns "".
     */
    @Keep protected String getAppID() {
        final Context context = AppContextHolder.context;
        final String packageName = context.getPackageName();
        String appId = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            appId = bundle.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appId;
    }

    @Keep protected String getPermissions() {
        // Each permission is followed by a space, so {"email","public_profile"} gives "email
        // public_profile ", in the set's own order. Logged out, there are none: "".
        Set<String> permissions = (currentAccessToken != null)
            ? currentAccessToken.getPermissions()
            : Collections.<String>emptySet();
        StringBuilder builder = new StringBuilder();
        for(String s : permissions) {
            builder.append(s);
            builder.append(" ");
        }
        return builder.toString();
    }

    /**
     * Returns null while logged out.
     */
    @Keep protected String getAccessToken() {
        return (currentAccessToken != null) ? currentAccessToken.b() : null;
    }

    /**
     * Every path ends in one cgp call: an error text, or null on success. Worked example: fields
     * {"id","name","picture"} give the fields parameter "id,name,picture.type(large)". Without a
     * token, cgp("No access token") is called at once and nothing is sent.
     */
    @Keep protected void startGraphPathRequest( final String[] fields, String path) {
        if (currentAccessToken != null) {

            Bundle params = new Bundle();

            if (fields.length > 0) {
                // Request only the listed fields; pictures are requested in large size
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < fields.length; i++) {
                    if (i > 0) {
                        sb.append(",");
                    }
                    sb.append(fields[i]);
                    if (fields[i].equals("picture")) {
                        sb.append(".type(large)");
                    }
                }
                params.putString("fields", sb.toString());
            }

            GraphRequest request = GraphRequest.newGraphPathRequest(
                currentAccessToken, path, new GraphRequest.Callback() {
                    @Override public void onCompleted( GraphResponse response) {
                        String error = null;

                        // A Graph error skips parsing. A JSONException thrown while handling rows
                        // also becomes the error text, and cgp is called only after all row
                        // callbacks.
                        if (response.getError() != null) {
                            error = response.getError().f();
                            logRequestError(response.getError());
                        } else {
                            if (debugLogging) Log.i("FacebookManager", "Response: " + response);
                            
                            JSONObject jsonObject = response.getJSONObject();
                            try {
                                handleGraphPathResponse(jsonObject, fields);
                            } catch (JSONException e) {
                                error = e.getLocalizedMessage();
                            }
                        }

                        cgp(error);
                    }
                });
            // When fields is empty, params stays empty and no fields parameter is sent.
            request.setParameters(params);
            request.executeAsync();

        } else {
            cgp("No access token");

        }
    }

    /**
     * A deletion needs a token and a granted publish_actions permission. Each branch ends in one
     * cder call, and a successful delete calls des before cder(null).
     */
    @Keep protected void startDeletionRequest( String facebookId) {
        if (currentAccessToken != null && currentAccessToken.getPermissions().contains("publish_actions")) {
            GraphRequest request = GraphRequest.newDeleteObjectRequest(
                currentAccessToken,
                facebookId,
                new GraphRequest.Callback() {
                    @Override public void onCompleted( GraphResponse response) {
                        String error = null;

                        if (response.getError() != null) {
                            error = response.getError().f();
                            logRequestError(response.getError());
                        } else {
                            if (debugLogging) Log.i("FacebookManager", "Response: " + response);
                            des();
                        }
                        cder(error);
                    }
                });
            request.executeAsync();
        } else if (currentAccessToken == null) {
            cder("No access token");
        } else {
            cder("Permissions not granted: publish_actions");
        }
    }

    /**
     * Dispatches on dialogMode. Every recognised or unknown mode ends in cdip, but a null
     * dialogMode returns without any call.
     */
    @Keep protected void presentDialog(
            String dialogMode,
            String message,
            Bundle paramsBundle) {
        if (dialogMode != null) {
            if (dialogMode.equals("feed")) {
                // The feed dialog is not supported, and the caller is told so.
                cdip("Feed dialog is not supported");

            } else if (dialogMode.equals("request")) {
                // The request dialog is limited to app users with the ASKFOR action type. title
                // and objectId are optional, but paramsBundle itself is read, so it must not be
                // null.
                if (GameRequestDialog.canShow()) {
                    GameRequestDialog requestDialog = new GameRequestDialog(AppContextHolder.activity);

                    GameRequestContent.Builder builder = new GameRequestContent.Builder();
                    builder.setMessage(message);

                    if (paramsBundle.containsKey("title")) {
                        builder.setTitle(paramsBundle.getString("title"));
                    }

                    builder.setFilters(GameRequestContent.Filters.APP_USERS);
                    builder.setActionType(GameRequestContent.ActionType.ASKFOR);

                    if (paramsBundle.containsKey("objectId")) {
                        builder.setObjectId(paramsBundle.getString("objectId"));
                    }

                    requestDialog.registerCallback(
                        callbackManager,
                        new FacebookCallback<GameRequestDialog.Result>() {
                            // Success first passes the request id to native code through
                            // handleRequestDialogResult, then reports cdip(null). Cancel calls dis
                            // before cdip(null).
                            @Override public void onSuccess( GameRequestDialog.Result result) {
                                handleRequestDialogResult(result);
                                cdip(null);
                            }

                            @Override public void onCancel() {
                                dis();
                                cdip(null);
                            }

                            @Override public void onError( FacebookException error) {
                                cdip(error.getLocalizedMessage());
                            }
                        });
                    requestDialog.show(builder.build());

                } else {
                    cdip("Can not show game request dialog");
                }

            } else if (dialogMode.equals("story")) {

                // Worked example: with namespace "mygame" and storyObject "level", og:type becomes
                // "mygame:level". The action type is built the same way from storyAction.
                String namespacedObject = namespace + ":" + paramsBundle.getString("storyObject");

                ShareOpenGraphObject.Builder objBuilder = new ShareOpenGraphObject.Builder();
                objBuilder.putString("og:title", paramsBundle.getString("name"));
                objBuilder.putString("og:type", namespacedObject);
                objBuilder.putString("og:description", paramsBundle.getString("description"));
                objBuilder.putString("og:url", shareUrl);
                if (paramsBundle.containsKey("image")) {
                    SharePhoto photo = new SharePhoto.Builder()
                        .setImageUrl(Uri.parse(paramsBundle.getString("image")))
                        .setUserGenerated(false)
                        .build();
                    objBuilder.putPhoto("og:image", photo);
                }

                ShareOpenGraphObject storyObject = objBuilder.build();

                String namespacedAction = namespace + ":" + paramsBundle.getString("storyAction");
                ShareOpenGraphAction.Builder actionBuilder = new ShareOpenGraphAction.Builder()
                    .setActionType(namespacedAction)
                    .putObject(paramsBundle.getString("storyObject"), storyObject);
                actionBuilder.putBoolean("fb:explicitly_shared", true);

                ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName(paramsBundle.getString("storyObject"))
                    .setAction(actionBuilder.build())
                    .build();

                // ShareApi posts directly, with no dialog. Success passes the post id to css
                // before cdip(null), cancel passes a null post id, and an error reports only
                // through cdip.
                ShareApi.share(
                    content,
                    new FacebookCallback<Sharer.Result>() {
                        @Override public void onSuccess( Sharer.Result result) {
                            css(false, null, result.getPostId());
                            cdip(null);
                        }

                        @Override public void onCancel() {
                            css(false, null, null);
                            cdip(null);
                        }

                        @Override public void onError( FacebookException error) {
                            cdip(error.getLocalizedMessage());
                        }
                    });

            } else if (dialogMode.equals("appinvite")) {
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                        .a(appLinkUrl)
                        .b("https://" + grl() + "/" + appInvitePath)
                        .build();

                    // Sent, cancelled or failed, the invite ends in one cdip.
                    AppInviteDialog inviteDialog = new AppInviteDialog(AppContextHolder.activity);
                    inviteDialog.registerCallback(
                        callbackManager,
                        new FacebookCallback<AppInviteDialog.Result>() {
                            @Override public void onSuccess( AppInviteDialog.Result result) {
                                cdip(null);
                            }

                            @Override public void onCancel() {
                                cdip(null);
                            }

                            @Override public void onError( FacebookException error) {
                                cdip(error.getLocalizedMessage());
                            }
                        });
                    inviteDialog.show(content);

                } else {
                    cdip("Can not app invite dialog");
                }
            } else {
                cdip("Error in PresentDialog: type not recognised.");
            }
        }
    }

    /**
     * Checks the granted set of the current token. It returns false while logged out.
     */
    @Keep protected boolean havePermission( String permission) {
        return (currentAccessToken != null)
            ? currentAccessToken.getPermissions().contains(permission)
            : false;
    }
    
    /**
     * Checks the token's declined set, not the granted one. It returns false while logged out.
     */
    @Keep protected boolean deniedPermission( String permission) {
        return (currentAccessToken != null)
            ? currentAccessToken.getDeclinedPermissions().contains(permission)
            : false;
    }

    /**
     * The next login result is reported as cfpr(true) on success and cfpr(false) on cancel or
     * error. loginPending is not set, so the resulting token change calls sli but not clia.
     */
    @Keep protected void requestReadPermission( String permission) {
        loginCallback = new FacebookCallback<LoginResult>() {
            @Override public void onSuccess( LoginResult loginResult) {
                cfpr(true);
            }

            @Override public void onCancel() {
                cfpr(false);
            }

            @Override public void onError( FacebookException exception) {
                cfpr(false);
            }
        };

        LoginManager.getInstance().logInWithReadPermissions(
            AppContextHolder.activity,
            Arrays.asList(permission));
    }

    /**
     * No completion call is made from these callbacks. A token change still reaches the tracker,
     * which calls sli.
     */
    @Keep protected void requestPublishPermission( String permission) {
        // Response will go via through callback manager

        loginCallback = new FacebookCallback<LoginResult>() {
            @Override public void onSuccess( LoginResult loginResult) {

            }

            @Override public void onCancel() {
            }

            @Override public void onError( FacebookException exception) {
            }
        };

        LoginManager.getInstance().logInWithPublishPermissions(
            AppContextHolder.activity,
            Arrays.asList(permission));
    }

    /**
     * Returns false for every url and req.
     */
    @Keep protected boolean handleOpenURL( String url, String req) {
        return false;
    }

    // Native listeners

    static native void sli();

    static native void slo();

    static native void clia( String error);

    static native void cloa( String error);

    static native void css( boolean mode, String error, String postId);

    static native void des();

    static native void cder(String error);

    static native String grl();

    static native void cdip( String error);

    static native void dir( Bundle bundle);

    static native void dis();

    static native void gprs();

    /**
     * Called once per usable row between gprs and gpre, with an array whose slots line up with the
     * requested fields.
     */
    static native void gpr( String[] result);

    static native void cgp( String error);

    static native void gpre();

    static native void cfpr( boolean granted);

    // Helpers

    protected void logError( Exception error) {
        // Only getMessage is printed unconditionally inside this block; the localized message and
        // the cause are printed only when non-null.
        if (errorLogging) {
            Log.e("FacebookManager", "Failed Request");
            Log.e("FacebookManager", "Err message: " + error.getMessage());
            if (error.getLocalizedMessage() != null) {
                Log.e("FacebookManager", "Localized err: " + error.getLocalizedMessage());
            }
            if (error.getCause() != null) {
                Log.e("FacebookManager", "Err cause: " + error.getCause());
            }
        }
    }

    /**
     * Prints the request error's message, code pair, category and type when errorLogging is on.
     */
    protected void logRequestError( FacebookRequestError error) {
        if (errorLogging) {
            Log.e("FacebookManager", "Failed Request");
            Log.e("FacebookManager", "Err message: " + error.f());
            Log.e("FacebookManager", "Err code: " + error.c() + "." + error.d());
            Log.e("FacebookManager", "Err category: " + error.a());
            Log.e("FacebookManager", "Err type: " + error.e());
        }
    }


    /**
     * The "request" key is present only when the dialog returned a request id. dir is called even
     * with an empty Bundle, including for a null result.
     */
    protected void handleRequestDialogResult(GameRequestDialog.Result result) {
        Bundle info = new Bundle();
        if (result != null) {
            if (result.getRequestId() != null) {
                info.putString("request", result.getRequestId());
            }
        }
        dir(info);
    }

    /**
     * Missing or badly shaped fields yield "". A picture is read from picture.data.url, the shape
     * that the .type(large) request returns.
     */
    private String readJsonField( JSONObject jsonRow, String field) {
        String value = "";
        try {
            if (field.equals("picture")) {
                value = jsonRow.getJSONObject(field)
                    .getJSONObject("data")
                    .getString("url");
            } else {
                value = jsonRow.getString(field);
            }
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Overwrites result in place, one slot per field, so result must be at least as long as
     * fields.
     */
    private void fillJsonValues(
            String[] result,
            JSONObject jsonRow,
            String[] fields) {
        for (int n = 0; n < fields.length; n++) {
            result[n] = readJsonField(jsonRow, fields[n]);
        }
    }

    /**
     * A null response produces no callbacks at all. Otherwise gprs, then the rows, then gpre.
     * Worked example: fields {"id","name"} and data [{"id":"1","name":"A"},{"name":"B"}] give one
     * gpr(["1","A"]); the second row lacks id and is skipped.
     */
    protected void handleGraphPathResponse( JSONObject jsonResponse, String[] fields) throws JSONException {
        if (debugLogging) Log.i("FacebookManager", "GraphPath Request Success");

        if (jsonResponse != null) {
            gprs();
            try {
                // A row counts only if it has the first requested field; getString throws
                // otherwise and the row is skipped.
                String idBreaker = fields[0];

                // This same array is passed to every gpr call and overwritten for the next row.
                String[] result = new String[fields.length];

                if (jsonResponse.has("data")) {
                    JSONArray jsonData = jsonResponse.getJSONArray("data");

                    final int dataLength = jsonData.length();
                    if (debugLogging) Log.i("FacebookManager", "Facebook returned " + dataLength + " rows...");

                    // Pass each row to native code
                    for (int n = 0; n < dataLength; n++) {
                        try {
                            JSONObject jsonRow = jsonData.getJSONObject(n);

                            // If this row has the first requested field, then treat it as good data
                            String idField = jsonRow.getString(idBreaker);

                            fillJsonValues(result, jsonRow, fields);

                            gpr(result);

                        } catch (JSONException e) {
                            // Unusable rows are ignored.
                        }
                    }

                } else {
                    // No data container: read the response itself as a single row

                    try {
                        String idField = jsonResponse.getString(idBreaker);

                        fillJsonValues(result, jsonResponse, fields);

                        gpr(result);

                    } catch (JSONException e) {
                        // Unusable rows are ignored.
                    }
                }
            } finally {
                // Runs even when getJSONArray throws. That exception then reaches
                // startGraphPathRequest, which reports it through cgp.
                gpre();
            }
        }
    }
}
