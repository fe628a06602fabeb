/*
 * Checks FatAppKeychain, which keeps each key in the KeychainSimulation shared preferences. When
 * external storage is mounted it also writes the key to a file in a folder whose path is the
 * external files dir with the package name replaced, next to an empty marker file 23ff. Reading a
 * key found only in the file checks the file's content, returns the value and copies it into the
 * preferences. Files whose content fails that check read as null.
 */
package com.welletec.fatappframework;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Key "Best.Score1" with value "Hi 42!" is kept in file "rUCD.cSoBU1" of the scrambled package folder. */
@RunWith(RobolectricTestRunner.class)
public class FatAppKeychainTest {
    private static final String KEY = "Best.Score1", VALUE = "Hi 42!", FILE = "rUCD.cSoBU1";
    /**
     * This is the exact file content SetKCS writes for KEY and VALUE; it is compared byte for
     * byte, so any change to the file format must change this string too.
     */
    private static final String DATA = " -775810140xY0$\"1";
    private File dir;
    private SharedPreferences prefs;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing the cached folder path makes each test look up storage afresh after setting the
        // mount state.
        PreferenceFileStore.cachedDirPath = null;
        Context cx = RuntimeEnvironment.getApplication();
        dir = new File(cx.getExternalFilesDir(null).getPath().replace(cx.getPackageName(), "mkvoohuwda.lyyhoach.jfn"));
        prefs = cx.getSharedPreferences("com.welletec.android.framework.KeychainSimulation", 0);
    }

    private void write(String name, String data) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, "23ff").toPath(), new byte[0]);
        Files.write(new File(dir, name).toPath(), data.getBytes(UTF_8));
    }

    @Test
    public void engineKeepsValuesInPreferencesAndInTheScrambledFile() throws Exception {
        FatAppKeychain.SetKCS(KEY, VALUE);
        assertEquals(VALUE, FatAppKeychain.GetKCS(KEY));
        assertEquals(VALUE, prefs.getString(KEY, null));
        assertEquals(DATA, new String(Files.readAllBytes(new File(dir, FILE).toPath()), UTF_8));
        assertTrue(new File(dir, "23ff").isFile());
        FatAppKeychain.RemoveKCS(KEY);
        assertNull(FatAppKeychain.GetKCS(KEY));
        assertFalse(new File(dir, FILE).exists());
    }

    @Test
    public void aValueOnlyInTheFileIsCheckedReadAndMigrated() throws Exception {
        write(FILE, DATA);
        // This is the same as DATA with one digit changed, so the file must fail the check and
        // read as null, just like the empty file written below it.
        write("0", " -775810141xY0$\"1");
        write("1", "");
        assertEquals(VALUE, FatAppKeychain.GetKCS(KEY));
        assertEquals(VALUE, prefs.getString(KEY, null));
        assertNull(FatAppKeychain.GetKCS("0"));
        assertNull(FatAppKeychain.GetKCS("1"));
        // A value that fails the check is not copied into the preferences.
        assertFalse(prefs.contains("0"));
    }

    @Test
    public void withoutStorageValuesStayInPreferences() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        FatAppKeychain.SetKCS(KEY, VALUE);
        assertEquals(VALUE, FatAppKeychain.GetKCS(KEY));
        // With storage removed, no folder is created at all.
        assertFalse(dir.exists());
    }
}
