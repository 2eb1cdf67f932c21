/*
 * Tests the network chooser and the main screen's WiFi icon against Robolectric's shadow
 * WifiManager. scan() feeds fake scan results, opens ConnectActivity, announces that results are
 * ready and returns the names the list shows. pick() taps a row and requires the screen to finish.
 * The tests then read the configured networks and the last enabled network from the shadow, to see
 * whether a configuration was added or an existing one was reused.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

/** Choosing the module's network. */
public class NetworkTest extends AppTest {
    /**
     * Global.DefName with a suffix, so this name is listed as a second module network next to
     * NETWORK.
     */
    private static final String OTHER = Global.DefName + "Bike02";
    private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);

    /** ConnectActivity after a scan that found these networks, and the names it lists. */
    private ActivityController<ConnectActivity> scan(List<String> listed, String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < ssids.length; i++) {
            // Each result gets its own BSSID from its index, WPA2 security, a -50 dBm level and
            // 2412 MHz; the index stays a single digit only while fewer than ten names are passed.
            results.add(ShadowScanResult.newInstance(ssids[i], "00:11:22:33:44:0" + i, "[WPA2-PSK-CCMP]", -50, 2412));
        }
        shadowOf(wifi).setScanResults(results);
        ActivityController<ConnectActivity> screen = Robolectric.buildActivity(ConnectActivity.class).setup();
        // The broadcast is sent after setup(), so the running activity gets it; run(200) lets the
        // list fill before its rows are read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        run(200);
        ListView list = screen.get().findViewById(R.id.devices);
        // Only rows laid out as children are read, which covers the short lists used here.
        for (int i = 0; i < list.getChildCount(); i++) {
            listed.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        return screen;
    }

    private static void pick(ActivityController<ConnectActivity> screen, int row) {
        ListView list = screen.get().findViewById(R.id.devices);
        // The row index also serves as the item id.
        list.performItemClick(list.getChildAt(row), row, row);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void wifiIconOpensTheSystemPanel() {
        start();
        // Tapping the icon starts ToastMsg, and ToastMsg, after a short wait, starts the system
        // WiFi panel.
        tap(main.findViewById(R.id.BluetoothImage));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ToastMsg.class.getName(), intent.getComponent().getClassName());
        ActivityController<ToastMsg> toast = Robolectric.buildActivity(ToastMsg.class, intent).setup();
        run(150);
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(toast.get()).getNextStartedActivity().getAction());
        run(150);
        // Losing window focus finishes ToastMsg; count must then stop changing, which shows that
        // its timer has stopped too.
        toast.windowFocusChanged(false);
        assertTrue(toast.get().isFinishing());
        int ticks = toast.get().count;
        run(100);
        assertEquals(ticks, toast.get().count);
    }

    @Test
    public void withoutLocationPermissionTheIconExplains() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        // start() has already asked for the permission; that request is dropped so only what the
        // tap starts is checked.
        shadowOf(main).clearNextStartedActivities(); // the request for the permission
        tap(main.findViewById(R.id.BluetoothButtonLayout));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(Global.GetString("T0508"), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void listedModuleNetworkIsJoinedWithTheDefaultKey() {
        List<String> listed = new ArrayList<>();
        ActivityController<ConnectActivity> screen = scan(listed, "HomeWiFi", NETWORK, OTHER);
        // HomeWiFi is left out because only module networks are listed.
        assertEquals(Arrays.asList(NETWORK, OTHER), listed);
        pick(screen, 1);
        List<WifiConfiguration> configured = wifi.getConfiguredNetworks();
        assertEquals(1, configured.size());
        WifiConfiguration added = configured.get(0);
        assertEquals("\"" + OTHER + "\"", added.SSID);
        // The key is quoted like the SSID, the form WifiConfiguration takes for a passphrase.
        assertEquals("\"" + Global.DefPsw + "\"", added.preSharedKey);
        assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertTrue(added.allowedProtocols.get(WifiConfiguration.Protocol.RSN));
        assertEquals(added.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void savedModuleNetworkIsEnabledAsItIs() {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"" + OTHER + "\"";
        // The network is saved before the scan, so picking it must enable this id and not add a
        // copy.
        int id = wifi.addNetwork(saved);
        ActivityController<ConnectActivity> screen = scan(new ArrayList<>(), NETWORK, OTHER);
        pick(screen, 1);
        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertEquals(id, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }
}
