/*
 * Checks the AW traction screen end to end: values shown from live data, bar moves reaching the
 * module's settings and the main screen, a far jump on the RPM bar being undone, and no writes
 * without a connection.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** AW traction. */
public class AwTcsTest extends AppTest {

    @Test
    public void settingsReachTheModule() {
        // 4500 RPM and wheel speeds in tenths, 61.2 and 63.0 km/h, which show as 61 and 63.
        module("set ride=0 rpm=4500 front=612 rear=630");
        connect();
        waitFor(() -> Global.ES.equals("4500"), 20);
        ActivityController<AW_TCS> aw = open(R.id.img4, AW_TCS.class);
        AW_TCS screen = aw.get();
        run(50);
        assertEquals(4500, ((ProgressBar) screen.findViewById(R.id.aw1c)).getProgress());
        assertEquals(61, ((ProgressBar) screen.findViewById(R.id.aw2c)).getProgress());
        assertEquals(63, ((ProgressBar) screen.findViewById(R.id.aw3c)).getProgress());
        assertEquals("63 km/h", text(screen, R.id.aw3b));
        drag(screen.findViewById(R.id.frpmc), 16, 17, 18);  // 3000 -> 3300 RPM
        drag(screen.findViewById(R.id.aw5c), 2, 3);         // 10 -> 20 km/h
        drag(screen.findViewById(R.id.aw6c), 5, 6);         // slip 5 -> 7
        assertEquals("3300 RPM", text(screen, R.id.frpmb));
        ((CheckBox) screen.findViewById(R.id.checkBox)).performClick();
        close(aw);
        waitFor(() -> text(main, R.id.A11).equals("OFF") && text(main, R.id.A12).equals("3300 RPM"), 20);
        assertEquals(0x81, setting(100));
        // 18100 is 600000 / 3300 * 100, which Rpm reads back as 3300.
        assertEquals(18100, word(233));
        // the speed table runs from 20 to 200 km/h, every slot with the slip
        assertEquals(1010, (setting(121) << 16) + word(122));
        assertEquals(101, (setting(181) << 16) + word(182));
        assertEquals(7, setting(124));
        assertEquals(7, setting(184));
        assertEquals("20 km/h", text(main, R.id.A13));
        assertEquals("7", text(main, R.id.A14));
    }

    @Test
    public void farTapOnTheRpmBarIsUndone() {
        connect();
        ActivityController<AW_TCS> aw = open(R.id.img4, AW_TCS.class);
        SeekBar bar = aw.get().findViewById(R.id.frpmc);
        // One move from 15 to 35 is a far jump, so the bar goes back to 15, which is 3000 RPM.
        drag(bar, 35);
        assertEquals(15, bar.getProgress());
        assertEquals("3000 RPM", text(aw.get(), R.id.frpmb));
        close(aw);
        // Waits until an S03 has reached the module and nothing is pending; the stored word is
        // then still 60000000 / 3000.
        waitFor(() -> module("get log").contains("S03") && !Global.Upload && !Global.Download, 20);
        assertEquals(20000, word(233));
        assertEquals("3000", Global.ARPM);
    }

    @Test
    public void withoutConnectionTheNoticeShowsAndBarsWriteNothing() {
        connect();
        // Moving the phone to another network drops the connection.
        joinNetwork("HomeWiFi");
        waitFor(() -> !Global.Connected, 20);
        ActivityController<AW_TCS> aw = open(R.id.img4, AW_TCS.class);
        AlertDialog notice = dialog();
        assertTrue(notice.isShowing());
        assertEquals("Warning", ((TextView) shadowOf(notice).getCustomTitleView()).getText().toString());
        assertEquals(Global.GetString("T1451"), shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(50);
        assertFalse(notice.isShowing());
        drag(aw.get().findViewById(R.id.frpmc), 16, 17, 18);
        drag(aw.get().findViewById(R.id.aw5c), 2, 3);
        close(aw);
        run(1000);
        // Rd3 still holds the 3000 RPM period and the 10 km/h count, and no S03 reached the
        // module.
        assertEquals(20000, (Global.Rd3[233] << 8) + Global.Rd3[234]);
        assertEquals(2021, (Global.Rd3[121] << 16) + (Global.Rd3[122] << 8) + Global.Rd3[123]);
        assertFalse(Global.Upload);
        assertEquals("3000 RPM", text(main, R.id.A12));
        assertFalse(module("get log").contains("S03"));
    }
}
