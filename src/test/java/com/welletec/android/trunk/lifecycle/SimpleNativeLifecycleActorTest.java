/*
 * Checks that native lifecycle actors receive the activity's lifecycle stages as lifecycleStage
 * engine calls tagged with their handle. Actors 7 and 8 are built with method a called on a
 * separate thread. After a pause, b is called on actor 7, so its stages end at 3, while actor 8
 * follows stop and destroy up to 5.
 */
package com.welletec.android.trunk.lifecycle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class SimpleNativeLifecycleActorTest {

    static SimpleNativeLifecycleActor actor(long handle) throws InterruptedException {
        SimpleNativeLifecycleActor a = ReflectionHelpers.callConstructor(SimpleNativeLifecycleActor.class,
                ClassParameter.from(long.class, handle));
        Thread t = new Thread(() -> ReflectionHelpers.callInstanceMethod(a, "a"));
        t.start();
        t.join();
        return a;
    }

    /**
     * Collects, in call order, the stage arguments of calls whose first argument equals the
     * handle.
     */
    static String stages(long handle) {
        List<Object> v = new ArrayList<>();
        for (Engine.Call c : Engine.calls("lifecycleStage")) if (c.arg(0).equals(handle)) v.add(c.arg(1));
        return v.toString();
    }

    @Test
    public void registeredActorForwardsStagesUntilItUnregisters() throws Exception {
        Host host = Host.start();
        SimpleNativeLifecycleActor gone = actor(7);
        actor(8);
        host.run(20);
        assertEquals("[0, 1, 2]", stages(8));
        host.game.pause();
        ReflectionHelpers.callInstanceMethod(gone, "b");
        host.game.stop().destroy();
        host.run(200);
        assertEquals("[0, 1, 2, 3, 4, 5]", stages(8));
        assertEquals("[0, 1, 2, 3]", stages(7));
    }
}
