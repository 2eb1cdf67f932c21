/*
 * Edits three limiter settings held in the shared Global.Rd3 byte buffer and shows live readings
 * beside them. onCreate turns the stored strings Global.RET, Global.SRPM and Global.SSPD into
 * positions on three seek bars. When a drag ends while connected, the new value goes into Rd3 (or
 * Global.PIT_spd) and Global.Upload and Upload2 are raised. Two check boxes flip bits 7 and 1 of
 * Rd3[100] and, through EnableAll0 and EnableAll, swap the matching live bars for disabled mirror
 * copies. A long press on the limit label opens a dialog for typing an exact RPM, and a Handler
 * loop refreshes the readings every 10 ms until finish removes it.
 */
package com.lorrorio.ara;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class LimitersActivity extends AppCompatActivity {

    /**
     * Scratch RPM value shared by the limit bar, the start-RPM bar, the typed-entry dialog and
     * onClick; each drag start reloads it from its own bar before it is used.
     */
    int tmp1;
    /**
     * Last accepted step of whichever bar is being dragged; every move is checked against it, so
     * the bars rely on only one drag running at a time.
     */
    int originalProgress;
    SeekBar limitSeek;
    TextView limitText;
    /**
     * Disabled copy of limitSeek that shows the same step while bit 7 is clear.
     */
    SeekBar limitMirrorSeek;
    SeekBar srpmSeek;
    SeekBar srpmMirrorSeek;
    SeekBar speedSeek;
    SeekBar speedMirrorSeek;
    ProgressBar esBar;
    ProgressBar rrSpdBar;
    TextView pitStatusText;
    TextView pitStateText;
    CheckBox checkBoxBit7;
    CheckBox checkBoxBit1;
    public EditText textBox;
    public Button PosBtn;
    /**
     * Rebuilt on each long press of the limit label; the text watcher and onClick read it and
     * PosBtn from the most recent dialog.
     */
    AlertDialog dialogMRPM = null;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limiters);

        // Every call in this class passes margin 0, so Style only sets text, size and a bold or
        // regular typeface.
        Style(R.id.sn1, Global.GetString("T1401"), 16, true, 0);
        Style(R.id.sn2, Global.GetString("T1308"), 16, true, 0);
        Style(R.id.sn3, Global.GetString("T1309"), 16, true, 0);

        Style(R.id.tv0, Global.GetString("T1300"), 18, true, 0);
        Style(R.id.tv0a, Global.GetString("T1310"), 16, false, 0);
        Style(R.id.tv1a, Global.GetString("T1301"), 16, false, 0);
        Style(R.id.tv2a, Global.GetString("T1302"), 16, false, 0);
        Style(R.id.tv3a, Global.GetString("T1303"), 16, false, 0);
        Style(R.id.tv4a, Global.GetString("T1304"), 16, false, 0);
        Style(R.id.tv5a, Global.GetString("T1305"), 16, false, 0);
        Style(R.id.tv5b, Global.GetString("T0108"), 16, true, 0);
        Style(R.id.tv5c, Global.GetString("T0109"), 16, true, 0);

        Style(R.id.Phlp01, Global.GetString("T1310"), 16, false, 0);
        Style(R.id.Phlp02, Global.GetString("T1311"), 16, false, 0);
        Style(R.id.Phlp1, Global.GetString("T1301"), 16, false, 0);
        Style(R.id.Phlp2, Global.GetString("T1306"), 16, false, 0);
        Style(R.id.Phlp3, Global.GetString("T1302"), 16, false, 0);
        Style(R.id.Phlp4, Global.GetString("T1307"), 16, false, 0);

        Style(R.id.checkBox0, Global.GetString("T0218"), 16, false, 0);
        Style(R.id.checkBox, Global.GetString("T0218"), 16, false, 0);


        pitStatusText = findViewById(R.id.tv5b);
        pitStateText = findViewById(R.id.tv5c);
        // Both pit labels start grey; PIT_Timer recolours them once connected.
        pitStatusText.setTextColor(Color.GRAY);
        pitStateText.setTextColor(Color.GRAY);

        limitText = findViewById(R.id.tv00b);
        // Long press opens a numeric dialog for an exact limit between 4000 and 18000 RPM, finer
        // than the bar's 500 RPM steps.
        limitText.setOnLongClickListener(view -> {
            AlertDialog.Builder dialogEnterValue = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
            TextView title5 = new TextView(this);
            title5.setText(Global.GetString("T1308"));
            title5.setPadding(0, 30, 0, 20);
            title5.setGravity(Gravity.CENTER);
            title5.setTextColor(Color.BLACK);
            title5.setTextSize(18);
            title5.setTypeface(Global.twB);
            dialogEnterValue.setCustomTitle(title5);
            dialogEnterValue.setMessage(Global.GetString("T1312") + "\n4000 - 18000 RPM");
            dialogEnterValue.setCancelable(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(20, 0, 30, 0);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            textBox = new EditText(this);
            textBox.setGravity(Gravity.CENTER);
            textBox.setTypeface(Global.twR);
            textBox.setInputType(InputType.TYPE_CLASS_NUMBER);
            textBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only 4 or 5 digit entries are parsed: "999" or "180000" leave OK disabled,
                    // "4000" enables it, and "18001" parses but fails the range test. This runs
                    // only after show, by which time dialogMRPM and PosBtn refer to this dialog.
                    if (textBox.length() == 4 || textBox.length() == 5) {
                        try {
                            tmp1 = Integer.parseInt(textBox.getText().toString());
                        } catch (NumberFormatException e) {
                            tmp1 = 0;
                        }
                        if ((tmp1 >= 4000) && (tmp1 <= 18000)) {
                            PosBtn.setEnabled(true);
                            // OK's text colour mirrors its enabled state: blue when valid, grey
                            // when not.
                            dialogMRPM.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
                        } else {
                            PosBtn.setEnabled(false);
                            dialogMRPM.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF787878);
                        }
                    } else {
                        PosBtn.setEnabled(false);
                        dialogMRPM.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF787878);
                    }
                }
            });
            linearLayout.addView(textBox, lp);
            dialogEnterValue.setView(linearLayout);
            // OK goes to onClick, which writes the typed value; Cancel only closes the dialog.
            dialogEnterValue.setPositiveButton(Global.GetString("T0114"), this::onClick)
                    .setNegativeButton(Global.GetString("T0115"), (dialog, which) -> dialog.cancel());
            dialogMRPM = dialogEnterValue.create();
            dialogMRPM.show();
            // Overrides the builder's cancelable flag after show, so back and outside taps leave
            // the dialog open and only Cancel or OK closes it.
            dialogMRPM.setCancelable(false);
            dialogMRPM.setCanceledOnTouchOutside(false);
            Objects.requireNonNull(dialogMRPM.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The Holo title divider is looked up by name and may not exist, hence the null check.
            View dividerView = dialogMRPM.findViewById(dialogMRPM.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
            if (dividerView != null) {
                dividerView.setBackgroundColor(Color.TRANSPARENT);
            }
            dialogMRPM.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF787878);
            dialogMRPM.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
            dialogMRPM.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Global.twR);
            dialogMRPM.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);
            dialogMRPM.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFF007AFF);
            dialogMRPM.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(18);
            dialogMRPM.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(Global.twR);
            dialogMRPM.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.messagebutton_background);
            PosBtn = dialogMRPM.getButton(DialogInterface.BUTTON_POSITIVE);
            // OK starts disabled and only the watcher enables it, for values from 4000 to 18000,
            // so onClick runs with a value in that range.
            PosBtn.setEnabled(false);
            textBox.requestFocus();
            dialogMRPM.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            TextView msgTxt = dialogMRPM.findViewById(android.R.id.message);
            if (msgTxt != null) {
                msgTxt.setGravity(Gravity.CENTER);
                msgTxt.setTextSize(16);
                msgTxt.setTypeface(Global.twR);
            }
            return false;
        });

        limitSeek = findViewById(R.id.tv0c);
        if (limitSeek != null) {
            // 28 steps of 500 RPM span 4000 to 18000 (4000 + 28 * 500).
            limitSeek.setMax(28);
        }
        try {
            // A missing or non-numeric Global.RET falls back to 15000, shown as step (15000 -
            // 4000) / 500 = 22.
            tmp1 = Integer.parseInt(Global.RET);
        } catch (NumberFormatException n) {
            tmp1 = 15000;
        }
        Style(R.id.tv00b, tmp1 + " " + Global.GetString("T0102"), 16, true, 0);
        // Values between steps round down, e.g. 15250 gives step 22 while the label shows 15250.
        limitSeek.setProgress((tmp1 - 4000) / 500);
        limitSeek.invalidate();
        limitMirrorSeek = findViewById(R.id.tv0x);
        if (limitMirrorSeek != null) {
            limitMirrorSeek.setMax(28);
        }
        limitMirrorSeek.setProgress((tmp1 - 4000) / 500);
        // The mirror only displays; EnableAll0 shows it instead of limitSeek when bit 7 is clear.
        limitMirrorSeek.setEnabled(false);
        // The listener is attached after the initial setProgress, so loading the stored value
        // fires no callback and flags no upload.
        limitSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                // Remember the position where the drag started. onProgressChanged rejects moves
                // more than 5 steps away from it. tmp1 is shared, so it is taken from this bar.
                originalProgress = limitSeek.getProgress();
                // Example: step 22 gives 4000 + 22 * 500 = 15000.
                tmp1 = 4000 + (originalProgress * 500);
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int Prog, boolean fromUser) {
                if (fromUser) {
                    // A move of more than 5 steps (2500 RPM) from the last accepted step snaps
                    // back, e.g. from 22 a jump to 28 is undone; the snap-back arrives as a
                    // non-user change, which this bar ignores.
                    if ((Prog > originalProgress + 5) || (Prog < originalProgress - 5)) {
                        limitSeek.setProgress(originalProgress);
                    } else {
                        // Each accepted step becomes the new reference, so a slow drag can still
                        // cross the whole range.
                        originalProgress = Prog;
                        tmp1 = 4000 + (originalProgress * 500);
                        limitMirrorSeek.setProgress(originalProgress);
                        Style(R.id.tv00b, tmp1 + " " + Global.GetString("T0102"), 16, true, 0);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // While disconnected the value is only shown; nothing goes into Rd3 and no upload
                // is flagged.
                if (!Global.Connected) return;
                // The stored value is 60000000 / RPM as a big-endian 16-bit pair: 15000 RPM gives
                // 4000 = 0x0FA0, so Rd3[231] = 0x0F and Rd3[232] = 0xA0; 4000 RPM gives 15000,
                // still below 0x10000.
                int period = 60000000 / tmp1;
                Global.Rd3[231] = (char) ((period >> 8) & 0xFF);
                Global.Rd3[232] = (char) (period & 0xFF);
                Global.Upload = true;
                Global.Upload2 = true;
            }
        });

        srpmSeek = findViewById(R.id.tv1c);
        if (srpmSeek != null) {
            // 35 steps of 100 RPM span 1500 to 5000; the fallback 1500 is step 0.
            srpmSeek.setMax(35);
        }
        try {
            tmp1 = Integer.parseInt(Global.SRPM);
        } catch (NumberFormatException n) {
            tmp1 = 1500;
        }
        Style(R.id.tv1b, tmp1 + " " + Global.GetString("T0102"), 16, true, 0);
        // e.g. 2500 RPM gives step (2500 - 1500) / 100 = 10.
        srpmSeek.setProgress((tmp1 - 1500) / 100);
        srpmSeek.invalidate();
        srpmMirrorSeek = findViewById(R.id.tv1x);
        if (srpmMirrorSeek != null) {
            srpmMirrorSeek.setMax(35);
        }
        srpmMirrorSeek.setProgress((tmp1 - 1500) / 100);
        srpmMirrorSeek.setEnabled(false);
        srpmSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                originalProgress = srpmSeek.getProgress();
                tmp1 = 1500 + (originalProgress * 100);
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int Prog, boolean fromUser) {
                if (fromUser) {
                    // Same 5-step limit as the limit bar (here 500 RPM); the return skips this
                    // update, and the snap-back's own non-user callback then redraws label and
                    // mirror from originalProgress.
                    if ((Prog > originalProgress + 5) || (Prog < originalProgress - 5)) {
                        srpmSeek.setProgress(originalProgress);
                        return;
                    }
                    originalProgress = Prog;
                }
                // Non-user changes also reach this line and use originalProgress, not Prog.
                tmp1 = 1500 + (originalProgress * 100);
                srpmMirrorSeek.setProgress(originalProgress);
                Style(R.id.tv1b, tmp1 + " " + Global.GetString("T0102"), 16, true, 0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!Global.Connected) return;
                // 60000000 / RPM again: at 1500 RPM that is 40000 = 0x9C40, split into Rd3[238] =
                // 0x9C and Rd3[239] = 0x40.
                int period = 60000000 / tmp1;
                Global.Rd3[238] = (char) ((period >> 8) & 0xFF);
                Global.Rd3[239] = (char) (period & 0xFF);
                Global.Upload = true;
                Global.Upload2 = true;
            }
        });

        speedSeek = findViewById(R.id.tv2c);
        if (speedSeek != null) {
            // 70 steps of 2 span 20 to 160; the unit label follows Global.Kmh1.
            speedSeek.setMax(70);
        }
        try {
            // Unlike the RPM bars, this value lives in the shared Global.PIT_spd rather than tmp1.
            Global.PIT_spd = Integer.parseInt(Global.SSPD);
        } catch (NumberFormatException n) {
            Global.PIT_spd = 20;
        }
        if (Global.Kmh1 == 1) {
            Style(R.id.tv2b, Global.PIT_spd + " " + Global.GetString("T0106"), 16, true, 0);
        } else {
            Style(R.id.tv2b, Global.PIT_spd + " " + Global.GetString("T0125"), 16, true, 0);
        }
        // e.g. 60 gives step (60 - 20) / 2 = 20; an odd value such as 61 also lands on step 20.
        speedSeek.setProgress((Global.PIT_spd - 20) / 2);
        speedSeek.invalidate();
        speedMirrorSeek = findViewById(R.id.tv2x);
        if (speedMirrorSeek != null) {
            speedMirrorSeek.setMax(70);
        }
        speedMirrorSeek.setProgress((Global.PIT_spd - 20) / 2);
        speedMirrorSeek.setEnabled(false);
        speedSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                originalProgress = speedSeek.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int Prog, boolean fromUser) {
                if (fromUser) {
                    // Speed allows up to 10 steps (20 units) per move before snapping back.
                    if ((Prog > originalProgress + 10) || (Prog < originalProgress - 10)) {
                        speedSeek.setProgress(originalProgress);
                        return;
                    }
                    originalProgress = Prog;
                }
                // e.g. step 20 gives 20 + 20 * 2 = 60.
                Global.PIT_spd = 20 + (originalProgress * 2);
                speedMirrorSeek.setProgress(originalProgress);
                if (Global.Kmh1 == 1) {
                    Style(R.id.tv2b, Global.PIT_spd + " " + Global.GetString("T0106"), 16, true, 0);
                } else {
                    Style(R.id.tv2b, Global.PIT_spd + " " + Global.GetString("T0125"), 16, true, 0);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!Global.Connected) return;
                // No bytes are written here; Global.PIT_SpdCalc is called with PIT_spd already set
                // by onProgressChanged.
                Global.PIT_SpdCalc();
                Global.Upload = true;
                Global.Upload2 = true;
            }
        });

        esBar = findViewById(R.id.tv3c);
        if (esBar != null) {
            // Read-only gauges filled by PIT_Timer; ProgressBar clamps readings above 18000 or 300
            // to full.
            esBar.setMax(18000);
        }
        rrSpdBar = findViewById(R.id.tv4c);
        if (rrSpdBar != null) {
            rrSpdBar.setMax(300);
        }

        checkBoxBit7 = findViewById(R.id.checkBox0);

        // Bit 7 (0x80) of Rd3[100] switches the limit bar; the box is set before its listener
        // exists, so loading flags no upload.
        if ((Global.Rd3[100] & 0x80) == 0x80) {
            checkBoxBit7.setChecked(true);
            EnableAll0(true);
        } else {
            checkBoxBit7.setChecked(false);
            EnableAll0(false);
        }
        checkBoxBit7.setOnCheckedChangeListener((compoundButton, b) -> {
            // The box's new state b is not used: the current bit picks the branch, so subtracting
            // or adding 0x80 clears or sets only that bit with no carry, and setChecked then
            // forces the box to match.
            if ((Global.Rd3[100] & 0x80) == 0x80) {
                Global.Rd3[100] = (char) (Global.Rd3[100] - 0x80);
                checkBoxBit7.setChecked(false);
                Global.Upload = true;
                Global.Upload2 = true;
                EnableAll0(false);
            } else {
                Global.Rd3[100] = (char) (Global.Rd3[100] + 0x80);
                checkBoxBit7.setChecked(true);
                Global.Upload = true;
                Global.Upload2 = true;
                EnableAll0(true);
            }
        });

        checkBoxBit1 = findViewById(R.id.checkBox);

        // Bit 1 (0x02) of the same byte switches the start-RPM and speed bars together, toggled by
        // the same rule as bit 7.
        if ((Global.Rd3[100] & 0x02) == 2) {
            checkBoxBit1.setChecked(true);
            EnableAll(true);
        } else {
            checkBoxBit1.setChecked(false);
            EnableAll(false);
        }
        checkBoxBit1.setOnCheckedChangeListener((compoundButton, b) -> {
            if ((Global.Rd3[100] & 0x02) == 2) {
                Global.Rd3[100] = (char) (Global.Rd3[100] - 2);
                checkBoxBit1.setChecked(false);
                Global.Upload = true;
                Global.Upload2 = true;
                EnableAll(false);
            } else {
                Global.Rd3[100] = (char) (Global.Rd3[100] + 2);
                checkBoxBit1.setChecked(true);
                Global.Upload = true;
                Global.Upload2 = true;
                EnableAll(true);
            }
        });

        // Shown once at start when there is no connection; the bars still move, but no drag end
        // writes anything.
        if (!Global.Connected) {
            AlertDialog.Builder dialog2 = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
            TextView title3 = new TextView(this);
            title3.setText(Global.GetString("T0265"));
            title3.setPadding(0, 30, 0, 0);
            title3.setGravity(Gravity.CENTER);
            title3.setTextColor(Color.BLACK);
            title3.setTextSize(18);
            title3.setTypeface(Global.twB);

            dialog2.setCustomTitle(title3);
            dialog2.setMessage(Global.GetString("T1451"));
            dialog2.setCancelable(false);
            dialog2.setPositiveButton(Global.GetString("T0114"), (dialog1, which) -> dialog1.cancel());
            AlertDialog dialog = dialog2.create();
            dialog.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View dividerView1 = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
            if (dividerView1 != null) {
                dividerView1.setBackgroundColor(Color.TRANSPARENT);
            }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Global.twR);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);

        }

        // Created on the thread running onCreate, so PIT_Timer runs on the UI thread; the first
        // run is posted at once.
        mHandler = new Handler();
        mHandler.post(PIT_Timer);
    }

    private final Runnable PIT_Timer = new Runnable() {

        public void run() {
            try {
                // Reposting first keeps the 10 ms loop alive even when a later step throws, since
                // the catch only logs.
                mHandler.postDelayed(this, 10);

                // While disconnected, the readouts and gauges keep their last values.
                if (Global.Connected) {
                    Style(R.id.tv3b, Global.ES + " " + Global.GetString("T0102"), 16, true, 0);
                    if (Global.Kmh1 == 1) {
                        Style(R.id.tv4b, Global.RrSpd + " " + Global.GetString("T0106"), 16, true, 0);
                    } else {
                        Style(R.id.tv4b, Global.RrSpd + " " + Global.GetString("T0125"), 16, true, 0);
                    }
                    // A non-numeric Global.ES or RrSpd leaves its gauge at 0 while the label still
                    // shows the raw string.
                    int tmp3 = 0;
                    try {
                        tmp3 = Integer.parseInt(Global.ES);
                    } catch (NumberFormatException ignored) {
                    }
                    esBar.setProgress(tmp3);

                    tmp3 = 0;
                    try {
                        tmp3 = Integer.parseInt(Global.RrSpd);
                    } catch (NumberFormatException ignored) {
                    }
                    rrSpdBar.setProgress(tmp3);

                    // PITswARAOFF greys both labels; otherwise a PIT value other than the T0104
                    // string lights the status label, and a matching one lights the state label.
                    if (Global.PITswARAOFF) {
                        pitStatusText.setTextColor(Color.GRAY);
                        pitStateText.setTextColor(Color.GRAY);
                    } else if (!Global.PIT.equalsIgnoreCase(Global.GetString("T0104"))) {
                        pitStatusText.setTextColor(Color.YELLOW);
                        pitStateText.setTextColor(Color.GRAY);
                    } else {
                        pitStatusText.setTextColor(Color.GRAY);
                        pitStateText.setTextColor(Color.YELLOW);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While disconnected, every event except the first press has its x replaced by 1 before it
        // reaches the views; the press itself passes unchanged.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            if (!Global.Connected) ev.setLocation(1, ev.getY());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Bit 1 view switch: shows either the live start-RPM and speed bars with yellow values, or
     * their disabled mirrors with grey values.
     */
    void EnableAll(boolean enable) {
        if (!enable) {
            srpmSeek.setVisibility(View.GONE);
            srpmMirrorSeek.setVisibility(View.VISIBLE);
            speedSeek.setVisibility(View.GONE);
            speedMirrorSeek.setVisibility(View.VISIBLE);

            TextView tmpTxt = findViewById(R.id.tv1b);
            tmpTxt.setTextColor(Color.GRAY);
            tmpTxt = findViewById(R.id.tv2b);
            tmpTxt.setTextColor(Color.GRAY);
        } else {
            srpmSeek.setVisibility(View.VISIBLE);
            srpmMirrorSeek.setVisibility(View.GONE);
            speedSeek.setVisibility(View.VISIBLE);
            speedMirrorSeek.setVisibility(View.GONE);

            TextView tmpTxt = findViewById(R.id.tv1b);
            tmpTxt.setTextColor(Color.YELLOW);
            tmpTxt = findViewById(R.id.tv2b);
            tmpTxt.setTextColor(Color.YELLOW);
        }
    }

    /**
     * Bit 7 view switch for the limit bar; disabling the label also blocks its long-press dialog,
     * since disabled views take no clicks.
     */
    void EnableAll0(boolean enable) {
        if (!enable) {
            limitSeek.setVisibility(View.GONE);
            limitMirrorSeek.setVisibility(View.VISIBLE);
            TextView tmpTxt = findViewById(R.id.tv00b);
            tmpTxt.setTextColor(Color.GRAY);
            tmpTxt.setEnabled(false);
        } else {
            limitSeek.setVisibility(View.VISIBLE);
            limitMirrorSeek.setVisibility(View.GONE);
            TextView tmpTxt = findViewById(R.id.tv00b);
            tmpTxt.setTextColor(Color.YELLOW);
            tmpTxt.setEnabled(true);
        }
    }

    @Override
    public void onStop() {
        // Leaving the screen closes it, and finish then stops the timer loop.
        finish();
        super.onStop();
    }

    @Override
    public void finish() {
        // Without this the Handler would keep reposting PIT_Timer every 10 ms after the activity
        // is gone.
        mHandler.removeCallbacks(PIT_Timer);
        super.finish();
    }

    /**
     * Zero or empty arguments keep the current setting, and a null view (id not in this layout) is
     * ignored. A non-zero margin replaces the layout params with LinearLayout ones, e.g. margin 5
     * gives top -5 and bottom 5.
     */
    public void Style(int Res, String Text, float size, boolean bold, int margin) {
        TextView tmpTxt = findViewById(Res);
        if (tmpTxt == null) return;
        if (Text.length() != 0) tmpTxt.setText(Text);
        if (size != 0) tmpTxt.setTextSize(size);
        if (bold) tmpTxt.setTypeface(Global.twB);
        else tmpTxt.setTypeface(Global.twR);
        if (margin != 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, margin * -1, 0, margin);
            tmpTxt.setLayoutParams(params);
            tmpTxt.invalidate();
        }
    }

    private void onClick(DialogInterface dialog, int which) {
        try {
            // OK is enabled only for 4000 to 18000, so this parse normally yields a value in that
            // range.
            tmp1 = Integer.parseInt(textBox.getText().toString());
        } catch (NumberFormatException e) {
            tmp1 = 0;
        }
        // Rounds down to a multiple of 50, e.g. 15075 becomes 15050, giving 60000000 / 15050 =
        // 3986 = 0x0F92.
        tmp1 = (tmp1 / 50) * 50;
        int period = 60000000 / tmp1;
        Global.Rd3[231] = (char) ((period >> 8) & 0xFF);
        Global.Rd3[232] = (char) (period & 0xFF);
        Global.Upload = true;
        Global.Upload2 = true;
        // The bars drop to the lower 500 RPM step, 22 for 15050; limitSeek's listener ignores this
        // non-user change, so the exact value set on the label below stays.
        limitSeek.setProgress((tmp1 - 4000) / 500);
        limitMirrorSeek.setProgress((tmp1 - 4000) / 500);
        limitText.setText(tmp1 + " " + Global.GetString("T0102"));
        dialog.cancel();
    }

}
