/*
 * Binds billing, sets up the launcher, then builds the activity it started from create through to
 * window focus before one looper step. The main looper advances only inside run.
 */
package standin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.welletec.android.library.MainActivity;
import com.welletec.android.library.RunLevelManager;
import com.welletec.android.library.view.SplashImageView;
import com.welletec.fatappframework.LauncherActivity;

import com.android.vending.billing.InAppBillingServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The host's part of a start, as Android does it on a device: the launcher activity from a launch
 * intent, then the activity it starts, created, started, resumed and given window focus. Time on
 * the main thread moves only through run(), while the engine's and the device's stand-in threads
 * run in real time.
 */
public final class Host {
    private static final long STEP_MILLIS = 20;

    public final ActivityController<LauncherActivity> launcher;
    public final ActivityController<? extends Activity> game;

    private Host(ActivityController<LauncherActivity> launcher, ActivityController<? extends Activity> game) {
        this.launcher = launcher;
        this.game = game;
    }

    public static Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    public static Host start() {
        return start(launchIntent());
    }

    /** Starts the launcher with the given intent and the game activity it starts. */
    public static Host start(Intent intent) {
        bindBilling();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        Intent next = Shadows.shadowOf(launcher.get()).getNextStartedActivity();
        Class<? extends Activity> type;
        try {
            type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> game = Robolectric.buildActivity(type, next)
                .create().start().postCreate(null).resume().visible().windowFocusChanged(true);
        Host host = new Host(launcher, game);
        host.run(STEP_MILLIS);
        return host;
    }

    /**
     * The Play billing service the device would provide: the stand-in, bound where IabHelper binds.
     * It answers unpaid until a test's own call adds products or purchases.
     */
    public static InAppBillingServiceStandIn bindBilling() {
        InAppBillingServiceStandIn service = new InAppBillingServiceStandIn(RuntimeEnvironment.getApplication());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), service);
        return service;
    }

    public MainActivity activity() {
        return (MainActivity) game.get();
    }

    /** Lets the app run for the given time of the main thread's clock. */
    public void run(long millis) {
        // Each 20 ms step of looper time takes only about 2 ms of real sleep, so the main thread's
        // clock outruns the threads running in real time. An interrupt ends the run early and
        // keeps the interrupt flag set.
        for (long t = 0; t < millis; t += STEP_MILLIS) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(STEP_MILLIS, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs until the condition holds, for at most the given time; returns whether it held. */
    public boolean runUntil(java.util.concurrent.Callable<Boolean> condition, long maxMillis) {
        for (long t = 0; t <= maxMillis; t += STEP_MILLIS) {
            try {
                if (condition.call()) {
                    return true;
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            run(STEP_MILLIS);
        }
        return false;
    }

    public static int runLevel() {
        return ReflectionHelpers.getStaticField(RunLevelManager.class, "runLevel");
    }

    /** Whether the splash cover is among the game view's children. */
    public boolean coverShown() {
        ViewGroup root = activity().gameView;
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof SplashImageView) {
                return true;
            }
        }
        return false;
    }

    /** Pauses, stops and destroys the game activity, as the system does when the user leaves. */
    public void finish() {
        game.pause();
        run(200);
        game.stop().destroy();
        run(200);
    }
}
