/*
 * Shows an about screen with version and help text and two touchable rows: one opens a web page
 * and the other starts an email to support. Each row's touch listener turns its text yellow on
 * press, drops the press if the finger leaves the row, and on a release inside fires its intent
 * and closes the screen. Style fills the labels from Global strings, and onStop finishes the
 * activity so that it leaves the back stack.
 */
package com.lorrorio.ara;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutView extends AppCompatActivity {

    TextView  AboutWebText, AboutSupportText;
    LinearLayout AboutWebsite, AboutEmail;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.about_view);

        AboutWebText = findViewById(R.id.AboutWebText);
        AboutWebsite = findViewById(R.id.AboutWebsite);
        AboutWebsite.setOnTouchListener(new View.OnTouchListener() {
            // Tracks whether the current press is still valid. It is set on down and cleared when
            // the finger moves out.
            private boolean down = false;
            private Rect rect;
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AboutWebText.setTextColor(Color.YELLOW);
                    // The bounds are in the parent's coordinates, so move positions are shifted by
                    // the view's left and top before the test.
                    rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    down = true;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Once cleared, down stays false until the next press, so sliding back into
                    // the row does not re-arm it.
                    if (!rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                        AboutWebText.setTextColor(Color.WHITE); // out
                        down = false;
                    }
                }
                // Only a release from a press that started inside and never left opens the page.
                if (event.getAction() == MotionEvent.ACTION_UP && down) {
                    AboutWebText.setTextColor(Color.WHITE);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/products/ara"));
                    startActivity(browserIntent);
                    // Closes the about screen after handing off to the browser.
                    finish();
                }
                // Returning false lets the view's own touch handling run after this listener.
                return false;
            }
        });
        AboutSupportText = findViewById(R.id.AboutSupportText);
        AboutEmail = findViewById(R.id.AboutEmail);
        AboutEmail.setOnTouchListener(new View.OnTouchListener() {
            private boolean down = false;
            private Rect rect;
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AboutSupportText.setTextColor(Color.YELLOW);
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    down = true;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        AboutSupportText.setTextColor(Color.WHITE); // out
                        down = false;
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP && down) {
                    AboutSupportText.setTextColor(Color.WHITE);
                    // Uses SENDTO with a mailto address and a subject built from Global.AppVer,
                    // offered through a chooser so the user picks the mail app.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.fromParts("mailto","support@vendor.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "ARA v" + Global.AppVer);
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    finish();
                }
                return false;
            }
        });

        Style(R.id.textView4, Global.GetString("D006")+" v"+Global.AppVer, 18,false, 0);
        Style(R.id.textView33, Global.GetString("T0801"), 16,false, 0);
        Style(R.id.AboutWebText, Global.GetString("D007"), 16,true, 0);
        Style(R.id.textView35, Global.GetString("T0802"), 16,false, 0);
        Style(R.id.AboutSupportText, Global.GetString("D010"), 16,true, 0);
        Style(R.id.textView32, Global.GetString("D008"), 16,false, 0);
    }

    @Override
    public void onStop(){
        // Calls super.finish directly, so leaving the screen, including through either intent
        // above, ends this activity.
        super.finish();
        super.onStop();
    }

    /**
     * Empty text or a size of 0 keeps the current value, and every call in this screen passes a
     * margin of 0, so only text, size and typeface change.
     */
    public void Style(int ID, String text, float t_size, boolean bold, int margin) {
        TextView mTV = findViewById(ID);
        if (mTV == null) return;
        if (text.length() != 0) {mTV.setText(text);}
        if (t_size != 0) {mTV.setTextSize(t_size);}
        mTV.setTypeface( bold ? Global.twB : Global.twR);
        if (margin != 0) { // if not zero
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, -1 * margin, 0, margin); // (left, top, right, bottom)
            mTV.setLayoutParams(params);
            mTV.invalidate();
        }
    }
}
