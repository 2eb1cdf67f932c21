/*
 * Feeds hand-built UDP packets to ClientListen and checks what Global decodes from them, then
 * checks the speed settings' conversion between Rd3 bytes and the screens' strings. setUp resets
 * the shared static Global state, including the English language text, because every test reads
 * and writes the same statics. listen() starts ClientListen on its own loopback socket; send()
 * appends the checksum, and sendRaw() delivers the packet and waits on Global.Invalidate.
 * sensors() fills the Rd3 bytes the speed calculations read.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Global's packet decoding and the speed settings, through ClientListen and the screens' writers. */
@RunWith(RobolectricTestRunner.class)
public class GlobalTest {
    private Thread listener;
    private DatagramSocket app;

    @Before
    public void setUp() throws Exception {
        Global.ClearVars();
        Arrays.fill(Global.Rd3, (char) 0);
        Global.Upgrade = false;
        Global.ES = "---";
        // read returns the count of bytes it put into FL, kept in Itmp as the text's length.
        Global.Itmp = RuntimeEnvironment.getApplication().getAssets().open("language/ARA_lang_en.txt").read(Global.FL);
    }

    @After
    public void tearDown() {
        // The listener thread is interrupted and its socket closed, so it stops receiving before
        // the next test starts.
        if (listener != null) listener.interrupt();
        if (app != null) app.close();
    }

    /** ClientListen reading a socket of its own (not port 10001), as MainActivity starts it. */
    private void listen() throws Exception {
        Global.Connected = true;
        // Port 0 lets the system pick a free port, which sendRaw reads back through
        // app.getLocalPort().
        app = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // A 100 ms timeout keeps a receive from blocking indefinitely.
        app.setSoTimeout(100);
        Global.udpSocket = app;
        listener = new Thread(new ClientListen());
        listener.start();
    }

    /** Sends bytes with the checksum appended and waits until ClientListen has handled them. */
    private void send(int[] bytes, boolean goodChecksum) throws Exception {
        byte[] data = new byte[bytes.length + 1];
        int sum = 0;
        for (int i = 0; i < bytes.length; i++) { data[i] = (byte) bytes[i]; sum += bytes[i]; }
        // The checksum is the low byte of the sum of all bytes: live(5230, 600, 660) sums to 437,
        // sent as 181; a bad one is 182.
        data[bytes.length] = (byte) (goodChecksum ? sum : sum + 1);
        sendRaw(data);
    }

    /** Waits until the packet shows on the main screen, or a while for one that must not. */
    private void sendRaw(byte[] data) throws Exception {
        // Invalidate is cleared first, so only a packet handled after this send sets it again.
        Global.Invalidate = 0;
        try (DatagramSocket module = new DatagramSocket()) {
            module.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), app.getLocalPort()));
        }
        // Waits up to 100 × 10 ms, about 1 s; a rejected packet never sets Invalidate and so takes
        // the whole second.
        for (int i = 0; i < 100 && Global.Invalidate == 0; i++) Thread.sleep(10);
    }

    private static int[] live(int rpm, int front, int rear) {
        // Twenty bytes, type 1 first, with each of rpm, front and rear big-endian: 5230 becomes 20
        // and 110.
        int[] p = new int[20];
        p[0] = 1; p[1] = rpm >> 8; p[2] = rpm & 255; p[3] = front >> 8; p[4] = front & 255;
        p[5] = rear >> 8; p[6] = rear & 255; p[7] = 3; p[8] = 1; p[9] = 8; p[10] = 2; p[16] = 48; p[19] = 4;
        return p;
    }

    @Test
    public void livePacketReachesTheMainScreensStrings() throws Exception {
        listen();
        send(live(5230, 600, 660), true);
        assertEquals("5230", Global.ES);
        assertEquals("60", Global.FrSpd);
        assertEquals("66", Global.RrSpd);
        // 10 % matches (660 − 600) / 600.
        assertEquals(10.0, Global.slip, 0.001);
        assertEquals("3", Global.CL);
        assertEquals("Active", Global.PIT);
        assertEquals(8, Global.Error);
        assertEquals(2, Global.Warning);
        assertEquals(48, Global.Ver);
        assertTrue(Global.AWRun);
        assertFalse(Global.LaunchRun);

        // With Kmh1 cleared, a jump to 1000 on both wheels is expected to show 62, not 100.
        Global.Kmh1 = 0;
        send(live(5230, 1000, 1000), true);
        assertEquals("62", Global.FrSpd);
    }

    @Test
    public void identityPacketGivesSerialNamesAndAccess() throws Exception {
        listen();
        int[] p = new int[58];
        p[0] = 2; p[1] = 1; p[2] = 0;
        put(p, 3, "ARA-2");
        p[13] = 1;
        put(p, 14, "9A123456789012345");
        p[31] = 6;
        put(p, 32, "Bike01");
        p[42] = 4;
        put(p, 43, "Team");
        send(p, true);
        assertEquals("9A123456789012345", Global.SN);
        assertEquals("ARA-2", Global.HW);
        assertEquals("Bike01", Global.SN2);
        assertEquals("Team", Global.iLEName);
        assertEquals(1, Global.Security);
        assertFalse(Global.AccessOK);
        assertEquals("ON", Global.PIN);
    }

    private static void put(int[] p, int at, String text) {
        for (int i = 0; i < text.length(); i++) p[at + i] = text.charAt(i);
    }

    @Test
    public void badChecksumOrOverlongPacketChangesNothing() throws Exception {
        listen();
        send(live(5230, 600, 660), false);
        assertEquals("---", Global.ES);
        int[] big = new int[256];
        System.arraycopy(live(5230, 600, 660), 0, big, 0, 20);
        // 257 bytes with the checksum are refused; the 256 bytes of
        // settingsPacketEndsTheDownloadAndIsShown are taken.
        send(big, true);
        assertEquals("---", Global.ES);
        // A good packet afterwards still decodes, so the rejected ones left no state behind.
        send(live(5230, 600, 660), true);
        assertEquals("5230", Global.ES);
    }

    @Test
    public void settingsPacketEndsTheDownloadAndIsShown() throws Exception {
        listen();
        Global.Download = true;
        int[] p = new int[255];
        p[0] = 3; p[33] = 7500 >> 8; p[34] = 7500 & 255; p[35] = 5454 >> 8; p[36] = 5454 & 255; p[38] = 80;
        p[100] = 0x81; p[231] = 4000 >> 8; p[231 + 1] = 4000 & 255;
        send(p, true);
        assertFalse(Global.Download);
        // The RPM bytes hold 60,000,000 divided by the RPM: 7500 gives 8000, 5454 gives 11001
        // shown as 11000, and 4000 gives 15000.
        assertEquals("8000", Global.LSRPM);
        assertEquals("11000", Global.LMRPM);
        assertEquals("600", Global.LT5);
        assertEquals("ON", Global.LaunchE);
        assertEquals("OFF", Global.AWE);
        assertEquals("ON", Global.RETE);
        assertEquals("15000", Global.RET);
    }

    /** A bike with 1950 mm wheels and 40 teeth at the rear sensor. */
    private static void sensors() {
        Global.Rd3[112] = 1;
        Global.Rd3[113] = 40;
        Global.Rd3[116] = 1950 >> 8;
        Global.Rd3[117] = 1950 & 255;
    }

    @Test
    public void speedSettingsReadBackInBothUnits() {
        sensors();
        // For each value of Rd3[39], the speeds 20 to 180 go through the three calculations into
        // Rd3 and back through LoadRd3 to the same strings. PIT is capped at 160 and AW at 50, so
        // 180 reads back as 160 and 50.
        for (int unit = 0; unit < 2; unit++) {
            Global.Rd3[39] = (char) unit;
            Global.LoadRd3();
            for (int speed = 20; speed <= 180; speed += 10) {
                Global.LNC_spd = speed;
                Global.PIT_spd = Math.min(160, speed);
                Global.AW_spdmin = Math.min(50, speed / 5 * 5);
                Global.AW_slipmin = 7;
                Global.LNC_SpdCalc();
                Global.PIT_SpdCalc();
                Global.AW_SpdCalc();
                Global.LoadRd3();
                assertEquals(Integer.toString(speed), Global.LSPD);
                assertEquals(Integer.toString(Math.min(160, speed)), Global.SSPD);
                assertEquals(Integer.toString(Math.min(50, speed / 5 * 5)), Global.ASPDL);
                assertEquals("7", Global.ADIFFL);
            }
        }
    }

    @Test
    public void calcSpeedAndTheSpeedCalculationsAgree() {
        sensors();
        Global.Rd3[39] = 1;
        Global.LoadRd3();
        Global.ASPDL = "25";
        Global.LSPD = "60";
        Global.SSPD = "40";
        SettingsActivity.CalcSpeed();
        char[] written = Global.Rd3.clone();
        Global.AW_spdmin = 25;
        Global.LNC_spd = 60;
        Global.PIT_spd = 40;
        Global.AW_SpdCalc();
        Global.LNC_SpdCalc();
        Global.PIT_SpdCalc();
        // Bytes 101 to 237 must agree, except every fourth byte from 124 to 184, sixteen in all,
        // where (i − 121) % 4 is 3.
        for (int i = 101; i < 238; i++) {
            if (i < 121 || i > 184 || (i - 121) % 4 != 3) assertEquals("byte " + i, written[i], Global.Rd3[i]);
        }
        Global.LoadRd3();
        assertEquals("25", Global.ASPDL);
        assertEquals("60", Global.LSPD);
        assertEquals("40", Global.SSPD);
    }

    @Test
    public void rearRatioAndMissingSensorsGiveTheSpeedFactor() {
        sensors();
        Global.Rd3[112] = 0;
        Global.Rd3[114] = 15;
        Global.Rd3[115] = 45;
        Global.LoadRd3();
        // With byte 112 cleared, bytes 114 and 115 give the expected divisor: 40 teeth × 45 / 15 =
        // 120.
        assertEquals(0.0036 * 1950 / 120, Global.SpdRr, 1e-9);
        Global.Rd3[114] = 0;
        Global.LoadRd3();
        // A zero in byte 114 is expected to give factor 0 and LSPD "---".
        assertEquals(0, Global.SpdRr, 0);
        assertEquals("---", Global.LSPD);
    }
}
