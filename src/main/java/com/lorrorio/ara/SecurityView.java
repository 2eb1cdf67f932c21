/*
 * Lets the user set, change or clear a four-digit PIN. When Global.Security is 0 the current-PIN
 * row is hidden and entry starts at the new PIN. Otherwise the typed current PIN must equal
 * Global.ModulePIN before the new-PIN field unlocks. Each field's TextWatcher refuses a leading
 * zero and moves focus on once four digits are in, and Disable recomputes the save button after
 * each change. A completed press on save copies NewPIN into Global.ModulePIN and raises
 * Global.UploadPIN before closing.
 */
package com.lorrorio.ara;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SecurityView extends AppCompatActivity {

    String CurrPIN = "", NewPIN = "", RepPIN = "";
    EditText CurrentPINText, NewPINText, RepeatPINText, HiddenEditText;
    Button SecuritySave;
    LinearLayout CurrentPinLayout, SecurityBackground;
    ScrollView SecurityScrollView;
    /**
     * Set once the current PIN has been verified. While it is set and the new and repeat fields
     * are both empty, save stores an empty PIN, and Disable labels the button with T1006.
     */
    boolean PossibleDisable = false;
    /**
     * Holds the button's bounds in parent coordinates, captured on ACTION_DOWN, so a later move
     * can tell whether the finger left the button.
     */
    private Rect rect;
    boolean Pressed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_view);

        CurrentPINText = findViewById(R.id.CurrentPINText);
        NewPINText = findViewById(R.id.NewPINText);
        RepeatPINText = findViewById(R.id.RepeatPINText);

        CurrentPinLayout = findViewById(R.id.CurrentPinLayout);

        SecuritySave = findViewById(R.id.SecuritySave);

        SecurityBackground = findViewById(R.id.SecurityBackground);
        SecurityScrollView = findViewById(R.id.SecurityScrollView);

        HiddenEditText = findViewById(R.id.HiddenEditText);

        // Focus goes to a hidden field first, so no PIN field holds focus when the screen opens.
        if (HiddenEditText != null) {
            HiddenEditText.requestFocus();
        }
        SecuritySave.setEnabled(false);
        PossibleDisable = false;
        Disable();

        // A press counts only if the finger lifts without having moved outside the button.
        // Returning false still lets the button handle the touch normally.
        SecuritySave.setOnTouchListener(( View view,  MotionEvent event) -> {
            if (event.getAction()== MotionEvent.ACTION_DOWN){
                rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                Pressed=true;
            }
            if (event.getAction()==MotionEvent.ACTION_MOVE)	{
                // Event coordinates are relative to the button, so adding its left and top
                // converts them to the same parent coordinates as rect.
                if (!rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                    Pressed= false; //slip outside button so it is not pressed!)
                }
            }
            if (event.getAction()== MotionEvent.ACTION_UP && Pressed){
                Global.ModulePIN = NewPIN;
                Global.UploadPIN = true;
                finish();
            }
            return false;
        });

        if (Global.Security == 0) {
            CurrentPinLayout.setVisibility(View.GONE);
            NewPINText.setEnabled(true);
        }else {
            CurrentPinLayout.setVisibility(View.VISIBLE);
            CurrentPINText.setEnabled(true);
            NewPINText.setEnabled(false);
        }

        RepeatPINText.setEnabled(false);

        SecurityScrollView.setOnTouchListener((  View view,  MotionEvent event) -> {
            if (event.getAction()== MotionEvent.ACTION_DOWN)RemoveFocus();
            return false;
        });

        SecurityBackground.setOnTouchListener((  View view,  MotionEvent event) -> {
            if (event.getAction()== MotionEvent.ACTION_DOWN)RemoveFocus();
            return false;
        });

        // Touching the current-PIN field restarts the whole entry: all three fields and strings
        // are cleared and the later fields are locked again.
        CurrentPINText.setOnTouchListener((  View view,  MotionEvent event) -> {
            if (event.getAction()== MotionEvent.ACTION_DOWN){
                NewPINText.setText("");
                RepeatPINText.setText("");
                CurrentPINText.setText("");
                NewPIN = "";
                RepPIN = "";
                CurrPIN = "";
                NewPINText.setEnabled(false);
                RepeatPINText.setEnabled(false);
                CurrentPINText.requestFocus();
                Disable();
            }
            return false;
        });

        CurrentPINText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                CurrPIN = String.valueOf(CurrentPINText.getText());

                // A leading zero is refused. Clearing the text re-enters this watcher with an
                // empty string, which then changes nothing.
                if (CurrPIN.length() != 0)
                    if (CurrPIN.charAt(0) == '0'){
                        CurrPIN = "";
                        CurrentPINText.setText("");
                    }

                // At four digits, a match unlocks the new-PIN field and locks this one. A mismatch
                // clears the field for another try.
                if (CurrPIN.length() == 4) {
                    if (Global.ModulePIN.equals(CurrPIN)) {
                        NewPINText.setEnabled(true);
                        NewPINText.requestFocus();
                        CurrentPINText.setEnabled(false);
                        PossibleDisable = true;
                    } else {
                        CurrPIN = "";
                        CurrentPINText.setText("");
                    }
                    Disable();
                }
            }
        });

        NewPINText.setOnTouchListener((  View view,  MotionEvent event) -> {
            if (event.getAction()== MotionEvent.ACTION_DOWN){
                NewPINText.setText("");
                RepeatPINText.setText("");
                NewPIN = "";
                RepPIN = "";
                RepeatPINText.setEnabled(false);
                NewPINText.requestFocus();
                Disable();
            }
            return false;
        });

        NewPINText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {

                NewPIN = String.valueOf(NewPINText.getText());
                if (NewPIN.length() != 0)
                    if (NewPIN.charAt(0) == '0'){
                        NewPIN = "";
                        NewPINText.setText("");
                    }
                // Four digits unlock the repeat field. RepPIN is reset so an older repeat entry is
                // not compared against the new value.
                if (NewPIN.length() == 4) {
                    RepeatPINText.setEnabled(true);
                    RepeatPINText.requestFocus();
                    RepPIN = "";
                }

                if (NewPINText.length() == 0) {
                    NewPIN = "";
                }
                Disable();
            }
        });

        RepeatPINText.setOnTouchListener((  View view,  MotionEvent event) -> {
            if (event.getAction()== MotionEvent.ACTION_DOWN){
                RepeatPINText.setText("");
                RepPIN = "";
                RepeatPINText.requestFocus();
                Disable();
            }
            return false;
        });

        RepeatPINText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {

                RepPIN = String.valueOf(RepeatPINText.getText());

                if (RepPIN.length() != 0)
                    if (RepPIN.charAt(0) == '0'){
                        RepPIN = "";
                        RepeatPINText.setText("");
                    }

                if (RepPIN.length() == 4) {
                    // A matching repeat closes the keyboard through RemoveFocus, where Disable
                    // finds the pair equal and leaves save enabled. A mismatch clears the repeat
                    // field.
                    if (RepPIN.equals(NewPIN)) {
                        RemoveFocus();
                    } else {
                        RepPIN = "";
                        RepeatPINText.setText("");
                    }
                }

                if (RepeatPINText.length() == 0) {
                    RepPIN = "";
                }
                Disable();
            }
        });

        Style(R.id.Security_Title, Global.GetString("T1001"), 18, true, 0);
        Style(R.id.textView5, Global.GetString("T1002"), 16, false, 0);
        Style(R.id.Security_tv2, Global.GetString("T1003"), 16, false, 0);
        Style(R.id.textView7, Global.GetString("T1004"), 16, false, 0);
        Style(R.id.textView9, Global.GetString("T1001")+":", 16, false, 0);
        Style(R.id.SecuritySave, "", 16, false, 0);
        if (Global.Security == 0) {
            Style(R.id.Security_tv3, Global.GetString("T1009") + "\n" + Global.GetString("T1010") + "\n" + Global.GetString("T1012"), 16, false, 0);
        }else {
            Style(R.id.Security_tv3, Global.GetString("T1009") + "\n" + Global.GetString("T1011") + "\n" + Global.GetString("T1012"), 16, false, 0);
        }
    }

    @Override
    public void onStop() {
        // The screen is finished whenever it stops, so it does not remain after being hidden.
        super.finish();
        super.onStop();
    }

    /**
     * Applies a text, a size and a regular or bold typeface to a TextView; empty content or a zero
     * size keeps the layout's value. A nonzero padding becomes a negative top margin and an equal
     * bottom margin. For example, 4 gives a top of -4 and a bottom of 4, which shifts the label
     * up.
     */
    public void Style(int Field, String content, float size, boolean bold, int padding) {

        TextView label = findViewById(Field);
        if (label == null) return;
        if ( content.length()!= 0)
            label.setText(content);
        if ( size != 0)
            label.setTextSize(size);
        label.setTypeface(bold ? Global.twB : Global.twR);
        if ( padding != 0){
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.setMargins(0, padding*-1, 0, padding);
            label.setLayoutParams(p);
            label.invalidate();
        }
    }

    /**
     * Sets the save button's label and enabled state. After a verified current PIN with both new
     * fields empty, save is enabled to store an empty PIN. Otherwise it is enabled only when
     * NewPIN has four digits and RepPIN equals it, e.g. 1234 and 1234.
     */
    public void Disable() {
        if (PossibleDisable && NewPIN.isEmpty() && RepPIN.isEmpty()) {
            SecuritySave.setText(Global.GetString("T1006"));
            SecuritySave.setEnabled(true);
        }else {
            SecuritySave.setText(Global.GetString("T1005"));
            SecuritySave.setEnabled(NewPIN.length() == 4 && NewPIN.equals(RepPIN));
        }
    }

    /**
     * Hides the keyboard for every field, then discards any incomplete entry. If save is still
     * disabled, the new and repeat fields are cleared, and so is the current-PIN field while it
     * remains unverified. Focus ends on the hidden field.
     */
    public void RemoveFocus() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(NewPINText.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(RepeatPINText.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(CurrentPINText.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(HiddenEditText.getWindowToken(), 0);

        Disable();
        if  (!SecuritySave.isEnabled()) {
            if (Global.Security != 0)
                if (CurrentPINText.isEnabled()) {
                    CurrentPINText.setText("");
                    CurrPIN = "";
                }

            NewPINText.setText("");
            RepeatPINText.setText("");
            NewPIN = "";
            RepPIN = "";
            RepeatPINText.setEnabled(false);
        }
        HiddenEditText.requestFocus();
    }
}
