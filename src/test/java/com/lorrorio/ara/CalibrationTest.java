/*
 * Drives wheel sensor calibration end to end. calibrate() opens the sensors screen from the main
 * screen, clicks a front or rear Calibrate button and builds the calibration screen from the
 * intent that click started. closeCalibration() taps Close and unwinds both screens back to the
 * main one. The calib and settings controllers are shared between these two helpers, so
 * calibrate() must run before closeCalibration(). One test expects a pass that clears setting 107
 * and marks the main screen Calibrated; the other narrows the module's sensor range, so the screen
 * keeps Waiting and the log never reaches S07.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Wheel sensor calibration, started from the sensors screen. */
public class CalibrationTest extends AppTest {
    private ActivityController<WSSCalibActivity> calib;
    private ActivityController<SettingsActivity> settings;

    /**
     * Opens the sensors screen and taps a Calibrate button: the translucent calibration screen
     * comes up over the sensors screen, which pauses, as the main screen below it.
     */
    private void calibrate(int button) {
        settings = open(R.id.img7, SettingsActivity.class);
        settings.get().findViewById(button).performClick();
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(WSSCalibActivity.class.getName(), intent.getComponent().getClassName());
        settings.pause();
        calib = Robolectric.buildActivity(WSSCalibActivity.class, intent).setup();
    }

    /** The Close button, then back from the sensors screen to the main screen. */
    private void closeCalibration() {
        tap(calib.get().findViewById(R.id.tv7));
        // The calibration screen is torn down before the sensors screen resumes, the order Android
        // follows when a screen in front finishes.
        calib.pause().stop().destroy();
        settings.resume();
        close(settings);
    }

    @Test
    public void frontSensorPassesAndBecomesCalibrated() {
        connect();
        calibrate(R.id.radioButton3a);
        waitFor(() -> text(calib.get(), R.id.tv6).equals("Passed"), 20);
        assertEquals("1.60 V", text(calib.get(), R.id.tv3b));
        assertEquals("3.20 V", text(calib.get(), R.id.tv4b));
        assertEquals("2.40 V", text(calib.get(), R.id.tv5b));
        waitFor(() -> setting(107) == 0, 20);
        closeCalibration();
        waitFor(() -> ((TextView) main.findViewById(R.id.X1B)).getText().toString().equals("Calibrated"), 20);
        assertEquals(0, Global.Rd3[107]);
        assertEquals("none", module("get calibrating"));
        assertEquals(2, setting(108));
        String log = module("get log");
        // matches() needs the whole log to fit: an S05, then any run of G01 or G04, then a G04
        // followed by a space, and an S07 somewhere after it.
        assertTrue(log, log.matches(".*S05( G0[14])* G04 .*S07.*"));
    }

    @Test
    public void rearSensorOutOfRangeFailsAndStaysAsItWas() {
        module("set sensor_low=100 sensor_high=110");
        connect();
        calibrate(R.id.radioButton3b);
        waitFor(() -> text(calib.get(), R.id.tv4b).equals("1.76 V"), 20);
        run(1000);
        assertEquals("Waiting", text(calib.get(), R.id.tv6));
        closeCalibration();
        waitFor(() -> module("get log").contains("S06") && !Global.FinishCalib, 20);
        assertEquals("none", module("get calibrating"));
        assertEquals(2, setting(108));
        String log = module("get log");
        assertTrue(log, log.contains("S04") && !log.contains("S07"));
    }
}
