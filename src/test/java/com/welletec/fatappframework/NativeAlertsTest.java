/*
 * Checks NativeAlerts.showAlert, which takes two ids, a group, an array of texts and an array of
 * per-button values, shows a dialog on the current activity and reports back to the engine. A
 * button press reports dismissed with the ids, group, button position, that button's value and the
 * input text. Back reports cancelled. With no activity, the engine gets cancelled at once and no
 * dialog appears.
 */
package com.welletec.fatappframework;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.welletec.fatapptrunk.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class NativeAlertsTest {

    @Before
    public void clear() {
        Engine.clear();
    }

    private static AlertDialog show(String input, String... labels) {
        // The texts are title, message, input and three labels, and the values n, u and p belong
        // to the negative, neutral and positive buttons at positions 0, 1 and 2.
        NativeAlerts.showAlert(3, 7, "grp", new String[] {"Title", "Text", input, labels[0], labels[1], labels[2]},
                new String[] {"n", "u", "p"});
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        return Arrays.toString(Engine.last("dismissed").args);
    }

    private static EditText input(AlertDialog d) {
        return d.findViewById(R.id.fatappframework_plain_text_input_edittext);
    }

    @Test
    public void engineAlertOnTheRunningAppReportsThePressedButtonAndTheInput() {
        Host host = Host.start();
        AlertDialog d = show("abc", "No", "", "Yes");
        assertEquals("Title", shadowOf(d).getTitle());
        assertEquals("Text", shadowOf(d).getMessage());
        assertEquals("abc", input(d).getText().toString());
        // An empty label hides its button, and so does a null one below.
        assertEquals(View.GONE, d.getButton(BUTTON_NEUTRAL).getVisibility());
        input(d).setText("typed");
        assertEquals("[3, 7, grp, 2, p, typed]", press(d, BUTTON_POSITIVE));
        host.finish();
    }

    @Test
    public void noInputFieldForNullInputAndEachButtonReportsItsPosition() {
        AppContextHolder.activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog d = show(null, "No", "Later", null);
        // A null input text adds no field and reports null, while an empty one adds an empty field
        // and reports an empty string.
        assertNull(input(d));
        assertEquals(View.GONE, d.getButton(BUTTON_POSITIVE).getVisibility());
        assertEquals("[3, 7, grp, 1, u, null]", press(d, BUTTON_NEUTRAL));
        d = show("", "No", null, "Yes");
        assertEquals("", input(d).getText().toString());
        assertEquals("[3, 7, grp, 0, n, ]", press(d, BUTTON_NEGATIVE));
        // A button press here produced no cancelled call.
        assertEquals(0, Engine.count("cancelled"));
    }

    @Test
    public void backOnAShownAlertReportsCancelled() {
        AppContextHolder.activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Back is pressed on the dialog itself, and it counts as a cancel rather than as a
        // dismissal by a button.
        show(null, "No", "", "Yes").onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3, 7, grp]", Arrays.toString(Engine.last("cancelled").args));
    }

    @Test
    public void withoutAnActivityTheEngineGetsCancelled() {
        AppContextHolder.activity = null;
        assertNull(show("x", "No", "", "Yes"));
        assertEquals("[3, 7, grp]", Arrays.toString(Engine.last("cancelled").args));
        assertEquals(0, Engine.count("dismissed"));
    }
}
