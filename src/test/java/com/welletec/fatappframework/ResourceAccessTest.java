/*
 * Tests ResourceAccess against the 64-character sample asset, once as handed to the engine at
 * start-up and otherwise built directly on the Robolectric application. Each read fills one shared
 * 4-byte buffer, so it yields at most four characters from the given offset. The tests also check
 * how it logs missing assets, its per-handle error flag, and the external paths that depend on the
 * files directory and on mounted storage.
 */
package com.welletec.fatappframework;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import standin.Engine;
import standin.Host;

/** Reads src/main/assets/sample.zip.ogg: "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_". */
@RunWith(RobolectricTestRunner.class)
public class ResourceAccessTest {
    private final byte[] buf = new byte[4];

    /**
     * Builds the string from the count read returns. String rejects a negative length, so read
     * must give 0, never a negative count, at end of data or on error.
     */
    private String read(ResourceAccess ra, Object h, long offset) {
        return new String(buf, 0, ra.read(h, offset, buf), US_ASCII);
    }

    @Test
    public void engineReadsAssetsThroughTheAccessItIsBoundTo() {
        assertTrue(Host.start().runUntil(() -> Engine.count("bindNativeCode") > 0, 5000));
        // The seventh argument of the engine's last bindNativeCode call is the ResourceAccess the
        // host bound it to.
        ResourceAccess ra = (ResourceAccess) Engine.last("bindNativeCode").arg(6);
        Object h = ra.openForRead("sample.zip", false);
        assertEquals(64, ra.length(h));
        assertEquals("5678", read(ra, h, 5));
        assertEquals(0, ra.error(h));
        ra.close(h);
    }

    @Test
    public void aMissingAssetGivesNullAndLogsUnlessQuiet() {
        ResourceAccess ra = new ResourceAccess(RuntimeEnvironment.getApplication());
        assertNull(ra.openForRead("none.zip", true));
        assertTrue(ShadowLog.getLogsForTag("FatApps").isEmpty());
        assertNull(ra.openForRead("none.zip", false));
        assertEquals(1, ShadowLog.getLogsForTag("FatApps").size());
    }

    @Test
    public void readsSkipForwardReopenBackwardAndRecordErrors() {
        ResourceAccess ra = new ResourceAccess(RuntimeEnvironment.getApplication());
        ResourceAccess.AssetStream h = (ResourceAccess.AssetStream) ra.openForRead("sample.zip", true);
        // Offsets index the 64 characters as follows: 0-9 are digits, 10-35 upper case, 36-61
        // lower case, 62 is '-' and 63 is '_'. So 60 gives yz-_, 64 and 99 give nothing, and 10
        // after 64 needs a read behind the current position.
        assertEquals("yz-_", read(ra, h, 60));
        assertEquals("", read(ra, h, 64));
        assertEquals("ABCD", read(ra, h, 10));
        assertEquals("", read(ra, h, 99));
        assertEquals("abcd", read(ra, h, 36));
        assertEquals(0, ra.error(h));
        h.stream = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException();
            }
        };
        // A stream that throws makes read return no bytes and sets the handle's error to 1.
        assertEquals("", read(ra, h, 40));
        assertEquals(1, ra.error(h));
    }

    @Test
    public void docStoreAndExAssetsNeedMountedStorage() {
        Application app = RuntimeEnvironment.getApplication();
        File files = app.getExternalFilesDir(null);
        ResourceAccess ra = new ResourceAccess(app);
        // The expected path is the files directory's parent plus .exassets, then the directory's
        // own name; for example, /d/pkg/files gives /d/pkg.exassets/files.
        File ex = new File(files.getParent() + ".exassets", files.getName());
        assertEquals(ex.getAbsolutePath(), ra.getExAssetPath());
        assertTrue(ex.mkdirs());
        assertFalse(ra.haveExAssets());
        assertFalse(ra.haveDocStore());
        assertEquals(0, ra.getFreeSpace());
        assertFalse(new File(ra.getDocStorePath()).exists());
        // The existing directory counts only once storage is mounted, and deleting it afterwards
        // shows that both conditions are needed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(ra.haveExAssets());
        assertTrue(ex.delete());
        assertFalse(ra.haveExAssets());
        ResourceAccess none = new ResourceAccess(new ContextWrapper(app) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        });
        assertNull(none.getDocStorePath());
        assertNull(none.getExAssetPath());
    }
}
