/*
 * Holds the app-wide static state and turns the module's packets, stored one char per byte in Rd1
 * to Rd4, into the numbers and texts the screens read. Each Load method reads one buffer, sets
 * fields and texts, and calls Refresh so the main screen redraws. The SpdCalc methods go the other
 * way and write speed counts into Rd3 for upload. Every speed conversion depends on SpdRr, which
 * only LoadRd3 derives, so LoadRd3 must run after the sensor bytes change and before Speed or any
 * SpdCalc method. Texts come from the language file in FL through GetString, and ClearVars drops
 * the connection state.
 */
package com.lorrorio.ara;

import android.graphics.Typeface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.IntUnaryOperator;

/**
 * State shared by all screens and the UDP threads, and the translation between the module's
 * packets and the texts the screens show.
 *
 * Every packet the module sends ends with a checksum byte (the low byte of the sum of all the
 * others); 16-bit values are sent high byte first.
 * Type 1, live data (answer to G01):
 *   [0] 1, [1..2] engine speed in RPM, [3..4] front and [5..6] rear wheel speed in 0.1 km/h,
 *   [7] CL, [8] PIT state (0 off, 1 on, 2 not available), [9] Error bits, [10] Warning bits,
 *   [11] module state, [16] firmware version, [18] sub state, [19] acting function
 *   (0x01 PIT, 0x02 Launch, 0x04 AW).
 * Type 2, identity (answer to G02):
 *   [0] 2, [1] Security (0 no PIN, 1 PIN set, 5 locked), [2] 1 when this phone has access,
 *   [3..12] HW name, [13] nonzero when the firmware version is shown with HW, [14..30] SN (17
 *   characters), [31] length and [32..41] the default WiFi name (SN2), [42] length and [43..57]
 *   the iLE name.
 * Type 3, settings (answer to GEp): [0] 3, [1..254] the settings as Rd3 holds them.
 * Type 4, calibration readings (answer to G04): [0] 4, [1..2] FADL, [3..4] FADH, [5..6] RADL,
 *   [7..8] RADH, in steps of 16 mV.
 */
public class Global {
    /**
     * Index 0 holds the packet type, so every index used below matches the layouts above; each
     * char carries one packet byte.
     */
    static char[] Rd1 = new char[256], Rd2 = new char[256], Rd3 = new char[300], Rd4 = new char[256];
    static char[] UpgrDat = new char[64];
    static byte[] Sd = new byte[0];
    /**
     * The language file's bytes; GetString reads the first Itmp of them when Itmp is positive,
     * else the whole array.
     */
    static byte[] FL = new byte[100000];
    /** Per value (ES, CL, PIT, front, rear): the last value and the refreshes left in red. */
    static int[][] change = new int[5][2];

    /**
     * Kmh1 is 1 for km/h; any other value makes loadRd1, Speed and the speed writers convert with
     * 0.621371192 per km/h.
     */
    static int Invalidate, Kmh1 = 1, Security, Error, Warning, Ver, NoComm, RdL, SdL;
    static int UpgrAddr, UpgrAddr2, FinishUpgrade, CalibWheel, WizardCalib, Lang, Itmp, Width;
    static int Startcounter, AW_spdmin, AW_slipmin, LNC_spd, PIT_spd, FADL, FADH, RADL, RADH;
    /** The firmware version that upgrade/ara.dat holds. */
    static final int defver = 50;
    static final int maskH = 0x55, maskL = 0xAA;
    /**
     * Frspd1 and Rrspd1 are in the shown unit, slip is a percent of the front speed, and SpdRr is
     * the factor LoadRd3 derives from the sensor settings.
     */
    static double Frspd1, Rrspd1, slip, SpdRr;

    static String ES = "---", FrSpd = "---", RrSpd = "---", CL = "---", PIT = "---", PIN = "---";
    static String PPR = "", PWM = "", SN = "---", SN2 = "", HW = "---", WiFiName = "", iLEName = "";
    static String ConnectedSSID = "", ModulePIN = "", Language = "en", Stmp = "";
    static String ARPM = "", ASPDL = "", ADIFFL = "", AWE = "", LLRPM = "", LSRPM = "", LMRPM = "";
    static String LT = "", LT2 = "", LT3 = "", LT4 = "", LT5 = "", LSPD = "", LaunchE = "";
    static String RET = "", RETE = "", PITE = "", SRPM = "", SSPD = "";
    static final String AppVer = BuildConfig.VERSION_NAME;
    /** Every module network is named DefName followed by the module's own WiFi name. */
    static final String DefName = "ARA-Controller", DefPsw = "ara-12345678";
    static final int DefNameLength = DefName.length();
    /** The module's address on its own network; the property ara.module points them elsewhere. */
    static String ip = System.getProperty("ara.module", "192.168.4.1");
    static String ip2 = System.getProperty("ara.module", "192.168.1.1");

    static boolean Connected, Upload, Upload2, Download, UploadPIN, SendPIN, ChangeWiFi, ChangeiLE;
    static boolean Calib, FinishCalib, ReadCalib, SuccessCalib, Upgrade, StartUpgrade, WriteOK;
    static boolean AccessOK, AutoConnect, BindOK, ChangeSize, DRY, PITswARAOFF, First = true;
    static boolean FirstRd1, NewData, NowConnected, NowStart = true, Permissions, RPMUp;
    static boolean RunBackground, ShowedWizard, WantResend, AWRun, LaunchRun, PITRun, Btmp;

    static WifiManager wifiManager;
    static WifiConfiguration WiFiConfig;
    static InetAddress serverAddr;
    static DatagramSocket udpSocket;
    static Typeface twR = Typeface.DEFAULT, twB = Typeface.DEFAULT_BOLD;

    /**
     * The text of key in the language file held in FL: one "key=text" line per key, "\n" standing
     * for a line break. An unknown key gives "".
     */
    static String GetString(String key) {
        int length = Itmp > 0 ? Math.min(Itmp, FL.length) : FL.length;
        // The leading line break lets the first key match the same "\n" + key + "=" pattern as all
        // the others, and that pattern never matches the tail of a longer key.
        String text = "\n" + new String(FL, 0, length, StandardCharsets.UTF_8);
        int start = text.indexOf("\n" + key + "=");
        // An empty key would match any line that starts with "=", so it gives "" as well.
        if (key.isEmpty() || start < 0) return "";
        // Skips the line break, the key and "=": for key "T0104" found at 10, the text starts at
        // 17.
        start += key.length() + 2;
        int end = text.indexOf('\n', start);
        // The last line has no line break after it and runs to the end; trim then drops a trailing
        // carriage return and the zero chars that fill FL past the file when Itmp is 0.
        return text.substring(start, end < 0 ? text.length() : end).trim().replace("\\n", "\n");
    }

    /**
     * Live data: engine and wheel speeds, states and the bits that open dialogs. While not
     * connected the texts stay as ClearTexts left them.
     */
    static void loadRd1() {
        if (!Connected) return;
        // High byte first: 0x11 and 0x94 give 4500 RPM.
        int es = (Rd1[1] << 8) + Rd1[2];
        // Tenths: 612 gives 61.2 km/h.
        double fr = ((Rd1[3] << 8) + Rd1[4]) / 10.0, rr = ((Rd1[5] << 8) + Rd1[6]) / 10.0;
        if (Kmh1 != 1) {
            fr *= 0.621371192;
            rr *= 0.621371192;
        }
        Frspd1 = fr;
        Rrspd1 = rr;
        // Rear over front as a percent: 61.2 front and 63.0 rear give about 2.9; a standing front
        // wheel gives 0 instead of a division by zero.
        slip = fr > 0 ? (rr - fr) * 100 / fr : 0;
        // Mark runs before the texts change and compares each value with the one from the previous
        // packet.
        Mark(0, es);
        Mark(1, Rd1[7]);
        Mark(2, Rd1[8]);
        Mark(3, (int) Math.round(fr));
        Mark(4, (int) Math.round(rr));
        ES = Integer.toString(es);
        FrSpd = Long.toString(Math.round(fr));
        RrSpd = Long.toString(Math.round(rr));
        CL = Integer.toString(Rd1[7]);
        // 1 shows T0103, 2 shows T0126, and 0 or any other value shows T0104.
        PIT = GetString(Rd1[8] == 1 ? "T0103" : Rd1[8] == 2 ? "T0126" : "T0104");
        Error = Rd1[9];
        Warning = Rd1[10];
        Ver = Rd1[16];
        // One bit per acting function, so several can be set at once.
        PITRun = (Rd1[19] & 1) != 0;
        LaunchRun = (Rd1[19] & 2) != 0;
        AWRun = (Rd1[19] & 4) != 0;
        // Mark colours no change while FirstRd1 is set; clearing it here lets the changes in every
        // later packet show.
        FirstRd1 = false;
        Refresh();
    }

    /** A value that changed is shown in red for the next three refreshes. */
    private static void Mark(int n, int value) {
        // While FirstRd1 is set the value is only recorded, so a first packet never shows
        // everything in red.
        if (!FirstRd1 && change[n][0] != value) change[n][1] = 3;
        change[n][0] = value;
    }

    /** Identity: serial number, names, hardware and the PIN state; nothing while not connected. */
    static void LoadRd2() {
        if (!Connected) return;
        // The serial number fills its 17 bytes; Text stops earlier at a zero byte.
        String sn = Text(Rd2, 14, 17);
        // A new module tries its stored PIN again before the dialog asks.
        if (!sn.equals(SN)) MainActivity.pinTry = 0;
        SN = sn;
        Security = Rd2[1];
        AccessOK = Rd2[2] == 1;
        HW = Text(Rd2, 3, 10);
        // The length bytes are capped at their field sizes, 10 and 15, so a wrong length never
        // reads into the next field.
        SN2 = Text(Rd2, 32, Math.min(Rd2[31], 10));
        iLEName = Text(Rd2, 43, Math.min(Rd2[42], 15));
        // Security 0 shows T0104; 1, 5 or any other nonzero value shows T0105.
        PIN = GetString(Security == 0 ? "T0104" : "T0105");
        Refresh();
    }

    /**
     * Copies at most length chars starting at from and stops at the first zero char; a length of 0
     * or a zero first char gives "".
     */
    private static String Text(char[] rd, int from, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < from + length && rd[i] != 0; i++) text.append(rd[i]);
        return text.toString();
    }

    /** Settings: each value back from the bytes its screen writes. */
    static void LoadRd3() {
        // Rd3[39] of 0 means km/h; any other value selects the other unit.
        Kmh1 = Rd3[39] == 0 ? 1 : 0;
        WizardCalib = Rd3[40];
        // When Rd3[112] is 1, Rd3[113] is used as it is; otherwise it is scaled by Rd3[115] /
        // Rd3[114], so 40, 15 and 45 give 40 * 15 / 45, about 13.3.
        double teeth = Rd3[112] == 1 ? Rd3[113] : (double) Rd3[113] * Rd3[115] / Rd3[114];
        // 115200 timer counts per second: a count is SpdRr * 115200 / speed in km/h.
        SpdRr = teeth > 0 ? 0.0036 * ((Rd3[116] << 8) + Rd3[117]) / teeth : 0;
        // Each RPM text is cut to its screen's step: 100, 250, 250, 50, 100 and 100.
        LLRPM = Rpm(95, 100);
        LSRPM = Rpm(33, 250);
        LMRPM = Rpm(35, 250);
        RET = Rpm(231, 50);
        SRPM = Rpm(238, 100);
        ARPM = Rpm(233, 100);
        // Integer division comes before the final * 50: LMRPM 11000, LSRPM 8000 and Rd3[38] 7 give
        // 60000 / 420 = 142, then 7100. Rd3[38] of 0 gives "0", and an unset RPM gives "---".
        if (Rd3[38] == 0) LT5 = "0";
        else if (LSRPM.equals("---") || LMRPM.equals("---")) LT5 = "---";
        else LT5 = Integer.toString((Integer.parseInt(LMRPM) - Integer.parseInt(LSRPM)) * 20 / (Rd3[38] * 60) * 50);
        LT = LT5;
        // LT2 is Rd3[97] times 10 and has no unset case.
        LT2 = Integer.toString(Rd3[97] * 10);
        // 0 is a value that none of their bars holds: nothing stored yet.
        LT3 = Rd3[98] == 0 ? "---" : Integer.toString(Rd3[98] / 10);
        LT4 = Rd3[99] == 0 ? "---" : Integer.toString(Rd3[99] / 10);
        // The launch speed count takes 32 bits at 101 to 104 and the pit speed 24 bits at 235 to
        // 237; AW shows only the first slot of its table, 121 to 123, with that slot's slip at
        // 124.
        LSPD = Speed((Rd3[101] << 24) + (Rd3[102] << 16) + (Rd3[103] << 8) + Rd3[104], 10, Global::Count);
        SSPD = Speed((Rd3[235] << 16) + (Rd3[236] << 8) + Rd3[237], 2, Global::Count);
        ASPDL = Speed((Rd3[121] << 16) + (Rd3[122] << 8) + Rd3[123], 5, Global::AwCount);
        ADIFFL = Rd3[124] == 0 ? "---" : Integer.toString(Rd3[124]);
        // Bits of Rd3[100]: 0x01 launch, 0x02 pit, 0x04 AW and 0x80 RETE; a set bit shows T0105.
        LaunchE = GetString((Rd3[100] & 0x01) != 0 ? "T0105" : "T0104");
        PITE = GetString((Rd3[100] & 0x02) != 0 ? "T0105" : "T0104");
        AWE = GetString((Rd3[100] & 0x04) != 0 ? "T0105" : "T0104");
        RETE = GetString((Rd3[100] & 0x80) != 0 ? "T0105" : "T0104");
        // Any nonzero Rd3[118] sets PITswARAOFF, and only 2 also sets DRY.
        PITswARAOFF = Rd3[118] != 0;
        DRY = Rd3[118] == 2;
        PWM = Integer.toString(Rd3[119]);
        // Only the low two bits of Rd3[120] count: 1 gives "0.5", and 0, 2 or 3 give "1".
        PPR = (Rd3[120] & 3) == 1 ? "0.5" : "1";
        Refresh();
    }

    /** RPM from a 16-bit period in microseconds, in the steps its screen uses. */
    private static String Rpm(int i, int step) {
        // The period is in microseconds, so RPM is 60000000 / period: 7500 gives 8000. A period of
        // 0 means unset.
        int period = (Rd3[i] << 8) + Rd3[i + 1];
        return period == 0 ? "---" : Step(60000000.0 / period, step);
    }

    /** The writers divide and cut, so a value reads back a little high: it is cut to its step. */
    private static String Step(double value, int step) {
        // 3300 RPM stored as 600000 / 3300 * 100 = 18100 reads back as 3314.9 and is cut to 3300;
        // the 1e-6 keeps a quotient such as 29.9999999 from being cut to 29.
        return Long.toString((long) (value / step + 1e-6) * step);
    }

    /**
     * Speed in the shown unit from a rear wheel count: the value on its screen's steps that its
     * writer turns into this count, or the nearest step when none does.
     */
    private static String Speed(int count, int step, IntUnaryOperator writer) {
        // With no count, or no wheel factor yet, the text is "---".
        if (count == 0 || SpdRr == 0) return "---";
        double speed = SpdRr * 115200.0 / count;
        if (Kmh1 != 1) speed *= 0.621371192;
        // The writer's truncation can move the read-back by up to a step, so the loop tries the
        // step below, the nearest step and the step above, in that order. For the count 1010 that
        // 20 km/h gives, nearest is 20: AwCount(15) misses and AwCount(20) matches.
        long nearest = Math.round(speed / step) * step;
        for (long value = nearest - step; value <= nearest + step; value += step) {
            if (value > 0 && writer.applyAsInt((int) value) == count) return Long.toString(value);
        }
        return Long.toString(nearest);
    }

    /** The count CalcSpeed stores for the launch and pit speeds, given in the shown unit. */
    private static int Count(int speed) {
        // Truncates toward zero. For the other unit the km/h count is scaled, which is the same as
        // dividing by the speed in km/h.
        int count = (int) (SpdRr * 115200.0 / speed);
        return Kmh1 == 1 ? count : (int) (count * 0.621371192);
    }

    /** The count of the AW table's first slot, for a minimum speed in the shown unit. */
    private static int AwCount(int speed) {
        // Unlike Count, this converts the speed to km/h and truncates it before dividing, the same
        // way AW_SpdCalc gets its first slot, so Speed can match it exactly.
        return (int) (SpdRr * 115200.0 / (Kmh1 == 1 ? speed : (int) (speed / 0.621371192)));
    }

    /** AW speed table from AW_spdmin to 200 km/h (as CalcSpeed), each slot with AW_slipmin. */
    static void AW_SpdCalc() {
        // Both ends are in km/h and truncated: a minimum of 5 in the other unit becomes 8, and 200
        // becomes 321.
        int min = Kmh1 == 1 ? AW_spdmin : (int) (AW_spdmin / 0.621371192);
        int max = Kmh1 == 1 ? 200 : (int) (200 / 0.621371192);
        for (int i = 0; i < 16; i++) {
            // Slot i is min + (max - min) * i / 15 in integer math. From 20 to 200 that gives 20,
            // 32, 44 and so on up to 200 in slot 15, and the counts fall as the speeds rise.
            int count = (int) (SpdRr * 115200.0 / (min + (max - min) * i / 15));
            // Four bytes per slot: a 24-bit count, high byte first, then the slip. Bits above 24
            // are dropped.
            Rd3[121 + i * 4] = (char) ((count >> 16) & 0xFF);
            Rd3[122 + i * 4] = (char) ((count >> 8) & 0xFF);
            Rd3[123 + i * 4] = (char) (count & 0xFF);
            Rd3[124 + i * 4] = (char) AW_slipmin;
        }
    }

    /**
     * Writes Count(LNC_spd) as 32 bits, high byte first, where LSPD reads it back; SpdRr must
     * already be current.
     */
    static void LNC_SpdCalc() {
        int count = Count(LNC_spd);
        Rd3[101] = (char) ((count >> 24) & 0xFF);
        Rd3[102] = (char) ((count >> 16) & 0xFF);
        Rd3[103] = (char) ((count >> 8) & 0xFF);
        Rd3[104] = (char) (count & 0xFF);
    }

    /**
     * Writes Count(PIT_spd) into the three bytes that SSPD reads and drops any bits above 24.
     */
    static void PIT_SpdCalc() {
        int count = Count(PIT_spd);
        Rd3[235] = (char) ((count >> 16) & 0xFF);
        Rd3[236] = (char) ((count >> 8) & 0xFF);
        Rd3[237] = (char) (count & 0xFF);
    }

    /** Calibration readings of the wheel sensors. */
    static void LoadRd4() {
        // Unlike the other loads, this neither checks Connected nor calls Refresh.
        FADL = (Rd4[1] << 8) + Rd4[2];
        FADH = (Rd4[3] << 8) + Rd4[4];
        RADL = (Rd4[5] << 8) + Rd4[6];
        RADH = (Rd4[7] << 8) + Rd4[8];
    }

    /** Asks the main screen to show the new values. */
    private static void Refresh() {
        // Only raises 0 to 1, so a pending nonzero value, such as the 11 ResetToDefaultView sets,
        // is kept.
        if (Invalidate == 0) Invalidate = 1;
    }

    /** Forgets the connection and everything pending on it. */
    static void ClearVars() {
        // Kmh1, the packet buffers and the shown texts other than SN stay as they are; serverAddr
        // and udpSocket are only dropped, not closed.
        Connected = Upload = Upload2 = Download = UploadPIN = SendPIN = ChangeWiFi = ChangeiLE = false;
        Calib = FinishCalib = ReadCalib = SuccessCalib = Upgrade = StartUpgrade = WriteOK = false;
        AccessOK = AutoConnect = RunBackground = false;
        First = true;
        Sd = new byte[0];
        SdL = NoComm = Invalidate = FinishUpgrade = Ver = Error = Warning = 0;
        SN = "---";
        SN2 = WiFiName = ConnectedSSID = "";
        serverAddr = null;
        udpSocket = null;
    }
}
