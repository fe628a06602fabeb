/*
 * Checks the values FatAppProcess hands out by id through its private getStrings, and how FatApp
 * finds the launcher activity. The user id is a UUID kept in the FatAppProcess preferences and
 * left unchanged by a second initialize. The other ids give the app name and the versionName from
 * the package info, and id 1 gives null.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.UUID;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FatAppProcessTest {

    private static String[] strings(int... ids) {
        // getStrings is private, so it is reached by reflection; it returns one string per id, in
        // the order the ids are given.
        return ReflectionHelpers.callStaticMethod(FatAppProcess.class, "getStrings", ClassParameter.from(int[].class, ids));
    }

    @Test
    public void engineGetsAKeptUserIdTheAppNameAndTheVersion() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.3";
        Host.start();
        String id = strings(4122)[0];
        UUID.fromString(id);
        assertArrayEquals(new String[] {id, "Game", "1.2.3", null}, strings(4122, 16553, 20010, 1));
        FatAppProcess.getInstance().initialize();
        assertEquals(id, strings(4122)[0]);
        assertEquals(id, app.getSharedPreferences("com.welletec.android.framework.FatAppProcess", 0).getString("UniqueUserID", null));
        assertSame(app.getSharedPreferences("com.welletec.android.template.TemplateActivity$gamesave", 0),
                FatAppProcess.getInstance().getGameSaves());
    }

    @Test
    public void theMainActivityIsFoundPastAnActivityWithoutMetaData() {
        FatApp app = (FatApp) RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        ActivityInfo bare = new ActivityInfo();
        bare.packageName = app.getPackageName();
        bare.applicationInfo = info.applicationInfo;
        bare.name = LauncherActivity.class.getName();
        // An activity without meta-data is placed first, so onCreate must skip it and pick the
        // entry that was there before.
        info.activities = new ActivityInfo[] {bare, info.activities[0]};
        // This is cleared so the assertion sees only the value set by this onCreate.
        FatApp.launcherComponent = null;
        app.onCreate();
        assertEquals(info.activities[1].name, FatApp.launcherComponent.getClassName());
    }
}
