package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

/** Jobs 2, 4, 5, 6, 7, 11 and 12: connecting to the module and what follows. */
public class ConnectionTest extends AppTest {
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void connectShowsTheModulesData() {
        module("set ride=0 rpm=4500 front=612 rear=630 cl=2");
        connect();
        run(1000);
        assertEquals("9A123456789012345", text(R.id.H11));
        assertEquals("4500 RPM", text(R.id.H15));
        assertEquals("61 km/h", text(R.id.H17));
        assertEquals("63 km/h", text(R.id.H18));
        assertEquals("2", text(R.id.H19));
        assertEquals("ON", text(R.id.L11));
        assertEquals("3000 RPM", text(R.id.A12));
    }
}
