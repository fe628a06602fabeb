/*
 * Checks the document store the engine gets through the ResourceAccess passed to bindNativeCode.
 * Its path is a docstore folder under the external files dir, and requireDocStore creates that
 * folder when storage is mounted. With storage removed, the same call shows the
 * no-external-storage dialog instead, and pressing that dialog's negative button finishes the
 * activity.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class DocStoreTest {

    @Test
    public void engineGetsADocStoreAndWithoutStorageADialogThatFinishesTheGame() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host host = Host.start();
        Activity activity = host.activity();
        assertTrue(host.runUntil(() -> Engine.count("bindNativeCode") > 0, 5000));
        // Argument 6 of the recorded bindNativeCode call is the ResourceAccess the engine would
        // use; the wait above makes sure that call has already happened.
        ResourceAccess ra = (ResourceAccess) Engine.last("bindNativeCode").arg(6);
        File doc = new File(activity.getExternalFilesDir(null), "docstore");
        assertEquals(doc.getAbsolutePath(), ra.getDocStorePath());
        ra.requireDocStore();
        // The checks come only after host.run(20), which lets any work posted by requireDocStore
        // run first.
        host.run(20);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(doc.isDirectory());
        assertTrue(ra.haveDocStore());
        assertTrue(ra.getFreeSpace() > 0);

        // Unmounting storage makes the next requireDocStore fail, so it posts the dialog instead
        // of creating the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ra.requireDocStore();
        host.run(20);
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.fatappactivity_no_external_storage_title), shadowOf(dlg).getTitle().toString());
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(20);
        assertTrue(activity.isFinishing());
    }
}
