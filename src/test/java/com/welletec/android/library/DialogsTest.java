/*
 * Checks the exit dialog and the sound problem dialog. Repeated requests show a single dialog, the
 * buttons close it or finish the activity, and the audio dialog shows again only after a pause and
 * resume.
 */
package com.welletec.android.library;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Runs 100 ms so posted dialogs appear, then checks how many dialogs the test has shown so far
     * and returns the newest. The count never drops when one is dismissed.
     */
    private static AlertDialog latest(Host host, int shown) {
        host.run(100);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void exitDialogShowsOnceNoClosesYesFinishesCancelled() {
        Host host = Host.start();
        ExitDialog.requestExitDialog();
        ExitDialog.requestExitDialog();
        AlertDialog d = latest(host, 1);
        assertEquals("Exit?", shadowOf(d).getTitle());
        d.getButton(BUTTON_NEGATIVE).performClick();
        host.run(100);
        assertFalse(d.isShowing());
        assertFalse(host.activity().isFinishing());
        ExitDialog.requestExitDialog();
        latest(host, 2).getButton(BUTTON_POSITIVE).performClick();
        host.run(100);
        assertTrue(host.activity().isFinishing());
        // Yes finishes the activity with RESULT_CANCELED as its result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host.activity()).getResultCode());
        host.finish();
    }

    @Test
    public void audioFailureShowsItsDialogOncePerRenderResumeUntilDismissed() {
        Host host = Host.start();
        assertTrue(host.runUntil(() -> FatApp.state.frameRendered, 3000));
        FatApp.audio.reportFailure();
        FatApp.audio.reportFailure();
        AlertDialog d = latest(host, 1);
        assertEquals("Sound problem", shadowOf(d).getTitle());
        assertEquals(host.activity().getText(com.welletec.golfisland.R.string.fatappactivity_lack_of_audio_resources_caption), shadowOf(d).getMessage());
        // Pausing and resuming while the dialog is up shows no second one.
        host.game.pause().resume();
        latest(host, 1).getButton(BUTTON_POSITIVE).performClick();
        host.run(100);
        assertFalse(d.isShowing());
        FatApp.audio.reportFailure();
        // A new failure after dismissal shows nothing yet, so the count stays at one. The next
        // pause and resume then shows a different dialog object.
        latest(host, 1);
        host.game.pause().resume();
        assertNotSame(d, latest(host, 2));
        host.finish();
    }
}
