/*
 * Robolectric tests of MediabrixAdapter. A full parameter map should register the adapter as
 * MediabrixAPI's listener and start its rewarded video adapter, and blanking any one parameter
 * should stop the start.
 */
package com.fyber.mediation.mediabrix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;

import com.fyber.ads.videos.b.c_2;
import com.mediabrix.android.api.MediabrixAPI;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MediabrixAdapterTest {
    final Activity activity = Robolectric.setupActivity(Activity.class);
    final Map<String, Object> params = new HashMap<>();
    final MediabrixAdapter adapter = new MediabrixAdapter();

    @Before
    public void setUp() {
        // MediabrixAPI is one shared instance, so its listener is cleared and params are refilled
        // before each test.
        MediabrixAPI.getInstance().listener = null;
        params.put("SPMediabrixAppId", "app");
        params.put("SPMediabrixBaseURL", "http://127.0.0.1/");
        params.put("SPMediabrixRescueZone", "zone");
    }

    @Test
    public void coordinatorStartsRequestsAndShowsThroughMediaBrix() {
        assertTrue(adapter.a(activity, params));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(adapter, MediabrixAPI.getInstance().listener);
        assertTrue(adapter.getRewardedVideoAdapter().started);
        adapter.c().a((Context) activity);
        assertEquals(c_2.NoVideoAvailable, adapter.c().availability);
        // Telling the registered listener that the rescue zone is ready is what moves availability
        // from NoVideoAvailable to Success.
        MediabrixAPI.getInstance().listener.onAdReady("zone");
        adapter.c().a((Context) activity);
        assertEquals(c_2.Success, adapter.c().availability);
        adapter.c().a(activity);
        assertFalse(adapter.c().startFailed);
        shadowOf(Looper.getMainLooper()).idle();
        // After the queued work runs, availability is expected back at NoVideoAvailable.
        assertEquals(c_2.NoVideoAvailable, adapter.c().availability);
    }

    @Test
    public void eachMissingParameterStopsTheStart() {
        for (String key : new String[] {"SPMediabrixAppId", "SPMediabrixBaseURL", "SPMediabrixRescueZone"}) {
            // Each pass copies params and blanks one key, leaving the other two valid.
            Map<String, Object> some = new HashMap<>(params);
            some.put(key, "");
            MediabrixAdapter a = new MediabrixAdapter();
            // The key is the assertion message, so a failure names the parameter.
            assertFalse(key, a.a(activity, some));
            assertNull(a.c());
            // Even a failed start is expected to leave a_2.a().adapter pointing at this adapter.
            assertSame(a, com.fyber.mediation.mediabrix.a.a_2.a().adapter);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MediabrixAPI.getInstance().listener);
    }
}
