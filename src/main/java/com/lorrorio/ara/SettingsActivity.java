/*
 * Builds a settings screen that shows values kept in Global, mostly bytes of the Global.Rd3 char
 * array, and lets the user change them through numeric fields, paired radio buttons, two-state
 * buttons, a check box and a seek bar. onCreate looks up each view, labels it through Style with
 * Global.GetString text, restores its state from Global, and attaches listeners. Each accepted
 * change is written into Rd3, after which Global.Upload and Global.Upload2 are raised. Numeric
 * fields commit only when they lose focus and only inside a fixed range, and ShowEditText then
 * redraws the fields from Rd3. A Handler runs SettingsTimer every 10 ms to measure field positions
 * once, scroll a focused field clear of the soft keyboard, and count down ImmTimer before dropping
 * focus and hiding the keyboard. CalcSpeed rebuilds the speed tables in Rd3 from Global.SpdRr and
 * the configured speeds.
 */
package com.lorrorio.ara;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

/**
 * All listeners and the SettingsTimer runnable run on the main thread, because the no-argument
 * Handler is created inside onCreate and binds to that thread's looper. So the shared int fields
 * below are read and written without locking.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * The Sw fields form four pairs of buttons used as two-way switches through setSelected.
     * Touching one member of a pair selects it and deselects its partner. Sw1 holds bit 0x08 of
     * Rd3[100], Sw2 holds bit 0x10, Sw3 follows Global.PITswARAOFF, and Sw8 follows Global.DRY.
     */
    Button Sw1a;
    Button Sw1b;
    Button Sw2a;
    Button Sw2b;
    Button Sw3a;
    Button Sw3b;
    Button Sw8a;
    Button Sw8b;
    /**
     * After onCreate sets its maximum the range is 0 to 10. The raw step is written to Rd3[119],
     * and the label shows ten times the step.
     */
    SeekBar PWM;

    /**
     * Tx7 is the sn6 label, whose text switches between the T1416 and T1430 strings together with
     * the Sw3 pair. Tx8, hlp19 and hlp20 are shown only while Global.PITswARAOFF is true.
     */
    TextView Tx7;
    TextView Tx8;
    TextView hlp19;
    TextView hlp20;

    /**
     * Rb1 to Rb3 show Rd3[107], Rb4 to Rb6 show Rd3[108], Rb7 and Rb8 show Global.PPR, and Rb9 and
     * Rb10 show Rd3[112]. Rb11 and Rb12 show Global.Kmh1, and Rb13 and Rb14 show bit 0x04 of
     * Rd3[120]. No RadioGroup links them, so each click handler sets the checked state and text
     * colour of every member of its set by hand, with yellow marking the chosen one.
     */
    RadioButton Rb1;
    RadioButton Rb2;
    RadioButton Rb3;
    RadioButton Rb4;
    RadioButton Rb5;
    RadioButton Rb6;
    RadioButton Rb7;
    RadioButton Rb8;
    RadioButton Rb9;
    RadioButton Rb10;
    RadioButton Rb11;
    RadioButton Rb12;
    RadioButton Rb13;
    RadioButton Rb14;

    /**
     * This is the content view. SettingsTimer and AutoScroll read its bottom edge, so they can see
     * the window shrink when the soft keyboard opens.
     */
    View activityRootView;
    ScrollView RPMSetupScroll;

    /**
     * This check box is enabled only while Global.WiFiName has at least three characters. Checking
     * it copies that name into Global.iLEName, and the change then has to be confirmed.
     */
    CheckBox iLE;

    private Handler mHandler;

    /**
     * ImmTimer is a countdown in 10 ms timer ticks, and 0 means idle. Setting it to 10 schedules
     * the clearing of focus and hiding of the keyboard about 100 ms later. A new touch on a field
     * sets it back to 0, which cancels the pending hide.
     */
    int ImmTimer;
    /**
     * Run counts the timer ticks to wait before measuring field positions. It starts at 10 so that
     * layout has about 100 ms to settle. Once it reaches 0 it stays there, and the timer then
     * switches to auto-scrolling.
     */
    int Run=10;
    /**
     * SizeY holds the root view's bottom edge as last measured. AutoScroll replaces it on each
     * call and compares the old and new values to detect the keyboard opening.
     */
    int SizeY;
    /**
     * typed is scratch space shared by all numeric focus listeners. Each listener sets it before
     * it reads it, so no value carries over between fields.
     */
    int typed;
    /**
     * originalProgress is the seek bar step the user may move away from by at most two steps per
     * change. It also drives the label.
     */
    int originalProgress;
    /**
     * SaveScrollPos is the scroll offset taken just before AutoScroll moves the view. It is
     * restored when ImmTimer hides the keyboard, but only if ChangeScrollPos shows that a move
     * happened.
     */
    int SaveScrollPos;

    boolean ChangeScrollPos = false;

    /**
     * The Wi-Fi and iLE confirmation dialogs are built once in onCreate and shown again on each
     * later change. The wizard dialog is built only when ShowWizardWarning runs.
     */
    AlertDialog dialogWarning = null;
    AlertDialog dialogWarningiLE = null;
    AlertDialog dialogWarningWizard = null;

    /**
     * Tx1 to Tx6 are numeric fields backed by Rd3 bytes, and Tx9 holds the Wi-Fi name.
     * ChatEditText provides the setKeyImeChangeListener hook used to react to the back key while
     * the keyboard is open.
     */
    ChatEditText Tx1;
    ChatEditText Tx2;
    ChatEditText Tx3;
    ChatEditText Tx4;
    ChatEditText Tx5;
    ChatEditText Tx6;
    ChatEditText Tx9;

    Intent Calibintent;

    /**
     * These hold the last confirmed names. The negative buttons of the two confirmation dialogs
     * roll Global back to them, and the positive buttons move them forward.
     */
    String LastWifiName;
    String LastiLEName;

    /**
     * location is scratch space for getLocationInWindow. loc keeps each field's window y position,
     * indexed by the field's number: slots 1 to 6 and 9 are filled.
     */
    final int[] location = new int[2];
    final int[] loc = new int[20];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Created once here and reused by the Rb3 and Rb6 handlers, which set Global.CalibWheel
        // before starting it.
        Calibintent = new Intent(this, WSSCalibActivity.class);

        // Style sets a view's text, size and typeface, and returns quietly if the id is missing
        // from this layout. A true bold flag picks Global.twB, otherwise Global.twR. The last
        // argument 0 leaves the layout margins alone.
        Style(R.id.sn0, Global.GetString("T1400"), 18, true, 0);
        Style(R.id.sn1, Global.GetString("T1401"), 16, true, 0);
        Style(R.id.sn2, Global.GetString("T1402"), 16, true, 0);
        Style(R.id.sn3, Global.GetString("T1403"), 16, true, 0);
        Style(R.id.sn4, Global.GetString("T1404"), 16, true, 0);
        Style(R.id.textView, Global.GetString("T1406"), 14, false, 0);
        Style(R.id.textView1, Global.GetString("T1407"), 14, false, 0);
        Style(R.id.textView2, Global.GetString("T1408"), 14, false, 0);

        Style(R.id.sn9, Global.GetString("T1438"), 14, false, 0);
        Style(R.id.iLEFunc, Global.GetString("T1445"), 14, false, 0);

        Style(R.id.PWMa, Global.GetString("T1433"), 14, false, 0);

        Style(R.id.radioButton1a, Global.GetString("T1409"), 14, true, 0);
        Style(R.id.radioButton2a, Global.GetString("T1410"), 14, true, 0);
        Style(R.id.radioButton3a, Global.GetString("T1411"), 14, true, 0);
        Style(R.id.textView3, Global.GetString("T1406"), 14, false, 0);
        Style(R.id.textView4, Global.GetString("T1407"), 14, false, 0);
        Style(R.id.textView7, Global.GetString("T1408"), 14, false, 0);

        Style(R.id.radioButton1b, Global.GetString("T1409"), 14, true, 0);
        Style(R.id.radioButton2b, Global.GetString("T1410"), 14, true, 0);
        Style(R.id.radioButton3b, Global.GetString("T1411"), 14, true, 0);

        Style(R.id.textView9a, Global.GetString("T1412"), 14, false, 0);
        Style(R.id.radioButton9b, Global.GetString("T1426"), 14, true, 0);
        Style(R.id.radioButton9c, Global.GetString("T1427"), 14, true, 0);

        Style(R.id.textView10a, Global.GetString("T1428"), 14, false, 0);
        Style(R.id.radioButton10b, Global.GetString("T0106"), 14, true, 0);
        Style(R.id.radioButton10c, Global.GetString("T0125"), 14, true, 0);

        Style(R.id.textView5, Global.GetString("T1413"), 14, false, 0);
        Style(R.id.textView6, Global.GetString("T1414"), 14, false, 0);
        Style(R.id.textView8a, Global.GetString("T1405"), 14, false, 0);

        Style(R.id.gyujta, Global.GetString("T1447"), 14, false, 0);
        Style(R.id.gyujtb, Global.GetString("T0127"), 14, true, 0);
        Style(R.id.gyujtc, Global.GetString("T0128"), 14, true, 0);

        Style(R.id.sn5, Global.GetString("T1415"), 14, false, 0);
        Style(R.id.sn5a, Global.GetString("T0119"), 16, true, 0);
        Style(R.id.sn5b, Global.GetString("T0120"), 16, true, 0);

        Style(R.id.sn6a, Global.GetString("T0119"), 16, true, 0);
        Style(R.id.sn6b, Global.GetString("T0120"), 16, true, 0);

        Style(R.id.sn7, Global.GetString("T1429"), 14, false, 0);
        Style(R.id.sn7a, Global.GetString("T1431"), 16, true, 0);
        Style(R.id.sn7b, Global.GetString("T1432"), 16, true, 0);

        Style(R.id.sn8, Global.GetString("T1434"), 14, false, 0);
        Style(R.id.sn8a, Global.GetString("T1435"), 16, true, 0);
        Style(R.id.sn8b, Global.GetString("T1436"), 16, true, 0);

        Style(R.id.Shlp1, Global.GetString("T1405"), 14, false, 0);
        Style(R.id.Shlp2, Global.GetString("T1417"), 14, false, 0);
        Style(R.id.Shlp25, Global.GetString("T1447"), 14, false, 0);
        Style(R.id.Shlp26, Global.GetString("T1448"), 14, false, 0);
        Style(R.id.Shlp21, Global.GetString("T1438"), 14, false, 0);
        Style(R.id.Shlp22, Global.GetString("T1441"), 14, false, 0);
        Style(R.id.Shlp23, Global.GetString("T1445"), 14, false, 0);
        Style(R.id.Shlp24, Global.GetString("T1446"), 14, false, 0);
        Style(R.id.Shlp3, Global.GetString("T1406"), 14, false, 0);
        Style(R.id.Shlp4, Global.GetString("T1418"), 14, false, 0);
        Style(R.id.Shlp5, Global.GetString("T1407"), 14, false, 0);
        Style(R.id.Shlp6, Global.GetString("T1419"), 14, false, 0);
        Style(R.id.Shlp7, Global.GetString("T1408"), 14, false, 0);
        Style(R.id.Shlp8, Global.GetString("T1420"), 14, false, 0);
        Style(R.id.Shlp9, Global.GetString("T1412"), 14, false, 0);
        Style(R.id.Shlp10, Global.GetString("T1421"), 14, false, 0);
        Style(R.id.Shlp11, Global.GetString("T1413"), 14, false, 0);
        Style(R.id.Shlp12, Global.GetString("T1422"), 14, false, 0);
        Style(R.id.Shlp13, Global.GetString("T1414"), 14, false, 0);
        Style(R.id.Shlp14, Global.GetString("T1423"), 14, false, 0);
        Style(R.id.Shlp15, Global.GetString("T1415"), 14, false, 0);
        Style(R.id.Shlp16, Global.GetString("T1424"), 14, false, 0);
        // These views are looked up before the PITswARAOFF branch below because that branch sets
        // their visibility. Sw8a and Sw8b are looked up again further down, with the same ids,
        // before their listeners are attached.
        hlp19 = findViewById(R.id.Shlp19);
        hlp20 = findViewById(R.id.Shlp20);
        Tx8 = findViewById(R.id.sn8);
        Sw8a = findViewById(R.id.sn8a);
        Sw8b = findViewById(R.id.sn8b);
        Style(R.id.Shlp27, Global.GetString("T1429"), 14, false, 0);
        Style(R.id.Shlp28, Global.GetString("T1449"), 14, false, 0);
        // The sn6 and Shlp17 texts and the visibility of the Sw8 row follow Global.PITswARAOFF.
        // The Sw3 block further down repeats this so that a touch there can flip the same views.
        if (Global.PITswARAOFF) {
            Style(R.id.sn6, Global.GetString("T1430"), 14, false, 0);
            Style(R.id.Shlp17, Global.GetString("T1430"), 14, false, 0);
            hlp19.setVisibility(View.VISIBLE);
            hlp20.setVisibility(View.VISIBLE);
            Tx8.setVisibility(View.VISIBLE);
            Sw8a.setVisibility(View.VISIBLE);
            Sw8b.setVisibility(View.VISIBLE);
        } else {
            Style(R.id.sn6, Global.GetString("T1416"), 14, false, 0);
            Style(R.id.Shlp17, Global.GetString("T1416"), 14, false, 0);
            hlp19.setVisibility(View.GONE);
            hlp20.setVisibility(View.GONE);
            Tx8.setVisibility(View.GONE);
            Sw8a.setVisibility(View.GONE);
            Sw8b.setVisibility(View.GONE);
        }
        Style(R.id.Shlp18, Global.GetString("T1425"), 14, false, 0);
        Style(R.id.Shlp19, Global.GetString("T1434"), 14, false, 0);
        Style(R.id.Shlp20, Global.GetString("T1437"), 14, false, 0);


        // Each Global string setting is turned into an int, with a fallback when it is not a whole
        // number. For example, an ASPDL of "" or "x" gives AW_spdmin 5, and an unparsable LSPD
        // gives LNC_spd 20.
        try {
            Global.AW_spdmin = Integer.parseInt(Global.ASPDL);
        } catch (NumberFormatException e) {
            Global.AW_spdmin = 5;
        }
        try {
            Global.AW_slipmin = Integer.parseInt(Global.ADIFFL);
        } catch (NumberFormatException e) {
            Global.AW_slipmin = 5;
        }
        try {
            Global.LNC_spd = Integer.parseInt(Global.LSPD);
        } catch (NumberFormatException e) {
            Global.LNC_spd = 20;
        }
        try {
            Global.PIT_spd = Integer.parseInt(Global.SSPD);
        } catch (NumberFormatException e) {
            Global.PIT_spd = 20;
        }

        PWM = findViewById(R.id.PWMc);
        if (PWM != null) PWM.setMax(10);
        // Global.PWM is parsed the same way. Anything unparsable becomes 10, the seek bar's top
        // step.
        try {
            originalProgress = Integer.parseInt(Global.PWM);
        } catch (NumberFormatException e) {
            originalProgress = 10;
        }
        // The label has three cases. Step 0 shows the T0104 string and step 10 shows T0113. Any
        // step in between shows the step times ten followed by T0112, so step 3 shows "30 " plus
        // that string.
        if (originalProgress == 0) Style(R.id.PWMb, Global.GetString("T0104"), 16, true, 0);
        else if (originalProgress == 10) Style(R.id.PWMb, Global.GetString("T0113"), 16, true, 0);
        else Style(R.id.PWMb, (originalProgress * 10) + " " + Global.GetString("T0112"), 16, true, 0);
        PWM.setProgress(originalProgress);
        PWM.invalidate();
        // When setProgress is called from inside this listener, onProgressChanged runs again with
        // fromUser false. That call only redraws the label from originalProgress.
        PWM.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // A user move of more than two steps is undone. With originalProgress 5, a
                    // drag to 8 snaps back to 5, while a drag to 7 is kept and 7 becomes the new
                    // baseline, so a slow drag can still walk across the whole range.
                    if ((progress > originalProgress + 2) ||
                            (progress < originalProgress - 2)) {
                        PWM.setProgress(originalProgress);
                        return;
                    }
                    originalProgress = progress;
                }
                if (originalProgress == 0) Style(R.id.PWMb, Global.GetString("T0104"), 16, true, 0);
                else if (originalProgress == 10) Style(R.id.PWMb, Global.GetString("T0113"), 16, true, 0);
                else Style(R.id.PWMb, (originalProgress * 10) + " " + Global.GetString("T0112"), 16, true, 0);
            }

            // The baseline is reset to the current step when a drag starts, so the two-step limit
            // counts from where the thumb was picked up.
            public void onStartTrackingTouch(SeekBar seekBar) {
                originalProgress = PWM.getProgress();
            }

            // Rd3[119] and the upload flags change only when the drag ends while connected. Moving
            // the bar while disconnected changes only the display.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!Global.Connected) return;
                Global.Rd3[119] = (char) originalProgress;
                Global.Upload = true;
                Global.Upload2 = true;
            }
        });

        Tx1 = findViewById(R.id.editText);
        // Returning false from onCreateActionMode stops the copy/paste action mode from starting.
        // Together with the two calls below, this leaves no text selection on the field.
        Tx1.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        Tx1.setLongClickable(false);
        Tx1.setTextIsSelectable(false);
        // The touch listener returns false, so the EditText's own touch handling still runs. While
        // disconnected, the down event skips the explicit requestFocus and the ImmTimer reset. The
        // up event is handled either way.
        Tx1.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Global.Connected) return false;
                ImmTimer = 0;
                Tx1.requestFocus();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ImmTimer = 0;
                // Setting the selection is posted so that it runs after the view's own handling of
                // this up event has placed the cursor. The cursor therefore always ends after the
                // last digit.
                Tx1.post(() -> Tx1.setSelection(Tx1.getText().length()));
            }
            return false;
        });
        // Values are committed only when focus is lost. An IME action, the back key and the
        // ImmTimer countdown all clear focus, and each of them reaches this listener.
        Tx1.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) return;
            ImmTimer = 10;
            // An empty field yields 0, which is below the lower bound of every numeric field.
            // Clearing a field therefore reverts it to the stored value through ShowEditText.
            if (Tx1.length() == 0) typed = 0;
            else typed = Integer.parseInt(String.valueOf(Tx1.getText()));
            // Only 4 to 90 is accepted, and it is stored as one byte in Rd3[109]. A value outside
            // the range is dropped, and ShowEditText puts the stored byte back into the field.
            if ((typed >= 4) && (typed <= 90)) {
                try {
                    Global.Rd3[109] = (char) (typed & 0x00FF);
                } catch (NumberFormatException e) {
                    return;
                }
                // ChangeSpd runs after the Rd3 write, so the Global recalculations it calls run
                // with the new byte in place.
                ChangeSpd();
                // Each accepted field edit also zeroes Global.WizardCalib and Rd3[40] before the
                // upload flags are raised.
                Global.WizardCalib = 0;
                Global.Rd3[40] = 0;
                Global.Upload = true;
                Global.Upload2 = true;
                ShowEditText();
            } else {
                ShowEditText();
            }
        });
        // Any editor action just clears focus, which hands the commit to the focus listener above.
        // Returning true consumes the action.
        Tx1.setOnEditorActionListener((v, actionId, event) -> {
            Tx1.clearFocus();
            return true;
        });
        // Pressing back while the keyboard is up also clears focus, so dismissing the keyboard
        // commits or reverts the value as well.
        Tx1.setKeyImeChangeListener((keyCode, event) -> {
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
                Tx1.clearFocus();
        });

        // Tx2 follows the Tx1 pattern. Its accepted range is 1000 to 2500, and the value is stored
        // as two bytes in Rd3[110] and Rd3[111].
        Tx2 = findViewById(R.id.editText1);
        Tx2.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        Tx2.setLongClickable(false);
        Tx2.setTextIsSelectable(false);
        Tx2.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Global.Connected) return false;
                ImmTimer = 0;
                Tx2.requestFocus();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ImmTimer = 0;
                Tx2.post(() -> Tx2.setSelection(Tx2.getText().length()));
            }
            return false;
        });
        Tx2.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) return;
            ImmTimer = 10;
            if (Tx2.length() == 0) typed = 0;
            else typed = Integer.parseInt(String.valueOf(Tx2.getText()));
            // The value is split into a high and a low byte. For 1500, 1500 >> 8 is 5 and 1500 &
            // 0xFF is 220, so Rd3[110]=5 and Rd3[111]=220, and ShowEditText rebuilds 5*256+220 =
            // 1500.
            if ((typed >= 1000) && (typed <= 2500)) {
                try {
                    Global.Rd3[110] = (char) ((typed >> 8) & 0x00FF);
                    Global.Rd3[111] = (char) (typed & 0x00FF);
                } catch (NumberFormatException e) {
                    return;
                }
                ChangeSpd();
                Global.WizardCalib = 0;
                Global.Rd3[40] = 0;
                Global.Upload = true;
                Global.Upload2 = true;
                ShowEditText();
            } else {
                ShowEditText();
            }
        });
        Tx2.setOnEditorActionListener((v, actionId, event) -> {
            Tx2.clearFocus();
            return true;
        });
        Tx2.setKeyImeChangeListener((keyCode, event) -> {
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
                Tx2.clearFocus();
        });

        // These three buttons form one group backed by Rd3[107]. Rb1 writes 2 and Rb2 writes 1,
        // and Rb3 starts calibration instead of writing.
        Rb1 = findViewById(R.id.radioButton1a);
        Rb2 = findViewById(R.id.radioButton2a);
        Rb3 = findViewById(R.id.radioButton3a);
        // The click handlers do not check Global.Connected, so Rd3[107] and the upload flags
        // change even while disconnected.
        Rb1.setOnClickListener(view -> {
            Rb1.setChecked(true);
            Rb2.setChecked(false);
            Rb3.setChecked(false);
            Rb1.setTextColor(Color.YELLOW);
            Rb2.setTextColor(Color.WHITE);
            Rb3.setTextColor(Color.WHITE);
            Global.WizardCalib = 0;
            Global.Rd3[40] = 0;
            Global.Rd3[107] = 2;
            Global.Upload = true;
            Global.Upload2 = true;
        });
        Rb2.setOnClickListener(view -> {
            Rb1.setChecked(false);
            Rb2.setChecked(true);
            Rb3.setChecked(false);
            Rb1.setTextColor(Color.WHITE);
            Rb2.setTextColor(Color.YELLOW);
            Rb3.setTextColor(Color.WHITE);
            Global.WizardCalib = 0;
            Global.Rd3[40] = 0;
            Global.Rd3[107] = 1;
            Global.Upload = true;
            Global.Upload2 = true;
        });
        Rb3.setOnClickListener(view -> {
            Rb1.setChecked(false);
            Rb2.setChecked(false);
            Rb3.setChecked(true);
            Rb1.setTextColor(Color.WHITE);
            Rb2.setTextColor(Color.WHITE);
            Rb3.setTextColor(Color.YELLOW);
            // This button writes nothing to Rd3. When connected it sets the calibration flags and
            // opens WSSCalibActivity. While disconnected it only shows as selected.
            // The calibration wheel is 1 for this group and 2 for the second group.
            Global.CalibWheel = 1;
            if (Global.Connected) {
                Global.Calib = true;
                startActivity(Calibintent);
            }
        });
        // Restoring maps Rd3[107] to the buttons: 0 selects Rb3, 1 selects Rb2 and 2 selects Rb1.
        // The value 3 clears all three. Any other value leaves the layout's initial checked state
        // and colours.
        if (Global.Rd3[107] == 0) {
            Rb1.setChecked(false);
            Rb2.setChecked(false);
            Rb3.setChecked(true);
            Rb1.setTextColor(Color.WHITE);
            Rb2.setTextColor(Color.WHITE);
            Rb3.setTextColor(Color.YELLOW);
        }
        if (Global.Rd3[107] == 1) {
            Rb1.setChecked(false);
            Rb2.setChecked(true);
            Rb3.setChecked(false);
            Rb1.setTextColor(Color.WHITE);
            Rb2.setTextColor(Color.YELLOW);
            Rb3.setTextColor(Color.WHITE);
        }
        if (Global.Rd3[107] == 2) {
            Rb1.setChecked(true);
            Rb2.setChecked(false);
            Rb3.setChecked(false);
            Rb1.setTextColor(Color.YELLOW);
            Rb2.setTextColor(Color.WHITE);
            Rb3.setTextColor(Color.WHITE);
        }
        if (Global.Rd3[107] == 3) {
            Rb1.setChecked(false);
            Rb2.setChecked(false);
            Rb3.setChecked(false);
            Rb1.setTextColor(Color.WHITE);
            Rb2.setTextColor(Color.WHITE);
            Rb3.setTextColor(Color.WHITE);
        }


        // Tx3 follows the Tx1 pattern. It accepts 4 to 90 and stores the value as one byte in
        // Rd3[113].
        Tx3 = findViewById(R.id.editText3);
        Tx3.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        Tx3.setLongClickable(false);
        Tx3.setTextIsSelectable(false);
        Tx3.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Global.Connected) return false;
                ImmTimer = 0;
                Tx3.requestFocus();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ImmTimer = 0;
                Tx3.post(() -> Tx3.setSelection(Tx3.getText().length()));
            }
            return false;
        });
        Tx3.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) return;
            ImmTimer = 10;
            if (Tx3.length() == 0) typed = 0;
            else typed = Integer.parseInt(String.valueOf(Tx3.getText()));
            // The range check is the only guard. The byte mask cannot change a value between 4 and
            // 90.
            if ((typed >= 4) && (typed <= 90)) {
                try {
                    Global.Rd3[113] = (char) (typed & 0x00FF);
                } catch (NumberFormatException e) {
                    return;
                }
                ChangeSpd();
                Global.WizardCalib = 0;
                Global.Rd3[40] = 0;
                Global.Upload = true;
                Global.Upload2 = true;
                ShowEditText();
            } else {
                ShowEditText();
            }
        });
        Tx3.setOnEditorActionListener((v, actionId, event) -> {
            Tx3.clearFocus();
            return true;
        });
        Tx3.setKeyImeChangeListener((keyCode, event) -> {
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
                Tx3.clearFocus();
        });


        // Tx4 follows the Tx2 pattern. It accepts 1000 to 2500 and stores the high byte in
        // Rd3[116] and the low byte in Rd3[117].
        Tx4 = findViewById(R.id.editText4);
        Tx4.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        Tx4.setLongClickable(false);
        Tx4.setTextIsSelectable(false);
        Tx4.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Global.Connected) return false;
                ImmTimer = 0;
                Tx4.requestFocus();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ImmTimer = 0;
                Tx4.post(() -> Tx4.setSelection(Tx4.getText().length()));
            }
            return false;
        });
        Tx4.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) return;
            ImmTimer = 10;
            if (Tx4.length() == 0) typed = 0;
            else typed = Integer.parseInt(String.valueOf(Tx4.getText()));
            if ((typed >= 1000) && (typed <= 2500)) {
                try {
                    Global.Rd3[116] = (char) ((typed >> 8) & 0x00FF);
                    Global.Rd3[117] = (char) (typed & 0x00FF);
                } catch (NumberFormatException e) {
                    return;
                }
                ChangeSpd();
                Global.WizardCalib = 0;
                Global.Rd3[40] = 0;
                Global.Upload = true;
                Global.Upload2 = true;
                ShowEditText();
            } else {
                ShowEditText();
            }
        });
        Tx4.setOnEditorActionListener((v, actionId, event) -> {
            Tx4.clearFocus();
            return true;
        });
        Tx4.setKeyImeChangeListener((keyCode, event) -> {
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
                Tx4.clearFocus();
        });

        // This second group is backed by Rd3[108], with the same value mapping as the Rb1 to Rb3
        // group. Rb4 writes 2 and Rb5 writes 1.
        Rb4 = findViewById(R.id.radioButton1b);
        Rb5 = findViewById(R.id.radioButton2b);
        Rb6 = findViewById(R.id.radioButton3b);
        Rb4.setOnClickListener(view -> {
            Rb4.setChecked(true);
            Rb5.setChecked(false);
            Rb6.setChecked(false);
            Rb4.setTextColor(Color.YELLOW);
            Rb5.setTextColor(Color.WHITE);
            Rb6.setTextColor(Color.WHITE);
            Global.Rd3[108] = 2;
            Global.WizardCalib = 0;
            Global.Rd3[40] = 0;
            Global.Upload = true;
            Global.Upload2 = true;
        });
        Rb5.setOnClickListener(view -> {
            Rb4.setChecked(false);
            Rb5.setChecked(true);
            Rb6.setChecked(false);
            Rb4.setTextColor(Color.WHITE);
            Rb5.setTextColor(Color.YELLOW);
            Rb6.setTextColor(Color.WHITE);
            Global.Rd3[108] = 1;
            Global.WizardCalib = 0;
            Global.Rd3[40] = 0;
            Global.Upload = true;
            Global.Upload2 = true;
        });
        // Unlike Rb4 and Rb5, this click leaves Rd3[108], WizardCalib, Rd3[40] and the upload
        // flags as they are.
        Rb6.setOnClickListener(view -> {
            Rb4.setChecked(false);
            Rb5.setChecked(false);
            Rb6.setChecked(true);
            Rb4.setTextColor(Color.WHITE);
            Rb5.setTextColor(Color.WHITE);
            Rb6.setTextColor(Color.YELLOW);
            Global.CalibWheel = 2;
            if (Global.Connected) {
                Global.Calib = true;
                startActivity(Calibintent);
            }
        });
        // Restoring uses the same mapping as Rd3[107]: 0 selects Rb6, 1 selects Rb5, 2 selects Rb4
        // and 3 clears all. Other values leave the layout defaults.
        if (Global.Rd3[108] == 0) {
            Rb4.setChecked(false);
            Rb5.setChecked(false);
            Rb6.setChecked(true);
            Rb4.setTextColor(Color.WHITE);
            Rb5.setTextColor(Color.WHITE);
            Rb6.setTextColor(Color.YELLOW);
        }
        if (Global.Rd3[108] == 1) {
            Rb4.setChecked(false);
            Rb5.setChecked(true);
            Rb6.setChecked(false);
            Rb4.setTextColor(Color.WHITE);
            Rb5.setTextColor(Color.YELLOW);
            Rb6.setTextColor(Color.WHITE);
        }
        if (Global.Rd3[108] == 2) {
            Rb4.setChecked(true);
            Rb5.setChecked(false);
            Rb6.setChecked(false);
            Rb4.setTextColor(Color.YELLOW);
            Rb5.setTextColor(Color.WHITE);
            Rb6.setTextColor(Color.WHITE);
        }
        if (Global.Rd3[108] == 3) {
            Rb4.setChecked(false);
            Rb5.setChecked(false);
            Rb6.setChecked(false);
            Rb4.setTextColor(Color.WHITE);
            Rb5.setTextColor(Color.WHITE);
            Rb6.setTextColor(Color.WHITE);
        }


        // Tx5 accepts 10 to 35 and stores one byte in Rd3[114]. Further down, it is disabled and
        // greyed while Rd3[112] is 1.
        Tx5 = findViewById(R.id.editText5);
        Tx5.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        Tx5.setLongClickable(false);
        Tx5.setTextIsSelectable(false);
        Tx5.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Global.Connected) return false;
                ImmTimer = 0;
                Tx5.requestFocus();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ImmTimer = 0;
                Tx5.post(() -> Tx5.setSelection(Tx5.getText().length()));
            }
            return false;
        });
        Tx5.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) return;
            ImmTimer = 10;
            if (Tx5.length() == 0) typed = 0;
            else typed = Integer.parseInt(String.valueOf(Tx5.getText()));
            if ((typed >= 10) && (typed <= 35)) {
                try {
                    Global.Rd3[114] = (char) (typed & 0x00FF);
                } catch (NumberFormatException e) {
                    return;
                }
                ChangeSpd();
                Global.WizardCalib = 0;
                Global.Rd3[40] = 0;
                Global.Upload = true;
                Global.Upload2 = true;
                ShowEditText();
            } else {
                ShowEditText();
            }
        });
        Tx5.setOnEditorActionListener((v, actionId, event) -> {
            Tx5.clearFocus();
            return true;
        });
        Tx5.setKeyImeChangeListener((keyCode, event) -> {
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
                Tx5.clearFocus();
        });

        // Tx6 accepts 20 to 90 and stores one byte in Rd3[115]. It is enabled and disabled
        // together with Tx5.
        Tx6 = findViewById(R.id.editText6);
        Tx6.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        Tx6.setLongClickable(false);
        Tx6.setTextIsSelectable(false);
        Tx6.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Global.Connected) return false;
                ImmTimer = 0;
                Tx6.requestFocus();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ImmTimer = 0;
                Tx6.post(() -> Tx6.setSelection(Tx6.getText().length()));
            }
            return false;
        });
        Tx6.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) return;
            ImmTimer = 10;
            if (Tx6.length() == 0) typed = 0;
            else typed = Integer.parseInt(String.valueOf(Tx6.getText()));
            if ((typed >= 20) && (typed <= 90)) {
                try {
                    Global.Rd3[115] = (char) (typed & 0x00FF);
                } catch (NumberFormatException e) {
                    return;
                }
                ChangeSpd();
                Global.WizardCalib = 0;
                Global.Rd3[40] = 0;
                Global.Upload = true;
                Global.Upload2 = true;
                ShowEditText();
            } else {
                ShowEditText();
            }
        });
        Tx6.setOnEditorActionListener((v, actionId, event) -> {
            Tx6.clearFocus();
            return true;
        });
        Tx6.setKeyImeChangeListener((keyCode, event) -> {
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
                Tx6.clearFocus();
        });

        // LastWifiName starts as the stored name. The dialog below confirms a changed name or
        // rolls it back to this value.
        LastWifiName = Global.WiFiName;
        AlertDialog.Builder Dialog1 = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        TextView title = new TextView(this);
        title.setText(Global.GetString("T1439"));
        title.setPadding(0, 30, 0, 0);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Global.twB);
        Dialog1.setCustomTitle(title);
        Dialog1.setMessage(Global.GetString("T1440"));
        Dialog1.setCancelable(false);
        // Confirming raises Global.ChangeWiFi, makes the new name the baseline, and re-evaluates
        // whether the iLE box may be used. iLE and Tx9 are assigned further down in onCreate,
        // before this dialog can first be shown.
        Dialog1.setPositiveButton(Global.GetString("T0114"), (dialog, id) -> {
            Global.ChangeWiFi = true;
            LastWifiName = Global.WiFiName;
            iLE.setEnabled(Global.WiFiName.length() >= 3);
            dialog.cancel();
        });
        // Cancelling restores both Global.WiFiName and the field text, since the focus listener
        // has already written the new name into Global.
        Dialog1.setNegativeButton(Global.GetString("T0115"), (dialog, id) -> {
            Global.WiFiName = LastWifiName;
            Tx9.setText(LastWifiName);
            iLE.setEnabled(Global.WiFiName.length() >= 3);
            dialog.cancel();
        });
        // The dialog is created but kept hidden. The Tx9 focus listener shows it later.
        dialogWarning = Dialog1.create();
        dialogWarning.hide();
        Objects.requireNonNull(dialogWarning.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The title divider is looked up by its framework resource name. The lookup may return
        // null, which the check below handles.
        View divider = dialogWarning.findViewById(dialogWarning.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) divider.setBackgroundColor(Color.TRANSPARENT);

        Tx9 = findViewById(R.id.WiFi);
        Tx9.setEnabled(true);
        // A stored name shorter than two characters is shown as an empty field.
        if (Global.WiFiName.length() >= 2) Tx9.setText(Global.WiFiName);
        else Tx9.setText("");
        Tx9.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        Tx9.setLongClickable(false);
        Tx9.setTextIsSelectable(false);
        Tx9.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Global.Connected) return false;
                ImmTimer = 0;
                Tx9.requestFocus();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ImmTimer = 0;
                Tx9.post(() -> Tx9.setSelection(Tx9.getText().length()));
            }
            return false;
        });
        // The name is committed on focus loss, like the numeric fields. Fewer than three
        // characters is rejected, and the stored name is redrawn.
        Tx9.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) return;
            ImmTimer = 10;
            if (Tx9.length() < 3) {
                ShowEditText();
                return;
            }
            // Global.WiFiName takes the typed text before the user confirms. The dialog's negative
            // button is what puts the old name back.
            Global.WiFiName = Tx9.getText().toString();
            ShowEditText();
            // Retyping the current name with a different letter case counts as no change, and no
            // dialog appears.
            if (LastWifiName.equalsIgnoreCase(Global.WiFiName)) return;
            dialogWarning.show();
            // Buttons are styled after show() because AlertDialog creates its buttons only when
            // the dialog is shown. Before that, getButton has nothing to return.
            dialogWarning.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
            dialogWarning.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
            dialogWarning.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Global.twR);
            dialogWarning.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);
            dialogWarning.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFF007AFF);
            dialogWarning.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(18);
            dialogWarning.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(Global.twR);
            dialogWarning.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.messagebutton_background);
        });
        Tx9.setOnEditorActionListener((v, actionId, event) -> {
            Tx9.clearFocus();
            return true;
        });
        Tx9.setKeyImeChangeListener((keyCode, event) -> {
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
                Tx9.clearFocus();
        });

        // LastiLEName starts as the stored iLE name. The name is replaced below by the T1444
        // string when the stored name is shorter than three characters.
        LastiLEName = Global.iLEName;
        iLE = findViewById(R.id.iLEFunc);
        AlertDialog.Builder Dialog2 = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        TextView title2 = new TextView(this);
        title2.setText(Global.GetString("T1445"));
        title2.setPadding(0, 30, 0, 0);
        title2.setGravity(Gravity.CENTER);
        title2.setTextColor(Color.BLACK);
        title2.setTextSize(18);
        title2.setTypeface(Global.twB);
        Dialog2.setCustomTitle(title2);
        Dialog2.setMessage(Global.GetString("T1443"));
        Dialog2.setCancelable(false);
        // Confirming raises Global.ChangeiLE and accepts the Wi-Fi name that the change listener
        // copied into Global.iLEName.
        Dialog2.setPositiveButton(Global.GetString("T0114"), (dialog, id) -> {
            Global.ChangeiLE = true;
            LastiLEName = Global.iLEName;
            dialog.cancel();
        });
        // Cancelling restores the old name and then unchecks the box. That setChecked(false) runs
        // the change listener again, and its else branch sets Global.iLEName to "" and raises
        // Global.ChangeiLE.
        Dialog2.setNegativeButton(Global.GetString("T0115"), (dialog, id) -> {
            Global.iLEName = LastiLEName;
            iLE.setChecked(false);
            dialog.cancel();
        });
        dialogWarningiLE = Dialog2.create();
        dialogWarningiLE.hide();
        Objects.requireNonNull(dialogWarningiLE.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View divider2 = dialogWarningiLE.findViewById(dialogWarningiLE.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider2 != null) divider2.setBackgroundColor(Color.TRANSPARENT);
        // The initial checked state is set before the listener is attached at the next steps.
        // Opening the screen with a stored name therefore shows no dialog.
        if (Global.iLEName.length() >= 3) iLE.setChecked(true);
        else {
            iLE.setChecked(false);
            LastiLEName = Global.GetString("T1444");
        }
        iLE.setEnabled(Global.WiFiName.length() >= 3);
        iLE.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The listener reads iLE.isChecked() instead of its isChecked argument. Checking with
            // a Wi-Fi name of three or more characters asks for confirmation. Any other change
            // clears the name at once.
            if (iLE.isChecked() && Global.WiFiName.length() >= 3) {
                Global.iLEName = Global.WiFiName;
                dialogWarningiLE.show();
                dialogWarningiLE.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
                dialogWarningiLE.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                dialogWarningiLE.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Global.twR);
                dialogWarningiLE.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);
                dialogWarningiLE.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFF007AFF);
                dialogWarningiLE.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(18);
                dialogWarningiLE.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(Global.twR);
                dialogWarningiLE.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.messagebutton_background);
            } else {
                // Unchecking clears the iLE name and raises ChangeiLE without asking. The
                // setChecked(false) that follows is a no-op when the box is already unchecked.
                Global.iLEName = "";
                Global.ChangeiLE = true;
                iLE.setChecked(false);
            }
        });


        // Rb7 and Rb8 reflect Global.PPR. Only the string "0.5", in any letter case, selects Rb7,
        // and any other value selects Rb8.
        Rb7 = findViewById(R.id.radioButton8b);
        Rb8 = findViewById(R.id.radioButton8c);
        if (Global.PPR.equalsIgnoreCase("0.5")) {
            Rb7.setChecked(true);
            Rb8.setChecked(false);
            Rb7.setTextColor(Color.YELLOW);
            Rb8.setTextColor(Color.WHITE);
        } else {
            Rb8.setChecked(true);
            Rb7.setChecked(false);
            Rb8.setTextColor(Color.YELLOW);
            Rb7.setTextColor(Color.WHITE);
        }
        Rb7.setOnClickListener(view -> {
            Rb7.setChecked(true);
            Rb8.setChecked(false);
            Rb7.setTextColor(Color.YELLOW);
            Rb8.setTextColor(Color.WHITE);
            Global.PPR = "0.5";
            Global.WizardCalib = 0;
            Global.Rd3[40] = 0;
            // The whole of Rd3[120] is replaced, keeping only the 0x04 bit in effect. With that
            // bit set Rb7 writes 5 (0x04|0x01), otherwise 1. Rb8 writes 6 or 2 in the same way,
            // and any other bits are cleared.
            if ((Global.Rd3[120] & 0x04) == 0x04) Global.Rd3[120] = 5;
            else Global.Rd3[120] = 1;
            Global.Upload = true;
            Global.Upload2 = true;
        });
        Rb8.setOnClickListener(view -> {
            Rb8.setChecked(true);
            Rb7.setChecked(false);
            Rb8.setTextColor(Color.YELLOW);
            Rb7.setTextColor(Color.WHITE);
            Global.PPR = "1";
            Global.WizardCalib = 0;
            Global.Rd3[40] = 0;
            if ((Global.Rd3[120] & 0x04) == 0x04) Global.Rd3[120] = 6;
            else Global.Rd3[120] = 2;
            Global.Upload = true;
            Global.Upload2 = true;
        });


        // Rb13 and Rb14 show and toggle bit 0x04 of Rd3[120] alone. The PPR buttons above preserve
        // that bit when they rewrite the byte.
        Rb13 = findViewById(R.id.gyujtb);
        Rb14 = findViewById(R.id.gyujtc);
        if ((Global.Rd3[120] & 4) == 4) {
            Rb14.setChecked(true);
            Rb13.setChecked(false);
            Rb14.setTextColor(Color.YELLOW);
            Rb13.setTextColor(Color.WHITE);
        } else {
            Rb13.setChecked(true);
            Rb14.setChecked(false);
            Rb13.setTextColor(Color.YELLOW);
            Rb14.setTextColor(Color.WHITE);
        }
        Rb13.setOnClickListener(view -> {
            Rb13.setChecked(true);
            Rb14.setChecked(false);
            Rb13.setTextColor(Color.YELLOW);
            Rb14.setTextColor(Color.WHITE);
            // Masking with 0xFB clears only bit 0x04, so 6 becomes 2 and 5 becomes 1. The Rb14
            // handler sets the same bit back.
            Global.Rd3[120] &= 0xFB;
            Global.Upload = true;
            Global.Upload2 = true;
        });
        Rb14.setOnClickListener(view -> {
            Rb14.setChecked(true);
            Rb13.setChecked(false);
            Rb14.setTextColor(Color.YELLOW);
            Rb13.setTextColor(Color.WHITE);
            Global.Rd3[120] |= 0x00000004;
            Global.Upload = true;
            Global.Upload2 = true;
        });


        // Rd3[112] equal to 1 selects Rb9 and disables and greys Tx5 and Tx6. Any other value
        // selects Rb10 and enables both fields.
        Rb9 = findViewById(R.id.radioButton9b);
        Rb10 = findViewById(R.id.radioButton9c);
        if (Global.Rd3[112] == 1) {
            Rb9.setChecked(true);
            Rb10.setChecked(false);
            Rb9.setTextColor(Color.YELLOW);
            Rb10.setTextColor(Color.WHITE);
            Tx5.setTextColor(Color.GRAY);
            Tx5.setEnabled(false);
            Tx6.setTextColor(Color.GRAY);
            Tx6.setEnabled(false);
        } else {
            Rb10.setChecked(true);
            Rb9.setChecked(false);
            Rb10.setTextColor(Color.YELLOW);
            Rb9.setTextColor(Color.WHITE);
            Tx5.setTextColor(Color.YELLOW);
            Tx5.setEnabled(true);
            Tx6.setTextColor(Color.YELLOW);
            Tx6.setEnabled(true);
        }
        Rb9.setOnClickListener(view -> {
            Rb9.setChecked(true);
            Rb10.setChecked(false);
            Rb9.setTextColor(Color.YELLOW);
            Rb10.setTextColor(Color.WHITE);
            Tx5.setTextColor(Color.GRAY);
            Tx5.setEnabled(false);
            Tx6.setTextColor(Color.GRAY);
            Tx6.setEnabled(false);
            Global.Rd3[112] = 1;
            // These clicks recompute speeds through ChangeSpd but leave WizardCalib and Rd3[40]
            // untouched, unlike the field edits.
            ChangeSpd();
            Global.Upload = true;
            Global.Upload2 = true;
        });
        Rb10.setOnClickListener(view -> {
            Rb10.setChecked(true);
            Rb9.setChecked(false);
            Rb10.setTextColor(Color.YELLOW);
            Rb9.setTextColor(Color.WHITE);
            Tx5.setTextColor(Color.YELLOW);
            Tx5.setEnabled(true);
            Tx6.setTextColor(Color.YELLOW);
            Tx6.setEnabled(true);
            Global.Rd3[112] = 0;
            ChangeSpd();
            Global.Upload = true;
            Global.Upload2 = true;
        });

        Sw1a = findViewById(R.id.sn5a);
        // The switch acts on the down event, and only while connected. Returning false lets the
        // button's own handling continue. Sw1a clears bit 0x08 of Rd3[100] (for example 0x1F
        // becomes 0x17), and Sw1b sets it.
        Sw1a.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Global.Connected) return false;
                Sw1a.setSelected(true);
                Sw1b.setSelected(false);
                Global.Rd3[100] &= 0xF7;
                Global.Upload = true;
                Global.Upload2 = true;
            }
            return false;
        });
        Sw1b = findViewById(R.id.sn5b);
        Sw1b.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Global.Connected) return false;
                Sw1a.setSelected(false);
                Sw1b.setSelected(true);
                Global.Rd3[100] |= 0x08;
                Global.Upload = true;
                Global.Upload2 = true;
            }
            return false;
        });
        // Restoring reads the same bit: clear selects Sw1a and set selects Sw1b.
        if ((Global.Rd3[100] & 0x08) != 0x08) {
            Sw1a.setSelected(true);
            Sw1b.setSelected(false);
        } else {
            Sw1b.setSelected(true);
            Sw1a.setSelected(false);
        }

        // The Sw2 pair works like Sw1 but on bit 0x10 of Rd3[100]. The 0xEF mask clears only that
        // bit.
        Sw2a = findViewById(R.id.sn6a);
        Sw2a.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Global.Connected) return false;
                Sw2a.setSelected(true);
                Sw2b.setSelected(false);
                Global.Rd3[100] &= 0xEF;
                Global.Upload = true;
                Global.Upload2 = true;
            }
            return false;
        });
        Sw2b = findViewById(R.id.sn6b);
        Sw2b.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Global.Connected) return false;
                Sw2a.setSelected(false);
                Sw2b.setSelected(true);
                Global.Rd3[100] |= 0x10;
                Global.Upload = true;
                Global.Upload2 = true;
            }
            return false;
        });
        if ((Global.Rd3[100] & 0x10) != 0x10) {
            Sw2a.setSelected(true);
            Sw2b.setSelected(false);
        } else {
            Sw2b.setSelected(true);
            Sw2a.setSelected(false);
        }

        Sw3a = findViewById(R.id.sn7a);
        // Switching to Sw3a turns Global.PITswARAOFF off, writes 0 to Rd3[118], and hides the Sw8
        // row. Tx7 is assigned a few steps below, before any touch can arrive.
        Sw3a.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Global.Connected) return false;
                Sw3a.setSelected(true);
                Sw3b.setSelected(false);
                Tx7.setText(Global.GetString("T1416"));
                Style(R.id.Shlp17, Global.GetString("T1416"), 14, false, 0);
                hlp19.setVisibility(View.GONE);
                hlp20.setVisibility(View.GONE);
                Tx8.setVisibility(View.GONE);
                Sw8a.setVisibility(View.GONE);
                Sw8b.setVisibility(View.GONE);
                Global.PITswARAOFF = false;
                Global.Rd3[118] = 0;
                Global.Upload = true;
                Global.Upload2 = true;
            }
            return false;
        });
        Sw3b = findViewById(R.id.sn7b);
        Sw3b.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Global.Connected) return false;
                Sw3a.setSelected(false);
                Sw3b.setSelected(true);
                Tx7.setText(Global.GetString("T1430"));
                Style(R.id.Shlp17, Global.GetString("T1430"), 14, false, 0);
                hlp19.setVisibility(View.VISIBLE);
                hlp20.setVisibility(View.VISIBLE);
                Tx8.setVisibility(View.VISIBLE);
                Sw8a.setVisibility(View.VISIBLE);
                Sw8b.setVisibility(View.VISIBLE);
                Global.PITswARAOFF = true;
                // Turning the switch on writes 1 to Rd3[118], or 2 when Global.DRY is set. These
                // are the same values the Sw8 pair writes, so the row shows a consistent choice as
                // soon as it appears.
                if (!Global.DRY) Global.Rd3[118] = 1;
                else Global.Rd3[118] = 2;
                Global.Upload = true;
                Global.Upload2 = true;
            }
            return false;
        });
        // Tx7 must be found before the restore block below uses it.
        Tx7 = findViewById(R.id.sn6);
        if (!Global.PITswARAOFF) {
            Sw3a.setSelected(true);
            Sw3b.setSelected(false);
            Tx7.setText(Global.GetString("T1416"));
            Style(R.id.Shlp17, Global.GetString("T1416"), 14, false, 0);
            hlp19.setVisibility(View.GONE);
            hlp20.setVisibility(View.GONE);
            Tx8.setVisibility(View.GONE);
            Sw8a.setVisibility(View.GONE);
            Sw8b.setVisibility(View.GONE);
        } else {
            Sw3b.setSelected(true);
            Sw3a.setSelected(false);
            Tx7.setText(Global.GetString("T1430"));
            Style(R.id.Shlp17, Global.GetString("T1430"), 14, false, 0);
            hlp19.setVisibility(View.VISIBLE);
            hlp20.setVisibility(View.VISIBLE);
            Tx8.setVisibility(View.VISIBLE);
            Sw8a.setVisibility(View.VISIBLE);
            Sw8b.setVisibility(View.VISIBLE);
        }

        Sw8a = findViewById(R.id.sn8a);
        // Sw8a and Sw8b choose between Rd3[118] values 1 and 2 and set Global.DRY to match. Either
        // choice also forces PITswARAOFF on, which is the only state in which the row is visible.
        Sw8a.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Global.Connected) return false;
                Sw8a.setSelected(true);
                Sw8b.setSelected(false);
                Global.Rd3[118] = 1;
                Global.PITswARAOFF = true;
                Global.DRY = false;
                Global.Upload = true;
                Global.Upload2 = true;
            }
            return false;
        });
        Sw8b = findViewById(R.id.sn8b);
        Sw8b.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Global.Connected) return false;
                Sw8a.setSelected(false);
                Sw8b.setSelected(true);
                Global.Rd3[118] = 2;
                Global.PITswARAOFF = true;
                Global.DRY = true;
                Global.Upload = true;
                Global.Upload2 = true;
            }
            return false;
        });

        if (!Global.DRY) {
            Sw8a.setSelected(true);
            Sw8b.setSelected(false);
        } else {
            Sw8b.setSelected(true);
            Sw8a.setSelected(false);
        }

        RPMSetupScroll = findViewById(R.id.RPMSetupScroll);
        // Scrolling the page starts the ImmTimer countdown, so a drag through the form drops field
        // focus and the keyboard about 100 ms later. Returning false keeps the scroll itself
        // working.
        RPMSetupScroll.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                ImmTimer = 10;
            }
            return false;
        });

        Rb11 = findViewById(R.id.radioButton10b);
        Rb12 = findViewById(R.id.radioButton10c);
        // Global.Kmh1 equal to 1 selects Rb11. Any other value selects Rb12.
        if (Global.Kmh1 == 1) {
            Rb11.setChecked(true);
            Rb12.setChecked(false);
            Rb11.setTextColor(Color.YELLOW);
            Rb12.setTextColor(Color.WHITE);
        } else {
            Rb12.setChecked(true);
            Rb11.setChecked(false);
            Rb12.setTextColor(Color.YELLOW);
            Rb11.setTextColor(Color.WHITE);
        }
        Rb11.setOnClickListener(view -> {
            Rb11.setChecked(true);
            Rb12.setChecked(false);
            Rb11.setTextColor(Color.YELLOW);
            Rb12.setTextColor(Color.WHITE);
            // Rd3[39] is written as the inverse of Kmh1 (Kmh1 1 gives 0, and 0 gives 1). CalcSpeed
            // then rebuilds the speed tables for the new mode before the upload.
            Global.Kmh1 = 1;
            Global.Rd3[39] = 0;
            CalcSpeed();
            Global.Upload = true;
            Global.Upload2 = true;
        });
        Rb12.setOnClickListener(view -> {
            Rb12.setChecked(true);
            Rb11.setChecked(false);
            Rb12.setTextColor(Color.YELLOW);
            Rb11.setTextColor(Color.WHITE);
            Global.Kmh1 = 0;
            Global.Rd3[39] = 1;
            CalcSpeed();
            Global.Upload = true;
            Global.Upload2 = true;
        });


        // This fills all numeric fields and the Wi-Fi field from Rd3 and Global once the listeners
        // are in place.
        ShowEditText();

        // SettingsTimer and AutoScroll read the bottom of this view. It is looked up here, after
        // setContentView has built the hierarchy.
        activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);

        ImmTimer = 0;

        // While disconnected, a one-button notice is shown at once. Its button is styled after
        // show() for the same reason as the other dialogs.
        if (!Global.Connected) {
            AlertDialog.Builder Dialog = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
            title = new TextView(this);
            title.setText(Global.GetString("T0265"));
            title.setPadding(0, 30, 0, 0);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.BLACK);
            title.setTextSize(18);
            title.setTypeface(Global.twB);
            Dialog.setCustomTitle(title);
            Dialog.setMessage(Global.GetString("T1451"));
            Dialog.setCancelable(false);
            Dialog.setPositiveButton(Global.GetString("T0114"), (dialog, id) -> dialog.cancel());
            AlertDialog alert = Dialog.create();
            alert.show();
            Objects.requireNonNull(alert.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            View divider3 = alert.findViewById(alert.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
            if (divider3 != null) divider3.setBackgroundColor(Color.TRANSPARENT);
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Global.twR);
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);
        }

        // Posting with no delay runs the first tick as soon as the main thread is free. Each tick
        // then reschedules itself, and onStop removes it.
        mHandler = new Handler();
        mHandler.post(SettingsTimer);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While disconnected, every touch event other than the initial down has its x coordinate
        // set to 1 before it is dispatched. The down event keeps its real position.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            if (!Global.Connected) ev.setLocation(1, ev.getY());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * This runs the Global speed recalculations in a fixed order: LoadRd3 first, then AW_SpdCalc,
     * LNC_SpdCalc and PIT_SpdCalc. Callers write their Rd3 bytes before calling it.
     */
    void ChangeSpd(){
        Global.LoadRd3();
        Global.AW_SpdCalc();
        Global.LNC_SpdCalc();
        Global.PIT_SpdCalc();
    }

    @Override
    public void onStop() {
        // The activity finishes whenever it stops. Leaving the screen discards it, and the next
        // visit rebuilds every control from Global and Rd3, so the timer is removed for good.
        mHandler.removeCallbacks(SettingsTimer);
        super.finish();
        super.onStop();
    }

    /**
     * CalcSpeed fills three areas of Rd3 from Global.SpdRr divided by a speed. There is a 16-entry
     * table of 24-bit values at Rd3[121..183] with a stride of 4, a 32-bit value at Rd3[101..104]
     * from LSPD, and a 24-bit value at Rd3[235..237] from SSPD. All values are stored high byte
     * first.
     */
    public static void CalcSpeed(){
        int i;
        int km;
        int Min;
        int Max;
        int lspd;

        try {
            // The table's lower speed is ASPDL, or 5 when ASPDL does not parse.
            lspd = Integer.parseInt(Global.ASPDL);
            Min = lspd;
        } catch (NumberFormatException e) {
            Min = 5;
        }

        // When Kmh1 is 1, the table spans Min to 200. Otherwise both ends are divided by
        // 0.621371192 and truncated, so 200 becomes 321 and a Min of 5 becomes 8.
        if (Global.Kmh1 == 1) Max=200;
        else {
            Max=(int)(200 / 0.621371192);
            Min=(int)(Min / 0.621371192);
        }

        for (i=0; i<16; i++) {
            // The table steps evenly from Min to Max, using integer division after the multiply.
            // With Min 5 and Max 200, i=1 gives 5+195/15 = 18, i=7 gives 5+1365/15 = 96, and i=15
            // gives exactly 200.
            lspd = Min + (Max-Min)*i/15;
            // The division is done in double. A zero speed gives an infinite or NaN result, which
            // the int cast turns into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
            int spd = (int) (Global.SpdRr * 115200.0 / lspd);
            // Only the low 24 bits are kept, and they are split across three chars. For example,
            // 70000 (0x011170) becomes 0x01, 0x11 and 0x70. The fourth slot of each entry,
            // 124+i*4, is not written here.
            Global.Rd3[121+i*4] = (char) ((spd >> 16) & 0x00FF);
            Global.Rd3[122+i*4] = (char) ((spd >> 8) & 0x00FF);
            Global.Rd3[123+i*4] = (char) (spd & 0x00FF);
        }

        try {
            lspd = Integer.parseInt(Global.LSPD);
        } catch (NumberFormatException e) {
            lspd = 20;
        }
        // Unlike the table, this value is computed from the unconverted speed and then multiplied
        // by 0.621371192 when Kmh1 is not 1. For example, 1000 becomes 621.
        km = (int)(Global.SpdRr * 115200.0 / lspd);
        if (Global.Kmh1 != 1) km = (int)(km * 0.621371192);
        // All 32 bits are stored here, high byte first. For example, 1000 (0x3E8) becomes 0, 0,
        // 0x03 and 0xE8.
        Global.Rd3[101] = (char)((km >> 24) & 0x00FF);
        Global.Rd3[102] = (char)((km >> 16) & 0x00FF);
        Global.Rd3[103] = (char)((km >> 8) & 0x00FF);
        Global.Rd3[104] = (char)(km & 0x00FF);

        try {
            lspd = Integer.parseInt(Global.SSPD);
        } catch (NumberFormatException e) {
            lspd = 20;
        }
        // SSPD, with a fallback of 20, goes through the same steps as LSPD, but only three bytes
        // are kept. Any bits above 24 are dropped.
        km = (int)(Global.SpdRr * 115200.0 / lspd);
        if (Global.Kmh1 != 1) km = (int)(km * 0.621371192);
        Global.Rd3[235] = (char)((km >> 16) & 0x00FF);
        Global.Rd3[236] = (char)((km >> 8) & 0x00FF);
        Global.Rd3[237] = (char)(km & 0x00FF);
    }

    /**
     * This redraws every numeric field from the Rd3 bytes it commits to, and the Wi-Fi field from
     * Global.WiFiName. It is called after each commit or rejection, so a field always ends up
     * showing the stored value.
     */
    void ShowEditText(){
        Style(R.id.editText, String.format("%d",(int)Global.Rd3[109]), 16, true, 0);
        // The two-byte values are rebuilt as high*256 + low. Char arithmetic promotes to int, so
        // no cast is needed.
        Style(R.id.editText1, String.format("%d",Global.Rd3[110]*256 + Global.Rd3[111]), 16, true, 0);
        Style(R.id.editText3, String.format("%d",(int)Global.Rd3[113]), 16, true, 0);
        Style(R.id.editText4, String.format("%d",Global.Rd3[116]*256 + Global.Rd3[117]), 16, true, 0);
        Style(R.id.editText5, String.format("%d",(int)Global.Rd3[114]), 16, true, 0);
        Style(R.id.editText6, String.format("%d",(int)Global.Rd3[115]), 16, true, 0);
        Style(R.id.WiFi, Global.WiFiName, 16, true, 0);
    }

    /**
     * Style changes only what it is asked to. Empty text keeps the current text, size 0 keeps the
     * current size, and Y 0 keeps the current layout parameters. A view id missing from the layout
     * makes it a no-op.
     */
    public void Style(int id, String text, float size, boolean bold, int Y) {
        TextView tx1;
        tx1 = findViewById(id);
        if (tx1 == null) return;
        if (text.length() != 0) tx1.setText(text);
        if (size != 0) tx1.setTextSize(size);
        if (bold) tx1.setTypeface(Global.twB);
        else tx1.setTypeface(Global.twR);
        // A non-zero Y replaces the view's layout parameters with wrap-content LinearLayout ones.
        // It then shifts the view up by Y with a top margin of -Y and adds Y below it, so the
        // surrounding space is kept.
        if (Y != 0) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params.setMargins(0, -1 * Y, 0, Y);
            tx1.setLayoutParams(params);
            tx1.invalidate();
        }
    }

    /**
     * AutoScroll moves the focused field into view when the root view has just shrunk by more than
     * 100 px since the last call, which is how the keyboard opening shows up. pos is the field's
     * window y position recorded at startup.
     */
    public void AutoScroll(int pos){
        int t1;
        // The previous bottom is kept in t1 and SizeY is replaced on every call. The shrink is
        // therefore seen only on the one tick in which it happens, and later ticks with the
        // keyboard open do nothing.
        t1 = SizeY; SizeY = activityRootView.getBottom();
        // Worked case: the bottom drops from 1800 to 1000, pos is 1500 and the scroll is 200. Then
        // 1500-200 = 1300, which is more than 1000, so the view scrolls to 1500-1000+100 = 600 and
        // the field sits 100 px above the new bottom.
        if ((t1 - SizeY) > 100){
            SaveScrollPos = RPMSetupScroll.getScrollY();
            t1 = pos - SaveScrollPos;
            if (t1 > SizeY) {
                RPMSetupScroll.scrollTo(0, pos - SizeY + 100);
                ChangeScrollPos = true;
            }
        }
    }

    /**
     * SettingsTimer is the 10 ms tick. It first waits out Run and records the field positions.
     * After that it calls AutoScroll for the focused field on each tick. Every tick also advances
     * the ImmTimer countdown.
     */
    private final Runnable SettingsTimer = new Runnable()
    {
        public void run() {
            // The runnable reschedules itself before doing any work, so the loop keeps running
            // until onStop removes it.
            mHandler.postDelayed(this, 10);
            if (Run != 0) {
                Run = Run - 1;
                // The positions are measured once, about 100 ms after creation, when the layout
                // has been drawn. The one location array is reused, and only its y value is copied
                // into loc. SizeY gets its first reading here as well.
                if (Run == 0) {
                    Tx1.getLocationInWindow(location);
                    loc[1] = location[1];
                    Tx2.getLocationInWindow(location);
                    loc[2] = location[1];
                    Tx3.getLocationInWindow(location);
                    loc[3] = location[1];
                    Tx4.getLocationInWindow(location);
                    loc[4] = location[1];
                    Tx5.getLocationInWindow(location);
                    loc[5] = location[1];
                    Tx6.getLocationInWindow(location);
                    loc[6] = location[1];
                    Tx9.getLocationInWindow(location);
                    loc[9] = location[1];
                    SizeY = activityRootView.getBottom();
                    // The wizard warning needs a connection and WizardCalib equal to 1. Because
                    // ShowWizardWarning sets Global.ShowedWizard, it appears at most once for as
                    // long as that flag stays set.
                    if (!Global.ShowedWizard && Global.Connected && (Global.WizardCalib == 1)) {
                        ShowWizardWarning();
                    }
                }
            }else {
                // The else branch begins only after the positions exist, so AutoScroll never works
                // from unset loc values.
                if (Tx1.isFocused()) AutoScroll(loc[1]);
                if (Tx2.isFocused()) AutoScroll(loc[2]);
                if (Tx3.isFocused()) AutoScroll(loc[3]);
                if (Tx4.isFocused()) AutoScroll(loc[4]);
                if (Tx5.isFocused()) AutoScroll(loc[5]);
                if (Tx6.isFocused()) AutoScroll(loc[6]);
                if (Tx9.isFocused()) AutoScroll(loc[9]);
            }
            if (ImmTimer != 0) {
                ImmTimer = ImmTimer - 1;
                // When the countdown ends, the tick clears focus on every editable field, which
                // commits or reverts each value through its focus listener, and hides the
                // keyboard. The scroll position is restored only if AutoScroll had moved it.
                if (ImmTimer == 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    Tx1.clearFocus();
                    imm.hideSoftInputFromWindow(Tx1.getWindowToken(), 0);
                    Tx2.clearFocus();
                    imm.hideSoftInputFromWindow(Tx2.getWindowToken(), 0);
                    Tx3.clearFocus();
                    imm.hideSoftInputFromWindow(Tx3.getWindowToken(), 0);
                    Tx4.clearFocus();
                    imm.hideSoftInputFromWindow(Tx4.getWindowToken(), 0);
                    Tx5.clearFocus();
                    imm.hideSoftInputFromWindow(Tx5.getWindowToken(), 0);
                    Tx6.clearFocus();
                    imm.hideSoftInputFromWindow(Tx6.getWindowToken(), 0);
                    Tx9.clearFocus();
                    imm.hideSoftInputFromWindow(Tx9.getWindowToken(), 0);
                    if (ChangeScrollPos) RPMSetupScroll.scrollTo(0, SaveScrollPos);
                    ChangeScrollPos = false;
                }
            }
        }
    };

    /**
     * ShowWizardWarning builds and shows a one-button notice with the T1450 message and marks it
     * as shown in Global.ShowedWizard. The dialog is kept in dialogWarningWizard.
     */
    public void ShowWizardWarning() {
        // The flag is set before the dialog is built, so the check in SettingsTimer cannot show it
        // a second time.
        Global.ShowedWizard = true;
        AlertDialog.Builder Dialog = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        TextView title = new TextView(this);
        title.setText(Global.GetString("T0265"));
        title.setPadding(0, 30, 0, 0);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Global.twB);
        Dialog.setCustomTitle(title);
        Dialog.setMessage(Global.GetString("T1450"));
        Dialog.setCancelable(false);
        Dialog.setPositiveButton(Global.GetString("T0114"), (dialog, id) -> dialog.cancel());
        dialogWarningWizard = Dialog.create();
        dialogWarningWizard.show();
        Objects.requireNonNull(dialogWarningWizard.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View divider = dialogWarningWizard.findViewById(dialogWarningWizard.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) divider.setBackgroundColor(Color.TRANSPARENT);
        // The button exists only after show(), so it is styled here, after the show call above.
        dialogWarningWizard.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
        dialogWarningWizard.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        dialogWarningWizard.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Global.twR);
        dialogWarningWizard.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);
    }

}
