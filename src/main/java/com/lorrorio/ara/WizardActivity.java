/*
 * Asks whether to start the setup run, with a dialog shown as soon as the screen is created. OK
 * writes the flag only while connected and raises Upload and Upload2 to send it; when not
 * connected, OK just closes. Both buttons and onStop finish the activity, so it is never resumed
 * later.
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
 * Setup wizard: explains the setup run and, on OK, sets the module's wizard calibration flag
 * (Rd3[40] and WizardCalib) and uploads it. Cancel leaves everything as it was.
 */
public class WizardActivity extends AppCompatActivity {
    AlertDialog dialogWizard = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);

        // The screen behind the dialog shows the title and T1601.
        Style(R.id.tv0, Global.GetString("T1600"), 18, true, 0);
        Style(R.id.tv1, Global.GetString("T1601"), 16, false, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        TextView title = new TextView(this);
        title.setText(Global.GetString("T1600"));
        title.setPadding(0, 30, 0, 0);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Global.twB);
        builder.setCustomTitle(title);
        builder.setMessage(Global.GetString("T1602"));
        // Not cancellable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(Global.GetString("T0114"), (dialog, id) -> {
            // Written and uploaded only while connected, as the other screens do.
            if (Global.Connected) {
                // Both are set, matching what LoadRd3 derives from Rd3[40], so the flag is right
                // before any reload.
                Global.WizardCalib = 1;
                Global.Rd3[40] = 1;
                Global.Upload = true;
                Global.Upload2 = true;
            }
            // The dialog is closed before the activity finishes, on either button.
            dialog.cancel();
            finish();
        });
        builder.setNegativeButton(Global.GetString("T0115"), (dialog, id) -> {
            dialog.cancel();
            finish();
        });
        dialogWizard = builder.create();
        dialogWizard.show();
        Objects.requireNonNull(dialogWizard.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View divider = dialogWizard.findViewById(dialogWizard.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) divider.setBackgroundColor(Color.TRANSPARENT);
        // getButton returns null until the dialog is shown, so the styling comes after show.
        dialogWizard.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
        dialogWizard.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
        dialogWizard.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Global.twR);
        dialogWizard.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);
        dialogWizard.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFF007AFF);
        dialogWizard.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
        dialogWizard.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Global.twR);
        dialogWizard.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.messagebutton_background);
    }

    @Override
    public void onStop() {
        // Once covered, the wizard screen is finished.
        super.finish();
        super.onStop();
    }

    /**
     * Fills a TextView when it is found. Empty text or size 0 keeps the layout's value, and a
     * margin shifts the view up and leaves that space below.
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
