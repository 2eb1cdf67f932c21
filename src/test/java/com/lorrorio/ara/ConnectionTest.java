/*
 * Exercises the main screen against the module: connecting and showing live data, rejoining the
 * last module network on first start, the PIN dialog and its stored PIN, lost connections, error
 * and warning dialogs, the firmware upgrade and the exit. The tests configure the module with
 * module("set ...") before or after connect() and check the module's side through "get" queries.
 * shown() finds dialogs by their custom title. upgradeScreen() hands over from the main screen to
 * the upgrade screen, and realSleep() lets the exit path's sleeps pass real time so the UDP thread
 * can answer.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Connecting to the module and what follows. */
public class ConnectionTest extends AppTest {

    /** The message of the last dialog, when its custom title is title. */
    private static String shown(String title) {
        // Returns the first showing match in the order ShadowDialog lists the dialogs, and null
        // when none is showing, so callers can pass shown(title) != null to waitFor.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && shadowOf((AlertDialog) d).getCustomTitleView() instanceof TextView
                    && ((TextView) shadowOf((AlertDialog) d).getCustomTitleView()).getText().toString().equals(title)) {
                return shadowOf((AlertDialog) d).getMessage().toString();
            }
        }
        return null;
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void connectShowsTheModulesData() {
        module("set ride=0 rpm=4500 front=612 rear=630 cl=2");
        connect();
        run(1000);
        assertEquals("9A123456789012345", text(R.id.H11));
        assertEquals("ARA-2-50", text(R.id.H13));
        assertEquals("OFF", text(R.id.H14));
        assertEquals("4500 RPM", text(R.id.H15));
        // 612 and 630 come out as 61 and 63 km/h, a tenth of the module's values.
        assertEquals("61 km/h", text(R.id.H17));
        assertEquals("63 km/h", text(R.id.H18));
        assertEquals("2", text(R.id.H19));
        assertEquals("ON", text(R.id.L11));
        assertEquals("3000 RPM", text(R.id.A12));
        assertEquals("Bike01", Global.WiFiName);
    }

    @Test
    public void otherNetworksAreNoModule() {
        joinNetwork("HomeWiFi");
        start();
        run(2000);
        assertFalse(Global.Connected);
        // An empty log shows the app sent the module nothing while it was on another network.
        assertEquals("", module("get log"));
    }

    @Test
    public void firstStartRejoinsTheLastModuleNetwork() throws Exception {
        joinNetwork("HomeWiFi");
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs in double quotes, so both the saved entry and the file
        // carry them.
        saved.SSID = "\"" + NETWORK + "\"";
        int id = wifi().addNetwork(saved);
        lastConnected("\"" + NETWORK + "\"");
        start();
        // The network enabled on start must be the saved entry's id, not a newly added one.
        assertEquals(id, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
    }

    @Test
    public void firstStartAddsTheLastModuleNetworkWhenNoneIsSaved() throws Exception {
        joinNetwork("HomeWiFi");
        lastConnected("\"" + NETWORK + "\"");
        start();
        WifiConfiguration added = shadowOf(wifi()).getWifiConfiguration(shadowOf(wifi()).getLastEnabledNetwork().first);
        assertEquals("\"" + NETWORK + "\"", added.SSID);
        // With no saved entry, the app adds one whose key is Global.DefPsw, also quoted.
        assertEquals("\"" + Global.DefPsw + "\"", added.preSharedKey);
    }

    /** What finish saves below Android 10: a length byte, then the SSID. */
    private static void lastConnected(String ssid) throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("LastConnected.dat", Context.MODE_PRIVATE)) {
            // write(int) keeps only the low 8 bits, so the length byte holds lengths up to 255;
            // for the quoted NETWORK it counts the two quote marks too.
            out.write(ssid.length());
            out.write(ssid.getBytes());
        }
    }

    @Test
    public void pinDialogGivesAccessAndStoresThePin() throws Exception {
        module("set pin=1234");
        start();
        waitFor(this::isPinDialog, 20);
        AlertDialog pin = main.dialogPIN;
        assertEquals("Enter the module's 4-digit PIN.", shadowOf(pin).getMessage().toString());
        main.textBox.setText("1234");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for ES to leave "---" as well as for AccessOK means live data has arrived after
        // the PIN, not just the flag.
        waitFor(() -> Global.AccessOK && !Global.ES.equals("---"), 20);
        // The PIN is stored in a file named after the module's serial number.
        assertEquals("1234", new String(Files.readAllBytes(new File(main.getFilesDir(), Global.SN).toPath())));
    }

    private boolean isPinDialog() {
        return main != null && main.dialogPIN != null && main.dialogPIN.isShowing();
    }

    @Test
    public void storedPinIsTriedFirst() throws Exception {
        module("set pin=1234");
        // The file name is the serial that connectShowsTheModulesData reads in H11, so this is the
        // stored PIN for this module.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("9A123456789012345", Context.MODE_PRIVATE)) {
            out.write("1234".getBytes());
        }
        connect();
        // null, not just hidden: the PIN dialog was never built.
        assertNull(main.dialogPIN);
        assertEquals("1234", module("get last_pin_try"));
    }

    @Test
    public void cancelledPinSendsNoneAndEndsInAccessDenied() {
        module("set pin=1234");
        start();
        waitFor(this::isPinDialog, 20);
        main.dialogPIN.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // NoNe is what the module receives when the dialog is cancelled.
        waitFor(() -> module("get last_pin_try").equals("NoNe"), 20);
        // The dialog comes back a few times; then the module, which answers no live data without
        // access, is lost.
        waitFor(() -> {
            if (isPinDialog()) main.dialogPIN.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            return shown("Access denied") != null;
        }, 60);
        assertEquals("The module needs its PIN. Connect again and enter it.", shown("Access denied"));
    }

    @Test
    public void silentModuleIsLostAndTheScreenCleared() {
        connect();
        module("set mute=1");
        waitFor(() -> shown("Connection lost") != null, 20);
        assertEquals("---", text(R.id.H11));
        assertEquals("--- RPM", text(R.id.H15));
        assertFalse(main.findViewById(R.id.img2).isEnabled());
    }

    @Test
    public void sixthLossAsksForARestartAndStopsTheLoops() {
        connect();
        // Each round mutes the module until the app drops the connection. It then unmutes and
        // rejoins, waiting for NoComm 0 and live data, so the next mute starts from a full
        // connection and counts as a new loss.
        for (int loss = 1; loss <= 6; loss++) {
            module("set mute=1");
            waitFor(() -> !Global.Connected, 20);
            if (loss == 6) break;
            module("set mute=0");
            joinNetwork(NETWORK);
            waitFor(() -> Global.Connected && Global.NoComm == 0 && !Global.ES.equals("---"), 20);
        }
        assertEquals("The connection was lost several times. Close the app and start it again.", shown("Restart needed"));
        assertTrue(Global.udpSocket.isClosed());
    }

    @Test
    public void errorAndWarningBitsOpenTheirDialogsOncePerConnection() {
        module("set error=8 warning=2");
        connect();
        run(3000);
        int errors = 0, warnings = 0;
        // All dialogs shown since the start are counted, dismissed ones included, so a dialog
        // reopened later would give a count above 1.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", and non-alert dialogs count as "",
            // so neither matches.
            String message = d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
            if (message.equals("The module reports an error:\n- ignition output fault")) errors++;
            if (message.equals("The battery voltage is low.")) warnings++;
        }
        assertEquals(1, errors);
        assertEquals(1, warnings);
    }

    @Test
    public void otherFirmwareIsUpgraded() {
        module("set fw=45");
        connect();
        waitFor(() -> shown("Firmware upgrade") != null, 20);
        main.dialogUpgr.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityController<UpgradeView> upgrade = upgradeScreen();
        waitFor(() -> upgrade.get().isFinishing(), 60);
        close(upgrade);
        waitFor(() -> shown("Upgrade done") != null, 20);
        // The module's block count and its firmware, now 50 instead of 45, are checked after the
        // upgrade.
        assertEquals("30", module("get blocks"));
        assertEquals("50", module("get fw"));
    }

    @Test
    public void upgradeFailsWhenTheModuleStopsAnswering() {
        // With mute_after_blocks=5 the module stops answering partway, and the upgrade screen is
        // expected to warn and the connection to drop.
        module("set fw=45 mute_after_blocks=5");
        connect();
        waitFor(() -> shown("Firmware upgrade") != null, 20);
        main.dialogUpgr.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityController<UpgradeView> upgrade = upgradeScreen();
        waitFor(() -> upgrade.get().dialogWarning != null && upgrade.get().dialogWarning.isShowing(), 120);
        assertEquals("The module stopped answering. Switch the ignition off and on, connect again and retry.",
                shadowOf(upgrade.get().dialogWarning).getMessage().toString());
        assertFalse(Global.Connected);
    }

    /** The module's boot banner makes the main screen start the upgrade screen. */
    private ActivityController<UpgradeView> upgradeScreen() {
        // peekNextStartedActivity in the wait leaves the intent in place; getNextStartedActivity
        // then takes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 20);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeView.class.getName(), intent.getComponent().getClassName());
        // The main screen pauses before the upgrade screen is built, as Android orders it.
        controller.pause();
        return Robolectric.buildActivity(UpgradeView.class, intent).setup();
    }

    /**
     * finish() waits for S02 with SystemClock.sleep, which on Robolectric's clock passes no real
     * time for the UDP thread: make each clock step last a millisecond.
     */
    private static void realSleep() throws Exception {
        // Both classes are loaded by name, and addListener, which is not public, is called by
        // reflection; invoke gets null because the method is static.
        Class<?> clock = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock");
        Class<?> listener = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock$Listener");
        // The proxy answers every Listener call by sleeping 1 ms of real time and returning null.
        Object sleeper = Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] {listener}, (proxy, method, args) -> {
            Thread.sleep(1);
            return null;
        });
        Method add = clock.getDeclaredMethod("addListener", listener);
        add.setAccessible(true);
        add.invoke(null, sleeper);
    }

    @Test
    public void exitSaysGoodbyeAndSavesTheSettings() throws Exception {
        connect();
        Global.Language = "de";
        realSleep();
        main.finish();
        // No looper from here on: exit() ends the process 500 ms later.
        for (int i = 0; i < 100 && !module("get left").equals("1"); i++) Thread.sleep(20);
        assertEquals("1", module("get left"));
        byte[] saved = Files.readAllBytes(new File(main.getFilesDir(), "SaveData-50.dat").toPath());
        // The saved settings are 300 bytes; byte 299 is 5 for German, the sixth entry of the
        // language list, as LanguageTest also checks.
        assertEquals(300, saved.length);
        assertEquals(40, saved[109]);
        assertEquals(5, saved[299]);
    }
}
