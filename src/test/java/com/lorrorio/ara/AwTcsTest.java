package com.lorrorio.ara;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Job 15: AW traction. */
public class AwTcsTest extends AppTest {
    @Test
    public void enableBoxReachesTheModule() {
        connect();
        ActivityController<AW_TCS> aw = open(R.id.img4, AW_TCS.class);
        ((CheckBox) aw.get().findViewById(R.id.checkBox)).performClick();
        close(aw);
        waitFor(() -> (setting(100) & 0x04) == 0 && !Global.Upload && !Global.Download, 20);
        assertEquals("OFF", Global.AWE);
    }
}
