/*
 * Checks that the WiFi name field and the iLE checkbox on the settings screen ask before a change
 * goes to the module, and that the module gets exactly what was confirmed. enter() and answer()
 * work as a pair: leaving the field opens the dialog, and the answer is handled only after run()
 * drains the main looper.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The module's names on the sensors screen: WiFi name (S08) and iLE (S09). */
public class ModuleNameTest extends AppTest {
    private ActivityController<SettingsActivity> s;

    private EditText name() {
        return s.get().findViewById(R.id.WiFi);
    }

    /** The name is typed and the field left, which asks for confirmation. */
    private void enter(String value) {
        // The tap gives the field focus, so the clearFocus() below is a real loss of focus, and
        // that is what opens the confirmation.
        tap(name());
        name().setText(value);
        name().clearFocus();
    }

    /** A dialog button; the dialog passes the click on through the main looper. */
    private void answer(int button) {
        dialog().getButton(button).performClick();
        run(20);
    }

    @Test
    public void wifiNameAndIleAreSentOnlyWhenConfirmed() {
        connect();
        s = open(R.id.img7, SettingsActivity.class);
        enter("Shed");
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining puts back the name the module already had.
        assertEquals("Bike01", name().getText().toString());
        enter("Garage");
        answer(DialogInterface.BUTTON_POSITIVE);
        s.get().findViewById(R.id.iLEFunc).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        close(s);
        waitFor(() -> module("get ile").equals("Garage") && !Global.ChangeiLE, 20);
        assertEquals("Garage", module("get wifi"));
        // With limit -1, split keeps trailing empty strings, so length - 1 counts every S08 entry,
        // including one at the very end of the log.
        assertEquals(1, module("get log").split("S08", -1).length - 1);
    }

    @Test
    public void untickingIleClearsItWithoutAsking() {
        module("set ile=Bike01");
        connect();
        s = open(R.id.img7, SettingsActivity.class);
        CheckBox ile = s.get().findViewById(R.id.iLEFunc);
        assertTrue(ile.isChecked());
        ile.performClick();
        // null shows that unticking raised no confirmation dialog.
        assertNull(dialog());
        close(s);
        waitFor(() -> module("get ile").isEmpty() && !Global.ChangeiLE, 20);
        assertFalse(module("get log").contains("S08"));
    }
}
