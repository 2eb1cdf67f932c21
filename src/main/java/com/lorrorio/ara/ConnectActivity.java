package com.lorrorio.ara;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Lists scanned networks whose SSID contains Global.DefName, and joins the one the user taps.
 */
public class ConnectActivity extends AppCompatActivity {
    private boolean Visibled = false;
    private WifiManager wifiManager;
    private ModuleAdapter adapter;
    private int cnt;
    private final String[] Name = new String[100];
    private final String[] Addr = new String[100];
    // Member fields
    private Handler mHandler;
    private boolean ScanEnd;
    ListView pairedListView;
    public ViewGroup.LayoutParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        Visibled = false;

        ArrayList<Module> list = new ArrayList<>();

        adapter = new ModuleAdapter(this, list);

        pairedListView = findViewById(R.id.devices);
        if (pairedListView != null) {
            pairedListView.setAdapter(adapter);
            pairedListView.setOnItemClickListener(mDeviceClickListener);
            pairedListView.setOnItemLongClickListener(mDeviceLongClickListener);
            pairedListView.setVerticalScrollBarEnabled(false);
            pairedListView.setEnabled(true);
            adapter.clear();
            Module empty = new Module("", "", "", "");
            // A blank row keeps the list non-empty until the first accepted scan result clears the
            // adapter.
            adapter.insert(empty, 0);
            addspace();
        }

        // Every slot must hold "" rather than null, because the scan receiver calls equals on Addr
        // entries and tests for "".
        cnt = 0;
        do
        {
            Name[cnt] = ""; //clears names
            Addr[cnt] = ""; //clears addresses
            cnt++;
        } while (cnt < 100);
        cnt = 0;

        // Starting with ScanEnd true lets the first poll begin a scan.
        ScanEnd = true;
        mHandler = new Handler();
        mHandler.post(ScanWiFi);

        Style(R.id.title_paired_devices, Global.GetString("T0501"), 18, true, 0);
        Style(R.id.Connect_tv2, Global.GetString("T0502"), 16, false, 0);
    }

    public void Style(int ResID, String caption, float fsize, boolean bold, int mrgn) {
        TextView Ctl;
        LinearLayout.LayoutParams textParams;

        Ctl = findViewById(ResID);
        if (Ctl != null){

            // An empty caption keeps the current text, and a size of 0 keeps the current size.
            if (caption.length() != 0) Ctl.setText(caption);

            if (fsize != 0) Ctl.setTextSize(fsize);

            if (bold) Ctl.setTypeface(Global.twB); else Ctl.setTypeface(Global.twR);

            if (mrgn != 0)
            {
                textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Shifts the view up by mrgn and adds the same bottom margin: mrgn 4 gives top -4,
                // bottom 4. This replaces any existing layout params with WRAP_CONTENT ones.
                textParams.setMargins(0, -1 * mrgn, 0, mrgn);
                Ctl.setLayoutParams(textParams);
                Ctl.invalidate();
            }
        }
    }

    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Module module = Objects.requireNonNull(adapter.getItem(i));
            String name = module.Name;
            // The blank row that stands in for an empty list joins nothing.
            if (name.length() == 0) return;

            connectToWifi(name);
            finish();
        }
    };

    private final AdapterView.OnItemLongClickListener mDeviceLongClickListener = (parent, view, position, id) -> false;

    private void connectToWifi(String ssid) {
        MainActivity.ReConnect = true;
        Global.Connected = false;

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        Global.ConnectedSSID = "";
        Global.NoComm = 0;
        Global.AutoConnect = false;

        boolean found = false;
        // Configured SSIDs are stored in quotes, so the plain name is wrapped before comparing.
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks())
        {
            if (config.SSID != null && config.SSID.equals("\"" + ssid + "\""))
            {
                found = true;
                wifiManager.disconnect();
                wifiManager.enableNetwork(config.networkId, true);
                wifiManager.reconnect();

                Global.ConnectedSSID = config.SSID;
                Global.WiFiConfig = config;
                break;
            }
        }

        if (!found)
        {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

            wifi.disconnect();

            for (WifiConfiguration config : wifiManager.getConfiguredNetworks())
            {
                if (config.SSID != null && config.SSID.equals("\"" + ssid + "\""))
                {
                    wifiManager.removeNetwork(config.networkId);
                    wifiManager.saveConfiguration();

                    Global.ConnectedSSID = config.SSID;
                    Global.WiFiConfig = config;
                    break;
                }
            }

            // Without a saved entry, a WPA2-PSK entry is created using Global.DefPsw as the key.
            WifiConfiguration wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = String.format("\"%s\"", ssid);
            wifiConfig.preSharedKey = "\"" + Global.DefPsw + "\"";
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

            int netId = wifi.addNetwork(wifiConfig);
            wifi.enableNetwork(netId, true);
            wifi.reconnect();

            Global.ConnectedSSID = wifiConfig.SSID;
            Global.WiFiConfig = wifiConfig;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onStop() {
        finish();
        super.onStop();
    }

    @Override
    public void finish() {
        // Stops the 100 ms scan poll. onStop routes through here, so the poll never outlives the
        // screen.
        mHandler.removeCallbacks(ScanWiFi);
        super.finish();
    }

    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            List<ScanResult> mScanResults = wifiManager.getScanResults();
            // The receiver is registered again for each scan in scanWifi, so it is removed as soon
            // as the results arrive.
            unregisterReceiver(this);

            cnt = 0;
            for (ScanResult scanResult : mScanResults)
            {
                // Addr keeps every BSSID across scans. A known BSSID is skipped, a new one takes
                // the first free slot, and once all 100 slots are used further networks are
                // ignored.
                for (int i = 0; i < 100; i++)
                {
                    if (Addr[i].equals(scanResult.BSSID)) break;
                    else if (Addr[i].equals(""))
                    {
                        if (i == 0) adapter.clear();
                        Addr[i] = scanResult.BSSID;
                        Name[i] = scanResult.SSID;
                        // Only SSIDs that are at least DefNameLength long and contain DefName are
                        // listed. Other networks still use up a slot.
                        if (Name[i] != null && (Name[i].length() >= Global.DefNameLength) && Name[i].contains(Global.DefName))
                        {
                            Module module = new Module(Name[i], "", Addr[i], Integer.toString(i));
                            adapter.insert(module, cnt++);
                        }
                        break;
                    }
                }
            }

            // Lets the poll start the next scan only after this one has reported.
            ScanEnd = true;
        }
    };
    private void scanWifi() {
        ScanEnd = false;

        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
    }
    private final Runnable ScanWiFi = new Runnable(){
        @Override
        public void run() {
            try{
                // The poll is rescheduled before scanning, so an exception in scanWifi does not
                // stop it.
                mHandler.postDelayed(this, 100);
                if (ScanEnd)
                {
                    scanWifi();
                    addspace();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Visibled = true;
        addspace();

        super.onWindowFocusChanged(hasFocus);
    }

    private void addspace() {
        // The list is sized only after the window has focus, because before that its rows have no
        // height.
        if (Visibled) {
            View listItem = null;

            int items = pairedListView.getCount();
            if (items != 0) {
                listItem = pairedListView.getChildAt(pairedListView.getFirstVisiblePosition());
            }

            if (listItem != null) {
                int height = listItem.getHeight();
                if (items <= 0) height = 0;
                params = pairedListView.getLayoutParams();
                // Sets the list height to rows × first visible row height, so every row shows
                // without scrolling.
                params.height = items * height;
                pairedListView.setLayoutParams(params);
            }
        }
    }
}
