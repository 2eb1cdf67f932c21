package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

/** Job 1: the main screen starts in English with its three pages. */
public class StartTest extends AppTest {
    @Test
    public void mainScreenShowsEnglishLabels() {
        joinNetwork("HomeWiFi");
        start();
        run(300);
        assertEquals("Serial number", ((TextView) main.findViewById(R.id.H01)).getText().toString());
        assertEquals("AW traction", ((TextView) main.findViewById(R.id.iimg4)).getText().toString());
    }
}
