/*
 * Shows a message near the top of the screen, opens the system Wi-Fi panel, and closes when focus
 * returns. A 10 ms timer opens the panel on its tenth tick on Android 10 (Q) and later, and sets
 * focus after its twentieth tick. From then on, any window focus change finishes the screen. If
 * the link was connected, it is first marked disconnected and MainActivity's connection counters
 * are reset.
 */
package com.lorrorio.ara;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ToastMsg extends AppCompatActivity {
    private Handler mHandler;
    int count = 0;
    /**
     * Stays false for the first twenty ticks, about 200 ms, so focus changes before then are
     * ignored.
     */
    boolean focus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toast_msg);

        Style(R.id.Msg, Global.GetString("T0503"), 18, true, 0);

        MainActivity.ReConnect = true;

        mHandler = new Handler();
        mHandler.post(mainTimer);

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (focus) {
            if (Global.Connected) {
                MainActivity.ReConnect = true;
                Global.Connected = false;
                MainActivity.CommPos = 0;
                MainActivity.pinTry = 0;
            }
            finish();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private final Runnable mainTimer = new Runnable() {
        public void run() {
            mHandler.postDelayed(this, 10);
            count ++;
            // Before Android 10 no intent is built, so nothing is opened and the screen only waits
            // for a focus change.
            if (count == 10){
                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent = new Intent(Settings.Panel.ACTION_WIFI);
                }

                if (intent != null) {
                    startActivity(intent);
                }
            }

            if (count > 20)
                focus = true;

        }
    };

    @Override
    public void finish() {
        // The timer reposts itself, so it is removed here or it outlives the screen.
        mHandler.removeCallbacks(mainTimer);
        super.finish();
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
        Window window = getWindow();
        View v = window.getDecorView();
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
        // The window is anchored at top centre and pushed down by an eighth of the display height,
        // e.g. a 1600 px display gives a 200 px offset.
        p.gravity =   Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        p.y = size.y / 8;
        ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(v, p);
    }

    /**
     * Same helper as in SecurityView: empty content or a zero size keeps the layout's values, and
     * a nonzero padding becomes a negative top margin that shifts the label up.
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
}
