/*
 * Checks the language choice. A tapped entry in LanguageView sets Global.Language and loads that
 * language's text file into Global.FL, and the main screen relabels when it regains focus. The
 * choice survives a restart through the saved settings. label() reads the main screen's iimg4
 * text, which serves as the check.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The language. */
public class LanguageTest extends AppTest {
    private String label() {
        return ((TextView) main.findViewById(R.id.iimg4)).getText().toString();
    }

    @Test
    public void chosenLanguageShowsAtOnceAndAfterARestart() throws Exception {
        joinNetwork("HomeWiFi");
        start();
        run(100);
        assertEquals("AW traction", label());
        ActivityController<LanguageView> languages = open(R.id.img10, LanguageView.class);
        tap(languages.get().findViewById(R.id.Langde));
        close(languages);
        controller.windowFocusChanged(true); // the main screen is back in front
        assertEquals("AW-Traktion", label());
        assertEquals("---", text(R.id.H11)); // no serial number that no module sent

        main.finish(); // the app ends: no looper from here on, its exit() would end the JVM
        File saved = new File(main.getFilesDir(), "SaveData-" + Global.defver + ".dat");
        // Byte 299 of the saved settings is 5, the index of de in the entry order that
        // everyEntryLoadsItsOwnLanguageFile lists.
        assertEquals(5, Files.readAllBytes(saved.toPath())[299]);
        // NowStart and an en Language make the next start() behave as a fresh launch, so de can
        // only come from the saved file.
        Global.NowStart = true;
        Global.Language = "en";
        start();
        run(100);
        assertEquals("de", Global.Language);
        assertEquals("AW-Traktion", label());
    }

    @Test
    public void everyEntryLoadsItsOwnLanguageFile() throws Exception {
        String[] codes = {"en", "hu", "kr", "jp", "es", "de", "ru", "it", "cz", "fr", "tc", "pl", "pt"};
        for (int i = 0; i < codes.length; i++) {
            // A new screen for every entry, since a completed tap is expected to finish it, the
            // opposite of what entryLeftBeforeReleaseChangesNothing checks.
            LanguageView view = Robolectric.buildActivity(LanguageView.class).setup().get();
            ViewGroup entries = (ViewGroup) view.findViewById(R.id.Langen).getParent();
            assertEquals(codes.length + 1, entries.getChildCount());
            // Child 0 of the list is not a language entry: entry i sits at i + 1.
            tap(entries.getChildAt(i + 1));
            assertEquals(codes[i], Global.Language);
            try (InputStream file = view.getAssets().open("language/ARA_lang_" + codes[i] + ".txt")) {
                // Itmp is the number of bytes loaded, so only that much of FL is compared.
                assertArrayEquals(file.readAllBytes(), Arrays.copyOf(Global.FL, Global.Itmp));
            }
        }
    }

    @Test
    public void entryLeftBeforeReleaseChangesNothing() {
        LanguageView view = Robolectric.buildActivity(LanguageView.class).setup().get();
        View entry = view.findViewById(R.id.Langde);
        long now = SystemClock.uptimeMillis();
        entry.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The move to y = −200 takes the finger off the entry before it lifts, so the release does
        // not count as a tap.
        entry.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 1, -200, 0));
        entry.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, -200, 0));
        assertEquals("en", Global.Language);
        assertFalse(view.isFinishing());
    }
}
