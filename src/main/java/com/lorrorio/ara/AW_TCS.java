/*
 * Shows live engine speed and front and rear wheel speeds from Global, and lets the user set three
 * limits with seek bars: a target rpm, a minimum speed and a slip value. onCreate labels the
 * views, loads each bar from its Global text value and wires the listeners. It then matches the
 * enable check box to bit 4 of Global.Rd3[100] and starts AW_Timer, which refreshes the readings
 * every 10 ms until finish removes it. Each editable bar has a disabled mirror shown in its place
 * when the feature is off, and all three bars share originalProgress to reject large jumps.
 */
package com.lorrorio.ara;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class AW_TCS extends AppCompatActivity {

    /**
     * Last accepted position of whichever seek bar is being dragged. All three bars share it, and
     * a bar resets it from its own position when a drag starts.
     */
    int originalProgress;
    CheckBox enableCheckBox;
    SeekBar rpmSeekBar, minSpeedSeekBar, slipSeekBar, rpmMirror, minSpeedMirror, slipMirror;
    ProgressBar engineSpeedBar, frontSpeedBar, rearSpeedBar;
    /**
     * Set to 1500 + 100 × step whenever the rpm bar changes, and read again when the bar is
     * released.
     */
    int targetRpm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aw__tcs);

        Style(R.id.aw0, Global.GetString("T1100"), 18,true, 0);
        Style(R.id.aw1a, Global.GetString("T1101"), 16,false, 0);
        Style(R.id.aw2a, Global.GetString("T1102"), 16,false, 0);
        Style(R.id.aw3a, Global.GetString("T1103"), 16,false, 0);
        Style(R.id.aw5a, Global.GetString("T1105"), 16,false, 0);
        Style(R.id.aw6a, Global.GetString("T1106"), 16,false, 0);
        Style(R.id.frpma, Global.GetString("T1109"), 16,false, 0);

        Style(R.id.aw1b, "--- "+Global.GetString("T0102"), 16,true, 0);
        // Global.Kmh1 equal to 1 picks the km/h unit text and any other value picks the mph text;
        // the same test recurs for every speed label.
        if (Global.Kmh1 == 1) Style(R.id.aw2b, "--- "+Global.GetString("T0106"), 16,true, 0); // Kmh
        else Style(R.id.aw2b, "--- "+Global.GetString("T0125"), 16,true, 0); // Mph
        if (Global.Kmh1 == 1) Style(R.id.aw3b, "--- "+Global.GetString("T0106"), 16,true, 0); // Kmh
        else Style(R.id.aw3b, "--- "+Global.GetString("T0125"), 16,true, 0); // Mph
        // The value labels start from the stored Global text as it is, while the bar shows that
        // value rounded down to a whole step.
        Style(R.id.frpmb, Global.ARPM +" "+ Global.GetString("T0102"), 16,true, 0);
        if (Global.Kmh1 == 1) Style(R.id.aw5b, Global.ASPDL +" "+ Global.GetString("T0106"), 16,true, 0); // Kmh
        else Style(R.id.aw5b, Global.ASPDL +" "+ Global.GetString("T0125"), 16,true, 0); // Mph

        Style(R.id.AWhlp1, Global.GetString("T1109"), 16,false, 0);
        Style(R.id.AWhlp2, Global.GetString("T1110"), 16,false, 0);
        Style(R.id.AWhlp3, Global.GetString("T1105"), 16,false, 0);
        Style(R.id.AWhlp4, Global.GetString("T1111"), 16,false, 0);
        Style(R.id.AWhlp5, Global.GetString("T1106"), 16,false, 0);
        Style(R.id.AWhlp6, Global.GetString("T1112"), 16,false, 0);
        // checkbox
        Style(R.id.checkBox, Global.GetString("T0218"), 16,false, 0);

        // bars
        engineSpeedBar = findViewById(R.id.aw1c);
        // ProgressBar clamps progress to its maximum, so engine speeds above 18000 or wheel speeds
        // above 300 show a full bar.
        if (engineSpeedBar != null) engineSpeedBar.setMax(18000);
        frontSpeedBar = findViewById(R.id.aw2c);
        if (frontSpeedBar != null) frontSpeedBar.setMax(300);
        rearSpeedBar = findViewById(R.id.aw3c);
        if (rearSpeedBar != null) rearSpeedBar.setMax(300);

        // rpm bar
        rpmSeekBar = findViewById(R.id.frpmc);
        if (rpmSeekBar != null) rpmSeekBar.setMax(35);
        // A non-numeric Global.ARPM falls back to 1500, the bottom of the range, so the bar starts
        // at step 0.
        try { targetRpm =  Integer.parseInt(Global.ARPM); } catch (NumberFormatException nfe) { targetRpm = 1500; }
        // Step = (rpm − 1500) / 100 with integer division, so "3550" gives step 20, the same as
        // 3500. Thirty-five steps reach 5000.
        rpmSeekBar.setProgress((targetRpm - 1500) / 100);
        rpmSeekBar.invalidate();
        rpmMirror = findViewById(R.id.frpmx);
        // The mirror is for display only: it copies the bar's position and stands in for it when
        // EnableAll(false) hides the bar.
        rpmMirror.setEnabled(false); // disable rpm
        if (rpmMirror != null) rpmMirror.setMax(35);
        rpmMirror.setProgress((targetRpm - 1500) / 100);
        rpmMirror.invalidate();
        // The listeners are attached after the initial setProgress calls, so loading the stored
        // values does not run onProgressChanged.
        rpmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // While disconnected, releasing the bar stores nothing.
                if (!Global.Connected) return;
                // The division happens before the multiplication. For 3500 rpm, 600000 / 3500
                // gives 171, and 171 × 100 gives 17100, which is stored as high byte 66 and low
                // byte 204.
                int period = 600000/targetRpm *100;
                // The high byte goes to index 233 and the low byte to 234. The 0xff mask keeps
                // each one in the range 0 to 255.
                Global.Rd3[233] = (char)((period>>8) & 0xff);
                Global.Rd3[234] = (char)(period & 0xff);
                Global.Upload = true;
                Global.Upload2 = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records where the drag began so that onProgressChanged can measure each move
                // against it.
                originalProgress = rpmSeekBar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // A user jump of more than 4 steps from the last accepted position, such as a
                    // tap far along the track, is undone. The snap-back re-enters this method with
                    // fromUser false.
                    if ((progress > (originalProgress + 4)) || (progress < (originalProgress - 4))) {
                        rpmSeekBar.setProgress(originalProgress);
                        return;
                    }
                    else {
                        // Accepting a move updates the reference, so a steady drag can cross the
                        // whole track in steps of up to 4.
                        originalProgress = progress;
                    }
                }
                // Uses originalProgress, not progress, so the snap-back keeps the previous value.
                // Example: progress 20 gives 3500.
                targetRpm = 1500 + originalProgress * 100; // progress*100 + 1500
                rpmMirror.setProgress(originalProgress);
                // The label refreshes on every change, including a snap-back, so it always matches
                // the bar.
                Style(R.id.frpmb, targetRpm +" "+Global.GetString("T0102"), 16,true, 0);
            }
        });

        // minimum speed bar
        minSpeedSeekBar = findViewById(R.id.aw5c);
        // Nine steps give minimum speeds from 5 to 50 in steps of 5.
        if (minSpeedSeekBar != null) minSpeedSeekBar.setMax(9);
        // The parsed value is written straight to Global.AW_spdmin; text that is not a number
        // becomes 5, which is step 0.
        try { Global.AW_spdmin = Integer.parseInt(Global.ASPDL); }
        catch (NumberFormatException nfe) { Global.AW_spdmin = 5; }
        // Integer division rounds down: "23" gives step 3, which maps back to 20 once the bar
        // moves.
        minSpeedSeekBar.setProgress((Global.AW_spdmin - 5) / 5);
        minSpeedSeekBar.invalidate();

        minSpeedMirror = findViewById(R.id.aw5x);
        if (minSpeedMirror != null) minSpeedMirror.setMax(9);
        minSpeedMirror.setProgress((Global.AW_spdmin - 5) / 5);
        minSpeedMirror.setEnabled(false);
        minSpeedMirror.invalidate();

        minSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Unlike the rpm bar, this value is already in Global.AW_spdmin from the drag, so
                // release only runs AW_SpdCalc and sets the upload flags.
                if (!Global.Connected) return;
                Global.AW_SpdCalc();
                Global.Upload = true;
                Global.Upload2 = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                originalProgress = minSpeedSeekBar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Jumps of more than 2 steps are undone here, a tighter limit than the rpm
                    // bar's 4.
                    if ((progress > (originalProgress + 2)) || (progress < (originalProgress - 2))) {
                        minSpeedSeekBar.setProgress(originalProgress);
                        return;
                    }
                    else {
                        originalProgress = progress;
                    }
                }
                // Example: step 3 gives 3 × 5 + 5 = 20.
                Global.AW_spdmin = originalProgress * 5 +5;
                minSpeedMirror.setProgress(originalProgress);
                if (Global.Kmh1 == 1) Style(R.id.aw5b, Global.AW_spdmin +" "+ Global.GetString("T0106"), 16,true, 0);
                else Style(R.id.aw5b, Global.AW_spdmin +" "+ Global.GetString("T0125"), 16,true, 0);
            }
        });

        // slip bar
        slipSeekBar = findViewById(R.id.aw6c);
        // Eleven steps give slip values from 1 to 12.
        if (slipSeekBar != null) slipSeekBar.setMax(11);
        try { Global.AW_slipmin = Integer.parseInt(Global.ADIFFL); }
        catch (NumberFormatException nfe) { Global.AW_slipmin = 5; }
        // The step is the value minus 1, so the fallback of 5 gives step 4.
        slipSeekBar.setProgress(Global.AW_slipmin - 1);
        slipSeekBar.invalidate();
        Style(R.id.aw6b, Integer.toString(Global.AW_slipmin), 16,true, 0); // value always loaded

        slipMirror = findViewById(R.id.aw6x);
        if (slipMirror != null) slipMirror.setMax(11);
        slipMirror.setProgress(Global.AW_slipmin - 1);
        slipMirror.setEnabled(false);
        slipMirror.invalidate();

        slipSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!Global.Connected) return;
                // This is the same call as the speed bar's. Global.AW_slipmin has already been
                // updated by onProgressChanged.
                Global.AW_SpdCalc();
                Global.Upload = true;
                Global.Upload2 = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                originalProgress = slipSeekBar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if ((progress > (originalProgress + 2)) || (progress < (originalProgress - 2))) {
                        slipSeekBar.setProgress(originalProgress);
                        return;
                    }
                    else {
                        originalProgress = progress;
                    }
                }
                // Step 0 gives 1 and step 11 gives 12.
                Global.AW_slipmin = originalProgress + 1;
                slipMirror.setProgress(originalProgress);
                Style(R.id.aw6b, Integer.toString(originalProgress+1), 16,true, 0);
            }
        });

        enableCheckBox = findViewById(R.id.checkBox);
        // Bit 4 of Global.Rd3[100] decides at start whether the bars or their disabled mirrors are
        // shown.
        if ((Global.Rd3[100]&4) == 4) {
            EnableAll(true);
            enableCheckBox.setChecked(true);}
        else {
            EnableAll(false);
            enableCheckBox.setChecked(false);}
        // The new state comes from the bit, not from isChecked. A set bit is cleared and a clear
        // bit is set, and the other bits of the slot stay unchanged.
        enableCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if ((Global.Rd3[100]&4) == 4) {
                Global.Rd3[100] -= 4;
                // setChecked with the state the box already has does not call the listener again,
                // so this does not loop.
                enableCheckBox.setChecked(false);
                Global.Upload = true;
                Global.Upload2 = true;
                EnableAll(false);
            }
            else {
                Global.Rd3[100] += 4;
                enableCheckBox.setChecked(true);
                Global.Upload = true;
                Global.Upload2 = true;
                EnableAll(true);
            }
        });

        // While disconnected, a notice is shown that cannot be cancelled. Its only button closes
        // it, and the screen stays open underneath.
        if (!Global.Connected) {
            final AlertDialog.Builder bAlert = new AlertDialog.Builder(AW_TCS.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
            TextView alertTitle = new TextView(this);
            alertTitle.setText(Global.GetString("T0265"));
            alertTitle.setPadding(0, 30, 0, 0);
            alertTitle.setGravity(Gravity.CENTER);
            alertTitle.setTextColor(Color.BLACK);
            alertTitle.setTextSize(18);
            alertTitle.setTypeface(Global.twB);
            bAlert.setCustomTitle(alertTitle);
            bAlert.setMessage(Global.GetString("T1451"));
            bAlert.setCancelable(false);

            bAlert.setPositiveButton(Global.GetString("T0114"),
                (dialog, which) -> dialog.cancel());
            final AlertDialog dialog = bAlert.create();
            dialog.show();
            // requireNonNull throws if the shown dialog has no window.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // hide the title divider
            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId); if (divider != null) divider.setBackgroundColor(Color.TRANSPARENT);
            // style Positive
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xff007aff);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Global.twR);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);
        }

        // start timer
        mHandler = new Handler();
        // The first tick runs on this thread's looper after onCreate returns, and each tick
        // reposts itself.
        mHandler.post(AW_Timer);
    }
    //END OF CREATE

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_DOWN passes through unchanged. While disconnected, every later event in the
        // gesture keeps its y but gets x = 1, so drags and releases land at the left edge and not
        // under the finger.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            if (!Global.Connected) {
                // pin the touch to the left edge while disconnected
                ev.setLocation(1, ev.getY());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Swaps each seek bar with its mirror. It greys out the three value labels when false and
     * colours them yellow when true. It relies on the bars found in onCreate.
     */
    void EnableAll(boolean enable) {
        if (!enable) {
            rpmSeekBar.setVisibility(View.GONE);
            rpmMirror.setVisibility(View.VISIBLE);
            minSpeedSeekBar.setVisibility(View.GONE);
            minSpeedMirror.setVisibility(View.VISIBLE);
            slipSeekBar.setVisibility(View.GONE);
            slipMirror.setVisibility(View.VISIBLE);
            // also color bar values
            ((TextView)findViewById(R.id.frpmb)).setTextColor(Color.GRAY);
            ((TextView)findViewById(R.id.aw5b)).setTextColor(Color.GRAY);
            ((TextView)findViewById(R.id.aw6b)).setTextColor(Color.GRAY);
        }
        else {
            rpmSeekBar.setVisibility(View.VISIBLE);
            rpmMirror.setVisibility(View.GONE);
            minSpeedSeekBar.setVisibility(View.VISIBLE);
            minSpeedMirror.setVisibility(View.GONE);
            slipSeekBar.setVisibility(View.VISIBLE);
            slipMirror.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.frpmb)).setTextColor(Color.YELLOW);
            ((TextView)findViewById(R.id.aw5b)).setTextColor(Color.YELLOW);
            ((TextView)findViewById(R.id.aw6b)).setTextColor(Color.YELLOW);
        }
    }

    @Override
    public void onStop(){
        // finish removes the timer callback, so leaving the screen both closes it and stops the
        // refresh loop.
        finish();//to stop the timer
        super.onStop();
    }

    @Override
    public void finish() {
        // Removing AW_Timer stops the 10 ms reposting; otherwise the Runnable would keep running
        // after the activity ends.
        mHandler.removeCallbacks(AW_Timer);
        super.finish();
    }

    /**
     * Created in onCreate before the first post; finish depends on it being set.
     */
    private Handler mHandler;

    private final Runnable AW_Timer = new Runnable() {
        public void run() {
            try {
                // Reposting before the work means that an exception below, caught at the end, does
                // not stop the loop.
                mHandler.postDelayed(this, 10); // 100hz
                if (Global.Connected) {
                    // The labels and bars refresh only while connected; otherwise they keep their
                    // last values.
                    Style(R.id.aw1b, Global.ES+" "+Global.GetString("T0102"), 16,true, 0);
                    if (Global.Kmh1 == 1) Style(R.id.aw2b, Global.FrSpd+" "+Global.GetString("T0106"), 16,true, 0); // Kmh
                    else Style(R.id.aw2b, Global.FrSpd+" "+Global.GetString("T0125"), 16,true, 0); // Mph
                    if (Global.Kmh1 == 1) Style(R.id.aw3b, Global.RrSpd+" "+Global.GetString("T0106"), 16,true, 0); // Kmh
                    else Style(R.id.aw3b, Global.RrSpd+" "+Global.GetString("T0125"), 16,true, 0); // Mph

                    // Non-numeric text in Global.ES, FrSpd or RrSpd sets that bar to 0 instead of
                    // ending the tick.
                    try { engineSpeedBar.setProgress(Integer.parseInt(Global.ES)); }
                    catch (NumberFormatException nfe) { engineSpeedBar.setProgress(0); }
                    try { frontSpeedBar.setProgress(Integer.parseInt(Global.FrSpd)); }
                    catch (NumberFormatException nfe) { frontSpeedBar.setProgress(0); }
                    try { rearSpeedBar.setProgress(Integer.parseInt(Global.RrSpd)); }
                    catch (NumberFormatException nfe) { rearSpeedBar.setProgress(0); }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Empty text and a size of 0 leave the view's current text and size, and ids not found in the
     * layout are ignored. A non-zero margin would replace the layout params with wrap-content
     * LinearLayout params shifted up by that margin. Every call in this activity passes 0.
     */
    public void Style (final int ID, String text, float t_size, boolean bold, int margin) {
        TextView mTV = findViewById(ID);
        if (mTV == null) return;
        if (text.length() != 0) {mTV.setText(text);}
        if (t_size != 0) {mTV.setTextSize(t_size);}
        mTV.setTypeface(bold ? Global.twB : Global.twR);
        if (margin != 0) { // if not zero
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, -1 * margin, 0, margin); // (left, top, right, bottom)
            mTV.setLayoutParams(params);
            mTV.invalidate();
        }
    }
}
