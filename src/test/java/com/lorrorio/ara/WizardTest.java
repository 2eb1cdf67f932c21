/*
 * Opens the wizard and reset screens from main-screen icons using AppTest's open, dialog and close
 * helpers, and answers each one's dialog. Module state is read from Global.Rd3 through setting and
 * word, and from the module itself with module("get settings"). Tests needing the module first
 * wait until Global.First clears, so the settings are loaded before anything is compared.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The setup wizard and reset to default. */
public class WizardTest extends AppTest {

    /** Opens a screen from its icon, answers its dialog with button and leaves it. */
    private void answer(int icon, Class<? extends Activity> screen, int button) {
        ActivityController<? extends Activity> opened = open(icon, screen);
        // The dialog must already be showing when the screen has opened, since its button is
        // clicked right away.
        dialog().getButton(button).performClick();
        close(opened);
    }

    /** Connects and waits until the module's settings are in Rd3. */
    private void connectWithSettings() {
        connect();
        waitFor(() -> !Global.First, 20);
    }

    @Test
    public void wizardOkStartsTheSetupRunOnTheModule() {
        connectWithSettings();
        answer(R.id.img2, WizardActivity.class, AlertDialog.BUTTON_POSITIVE);
        // The run is done once setting 40 reads 1 and the upload has finished; only then are the
        // calibration flag and byte 100 checked.
        waitFor(() -> setting(40) == 1 && !Global.Upload, 20);
        assertEquals(1, Global.WizardCalib);
        assertEquals(0x85, setting(100));
    }

    @Test
    public void wizardIconWaitsForTheModule() {
        joinNetwork("HomeWiFi");
        start();
        run(200);
        tap(main.findViewById(R.id.img2));
        // Without a module connection, the wizard icon starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void resetOkUploadsTheDefaults() {
        connectWithSettings();
        Global.Rd3[100] |= 0x18; // the sensors screen's two switches on
        Global.Upload = Global.Upload2 = true;
        // The wait for 0x9D (0x85 | 0x18) confirms that the two bits reached the module before the
        // reset is answered.
        waitFor(() -> setting(100) == 0x9D && !Global.Upload, 20);
        answer(R.id.img9, ResetToDefaultView.class, AlertDialog.BUTTON_POSITIVE);
        // After reset, byte 100 is exactly 0x18, and both upload and download must have finished
        // before the words are read.
        waitFor(() -> setting(100) == 0x18 && !Global.Upload && !Global.Download, 20);
        assertEquals(0, setting(97));
        assertEquals(4000, word(231));
        assertEquals(40000, word(233));
        assertEquals(60000, word(95));
        // Gives the screen time to refresh from the new settings before its texts are read.
        run(500);
        assertEquals("1500 RPM", text(R.id.A12));
        assertEquals("1000 RPM", text(R.id.L12));
    }

    @Test
    public void resetWithoutTheModuleShowsTheDefaults() {
        joinNetwork("HomeWiFi");
        start();
        run(200);
        answer(R.id.img9, ResetToDefaultView.class, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> text(R.id.A12).equals("1500 RPM"), 20);
        assertEquals("1000 RPM", text(R.id.L12));
        // Without a module, the screen shows the defaults, but byte 100 of Rd3 still reads 0x85.
        assertEquals(0x85, setting(100));
    }

    @Test
    public void cancelChangesNothing() {
        connectWithSettings();
        // The snapshot of Rd3 and the module's stored settings are both taken before the two
        // cancels, then compared after a second of running.
        char[] before = Global.Rd3.clone();
        String stored = module("get settings");
        answer(R.id.img2, WizardActivity.class, AlertDialog.BUTTON_NEGATIVE);
        answer(R.id.img9, ResetToDefaultView.class, AlertDialog.BUTTON_NEGATIVE);
        run(1000);
        assertFalse(Global.Upload);
        assertArrayEquals(before, Global.Rd3);
        assertEquals(stored, module("get settings"));
    }
}
