/*
 * Exercises the static FatApp helpers the engine relies on: cache files in the app's cache folder,
 * the HTTP proxy read from JVM system properties, and the gallery permission as an int flag. The
 * cache tests depend on FatApp.cacheDir being set first, either by starting the host or by
 * assigning it.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FatAppTest {

    @Test
    public void engineKeepsCacheFilesInTheAppsCacheFolder() {
        // Starting the host sets FatApp's cache folder, and the File check below shows the data
        // really lands in the activity's getCacheDir.
        Host host = Host.start();
        byte[] data = {1, 2, 3};
        FatApp.WriteCacheFile("c.bin", data);
        assertTrue(FatApp.HaveCacheFile("c.bin"));
        assertArrayEquals(data, FatApp.ReadCacheFile("c.bin"));
        assertTrue(new File(host.activity().getCacheDir(), "c.bin").isFile());
        FatApp.RemoveCacheFile("c.bin");
        assertFalse(FatApp.HaveCacheFile("c.bin"));
        // Once the file is removed, a read returns null rather than throwing.
        assertNull(FatApp.ReadCacheFile("c.bin"));
    }

    @Test
    public void aDirectoryIsNoCacheFileAndWritesReplace() {
        FatApp.cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
        File dir = new File(FatApp.cacheDir, "d");
        assertTrue(dir.mkdir());
        // Writing to a name held by a directory leaves the directory untouched, and the directory
        // is neither reported as a cache file nor read.
        FatApp.WriteCacheFile("d", new byte[] {1});
        assertFalse(FatApp.HaveCacheFile("d"));
        assertNull(FatApp.ReadCacheFile("d"));
        assertTrue(dir.isDirectory());
        FatApp.WriteCacheFile("f", new byte[] {1, 2, 3});
        // The second write replaces the content completely, so no bytes from the longer first
        // write remain.
        FatApp.WriteCacheFile("f", new byte[] {4});
        assertArrayEquals(new byte[] {4}, FatApp.ReadCacheFile("f"));
    }

    @Test
    public void httpProxyComesFromSystemPropertiesAndNeedsANumericPort() {
        try {
            System.setProperty("http.proxyHost", "proxy.test");
            System.setProperty("http.proxyPort", "8080");
            assertArrayEquals(new Object[] {"proxy.test", 8080}, proxy());
            // A port that is not numeric keeps the host and gives a null port, e.g. "80x" yields
            // {"proxy.test", null}.
            System.setProperty("http.proxyPort", "80x");
            assertArrayEquals(new Object[] {"proxy.test", null}, proxy());
        } finally {
            // System properties are shared by the whole JVM, so they are cleared even after a
            // failed assertion.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private static Object[] proxy() {
        return ReflectionHelpers.callStaticMethod(FatApp.class, "getHTTPProxy");
    }

    @Test
    public void galleryPermissionIsOneWhenGrantedAndZeroWhenDenied() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(1, FatApp.checkGalleryPermission());
        app.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(0, FatApp.checkGalleryPermission());
    }
}
