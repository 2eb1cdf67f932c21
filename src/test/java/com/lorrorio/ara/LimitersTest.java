/*
 * Drives the limiters screen, opened from the main screen's img6 icon, and checks what reaches the
 * module: bar drags, checkbox clicks and typed values are read back as setting bytes, as 16-bit
 * words, as main-screen texts and as Global fields. Every check is made after the screen is
 * closed, waiting for the main screen to show the new values. Rev and pit RPM are kept as 60000000
 * divided by the RPM, so 16000 RPM is the word 3750. Without a connection the screen only warns,
 * and nothing is written locally or to the module.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Rev and pit limiters. */
public class LimitersTest extends AppTest {

    /** A finger held on view until its long press fires. */
    private void longPress(View view) {
        // Down and up share this down time so the two events form one gesture; run(1000) between
        // them lets the looper pass the long-press timeout before the finger lifts.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        run(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void settingsReachTheModule() {
        // rear=630 is shown as 63 on the bar and as "63 km/h", so the module holds ten times the
        // shown speed.
        module("set ride=0 rpm=4500 rear=630 pit=1");
        connect();
        // The screen is opened only once Global.ES carries the module's 4500, so the bar starts
        // from the module's value.
        waitFor(() -> Global.ES.equals("4500"), 20);
        ActivityController<LimitersActivity> limiters = open(R.id.img6, LimitersActivity.class);
        LimitersActivity screen = limiters.get();
        run(50);
        assertEquals(4500, ((ProgressBar) screen.findViewById(R.id.tv3c)).getProgress());
        assertEquals(63, ((ProgressBar) screen.findViewById(R.id.tv4c)).getProgress());
        assertEquals("63 km/h", text(screen, R.id.tv4b));
        assertEquals(Color.YELLOW, ((TextView) screen.findViewById(R.id.tv5b)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) screen.findViewById(R.id.tv5c)).getCurrentTextColor());
        // The bar moves in 500 RPM steps from 4000: step 22 is 15000, 23 is 15500 and 24 is 16000.
        drag(screen.findViewById(R.id.tv0c), 23, 24);  // rev limit 15000 -> 16000 RPM
        ((CheckBox) screen.findViewById(R.id.checkBox)).performClick();  // pit limiter on
        drag(screen.findViewById(R.id.tv1c), 1, 2, 3);     // pit RPM 1500 -> 1800
        drag(screen.findViewById(R.id.tv2c), 11, 12, 13);  // pit speed 40 -> 46 km/h
        ((CheckBox) screen.findViewById(R.id.checkBox0)).performClick();  // rev limiter off
        close(limiters);
        waitFor(() -> text(main, R.id.S12).equals("OFF") && text(main, R.id.S13).equals("46 km/h"), 20);
        // The byte starts at 0x85; turning the pit limiter on adds 0x02 and turning the rev
        // limiter off removes 0x80, which gives 0x07.
        assertEquals(0x85 + 0x02 - 0x80, setting(100));
        assertEquals(60000000 / 16000, word(231));
        assertEquals(60000000 / 1800, word(238));
        // Pit speed spans three bytes: byte 235 is the high part and the word at 236 holds the low
        // 16 bits, together 439 for 46 km/h.
        assertEquals(439, (setting(235) << 16) + word(236));
        assertEquals("ON", text(main, R.id.S11));
        assertEquals("16000 RPM", text(main, R.id.S14));
        assertEquals("1800", Global.SRPM);
    }

    @Test
    public void revLimitIgnoresFarTapsAndTakesTypedValuesInRange() {
        connect();
        ActivityController<LimitersActivity> limiters = open(R.id.img6, LimitersActivity.class);
        LimitersActivity screen = limiters.get();
        SeekBar bar = screen.findViewById(R.id.tv0c);
        // Step 0 lies far from the thumb at 22, so the tap is ignored and 15000 RPM stays.
        drag(screen.findViewById(R.id.tv0c), 0);  // a tap at the far end
        assertEquals(22, bar.getProgress());
        assertEquals("15000 RPM", text(screen, R.id.tv00b));
        longPress(screen.findViewById(R.id.tv00b));
        AlertDialog entry = dialog();
        assertTrue(entry.isShowing());
        View ok = entry.getButton(AlertDialog.BUTTON_POSITIVE);
        // The accepted range is 4000 to 18000, and each of these values falls outside it.
        for (String outside : new String[] {"3999", "18001", "400", "123456"}) {
            screen.textBox.setText(outside);
            assertFalse(outside, ok.isEnabled());
        }
        // 12345 is kept as 12300, and the bar takes (12300 - 4000) / 500 = 16.6, shown as step 16.
        screen.textBox.setText("12345");
        assertTrue(ok.isEnabled());
        ok.performClick();
        run(50);
        assertFalse(entry.isShowing());
        assertEquals("12300 RPM", text(screen, R.id.tv00b));
        assertEquals(16, bar.getProgress());
        close(limiters);
        waitFor(() -> text(main, R.id.S14).equals("12300 RPM"), 20);
        assertEquals(60000000 / 12300, word(231));
    }

    @Test
    public void aBarTouchedWithoutMovingKeepsItsOwnValue() {
        connect();
        ActivityController<LimitersActivity> limiters = open(R.id.img6, LimitersActivity.class);
        LimitersActivity screen = limiters.get();
        longPress(screen.findViewById(R.id.tv00b));
        // The typed 0000 is cancelled with the negative button, so it must not change the rev
        // limit.
        screen.textBox.setText("0000");
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        drag(screen.findViewById(R.id.tv0c));      // rev limit touched: 15000 RPM kept
        drag(screen.findViewById(R.id.tv0c), 23);  // rev limit 15500 RPM
        drag(screen.findViewById(R.id.tv1c));      // pit RPM touched: 1500 kept
        close(limiters);
        waitFor(() -> text(main, R.id.S14).equals("15500 RPM"), 20);
        assertEquals(60000000 / 15500, word(231));
        assertEquals(60000000 / 1500, word(238));
    }

    @Test
    public void withoutConnectionTheNoticeShowsAndBarsWriteNothing() {
        connect();
        joinNetwork("HomeWiFi");
        // Joining another network drops the module connection before the screen opens.
        waitFor(() -> !Global.Connected, 20);
        ActivityController<LimitersActivity> limiters = open(R.id.img6, LimitersActivity.class);
        AlertDialog notice = dialog();
        assertTrue(notice.isShowing());
        assertEquals("Warning", ((TextView) shadowOf(notice).getCustomTitleView()).getText().toString());
        assertEquals(Global.GetString("T1451"), shadowOf(notice).getMessage().toString());
        drag(limiters.get().findViewById(R.id.tv0c), 23, 24);
        close(limiters);
        run(1000);
        assertFalse(Global.Upload);
        // Rd3 still holds 4000, the word for 15000 RPM, so the drag never reached the local copy;
        // the missing S03 in the log shows nothing was sent.
        assertEquals(60000000 / 15000, (Global.Rd3[231] << 8) + Global.Rd3[232]);
        assertEquals("15000 RPM", text(main, R.id.S14));
        assertFalse(module("get log").contains("S03"));
    }
}
