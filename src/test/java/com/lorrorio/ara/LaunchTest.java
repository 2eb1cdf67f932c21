/*
 * Checks the launch control screen: bar drags, the trigger button and the check boxes change
 * Global.Rd3, and after the screen closes, the main screen and the module show the new values.
 * drag(screen, id, to) turns a target progress into a step-by-step path for AppTest's drag(bar,
 * path). The tests cover the normal upload, the limits the start RPM puts on the mid RPM, the
 * profile-mode warning, and a screen opened without a connection, where nothing may reach the
 * module.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Launch control. */
public class LaunchTest extends AppTest {
    /** The finger on bar id, the thumb moved a step at a time to progress to, then lifted. */
    private static void drag(Activity screen, int id, int to) {
        SeekBar bar = screen.findViewById(id);
        int from = bar.getProgress();
        // One entry per step, excluding the start: from 3 to 7 the path is 4, 5, 6, 7, from 7 to 3
        // it is 6, 5, 4, 3, and an equal target gives an empty path.
        int[] path = new int[Math.abs(to - from)];
        for (int i = 0; i < path.length; i++) path[i] = from + Integer.signum(to - from) * (i + 1);
        drag(bar, path);
    }

    @Test
    public void settingsReachTheModule() {
        connect();
        ActivityController<LaunchActivity> launch = open(R.id.img5, LaunchActivity.class);
        LaunchActivity screen = launch.get();
        // All bars move before profile mode goes on, which hides tv7c, as
        // profileModeAsksFirstAndTurnsOffAtOnce shows.
        drag(screen, R.id.tv1c, 7);   // idle 1500 -> 1700 RPM
        drag(screen, R.id.tv2c, 18);  // start 8000 -> 8500 RPM
        drag(screen, R.id.tv3c, 8);   // mid 11000 -> 11500 RPM
        drag(screen, R.id.tv5c, 12);  // ramp 80 % -> 76 %
        drag(screen, R.id.tv4c, 6);   // off speed 60 -> 80 km/h
        drag(screen, R.id.tv6c, 15);  // clutch delay 250 -> 300 ms
        drag(screen, R.id.tv7c, 2);   // arm time 3 -> 4 s
        drag(screen, R.id.tv8c, 7);   // max launch time 10 -> 12 s
        assertEquals("650 ms", text(screen, R.id.tv5b));
        tap(screen.findViewById(R.id.TrigRunB));
        ((CheckBox) screen.findViewById(R.id.ProfMode)).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(50);
        ((CheckBox) screen.findViewById(R.id.checkBox)).performClick();
        close(launch);
        waitFor(() -> text(main, R.id.L11).equals("OFF") && text(main, R.id.L16).equals("80 km/h"), 20);
        // 0x85 with the 0x60 profile bits set and the 0x01 bit cleared, 0xE4.
        assertEquals(0x85 + 0x60 - 0x01, setting(100));
        // RPM settings are stored as 60,000,000 divided by the RPM: 1700 gives 35294.
        assertEquals(60000000 / 1700, word(95));
        assertEquals(60000000 / 8500, word(33));
        assertEquals(60000000 / 11500, word(35));
        assertEquals(76, setting(37));
        assertEquals(76, setting(38));
        // Bytes 101 to 104 make one 32-bit value from two words.
        assertEquals(252, (word(101) << 16) + word(103));
        // The clutch delay is kept in 10 ms steps: 300 ms is 30, and 25 stays in the last test for
        // the untouched 250.
        assertEquals(30, setting(97));
        assertEquals(40, setting(98));
        assertEquals(120, setting(99));
        assertEquals(1, setting(41));
        assertEquals("1700 RPM", text(main, R.id.L12));
        assertEquals("8500 RPM", text(main, R.id.L13));
        assertEquals("11500 RPM", text(main, R.id.L14));
        assertEquals("650 ms", text(main, R.id.L15));
    }

    @Test
    public void midRpmStaysWithinReachOfStartRpmAndRampStepZeroIsOff() {
        connect();
        ActivityController<LaunchActivity> launch = open(R.id.img5, LaunchActivity.class);
        LaunchActivity screen = launch.get();
        // The start bar moves 250 RPM a step: 8 is 6000, 18 is 8500, 25 is 10250.
        drag(screen, R.id.tv2c, 25);  // start 10250: mid at least 1000 above
        assertEquals("11250 RPM", text(screen, R.id.tv3b));
        // Mid progress 0 reads start + 1000, 11250; then, from a start of 6000, the mid falls to
        // 11000, start + 5000.
        assertEquals(0, ((SeekBar) screen.findViewById(R.id.tv3c)).getProgress());
        drag(screen, R.id.tv2c, 8);   // start 6000: mid at most 5000 above
        assertEquals("11000 RPM", text(screen, R.id.tv3b));
        // 5454, the same bytes the settings packet in GlobalTest decodes as 11000.
        assertEquals(60000000 / 11000, (Global.Rd3[35] << 8) + Global.Rd3[36]);
        drag(screen, R.id.tv5c, 0);
        assertEquals("0 ms", text(screen, R.id.tv5b));
        // Both bytes are zero, as chars can't be negative.
        assertEquals(0, Global.Rd3[37] + Global.Rd3[38]);
    }

    @Test
    public void profileModeAsksFirstAndTurnsOffAtOnce() {
        connect();
        ActivityController<LaunchActivity> launch = open(R.id.img5, LaunchActivity.class);
        LaunchActivity screen = launch.get();
        CheckBox profile = screen.findViewById(R.id.ProfMode);
        profile.performClick();
        AlertDialog warning = dialog();
        assertEquals(Global.GetString("T1223"), shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run(50);
        assertFalse(warning.isShowing());
        assertFalse(profile.isChecked());
        assertEquals(0, Global.Rd3[100] & 0x60);
        profile.performClick();
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(50);
        assertEquals(0x60, Global.Rd3[100] & 0x60);
        assertEquals(View.GONE, screen.findViewById(R.id.tv7c).getVisibility());
        // Turning the mode off asks nothing: no dialog shows, and byte 100 drops back to 0x85,
        // with both 0x60 bits clear.
        profile.performClick();
        run(50);
        assertFalse(warning.isShowing());
        assertFalse(profile.isChecked());
        assertEquals(0x85, (int) Global.Rd3[100]);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv8c).getVisibility());
    }

    @Test
    public void withoutConnectionTheNoticeShowsAndNothingIsWritten() {
        connect();
        joinNetwork("HomeWiFi");
        waitFor(() -> !Global.Connected, 20);
        ActivityController<LaunchActivity> launch = open(R.id.img5, LaunchActivity.class);
        LaunchActivity screen = launch.get();
        // The notice shows as soon as the screen opens without a connection.
        AlertDialog notice = dialog();
        assertTrue(notice.isShowing());
        assertEquals("Warning", ((TextView) shadowOf(notice).getCustomTitleView()).getText().toString());
        assertEquals(Global.GetString("T1451"), shadowOf(notice).getMessage().toString());
        drag(screen, R.id.tv1c, 7);
        drag(screen, R.id.tv6c, 15);
        tap(screen.findViewById(R.id.TrigRunB));
        assertFalse(screen.findViewById(R.id.TrigRunB).isSelected());
        close(launch);
        // run(1000) leaves time for any upload to start before Upload, Rd3 and the log are
        // checked.
        run(1000);
        assertFalse(Global.Upload);
        assertEquals(0, (int) Global.Rd3[41]);
        // 25, 1500 RPM and no S03 in the module's log: the drags and the tap changed nothing.
        assertEquals(25, (int) Global.Rd3[97]);
        assertEquals("1500 RPM", text(main, R.id.L12));
        assertFalse(module("get log").contains("S03"));
    }
}
