/*
 * Declares the native entry points for rendering, activity lifecycle, main-thread update and
 * input, and holds the current host activity in one private ActivityHandler. getHostActivity,
 * runOnHost, setHostActivity and clearHost all delegate to that handler, which is how
 * NativeGateway reaches the activity. Calling a native method before the native library has
 * registered it throws UnsatisfiedLinkError.
 */
package com.welletec.android.library;

public class Gateway {

    public interface HostCallback {
    }


    /**
     * HostCallback declares no methods, and nothing in this class assigns this field.
     */
    public static HostCallback callback = null;

    /*
    various native methods
     */
    public static native boolean onRenderDrawFrame();
    public static native void onRenderSurfaceCreated();
    public static native void onRenderSurfaceChanged(int w, int h);
    public static native void mainThreadOnInitialisation(boolean isEnabled);
    public static native void mainThreadPauseResume(boolean isEnabled);


    public static native void nativeActivityDestroy();
    public static native void nativeActivityCreate(Class<?> system, Object activity);

    /**
     * Package-private, and called by FatApp's frame updater before its Java frame tasks run.
     */
    static native void mainThreadUpdate();

    public static native void inputBackButtonPress(double time);
    public static native void inputOptionsButtonPress(double time);
    public static native void inputTouchEvent(double time, int pointer_id, int kind, float x, float y, float p, float s);
    public static native void inputResponseToAskForReview(int response);

    public static native void inputOnlineStatus(boolean online, boolean fast);
    public static native void inputLocalNotificationAction(String type, String data, boolean atLaunch);
    public static native void inputMusicAllowed(boolean isEnabled);

    /**
     * The single static holder behind every host-activity method here.
     */
    private static ActivityHandler bridge = new ActivityHandler();
    
    public static MainActivity getHostActivity() {
        return bridge.getActivity();
    }

    public static void runOnHost(Runnable action) {
        bridge.postToActivity(action);
    }

    public static void setHostActivity(MainActivity activity) {
        bridge.setActivity(activity);
    }

    public static void clearHost() {
        bridge.clearActivity();
    }
}
