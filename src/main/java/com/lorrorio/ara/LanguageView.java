package com.lorrorio.ara;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Language picker. Tapping an entry sets Global.Language and Global.Lang, loads that language's
 * text file and closes the screen.
 */
public class LanguageView extends AppCompatActivity {
    TextView[] Lang = new TextView[30];
    private boolean down = false;
    private Rect rect;
    InputStream fis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_view);

        Lang[0] = findViewById(R.id.Langen);
        Lang[1] = findViewById(R.id.Langhu);
        Lang[2] = findViewById(R.id.Langkr);
        Lang[3] = findViewById(R.id.Langjp);
        Lang[4] = findViewById(R.id.Langes);
        Lang[5] = findViewById(R.id.Langde);
        Lang[6] = findViewById(R.id.Langru);
        Lang[7] = findViewById(R.id.Langit);
        Lang[8] = findViewById(R.id.Langcz);
        Lang[9] = findViewById(R.id.Langfr);
        Lang[10] = findViewById(R.id.Langtc);
        Lang[11] = findViewById(R.id.Langpl);
        Lang[12] = findViewById(R.id.Langpt);

        // Each listener returns false, so the touch event is not consumed.
        Lang[0].setOnTouchListener((v, event) -> {
            ChangeClick(v, event, Lang[0]);
            return false;
        });

        Lang[1].setOnTouchListener((v, event) -> {
            ChangeClick(v, event, Lang[1]);
            return false;
        });

        Lang[2].setOnTouchListener((v, event) -> {
            ChangeClick(v, event, Lang[2]);
            return false;
        });

        Lang[3].setOnTouchListener((v, event) -> {
            ChangeClick(v, event, Lang[3]);
            return false;
        });

        Lang[4].setOnTouchListener((v, event) -> {
            ChangeClick(v, event, Lang[4]);
            return false;
        });

        Lang[5].setOnTouchListener((v, event) -> {
            ChangeClick(v, event, Lang[5]);
            return false;
        });

        Lang[6].setOnTouchListener((v, event) -> {
            ChangeClick(v, event, Lang[6]);
            return false;
        });

        Lang[7].setOnTouchListener((v, event) -> {
            ChangeClick(v, event, Lang[7]);
            return false;
        });

        Lang[8].setOnTouchListener((v, event) -> {
            ChangeClick(v, event, Lang[8]);
            return false;
        });

        Lang[9].setOnTouchListener((v, event) -> {
            ChangeClick(v, event, Lang[9]);
            return false;
        });

        Lang[10].setOnTouchListener((v, event) -> {
            ChangeClick(v, event, Lang[10]);
            return false;
        });

        Lang[11].setOnTouchListener((v, event) -> {
            ChangeClick(v, event, Lang[11]);
            return false;
        });

        Lang[12].setOnTouchListener((v, event) -> {
            ChangeClick(v, event, Lang[12]);
            return false;
        });

        Style(R.id.LanguageTitle, Global.GetString("T0901"), 18, true, 0);
    }

    public void Style(int ResID, String caption, float fsize, boolean bold, int mrgn) {
        TextView Ctl;
        LinearLayout.LayoutParams textParams;

        Ctl = findViewById(ResID);
        if (Ctl != null){

            if (caption.length() != 0) Ctl.setText(caption);

            if (fsize != 0) Ctl.setTextSize(fsize);

            if (bold) Ctl.setTypeface(Global.twB); else Ctl.setTypeface(Global.twR);

            if (mrgn != 0)
            {
                textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textParams.setMargins(0, -1 * mrgn, 0, mrgn);
                Ctl.setLayoutParams(textParams);
                Ctl.invalidate();
            }
        }
    }

    @Override
    public void onStop() {
        // Leaving without a choice calls the plain finish(), so the language stays as it was.
        finish();
        super.onStop();
    }

    /**
     * The language is chosen by the entry's displayed text, not by its index in Lang. Layout texts
     * must match these strings apart from letter case. If none matches, the current language's
     * file is reloaded.
     */
    void finish(TextView v) {
        if (v.getText().toString().equalsIgnoreCase("English")) {
            Global.Language = "en";
            Global.Lang = 0;
        }
        if (v.getText().toString().equalsIgnoreCase("Magyar")) {
            Global.Language = "hu";
            Global.Lang = 1;
        }
        if (v.getText().toString().equalsIgnoreCase("한국어")) {
            Global.Language = "kr";
            Global.Lang = 2;
        }
        if (v.getText().toString().equalsIgnoreCase("日本語")) {
            Global.Language = "jp";
            Global.Lang = 3;
        }
        if (v.getText().toString().equalsIgnoreCase("Español")) {
            Global.Language = "es";
            Global.Lang = 4;
        }
        if (v.getText().toString().equalsIgnoreCase("Deutsch")) {
            Global.Language = "de";
            Global.Lang = 5;
        }
        if (v.getText().toString().equalsIgnoreCase("Pycc\u0138\u0438\u0439")) {
            Global.Language = "ru";
            Global.Lang = 6;
        }
        if (v.getText().toString().equalsIgnoreCase("Italiano")) {
            Global.Language = "it";
            Global.Lang = 7;
        }
        if (v.getText().toString().equalsIgnoreCase("Čeština")) {
            Global.Language = "cz";
            Global.Lang = 8;
        }
        if (v.getText().toString().equalsIgnoreCase("Français")) {
            Global.Language = "fr";
            Global.Lang = 9;
        }
        if (v.getText().toString().equalsIgnoreCase("繁體中文")) {
            Global.Language = "tc";
            Global.Lang = 10;
        }
        if (v.getText().toString().equalsIgnoreCase("Polski")) {
            Global.Language = "pl";
            Global.Lang = 11;
        }
        if (v.getText().toString().equalsIgnoreCase("Português")) {
            Global.Language = "pt";
            Global.Lang = 12;
        }


        try {
            // Asset name: language/ARA_lang_ plus the two-letter code plus .txt.
            fis = getAssets().open("language/ARA_lang_" + Global.Language + ".txt");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // One read call of up to Global.FL.length bytes; Itmp holds the count read, or -1 at
            // end of stream.
            Global.Itmp = fis.read(Global.FL);

            fis.close();
        } catch (IOException e) {}

        // These run only after Global.FL has been filled from the new file.
        Global.loadRd1();
        Global.LoadRd2();
        Global.LoadRd3();

        Global.Invalidate = 10;
        Global.ChangeSize = true;

        super.finish();
    }

    public void ChangeClick(View v, MotionEvent event, TextView dp) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dp.setBackgroundColor(Color.YELLOW);
            dp.setTextColor(Color.BLACK);
            // The view's bounds in parent coordinates. Event coordinates are relative to the view,
            // so left and top are added before testing.
            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            down = true;
        }
        // Moving or cancelling outside the view's bounds drops the highlight, and the release then
        // selects nothing.
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                dp.setTextColor(Color.WHITE);
                down = false;
                dp.setBackgroundColor(0xFF292929);
            }
        }
        // A language is selected only when the release comes while the press is still held inside
        // the view.
        if (event.getAction() == MotionEvent.ACTION_UP && down) {
            dp.setTextColor(Color.WHITE);
            dp.setBackgroundColor(0xFF292929);
            finish(dp);
        }
    }
}
