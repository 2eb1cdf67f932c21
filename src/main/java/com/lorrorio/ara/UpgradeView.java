/*
 * Streams an upgrade image from the app's assets to a connected device in 30 blocks of 1024 bytes
 * and decodes it on the way. A Handler loop (UpgradeTimer) polls shared Global flags. When the
 * previous block has been taken (WriteOK false) and Global.UpgrAddr has changed, CalcArray reads
 * 16 chunks of 64 bytes and hands the block over in Global.Sd. For each chunk, ConvertFile undoes
 * a byte cipher driven by assemble and code, read swaps each byte pair, and CalcArray XOR-masks
 * the bytes into sendBuf. The cipher state in keyChars, keyWords, state and regSi carries from
 * byte to byte, so the stream must be read once, in order, from its start. Repeated misses or a
 * low final Global.UpgrAddr2 lead to NoUpgr, which shows an error dialog and drops the link.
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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class UpgradeView extends AppCompatActivity {
    /**
     * Start counts 10 ms ticks before sending begins. progressPercent is the progress bar position
     * out of 500. noReadCount counts blocks in a row for which Global.UpgrAddr stayed 0.
     */
    int Start,TmrWait,progressPercent,noReadCount;
    /**
     * ErrorCnt counts retries while Global.UpgrAddr is 0 and also lengthens the repost delay. Snd
     * counts ticks with WriteOK false since the last block.
     */
    int ErrorCnt=0,Snd=0;
    LinearLayout UpgradeLayout;
    Handler mHandlerUpgrade;
    ProgressBar progressBar;
    TextView statusText;
    AlertDialog  dialogWarning=null;
    /**
     * upgradeAddr is the number of blocks handed over, from 0 to 30. state, regSi, opIndex,
     * intermediate, result and the reg fields hold the running keystream shared by code, assemble
     * and ConvertFile.
     */
    int upgradeAddr,compte,state,regSi,opIndex,intermediate,result;
    int checkHigh, checkLow,currentByte;
    int regAx,regBx,regCx,regDx;

    InputStream upgradeStream;
    /**
     * sendBuf holds one outgoing block made of 16 decoded chunks of 64 bytes. readBuf holds the
     * chunk being decoded.
     */
    byte [] sendBuf=new byte[1024];
    /**
     * keyWords holds the 16 working words rebuilt by assemble for every byte. keyChars is XORed
     * with every decoded byte, so it changes as the file is read.
     */
    int [] keyWords=new int[16];
    char [] keyChars=new char[32];
    byte [] readBuf=new byte[64];


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_upgrade_view );

        // Keeps the display awake for the whole transfer.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        progressBar = findViewById(R.id.progressBar1);
        if (progressBar != null) {
            progressBar.setMax(500);
            progressBar.setProgress(0);
        }

        upgradeAddr = 0;
        progressPercent =0;
        noReadCount=0;
        regSi = 0; state =0; opIndex =0;

        // decryption key (placeholder values)
        keyChars[0] = 'X';
        keyChars[1] = 'X';
        keyChars[2] = 'X';
        keyChars[3] = 'X';
        keyChars[4] = 'X';
        keyChars[5] = 'X';
        keyChars[6] = 'X';
        keyChars[7] = 'X';
        keyChars[8] = 'X';
        keyChars[9] = 'X';
        keyChars[10] = 'X';
        keyChars[11] = 'X';
        keyChars[12] = 'X';
        keyChars[13] = 'X';
        keyChars[14] = 'X';
        keyChars[15] = 'X';
        keyChars[16] = 'X';
        keyChars[17] = 'X';
        keyChars[18] = 'X';
        keyChars[19] = 'X';
        keyChars[20] = 'X';
        keyChars[21] = 'X';
        keyChars[22] = 'X';
        keyChars[23] = 'X';
        keyChars[24] = 'X';
        keyChars[25] = 'X';
        keyChars[26] = 'X';
        keyChars[27] = 'X';
        keyChars[28] = 'X';
        keyChars[29] = 'X';
        keyChars[30] = 'X';
        keyChars[31] = 'X';

        // If the image cannot be opened, the screen closes before the timer is posted, so nothing
        // is sent.
        try {
            upgradeStream = getAssets().open("upgrade/ara.dat");
        } catch (IOException e) {
            finish();
            return;
        }

        // Ver stays 0 unless the upgrade completes, when it is set to Global.defver.
        Global.Ver=0x0;
        Global.Rd1[16]=0;

        statusText = findViewById( R.id.textView3 );
        statusText.setText( "0.0 " + Global.GetString("D004") );

        UpgradeLayout = findViewById( R.id.UpgradeLayout );

        Style( R.id.TextView01, Global.GetString("T2000"), 22, true, 0);
        Style( R.id.textView1, Global.GetString("T2001"), 16, false, 0);
        Style( R.id.textView2, Global.GetString("T2004"), 16, false, 0);
        Style(R.id.textView4, Global.GetString("T2002") + '\n' + Global.GetString("T2003") , 16, false, 0);
        TmrWait=0;
        Start=0;
        mHandlerUpgrade = new Handler();
        // Every path through UpgradeTimer reposts it, except completion and NoUpgr, which end the
        // loop.
        mHandlerUpgrade.post( UpgradeTimer );

    }

    /**
     * Empty text or a zero size keeps the layout's value. A nonzero sub lifts the view by sub
     * pixels with a negative top margin and a matching bottom margin, and replaces its layout
     * parameters with LinearLayout ones.
     */
    public void Style( int id, String text, float fs, boolean bold, int sub ) {
        TextView et = findViewById( id );
        if (et == null) return;
        if (text.length() != 0) et.setText( text );
        if (fs != 0) et.setTextSize( fs );
        et.setTypeface( bold ? Global.twB : Global.twR );
        if (sub != 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
            layoutParams.setMargins( 0, -sub, 0, sub );
            et.setLayoutParams( layoutParams );
            et.invalidate(); //apply
        }
    }

    private final Runnable UpgradeTimer = new Runnable() {
        @Override
        public void run() {
            // Nothing happens until MainActivity.ConnectOK. The loop then waits 200 ticks of at
            // least 10 ms, about two seconds, before it touches the device.
            if (MainActivity.ConnectOK)
            {
                Start++;
                if (Start >= 200)
                {
                    if (MainActivity.Anime == 0) MainActivity.Anime=1;
                    // Progress creeps up one step per tick between blocks, and is reset to the
                    // block position whenever a block is built.
                    progressBar.setProgress( ++progressPercent);


                    // Global.UpgrAddr is cleared each time a block is handed over, and the loop
                    // waits while it stays 0. Before the first block the wait has no limit. After
                    // that, it retries 50 times with delays growing from 11 to 60 ms, then falls
                    // through so the miss is counted in noReadCount.
                    if (Global.UpgrAddr==0)
                    {
                        if (upgradeAddr==0) { mHandlerUpgrade.postDelayed( this, ErrorCnt+10 ); return;}
                        ErrorCnt++; if (ErrorCnt<=50) {mHandlerUpgrade.postDelayed( this, ErrorCnt+10 ); return;}
                    }


                    // Snd advances only while WriteOK is false, because of short-circuit
                    // evaluation, so the next block is built on the third such tick.
                    if (!Global.WriteOK && ++Snd>2)
                    {
                        // Four blocks in a row with Global.UpgrAddr still 0 end the upgrade. Any
                        // block where it changed resets the count.
                        if (Global.UpgrAddr==0) noReadCount++; else noReadCount=0;
                        if (noReadCount>3){ NoUpgr(); return;}
                        ErrorCnt=0;
                        Snd=0;

                        // 30 blocks of 1024 bytes, 30720 bytes in all, make the whole image. The
                        // result is accepted only if Global.UpgrAddr2 has reached 0x01e8.
                        if (upgradeAddr>=30) //upgrade complete
                        {
                            if (Global.UpgrAddr2<0x01e8) NoUpgr();
                            else {
                                Global.FinishUpgrade=1;
                                Global.Ver=Global.defver;
                                finish();
                            }
                            return;
                        }
                        // Fills sendBuf with the next 1024 decoded bytes. This is the only place
                        // the asset stream advances.
                        CalcArray();


                        // Integer division: after 15 blocks 15*500/30 = 250, half the bar; after
                        // 29 blocks 14500/30 = 483.
                        progressPercent=((upgradeAddr*500)/30); // 500 is number of blocks for progressBar
                        // Example: block 15 gives 516.75, cut to 516, shown as 51.6. Block 29, the
                        // last sent, gives 99.9.
                        double percent=(int)(upgradeAddr*34.45)/10.0;
                        statusText.setText(percent + " " + Global.GetString("D004"));
                        // Builds a fresh byte array for Global.Sd that the next line fills, so the
                        // block given to the sender is a different array from the sendBuf that
                        // CalcArray rewrites.
                        Global.Sd=("0000000000000000000000000000000000000000000000000000000000000000"
                                + "0000000000000000000000000000000000000000000000000000000000000000"
                                + "0000000000000000000000000000000000000000000000000000000000000000"
                                + "0000000000000000000000000000000000000000000000000000000000000000"
                                + "0000000000000000000000000000000000000000000000000000000000000000"
                                + "0000000000000000000000000000000000000000000000000000000000000000"
                                + "0000000000000000000000000000000000000000000000000000000000000000"
                                + "0000000000000000000000000000000000000000000000000000000000000000"
                                + "0000000000000000000000000000000000000000000000000000000000000000"
                                + "0000000000000000000000000000000000000000000000000000000000000000"
                                + "0000000000000000000000000000000000000000000000000000000000000000"
                                + "0000000000000000000000000000000000000000000000000000000000000000"
                                + "0000000000000000000000000000000000000000000000000000000000000000"
                                + "0000000000000000000000000000000000000000000000000000000000000000"
                                + "0000000000000000000000000000000000000000000000000000000000000000"
                                + "0000000000000000000000000000000000000000000000000000000000000000").getBytes();
                        System.arraycopy(sendBuf, 0, Global.Sd, 0, 1024);
                        Global.SdL=1024;
                        // WriteOK true marks Sd as waiting to be written. Clearing UpgrAddr lets
                        // the loop detect the next nonzero value.
                        upgradeAddr++;
                        Global.WriteOK=true;
                        Global.UpgrAddr=0;

                    }

                    // The delay includes ErrorCnt, so after 50 retries the repost stays at 61 ms
                    // until the next block resets ErrorCnt.
                    mHandlerUpgrade.postDelayed( this, ErrorCnt + 10 );
                    return;

                }
            }
            mHandlerUpgrade.postDelayed( this, 10 );
        }
    };

    @Override
    public synchronized void onResume() {
        super.onResume();
    }

    /**
     * Reads the next 64 bytes into readBuf and decodes them in place. It then stores them in
     * Global.UpgrDat with each pair swapped. The byte count returned by read is not checked, and
     * on IOException the stack trace is printed while whatever readBuf holds is still decoded.
     */
    void read()
    {
        try
        {
            upgradeStream.read(readBuf);
        }
        catch (IOException f)
        {
            f.printStackTrace();
        }
        ConvertFile();

        for (int i=0;i<64;i+=2)
        {
            Global.UpgrDat[i+1]=(char) readBuf[i];
            Global.UpgrDat[i]=(char) readBuf[i+1];
            // A negative byte sign-extends when cast to char, so (byte)0xF0 becomes 0xFFF0; the
            // mask brings it back to 0xF0.
            Global.UpgrDat[i] &=0xff;
            Global.UpgrDat[i+1]&=0xff;
        }
    }

    /**
     * Stops the loop and shows a non-cancellable error dialog whose button closes the screen. The
     * connection is dropped as soon as the dialog is shown, not when the button is pressed.
     */
    void NoUpgr() {
        mHandlerUpgrade.removeCallbacks( UpgradeTimer );
        AlertDialog.Builder builder= new AlertDialog.Builder( this , android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth );
        TextView title = new TextView( this );
        title.setText( Global.GetString("T2005") );
        title.setPadding( 0, 30, 0, 0 );
        title.setGravity( Gravity.CENTER );
        title.setTextColor( Color.BLACK );
        title.setTextSize( 18);
        title.setTypeface( Global.twB );

        builder.setCustomTitle( title );
        builder.setMessage( Global.GetString("T2006") );
        builder.setCancelable( false );

        builder.setPositiveButton(
            Global.GetString("T0114"),
            (dialog, id) -> {
                dialog.cancel();
                finish();
            } );
        dialogWarning = builder.create();
        dialogWarning.show();
        Objects.requireNonNull( dialogWarning.getWindow() ).setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        // The divider is looked up by its framework name and may not exist, hence the null check.
        View divider = dialogWarning.findViewById( dialogWarning.getContext().getResources().getIdentifier( "android:id/titleDivider", null, null ) );
        if (divider != null) divider.setBackgroundColor( Color.TRANSPARENT );
        // getButton returns the button only after show(), so this must follow show().
        dialogWarning.getButton( AlertDialog.BUTTON_POSITIVE ).setTextColor( 0xff007aff );
        dialogWarning.getButton( AlertDialog.BUTTON_POSITIVE ).setTextSize( 18 );
        dialogWarning.getButton( AlertDialog.BUTTON_POSITIVE ).setTypeface( Global.twR );
        dialogWarning.getButton( AlertDialog.BUTTON_POSITIVE ).setBackgroundResource( R.drawable.messagebutton_background );

        Global.Connected=false; Global.Upgrade=false;
        Global.wifiManager.disconnect();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes any touch that no view handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Empty so the hardware "BACK" button does not leave this screen
        return;
    }

    @Override
    public void finish() {
        // Runs on every exit, after success or failure.
        Global.SN="";
        super.finish();
    }

    /**
     * Runs read 16 times to build one block. Even bytes are XORed with Global.maskH and odd bytes
     * with Global.maskL. Chunk k fills sendBuf from k*64 to k*64+63.
     */
    void CalcArray()
    {
        for (int k=0;k<16;k++) {
            read();
            for (int i = 0; i < 64; i += 2) {

                sendBuf[(k * 64) + i] = (byte) (Global.UpgrDat[i] ^ Global.maskH);
                sendBuf[(k * 64) + i + 1] = (byte) (Global.UpgrDat[i + 1] ^ Global.maskL);
            }
        }
    }


    /**
     * Runs code once per key word, in order. Each new word is the XOR of the word code just
     * rewrote and the next two key characters taken high first (first char times 256 plus second).
     * The 16 results are folded into intermediate by XOR. opIndex is reset so the next call starts
     * at word 0, while state and regSi carry over into the next byte.
     */
    void assemble()
    {
        keyWords[0] = keyChars[0]*256+keyChars[1];
        code();
        intermediate = (result & 0xffff);
        keyWords[1] = keyWords[0] ^ (keyChars[2]*256+keyChars[3]);
        code();
        intermediate = ((intermediate ^ result) & 0xffff);
        keyWords[2] = keyWords[1] ^ (keyChars[4]*256+keyChars[5]);
        code();
        intermediate = ((intermediate ^ result) & 0xffff);
        keyWords[3] = keyWords[2] ^ (keyChars[6]*256+keyChars[7]);
        code();
        intermediate = ((intermediate ^ result) & 0xffff);
        keyWords[4] = keyWords[3] ^ (keyChars[8]*256+keyChars[9]);
        code();
        intermediate = ((intermediate ^ result) & 0xffff);
        keyWords[5] = keyWords[4] ^ (keyChars[10]*256+keyChars[11]);
        code();
        intermediate = ((intermediate ^ result) & 0xffff);
        keyWords[6] = keyWords[5] ^ (keyChars[12]*256+keyChars[13]);
        code();
        intermediate = ((intermediate ^ result) & 0xffff);
        keyWords[7] = keyWords[6] ^ (keyChars[14]*256+keyChars[15]);
        code();
        intermediate = ((intermediate ^ result) & 0xffff);
        keyWords[8] = keyWords[7] ^ (keyChars[16]*256+keyChars[17]);
        code();
        intermediate = ((intermediate ^ result) & 0xffff);
        keyWords[9] = keyWords[8] ^ (keyChars[18]*256+keyChars[19]);
        code();
        intermediate = ((intermediate ^ result) & 0xffff);
        keyWords[10] = keyWords[9] ^ (keyChars[20]*256+keyChars[21]);
        code();
        intermediate = ((intermediate ^ result) & 0xffff);
        keyWords[11] = keyWords[10] ^ (keyChars[22]*256+keyChars[23]);
        code();
        intermediate = ((intermediate ^ result) & 0xffff);
        keyWords[12] = keyWords[11] ^ (keyChars[24]*256+keyChars[25]);
        code();
        intermediate = ((intermediate ^ result) & 0xffff);
        keyWords[13] = keyWords[12] ^ (keyChars[26]*256+keyChars[27]);
        code();
        intermediate = ((intermediate ^ result) & 0xffff);
        keyWords[14] = keyWords[13] ^ (keyChars[28]*256+keyChars[29]);
        code();
        intermediate = ((intermediate ^ result) & 0xffff);
        keyWords[15] = keyWords[14] ^ (keyChars[30]*256+keyChars[31]);
        code();
        intermediate = ((intermediate ^ result) & 0xffff);
        opIndex = 0;
    }



    /**
     * One step of a 16-bit generator, all modulo 65536. state becomes (state+opIndex)*20021 +
     * word*346 + the previous step's word*346. The word becomes word*20021+1, and result is the
     * new state XOR the new word. Example: word 1, state 0, opIndex 0, regSi 0 give state 346,
     * word 20022 and result 346 XOR 20022 = 20332.
     */
    void code()
    {
        int sum = state + opIndex;
        int word = keyWords[opIndex];
        regCx = 346;
        regBx = 20021;
        int prevSi = regSi;
        regSi = word;
        regAx = sum;
        regDx = prevSi;
        if (sum != 0) {
            regAx = (sum * regBx) & 0xFFFF;
        }
        regSi = (word * regCx) & 0xFFFF;
        regCx = (regAx + regSi) & 0xFFFF;
        regDx = (regCx + prevSi) & 0xFFFF;
        regAx = (((word * regBx) & 0xFFFF) + 1) & 0xFFFF;
        state = regDx;
        keyWords[opIndex] = regAx;
        result = (regDx ^ regAx) & 0xFFFF;
        opIndex++;
        opIndex = opIndex & 0xFFFF;
    }

    /**
     * Decodes readBuf in place. Each byte is XORed with both halves of intermediate from assemble,
     * so 0x10 with intermediate 0x4F6C gives 0x10^0x4F^0x6C = 0x33. That decoded byte is then
     * XORed into all 32 key characters, so every later byte depends on all earlier ones.
     */
    void ConvertFile()
    {
        for(int j=0;j<64;j++)
        {
            currentByte= (readBuf[j] & 0xFF);
            assemble();
            checkHigh = (intermediate >> 8);
            checkLow = intermediate & 0xFF;
            currentByte=(currentByte ^ checkHigh) ^ checkLow;
            compte=0;
            while (compte <= 31) { keyChars[compte]=(char)(keyChars[compte] ^ currentByte);compte++;};
            currentByte = currentByte & 0xFF;
            readBuf[j] = (byte) currentByte;
        }
    }
}
