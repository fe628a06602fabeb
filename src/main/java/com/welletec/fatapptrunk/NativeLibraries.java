/*
 * Turns engine library names into files in the installed app's native library folder, loads the
 * first file that exists, and fails when none does.
 */
package com.welletec.fatapptrunk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;

/**
 * Loads the engine's native libraries from the app's native library folder.
 */
public class NativeLibraries {

    /**
     * Loads the first of name and the other names whose library file is in the app's native library
     * folder. Throws IOException when none of them is there.
     */
    public static void PerformReLink(Context context, String name, String... more) throws IOException, PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        String[] names = new String[more.length + 1];
        names[0] = name;
        System.arraycopy(more, 0, names, 1, more.length);
        for (String n : names) {
            // mapLibraryName adds the platform prefix and suffix, so "game" becomes "libgame.so"
            // on Android and callers pass bare names.
            File lib = new File(info.nativeLibraryDir, System.mapLibraryName(n));
            if (lib.isFile()) {
                // System.load needs an absolute path; returning here means later names are not
                // tried, even when their files exist.
                System.load(lib.getAbsolutePath());
                return;
            }
        }
        throw new IOException("Native library " + name + " not found in " + info.nativeLibraryDir);
    }
}
