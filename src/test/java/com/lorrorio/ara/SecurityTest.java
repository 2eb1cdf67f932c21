/*
 * Tests the PIN screen. The current PIN must be entered before a new one can be typed, the new one
 * must be repeated, and Save either sends the new PIN or removes the old one. The fields unlock in
 * order, current then new then repeat, and a wrong entry is cleared rather than kept. A change
 * reaches the module only after the screen closes, and saveAndClose() waits until the PIN upload
 * and the download after it have ended.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The module's PIN. */
public class SecurityTest extends AppTest {
    private ActivityController<SecurityView> s;

    private EditText field(int id) {
        return s.get().findViewById(id);
    }

    private Button save() {
        return s.get().findViewById(R.id.SecuritySave);
    }

    /** Types a PIN into the field, as the keyboard does after a touch on it. */
    private void type(int id, String pin) {
        tap(field(id));
        field(id).setText(pin);
    }

    /** The module has a PIN, and the phone keeps it for the module, so access is granted. */
    private void connectWithPin(String pin) throws Exception {
        module("set pin=" + pin);
        // The PIN is stored as ASCII bytes under this private file name, and try-with-resources
        // closes the file before connect() runs.
        try (FileOutputStream file = RuntimeEnvironment.getApplication().openFileOutput("9A123456789012345", Context.MODE_PRIVATE)) {
            file.write(pin.getBytes(StandardCharsets.US_ASCII));
        }
        connect();
    }

    /** Saves with the button, and the main screen sends the PIN. */
    private void saveAndClose() {
        assertTrue(save().isEnabled());
        tap(save());
        close(s);
        // Both flags must be false, meaning the PIN upload and the read that follows have ended,
        // before the module is queried.
        waitFor(() -> !Global.UploadPIN && !Global.Download, 20);
    }

    @Test
    public void pinIsSetOnAModuleWithoutOne() {
        connect();
        s = open(R.id.img8, SecurityView.class);
        type(R.id.NewPINText, "1357");
        type(R.id.RepeatPINText, "1357");
        assertEquals("Save PIN", save().getText().toString());
        saveAndClose();
        assertEquals("1357", module("get pin"));
        // Setting a PIN also turns the module's security flag to 1, and the main screen's H14 then
        // reads ON.
        assertEquals("1", module("get security"));
        waitFor(() -> ((TextView) main.findViewById(R.id.H14)).getText().toString().equals("ON"), 20);
    }

    @Test
    public void currentPinIsCheckedBeforeTheChangeAndTheRemoval() throws Exception {
        connectWithPin("1234");
        s = open(R.id.img8, SecurityView.class);
        assertFalse(field(R.id.NewPINText).isEnabled());
        // 1243 has the right digits in the wrong order; it is cleared, and the new-PIN field stays
        // locked.
        type(R.id.CurrentPINText, "1243");
        assertEquals("", field(R.id.CurrentPINText).getText().toString());
        assertFalse(field(R.id.NewPINText).isEnabled());
        type(R.id.CurrentPINText, "1234");
        // With only the current PIN entered the button removes it; typing a new PIN turns it into
        // Save.
        assertEquals("Remove PIN", save().getText().toString());
        type(R.id.NewPINText, "2468");
        type(R.id.RepeatPINText, "2468");
        assertEquals("Save PIN", save().getText().toString());
        saveAndClose();
        assertEquals("2468", module("get pin"));

        s = open(R.id.img8, SecurityView.class);
        type(R.id.CurrentPINText, "2468");
        assertEquals("Remove PIN", save().getText().toString());
        saveAndClose();
        // Removal leaves an empty PIN and security 0.
        assertEquals("", module("get pin"));
        assertEquals("0", module("get security"));
    }

    @Test
    public void newPinStartingWithZeroOrNotRepeatedIsRefused() {
        connect();
        s = open(R.id.img8, SecurityView.class);
        // A PIN with a leading 0 is refused and cleared, so the repeat field stays locked.
        type(R.id.NewPINText, "0123");
        assertEquals("", field(R.id.NewPINText).getText().toString());
        assertFalse(field(R.id.RepeatPINText).isEnabled());
        type(R.id.NewPINText, "1357");
        // A repeat that differs is cleared, and Save stays disabled.
        type(R.id.RepeatPINText, "1375");
        assertEquals("", field(R.id.RepeatPINText).getText().toString());
        assertFalse(save().isEnabled());
        tap(save());
        close(s);
        // run(2000) leaves time for an upload to start, and none must start.
        run(2000);
        assertFalse(Global.UploadPIN);
        assertEquals("0", module("get security"));
    }

    @Test
    public void iconIsOffWhileDisconnected() {
        joinNetwork("HomeWiFi");
        start();
        run(1000);
        // While disconnected, tapping the icon starts no activity.
        tap(main.findViewById(R.id.img8));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
