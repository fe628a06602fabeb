/*
 * Every native only records its name and arguments, so no engine state changes; onRenderDrawFrame
 * also returns true on every call.
 */
package standin;

import com.welletec.android.library.Gateway;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in for Gateway's natives: records each call; a frame is always drawn. */
@Implements(Gateway.class)
public class ShadowGateway {

    @Implementation
    protected static boolean onRenderDrawFrame() {
        Engine.record("onRenderDrawFrame");
        return true;
    }

    @Implementation
    protected static void onRenderSurfaceCreated() {
        Engine.record("onRenderSurfaceCreated");
    }

    @Implementation
    protected static void onRenderSurfaceChanged(int w, int h) {
        Engine.record("onRenderSurfaceChanged", w, h);
    }

    @Implementation
    protected static void mainThreadOnInitialisation(boolean isEnabled) {
        Engine.record("mainThreadOnInitialisation", isEnabled);
    }

    @Implementation
    protected static void mainThreadPauseResume(boolean isEnabled) {
        Engine.record("mainThreadPauseResume", isEnabled);
    }

    @Implementation
    protected static void nativeActivityDestroy() {
        Engine.record("nativeActivityDestroy");
    }

    /**
     * Keeps references to the class and activity in the shared record, so they stay reachable
     * until Engine.clear.
     */
    @Implementation
    protected static void nativeActivityCreate(Class<?> system, Object activity) {
        Engine.record("nativeActivityCreate", system, activity);
    }

    @Implementation
    protected static void mainThreadUpdate() {
        Engine.record("mainThreadUpdate");
    }

    @Implementation
    protected static void inputBackButtonPress(double time) {
        Engine.record("inputBackButtonPress", time);
    }

    @Implementation
    protected static void inputOptionsButtonPress(double time) {
        Engine.record("inputOptionsButtonPress", time);
    }

    @Implementation
    protected static void inputTouchEvent(double time, int pointerId, int kind, float x, float y, float p, float s) {
        Engine.record("inputTouchEvent", time, pointerId, kind, x, y, p, s);
    }

    @Implementation
    protected static void inputResponseToAskForReview(int response) {
        Engine.record("inputResponseToAskForReview", response);
    }

    @Implementation
    protected static void inputOnlineStatus(boolean online, boolean fast) {
        Engine.record("inputOnlineStatus", online, fast);
    }

    @Implementation
    protected static void inputLocalNotificationAction(String type, String data, boolean atLaunch) {
        Engine.record("inputLocalNotificationAction", type, data, atLaunch);
    }

    @Implementation
    protected static void inputMusicAllowed(boolean isEnabled) {
        Engine.record("inputMusicAllowed", isEnabled);
    }
}
