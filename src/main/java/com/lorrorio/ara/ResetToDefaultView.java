/*
 * Confirms a reset to default values with a dialog that opens over this screen's own title as soon
 * as the screen is created. OK rewrites the function bytes of Rd3 through Defaults and then
 * reloads the texts; Cancel only closes. Both buttons finish the activity, and onStop finishes it
 * too, so the screen is never resumed later.
 */
package com.lorrorio.ara;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

/**
 * Reset to default: on OK puts into Rd3 the values the screens fall back to when nothing is
 * stored, shows them and uploads them while connected. The sensor settings stay. Cancel changes
 * nothing.
 */
public class ResetToDefaultView extends AppCompatActivity {
    AlertDialog dialogReset = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_to_default);

        // The screen behind the dialog carries the same title.
        Style(R.id.tv0, Global.GetString("T1700"), 18, true, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        TextView title = new TextView(this);
        title.setText(Global.GetString("T1700"));
        title.setPadding(0, 30, 0, 0);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Global.twB);
        builder.setCustomTitle(title);
        builder.setMessage(Global.GetString("T1701"));
        // Not cancellable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(Global.GetString("T0114"), (dialog, id) -> {
            Defaults();
            // Reloads the texts from the new bytes. Defaults already loaded once to get SpdRr, but
            // the speed texts need the tables it wrote after that.
            Global.LoadRd3();
            // When connected, Upload and Upload2 send the new settings; otherwise Invalidate 11
            // replaces the 1 that LoadRd3's Refresh left.
            if (Global.Connected) {
                Global.Upload = true;
                Global.Upload2 = true;
            }
            else Global.Invalidate = 11;
            dialog.cancel();
            finish();
        });
        builder.setNegativeButton(Global.GetString("T0115"), (dialog, id) -> {
            dialog.cancel();
            finish();
        });
        dialogReset = builder.create();
        dialogReset.show();
        Objects.requireNonNull(dialogReset.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The title divider is looked up by name and may not exist in this theme, hence the null
        // check.
        View divider = dialogReset.findViewById(dialogReset.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) divider.setBackgroundColor(Color.TRANSPARENT);
        // getButton returns null until the dialog is shown, so the buttons are styled after show.
        dialogReset.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
        dialogReset.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
        dialogReset.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Global.twR);
        dialogReset.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);
        dialogReset.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFF007AFF);
        dialogReset.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
        dialogReset.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Global.twR);
        dialogReset.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.messagebutton_background);
    }

    /**
     * Function settings as the screens' fallbacks: launch 1000/8000/11000 RPM, ramp off, LT2 0,
     * LT3 2, LT4 5, launch speed 20, AW 1500 RPM, 5 speed, 5 slip, rev limit 15000, pit 1500 RPM
     * and 20 speed, indicator 10, trigger A, all functions and the pit switch off (the sensors
     * screen's switch bits 0x08 and 0x10 in Rd3[100] stay).
     */
    void Defaults() {
        // Periods are in microseconds: 60000000 / 8000 stores 7500, which Rpm reads back as 8000.
        Period(95, 60000000 / 1000);
        Period(33, 60000000 / 8000);
        Period(35, 60000000 / 11000);
        Global.Rd3[37] = 0;
        Global.Rd3[38] = 0;
        Global.Rd3[97] = 0;
        // These are read back divided by 10: 20 shows LT3 as 2, and 50 shows LT4 as 5.
        Global.Rd3[98] = 20;
        Global.Rd3[99] = 50;
        // Written as 600000 / 1500 * 100 = 40000; Rpm reads 60000000 / 40000 = 1500.
        Period(233, 600000 / 1500 * 100);
        Period(231, 60000000 / 15000);
        Period(238, 60000000 / 1500);
        Global.Rd3[100] &= 0x18; // the sensors screen's two switches stay
        Global.Rd3[41] = 0;
        Global.Rd3[118] = 0;
        Global.Rd3[119] = 10;
        // The speeds need SpdRr of the sensors as they are.
        Global.LoadRd3();
        // Set after LoadRd3, which reads Kmh1, and given in the shown unit.
        Global.AW_spdmin = 5;
        Global.AW_slipmin = 5;
        Global.LNC_spd = 20;
        Global.PIT_spd = 20;
        // The tables and counts need the SpdRr just loaded; their texts come from the second
        // LoadRd3 that the OK button runs.
        Global.AW_SpdCalc();
        Global.LNC_SpdCalc();
        Global.PIT_SpdCalc();
    }

    /** A 16-bit value, high byte first. */
    private void Period(int i, int value) {
        Global.Rd3[i] = (char) ((value >> 8) & 0xFF);
        Global.Rd3[i + 1] = (char) (value & 0xFF);
    }

    @Override
    public void onStop() {
        super.finish();
        super.onStop();
    }

    /**
     * Fills a TextView when it is found. Empty text or size 0 keeps the layout's value, and a
     * margin moves the view up by that margin and leaves the same space below.
     */
    public void Style(int id, String text, float size, boolean bold, int margin) {
        TextView tv = findViewById(id);
        if (tv == null) return;
        if (text.length() != 0) tv.setText(text);
        if (size != 0) tv.setTextSize(size);
        tv.setTypeface(bold ? Global.twB : Global.twR);
        if (margin != 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, -1 * margin, 0, margin);
            tv.setLayoutParams(params);
            tv.invalidate();
        }
    }
}
