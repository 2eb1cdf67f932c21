package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 19: wheel sensor calibration, started from the sensors screen. */
public class CalibrationTest extends AppTest {
    private ActivityController<WSSCalibActivity> calib;

    /**
     * Opens the sensors screen and taps a Calibrate button, in Android's order: the sensors screen
     * pauses, the calibration screen comes up, then the sensors screen stops (and finishes). The
     * main screen stays stopped below.
     */
    private void calibrate(int button) {
        ActivityController<SettingsActivity> settings = open(R.id.img7, SettingsActivity.class);
        settings.get().findViewById(button).performClick();
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(WSSCalibActivity.class.getName(), intent.getComponent().getClassName());
        settings.pause();
        calib = Robolectric.buildActivity(WSSCalibActivity.class, intent).setup();
        settings.stop().destroy();
    }

    private String text(int id) {
        return ((TextView) calib.get().findViewById(id)).getText().toString();
    }

    /** The Close button, then the main screen back in front. */
    private void closeCalibration() {
        tap(calib.get().findViewById(R.id.tv7));
        close(calib);
    }

    @Test
    public void frontSensorPassesAndBecomesCalibrated() {
        connect();
        calibrate(R.id.radioButton3a);
        waitFor(() -> text(R.id.tv6).equals("Passed"), 20);
        assertEquals("1.60 V", text(R.id.tv3b));
        assertEquals("3.20 V", text(R.id.tv4b));
        assertEquals("2.40 V", text(R.id.tv5b));
        waitFor(() -> setting(107) == 0, 20);
        closeCalibration();
        waitFor(() -> ((TextView) main.findViewById(R.id.X1B)).getText().toString().equals("Calibrated"), 20);
        assertEquals(0, Global.Rd3[107]);
        assertEquals("none", module("get calibrating"));
        assertEquals(2, setting(108));
        String log = module("get log");
        assertTrue(log, log.matches(".*S05( G0[14])* G04 .*S07.*"));
    }

    @Test
    public void rearSensorOutOfRangeFailsAndStaysAsItWas() {
        module("set sensor_low=100 sensor_high=110");
        connect();
        calibrate(R.id.radioButton3b);
        waitFor(() -> text(R.id.tv4b).equals("1.76 V"), 20);
        run(1000);
        assertEquals("Waiting", text(R.id.tv6));
        closeCalibration();
        waitFor(() -> module("get log").contains("S06") && !Global.FinishCalib, 20);
        assertEquals("none", module("get calibrating"));
        assertEquals(2, setting(108));
        String log = module("get log");
        assertTrue(log, log.contains("S04") && !log.contains("S07"));
    }
}
