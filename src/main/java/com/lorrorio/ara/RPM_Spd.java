/*
 * Shows front and rear values and a running average of Global.slip, using two Handler timers that
 * repost themselves on the main thread. SpdTimer runs every 10 ms: it copies MainActivity's text
 * when Global.RPMUp is set, picks a status string from the run flags, and closes the screen once
 * the link drops or Global.ES is "0". SpdTimer1 stores one slip sample every 100 ms in a 900-slot
 * ring. finish removes both timers.
 */
package com.lorrorio.ara;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RPM_Spd extends AppCompatActivity {

    TextView SPD1, SPD2, SPD5, Ret;

    private Handler mHandler;
    private Handler mHandler1;

    /**
     * cnt2 is the ring write index and Refreshcnt counts SpdTimer1 ticks between display updates.
     * low stays true until the ring has wrapped once, while not all 900 slots hold samples.
     */
    int Refreshcnt, cnt0, cnt2;
    boolean low = true;
    double average;
    double[] dataSpd6 = new double[9000];

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rpm__spd);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setFinishOnTouchOutside(false);

        SPD1 = findViewById(R.id.SPD1);
        SPD2 = findViewById(R.id.SPD2);
        SPD5 = findViewById(R.id.SPD5);
        Ret = findViewById(R.id.Ret);

        Global.slip = 0;
        SPD5.setText("0.0 %");

        for (cnt2 = 0; cnt2 < 900; ++cnt2){
            dataSpd6[cnt2] = 0;
        }
        cnt2 = 0;
        low = true;

        Refreshcnt = 0;

        mHandler = new Handler();
        mHandler.post(SpdTimer);

        mHandler1 = new Handler();
        mHandler1.post(SpdTimer1);
    }

    private final Runnable SpdTimer1 = new Runnable() {
        public void run() {

            mHandler1.postDelayed(this, 100);

            // If either value drops below 10, the history is discarded and averaging starts again
            // from an empty ring, so those samples are never counted.
            if (Global.Frspd1 < 10.0 || Global.Rrspd1 < 10. ) {
                cnt2 = 0;
                while (cnt2 < 900) {
                    dataSpd6[cnt2] = 0;
                    cnt2++;
                }
                cnt2 = 0;
                low = true;
            }

            // The index advances before the write, so after a reset the first sample lands in slot
            // 1.
            cnt2 = cnt2 + 1;

            if (cnt2 >= 900) {
                cnt2 = 0;
                low = false;
            }

            dataSpd6[cnt2] = Global.slip;

            // Slot 0 stays empty until the index wraps, so the samples so far are in 1..cnt2.
            if (low) {
                average = 0;
                cnt0 = 0;
                while (cnt0 <= cnt2) {
                    average = average + dataSpd6[cnt0];
                    cnt0++;
                }
                // cnt2 is at least 1 here, because it was incremented above and a wrap would have
                // cleared low. For example, cnt2 = 3 sums slots 0..3, with slot 0 still zero, and
                // divides by 3.
                average = average / cnt2;
                cnt0 = 0;
            } else {
                average = 0;
                cnt0 = 0;
                while (cnt0 < 900) {
                    average = average + dataSpd6[cnt0];
                    cnt0++;
                }
                average = average / 900;
                cnt0 = 0;
            }

            Refreshcnt = Refreshcnt + 1;
            // Ten 100 ms ticks make the shown average refresh about once a second.
            if (Refreshcnt >= 10) {
                Refreshcnt = 0;
                SPD5.setText(String.format("%.1f", average) .replace(',', '.') + " %");
            }

        }

    };

    private final Runnable SpdTimer = new Runnable() {
        public void run() {
            mHandler.postDelayed(this, 10);

            if (Global.RPMUp) {
                Global.RPMUp = false;
                SPD1.setText(MainActivity.showFr );
                SPD2.setText(MainActivity.showRr );

                if (Global.Rd1[19] != 0) {

                    if (Global.PITRun) {
                        Ret.setText(Global.GetString("T0237"));
                    }

                    if (Global.LaunchRun) {
                        Ret.setText(Global.GetString("T0238"));
                    }

                    if (Global.AWRun) {
                        Ret.setText(Global.GetString("T0239"));
                    }
                }else
                    Ret.setText(Global.GetString(""));

            }

            if (!Global.Connected || Global.ES.equalsIgnoreCase("0"))
                finish();
        }
    };

    @Override
    public void finish() {
        mHandler.removeCallbacks(SpdTimer);
        mHandler1.removeCallbacks(SpdTimer1);
        super.finish();
    }
}
