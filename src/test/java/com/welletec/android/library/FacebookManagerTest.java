/*
 * Tests FacebookManager against the Facebook classes' settable responders and LoginManager's
 * queued next result, reading its callbacks to the engine from Engine. One Host and manager serve
 * every test in the class. setUp clears the responders and signs out, and each step's output is
 * read through run(), which keeps only the callbacks named in its list and then clears the record.
 */
package com.welletec.android.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.*;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.*;
import com.facebook.share.widget.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
    /**
     * Grants public_profile and publish_actions and denies user_friends, used wherever a signed-in
     * user with publish rights is needed.
     */
    static final AccessToken TOKEN = new AccessToken("t1", asList("public_profile", "publish_actions"), asList("user_friends"));
    /**
     * Static, so the app the first test starts serves all later ones. The null check in setUp
     * starts it only once.
     */
    static Host host;
    static FacebookManager fb;

    @Before
    public void setUp() {
        if (host == null) {
            host = Host.start();
            assertTrue(host.runUntil(() -> Engine.count("bindNativeCode") > 0, 20000));
            // The manager is the eighth argument of the last recorded bindNativeCode call.
            fb = (FacebookManager) Engine.last("bindNativeCode").arg(7);
        }
        // With no responder set, requests fail with "No network connection", as the tests below
        // expect.
        GraphRequest.setResponder(null);
        GameRequestDialog.setResponder(null);
        ShareApi.setResponder(null);
        signIn(null);
    }

    /**
     * Runs 100 ms so earlier work finishes, drops any queued login result, and sets the current
     * token, where null signs out. It then clears recorded calls so none of this shows in the next
     * run().
     */
    static void signIn(AccessToken token) {
        host.run(100);
        LoginManager.setNextResult(null, null);
        AccessToken.setCurrentAccessToken(token);
        Engine.clear();
    }

    static String run() {
        host.run(100);
        StringBuilder s = new StringBuilder();
        for (Engine.Call c : Engine.all()) {
            // Both the list and each name are padded with spaces, so only whole names match: a
            // call named "gp" would not match inside " gpr ". Matches print as the name with
            // bracketed arguments, separated by spaces.
            if (" sli slo clia cloa css des cder cdip dir dis gprs gpr cgp gpre cfpr ".contains(" " + c.name + " ")) {
                s.append(s.length() > 0 ? " " : "").append(c);
            }
        }
        Engine.clear();
        return s.toString();
    }

    @Test
    public void loginWithNewTokenAndLogout() {
        LoginManager.setNextResult(TOKEN, null);
        fb.login(false);
        // A login that yields a token reports sli before clia with a null error.
        assertEquals("sli[] clia[null]", run());
        fb.logout();
        assertEquals("slo[] cloa[null]", run());
    }

    @Test
    public void loginAnswersWithoutUiAndReportsCancelAndError() {
        // With no token, login(true) reports slo then clia[null]. login(false) with nothing queued
        // reports only clia[null], a queued error reports its message, and an existing token gives
        // sli.
        fb.login(true);
        assertEquals("slo[] clia[null]", run());
        fb.logout();
        assertEquals("slo[] cloa[null]", run());
        fb.login(false);
        assertEquals("clia[null]", run());
        LoginManager.setNextResult(null, new FacebookException("denied"));
        fb.login(false);
        assertEquals("clia[denied]", run());
        signIn(TOKEN);
        fb.login(false);
        assertEquals("sli[] clia[null]", run());
    }

    @Test
    public void loginResultReachesTheManagerThroughTheActivity() {
        fb.login(false);
        // Passing LoginManager.REQUEST_CODE to the activity's onActivityResult reaches the
        // manager, which reports clia.
        host.activity().onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(1, Engine.count("clia"));
    }

    @Test
    public void queriesReadManifestAndToken() {
        assertEquals("000000000000000", fb.getAppID());
        assertNull(fb.getAccessToken());
        // getPermissions puts a space after each granted permission, so one grant reads "email "
        // and none reads "".
        assertEquals("", fb.getPermissions());
        assertFalse(fb.havePermission("public_profile") || fb.deniedPermission("user_friends"));
        signIn(new AccessToken("t2", asList("email"), asList("user_friends")));
        assertEquals("t2", fb.getAccessToken());
        assertEquals("email ", fb.getPermissions());
        assertTrue(fb.havePermission("email") && fb.deniedPermission("user_friends"));
        assertFalse(fb.havePermission("user_friends") || fb.deniedPermission("email"));
    }

    @Test
    public void permissionRequestsReportOnlyTheirOwnResult() {
        fb.requestReadPermission("email");
        // A read request with no resulting token, or with an error, reports cfpr[false]. A publish
        // request yielding a token reports only sli, while the later read request after login
        // reports sli then cfpr[true].
        assertEquals("cfpr[false]", run());
        LoginManager.setNextResult(null, new FacebookException("x"));
        fb.requestReadPermission("email");
        assertEquals("cfpr[false]", run());
        LoginManager.setNextResult(TOKEN, null);
        fb.requestPublishPermission("publish_actions");
        assertEquals("sli[]", run());
        assertTrue(fb.havePermission("publish_actions"));
        signIn(null);
        fb.login(false);
        assertEquals("clia[null]", run());
        LoginManager.setNextResult(TOKEN, null);
        fb.requestReadPermission("publish_actions");
        assertEquals("sli[] cfpr[true]", run());
    }

    @Test
    public void graphRequestSendsEachRowHoldingTheFirstField() throws Exception {
        signIn(TOKEN);
        // The second row lacks id, the first requested field, so it is skipped. Missing later
        // fields print as empty, and picture is taken from picture.data.url.
        JSONObject rows = new JSONObject("{data:[{id:1,name:A,picture:{data:{url:u}}},{name:B},{id:2}]}");
        GraphRequest[] seen = new GraphRequest[1];
        GraphRequest.setResponder(r -> {
            seen[0] = r;
            return new GraphResponse(rows, null);
        });
        fb.startGraphPathRequest(new String[] {"id", "name", "picture"}, "me/friends");
        // Row calls come between gprs and gpre, then cgp closes with a null error.
        assertEquals("gprs[] gpr[[1, A, u]] gpr[[2, , ]] gpre[] cgp[null]", run());
        assertEquals("me/friends", seen[0].getGraphPath());
        // picture is requested as picture.type(large), and the other fields are joined as given.
        assertEquals("id,name,picture.type(large)", seen[0].getParameters().getString("fields"));
    }

    @Test
    public void graphRequestReadsABareObjectAndReportsErrors() throws Exception {
        // Without a token the request fails before any responder is asked.
        fb.startGraphPathRequest(new String[] {"id"}, "me");
        assertEquals("cgp[No access token]", run());
        signIn(TOKEN);
        JSONObject me = new JSONObject("{id:7,name:Me}");
        GraphRequest.setResponder(r -> new GraphResponse(me, null));
        // A bare object with no data array is read as one row, and the missing email prints as
        // empty.
        fb.startGraphPathRequest(new String[] {"id", "name", "email"}, "me");
        assertEquals("gprs[] gpr[[7, Me, ]] gpre[] cgp[null]", run());
        GraphRequest.setResponder(null);
        fb.startGraphPathRequest(new String[] {"id"}, "me");
        assertEquals("cgp[No network connection]", run());
    }

    @Test
    public void deletionNeedsTokenAndPublishActions() {
        // Deletion checks run in order: the token, then publish_actions, then the network. Only a
        // response leads to des and a null error.
        fb.startDeletionRequest("r1");
        assertEquals("cder[No access token]", run());
        signIn(new AccessToken("t2", asList("public_profile"), Collections.<String>emptySet()));
        fb.startDeletionRequest("r1");
        assertEquals("cder[Permissions not granted: publish_actions]", run());
        signIn(TOKEN);
        fb.startDeletionRequest("r1");
        assertEquals("cder[No network connection]", run());
        GraphRequest[] seen = new GraphRequest[1];
        GraphRequest.setResponder(r -> {
            seen[0] = r;
            return new GraphResponse(new JSONObject(), null);
        });
        fb.startDeletionRequest("r1");
        assertEquals("des[] cder[null]", run());
        // The request is an HTTP DELETE with the given id as its graph path.
        assertEquals("DELETE r1", seen[0].getHttpMethod() + " " + seen[0].getGraphPath());
    }

    @Test
    public void requestDialogReportsResultCancelAndError() {
        GameRequestContent[] seen = new GameRequestContent[1];
        // The responder records the content and answers success with a Result built from its
        // title, so the T in the expected bundle comes from the title param.
        GameRequestDialog.setResponder((c, cb) -> cb.onSuccess(new GameRequestDialog.Result((seen[0] = c).getTitle())));
        Bundle params = new Bundle();
        params.putString("title", "T");
        params.putString("objectId", "o1");
        fb.presentDialog("request", "hi", params);
        assertEquals("dir[Bundle[{request=T}]] cdip[null]", run());
        assertEquals("hi o1", seen[0].getMessage() + " " + seen[0].getObjectId());
        GameRequestDialog.setResponder((c, cb) -> cb.onError(new FacebookException("e")));
        fb.presentDialog("request", "hi", params);
        assertEquals("cdip[e]", run());
        GameRequestDialog.setResponder(null);
        fb.presentDialog("request", "hi", params);
        // With no responder the dialog reports dis and then a null error, not a failure.
        assertEquals("dis[] cdip[null]", run());
    }

    @Test
    public void storyIsSharedUnderTheNamespace() {
        // The three config strings are, in order, the story object URL, the invite app link and
        // the invite preview image. "game" is the namespace.
        fb.setConfigStrings("game", new String[] {"http://s", "http://l", "inv.png"});
        ShareOpenGraphContent[] seen = new ShareOpenGraphContent[1];
        ShareApi.setResponder((c, cb) -> cb.onSuccess(new Sharer.Result((seen[0] = c).getPreviewPropertyName())));
        Bundle params = new Bundle();
        params.putString("storyObject", "level");
        params.putString("storyAction", "beat");
        fb.presentDialog("story", null, params);
        assertEquals("css[false, null, level] cdip[null]", run());
        ShareOpenGraphAction action = seen[0].getAction();
        ShareOpenGraphObject object = (ShareOpenGraphObject) action.get("level");
        // The namespace prefixes both the action type and the object's og:type, as in "game:beat".
        assertEquals("game:beat game:level http://s", action.getActionType() + " " + object.get("og:type") + " " + object.get("og:url"));
        ShareApi.setResponder(null);
        fb.presentDialog("story", null, params);
        assertEquals("cdip[No network connection]", run());
    }

    @Test
    public void inviteFeedAndUnknownDialogs() {
        fb.setConfigStrings("game", new String[] {"http://s", "http://l", "inv.png"});
        AppInviteContent[] seen = new AppInviteContent[1];
        AppInviteDialog.setResponder((c, cb) -> {
            seen[0] = c;
            cb.onSuccess(new AppInviteDialog.Result());
        });
        fb.presentDialog("appinvite", null, new Bundle());
        fb.presentDialog("feed", null, new Bundle());
        fb.presentDialog("poke", null, new Bundle());
        // Feed and unknown types fail at once, while the invite's null result is recorded last
        // although that dialog was presented first.
        assertEquals("cdip[Feed dialog is not supported] cdip[Error in PresentDialog: type not recognised.] cdip[null]", run());
        assertEquals("http://l", seen[0].getApplinkUrl());
        // Only the end of the preview URL is checked.
        assertTrue(seen[0].getPreviewImageUrl().endsWith("/inv.png"));
    }
}
