/*
 * Base for the app's Robolectric tests. Before each test it clears Global's static state, resets
 * the module and puts the phone on a module network; after each test it ends the UDP threads.
 * Helpers start MainActivity, open and close screens, tap and drag as a finger would, and read the
 * module's stored settings through its control port 10002 on Global.ip. run and waitFor step the
 * main looper 10 ms at a time with a short real sleep, so the UDP threads keep up.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Runs MainActivity as the app starts it, against the module stand-in (stubs/module.sh) that the
 * property ara.module points at. The main loop runs on Robolectric's clock, the UDP threads in
 * real time, so waiting interleaves both.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Named DefName plus a suffix, as every module network is.
     */
    static final String NETWORK = Global.DefName + "Bike01";
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void resetAppAndModule() {
        // Static state outlives each test, so whatever ClearVars does not cover is reset by hand.
        Global.ClearVars();
        Global.NowStart = true;
        Global.BindOK = false;
        Global.Language = "en";
        Global.ModulePIN = "";
        Global.Security = 0;
        Global.ShowedWizard = false;
        Global.ES = "---";
        // Zeroed packet buffers keep an earlier test's data from being shown.
        for (char[] rd : new char[][] {Global.Rd1, Global.Rd2, Global.Rd3, Global.Rd4}) Arrays.fill(rd, (char) 0);
        MainActivity.ReConnect = false;
        MainActivity.NeedStartUpgrade = false;
        MainActivity.pinTry = 0;
        // The module reset comes first, so the app never sees the previous test's settings.
        module("reset");
        // Granted before any activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        joinNetwork(NETWORK);
    }

    @After
    public void stopApp() throws Exception {
        // A test that never started the app has nothing to stop.
        if (main == null) return;
        // finish() ends the UDP threads and frees port 10001; its exit() waits for a looper
        // that is not run again.
        Field upWrite = MainActivity.class.getDeclaredField("upWrite");
        upWrite.setAccessible(true);
        upWrite.setInt(main, 0);
        // finish runs only while the socket is still open.
        if (Global.udpSocket != null && !Global.udpSocket.isClosed()) main.finish();
    }

    /** The phone's WiFi is on the network named ssid. */
    static void joinNetwork(String ssid) {
        // Tests call this again mid-run with another name to lose the connection.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    MainActivity start() {
        // setup runs create, start and resume, as a launch does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    /** Starts the app and waits until the module's identity and live data are shown. */
    MainActivity connect() {
        start();
        // AccessOK, a full 17-char serial and an ES other than "---" together mean that both an
        // identity packet and a live data packet arrived.
        waitFor(() -> Global.AccessOK && Global.SN.length() == 17 && !Global.ES.equals("---"), 20);
        return main;
    }

    /** A tap (down, then up) on a view of the main screen or any screen. */
    static void tap(View view) {
        // Down and up 50 ms apart at the same point inside the view, as a short tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Taps a main screen icon and opens the screen it starts, as Android does: the screens are
     * translucent, so the main screen below is paused, not stopped.
     */
    <T extends Activity> ActivityController<T> open(int icon, Class<T> screen) {
        tap(main.findViewById(icon));
        // Takes the intent the tap started; the assert fails when the icon started a different
        // screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        controller.pause();
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Leaves a screen: it stops, and the main screen comes back to the front. */
    void close(ActivityController<? extends Activity> screen) {
        screen.pause().stop().destroy();
        controller.resume();
    }

    /** The text of view id on a screen, or on the main screen. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    String text(int id) {
        return text(main, id);
    }

    /** The finger on bar, the thumb put at each position in turn, then lifted. */
    static void drag(SeekBar bar, int... positions) {
        // The listener is kept so it can be reattached after each silent move.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        for (int p : positions) {
            bar.setOnSeekBarChangeListener(null);  // the bar moves, then tells its listener
            bar.setProgress(p);
            bar.setOnSeekBarChangeListener(listener);
            // fromUser is true, as for a finger.
            listener.onProgressChanged(bar, p, true);
        }
        listener.onStopTrackingTouch(bar);
    }

    /** The module's stored 16-bit setting at i, high byte first. */
    static int word(int i) {
        // Two separate queries, one per byte.
        return (setting(i) << 8) + setting(i + 1);
    }

    /** The last dialog shown, by any screen. */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the app for about ms milliseconds. */
    void run(long ms) {
        // ms counts looper time; each step also sleeps 2 ms of real time.
        for (long t = 0; t < ms; t += 10) step();
    }

    private void step() {
        // Moves the main looper 10 ms forward, then sleeps so the UDP threads can run.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the app until condition holds, failing after seconds of real time. */
    void waitFor(BooleanSupplier condition, int seconds) {
        // The deadline is in real time, because the UDP threads run in real time.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!condition.getAsBoolean()) {
            // The condition is checked before each step, so one that already holds costs no step.
            assertTrue("timed out", System.nanoTime() < end);
            step();
        }
    }

    /** A control command to the module stand-in, and its answer. */
    static String module(String command) {
        // Uses a fresh socket per command with a 2 s timeout; no answer, or no server, turns into
        // an AssertionError.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(2000);
            byte[] data = command.getBytes(StandardCharsets.US_ASCII);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(Global.ip), 10002));
            DatagramPacket answer = new DatagramPacket(new byte[4096], 4096);
            socket.receive(answer);
            // The answer is up to 4096 bytes, read as ASCII.
            return new String(answer.getData(), 0, answer.getLength(), StandardCharsets.US_ASCII);
        } catch (Exception e) {
            throw new AssertionError("module stand-in not reachable (stubs/module.sh start): " + e, e);
        }
    }

    /** The module's stored settings byte i. */
    static int setting(int i) {
        // The answer lists the bytes comma-separated, byte i at index i; each call is a separate
        // round trip.
        return Integer.parseInt(module("get settings").split(",")[i]);
    }
}
