/*
 * Tests the settings-files screen. Save as writes the module's settings to a .ARA file in the
 * app's external files dir, and opening a listed file restores them: they are sent to the module
 * when connected and only shown when not. saveAs() types a name and confirms, and tapFirstFile()
 * selects the first listed file before Button0, Button2 or Button3 acts on it. Some tests write or
 * delete files directly to set up what the screen finds.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Settings files, saved, opened, renamed and deleted. */
public class OpenSaveTest extends AppTest {

    private File file(String name) {
        // An empty name gives a file named just ".ARA", which the screen lists as "".
        return new File(main.getExternalFilesDir(null), name + ".ARA");
    }

    /** Save as, with name typed into the dialog. */
    private void saveAs(OpenSaveView screen, String name) {
        tap(screen.findViewById(R.id.OpenSaveSaveas));
        screen.textBox.setText(name);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(50);
    }

    /** The file list of the screen, after a tap on its first entry. */
    private ListView tapFirstFile(OpenSaveView screen) {
        ListView list = screen.findViewById(R.id.SavedFiles);
        // run(50) lets the list load before its first entry is tapped.
        run(50);
        shadowOf(list).performItemClick(0);
        return list;
    }

    /** The main loop's half-second WiFi check falls on its first tick after the screen closes. */
    private void wifiCheckOnFirstTickBack() throws Exception {
        // tmr50 is private, so it is set by reflection; per the comment above, 50 makes the WiFi
        // check fall on the first tick.
        Field tmr50 = MainActivity.class.getDeclaredField("tmr50");
        tmr50.setAccessible(true);
        tmr50.setInt(main, 50);
    }

    @Test
    public void savedSettingsComeBackWhenOpened() throws Exception {
        connect();
        ActivityController<OpenSaveView> files = open(R.id.img3, OpenSaveView.class);
        saveAs(files.get(), "track");
        byte[] saved = Files.readAllBytes(file("track").toPath());
        // 355 bytes: the 256 settings bytes sit at offsets 55 to 310, with 44 bytes after them.
        assertEquals(355, saved.length);
        String[] held = module("get settings").split(",");
        // Java bytes are signed, so & 0xFF turns -123 back into 133 before comparing; only indexes
        // 33 to 254 are checked.
        for (int i = 33; i < 255; i++) assertEquals(Integer.parseInt(held[i]), saved[55 + i] & 0xFF);
        close(files);
        ActivityController<AW_TCS> aw = open(R.id.img4, AW_TCS.class);
        ((CheckBox) aw.get().findViewById(R.id.checkBox)).performClick();
        close(aw);
        waitFor(() -> text(R.id.A11).equals("OFF") && (setting(100) & 0x04) == 0, 20);
        files = open(R.id.img3, OpenSaveView.class);
        assertEquals("track", tapFirstFile(files.get()).getItemAtPosition(0));
        tap(files.get().Button0);
        close(files);
        // Opening the file brings back 0x85, the value saved while AW traction was on; run(500)
        // gives the main screen time to show ON again.
        waitFor(() -> setting(100) == 0x85 && !Global.Upload && !Global.Download, 20);
        run(500);
        assertEquals("ON", text(R.id.A11));
    }

    @Test
    public void openedWithoutConnectionTheFileIsShownNotSent() throws Exception {
        joinNetwork("HomeWiFi");
        start();
        String[] defaults = module("get settings").split(",");
        byte[] saved = new byte[355];
        for (int i = 0; i < 256; i++) saved[55 + i] = (byte) Integer.parseInt(defaults[i]);
        // 0x81 is 0x85 without bit 0x04, the AW traction bit.
        saved[55 + 100] = (byte) 0x81;                       // AW traction off
        // 60000000 / 12000 = 5000 = 0x1388, stored high byte 0x13 first; each (byte) cast keeps
        // the low 8 bits.
        saved[55 + 231] = (byte) ((60000000 / 12000) >> 8);  // rev limit 12000 RPM
        saved[55 + 232] = (byte) (60000000 / 12000);
        Files.write(file("track").toPath(), saved);
        ActivityController<OpenSaveView> files = open(R.id.img3, OpenSaveView.class);
        tapFirstFile(files.get());
        tap(files.get().Button0);
        // Makes the WiFi check run on the first tick after closing, so the not-connected path is
        // taken at once.
        wifiCheckOnFirstTickBack();
        close(files);
        waitFor(() -> text(R.id.S14).equals("12000 RPM") && text(R.id.A11).equals("OFF"), 20);
        // A12 still shows 3000 RPM, from the defaults the file was built from.
        assertEquals("3000 RPM", text(R.id.A12));
        assertFalse(Global.Upload);
        assertFalse(module("get log").contains("S03"));
    }

    @Test
    public void aFileGoneSinceTheListingIsNotOpened() {
        joinNetwork("HomeWiFi");
        start();
        ActivityController<OpenSaveView> files = open(R.id.img3, OpenSaveView.class);
        saveAs(files.get(), "track");
        close(files);
        files = open(R.id.img3, OpenSaveView.class);
        tapFirstFile(files.get());
        assertTrue(file("track").delete());
        // A marker value that the failed open must leave in place.
        Global.Rd3[100] = 0x85;
        tap(files.get().Button0);
        // The screen does not finish when the chosen file is missing.
        assertFalse(files.get().isFinishing());
        assertEquals(0x85, Global.Rd3[100]);
    }

    @Test
    public void aFileSavedWithoutNameCanBeRenamedAndDeleted() {
        joinNetwork("HomeWiFi");
        start();
        ActivityController<OpenSaveView> files = open(R.id.img3, OpenSaveView.class);
        saveAs(files.get(), "");
        close(files);
        files = open(R.id.img3, OpenSaveView.class);
        ListView list = tapFirstFile(files.get());
        assertEquals("", list.getItemAtPosition(0));
        tap(files.get().Button2);
        files.get().textBox.setText("race");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(50);
        // Renaming replaces the entry instead of adding one, and moves the file on disk.
        assertEquals(1, list.getCount());
        assertEquals("race", list.getItemAtPosition(0));
        assertTrue(file("race").exists());
        assertFalse(file("").exists());
        tapFirstFile(files.get());
        tap(files.get().Button3);
        AlertDialog confirm = dialog();
        // Deleting first asks for confirmation with the T0411 text.
        assertEquals(Global.GetString("T0411"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(50);
        assertEquals(0, list.getCount());
        assertFalse(file("race").exists());
    }
}
