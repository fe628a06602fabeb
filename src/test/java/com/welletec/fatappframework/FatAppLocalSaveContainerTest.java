/*
 * Checks that the static save setters of FatAppLocalSaveContainer only stage their values. Until
 * commit, neither the getters nor contains see them; after commit the values read back, and a
 * double is stored in the game-save preferences as its raw long bits. A remove is likewise pending
 * until commit.
 */
package com.welletec.fatappframework;

import static com.welletec.fatappframework.FatAppLocalSaveContainer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FatAppLocalSaveContainerTest {

    @Test
    public void engineSavesAreSeenOnlyAfterCommit() {
        Host.start();
        setBool("b", true);
        setInteger("i", 7);
        setDouble("d", Math.PI);
        setString("s", "x");
        assertFalse(contains("b") || getBool("b"));
        assertEquals(0, getInteger("i"));
        assertEquals(0.0, getDouble("d"), 0);
        assertNull(getString("s"));
        commit();
        assertTrue(getBool("b"));
        assertEquals(7, getInteger("i"));
        assertEquals(Math.PI, getDouble("d"), 0);
        assertEquals(Double.doubleToRawLongBits(Math.PI), FatAppProcess.getInstance().getGameSaves().getLong("d", 0));
        assertEquals("x", getString("s"));
        remove("s");
        // Before commit the key is still present, since the removal is only staged.
        assertTrue(contains("s"));
        commit();
        assertFalse(contains("s"));
        assertNull(getString("s"));
    }
}
