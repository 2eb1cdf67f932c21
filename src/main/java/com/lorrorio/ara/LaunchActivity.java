/*
 * Shows eight adjustable values as paired seek bars, loads them from Global's strings and the
 * Global.Rd3 char array, and writes edits back into Rd3 and the Global strings. Each editable bar
 * limits how far one move may jump from the step held in the shared originalProgress, then copies
 * each accepted step to its disabled mirror and its label. On drag stop, when connected, every bar
 * raises Global.Upload and Global.Upload2, and rows 1, 6, 7 and 8 also store their bytes at that
 * point. The start and mid RPM bars are coupled through lsRpm and lmRpm and feed RPMCalc and then
 * CalcTime, which the row 5 bar also drives through OP. A checkbox on bit 0 of Rd3[100] switches
 * all rows between editable and read-only through EnableAll, and a second one on bit 0x20,
 * confirmed by a dialog, controls rows 7 and 8 through EnableCustom, which reads the DisableAll
 * flag that EnableAll sets.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

/**
 * Values are read from Global once in onCreate and then kept in the fields below while the bars
 * move; after that, only CalcTime reads Global state again, by parsing LSRPM and LMRPM on each
 * call.
 */
public class LaunchActivity extends AppCompatActivity {
    /**
     * Each pair shares the same max and progress, so swapping visibility in EnableAll or
     * EnableCustom shows no jump; every listener below copies the accepted step into the matching
     * x bar.
     */
    SeekBar tv1x, tv1c, tv2c, tv2x, tv3c, tv4c, tv3x, tv4x, tv5c, tv6c, tv7c, tv8c, tv5x, tv6x, tv7x, tv8x;
    CheckBox Ch1, Ch2;
    /**
     * Set by EnableAll; while it is true, EnableCustom shows the read-only bars for rows 7 and 8
     * whatever its argument.
     */
    boolean DisableAll = false;
    Button TrigRunA, TrigRunB;
    /**
     * originalProgress is shared by all eight listeners: it holds the step at drag start and then
     * the last accepted step, so it is only meaningful for the bar being dragged. lsRpm and lmRpm
     * are kept in step by the tv2c listener.
     */
    int originalProgress, lsRpm, lmRpm;
    /**
     * lt5Value starts as the Rd3[38] byte, but CalcTime overwrites it with p * 60, so after any
     * call it holds that product instead.
     */
    int llRpm, lt5Value, lt2Value, lt3Value, lt4Value;
    /**
     * Passed to CalcTime whenever the start or mid RPM bar changes, so LT5 is recalculated with
     * the current tv5c step.
     */
    int OP; // last progress of tv5c
    /**
     * Created at the end of onCreate and used only to run Launch_Timer; finish removes the
     * callback.
     */
    private Handler mHandler;

    /**
     * Built once in onCreate and shown from Ch2's listener each time bit 0x20 of Rd3[100] is being
     * turned on.
     */
    AlertDialog dialogWarning = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById or Style call, since both look up views
        // in it.
        setContentView(R.layout.activity_launch);

        // title
        Style(R.id.tv0, Global.GetString("T1200"), 18, true, 0);

        // column 1
        Style(R.id.tv1a, Global.GetString("T1201"), 16, false, 0);
        Style(R.id.tv2a, Global.GetString("T1202"), 16, false, 0);
        Style(R.id.tv3a, Global.GetString("T1203"), 16, false, 0);
        Style(R.id.tv4a, Global.GetString("T1204"), 16, false, 0);
        Style(R.id.tv5a, Global.GetString("T1209"), 16, false, 0);
        Style(R.id.tv6a, Global.GetString("T1206"), 16, false, 0);
        Style(R.id.tv7a, Global.GetString("T1207"), 16, false, 0);
        Style(R.id.tv8a, Global.GetString("T1208"), 16, false, 0);

        // column 2
        Style(R.id.tv1b, Global.LLRPM + " "+Global.GetString("T0102"), 16, true, 0);
        Style(R.id.tv2b, Global.LSRPM + " "+Global.GetString("T0102"), 16, true, 0);
        Style(R.id.tv3b, Global.LMRPM + " "+Global.GetString("T0102"), 16, true, 0);
        // A Kmh1 of 1 picks one unit string for the speed label and any other value picks the
        // other; the tv4c listener repeats the same choice.
        if(Global.Kmh1 ==1) {
            Style(R.id.tv4b, Global.LSPD + " " + Global.GetString("T0106"), 16, true, 0);
        } else{
            Style(R.id.tv4b, Global.LSPD + " " + Global.GetString("T0125"), 16, true, 0);
        }
        Style(R.id.tv5b, Global.LT5 + " "+Global.GetString("T0107"), 16, true, 0);
        Style(R.id.tv6b, Global.LT2 + " "+Global.GetString("T0107"), 16, true, 0);
        Style(R.id.tv7b, Global.LT3 + " "+Global.GetString("T0124"), 16, true, 0);
        Style(R.id.tv8b, Global.LT4 + " "+Global.GetString("T0124"), 16, true, 0);

        // footer
        Style(R.id.Lhlp1, Global.GetString("T1201"), 16, false, 0);
        Style(R.id.Lhlp2, Global.GetString("T1213"), 16, false, 0);
        Style(R.id.Lhlp3, Global.GetString("T1202"), 16, false, 0);
        Style(R.id.Lhlp4, Global.GetString("T1214"), 16, false, 0);
        Style(R.id.Lhlp5, Global.GetString("T1203"), 16, false, 0);
        Style(R.id.Lhlp6, Global.GetString("T1215"), 16, false, 0);
        Style(R.id.Lhlp7, Global.GetString("T1204"), 16, false, 0);
        Style(R.id.Lhlp8, Global.GetString("T1216"), 16, false, 0);
        Style(R.id.Lhlp9, Global.GetString("T1206"), 16, false, 0);
        Style(R.id.Lhlp10, Global.GetString("T1217"), 16, false, 0);
        Style(R.id.Lhlp11, Global.GetString("T1209"), 16, false, 0);
        Style(R.id.Lhlp12, Global.GetString("T1218"), 16, false, 0);
        Style(R.id.Lhlp15, Global.GetString("T1207"), 16, false, 0);
        Style(R.id.Lhlp16, Global.GetString("T1220"), 16, false, 0);
        Style(R.id.Lhlp17, Global.GetString("T1208"), 16, false, 0);
        Style(R.id.Lhlp18, Global.GetString("T1221"), 16, false, 0);
        Style(R.id.Lhlp19, Global.GetString("T1222"), 16, false, 0);
        Style(R.id.Lhlp20, Global.GetString("T1225"), 16, false, 0);
        Style(R.id.Lhlp23, Global.GetString("T1227"), 16, false, 0);
        Style(R.id.Lhlp24, Global.GetString("T1230"), 16, false, 0);

        // These captions are set here; the checked and selected states come from Rd3 further down.
        Style(R.id.checkBox, Global.GetString("T0218"), 16, false, 0);
        Style(R.id.ProfMode, Global.GetString("T1222"), 16, false, 0);
        Style(R.id.TrigRun, Global.GetString("T1227"), 16, false, 0);
        Style(R.id.TrigRunA, Global.GetString("T1228"), 16, true, 0);
        Style(R.id.TrigRunB, Global.GetString("T1229"), 16, true, 0);

        Style(R.id.Lhlpstr1, Global.GetString("T1210"), 16, false, 0);
        Style(R.id.Lhlpstr2, Global.GetString("T1205"), 16, false, 0);

        // Ch2 and the trigger buttons are looked up before EnableAll is first called, because
        // EnableAll enables or disables them.
        Ch2 = findViewById(R.id.ProfMode);

        TrigRunA = findViewById(R.id.TrigRunA);
        TrigRunB = findViewById(R.id.TrigRunB);
        /////////////////////// Find the SeekBars from XML ///////////
        // *c bars are editable, *x bars show the value while disabled
        tv1c = findViewById(R.id.tv1c);
        if (tv1c != null) {
            tv1c.setMax(20); // 1000RPM to 3000RPM, steps of 100RPM
        }
        try {
            // A parse failure falls back to 1000, the bottom of the range, which maps to step 0.
            llRpm = Integer.parseInt(Global.LLRPM);
        } catch (NumberFormatException e) {
            llRpm = 1000;
        }
        // Step = (rpm - 1000) / 100, e.g. 2500 RPM gives step 15; values off the 100 grid round
        // down. No listener is attached yet, so this call writes nothing to Rd3.
        tv1c.setProgress((llRpm - 1000) / 100);
        tv1c.invalidate();
        /////////////////////////////////
        tv1x = findViewById(R.id.tv1x);
        if (tv1x != null) {
            tv1x.setMax(20); // 1000RPM to 3000RPM, steps of 100RPM
        }
        tv1x.setProgress((llRpm - 1000) / 100);
        // The mirror is disabled so it only displays, and it never gets a listener.
        tv1x.setEnabled(false);
        tv1x.invalidate();
        /////////////////////////////////
        tv1c.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The step at drag start becomes the reference for the jump limit in
                // onProgressChanged.
                originalProgress = tv1c.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When disconnected, nothing is written, though llRpm and the label may already
                // have changed during the drag.
                if (!Global.Connected) return;

                // RPM to period in microseconds
                int xSeconds = 60000000 / llRpm;
                // The period is split big-endian over two bytes. E.g. 2000 RPM gives 30000 =
                // 0x7530, so Rd3[95] = 0x75 and Rd3[96] = 0x30. The 1000 to 3000 range gives
                // periods from 60000 down to 20000, which fit in 16 bits.
                Global.Rd3[95] = (char)((xSeconds >> 8)&0xff);
                Global.Rd3[96] = (char)(xSeconds&0xff);

                // Both flags are raised together, and only after the bytes are in place.
                Global.Upload = true;
                Global.Upload2 = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // A user move more than 5 steps from the last accepted step is undone by resetting
                // the bar, so tapping far along the track cannot make the value leap; a move
                // within 5 steps becomes the new reference.
                if (fromUser) {
                    if (progressValue > originalProgress + 5 || progressValue < originalProgress - 5) {
                        // This setProgress re-enters the listener with fromUser false, and the
                        // code below then recomputes from the unchanged originalProgress.
                        tv1c.setProgress(originalProgress);
                        return;
                    } else {
                        originalProgress = progressValue;
                    }
                }
                // Uses originalProgress rather than progressValue, so programmatic changes also
                // show the last accepted step; e.g. step 12 gives 2200 RPM.
                llRpm = 1000 + 100 * originalProgress;
                tv1x.setProgress(originalProgress);

                Style(R.id.tv1b, llRpm + " "+Global.GetString("T0102"), 16, true, 0);
            }
        });
        /////////////////////////////////
        tv5c = findViewById(R.id.tv5c);
        if (tv5c != null) {
            tv5c.setMax(42); // 42 steps
        }
        // Rd3[38] holds the percentage stored by CalcTime; the char widens to an int here.
        lt5Value = Global.Rd3[38];

        // progress is 50 minus half the stored value
        tv5c.setProgress(50 - lt5Value / 2);
        tv5c.invalidate();
        // OP starts at the restored step, so an RPM change made before tv5c is touched reuses it.
        // E.g. a stored 60 gives 50 - 30 = 20, the step that CalcTime turned into p = 60.
        OP = 50 - lt5Value / 2;
        /////////////////////////////////
        tv5x = findViewById(R.id.tv5x);
        if (tv5x != null) {
            tv5x.setMax(42); // 42 steps
        }
        tv5x.setProgress(50 - lt5Value / 2);
        tv5x.setEnabled(false);
        tv5x.invalidate();
        /////////////////////////////////
        if (lt5Value == 0) {
            // A stored 0 would give step 50, above the max of 42, so zero is mapped to step 0
            // explicitly; CalcTime also writes step 0 as 0.
            tv5x.setProgress(0);
            tv5c.setProgress(0);
            OP = 0;
        }
        /////////////////////////////////
        tv5c.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                originalProgress = tv5c.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // No bytes are written here, because CalcTime already stored Rd3[37] and Rd3[38]
                // during the drag, whether connected or not.
                if (!Global.Connected) return;
                Global.Upload = true;
                Global.Upload2 = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                if (fromUser) {
                    // Row 5 accepts up to 10 steps per move.
                    if (progressValue > originalProgress + 10 || progressValue < originalProgress - 10) {
                        tv5c.setProgress(originalProgress);
                        return;
                    } else {
                        originalProgress = progressValue;
                    }
                }

                // OP and CalcTime take originalProgress, so the recalculation after a snap-back
                // keeps the last accepted step.
                OP = originalProgress;
                CalcTime(originalProgress);
            }
        });
        /////////////////////////
        // read start and mid RPM
       try {
           // The fallbacks 8000 and 11000 only position the bars; CalcTime parses the Global
           // strings again on its own.
           lsRpm = Integer.parseInt(Global.LSRPM);
       } catch (NumberFormatException e) {
           lsRpm = 8000;
       }
        try {
            lmRpm = Integer.parseInt(Global.LMRPM);
        } catch (NumberFormatException e) {
            lmRpm = 11000;
        }

        tv3c = findViewById(R.id.tv3c);
        tv2c = findViewById(R.id.tv2c);

        if (tv2c != null) {
            tv2c.setMax(36); //  4000 to 13000, jumping 250RPM
        }

        //Get actual Start to High RPM value in range
        tv3c.setMax(20); // mid RPM 1000 to 6000 above start, steps of 250RPM
        // Mid RPM is kept relative to start: step = (mid - start) / 250 - 4, so a gap of 1000 is
        // step 0. E.g. start 8000 and mid 11000 give 12 - 4 = 8.
        tv3c.setProgress((lmRpm - lsRpm) / 250 - 4);

        // E.g. (8000 - 4000) / 250 = 16.
        tv2c.setProgress((lsRpm - 4000) / 250);

        tv2c.invalidate();
        tv3c.invalidate();
        //////////////////////////////
        tv3x = findViewById(R.id.tv3x);
        tv2x = findViewById(R.id.tv2x);
        if (tv2x != null) {
            tv2x.setMax(36); // 4000 to 13000, jumping 250RPM
        }
        tv3x.setMax(20); // mid RPM 1000 to 6000 above start, steps of 250RPM
        tv3x.setProgress((lmRpm - lsRpm) / 250 - 4);
        tv2x.setProgress((lsRpm - 4000) / 250);
        tv2x.setEnabled(false);
        tv3x.setEnabled(false);
        tv2x.invalidate();
        tv3x.invalidate();

        //////// tv2c = start RPM
        tv2c.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                originalProgress = tv2c.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!Global.Connected) return;

                // As with row 5, the bytes are already written during the drag, by RPMCalc, so
                // this handler only raises the flags.
                Global.Upload = true;
                Global.Upload2 = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                if (fromUser) {
                    // just allow 7 linear steps in progressBar 1
                    if (progressValue > originalProgress + 7 || progressValue < originalProgress - 7) {
                        tv2c.setProgress(originalProgress);
                        return;
                    } else {
                        originalProgress = progressValue;
                    }
                }
                // Unlike most rows, this uses progressValue; on a snap-back it equals
                // originalProgress, so the result is the same. E.g. step 16 gives 8000 RPM.
                lsRpm = 4000 + progressValue * 250;

                // keep mid RPM at least 1000 above start RPM
                if ((lsRpm + 1000) >= lmRpm) lmRpm = lsRpm + 1000;

                // keep mid RPM at most 5000 above start RPM
                if (lmRpm > lsRpm + 5000) lmRpm = lsRpm + 5000;

                // After the clamps above, the gap is 1000 to 5000, so tv3c lands on steps 0 to 16.
                // E.g. start 10000 with mid 10500 pushes mid to 11000. This setProgress fires
                // tv3c's listener with fromUser false, and that listener returns at once, so lmRpm
                // is not recomputed from the bar.
                tv3c.setMax(20); // mid RPM 1000 to 6000 above start, steps of 250RPM
                tv3c.setProgress((lmRpm - lsRpm) / 250 - 4);
                // After the jump check, originalProgress matches progressValue.
                tv2x.setProgress(originalProgress);

                tv3x.setMax(20); // mid RPM 1000 to 6000 above start, steps of 250RPM
                tv3x.setProgress((lmRpm - lsRpm) / 250 - 4);


                Style(R.id.tv2b, lsRpm + " "+Global.GetString("T0102"), 16, true, 0);
                Style(R.id.tv3b, lmRpm + " "+Global.GetString("T0102"), 16, true, 0);

                // The order matters: RPMCalc rewrites Global.LSRPM and Global.LMRPM, and CalcTime
                // then parses those strings, so LT5 follows the new RPMs.
                RPMCalc();  // calc LSRPM and LMRPM
                CalcTime(OP);
            }
        });
        /////// tv3c = mid RPM
        tv3c.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                originalProgress = tv3c.getProgress();

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!Global.Connected) return;

                Global.Upload = true;
                Global.Upload2 = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                if (fromUser) {

                    if (progressValue > (originalProgress + 5) || progressValue < (originalProgress - 5)) {
                        tv3c.setProgress(originalProgress);
                        return;
                    } else {
                        originalProgress = progressValue;
                    }
                } else {
                    // Programmatic changes are ignored here, including those from the tv2c
                    // listener and the snap-back above, so lmRpm changes only through a user drag
                    // on this bar.
                    return;
                }

                // This is the inverse of the loading formula: step 8 gives start + 1000 + 2000 =
                // start + 3000, and the top step 20 gives start + 6000.
                lmRpm = lsRpm + 1000 + progressValue * 250;

                tv3x.setProgress(originalProgress);

                Style(R.id.tv3b, lmRpm + " "+Global.GetString("T0102"), 16, true, 0);
                RPMCalc(); // calc LSRPM and LMRPM
                CalcTime(OP);
            }
        });
        ///////////////////////////////
        tv4c = findViewById(R.id.tv4c);
        if (tv4c != null) {
            tv4c.setMax(16); // 20-180 step 10
        }
        // The speed is kept in Global.LNC_spd rather than in a field here; a parse failure gives
        // 20, which is step 0. E.g. 60 gives step (60 - 20) / 10 = 4.
        try {
            Global.LNC_spd = Integer.parseInt(Global.LSPD);
        } catch (NumberFormatException e) {
            Global.LNC_spd = 20;
        }
        tv4c.setProgress((Global.LNC_spd - 20) / 10);
        tv4c.invalidate();
        ////////
        tv4x = findViewById(R.id.tv4x);
        if (tv4x != null) {
            tv4x.setMax(16); // 20-180 step 10
        }
        tv4x.setProgress((Global.LNC_spd - 20) / 10);
        tv4x.setEnabled(false);
        tv4x.invalidate();
        /////////////////////////////
        tv4c.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                originalProgress = tv4c.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!Global.Connected) return;
                // This row writes no Rd3 byte itself; when connected, it calls LNC_SpdCalc before
                // raising the flags.
                Global.LNC_SpdCalc();
                Global.Upload = true;
                Global.Upload2 = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                if (fromUser) {
                    if (progressValue > originalProgress + 5 || progressValue < originalProgress - 5) {
                        tv4c.setProgress(originalProgress);
                        return;
                    } else {
                        originalProgress = progressValue;
                    }
                }
                // E.g. step 4 gives 20 + 40 = 60, and the top step 16 gives 180.
                Global.LNC_spd = 20 + originalProgress * 10;
                tv4x.setProgress(originalProgress);

                //speed display
                if(Global.Kmh1 ==1) {
                    Style(R.id.tv4b, Global.LNC_spd + " " + Global.GetString("T0106"), 16, true, 0);
                } else{
                    Style(R.id.tv4b, Global.LNC_spd + " " + Global.GetString("T0125"), 16, true, 0);
                }
            }
        });
        ///////////////////////////////
        tv6c = findViewById(R.id.tv6c);
        if (tv6c != null) {
            tv6c.setMax(50); // 0-1000 step 20
        }
        try {
            lt2Value = Integer.parseInt(Global.LT2);
        } catch (NumberFormatException e) {
            lt2Value = 0;
        }
        // Values off the 20 grid round down, e.g. 310 gives step 15.
        tv6c.setProgress(lt2Value / 20);
        tv6c.invalidate();
        ////////////////////
        tv6x = findViewById(R.id.tv6x);
        if (tv6x != null) {
            tv6x.setMax(50); // 0-1000 step 20
        }
        tv6x.setProgress(lt2Value / 20);
        tv6x.setEnabled(false);
        tv6x.invalidate();
        /////////////
        tv6c.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                originalProgress = tv6c.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!Global.Connected) return;
                // Stored in units of 10: 300 becomes 30, and the top value 1000 becomes 100.
                Global.Rd3[97] = (char)(lt2Value / 10);
                Global.Upload = true;
                Global.Upload2 = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                if (fromUser) {
                    // Row 6 accepts up to 6 steps per move.
                    if (progressValue > originalProgress + 6 || progressValue < originalProgress - 6) {
                        tv6c.setProgress(originalProgress);
                        return;
                    } else {
                        originalProgress = progressValue;
                    }
                }
                // E.g. step 15 gives 300.
                lt2Value = 20 * originalProgress;
                tv6x.setProgress(originalProgress);
                Style(R.id.tv6b, lt2Value + " "+Global.GetString("T0107"), 16, true, 0);
            }
        });
        ///////////////////////////////
        tv7c = findViewById(R.id.tv7c);
        if (tv7c != null) {
            tv7c.setMax(3); // 2 to 5, step 1
        }
        try {
            lt3Value = Integer.parseInt(Global.LT3);
        } catch (NumberFormatException e) {
            lt3Value = 2;
        }
        tv7c.setProgress(lt3Value - 2);       // min 2 to 5
        tv7c.invalidate();
        ///////
        tv7x = findViewById(R.id.tv7x);
        if (tv7x != null) {
            tv7x.setMax(3); // 2 to 5, step 1
        }
        tv7x.setProgress(lt3Value - 2);
        tv7x.setEnabled(false);
        tv7x.invalidate();
        /////////////
        tv7c.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                originalProgress = tv7c.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!Global.Connected) return;
                // Stored as ten times the value, e.g. 4 becomes 40, so the range 2 to 5 is stored
                // as 20 to 50.
                Global.Rd3[98] = (char)(lt3Value * 10);
                Global.Upload = true;
                Global.Upload2 = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                if (fromUser) {
                    // Only one step per move is accepted, so the four positions must be passed one
                    // at a time.
                    if (progressValue > originalProgress + 1 || progressValue < originalProgress - 1) {
                        tv7c.setProgress(originalProgress);
                        return;
                    } else {
                        originalProgress = progressValue;
                    }
                }
                lt3Value = 2 + originalProgress;
                tv7x.setProgress(originalProgress);
                Style(R.id.tv7b, lt3Value + " "+Global.GetString("T0124"), 16, true, 0);
            }
        });
        ///////////////////////////////
        tv8c = findViewById(R.id.tv8c);
        if (tv8c != null) {
            tv8c.setMax(10); // 5 to 15, step 1
        }
        try {
            lt4Value = Integer.parseInt(Global.LT4);
        } catch (NumberFormatException e) {
            // A parse failure gives 5, which is step 0.
            lt4Value = 5;
        }
        tv8c.setProgress(lt4Value - 5);
        tv8c.invalidate();
        //////////////
        tv8x = findViewById(R.id.tv8x);
        if (tv8x != null) {
            tv8x.setMax(10);
        }
        tv8x.setProgress(lt4Value - 5);
        tv8x.setEnabled(false);
        tv8x.invalidate();
        /////////////
        tv8c.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                originalProgress = tv8c.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!Global.Connected) return;
                // The range 5 to 15 is stored as 50 to 150, e.g. 12 becomes 120.
                Global.Rd3[99] = (char)(lt4Value * 10);
                Global.Upload = true;
                Global.Upload2 = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                if (fromUser) {
                    // Row 8 accepts up to two steps per move.
                    if (progressValue > originalProgress + 2 || progressValue < originalProgress - 2) {
                        tv8c.setProgress(originalProgress);
                        return;
                    } else {
                        originalProgress = progressValue;
                    }
                }
                lt4Value = 5 + originalProgress;
                tv8x.setProgress(originalProgress);
                Style(R.id.tv8b, lt4Value + " "+Global.GetString("T0124"), 16, true, 0);
            }
        });

        /////// checkBox toggles bit 0 of Rd3[100]

        Ch1 = findViewById(R.id.checkBox);
        // The initial state is set before the listener is attached, so setChecked here does not
        // toggle the bit at startup.
        if((Global.Rd3[100] & 1) == 1) {
            EnableAll( true);
            Ch1.setChecked(true);
        } else {
            EnableAll(false);
            Ch1.setChecked(false);
        }

        // The toggle follows the bit, not isChecked. An odd Rd3[100] is decremented and an even
        // one incremented, which flips only bit 0, e.g. 0x21 becomes 0x20. The setChecked calls
        // then match the box to the bit; if the box already shows that state, no change event
        // fires.
        Ch1.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if ((Global.Rd3[100]&1)==1) {
                Global.Rd3[100]--;
                Ch1.setChecked(false);
                Global.Upload = true;
                Global.Upload2 = true;
                EnableAll(false);
            } else {

                Global.Rd3[100]++;
                Ch1.setChecked(true);
                Global.Upload = true;
                Global.Upload2 = true;
                EnableAll(true);
            }
            // custom bars follow the ProfMode bit
            if ((Global.Rd3[100]&0x20)==0x20) {
                // Runs after EnableAll so EnableCustom sees the updated DisableAll and has the last
                // word on rows 7 and 8.
                EnableCustom(true);
            } else {
                EnableCustom(false);
            }
        });

        /// ProfMode check

        if ((Global.Rd3[100] & 0x20) == 0x20) {
            Ch2.setChecked(true);
            // EnableCustom(true) shows the read-only bars for rows 7 and 8. Those rows are
            // editable only when bit 0x20 is clear and the EnableAll call above left all rows
            // enabled.
            EnableCustom(true);
        } else {
            Ch2.setChecked(false);
            EnableCustom(false);
        }

        // On ACTION_DOWN while connected, this selects A, deselects B and stores 0 in Rd3[41].
        // Returning false lets the button handle the touch as usual.
        TrigRunA.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                if (Global.Connected) {
                    TrigRunA.setSelected(true);
                    TrigRunB.setSelected(false);
                    Global.Rd3[41]=0;
                    Global.Upload = true;
                    Global.Upload2 = true;
                }
            }
            return false;
        });

        //add unselect mechanisem to another
        TrigRunB.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                if (Global.Connected) {
                    TrigRunA.setSelected(false);
                    TrigRunB.setSelected(true);
                    // B stores 1. Each button clears the other's selected state, so only one shows
                    // as selected.
                    Global.Rd3[41]=1;
                    Global.Upload = true;
                    Global.Upload2 = true;
                }
            }
            return false;
        });

        //check start trigger A selected
        if (Global.Rd3[41]==0){
            // Any value other than 0 selects B.
            TrigRunA.setSelected(true);
            TrigRunB.setSelected(false);
        } else {
            TrigRunB.setSelected(true);
            TrigRunA.setSelected(false);
        }

        //////////////////////////////////////////////////////////
        /// ProfMode warning dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this
                , android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);

        TextView title= new TextView(LaunchActivity.this);
        // Set Title Text
        title.setText(Global.GetString("T1222"));
        title.setPadding(0,30,0,0);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Global.twB);
        builder.setCustomTitle(title);

        builder.setMessage(Global.GetString("T1223")); // Set the alert message

        // The dialog is not cancelable, so it closes only through one of its two buttons, and each
        // of them writes Rd3[100].
        builder.setCancelable(false);

        builder.setPositiveButton(Global.GetString("T0114"), (dialog, which) -> {
            // Each bit is added only when clear, so the addition acts as setting the bit, e.g.
            // 0x01 becomes 0x61; 0x20 and 0x40 are turned on together.
            if((Global.Rd3[100]&0x20) != 0x20) Global.Rd3[100] += 0x20;
            if((Global.Rd3[100]&0x40) != 0x40) Global.Rd3[100] += 0x40 ;
            Ch2.setChecked(true);
            Global.Upload = true;
            Global.Upload2 = true;
            EnableCustom(true);
            dialog.cancel();
        });

        builder.setNegativeButton(Global.GetString("T0115"), (dialog, which) -> {
            // Each bit is subtracted only when set, so this clears it without touching the others,
            // e.g. 0x61 becomes 0x01.
            if((Global.Rd3[100]&0x20) == 0x20) Global.Rd3[100] -= 0x20;
            if((Global.Rd3[100]&0x40) == 0x40) Global.Rd3[100] -= 0x40 ;
            Ch2.setChecked(false);
            Global.Upload = true;
            Global.Upload2 = true;
            EnableCustom(false);
            dialog.cancel();
        });

        // The dialog is created once and reused; hide keeps it off screen until Ch2's listener
        // shows it.
        dialogWarning = builder.create();
        dialogWarning.hide();
        // Removes black bars
        Objects.requireNonNull(dialogWarning.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // removes title's bottom line
        final View dialogDividerTitle = dialogWarning.findViewById(dialogWarning.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        // The divider id is looked up by name at run time; if the theme has no such view, the
        // lookup yields null and this step is skipped.
        if (dialogDividerTitle != null) {
            dialogDividerTitle.setBackgroundColor(Color.TRANSPARENT);
        }

        // Unchecking while bit 0x20 is set clears 0x20 and 0x40 at once. Checking while it is
        // clear only shows the dialog, and the bits change when one of its buttons is pressed.
        Ch2.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if ((Global.Rd3[100]&0x20)==0x20) {
                Global.Rd3[100] -= 0x20;
                if((Global.Rd3[100]&0x40)==0x40) Global.Rd3[100] -= 0x40 ;
                Ch2.setChecked(false);
                Global.Upload = true;
                Global.Upload2 = true;
                EnableCustom(false);
            } else {
                // AlertDialog buttons exist only once the dialog has been shown, so their styling
                // must follow show.
                dialogWarning.show();

                dialogWarning.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
                dialogWarning.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
                dialogWarning.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Global.twR);
                // selector color when press
                dialogWarning.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);

                dialogWarning.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFF007AFF);
                dialogWarning.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
                dialogWarning.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Global.twR);
                // selector color when press
                dialogWarning.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.messagebutton_background);
            }
        });

        // Shown on each creation while disconnected; it only informs, as its single button just
        // closes it.
        if (!Global.Connected) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(LaunchActivity.this
                    , android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
            TextView title2 = new TextView(LaunchActivity.this);
            // Set Title Text
            title2.setText(Global.GetString("T0265"));
            title2.setPadding(0, 30, 0, 0);
            title2.setGravity(Gravity.CENTER);
            title2.setTextColor(Color.BLACK);
            title2.setTextSize(18);
            title2.setTypeface(Global.twB);
            builder2.setCustomTitle(title2);
            builder2.setMessage(Global.GetString("T1451")); // Set the alert message

            builder2.setCancelable(false);

            builder2.setPositiveButton(Global.GetString("T0114"), (dialog, which) -> dialog.cancel());
            AlertDialog dialogNotConnected = builder2.create();
            dialogNotConnected.show();

            Objects.requireNonNull(dialogNotConnected.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final View dialogDividerTitle2 = dialogNotConnected.findViewById(dialogNotConnected.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
            if (dialogDividerTitle2 != null) {
                dialogDividerTitle2.setBackgroundColor(Color.TRANSPARENT);
            }

            dialogNotConnected.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
            dialogNotConnected.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
            dialogNotConnected.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Global.twR);
            // selector color when press
            dialogNotConnected.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);

        }

        // A Handler built with no arguments binds to the calling thread's looper, here the main
        // thread, so Launch_Timer runs there.
        mHandler = new Handler();
        mHandler.post(Launch_Timer);
    }

    /**
     * Converts tv5c's step into a percentage p = 100 - 2 * step, stores p in
     * Rd3[38] and Rd3[37] and derives LT5 from the start and mid RPM. Step 0 is special: both
     * bytes and LT5 become 0.
     */
    void CalcTime(int step){  // recalculates LT5 and Rd3[37], Rd3[38] from the tv5c progress
        int startRpm, midRpm;
        int p; // percent

        try{
            startRpm = Integer.parseInt(Global.LSRPM);
        } catch (NumberFormatException e) { startRpm = 0; }

        try{
            midRpm = Integer.parseInt(Global.LMRPM);
        } catch (NumberFormatException e) { midRpm = 0; }

        // For steps 0 to 42, p runs from 100 down to 16, so lt5Value is never zero for those steps
        // and the division below is defined.
        p= (100-(step*2));
        lt5Value=p*60;
        // LT5 is left unchanged when either RPM string fails to parse. E.g. start 8000, mid 11000
        // and step 20: p = 60, lt5Value = 3600, 3000 * 20 / 3600 = 16 after integer division,
        // times 50 gives 800.
        if ((startRpm !=0) & (midRpm !=0)){
            Global.LT5=String.format("%d",((midRpm-startRpm)*20/lt5Value)*50);}

        // Step 0 overrides both the byte and LT5 with 0, even though p would be 100.
        if (step==0) {
            Global.Rd3[38]= 0;
            Global.LT5= "0" ;
        }
        else
        {
            // lt5Value / 60 is p again, e.g. 60 for step 20; onCreate reverses it with 50 - p / 2.
            Global.Rd3[38]=(char)((lt5Value/60)); }
        // After this method, Rd3[37] always equals Rd3[38].
        Global.Rd3[37] = Global.Rd3[38];

        // Display Column 2
        Style(R.id.tv5b, Global.LT5+ " "+Global.GetString("T0107") , 16, true, 0);
    }

    //set mouse inaccessible when not connected.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every ACTION_DOWN, and every event while connected, passes through unchanged. Otherwise
        // the event's x becomes 1 with y kept, so moves and releases no longer follow the finger
        // sideways.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN || Global.Connected)
            return super.dispatchTouchEvent(ev);
        ev.setLocation(1, ev.getY());
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reposts itself every 10 ms and does nothing else; the loop runs until finish removes it.
     */
    private final Runnable Launch_Timer = new Runnable() {
        @Override
        public void run() {
            try {
                mHandler.postDelayed(this, 10); // reschedule every 10 ms
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rows 7 and 8 become editable with yellow labels only when Enable is false and DisableAll is
     * false. In every other case the mirrors and gray labels are shown, so a true argument or an
     * earlier EnableAll(false) locks both rows.
     */
    void EnableCustom(boolean Enable) {
        if ((!Enable) && (!DisableAll)) {
            tv7c.setVisibility(View.VISIBLE);
            tv7x.setVisibility(View.GONE);
            tv8c.setVisibility(View.VISIBLE);
            tv8x.setVisibility(View.GONE);

            TextView edit7 = findViewById(R.id.tv7b);
            edit7.setTextColor(Color.YELLOW);
            TextView edit8 = findViewById(R.id.tv8b);
            edit8.setTextColor(Color.YELLOW);
        } else {
            tv7c.setVisibility(View.GONE);
            tv7x.setVisibility(View.VISIBLE);
            tv8c.setVisibility(View.GONE);
            tv8x.setVisibility(View.VISIBLE);

            TextView edit7 = findViewById(R.id.tv7b);
            edit7.setTextColor(Color.GRAY);
            TextView edit8 = findViewById(R.id.tv8b);
            edit8.setTextColor(Color.GRAY);
        }
    }

    /**
     * Switches all eight rows between editable bar with yellow label and read-only mirror with
     * gray label, and enables or disables Ch2 and both trigger buttons with them. The state is
     * recorded in DisableAll for EnableCustom.
     */
    void EnableAll(boolean Enable) {

        if (!Enable) {
            // This is recorded so that a later EnableCustom call keeps rows 7 and 8 read-only.
            DisableAll = true;

            tv1c.setVisibility(View.GONE);
            tv1x.setVisibility(View.VISIBLE);
            tv2c.setVisibility(View.GONE);
            tv2x.setVisibility(View.VISIBLE);
            tv3c.setVisibility(View.GONE);
            tv3x.setVisibility(View.VISIBLE);
            tv4c.setVisibility(View.GONE);
            tv4x.setVisibility(View.VISIBLE);
            tv5c.setVisibility(View.GONE);
            tv5x.setVisibility(View.VISIBLE);
            tv6c.setVisibility(View.GONE);
            tv6x.setVisibility(View.VISIBLE);
            tv7c.setVisibility(View.GONE);
            tv7x.setVisibility(View.VISIBLE);
            tv8c.setVisibility(View.GONE);
            tv8x.setVisibility(View.VISIBLE);

            TextView edit1 = findViewById(R.id.tv1b);
            edit1.setTextColor(Color.GRAY);
            TextView edit2 = findViewById(R.id.tv2b);
            edit2.setTextColor(Color.GRAY);
            TextView edit3 = findViewById(R.id.tv3b);
            edit3.setTextColor(Color.GRAY);
            TextView edit4 = findViewById(R.id.tv4b);
            edit4.setTextColor(Color.GRAY);
            TextView edit5 = findViewById(R.id.tv5b);
            edit5.setTextColor(Color.GRAY);
            TextView edit6 = findViewById(R.id.tv6b);
            edit6.setTextColor(Color.GRAY);
            TextView edit7 = findViewById(R.id.tv7b);
            edit7.setTextColor(Color.GRAY);
            TextView edit8 = findViewById(R.id.tv8b);
            edit8.setTextColor(Color.GRAY);
            // Ch2 and the trigger buttons are disabled along with the rows. A disabled view does
            // not pass touches to its OnTouchListener, so Rd3[41] stays as it is.
            Ch2.setEnabled(false);
            TrigRunA.setEnabled(false);
            TrigRunB.setEnabled(false);
        } else {
            // Enabling makes rows 7 and 8 editable as well, so callers follow this with
            // EnableCustom, which can lock those rows again according to bit 0x20.
            DisableAll = false;
            tv1c.setVisibility(View.VISIBLE);
            tv1x.setVisibility(View.GONE);
            tv2c.setVisibility(View.VISIBLE);
            tv2x.setVisibility(View.GONE);
            tv3c.setVisibility(View.VISIBLE);
            tv3x.setVisibility(View.GONE);
            tv4c.setVisibility(View.VISIBLE);
            tv4x.setVisibility(View.GONE);
            tv5c.setVisibility(View.VISIBLE);
            tv5x.setVisibility(View.GONE);
            tv6c.setVisibility(View.VISIBLE);
            tv6x.setVisibility(View.GONE);
            tv7c.setVisibility(View.VISIBLE);
            tv7x.setVisibility(View.GONE);
            tv8c.setVisibility(View.VISIBLE);
            tv8x.setVisibility(View.GONE);

            TextView edit1 = findViewById(R.id.tv1b);            edit1.setTextColor(Color.YELLOW);
            TextView edit2 = findViewById(R.id.tv2b);            edit2.setTextColor(Color.YELLOW);
            TextView edit3 = findViewById(R.id.tv3b);            edit3.setTextColor(Color.YELLOW);
            TextView edit4 = findViewById(R.id.tv4b);            edit4.setTextColor(Color.YELLOW);
            TextView edit5 = findViewById(R.id.tv5b);            edit5.setTextColor(Color.YELLOW);
            TextView edit6 = findViewById(R.id.tv6b);            edit6.setTextColor(Color.YELLOW);
            TextView edit7 = findViewById(R.id.tv7b);            edit7.setTextColor(Color.YELLOW);
            TextView edit8 = findViewById(R.id.tv8b);            edit8.setTextColor(Color.YELLOW);

            Ch2.setEnabled(true);
            TrigRunA.setEnabled(true);
            TrigRunB.setEnabled(true);
        }
    }

    /**
     * Converts lsRpm and lmRpm to periods of 60000000 / rpm, stores each one big-endian in two
     * bytes, then rebuilds the Global strings from those bytes, rounded down to a multiple of 250.
     * E.g. 8000 gives 7500 = 0x1D4C, stored as 0x1D and 0x4C, which reads back as exactly 8000.
     */
    void RPMCalc(){
        int y;
        y = (60000000 / lsRpm);
        Global.Rd3[33] =(char) ((y >> 8) & 255); //StartRpm
        Global.Rd3[34] =(char) (y & 255);
        y = (60000000 / lmRpm);
        Global.Rd3[35] =(char) ((y >> 8) & 255); //MidRpm
        Global.Rd3[36] =(char) (y & 255);

        // The round trip can drift: 11000 gives a period of 5454, which reads back as 11001 and is
        // then rounded down to 11000. Each string is rewritten only when one of its two bytes is
        // nonzero.
        if((Global.Rd3[33]!=0)|(Global.Rd3[34]!=0))
            Global.LSRPM = String.format("%d", (60000000 / ((Global.Rd3[33] << 8) + Global.Rd3[34])) /250 * 250);
        if((Global.Rd3[35]!= 0)|(Global.Rd3[36]!= 0))
            Global.LMRPM = String.format("%d", (60000000 / ((Global.Rd3[35] << 8) + Global.Rd3[36])) /250 * 250);
    }

    @Override
    public void onStop() {
        // Leaving the screen ends the activity, and finish also stops Launch_Timer.
        finish();
        super.onStop();
    }

    @Override
    public void finish() {
        // Removing the callback ends the 10 ms repost loop; otherwise the runnable would keep
        // rescheduling itself.
        mHandler.removeCallbacks(Launch_Timer);
        super.finish();
    }

    /**
     * Applies only the non-default arguments: empty text and size 0 keep the view's own values,
     * bold picks Global.twB over Global.twR, and a nonzero marg_button replaces the layout params
     * with wrap-content LinearLayout params.
     */
    public void Style(int view_id, String str, float size, boolean bold, int marg_button) {
        TextView tv = findViewById(view_id);
        // A missing view is ignored, so a layout without one of the ids just skips that label.
        if (tv == null)
            return;
        if (str.length() != 0) tv.setText(str);
        if (size != 0) tv.setTextSize(size);
        if (bold) tv.setTypeface(Global.twB);
        else tv.setTypeface(Global.twR);
        if (marg_button != 0) {
            LinearLayout.LayoutParams lto = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels; e.g. marg_button 5 gives a top margin of -5 and a bottom
            // margin of 5.
            lto.setMargins(0, marg_button * -1, 0, marg_button);
            tv.setLayoutParams(lto);
            tv.invalidate();
        }
    }
}
