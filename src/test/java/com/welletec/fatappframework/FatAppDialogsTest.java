/*
 * Checks the haptic warning. On a listed device model it is shown as a dialog at game start, and
 * pressing its OK button hides it and stores dontshowagain in the Popup preferences, so a later
 * call shows nothing more. Other models get no dialog at all. A dialog closed by dismiss rather
 * than by its button leaves the flag unset, so the warning comes back on the next call.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;

import com.welletec.fatapptrunk.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class FatAppDialogsTest {

    @Test
    public void hapticWarningAtGameStartOnAListedModelUntilItsButtonIsPressed() {
        ShadowBuild.setModel("SGH-T999");
        Host host = Host.start();
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Vibration", shadowOf(d).getTitle());
        // The button is found by position: it is the second child of the first view inside the
        // content frame.
        ViewGroup box = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        Button ok = (Button) box.getChildAt(1);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertFalse(d.isShowing());
        assertTrue(host.activity().getSharedPreferences("com.welletec.android.library.Popup", 0)
                .getBoolean("dontshowagain", false));
        // With the flag stored, this further call adds no dialog, so the count of shown dialogs
        // stays at one.
        FatAppDialogs.showHapticWarningIfNeeded();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        host.finish();
    }

    @Test
    public void hapticWarningSkipsOtherModelsAndComesBackWhenClosedOtherwise() {
        // No Host is started here; a bare activity placed in AppContextHolder is enough for the
        // dialog to show.
        AppContextHolder.activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowBuild.setModel("Pixel 8");
        FatAppDialogs.showHapticWarningIfNeeded();
        assertNull(ShadowDialog.getLatestDialog());
        ShadowBuild.setModel("SPH-L710");
        FatAppDialogs.showHapticWarningIfNeeded();
        ShadowDialog.getLatestDialog().dismiss();
        FatAppDialogs.showHapticWarningIfNeeded();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
