/*
 * Shows the low, high and middle voltages for the wheel chosen by Global.CalibWheel (1 uses FADL
 * and FADH, 2 uses RADL and RADH), refreshed every 10 ms, and decides whether the calibration
 * passes. The readings are zeroed on entry, so the check fails until fresh values arrive. A pass
 * sets Global.FinishCalib and clears Global.WizardCalib. Leaving by the button or by the activity
 * stopping goes through finish, which stops the timer and clears Global.SuccessCalib.
 */
package com.lorrorio.ara;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class WSSCalibActivity extends AppCompatActivity
{
    Handler mHandler;
    int blinkcnt=0;
    Button calibButton;

    TextView calibStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_wsscalib );

        Global.FADL=0; Global.FADH=0; Global.RADL=0; Global.RADH=0;

        Style( R.id.tv0, Global.GetString("T1500"), 18,true,0);
        Style( R.id.tv1, Global.GetString("T1501"), 16,false,0);
        if (Global.CalibWheel==1) Style( R.id.tv2, Global.GetString("T1502"), 18,true,0);else Style( R.id.tv2, Global.GetString("T1503"), 18,true,0);
        Style( R.id.tv3a, Global.GetString("T1504"), 16,false,0);
        Style( R.id.tv4a, Global.GetString("T1505"), 16,false,0);
        Style( R.id.tv5a, Global.GetString("T1506"), 16,false,0);
        Style( R.id.tv6, Global.GetString("T1507"), 30,true,0);
        Style( R.id.tv7, Global.GetString("T1509"), 16,false,0);

        Style( R.id.tv3b, "--- V", 16,true,0);
        Style( R.id.tv4b, "--- V", 16,true,0);
        Style( R.id.tv5b, "--- V", 16,true,0);
        calibStatusView=findViewById(R.id.tv6);

        calibButton=findViewById(R.id.tv7);
        // Closes the screen when the finger lifts. Returning false lets normal touch handling
        // continue.
        calibButton.setOnTouchListener( (v, event) -> {
            if (event.getAction()==MotionEvent.ACTION_UP){
                finish();
            }
            return false;
        } );

        mHandler = new Handler();
        mHandler.post( Curr_Timer );
    }
    /**
     * Same styling rules as the upgrade screen: empty text or a zero size keeps the layout's
     * value, and a nonzero sub shifts the view up by sub pixels.
     */
    public void Style( int id, String text, float fs, boolean bold, int sub ) {
        TextView et = findViewById( id );
        if ( et == null ) return;
        if ( text.length() != 0 ) et.setText( text );
        if ( fs != 0 ) et.setTextSize( fs );
        et.setTypeface( bold ? Global.twB : Global.twR );
        if ( sub != 0 ) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
            layoutParams.setMargins( 0, -sub, 0, sub );
            et.setLayoutParams( layoutParams );
            et.invalidate(); //apply
        }
    }

    private final Runnable Curr_Timer = new Runnable() {
        @Override
        public void run() {
            try {
                // Reposting first keeps the loop running even when the body throws into the catch
                // below.
                mHandler.postDelayed( this, 10 );
                if (Global.Connected ){
                    if (Global.CalibWheel==1) {
                        // Raw counts times 0.016 give volts. Example: FADL 100 and FADH 200 give
                        // 1.60 V and 3.20 V with a middle of 2.40 V. This passes because the span
                        // 1.6 exceeds 0.15, 2.5*1.6 = 4.0 > 3.2 and 1.5*1.6 = 2.4 < 3.2.
                        float fadl_V = (float) (Global.FADL * 0.016);
                        float fadh_V = (float) (Global.FADH * 0.016);
                        float fadm_V = ((fadh_V - fadl_V) / 2) + fadl_V;
                        // Readings above 4.096 V, about 256 counts, are not shown and leave
                        // SuccessCalib as it was.
                        if (fadl_V <= 4.096 && fadh_V <= 4.096) {
                            Style( R.id.tv3b, String.format( "%.2f V", fadl_V ), 16, true, 0 );
                            Style( R.id.tv4b, String.format( "%.2f V", fadh_V ), 16, true, 0 );
                            Style( R.id.tv5b, String.format( "%.2f V", fadm_V ), 16, true, 0 );
                            Global.SuccessCalib = (fadh_V - fadl_V) > 0.15 && (fadl_V * 2.5) > fadh_V && (fadl_V * 1.5) < fadh_V;
                        }
                    }

                    if (Global.CalibWheel==2) {
                        float radl_V = (float) (Global.RADL * 0.016);
                        float radh_V = (float) (Global.RADH * 0.016);
                        float radm_V = ((radh_V - radl_V) / 2) + radl_V;
                        if (radl_V <= 4.096 && radh_V <= 4.096) {
                            Style( R.id.tv3b, String.format( "%.2f V", radl_V ), 16, true, 0 );
                            Style( R.id.tv4b, String.format( "%.2f V", radh_V ), 16, true, 0 );
                            Style( R.id.tv5b, String.format( "%.2f V", radm_V ), 16, true, 0 );
                            Global.SuccessCalib = (radh_V - radl_V) > 0.15 && (radl_V * 2.5) > radh_V && (radl_V * 1.5) < radh_V;
                        }
                    }
                    // While failing, the status text turns red at tick 50 and black at tick 100,
                    // one blink about every second.
                    if (!Global.SuccessCalib) {
                        blinkcnt++;
                        if (blinkcnt==50){calibStatusView.setTextColor( getResources().getColorStateList( R.color.Red ));}
                        if (blinkcnt>=100) {
                            calibStatusView.setTextColor( Color.BLACK ); blinkcnt=0;
                        }
                    }
                    else
                    {
                        // Repeats on every tick while the pass holds.
                        Global.WizardCalib = 0;
                        Global.Rd3[40] = 0;
                        calibStatusView.setTextColor(Color.GREEN);
                        Global.FinishCalib = true;
                        Style( R.id.tv6, Global.GetString("T1508"), 30,true,0);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onStop() {
        // Stopping the activity ends the calibration, so the timer does not keep running in the
        // background.
        finish();
        super.onStop();
    }

    @Override
    public void finish()
    {
        mHandler.removeCallbacks( Curr_Timer );
        // FinishCalib is set on every exit, while SuccessCalib is cleared even after a pass.
        Global.FinishCalib = true;
        Global.SuccessCalib =false;
        super.finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Leaves unhandled touches unconsumed.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Empty so the hardware "BACK" button does not leave this screen
        return;
    }
}
