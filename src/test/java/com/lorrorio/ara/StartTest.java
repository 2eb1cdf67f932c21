/*
 * Drives the main screen through AppTest's joinNetwork, start and run, then reads views by id. It
 * checks the English labels, the values loaded at start from a saved settings file, and page
 * turning by the menu button and by swipes. Every test follows the same order: join a network,
 * start, then run briefly before reading views.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main screen starts with the saved settings, in English, with three pages. */
public class StartTest extends AppTest {

    @Test
    public void mainScreenShowsEnglishLabels() {
        joinNetwork("HomeWiFi");
        start();
        run(300);
        assertEquals("Serial number", text(R.id.H01));
        assertEquals("AW traction", text(R.id.iimg4));
        // arm time, max launch time and AW slip before any settings
        assertEquals("--- --- ---", Global.LT3 + " " + Global.LT4 + " " + text(R.id.A14));
    }

    @Test
    public void savedSettingsAreShownAtStart() throws Exception {
        // Byte 100 with bit 0x80 shows as ON; bytes 231 and 232 hold a big-endian word, here
        // 60000000 / 12000 = 5000 (0x13 0x88), which the screen turns back into 12000 RPM.
        byte[] saved = new byte[300];
        saved[100] = (byte) 0x80;
        saved[231] = (byte) ((60000000 / 12000) >> 8);
        saved[232] = (byte) (60000000 / 12000);
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("SaveData-50.dat", Context.MODE_PRIVATE)) {
            out.write(saved);
        }
        joinNetwork("HomeWiFi");
        start();
        run(300);
        assertEquals("ON", text(R.id.S12));
        assertEquals("12000 RPM", text(R.id.S14));
    }

    @Test
    public void menuButtonAndSwipesTurnThePages() {
        joinNetwork("HomeWiFi");
        start();
        run(300);
        View pages = main.findViewById(R.id.MainScroll);
        int width = main.findViewById(R.id.MidWindow).getWidth();
        // The screen opens on the middle page, so the scroll offset equals one page width.
        assertEquals(width, pages.getScrollX());
        View menu = main.findViewById(R.id.MenuButton);
        // Each menu tap advances one page and wraps around, from page 1 to 2, then 0, then back to
        // 1.
        for (int page : new int[] {2, 0, 1}) {
            touch(menu, MotionEvent.ACTION_DOWN, 10);
            run(400);
            assertEquals(page * width, pages.getScrollX());
        }
        // A 100 px drag left moves from page 1 to page 2, and the reverse drag returns to page 1;
        // a 40 px drag stays under the 50 px threshold, so the page does not change.
        swipe(pages, 300, 200);
        assertEquals(2 * width, pages.getScrollX());
        swipe(pages, 100, 200);
        assertEquals(width, pages.getScrollX());
        swipe(pages, 200, 240);
        assertEquals(width, pages.getScrollX());
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, the y coordinate is fixed at 10 and no
        // meta keys are set.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    /** A finger moved from x to x2; under 50 px the page stays. */
    private void swipe(View view, float x, float x2) {
        touch(view, MotionEvent.ACTION_DOWN, x);
        // Four moves at quarter steps; for 300 to 200 they land at 275, 250, 225 and 200.
        for (int i = 1; i <= 4; i++) touch(view, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 4);
        touch(view, MotionEvent.ACTION_UP, x2);
        run(400);
    }
}
