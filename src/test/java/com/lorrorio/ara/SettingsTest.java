/*
 * Tests the sensors and setup screen: radio buttons, number fields, the indicator bar and the
 * sensor buttons change the settings bytes, which reach the module after the screen closes and are
 * read back with settings() and setting(). Fields commit when they lose focus and are checked
 * against a range; a value outside it is replaced by the one the field held. Other tests cover mph
 * units, the one-time wizard warning and the disconnected notice, which blocks every change.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.SeekBar;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Sensors and setup. */
public class SettingsTest extends AppTest {
    /** Teeth, circumference (front, rear) and the two sprockets. */
    private static final int[] FIELDS = {R.id.editText, R.id.editText1, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6};
    private ActivityController<SettingsActivity> s;

    private void openConnected() {
        connect();
        s = open(R.id.img7, SettingsActivity.class);
    }

    private void click(int... ids) {
        for (int id : ids) s.get().findViewById(id).performClick();
    }

    /** Touches, for the buttons that act on ACTION_DOWN. */
    private void touch(int... ids) {
        for (int id : ids) tap(s.get().findViewById(id));
    }

    /** A field is typed into and then left, which commits it. */
    private void enter(int id, String value) {
        EditText field = s.get().findViewById(id);
        tap(field);
        field.setText(value);
        field.clearFocus();
    }

    /** Drags the indicator bar through the given steps. */
    private void drag(int... steps) {
        SeekBar bar = s.get().findViewById(R.id.PWMc);
        // The listener is called directly rather than through touch events, so every step reaches
        // onProgressChanged in the given order.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        for (int step : steps) listener.onProgressChanged(bar, step, true);
        listener.onStopTrackingTouch(bar);
    }

    /** The module's settings bytes from..to. */
    private static String settings(int from, int to) {
        // The end index of copyOfRange is exclusive, so to + 1 makes the range inclusive:
        // settings(107, 108) gives two values.
        return String.join(",", Arrays.copyOfRange(module("get settings").split(","), from, to + 1));
    }

    private void closeAndWaitForDownload() {
        close(s);
        // All three flags must be false, meaning both uploads and the read back have ended.
        waitFor(() -> !Global.Upload && !Global.Upload2 && !Global.Download, 20);
    }

    @Test
    public void sensorsAndSetupReachTheModule() {
        openConnected();
        click(R.id.radioButton2a, R.id.radioButton2b, R.id.radioButton9c);
        String[] values = {"36", "2000", "42", "1900", "16", "48"};
        for (int i = 0; i < FIELDS.length; i++) enter(FIELDS[i], values[i]);
        drag(9, 8);
        click(R.id.radioButton8b, R.id.gyujtc);
        touch(R.id.sn7b, R.id.sn8b, R.id.sn7a, R.id.sn7b, R.id.sn5b, R.id.sn6b);
        closeAndWaitForDownload();
        // 7,208 is 7 * 256 + 208 = 2000 and 7,108 is 1900, the circumferences as high and low
        // bytes; the 8 is the last drag step.
        assertEquals("1,1,36,7,208,0,42,16,48,7,108,2,8,5", settings(107, 120));
        // The clicks set bits 0x18 on the default 0x85, which gives 0x9D.
        assertEquals(0x85 | 0x18, setting(100));
        // The ratio is 42 * 48 / 16 = 126.0.
        waitFor(() -> text(main, R.id.X4B).equals("42x48/16 (126.0)"), 20);
        assertEquals("Inductive", text(main, R.id.X1B));
    }

    @Test
    public void entriesOutsideTheirRangesArePutBack() {
        openConnected();
        click(R.id.radioButton9c);
        // Each pair is the typed value and the value the field must show afterwards: 3 and 91 give
        // back 40, 2501 and 999 give back 1950, 9 gives 15 and 91 gives 45.
        String[][] entries = {{"3", "40"}, {"2501", "1950"}, {"91", "40"}, {"999", "1950"}, {"9", "15"}, {"91", "45"}};
        for (int i = 0; i < FIELDS.length; i++) {
            enter(FIELDS[i], entries[i][0]);
            assertEquals(entries[i][1], text(s.get(), FIELDS[i]));
        }
        // A two-letter name is refused without opening the confirmation dialog.
        enter(R.id.WiFi, "ab");
        assertEquals("Bike01", text(s.get(), R.id.WiFi));
        assertNull(dialog());
        drag(6);
        // Step 6 is below the bar's floor and is raised to 10.
        assertEquals(10, ((SeekBar) s.get().findViewById(R.id.PWMc)).getProgress());
        closeAndWaitForDownload();
        // 7,158 is 7 * 256 + 158 = 1950, and the bar's 10 is the last byte.
        assertEquals("2,2,40,7,158,0,40,15,45,7,158,0,10", settings(107, 119));
    }

    @Test
    public void mphRewritesTheSpeedCounts() {
        openConnected();
        click(R.id.radioButton10c);
        closeAndWaitForDownload();
        assertEquals(1, setting(39));
        // Switching to mph sets byte 39 to 1 and rewrites bytes 101 to 104 and 121 to 123; the
        // main screen then shows its speeds in mph.
        assertEquals("0,0,0,208", settings(101, 104));
        assertEquals("0,4,239", settings(121, 123));
        waitFor(() -> text(main, R.id.L16).equals("60 mph"), 20);
        assertEquals("40 mph", text(main, R.id.S13));
    }

    @Test
    public void wizardWarningShowsOnceAndASensorChangeEndsTheWizardRun() {
        connect();
        // Byte 40 set to 1, together with both upload flags, is sent to the module, and the test
        // then waits until WizardCalib reads 1.
        Global.Rd3[40] = 1;
        Global.Upload = Global.Upload2 = true;
        waitFor(() -> Global.WizardCalib == 1 && !Global.Upload && !Global.Download, 20);
        s = open(R.id.img7, SettingsActivity.class);
        waitFor(() -> dialog() != null, 20);
        AlertDialog warning = dialog();
        assertEquals(Global.GetString("T1450"), shadowOf(warning).getMessage().toString());
        close(s);
        s = open(R.id.img7, SettingsActivity.class);
        run(500);
        // The same dialog object after reopening shows that no second warning was made.
        assertSame(warning, dialog());
        click(R.id.radioButton1b);
        closeAndWaitForDownload();
        // A sensor change ends the wizard run, which clears byte 40.
        assertEquals(0, setting(40));
    }

    @Test
    public void whileDisconnectedTheScreenWarnsAndChangesNothing() {
        joinNetwork("HomeWiFi");
        start();
        run(1000);
        s = open(R.id.img7, SettingsActivity.class);
        assertEquals(Global.GetString("T1451"), shadowOf(dialog()).getMessage().toString());
        click(R.id.radioButton2a, R.id.radioButton3a);
        touch(R.id.sn5b);
        assertNull(shadowOf(s.get()).getNextStartedActivity());
        close(s);
        // It is set after closing, so its staying at 5 shows that nothing counts it down once the
        // screen is gone.
        s.get().ImmTimer = 5;  // nothing counts it down once the screen is gone
        run(1000);
        assertEquals(5, s.get().ImmTimer);
        joinNetwork(NETWORK);
        // Reconnecting lets the main screen read the module again, and run(3000) gives any
        // held-back change time to be sent.
        waitFor(() -> Global.AccessOK && Global.Rd3[0] == 3 && !Global.Download, 20);
        run(3000);
        assertEquals("2,2", settings(107, 108));
        assertEquals(0x85, setting(100));
        assertEquals("none", module("get calibrating"));
        // No entry starting with S0 in the log means no command of that family was sent at all.
        assertFalse(module("get log").contains("S0"));
    }
}
