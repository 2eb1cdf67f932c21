/*
 * Main screen of an app that exchanges UDP datagrams with a module reached over a WiFi network
 * whose SSID starts with Global.DefName. onCreate builds three side-by-side pages in a horizontal
 * scroller, wires touch handlers that open the other screens, opens a UDP socket on port 10001,
 * starts the ClientSend and ClientListen threads, and starts two main-thread loops: mainTimer
 * every 10 ms and animeTimer every 150 ms. mainTimer watches the SSID and sets Global.Connected.
 * Every rdwait+1 ticks it calls changetexts, which repaints what Global.Invalidate asks for, and
 * SendRead, which queues the next command in Global.Sd with Global.SdL and Global.WriteOK. State
 * is shared through static Global fields and this class's static flags, and finish queues S02,
 * saves the last SSID and the settings, and ends the process.
 */
package com.lorrorio.ara;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * The activity owns one UDP socket and two loops for its whole life. The static fields below are
 * reset by the connect branch of mainTimer, by MsgComm and by MsgUpgr rather than by construction,
 * so their values carry over to a recreated activity in the same process.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * PosBtn and textBox belong to the PIN dialog built in changetexts; its TextWatcher enables
     * PosBtn only when exactly four digits are entered.
     */
    public Button       PosBtn;
    public EditText     textBox;
    /**
     * Pane labels looked up by changetexts whenever Global.Invalidate is 1, 2 or 4. ClearTexts
     * writes to the three headings without looking them up, so it depends on an earlier refresh
     * having set them.
     */
    TextView            S_BP,S_Spd, S_RET, S_RETE, S_Head;
    TextView            L_BP, L_LRPM, L_SRPM, L_MRPM, L_LT, L_OFF, L_Head;
    TextView            A_BP, A_RPM, A_SPD, A_DIFF, A_Head;
    /**
     * Device information labels H11 to H110, looked up by changetexts when Global.Invalidate is 1
     * or 4. HW is also assigned in onCreate for its long-press handler. ClearTexts writes to all
     * of these directly, so it relies on an earlier refresh having set them.
     */
    TextView            SN, HW, App, SC, PPR, ES, Fr, Rr, Cl, Pit;
    /**
     * One field per dialog kind, so dialogHide can find and hide any that is showing; each Msg
     * method hides the others and then replaces its own field with a newly built dialog.
     */
    AlertDialog         dialogPIN = null, dialogError = null,dialogPerm = null,dialogWarning = null,dialogOKUpgr = null,dialogComm = null,dialogUpgr = null,dialogRst = null,dialogNoNet = null;

    /**
     * width and height are display pixels measured in onCreate. Page is the visible page, 0, 1 or
     * 2, and every scroll target is width*Page. Moving is the swipe state kept by the MainScroll
     * listener: 0 no direction yet, 1 finger moving left (X falling), -1 finger moving right, 2
     * turned back on the middle page.
     */
    private int width, height, Moving, Page;
    /**
     * ErrMsg counts connection losses handled by SendRead while Global.AutoConnect is false; the
     * sixth one shows MsgRestart. Started counts mainTimer ticks from onCreate: tick 5 triggers
     * text sizing, and tick 10 hides the start frame and jumps to 100 so counting stops.
     */
    int ErrMsg, Started;
    /**
     * Move is LastPos minus the X where the finger lifted; a positive value means the finger
     * travelled left.
     */
    private float Move;
    /**
     * LastPos is the X the current stroke is measured from and moves to the turning point when the
     * finger changes direction on an edge page; 0 means unset. LastPos2 is the X of the previous
     * move event.
     */
    private float LastPos, LastPos2;
    /**
     * Text size being tried or applied by onWindowFocusChanged, then passed by labels1, labels2,
     * labels3 and changetexts to Style.
     */
    private int sizes;
    /**
     * frame is visible at start and hidden by mainTimer on tick 10, after the first sizing pass
     * has run.
     */
    FrameLayout         frame;
    /**
     * img1 to img12 are the menu buttons; each has a caption TextView, iimg1 to iimg12, that turns
     * yellow while pressed.
     */
    ImageView           img1;
    ImageView           img2;
    ImageView           img3;
    ImageView           img4;
    ImageView           img5;
    ImageView           img6;
    ImageView           img7;
    ImageView           img8;
    ImageView           img9;
    ImageView           img10;
    ImageView           img11;
    ImageView           img12;
    TextView            iimg1;
    TextView            iimg2;
    TextView            iimg3;
    TextView            iimg4;
    TextView            iimg5;
    TextView            iimg6;
    TextView            iimg7;
    TextView            iimg8;
    TextView            iimg9;
    TextView            iimg10;
    TextView            iimg11;
    TextView            iimg12;
    LinearLayout        LeftWindow, RightWindow, MidWindow, BluetoothButtonLayout, MenuButtonLayout, RS2, RS3;
    /**
     * MainScroll holds LeftWindow, MidWindow and RightWindow, each sized to the screen width in
     * onCreate, so it scrolls across exactly three pages.
     */
    private HorizontalScrollView MainScroll;
    ImageButton         MenuButton, BluetoothImage;
    /**
     * Both handlers are created on the main thread in onCreate, so their runnables run there and
     * may change views directly.
     */
    private Handler     mHandler;
    private Handler     mHandlerAnime;
    /**
     * Threads running ClientSend and ClientListen; MsgRestart and finish interrupt both.
     */
    private Thread      UDPWrite, UDPRead;
    /**
     * stopTime is set in onStop, and mainTimer's background branch compares the current time with
     * it to exit after ten minutes.
     */
    Date                currentTime, stopTime;
    /**
     * tmr10 counts 10 ms ticks to the next SendRead call, which happens once it passes rdwait, so
     * rdwait 20 gives a call every 21 ticks, about 210 ms. tmr50 counts ticks to the next SSID
     * check at 51; starting at 1000 makes the first tick check at once. upWrite paces the write
     * commands in SendRead, most of which go out on the fourth call, and finish refuses to close
     * while it is nonzero. CalibCnt lets one poll in ten be G01 while Global.ReadCalib is set.
     */
    private int         tmr10=0,tmr50=1000,rdwait=5, upWrite = 0, CalibCnt=0;
    /**
     * Global.NoComm count above which SendRead treats the link as lost: 100 right after
     * connecting, 10 once regular polls run.
     */
    int                 CommTry;
    /**
     * Anime is the animeTimer frame, 0 when idle and 1 to 10 while playing; most writers set it to
     * 1 only when it is 0, so a running animation is not restarted. pinTry counts PIN attempts for
     * the current connection: two with a stored PIN, then dialogs while it is below 8. CommPos
     * counts regular polls from 0 to 19, and at 0 SendRead sends G02.
     */
    public static int   Anime,pinTry,CommPos;
    /**
     * CommMsg, ErrorMsg and WarningMsg make the lost-link handling, the error dialog and the
     * warning dialog happen once per connection; mainTimer clears them when it sees a new
     * connection. Cleared makes ClearTexts act once per loss. ReConnect makes MsgComm reset its
     * counters without showing a dialog.
     */
    public static boolean CommMsg=false, ErrorMsg=false, WarningMsg=false, isShowed=false, Cleared=false, Admin=false, ReConnect=false;
    /**
     * False until the end of onCreate; mainTimer calls SendRead only when it is true.
     */
    public static boolean ConnectOK;
    /**
     * Copies of the H18 and H17 texts exactly as changetexts displayed them, units included.
     */
    public static String  showRr, showFr;
    /**
     * TooHigh is set by Style when a measured text does not fit its view and is read by the sizing
     * loops in onWindowFocusChanged. NeedStartUpgrade limits SendRead to plain G01 polls until the
     * MsgUpgr dialog is confirmed.
     */
    public static boolean TooHigh = false, NeedStartUpgrade = false;
    /**
     * Built once in onCreate and reused each time the matching screen is opened.
     */
    Intent              Connectintent,Wizardintent,Toastintent,PITintent,Upgintent,RPM_Spdintent,
                        ResetToDefaultintent,Aboutintent,Languageintent,Sensorsintent,Securityintent,AWintent,Launchintent, OpenSaveintent;

    // Binds the UDP socket to the ARA WiFi network
    private class MyNetworkCallbackListener extends ConnectivityManager.NetworkCallback {
        /**
         * Called for each network that matches the WiFi-only request built in onCreate, which
         * registers this callback only while Global.BindOK is false.
         */
        @Override
        public void onAvailable(Network network){
            // Network.bindSocket for a DatagramSocket exists only from API 22, so older systems
            // just mark the binding as done.
            if (android.os.Build.VERSION.SDK_INT < 22) {
                Global.BindOK = true;
                return;}
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            // getSSID returns the name in double quotes, so the prefix test includes the leading
            // quote; any other WiFi network leaves BindOK unchanged.
            if (ssid.startsWith("\"ARA-")) {
                try {
                    Global.BindOK = true;
                    // Binding routes the socket's datagrams through this WiFi network even when
                    // another network is the default. BindOK is set first, so an IOException here
                    // still leaves it true.
                    network.bindSocket(Global.udpSocket);
                } catch (IOException e) { e.printStackTrace(); } } } }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle bundle) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        super.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        frame = findViewById(R.id.frame);
        frame.setVisibility(FrameLayout.VISIBLE);
        // getSize gives the usable display size in pixels; width becomes the width of each page
        // and every scroll target, and height is later compared with 2000 in Style.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // Restarts the tick count that mainTimer uses for its delayed sizing pass and for hiding
        // the start frame.
        Started = 0;
        // A first connection may miss up to 100 replies before SendRead treats it as lost.
        CommTry = 100;

        // Applies any refresh already requested in Global.Invalidate; changetexts repaints nothing
        // for values other than 1, 2, 4 and 10, and it always resets the request to 0.
        changetexts();
        // Start-up: the saved settings and language, and the location permission the WiFi needs.
        if (Global.NowStart) { LoadSettings(); }
        // Global.Permissions gates mainTimer, which shows wifi_x and does no network work while it
        // is false, and the connect buttons show MsgPerm instead. The answer to request code 1
        // arrives in onRequestPermissionsResult.
        Global.Permissions = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!Global.Permissions) { ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1); }
        isShowed = false;
        Page = 1;
        MainScroll = findViewById(R.id.MainScroll);
        // Starts on page 1, the middle page, by animating scrollX to one page width.
        ObjectAnimator oa3 = ObjectAnimator.ofInt(MainScroll, "scrollX", width);
        oa3.setDuration(100);
        oa3.start();
        // Cleared false lets ClearTexts reset the labels once on the first disconnected tick, and
        // ErrMsg 0 restarts the count of losses before MsgRestart.
        Cleared = false;
        ErrMsg = 0;

            Global.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        Connectintent = new Intent(this, ConnectActivity.class);
        OpenSaveintent = new Intent(this, OpenSaveView.class);
        Wizardintent = new Intent(this, WizardActivity.class);
        ResetToDefaultintent = new Intent(this, ResetToDefaultView.class);
        Aboutintent = new Intent(this, AboutView.class);
        Languageintent = new Intent(this, LanguageView.class);
        Securityintent = new Intent(this, SecurityView.class);
        AWintent = new Intent(this, AW_TCS.class);
        Launchintent = new Intent(this, LaunchActivity.class);
        PITintent = new Intent(this, LimitersActivity.class);
        Sensorsintent = new Intent(this, SettingsActivity.class);
        Upgintent = new Intent(this, UpgradeView.class);
        RPM_Spdintent = new Intent(this, RPM_Spd.class);
        Toastintent = new Intent(this, ToastMsg.class);

        LeftWindow = findViewById(R.id.LeftWindow);
        RightWindow = findViewById(R.id.RightWindow);
        MidWindow = findViewById(R.id.MidWindow);

        MainScroll.setHorizontalScrollBarEnabled(false);
        // DOWN and MOVE return false so the HorizontalScrollView still follows the finger, and UP
        // returns true after starting an animation that snaps to a page. The edge pages measure
        // the swipe from the last change of direction. Page 1 waits for a 10 px move before it
        // picks a direction and cancels the swipe if the finger turns back.
        MainScroll.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LastPos = event.getX();
                    LastPos2 = event.getX();
                    Moving = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // On an edge page a change of direction clears LastPos, and the lines below
                    // set it to the current X, so only the last leg counts. Example on page 0:
                    // down at 300, left to 100, then right; LastPos becomes about 100, and lifting
                    // at 200 gives Move about -100, so page 0 stays.
                    if (Page != 1) {
                        if (Moving == 1 && LastPos2 - event.getX() < 0) {
                            LastPos = 0;
                        }
                        if (Moving == -1 && LastPos2 - event.getX() > 0) {
                            LastPos = 0;
                        }
                        if (LastPos2 - event.getX() < 0) {
                            Moving = -1;
                        } else {
                            Moving = 1;
                        }
                        LastPos2 = event.getX();
                        if (LastPos == 0) {
                            LastPos = event.getX();
                        }
                    } else if (Moving == 0) {
                        // On page 1 a direction is fixed only after the finger moves more than 10
                        // px from the last recorded X; LastPos stays at the touch-down point.
                        if (LastPos2 - event.getX() < -10) {
                            Moving = -1;
                            LastPos2 = event.getX();
                        }
                        if (LastPos2 - event.getX() > 10) {
                            Moving = 1;
                            LastPos2 = event.getX();
                        }
                    } else {
                        // Turning back on page 1 sets Moving to 2. From then on LastPos follows
                        // the finger, so Move at release is near 0 and the page stays 1.
                        if (Moving == -1 && event.getX() < LastPos2) {
                            Moving = 2;
                        }
                        if (Moving == 1 && event.getX() > LastPos2) {
                            Moving = 2;
                        }
                        if (Moving == 2) {
                            LastPos = event.getX();
                        }
                        LastPos2 = event.getX();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    ObjectAnimator oa1;
                    // With Global.Security 5 every swipe returns to page 1 and the menu buttons
                    // ignore touches, so only the middle page can be shown.
                    if(Global.Security == 5){
                        Page = 1;
                        oa1 = ObjectAnimator.ofInt(MainScroll, "scrollX", width); }
                    else {
                        // Thresholds are 50 px. Example on page 1: down at 600 and up at 500 gives
                        // Move 100, so Page becomes 2 and scrollX animates to 2*width; Move -100
                        // would go to page 0 instead, and anything in between snaps back to page
                        // 1.
                        Move = LastPos - event.getX();
                        if (Page == 0) {
                            oa1 = ObjectAnimator.ofInt(MainScroll, "scrollX", 0);
                            if (Move > 50) {
                                Page = 1;
                                oa1 = ObjectAnimator.ofInt(MainScroll, "scrollX", width);
                            }
                        } else {
                            if (Page == 1) {
                                oa1 = ObjectAnimator.ofInt(MainScroll, "scrollX", width);
                                Page = 1;
                                if (Move < -50) {
                                    Page = 0;
                                    oa1 = ObjectAnimator.ofInt(MainScroll, "scrollX", 0);
                                }
                                if (Move > 50) {
                                    Page = 2;
                                    oa1 = ObjectAnimator.ofInt(MainScroll, "scrollX", width * Page);
                                }
                            } else {
                                oa1 = ObjectAnimator.ofInt(MainScroll, "scrollX", width * 2);
                                if (Move < -50) {
                                    Page = 1;
                                    oa1 = ObjectAnimator.ofInt(MainScroll, "scrollX", width);
                                }
                            }
                        }
                    }
                    oa1.setDuration(200);
                    oa1.start();
                    // The menu button drawable shows the page: menu_a, menu_b and menu_c for pages
                    // 0, 1 and 2.
                    if (Page == 0) {
                        MenuButton.setBackgroundResource(R.drawable.menu_a); }
                    if (Page == 1) { MenuButton.setBackgroundResource(R.drawable.menu_b); }
                    if (Page == 2) { MenuButton.setBackgroundResource(R.drawable.menu_c); }
                    // Clearing LastPos ends the stroke; the next ACTION_DOWN sets it again.
                    LastPos = 0;
                    return true;
            }
            return false;
        });
        MenuButtonLayout =  findViewById(R.id.MenuButtonLayout);
        // Each press steps the page from 1 to 2, 2 to 0 and 0 to 1 with a 300 ms animation. The
        // same logic is set on MenuButton itself, so a touch on either steps the page. MenuButton
        // is assigned a few lines below, which happens before any touch can arrive.
        MenuButtonLayout.setOnTouchListener((view, event) -> {
            if(Global.Security == 5){return false;}
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (Page == 0) {
                    Page = 1;
                    ObjectAnimator oa1a = ObjectAnimator.ofInt(MainScroll, "scrollX", width);
                    oa1a.setDuration(300);
                    oa1a.start();
                    MenuButton.setBackgroundResource(R.drawable.menu_b);
                } else if (Page == 1) {
                    Page = 2;
                    // changetexts applies a pending refresh before the page scrolls into view.
                    changetexts();
                    ObjectAnimator oa1a = ObjectAnimator.ofInt(MainScroll, "scrollX", width * 2);
                    oa1a.setDuration(300);
                    oa1a.start();
                    MenuButton.setBackgroundResource(R.drawable.menu_c);
                } else {
                    Page = 0;
                    changetexts();
                    ObjectAnimator oa1a = ObjectAnimator.ofInt(MainScroll, "scrollX", 0);
                    oa1a.setDuration(300);
                    oa1a.start();
                    MenuButton.setBackgroundResource(R.drawable.menu_a);
                }
            }
            return false;
        });
        MenuButton = findViewById(R.id.MenuButton);
        // Same stepping as the MenuButtonLayout handler, kept in step with it through the shared
        // Page field.
        MenuButton.setOnTouchListener((view, event) -> {
            if(Global.Security == 5){return false;}
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (Page == 0) {
                    Page = 1;
                    ObjectAnimator oa1a = ObjectAnimator.ofInt(MainScroll, "scrollX", width);
                    oa1a.setDuration(300);
                    oa1a.start();
                    MenuButton.setBackgroundResource(R.drawable.menu_b);
                } else if (Page == 1) {
                    Page = 2;
                    changetexts();
                    ObjectAnimator oa1a = ObjectAnimator.ofInt(MainScroll, "scrollX", width * 2);
                    oa1a.setDuration(300);
                    oa1a.start();
                    MenuButton.setBackgroundResource(R.drawable.menu_c);
                } else {
                    Page = 0;
                    changetexts();
                    ObjectAnimator oa1a = ObjectAnimator.ofInt(MainScroll, "scrollX", 0);
                    oa1a.setDuration(300);
                    oa1a.start();
                    MenuButton.setBackgroundResource(R.drawable.menu_a);
                }
            }
            return false;
        });

        BluetoothButtonLayout =  findViewById(R.id.BluetoothButtonLayout);
        // Opens ToastMsg on Android 10 (Q) and later and ConnectActivity before it. Without
        // location permission it shows MsgPerm instead. BluetoothImage below has the same handler.
        BluetoothButtonLayout.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if(Global.Permissions) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startActivity(Toastintent);
                    } else {
                        startActivity(Connectintent); }
                } else {
                    MsgPerm();
                }
            }
            return false;
        });
        BluetoothImage = findViewById(R.id.BluetoothImage);
        // wifi_0 is the idle icon; animeTimer, ClearTexts and mainTimer replace it later.
        BluetoothImage.setBackgroundResource(R.drawable.wifi_0);
        BluetoothImage.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if(Global.Permissions) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startActivity(Toastintent);
                    } else {
                        startActivity(Connectintent); }
                } else {
                    MsgPerm();
                }
            }
            return false;
        });
        RS2 = findViewById(R.id.RS2);
        // A long press opens RPM_Spd only while connected and while Global.ES is not "0";
        // returning false leaves the long click unconsumed.
        RS2.setOnLongClickListener(view -> {
            if(!Global.ES.equalsIgnoreCase("0")) {
                if(Global.Connected) {startActivity(RPM_Spdintent); } }
        return false;
        });
        RS3 = findViewById(R.id.RS3);
        RS3.setOnLongClickListener(view -> {
            if(!Global.ES.equalsIgnoreCase("0")) {
                if(Global.Connected) {startActivity(RPM_Spdintent); } }
            return false;
        });

        img1 =  findViewById(R.id.img1);
        img2 =  findViewById(R.id.img2);
        img3 =  findViewById(R.id.img3);
        img4 =  findViewById(R.id.img4);
        img5 =  findViewById(R.id.img5);
        img6 =  findViewById(R.id.img6);
        img7 =  findViewById(R.id.img7);
        img8 =  findViewById(R.id.img8);
        img9 =  findViewById(R.id.img9);
        img10 =  findViewById(R.id.img10);
        img11 =  findViewById(R.id.img11);
        img12 =  findViewById(R.id.img12);

        iimg1 =  findViewById(R.id.iimg1);
        iimg2 =  findViewById(R.id.iimg2);
        iimg3 =  findViewById(R.id.iimg3);
        iimg4 =  findViewById(R.id.iimg4);
        iimg5 =  findViewById(R.id.iimg5);
        iimg6 =  findViewById(R.id.iimg6);
        iimg7 =  findViewById(R.id.iimg7);
        iimg8 =  findViewById(R.id.iimg8);
        iimg9 =  findViewById(R.id.iimg9);
        iimg10 =  findViewById(R.id.iimg10);
        iimg11 =  findViewById(R.id.iimg11);
        iimg12 =  findViewById(R.id.iimg12);

        // All twelve menu buttons follow one pattern. ACTION_DOWN shows the _b drawable and a
        // yellow caption, and ACTION_CANCEL and ACTION_UP restore the _a drawable and a white
        // caption. Only ACTION_UP performs the action, so a touch taken over by the scroller is
        // cancelled and opens nothing.
        iimg1.setTextColor(Color.WHITE);
        img1.setBackgroundResource(R.drawable.troubleshoot_a);
        img1.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                img1.setBackgroundResource(R.drawable.troubleshoot_b);
                iimg1.setTextColor(Color.YELLOW);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                img1.setBackgroundResource(R.drawable.troubleshoot_a);
                iimg1.setTextColor(Color.WHITE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                img1.setBackgroundResource(R.drawable.troubleshoot_a);
                iimg1.setTextColor(Color.WHITE);
                // openPDF returns false when the manual for Global.Language is not among the
                // assets or cannot be copied, and the English manual is then tried.
                if(!openPDF("Manuals/ARA_Manual_"+Global.Language+".pdf")){
                    openPDF("Manuals/ARA_Manual_en.pdf"); }
            }
            return false;
        });
        // img2 starts disabled with its _c drawable, and a disabled view does not get its touch
        // listener called. mainTimer enables it with the _a drawable on connecting, and ClearTexts
        // disables it again. The listener also returns at once while not connected.
        img2.setEnabled(false);
        img2.setBackgroundResource(R.drawable.setup_wizard_c);
        img2.setOnTouchListener((view, event) -> {
            if (!Global.Connected) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                img2.setBackgroundResource(R.drawable.setup_wizard_b);
                iimg2.setTextColor(Color.YELLOW);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                img2.setBackgroundResource(R.drawable.setup_wizard_a);
                iimg2.setTextColor(Color.WHITE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                img2.setBackgroundResource(R.drawable.setup_wizard_a);
                iimg2.setTextColor(Color.WHITE);
                startActivity(Wizardintent);
            }
            return false;
        });

        img3.setBackgroundResource(R.drawable.open_a);
        img3.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                img3.setBackgroundResource(R.drawable.open_b);
                iimg3.setTextColor(Color.YELLOW);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                img3.setBackgroundResource(R.drawable.open_a);
                iimg3.setTextColor(Color.WHITE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                img3.setBackgroundResource(R.drawable.open_a);
                iimg3.setTextColor(Color.WHITE);
                startActivity(OpenSaveintent);
            }
            return false;
        });

        img4.setBackgroundResource(R.drawable.aw_a);
        img4.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                img4.setBackgroundResource(R.drawable.aw_b);
                iimg4.setTextColor(Color.YELLOW);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                img4.setBackgroundResource(R.drawable.aw_a);
                iimg4.setTextColor(Color.WHITE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                img4.setBackgroundResource(R.drawable.aw_a);
                iimg4.setTextColor(Color.WHITE);
                startActivity(AWintent);
            }
            return false;
        });
        img5.setBackgroundResource(R.drawable.launch_a);
        img5.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                img5.setBackgroundResource(R.drawable.launch_b);
                iimg5.setTextColor(Color.YELLOW);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                img5.setBackgroundResource(R.drawable.launch_a);
                iimg5.setTextColor(Color.WHITE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                img5.setBackgroundResource(R.drawable.launch_a);
                iimg5.setTextColor(Color.WHITE);
                startActivity(Launchintent);
            }
            return false;
        });
        img6.setBackgroundResource(R.drawable.pit_a);
        img6.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                img6.setBackgroundResource(R.drawable.pit_b);
                iimg6.setTextColor(Color.YELLOW);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                img6.setBackgroundResource(R.drawable.pit_a);
                iimg6.setTextColor(Color.WHITE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                img6.setBackgroundResource(R.drawable.pit_a);
                iimg6.setTextColor(Color.WHITE);
                startActivity(PITintent);
            }
            return false;
        });
        img7.setBackgroundResource(R.drawable.sensors_a);
        img7.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                img7.setBackgroundResource(R.drawable.sensors_b);
                iimg7.setTextColor(Color.YELLOW);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                img7.setBackgroundResource(R.drawable.sensors_a);
                iimg7.setTextColor(Color.WHITE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                img7.setBackgroundResource(R.drawable.sensors_a);
                iimg7.setTextColor(Color.WHITE);
                startActivity(Sensorsintent);
            }
            return false;
        });
        // img8 follows the same enable and disable cycle as img2, without a connection check of
        // its own.
        img8.setEnabled(false);
        img8.setBackgroundResource(R.drawable.security_c);
        img8.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                img8.setBackgroundResource(R.drawable.security_b);
                iimg8.setTextColor(Color.YELLOW);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                img8.setBackgroundResource(R.drawable.security_a);
                iimg8.setTextColor(Color.WHITE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                img8.setBackgroundResource(R.drawable.security_a);
                iimg8.setTextColor(Color.WHITE);
                startActivity(Securityintent);
            }

            return false;
        });
        img9.setBackgroundResource(R.drawable.reset_a);
        img9.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                img9.setBackgroundResource(R.drawable.reset_b);
                iimg9.setTextColor(Color.YELLOW);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                img9.setBackgroundResource(R.drawable.reset_a);
                iimg9.setTextColor(Color.WHITE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                img9.setBackgroundResource(R.drawable.reset_a);
                iimg9.setTextColor(Color.WHITE);
                startActivity(ResetToDefaultintent);
            }
            return false;
        });
        img10.setBackgroundResource(R.drawable.language_a);
        img10.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                img10.setBackgroundResource(R.drawable.language_b);
                iimg10.setTextColor(Color.YELLOW);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                img10.setBackgroundResource(R.drawable.language_a);
                iimg10.setTextColor(Color.WHITE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                img10.setBackgroundResource(R.drawable.language_a);
                iimg10.setTextColor(Color.WHITE);
                startActivity(Languageintent);
            }
            return false;
        });
        img11.setBackgroundResource(R.drawable.about_a);
        img11.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                img11.setBackgroundResource(R.drawable.about_b);
                iimg11.setTextColor(Color.YELLOW);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                img11.setBackgroundResource(R.drawable.about_a);
                iimg11.setTextColor(Color.WHITE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                img11.setBackgroundResource(R.drawable.about_a);
                iimg11.setTextColor(Color.WHITE);
                startActivity(Aboutintent);
            }
            return false;
        });
        img12.setBackgroundResource(R.drawable.help_a);
        img12.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                img12.setBackgroundResource(R.drawable.help_b);
                iimg12.setTextColor(Color.YELLOW);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                img12.setBackgroundResource(R.drawable.help_a);
                iimg12.setTextColor(Color.WHITE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                img12.setBackgroundResource(R.drawable.help_a);
                iimg12.setTextColor(Color.WHITE);
                // While connected to the module's network this shows MsgNoNet instead of opening
                // the address held in string T0228.
                if (Global.Connected){
                    MsgNoNet();
                    return false; }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Global.GetString("T0228")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            return false;
        });
        HW = findViewById(R.id.H13);
        // In Admin mode a long press on the HW label while connected offers a module upgrade;
        // NeedStartUpgrade limits SendRead to G01 polls until MsgUpgr's OK button queues "Upg".
        HW.setOnLongClickListener(view -> {
            if(Admin) {
                if(Global.Connected) {
                    NeedStartUpgrade = true;
                    MsgUpgr(); }
            }
            return false;
        });
        // Each window gets the screen width so page N begins at scrollX width*N, which the swipe
        // and menu handlers rely on.
        LeftWindow.setVisibility(View.VISIBLE);
        LeftWindow.getLayoutParams().width = width;
        LeftWindow.requestLayout();
        RightWindow.setVisibility(View.VISIBLE);
        RightWindow.getLayoutParams().width = width;
        RightWindow.requestLayout();
        MidWindow.setVisibility(View.VISIBLE);
        MidWindow.getLayoutParams().width = width;
        MidWindow.requestLayout();
        MenuButton.setBackgroundResource(R.drawable.menu_b);

        // Main cycle, every 10ms
        mHandler = new Handler();
        // Both loops start on the next main-thread turn; mainTimer calls SendRead only after
        // ConnectOK is set at the end of onCreate.
        mHandler.post(mainTimer);
        mHandlerAnime = new Handler();
        mHandlerAnime.post(animeTimer);

        // serverAddr is resolved again by mainTimer when it first sees the module's network.
        Global.serverAddr = null;
        // The socket binds UDP port 10001; the 100 ms timeout makes a blocking receive on it give
        // up regularly instead of waiting forever. If creation fails, the exception is only
        // printed.
        try { Global.udpSocket=new DatagramSocket(10001);
            Global.udpSocket.setSoTimeout(100);
            Global.udpSocket.setReuseAddress(true);
        } catch (SocketException e) { e.printStackTrace(); }
        // Both threads reach the socket through Global.udpSocket, so it is created before they
        // start.
        UDPWrite = new Thread(new ClientSend());
        UDPWrite.start();
        UDPRead = new Thread(new ClientListen());
        UDPRead.start();

        // Check Device Sleep, close APP
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // PowerManager.isDeviceIdleMode and ACTION_DEVICE_IDLE_MODE_CHANGED exist from API 23,
            // hence the version check. Entering idle mode calls exit, which ends the process, and
            // finish unregisters the receiver.
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (powerManager.isDeviceIdleMode()) { exit(); } } };
            IntentFilter intentFilter = new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            registerReceiver(receiver, intentFilter); }
        // Try to reconnect the last ARA network on first start
        AutoReconnect();
        // Bind Socket to the ARA network.
        if(!Global.BindOK){
            // Requests any WiFi network; onAvailable decides by SSID whether to bind the socket.
            MyNetworkCallbackListener networkCallback = new MyNetworkCallbackListener();
            NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.registerNetworkCallback(networkRequest, networkCallback); }
        // Allow sending messages from the main loop
        ConnectOK = true;
    }
    /**
     * Registered only on API 23 and later, so it stays null on older systems, and finish checks
     * for null before unregistering.
     */
    BroadcastReceiver receiver = null;

    /**
     * Copies the asset at pdfFilePath to fileName in the app's external files directory from
     * Android 8 on, or in the external storage root before that, then offers it to PDF viewers
     * through a chooser. The file is shared as a FileProvider content URI with a read grant, so
     * the authority string must match the provider declared for the app. Returns false when the
     * asset cannot be opened or the copy fails, and true once the chooser is started.
     */
    private boolean openPDF(String pdfFilePath){
        File outFile;
        AssetManager assetManager = getAssets();
        OutputStream out;
        InputStream in;
        String fileName = "ARA_Manual.pdf";
        try {
            in = assetManager.open(pdfFilePath); }
        catch (IOException e) { return false; }
        byte[] buffer = new byte[1024];
        int read;
        File APPDir;
        File DiffPath;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // getExternalFilesDir returns null when storage is unavailable; requireNonNull then
            // throws a NullPointerException rather than returning false.
            APPDir = new File(Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath());
            DiffPath = new File(Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath() + File.separator + fileName);
        } else {
            APPDir = new File("" + Environment.getExternalStorageDirectory());
            DiffPath = new File(Environment.getExternalStorageDirectory() + File.separator + fileName);
        }
        if (!APPDir.exists()) { APPDir.mkdirs(); }
        try {
            // createNewFile does nothing for an existing file and FileOutputStream truncates it,
            // so every call rewrites the copy from the start.
            DiffPath.createNewFile();
            outFile = DiffPath;
            out = new FileOutputStream(outFile);
            // Copies in 1024-byte blocks until read returns -1 at the end of the asset.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read); }
            out.close();
            in.close();
        } catch (IOException e) {
            return false; }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri apkURI = FileProvider.getUriForFile(this, "com.lorrorio.ara.provider", outFile);
        intent.setDataAndType(apkURI, "application/pdf");
        Intent intentChoose = Intent.createChooser(intent, "Open With");
        startActivity(intentChoose);
        return true;
    }

    // Connection icon animation
    private final Runnable animeTimer = new Runnable() {
        @Override
        public void run() {
            // Reposts itself first, so the loop keeps ticking every 150 ms while idle. Frames 1 to
            // 9 show wifi_2 to wifi_7 and then wifi_2 to wifi_4, and frame 10 shows wifi_1 and
            // stops, so one play lasts ten ticks, about 1.5 s.
            mHandlerAnime.postDelayed(this, 150);
            if ( Anime != 0) {
                if ( Anime == 1) { BluetoothImage.setBackgroundResource(R.drawable.wifi_2); }
                if ( Anime == 2) { BluetoothImage.setBackgroundResource(R.drawable.wifi_3); }
                if ( Anime == 3) { BluetoothImage.setBackgroundResource(R.drawable.wifi_4); }
                if ( Anime == 4) { BluetoothImage.setBackgroundResource(R.drawable.wifi_5); }
                if ( Anime == 5) { BluetoothImage.setBackgroundResource(R.drawable.wifi_6); }
                if ( Anime == 6) { BluetoothImage.setBackgroundResource(R.drawable.wifi_7); }
                if ( Anime == 7) { BluetoothImage.setBackgroundResource(R.drawable.wifi_2); }
                if ( Anime == 8) { BluetoothImage.setBackgroundResource(R.drawable.wifi_3); }
                if ( Anime == 9) { BluetoothImage.setBackgroundResource(R.drawable.wifi_4); }
                if ( Anime == 10) {
                    BluetoothImage.setBackgroundResource(R.drawable.wifi_1);
                    // Ending the animation clears Cleared, which lets ClearTexts act again on the
                    // next disconnection.
                    Cleared = false; Anime = 0;
                } else {Anime++;} } } };

    // Reconnect the last connected ARA network
    public void AutoReconnect() {
        // Acts only on the first start and clears Global.NowStart. It also sets AutoConnect, which
        // keeps SendRead from counting losses toward MsgRestart. If a saved configuration has the
        // remembered SSID, it switches to it unless a module network is already joined; otherwise
        // it adds a WPA2 personal configuration with key Global.DefPsw and connects to that. A
        // missing LastConnected.dat or missing location permission ends it early.
        if ( Global.NowStart ) {
            Global.AutoConnect = true;
            Global.NowStart = false;
            FileInputStream DataFile;
            byte[] SRead= new byte[100];
            int i;
            try {
                DataFile = openFileInput("LastConnected.dat");
                DataFile.read(SRead);
                DataFile.close();
            } catch (IOException  e) { return; }
            Global.ConnectedSSID = "";
            // SRead[0] holds the SSID length as finish writes it, and each following byte becomes
            // one char; the buffer holds 100 bytes.
            for ( i = 0; i < SRead[0]; i++) { Global.ConnectedSSID +=  String.format("%c", SRead[i+1]); }
            // finish saves the SSID as Android gives it, in quotes; the checks below add their own.
            Global.ConnectedSSID = Global.ConnectedSSID.replace("\"", "");
            if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) { return; }
            for ( i = 0; i < Global.wifiManager.getConfiguredNetworks().size(); i++  ) {
                WifiConfiguration wifiConfig = Global.wifiManager.getConfiguredNetworks().get(i);
                if (wifiConfig.SSID == null) {
                    continue;
                }
                // Configured SSIDs are stored in quotes, so the saved name is compared with quotes
                // added.
                if (wifiConfig.SSID.equals("\"" + Global.ConnectedSSID + "\"")) {
                    WifiInfo info = Global.wifiManager.getConnectionInfo ();
                    String ssid  = info.getSSID();
                    // Reconnects to the saved network unless the current SSID already starts with
                    // the quoted DefName.
                    if (ssid.length() < Global.DefNameLength + 2 || !(ssid.substring(0, Global.DefNameLength + 1).equalsIgnoreCase("\""+Global.DefName))) {
                        Global.wifiManager.disconnect ();
                        Global.wifiManager.enableNetwork (wifiConfig.networkId, true);
                        Global.wifiManager.reconnect ();}
                    // ConnectedSSID is kept in the quoted form, the form mainTimer strips when it
                    // derives WiFiName.
                    Global.ConnectedSSID = wifiConfig.SSID;
                    Global.WiFiConfig = wifiConfig;
                    return;} }
            // No saved configuration matched, so the current WiFi is dropped and a new
            // configuration is built.
            WifiManager wifiManager =  (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.disconnect();
            if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) { return; }
            for ( i = 0; i < Global.wifiManager.getConfiguredNetworks().size(); i++  ) {
                WifiConfiguration wifiConfig = Global.wifiManager.getConfiguredNetworks().get(i);
                if (wifiConfig.SSID != null && wifiConfig.SSID.equals("\"" + Global.ConnectedSSID + "\"")) {
                    Global.wifiManager.removeNetwork (wifiConfig.networkId);
                    Global.wifiManager.saveConfiguration ();
                    Global.ConnectedSSID = wifiConfig.SSID;
                    Global.WiFiConfig = wifiConfig;
                    break; } }
            // WPA2 personal settings allowing TKIP and CCMP, with the SSID and key in the quotes
            // WifiConfiguration expects.
            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = String.format("\"%s\"", Global.ConnectedSSID);
            conf.preSharedKey = "\""+ Global.DefPsw + "\"";
            conf.status = WifiConfiguration.Status.ENABLED;
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

            // addNetwork returns the new network id, or -1 on failure, and that value goes
            // straight to enableNetwork.
            i = wifiManager.addNetwork (conf);
            wifiManager.enableNetwork ( i, true );
            wifiManager.reconnect (); Global.ConnectedSSID = conf.SSID; Global.WiFiConfig = conf; return; } }

    /**
     * Runs the font sizing only when Global.ChangeSize is set, which mainTimer does on tick 5,
     * after the views have been laid out; otherwise it only passes the focus change on. Style
     * compares against widths from the last layout, since setTextSize does not lay the view out
     * again at once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (Global.ChangeSize) {
            Global.ChangeSize = false;
            TooHigh = false;
            // Menu captions: tries sizes 8 to 23 and stops at the first that Style reports as too
            // big, then steps back one. If 12 is the first too big the captions get 11; if none
            // overflows, sizes ends at 23 and becomes 22.
            for (int i = 8; i < 24; i++) {
                sizes = i;
                labels1();
                if (TooHigh) { break; } }
            sizes--;
            labels1();
            TooHigh = false;
            // Page texts: tries 16 to 49 on labels3, then gives labels2 95% and labels3 95% of
            // that again. Example: a first overflow at 30 gives labels2 (int)(30*0.95) = 28 and
            // labels3 (int)(28*0.95) = 26.
            for (int i = 16; i < 50; i++) {
                sizes = i;
                labels3();
                if (TooHigh) { break; } }
            sizes = (int) (sizes * 0.95);
            labels2();
            sizes = (int) (sizes * 0.95);
            labels3();
            // When this runs from changetexts with Invalidate 10, this nested changetexts call
            // sees ChangeSize already cleared, so it does not size again; it repaints the values,
            // and the outer call repaints them once more.
            changetexts();
            Global.Width  = findViewById(R.id.H11).getMeasuredWidth() - 20;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Captions of the twelve menu buttons at the current size in the regular face.
     */
    public void labels1() {
        Style(R.id.iimg1, Global.GetString("T0301"),sizes, false,0);
        Style(R.id.iimg2, Global.GetString("T0302"),sizes, false,0);
        Style(R.id.iimg3, Global.GetString("T0303"),sizes, false,0);
        Style(R.id.iimg4, Global.GetString("T0304"),sizes, false,0);
        Style(R.id.iimg5, Global.GetString("T0305"),sizes, false,0);
        Style(R.id.iimg6, Global.GetString("T0306"),sizes, false,0);
        Style(R.id.iimg7, Global.GetString("T0307"),sizes, false,0);
        Style(R.id.iimg8, Global.GetString("T0308"),sizes, false,0);
        Style(R.id.iimg9, Global.GetString("T0309"),sizes, false,0);
        Style(R.id.iimg10, Global.GetString("T0310"),sizes, false,0);
        Style(R.id.iimg11, Global.GetString("T0311"),sizes, false,0);
        Style(R.id.iimg12, Global.GetString("T0312"),sizes, false,0);
    }
    /**
     * Only size and bold face for the value labels. The empty text leaves their contents
     * untouched, so Style measures just "-" for them.
     */
    public void labels2() {
        Style(R.id.H11, "",sizes, true,0);
        Style(R.id.H12, "",sizes, true,0);
        Style(R.id.H13, "",sizes, true,0);
        Style(R.id.H14, "",sizes, true,0);
        Style(R.id.H15, "",sizes, true,0);
        Style(R.id.H16, "",sizes, true,0);
        Style(R.id.H17, "",sizes, true,0);
        Style(R.id.H18, "",sizes, true,0);
        Style(R.id.H19, "",sizes, true,0);
        Style(R.id.H110, "",sizes, true,0);
        Style(R.id.A11, "",sizes, true,0);
        Style(R.id.A12, "",sizes, true,0);
        Style(R.id.A13, "",sizes, true,0);
        Style(R.id.A14, "",sizes, true,0);
        Style(R.id.S11, "",sizes, true,0);
        Style(R.id.S12, "",sizes, true,0);
        Style(R.id.S13, "",sizes, true,0);
        Style(R.id.S14, "",sizes, true,0);
        Style(R.id.L11, "",sizes, true,0);
        Style(R.id.L12, "",sizes, true,0);
        Style(R.id.L13, "",sizes, true,0);
        Style(R.id.L14, "",sizes, true,0);
        Style(R.id.L15, "",sizes, true,0);
        Style(R.id.L16, "",sizes, true,0);
        Style(R.id.X1B, "",sizes, true,0);
        Style(R.id.X2B, "",sizes, true,0);
        Style(R.id.X3B, "",sizes, true,0);
        Style(R.id.X4B, "",sizes, true,0);
        Style(R.id.X5B, "",sizes, true,0);
        Style(R.id.X6B, "",sizes, true,0);
    }
    /**
     * tv1 gets twice the size below 15 and a fixed 30 otherwise, so sizes 12 gives 24 and sizes 20
     * gives 30; tv2 always uses 16 and bold.
     */
    public void labels3() {
        if(sizes<15) {Style(R.id.tv1, Global.GetString("D001"), 2 * sizes, false, 0);}
        else Style(R.id.tv1, Global.GetString("D001"), 30, false,0);
        Style(R.id.A00, Global.GetString("T0212"),sizes, true,0);
        Style(R.id.S00, Global.GetString("T0217"),sizes, true,0);
        Style(R.id.L00, Global.GetString("T0221"),sizes, true,0);
        Style(R.id.H01, Global.GetString("T0202"),sizes, false,0);
        Style(R.id.H02, Global.GetString("T0203"),sizes, false,0);
        Style(R.id.H03, Global.GetString("T0204"),sizes, false,0);
        Style(R.id.H04, Global.GetString("T0205"),sizes, false,0);
        Style(R.id.H05, Global.GetString("T0206"),sizes, false,0);
        Style(R.id.H06, Global.GetString("T0207"),sizes, false,0);
        Style(R.id.H07, Global.GetString("T0208"),sizes, false,0);
        Style(R.id.H08, Global.GetString("T0209"),sizes, false,0);
        Style(R.id.H09, Global.GetString("T0210"),sizes, false,0);
        Style(R.id.H010, Global.GetString("T0211"),sizes, false,0);
        Style(R.id.X1A, Global.GetString("T0244"),sizes, false,0);
        Style(R.id.X2A, Global.GetString("T0245"),sizes, false,0);
        Style(R.id.X3A, Global.GetString("T0246"),sizes, false,0);
        Style(R.id.X4A, Global.GetString("T0247"),sizes, false,0);
        Style(R.id.X5A, Global.GetString("T0248"),sizes, false,0);
        Style(R.id.X6A, Global.GetString("T0249"),sizes, false,0);
        Style(R.id.A01, Global.GetString("T0213"),sizes, false,0);
        Style(R.id.A02, Global.GetString("T0214"),sizes, false,0);
        Style(R.id.A03, Global.GetString("T0215"),sizes, false,0);
        Style(R.id.A04, Global.GetString("T0216"),sizes, false,0);
        Style(R.id.S01, Global.GetString("T0269"),sizes, false,0);
        Style(R.id.S02, Global.GetString("T0268"),sizes, false,0);
        Style(R.id.S03, Global.GetString("T0220"),sizes, false,0);
        Style(R.id.S04, Global.GetString("T0225"),sizes, false,0);
        Style(R.id.L01, Global.GetString("T0213"),sizes, false,0);
        Style(R.id.L02, Global.GetString("T0223"),sizes, false,0);
        Style(R.id.L03, Global.GetString("T0224"),sizes, false,0);
        Style(R.id.L04, Global.GetString("T0225"),sizes, false,0);
        Style(R.id.L05, Global.GetString("T0226"),sizes, false,0);
        Style(R.id.L06, Global.GetString("T0227"),sizes, false,0);
        Style(R.id.tv2, Global.GetString("D002"),16,true,0);
    }
    /**
     * Global.Invalidate selects what to repaint. 10 reruns sizing through onWindowFocusChanged and
     * then acts as 4. 1 and 4 repaint the device information page and may start the PIN prompt,
     * while 1, 2 and 4 repaint the three feature panes and the X rows. Any other value repaints
     * nothing, and the request is always reset to 0 at the end.
     */
    public void changetexts(){
        if(Global.Invalidate == 10) {
            onWindowFocusChanged(true);
            Global.Invalidate = 4; }
        if(Global.Invalidate == 1 || Global.Invalidate == 4) {
            SN = findViewById(R.id.H11);
            // Parentheses are removed from WiFiName before it is compared and shown.
            Global.WiFiName = Global.WiFiName.replace("(","");
            Global.WiFiName = Global.WiFiName.replace(")","");
            // The serial number is shown alone when the network name equals SN2 or the number has
            // 10 characters or fewer; otherwise the name follows in parentheses, as in "SN (Car)".
            if(Global.WiFiName.equalsIgnoreCase(Global.SN2)) {
                SN.setText(Global.SN); }
            else if (Global.SN.length()>10) {SN.setText(Global.SN + " ("+Global.WiFiName +")");}
            else { SN.setText(Global.SN); }
            App = findViewById(R.id.H12);
            App.setText(Global.AppVer);
            HW = findViewById(R.id.H13);
            // Disconnected shows "---". With Rd2[13] zero the plain HW text is shown, and
            // otherwise "HW-Ver" appears only when Ver is above 10; smaller values leave the
            // label's previous text.
            if(!Global.Connected) {
                Global.HW = "---";
                HW.setText(Global.HW); }
            else if(Global.Rd2[13]==0) {HW.setText(Global.HW);}
            else if(Global.Ver > 10) {
                HW.setText(Global.HW +"-"+ Global.Ver);
            }
            SC = findViewById(R.id.H14);
            SC.setText(Global.PIN);
            ES = findViewById(R.id.H15);
            ES.setText(Global.ES + " "+ Global.GetString("T0102"));
            // Global.change[row][1] counts refreshes: while it is nonzero the value is drawn red
            // and the count drops by one, so 3 keeps it red for three refreshes. Rows 0 to 4 serve
            // ES, Cl, Pit, Fr and Rr.
            if (Global.change[0][1]!=0) {
                Global.change[0][1]--;
                ES.setTextColor(getResources().getColorStateList(R.color.Red)); }
            else { ES.setTextColor(Color.YELLOW); }
            PPR = findViewById(R.id.H16);
            // In Admin mode the label shows the raw Rd1[11], Rd1[18] and Global.Error joined by
            // underscores.
            if(Admin) {PPR.setText(Integer.toString(Global.Rd1[11])+"_"+Global.Rd1[18]+"_"+Global.Error);}
            else{PPR.setText(Global.PPR);}
            Fr = findViewById(R.id.H17);
            // Global.Kmh1 1 picks unit string T0106 and any other value T0125; every speed label
            // uses the same choice.
            if (Global.Kmh1 == 1) { Fr.setText(Global.FrSpd + " " + Global.GetString("T0106")); }
            else { Fr.setText(Global.FrSpd + " " + Global.GetString("T0125")); }
            showFr = (String) Fr.getText();
            if (Global.change[3][1] != 0) {
                Global.change[3][1]--;
                Fr.setTextColor(getResources().getColorStateList(R.color.Red)); }
            else { Fr.setTextColor(Color.YELLOW); }
            Rr = findViewById(R.id.H18);
            if (Global.Kmh1 == 1) { Rr.setText(Global.RrSpd + " " + Global.GetString("T0106")); }
            else { Rr.setText(Global.RrSpd + " " + Global.GetString("T0125")); }
            showRr = (String) Rr.getText();
            if (Global.change[4][1] != 0) {
                Global.change[4][1]--;
                Rr.setTextColor(getResources().getColorStateList(R.color.Red)); }
            else { Rr.setTextColor(Color.YELLOW); }
            Global.RPMUp = true;
            Cl = findViewById(R.id.H19);
            Cl.setText(Global.CL);
            if (Global.change[1][1]!=0) {
                Global.change[1][1]--;
                Cl.setTextColor(getResources().getColorStateList(R.color.Red)); }
            else { Cl.setTextColor(Color.YELLOW); }
            Pit = findViewById(R.id.H110);
            Pit.setText(Global.PIT);
            if (Global.change[2][1]!=0) {
                Global.change[2][1]--;
                Pit.setTextColor(getResources().getColorStateList(R.color.Red)); }
            else { Pit.setTextColor(Color.YELLOW); }
            // Runs while the module has not granted access, Security is not 5 and a link is up. A
            // PIN stored for this SN is tried on two refreshes (pinTry 0 and 1): upWrite 1 and
            // SendPIN make SendRead send G03 with it on its third call. Without a stored PIN
            // pinTry jumps to 2 so the dialog can appear.
            if (!Global.AccessOK && Global.Security != 5 && Global.Connected) {
                if (LoadPin()) {
                    if (pinTry < 2) {
                        pinTry++;
                        upWrite = 1;
                        Global.SendPIN = true;
                    } else { if (pinTry < 2) {pinTry = 2;} }
                } else { if (pinTry < 2){pinTry = 2;} }
                // The dialog appears while pinTry is 2 to 7, so at most six times per connection.
                // It appears only for a 17-character SN, with no PIN send counting (upWrite 0) and
                // no PIN dialog showing. SendPIN is set with upWrite 0, and SendRead starts
                // counting only once upWrite is nonzero, which the buttons do.
                if (pinTry < 8 && Global.SN.length() == 17 && upWrite == 0 && (dialogPIN == null ||!dialogPIN.isShowing())) {
                    pinTry++;
                    upWrite = 0;
                    Global.SendPIN = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
                    TextView title = new TextView(this);
                    title.setText("SN: " + Global.SN + "\nHW: " + Global.HW);
                    title.setPadding(0,30, 0,20);
                    title.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
                    title.setTextColor(Color.BLACK);
                    title.setTextSize(18);
                    title.setTypeface(Global.twB);
                    builder.setCustomTitle(title);
                    builder.setMessage(Global.GetString("T1008"));
                    // Overridden after show, so the finished dialog cannot be cancelled.
                    builder.setCancelable(true);

                    LinearLayout layout = new LinearLayout(this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(20, 0, 30, 0);
                    textBox = new EditText(this);
                    textBox.setGravity(Gravity.CENTER);
                    textBox.setTypeface(Global.twR);
                    // Number-pad input with the digits masked.
                    textBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    textBox.setTransformationMethod(new PasswordTransformationMethod());
                    textBox.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) { }
                        @Override
                        public void afterTextChanged(Editable editable) {
                            // OK is enabled only at exactly four characters, blue when enabled and
                            // grey otherwise.
                            if (textBox.length() == 4) {PosBtn.setEnabled(true); dialogPIN.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF007AFF); }
                            else {PosBtn.setEnabled(false); dialogPIN.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF787878); }
                        } });
                    layout.addView(textBox, layoutParams);
                    builder.setView(layout);
                    builder.setPositiveButton(Global.GetString("T0114"), (dialog, id) -> {
                        // The entered PIN is stored under the SN by SavePin, and upWrite 1 starts
                        // the send countdown in SendRead.
                        Global.ModulePIN = textBox.getText().toString();
                        SavePin();
                        upWrite = 1;
                        dialog.cancel(); });
                    builder.setNegativeButton(Global.GetString("T0115"), (dialog, id) -> {
                        // "NoNe" marks a declined PIN; MsgComm checks for it when it picks its
                        // message.
                        Global.ModulePIN = "NoNe";
                        upWrite = 1;
                        dialog.cancel(); });
                    // dialogHide(0) hides every open dialog first; each Msg method below does the
                    // same.
                    dialogHide(0);
                    dialogPIN = builder.create();
                    dialogPIN.show();
                    // These override the builder, so neither the back key nor an outside touch
                    // closes the dialog, only its buttons.
                    dialogPIN.setCancelable(false);
                    dialogPIN.setCanceledOnTouchOutside(false);
                    Objects.requireNonNull(dialogPIN.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // The title divider has no public id, so it is looked up by name; when not
                    // found the id is 0, findViewById returns null and the null check skips it.
                    int dividerId = dialogPIN.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialogPIN.findViewById(dividerId);
                    if (divider != null) { divider.setBackgroundColor(Color.TRANSPARENT); }
                    dialogPIN.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF787878);
                    dialogPIN.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                    dialogPIN.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Global.twR);
                    dialogPIN.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);
                    dialogPIN.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFF007AFF);
                    dialogPIN.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(18);
                    dialogPIN.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(Global.twR);
                    dialogPIN.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.messagebutton_background);
                    // AlertDialog creates its buttons during show, so PosBtn can only be fetched
                    // now; it starts disabled until four digits are typed.
                    PosBtn = dialogPIN.getButton(DialogInterface.BUTTON_POSITIVE);
                    PosBtn.setEnabled(false);
                    textBox.requestFocus();
                    dialogPIN.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    TextView messageText = dialogPIN.findViewById(android.R.id.message);
                    if (messageText != null) {
                        messageText.setGravity(Gravity.CENTER);
                        messageText.setTextSize(16);
                        messageText.setTypeface(Global.twR); } } } }

        if(Global.Invalidate == 1 || Global.Invalidate == 2 || Global.Invalidate == 4) {
            A_Head = findViewById(R.id.A00);
            // A pane heading turns red while its feature runs (Global.AWRun, LaunchRun, PITRun)
            // and is white otherwise.
            if(Global.AWRun) {A_Head.setTextColor(getResources().getColorStateList(R.color.Red));}
            else {A_Head.setTextColor(Color.WHITE);}
            L_Head = findViewById(R.id.L00);
            if(Global.LaunchRun) {L_Head.setTextColor(getResources().getColorStateList(R.color.Red));}
            else {L_Head.setTextColor(Color.WHITE);}
            S_Head = findViewById(R.id.S00);
            if(Global.PITRun) {S_Head.setTextColor(getResources().getColorStateList(R.color.Red));}
            else {S_Head.setTextColor(Color.WHITE);}

            A_BP = findViewById(R.id.A11);
            A_BP.setText(Global.AWE);
            A_RPM = findViewById(R.id.A12);
            A_RPM.setText(Global.ARPM + " " + Global.GetString("T0102"));
            A_SPD = findViewById(R.id.A13);
            if (Global.Kmh1 == 1) { A_SPD.setText(Global.ASPDL + " " + Global.GetString("T0106")); }
            else { A_SPD.setText(Global.ASPDL + " " + Global.GetString("T0125")); }
            A_DIFF = findViewById(R.id.A14);
            // A_DIFF shows T1436 instead of ADIFFL only when DRY and PITswARAOFF are both set and
            // PIT equals string T0103.
            if(Global.DRY && Global.PITswARAOFF && Global.PIT.equalsIgnoreCase(Global.GetString("T0103"))) { A_DIFF.setText(Global.GetString("T1436")); }
            else { A_DIFF.setText(Global.ADIFFL); }
            S_RETE = findViewById(R.id.S12);
            S_RETE.setText(Global.RETE);
            S_RET = findViewById(R.id.S14);
            S_RET.setText(Global.RET + " " + Global.GetString("T0102"));
            // The two S-pane values turn grey when RETE equals string T0104 and yellow otherwise;
            // states are recognised by comparing with localized strings.
            if(Global.RETE.equalsIgnoreCase(Global.GetString("T0104"))) { S_RET.setTextColor(Color.GRAY); S_RETE.setTextColor(Color.GRAY); }
            else { S_RET.setTextColor(Color.YELLOW); S_RETE.setTextColor(Color.YELLOW); }
            S_BP = findViewById(R.id.S11);
            S_BP.setText(Global.PITE);
            S_Spd = findViewById(R.id.S13);
            if (Global.Kmh1 == 1) { S_Spd.setText(Global.SSPD + " " + Global.GetString("T0106")); }
            else { S_Spd.setText(Global.SSPD + " " + Global.GetString("T0125")); }
            L_BP = findViewById(R.id.L11);
            L_BP.setText(Global.LaunchE);
            L_LRPM = findViewById(R.id.L12);
            L_LRPM.setText(Global.LLRPM + " " + Global.GetString("T0102"));
            L_SRPM = findViewById(R.id.L13);
            L_SRPM.setText(Global.LSRPM + " " + Global.GetString("T0102"));
            L_MRPM = findViewById(R.id.L14);
            L_MRPM.setText(Global.LMRPM + " " +Global.GetString("T0102"));
            L_LT = findViewById(R.id.L15);
            L_LT.setText(Global.LT + " " +Global.GetString("T0107"));
            L_OFF = findViewById(R.id.L16);
            if (Global.Kmh1 == 1) { L_OFF.setText(Global.LSPD + " " + Global.GetString("T0106")); }
            else { L_OFF.setText(Global.LSPD + " " + Global.GetString("T0125")); }
            // All pane values start yellow and the checks below grey out what is inactive. The
            // last two checks, for LaunchE and AWE equal to T0104, come after the others, so those
            // panes are always grey in that state.
            S_BP.setTextColor(Color.YELLOW);
            S_Spd.setTextColor(Color.YELLOW);
            L_BP.setTextColor(Color.YELLOW);
            L_LRPM.setTextColor(Color.YELLOW);
            L_SRPM.setTextColor(Color.YELLOW);
            L_MRPM.setTextColor(Color.YELLOW);
            L_LT.setTextColor(Color.YELLOW);
            L_OFF.setTextColor(Color.YELLOW);
            A_BP.setTextColor(Color.YELLOW);
            A_RPM.setTextColor(Color.YELLOW);
            A_SPD.setTextColor(Color.YELLOW);
            A_DIFF.setTextColor(Color.YELLOW);

            // While launch runs and neither LaunchE nor AWE reads T0104, the AW pane shows T0126
            // in grey.
            if(Global.LaunchRun && !Global.LaunchE.equalsIgnoreCase(Global.GetString("T0104")) && !Global.AWE.equalsIgnoreCase(Global.GetString("T0104"))) {
                A_BP.setText(Global.GetString("T0126"));
                A_BP.setTextColor(Color.GRAY);
                A_RPM.setTextColor(Color.GRAY);
                A_SPD.setTextColor(Color.GRAY);
                A_DIFF.setTextColor(Color.GRAY);}
            // With PITswARAOFF set, the H010 caption is T0201, or T0262 when DRY, and the S pane
            // turns grey. If PIT also equals T0103 without DRY, the Launch and AW panes turn grey
            // too, and texts reading T0104 are kept.
            if(Global.PITswARAOFF) {
                if(!Global.DRY) { Style(R.id.H010,Global.GetString("T0201"),sizes, false,0); }
                else { Style(R.id.H010,Global.GetString("T0262"),sizes, false,0);}
                S_BP.setText(Global.GetString("T0126"));
                S_BP.setTextColor(Color.GRAY);
                S_Spd.setTextColor(Color.GRAY);
                if(Global.PITE.equalsIgnoreCase(Global.GetString("T0104"))) {S_BP.setText(Global.GetString("T0104"));}
                if(Global.PIT.equalsIgnoreCase(Global.GetString("T0103")) && !Global.DRY) {
                    if(!Global.LaunchE.equalsIgnoreCase(Global.GetString("T0104"))) {L_BP.setText(Global.GetString("T0126"));}
                    L_BP.setTextColor(Color.GRAY);
                    L_LRPM.setTextColor(Color.GRAY);
                    L_SRPM.setTextColor(Color.GRAY);
                    L_MRPM.setTextColor(Color.GRAY);
                    L_LT.setTextColor(Color.GRAY);
                    L_OFF.setTextColor(Color.GRAY);
                    if(!Global.AWE.equalsIgnoreCase(Global.GetString("T0104"))) {A_BP.setText(Global.GetString("T0126"));}
                    A_BP.setTextColor(Color.GRAY);
                    A_RPM.setTextColor(Color.GRAY);
                    A_SPD.setTextColor(Color.GRAY);
                    A_DIFF.setTextColor(Color.GRAY);}
            } else {
                Style(R.id.H010,Global.GetString("T0211"),sizes, false,0);
                if(Global.PITE.equalsIgnoreCase(Global.GetString("T0104")) || Global.PIT.equalsIgnoreCase(Global.GetString("T0126"))) {
                    if(Global.PIT.equalsIgnoreCase(Global.GetString("T0126")) && Global.PITE.equalsIgnoreCase(Global.GetString("T0105"))) {S_BP.setText(Global.GetString("T0126"));}
                    S_BP.setTextColor(Color.GRAY);
                    S_Spd.setTextColor(Color.GRAY); }
                if(!Global.PITE.equalsIgnoreCase(Global.GetString("T0104")) && !Global.PIT.equalsIgnoreCase(Global.GetString("T0126")) && Global.Connected) {
                    if(!Global.LaunchE.equalsIgnoreCase(Global.GetString("T0104"))) {L_BP.setText(Global.GetString("T0126"));}
                    L_BP.setTextColor(Color.GRAY);
                    L_LRPM.setTextColor(Color.GRAY);
                    L_SRPM.setTextColor(Color.GRAY);
                    L_MRPM.setTextColor(Color.GRAY);
                    L_LT.setTextColor(Color.GRAY);
                    L_OFF.setTextColor(Color.GRAY);
                    if(!Global.AWE.equalsIgnoreCase(Global.GetString("T0104"))) {A_BP.setText(Global.GetString("T0126"));}
                    A_BP.setTextColor(Color.GRAY);
                    A_RPM.setTextColor(Color.GRAY);
                    A_SPD.setTextColor(Color.GRAY);
                    A_DIFF.setTextColor(Color.GRAY); } }
            if(Global.LaunchE.equalsIgnoreCase(Global.GetString("T0104"))) {
                L_BP.setTextColor(Color.GRAY);
                L_LRPM.setTextColor(Color.GRAY);
                L_SRPM.setTextColor(Color.GRAY);
                L_MRPM.setTextColor(Color.GRAY);
                L_LT.setTextColor(Color.GRAY);
                L_OFF.setTextColor(Color.GRAY); }
            if(Global.AWE.equalsIgnoreCase(Global.GetString("T0104"))) {
                A_BP.setTextColor(Color.GRAY);
                A_RPM.setTextColor(Color.GRAY);
                A_SPD.setTextColor(Color.GRAY);
                A_DIFF.setTextColor(Color.GRAY); }
            // Rd3[107] and Rd3[108] values 0 to 2 pick strings T0250 to T0252 and 3 shows "---";
            // any other value leaves the label as it was.
            if(Global.Rd3[107] == 0) { Style(R.id.X1B, Global.GetString("T0250"),sizes,true,0); }
            if(Global.Rd3[107] == 1) { Style(R.id.X1B, Global.GetString("T0251"),sizes,true,0); }
            if(Global.Rd3[107] == 2) { Style(R.id.X1B, Global.GetString("T0252"),sizes,true,0); }
            if(Global.Rd3[107] == 3) { Style(R.id.X1B, "---",sizes,true,0); }
            if(Global.Rd3[108] == 0) { Style(R.id.X2B, Global.GetString("T0250"),sizes,true,0); }
            if(Global.Rd3[108] == 1) { Style(R.id.X2B, Global.GetString("T0251"),sizes,true,0); }
            if(Global.Rd3[108] == 2) { Style(R.id.X2B, Global.GetString("T0252"),sizes,true,0); }
            if(Global.Rd3[108] == 3) { Style(R.id.X2B, "---",sizes,true,0); }
            Style(R.id.X3B, String.format("%d", ((int)(Global.Rd3[109]))),sizes,true,0);
            // Rd3[112] equal to 1 shows Rd3[113] alone. Otherwise the label reads "a x b / c
            // (a*b/c)" from Rd3[113], Rd3[115] and Rd3[114], so 14, 40 and 13 give "14x40/13
            // (43.1)". A zero Rd3[114] makes the double division Infinity, printed as "Infinity".
            if(Global.Rd3[112]==1) {
                Style(R.id.X4B, String.format("%d", ((int)(Global.Rd3[113]))),sizes,true,0); }
            else {
                double d1 = ((double)Global.Rd3[113] * Global.Rd3[115]) / Global.Rd3[114];
                Style(R.id.X4B, String.format("%dx%d/%d (%.1f)", ((int)(Global.Rd3[113])), ((int)(Global.Rd3[115])), ((int)(Global.Rd3[114])), d1),sizes,true,0); }
            // Two bytes form one number, high byte first: Rd3[110] 3 and Rd3[111] 232 give
            // 3*256+232 = 1000.
            Style(R.id.X5B, String.format("%d", Global.Rd3[110]*256 + Global.Rd3[111]) +" "+Global.GetString("T0118"),sizes,true,0);
            Style(R.id.X6B, String.format("%d", Global.Rd3[116]*256 + Global.Rd3[117]) +" "+Global.GetString("T0118"),sizes,true,0); }
        // Cleared after every branch, including after the nested refresh made for request 10.
        Global.Invalidate = 0; }

    /**
     * Reads the PIN stored under the module's SN in private app storage into Global.ModulePIN and
     * returns true, or returns false when no such file can be opened. %C upper-cases each byte as
     * a character, which leaves digits unchanged; a file shorter than four bytes leaves zero
     * characters in the missing places.
     */
    private boolean LoadPin() {
        FileInputStream DataFile;
        byte[] SRead= new byte[4];
        try {
            DataFile = openFileInput(Global.SN);
            DataFile.read(SRead);
            DataFile.close();
        } catch (IOException  e) { return false; }
        Global.ModulePIN = String.format("%C%C%C%C",SRead[0],SRead[1],SRead[2],SRead[3]);
        return true;
    }

    // Save PIN in phone memory with S/N
    private void SavePin() {
        // Writes only a four-character PIN and only while connected, replacing the file named
        // after the SN.
        if (!Global.Connected || Global.ModulePIN.length()!=4) return;
        FileOutputStream DataFile;
        try { DataFile = openFileOutput(Global.SN, MODE_PRIVATE);
        } catch (FileNotFoundException e) { return; }
        byte[] SRead = Global.ModulePIN.getBytes();
        try {
            DataFile.write(SRead);
            DataFile.close();
        } catch (IOException e) {} }

    // Warnings Message
    public void MsgWarning() {
        // Built like the other message dialogs: a bold custom title, no cancelling, dialogHide(0)
        // before showing, a transparent window background, the divider hidden, and a restyled OK
        // button that only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        TextView title = new TextView(this);
        title.setText(Global.GetString("T0231"));
        title.setPadding(0,30, 0,0);
        title.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Global.twB);
        builder.setCustomTitle(title);
        // Later checks replace the message, so the matching bit that comes last wins, in the order
        // 0x20, 0x10, 2, 1: Warning 0x11 shows T0261 through bit 0x10. If none of these bits is
        // set, for example with only 4, the text is "Unknown warning".
        builder.setMessage("Unknown warning");
        if((Global.Warning & 1)==1){builder.setMessage(Global.GetString("T0261"));}
        if((Global.Warning & 2)==2){builder.setMessage(Global.GetString("T0260"));}
        if((Global.Warning & 0x10)==0x10){builder.setMessage(Global.GetString("T0261"));}
        if((Global.Warning & 0x20)==0x20){builder.setMessage(Global.GetString("T0260"));}
        builder.setCancelable(false);
        builder.setPositiveButton(Global.GetString("T0114"), (dialog, id) -> dialog.cancel());
        dialogHide(0);
        dialogWarning = builder.create();
        dialogWarning.show();
        Objects.requireNonNull(dialogWarning.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        int dividerId = dialogWarning.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialogWarning.findViewById(dividerId);
        if (divider != null) { divider.setBackgroundColor(Color.TRANSPARENT); }
        dialogWarning.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
        dialogWarning.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        dialogWarning.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Global.twR);
        dialogWarning.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background); }

    // No permission message
    public void MsgPerm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        // No title, just message T0508 and OK; the connect buttons show it when location
        // permission is missing.
        builder.setMessage(Global.GetString("T0508"));
        builder.setCancelable(false);
        builder.setPositiveButton(Global.GetString("T0114"), (dialog, id) -> dialog.cancel());
        dialogHide(0);
        dialogPerm = builder.create();
        dialogPerm.show();
        Objects.requireNonNull(dialogPerm.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        int dividerId = dialogPerm.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialogPerm.findViewById(dividerId);
        if (divider != null) { divider.setBackgroundColor(Color.TRANSPARENT); }
        dialogPerm.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
        dialogPerm.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        dialogPerm.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Global.twR);
        dialogPerm.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background); }

    // Error message
    public void MsgError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        TextView title = new TextView(this);
        title.setText(Global.GetString("T0231"));
        title.setPadding(0,30, 0,0);
        title.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Global.twB);
        builder.setCustomTitle(title);
        // Starts with T0232 and appends one text per error group: T0234 for bit 2 or 4, once even
        // when both are set, T0235 for bit 8 and T0233 for bit 0x10. Error 0x0C gives T0232, T0234
        // and T0235 in that order.
        String str = Global.GetString("T0232");
        if((Global.Error & 2)==2 || (Global.Error & 4)==4){str +=Global.GetString("T0234"); }
        if((Global.Error & 8)==8){str +=Global.GetString("T0235"); }
        if((Global.Error & 0x10)==0x10){str +=Global.GetString("T0233"); }
        builder.setMessage(str);
        builder.setCancelable(false);
        builder.setPositiveButton(Global.GetString("T0114"), (dialog, id) -> dialog.cancel());
        dialogHide(0);
        dialogError = builder.create();
        dialogError.show();
        Objects.requireNonNull(dialogError.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        int dividerId = dialogError.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialogError.findViewById(dividerId);
        if (divider != null) { divider.setBackgroundColor(Color.TRANSPARENT); }
        dialogError.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
        dialogError.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        dialogError.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Global.twR);
        dialogError.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);}

    // Need to Restart APP message
    public void MsgRestart() {
        // Shown by SendRead on the sixth lost connection. Besides showing the dialog, it removes
        // both loops, interrupts both threads and closes the socket, so this activity polls and
        // sends nothing more.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        TextView title = new TextView(this);
        title.setText(Global.GetString("T0256"));
        title.setPadding(0,30, 0,0);
        title.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Global.twB);
        builder.setCustomTitle(title);
        builder.setMessage(Global.GetString("T0257"));
        builder.setCancelable(false);
        builder.setPositiveButton(Global.GetString("T0114"), (dialog, id) -> {
            Global.Startcounter = 1000;
            dialog.cancel(); });
        dialogHide(0);
        dialogRst = builder.create();
        dialogRst.show();
        Objects.requireNonNull(dialogRst.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        int dividerId = dialogRst.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialogRst.findViewById(dividerId);
        if (divider != null) { divider.setBackgroundColor(Color.TRANSPARENT); }
        dialogRst.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
        dialogRst.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        dialogRst.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Global.twR);
        dialogRst.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);
        // Stop timers and communication threads
        mHandler.removeCallbacks(mainTimer);
        mHandlerAnime.removeCallbacks(animeTimer);
        UDPRead.interrupt();
        UDPWrite.interrupt();
        Global.udpSocket.close(); }

    // No Internet message (Help)
    public void MsgNoNet() {
        // Shown by the img12 button while connected to the module's network.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        TextView title = new TextView(this);
        title.setText(Global.GetString("T0266"));
        title.setPadding(0,30, 0,0);
        title.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Global.twB);
        builder.setCustomTitle(title);
        builder.setMessage(Global.GetString("T0267"));
        builder.setCancelable(false);
        builder.setPositiveButton(Global.GetString("T0114"), (dialog, id) -> dialog.cancel());
        dialogHide(0);
        dialogNoNet = builder.create();
        dialogNoNet.show();
        Objects.requireNonNull(dialogNoNet.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        int dividerId = dialogNoNet.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialogNoNet.findViewById(dividerId);
        if (divider != null) { divider.setBackgroundColor(Color.TRANSPARENT); }
        dialogNoNet.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
        dialogNoNet.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        dialogNoNet.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Global.twR);
        dialogNoNet.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background); }

    public void MsgUpgr() {
        // Offered from the HW long press and by SendRead when the module's Ver differs from
        // Global.defver. OK queues "Upg" directly in Global.Sd. It also zeroes Ver, which fails
        // SendRead's Ver > 10 test so the offer does not repeat, and clears NeedStartUpgrade and
        // pinTry so normal polling and the PIN flow restart.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        TextView title = new TextView(this);
        title.setText(Global.GetString("T0258"));
        title.setPadding(0,30, 0,0);
        title.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Global.twB);
        builder.setCustomTitle(title);
        builder.setMessage(Global.GetString("T0259"));
        builder.setCancelable(false);
        builder.setPositiveButton(Global.GetString("T0114"), (dialog, id) -> {
            Global.Sd= "Upg".getBytes();
            Global.Ver = 0;
            Global.Download = true;
            Global.SdL= Global.Sd.length;
            Global.WriteOK = true;
            NeedStartUpgrade = false;
            pinTry = 0;
            dialog.cancel(); });
        dialogHide(0);
        dialogUpgr = builder.create();
        dialogUpgr.show();
        Objects.requireNonNull(dialogUpgr.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        int dividerId = dialogUpgr.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialogUpgr.findViewById(dividerId);
        if (divider != null) { divider.setBackgroundColor(Color.TRANSPARENT); }
        dialogUpgr.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
        dialogUpgr.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        dialogUpgr.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Global.twR);
        dialogUpgr.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background); }

    // Communication lost message
    public void MsgComm() {
        // With ReConnect set it only resets CommPos and pinTry and shows nothing. Otherwise a
        // declined PIN ("NoNe") or Security 1 gives T0263 and T0264 and resets both counters, and
        // every other case gives T0254 and T0255 and keeps them.
        if(ReConnect) {
            CommPos = 0;
            pinTry = 0;
            return; }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        TextView title = new TextView(this);
        title.setPadding(0, 30, 0, 0);
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Global.twB);
        if ( Global.ModulePIN.equalsIgnoreCase("NoNe") || Global.Security == 1 ) {
            title.setText(Global.GetString("T0263"));
            builder.setMessage(Global.GetString("T0264"));
            CommPos = 0;
            pinTry = 0;
        }
        else {
            title.setText(Global.GetString("T0254"));
            builder.setMessage(Global.GetString("T0255")); }
        builder.setCustomTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton(Global.GetString("T0114"), (dialog, id) -> dialog.cancel());
        dialogHide(0);
        dialogComm = builder.create();
        dialogComm.show();
        Objects.requireNonNull(dialogComm.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        int dividerId = dialogComm.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialogComm.findViewById(dividerId);
        if (divider != null) { divider.setBackgroundColor(Color.TRANSPARENT); }
        dialogComm.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
        dialogComm.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        dialogComm.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Global.twR);
        dialogComm.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background); }

    // After Upgrade message
    void OkUpgr() {
        // Shown by SendRead once Global.FinishUpgrade reaches 1.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        TextView title = new TextView(this);
        title.setText(Global.GetString("T2007"));
        title.setPadding(0,30, 0,0);
        title.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setTypeface(Global.twB);
        builder.setCustomTitle(title);
        builder.setMessage(Global.GetString("T2008"));
        builder.setCancelable(false);
        builder.setPositiveButton(Global.GetString("T0114"), (dialog, id) -> dialog.cancel());
        dialogHide(0);
        dialogOKUpgr = builder.create();
        dialogOKUpgr.show();
        Objects.requireNonNull(dialogOKUpgr.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        int dividerId = dialogOKUpgr.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialogOKUpgr.findViewById(dividerId);
        if (divider != null) { divider.setBackgroundColor(Color.TRANSPARENT); }
        dialogOKUpgr.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
        dialogOKUpgr.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        dialogOKUpgr.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Global.twR);
        dialogOKUpgr.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background); }

    // Prepare the next command to send
    public void SendRead() {
        // Called on the main thread by mainTimer every rdwait+1 ticks while connected. It picks at
        // most one command per call, writes it into Global.Sd and sets SdL and WriteOK. The
        // command-building branches run only while WriteOK is false, so a queued command is not
        // replaced before it is cleared. Each branch also sets rdwait, the wait before the next
        // call. While an upgrade is being offered only G01 is queued.
        if ( NeedStartUpgrade ) {
            if ( ! Global.WriteOK ) {
                Global.Sd = "G01".getBytes();
                Global.Download = true;
                Global.SdL = Global.Sd.length;
                Global.WriteOK = true; }
            return; }
        // An upload cancels a pending Download, which would otherwise be served first below.
        if ( Global.Upload || Global.Upload2 ) { Global.Download = false; }
        // More missed replies than CommTry mean the link is lost. This is handled once per
        // connection through CommMsg: WiFi is dropped and the connection state reset. Without
        // AutoConnect the first five losses clear the labels and the sixth shows MsgRestart.
        if ( ! CommMsg && Global.NoComm > CommTry ) {
            CommMsg = true;
            Global.wifiManager.disconnect ();
            Global.Connected = false;
            Global.WiFiName = "";
            Global.First = true;
            Global.ConnectedSSID = "";
            if ( ! Global.AutoConnect ) {
                if ((++ErrMsg) < 6) { ClearTexts(); }
                else {MsgRestart();}
            } return; }
        // This rdwait lasts only when no branch below sets its own, such as while a command is
        // still queued or an upgrade runs.
        if ( Global.NoComm == 5 ) { rdwait = 20; }
        // Error and warning dialogs appear once per connection; mainTimer clears ErrorMsg and
        // WarningMsg on a new connection.
        if ( !ErrorMsg && Global.Error !=0 ) {
            ErrorMsg = true;
            MsgError(); }
        if ( Global.Warning !=0 && !WarningMsg ) {
            WarningMsg = true;
            MsgWarning(); }
        if ( ! Global.WriteOK ) {
            // During an upgrade tmr50 is reset on every call, which holds off mainTimer's SSID
            // check while calls come more often than every 51 ticks. UpgradeView starts once, as
            // FinishUpgrade goes from 0 to 2, and a FinishUpgrade of 1 shows OkUpgr and ends the
            // upgrade state.
            if ( Global.Upgrade ) {
                tmr50=0;
                if ( Global.StartUpgrade && Global.FinishUpgrade==0 ) {
                    Global.FinishUpgrade = 2;
                    startActivity(Upgintent);
                    Global.StartUpgrade = false; }
                if ( Global.FinishUpgrade==1 ) {
                    OkUpgr();
                    Global.FinishUpgrade =0;
                    Global.Upgrade = false; }
            } else {
                // GEp is queued every 7 ticks (rdwait 6) while Download is set; mainTimer sets
                // Download on every new connection. upWrite is reset unless it holds 10.
                if (Global.Download) {
                    rdwait = 6;
                    if ( upWrite != 10 ) { upWrite = 0; }
                    Global.Sd = "GEp".getBytes();
                    if ( Anime == 0 ) { Anime = 1; } }
                else if (Global.Upload) { Global.Sd = "".getBytes();
                    // The write branches share a pacing. Sd is emptied, so nothing is queued on
                    // the first three calls, and on the fourth (upWrite 4) the command is built
                    // and upWrite reset. With rdwait 10 the command goes out about every 44 ticks,
                    // 440 ms, for as long as its flag stays set.
                    rdwait = 10;
                    upWrite++;
                    if(upWrite >= 4) {
                        if (Anime == 0) { Anime = 1; }
                        // Rd3[33] to Rd3[255] are copied into Sd[3] to Sd[225], and Sd[226] holds
                        // their 8-bit sum; the sum wraps in the byte, so data adding up to 300
                        // store 44.
                        Global.Sd = "S03000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000".getBytes();
                        byte checksum=0;
                        for (int i=0; i<223; i++) {
                            Global.Sd[i+3] = (byte)Global.Rd3[i+33];
                            checksum += (byte)Global.Rd3[i+33]; }
                        Global.Sd[226] = (byte)(checksum & 0xFF);
                        upWrite =0; } }
                else if (Global.Calib) { Global.Sd = "".getBytes();
                    rdwait = 10;
                    upWrite++;
                    if(upWrite >= 4) {
                        if (Anime == 0) { Anime = 1; }
                        // S05 when CalibWheel is 1 and S04 otherwise.
                        if (Global.CalibWheel == 1) {Global.Sd ="S05".getBytes();}
                        else {Global.Sd = "S04".getBytes();}
                        upWrite =0; } }
                else if (Global.FinishCalib) { Global.Sd = "".getBytes();
                    rdwait = 10;
                    upWrite++;
                    if(upWrite >= 4) {
                        if (Anime == 0) { Anime = 1; }
                        // S07 after a successful calibration and S06 otherwise.
                        if (Global.SuccessCalib) Global.Sd = "S07".getBytes();
                        else Global.Sd = "S06".getBytes();
                        upWrite =0; } }
                else if (Global.UploadPIN) { Global.Sd = "".getBytes();
                    rdwait = 10;
                    upWrite++;
                    if(upWrite >= 4) {
                        if (Anime == 0) { Anime = 1; }
                        // S01 carries the four PIN characters in Sd[3] to Sd[6], and the PIN is
                        // also stored by SavePin; any other length sends 0xFF in Sd[3] with the
                        // remaining '0' characters.
                        Global.Sd = "S010000".getBytes();
                        if(Global.ModulePIN.length()==4) {
                            SavePin();
                            for (int i=0; i<4; i++) {
                                Global.Sd[i+3] = (byte)Global.ModulePIN.charAt(i); } }
                        else Global.Sd[3] = -1;
                        upWrite =0; } }
                else if (Global.SendPIN) { Global.Sd = "".getBytes();
                    rdwait = 10;
                    // The SendPIN countdown advances only once upWrite is nonzero, which the PIN
                    // dialog buttons or the stored-PIN attempt in changetexts set; from 1 it sends
                    // G03 with the PIN on the third call. A PIN that is not four characters leaves
                    // "G030000" as it is.
                    if ( upWrite != 0 ) {upWrite++; }
                    if(upWrite >= 4) {
                        if (Anime == 0) { Anime = 1; }
                        Global.Sd = "G030000".getBytes();
                        if(Global.ModulePIN.length()==4) { for (int i=0; i<4; i++) { Global.Sd[i+3] = (byte)Global.ModulePIN.charAt(i); } }
                        upWrite =0; } }
                else if (Global.ChangeWiFi) { Global.Sd = "".getBytes();
                    rdwait = 10;
                    upWrite++;
                    if(upWrite >= 4) {
                        if (Anime == 0) { Anime = 1; }
                        // The 15-byte S08 frame holds the name length in Sd[3] and the name from
                        // Sd[4], which leaves room for 10 characters. Sd[14] holds the 8-bit sum
                        // of Sd[3] to Sd[13], and unused places keep '0'. Example "AB":
                        // 2+65+66+8*48 = 517, stored as 5.
                        Global.Sd = "S08x0000000000c".getBytes();
                        Global.Sd[3] = (byte)Global.WiFiName.length();
                        for (int i=0; i<Global.WiFiName.length(); i++) { Global.Sd[i+4]= (byte) Global.WiFiName.charAt(i); } byte checksum=0;
                        for (int i=3; i<14; i++) { checksum += Global.Sd[i]; }
                        Global.Sd[14]= (byte)(checksum & 0xFF);
                        upWrite =0; } }
                else if (Global.ChangeiLE) { Global.Sd = "".getBytes();
                    rdwait = 10;
                    upWrite++;
                    if(upWrite >= 4) {
                        if (Anime == 0) { Anime = 1; }
                        // The S09 frame works the same way: the length is in Sd[3], the name
                        // starts at Sd[4] with room for 15 characters, and Sd[19] holds the sum of
                        // Sd[3] to Sd[18]. A name equal to string T1444 gets length 0, though its
                        // bytes are still copied.
                        Global.Sd = "S0900000000000000000".getBytes();
                        Global.Sd[3] = (byte)Global.iLEName.length();
                        for (int i=0; i<Global.iLEName.length(); i++) { Global.Sd[i+4]= (byte) Global.iLEName.charAt(i); }
                        if (Global.iLEName.equalsIgnoreCase(Global.GetString("T1444"))) { Global.Sd[3]=0; }
                        byte checksum=0;
                        for (int i=3; i<19; i++) { checksum += Global.Sd[i]; }
                        Global.Sd[19]= (byte)(checksum & 0xFF);
                        upWrite =0; } }
                else {
                    // A regular poll every 21 ticks sends G01, or G04 on nine of ten polls while
                    // ReadCalib is set: CalibCnt 1 to 9 sends G04, and 10 resets it and lets G01
                    // go. CommTry drops to 10 from here on.
                    rdwait = 20;
                    if ( upWrite != 10 ) { upWrite = 0; }
                    CommTry = 10;
                    Global.Sd = "G01".getBytes();
                    if (Global.ReadCalib) {
                        CalibCnt++;
                        if(CalibCnt < 10) {Global.Sd ="G04".getBytes();}
                        else {CalibCnt = 0;} }
                    // G02 goes on every 20th poll (CommPos 0) and on every poll while SN is not a
                    // 17-character number starting with "9A". rdwait 2 then brings a quick next
                    // call, and dialogHide(1) hides the open dialogs except dialogOKUpgr and
                    // dialogWarning.
                    if ( CommPos == 0 || Global.SN.length() != 17 || Global.SN.charAt(0) != '9' || Global.SN.charAt(1) != 'A') {
                        Global.Sd = "G02".getBytes();
                        rdwait = 2;
                        dialogHide(1); }
                    CommPos++; if ( CommPos == 20 ) { CommPos = 0; }
                    // A module version above 10 that differs from Global.defver starts the upgrade
                    // offer when access is granted, and the call returns before anything is
                    // queued.
                    if ( Global.Ver != Global.defver && Global.Ver > 10 && Global.AccessOK )  { NeedStartUpgrade=true; MsgUpgr(); return; } }
                // An empty Sd, as in the pacing calls, queues nothing.
                if ( Global.Sd.length != 0 ) { Global.SdL = Global.Sd.length; Global.WriteOK = true; } } } }

    // Clear all texts after the connection is lost
    void ClearTexts() {
        // Acts once per loss through Cleared, although mainTimer calls it on every disconnected
        // tick. MsgComm comes before dialogHide(2) because key 2 spares dialogComm, so the message
        // just shown stays while other dialogs, except dialogRst and dialogUpgr, are hidden.
        // MsgComm is skipped when no serial number was read.
        if( ! Cleared) {
            Cleared = true;
            Anime = 0;
            Global.Warning=0;
            Global.WiFiName = "";
            if(!Global.SN.equalsIgnoreCase("---")) {MsgComm();}
            dialogHide(2);
            Global.SN2 = "";
            Global.SN = "---";
            SN.setText(Global.SN);
            Global.HW = "---";
            HW.setText(Global.HW);
            Global.ES = "---";
            ES.setText(Global.ES + " "+ Global.GetString("T0102"));
            Global.RrSpd = "---";
            if (Global.Kmh1 == 1) {Rr.setText(Global.RrSpd+" "+Global.GetString("T0106")); }
            else {Rr.setText(Global.RrSpd+" "+Global.GetString("T0125")); }
            Global.FrSpd = "---";
            if (Global.Kmh1 == 1) {Fr.setText(Global.FrSpd+" "+Global.GetString("T0106")); }
            else {Fr.setText(Global.FrSpd+" "+Global.GetString("T0125")); }
            Global.CL = "---";
            Cl.setText(Global.CL);
            Global.PIT = "---";
            Pit.setText(Global.PIT);
            Global.PIN = "---";
            SC.setText(Global.PIN);
            BluetoothImage.setBackgroundResource(R.drawable.wifi_0);
            img2.setBackgroundResource(R.drawable.setup_wizard_c);
            img8.setBackgroundResource(R.drawable.security_c);
            img2.setEnabled(false);
            img8.setEnabled(false);
            ES.setTextColor(Color.YELLOW);
            Fr.setTextColor(Color.YELLOW);
            Rr.setTextColor(Color.YELLOW);
            Cl.setTextColor(Color.YELLOW);
            Pit.setTextColor(Color.YELLOW);
            A_Head.setTextColor(Color.WHITE);
            L_Head.setTextColor(Color.WHITE);
            S_Head.setTextColor(Color.WHITE);  } }

    // Sets text, size and font of a label and flags text that does not fit
    public void Style(int x, String intext, float size, boolean bold, int lines) {
        // x is a view id. An empty intext keeps the current text and size 0 keeps the size. A
        // nonzero lines replaces the layout params with a WRAP_CONTENT LinearLayout.LayoutParams
        // whose top margin is -lines and bottom margin lines-1. The fit test measures text bounds
        // from the view's Paint, not the laid-out text.
        TextView gt = findViewById(x);
        if (intext.length() != 0) {
            gt.setText(intext); }
        if(size != 0) {  gt.setTextSize(size); }
        gt.setTypeface(bold ? Global.twB : Global.twR);
        if(lines != 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, (-1)*lines,0,lines-1);
            gt.setLayoutParams(lp);
            gt.invalidate(); }
        // The text is measured with one extra "-" as a margin. Before layout, getWidth and
        // getHeight are 0, so any measured text sets TooHigh.
        String string = intext=="" ? "-" : intext+"-";
        Paint pp = gt.getPaint();
        Rect bounds = new Rect();
        pp.getTextBounds(string, 0, string.length(), bounds);
        int textHeight = bounds.height();
        int textWidth = bounds.width();
        // Multi-line texts never set TooHigh.
        if((gt.getWidth() < textWidth || gt.getHeight() < textHeight) && !intext.contains("\n")) { TooHigh = true; }
        // On displays under 2000 px tall, a multi-line text whose view is taller than its bounds
        // gives all twelve menu captions MATCH_PARENT params with weight 3.
        if (height < 2000 && intext.contains("\n") && gt.getHeight() > textHeight) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3.0f);
            iimg1.setLayoutParams(lp);
            iimg2.setLayoutParams(lp);
            iimg3.setLayoutParams(lp);
            iimg4.setLayoutParams(lp);
            iimg5.setLayoutParams(lp);
            iimg6.setLayoutParams(lp);
            iimg7.setLayoutParams(lp);
            iimg8.setLayoutParams(lp);
            iimg9.setLayoutParams(lp);
            iimg10.setLayoutParams(lp);
            iimg11.setLayoutParams(lp);
            iimg12.setLayoutParams(lp); } }

    // MAIN LOOP
    @SuppressLint("HandlerLeak")
    private final Runnable mainTimer = new Runnable() {
        // One tick of the main loop. The runnable reposts itself in both branches, so it keeps
        // running from onCreate until finish or MsgRestart removes it.
        @Override
        public void run() {
            // In the background it ticks once a second and calls exit once more than ten minutes
            // (600000 ms) have passed since onStop. With no stopTime the difference is the whole
            // epoch time, so it exits at once.
            if (Global.RunBackground) {
                try{ currentTime = Calendar.getInstance().getTime();}
                catch (Exception e) { exit(); return; }
                long stopms = stopTime != null ? stopTime.getTime() : 0;
                long diff = currentTime.getTime() - stopms;
                if(diff > 10 * 60000) { exit(); } else { mHandler.postDelayed(this, 1000); } } else {
                try {
                    // Started stops at 100 after tick 10, so the two start-up steps below run
                    // once.
                    if (Started<100) Started++;
                    // Tick 5, about 50 ms in, requests sizing, since Invalidate 10 makes
                    // changetexts call onWindowFocusChanged with ChangeSize set.
                    if (Started==5){
                        Global.ChangeSize = true;
                        Global.Invalidate = 10;
                        changetexts(); }
                    if (Started==10) {
                        Started=100;
                        frame.setVisibility (FrameLayout.INVISIBLE);
                    }
                    // Reposting before the rest keeps the loop alive when a later step returns
                    // early or throws into the catch below.
                    mHandler.postDelayed(this, 10);

                    if(!Global.Permissions){
                        BluetoothImage.setBackgroundResource(R.drawable.wifi_x);
                        return; }
                    // The SSID check runs every 51 ticks, about half a second.
                    tmr50++;
                    if ( tmr50 > 50 ) {
                        tmr50 = 0;
                        // SSID name, check ARA network
                        WifiInfo info = Global.wifiManager.getConnectionInfo ();
                        String ssid = info.getSSID();
                        // From Android 10 ConnectedSSID always follows the current quoted SSID;
                        // before that it keeps the value from AutoReconnect or the first one seen
                        // here.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            Global.ConnectedSSID = ssid; }
                        // getSSID returns the name in double quotes, hence the +2 here and the
                        // leading quote in the prefix test below.
                        // A pending 11 (settings loaded while disconnected) is kept for the
                        // refresh below, which serves only 11 while disconnected.
                        if ( ssid == null || ssid.length() < Global.DefNameLength +2 ) {
                            if (Global.Invalidate != 11) Global.Invalidate = 4;
                            Global.Connected = false;
                            Global.WiFiName = "";
                            Global.First = true;
                        } else if  ( ! ( ssid.substring(0, Global.DefNameLength + 1).equalsIgnoreCase("\""+Global.DefName) ) ) {
                            if (Global.Invalidate != 11) Global.Invalidate = 4;
                            Global.Connected = false;
                            Global.WiFiName = "";
                            Global.First = true;
                        } else {
                            if (Global.ConnectedSSID.equals("")) {Global.ConnectedSSID = ssid;}
                            if (Global.Connected == false) {
                                Global.serverAddr = null;
                                int IpOct = (info.getIpAddress()>>24 ) &0xff;
                                if ( IpOct > 50 ) {
                                    try {
                                        Global.serverAddr = InetAddress.getByName(Global.ip); }
                                    catch (UnknownHostException e) { }
                                } else {
                                    try {
                                        Global.serverAddr = InetAddress.getByName(Global.ip2); }
                                    catch (UnknownHostException e) { }
                                }
                                // WiFiName is the quoted SSID without its quotes and DefName.
                                Global.WiFiName = Global.ConnectedSSID.substring(Global.DefNameLength + 1, Global.ConnectedSSID.length()-1);
                                // The fields below reset the per-connection state. Download makes
                                // the first SendRead queue GEp, SN "---" makes regular polls send
                                // G02 until a serial arrives, and Anime 1 plays the icon
                                // animation. rdwait 50 delays the first call by 51 ticks, and
                                // CommTry 100 allows a longer silence at first.
                                Global.Connected = true;
                                Global.ShowedWizard = false;
                                Global.FirstRd1 = true;
                                Global.SendPIN = false;
                                Global.Upload = false;
                                Global.Upload2 = false;
                                Global.Download = true;
                                Global.StartUpgrade = false;
                                Global.NowConnected = true;
                                Global.NoComm = 0;
                                Global.FinishUpgrade =0;
                                Global.Ver = 0;
                                Cleared = false;
                                ReConnect = false;
                                Global.SN = "---";
                                Global.SN2 = "";
                                pinTry = 0;
                                img2.setBackgroundResource(R.drawable.setup_wizard_a);
                                img2.setEnabled(true);
                                img8.setBackgroundResource(R.drawable.security_a);
                                img8.setEnabled(true);
                                Anime = 1;
                                CommPos = 0;
                                ErrorMsg = false;
                                CommMsg = false;
                                WarningMsg = false;
                                rdwait = 50;
                                CommTry = 100; } }
                    } if ( Global.Connected ) {
                        tmr10++;
                        // Every rdwait+1 ticks the labels are repainted if a request is pending,
                        // then SendRead runs once ConnectOK is set.
                        if ( tmr10 > rdwait) {
                            if(Global.Invalidate != 0) changetexts();
                            tmr10 = 0;
                            if ( ConnectOK ) { SendRead(); }
                        }
                    } else {
                        // An upload still pending when the link drops is abandoned: both upload
                        // flags are cleared, Rd2 and Rd3 are reloaded through Global.LoadRd2 and
                        // LoadRd3, and everything is repainted with sizing.
                        if ( Global.Upload) {
                            Global.Upload = false;
                            Global.Upload2 = false;
                            Global.LoadRd2();
                            Global.LoadRd3();
                            Global.Invalidate = 10;
                            changetexts();
                        }
                        // Request 11 is served only here, while disconnected, as a full repaint
                        // with sizing.
                        if(Global.Invalidate == 11) { Global.Invalidate = 10; changetexts();}
                        // ClearTexts acts once per loss; tmr10 0 makes the first SendRead after
                        // reconnecting wait the full rdwait.
                        ClearTexts(); tmr10 = 0; }
                } catch (Exception e) { e.printStackTrace(); } } } };

    // Called before going to background
    @Override
    public void onStop() {
        // Switches mainTimer to its one-second background branch, which measures the time away
        // from stopTime.
        Global.RunBackground = true;
        stopTime = Calendar.getInstance().getTime();
        super.onStop(); }

    // Called before going to foreground
    @Override
    public void onRestart() {
        // Returns mainTimer to 10 ms ticks; the chain itself kept running, since both branches
        // repost it.
        Global.RunBackground = false;
        super.onRestart(); }

    // Non recommended exit from the app (after 500 msec)
    public void exit() {
        // super.finish closes the activity without running this class's finish override, and the
        // timer on the main thread ends the process with System.exit half a second later.
        new CountDownTimer(500, 100) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() { System.exit(0); }
        }.start ();
        super.finish ();
    }

    // Exit from the APP
    @Override
    public void finish() {
        // While a paced write is counting (upWrite nonzero) the request is ignored and the
        // activity stays open.
        if ( upWrite != 0 ) return;
        mHandler.removeCallbacks(mainTimer);
        mHandlerAnime.removeCallbacks(animeTimer);
        // S02 is queued directly, and the main thread then sleeps in 10 ms steps until WriteOK
        // turns false. After the tenth step the flag is forced false, so the wait lasts at most
        // about 100 ms.
        if ( Global.Connected ) {
            SystemClock.sleep(10);
            Global.Sd = "S02".getBytes();
            Global.SdL = Global.Sd.length;
            Global.WriteOK = true;
            // Wait until the command is sent, at most 10 cycles
            int cycles = 10;
            do {
                cycles--;
                if ( cycles == 0 ) { Global.WriteOK = false; }
                SystemClock.sleep(10); }
            while ( Global.WriteOK ); }
        // Below Android 10 the quoted SSID is saved for AutoReconnect as a length byte followed by
        // its bytes, then the network configuration is removed and WiFi disconnected. Write errors
        // are ignored.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            if ((Global.Connected) && (Global.ConnectedSSID != null) && (Global.ConnectedSSID.length() >= Global.DefNameLength + 2)) {
                FileOutputStream DataFile = null;
                try {
                    DataFile = openFileOutput ("LastConnected.dat", MODE_PRIVATE);
                } catch (FileNotFoundException e) { }
                byte ssidLength = (byte) Global.ConnectedSSID.length ();
                byte[] ssidBytes = Global.ConnectedSSID.getBytes ();
                try {
                    DataFile.write (ssidLength);
                } catch (IOException e) { }
                try {
                    DataFile.write (ssidBytes);
                } catch (IOException e) { }
                try {
                    DataFile.close ();
                } catch (IOException e) { }
                if (Global.WiFiConfig != null) { Global.wifiManager.removeNetwork (Global.WiFiConfig.networkId);}
                Global.wifiManager.saveConfiguration ();
                Global.wifiManager.disconnect (); } }
        // Threads and socket stop first. SaveSettings has to run before ClearVars because it reads
        // Global.Rd3 and Global.Language.
        UDPRead.interrupt();
        if(Global.udpSocket != null && !Global.udpSocket.isClosed()) { Global.udpSocket.close(); }
        UDPWrite.interrupt();
        SaveSettings();
        Global.ClearVars();
        CommPos = 0;
        // Unregistered only if registered, then nulled so a later call does not unregister it
        // again.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null; }
        exit(); }

    // Save settings and language to memory
    private void SaveSettings() {
        // The file name carries Global.defver, so only LoadSettings under the same version reads
        // it back. The 300 bytes are the low bytes of Rd3[0] to Rd3[298], and byte 299 is the
        // language index in the order LoadSettings decodes, so "de" stores 5. An unknown code
        // leaves byte 299 as Rd3[299]. A failed open or write is printed and the data is not
        // saved.
        FileOutputStream DataFile = null;
        try {
            String name = "SaveData-"+Global.defver+".dat";
            DataFile = openFileOutput(name, MODE_PRIVATE); }
        catch (FileNotFoundException e) {  e.printStackTrace();  }
        byte[] SRead = new byte[300];
        for ( int i=0; i<300; i++) { SRead[i] = (byte)(Global.Rd3[i] & 0xFF); }
        if(Global.Language.equalsIgnoreCase("en")){SRead[299] = 0;}
        if(Global.Language.equalsIgnoreCase("hu")){SRead[299] = 1;}
        if(Global.Language.equalsIgnoreCase("kr")){SRead[299] = 2;}
        if(Global.Language.equalsIgnoreCase("jp")){SRead[299] = 3;}
        if(Global.Language.equalsIgnoreCase("es")){SRead[299] = 4;}
        if(Global.Language.equalsIgnoreCase("de")){SRead[299] = 5;}
        if(Global.Language.equalsIgnoreCase("ru")){SRead[299] = 6;}
        if(Global.Language.equalsIgnoreCase("it")){SRead[299] = 7;}
        if(Global.Language.equalsIgnoreCase("cz")){SRead[299] = 8;}
        if(Global.Language.equalsIgnoreCase("fr")){SRead[299] = 9;}
        if(Global.Language.equalsIgnoreCase("tc")){SRead[299] = 10;}
        if(Global.Language.equalsIgnoreCase("pl")){SRead[299] = 11;}
        if(Global.Language.equalsIgnoreCase("pt")){SRead[299] = 12;}
        if(DataFile != null) { try { DataFile.write(SRead); } catch (IOException e) { e.printStackTrace(); } }
        if(DataFile != null) { try { DataFile.close(); } catch (IOException e) { e.printStackTrace(); } } }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so the first result decides.
        Global.Permissions = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    // Read back what SaveSettings wrote, then load the language file as LanguageView does
    private void LoadSettings() {
        // Only a read of exactly 300 bytes is applied; a shorter file leaves Rd3 and the language
        // untouched. A language byte outside 0 to 12 throws after Rd3 and Global.Lang are set and
        // is caught, keeping Global.Language. The language text file is then read in one call into
        // Global.FL with the byte count in Global.Itmp, and Global.LoadRd3 runs last.
        byte[] SRead = new byte[300];
        try {
            FileInputStream DataFile = openFileInput("SaveData-"+Global.defver+".dat");
            if (DataFile.read(SRead) == 300) {
                for ( int i=0; i<300; i++) { Global.Rd3[i] = (char)(SRead[i] & 0xFF); }
                Global.Lang = SRead[299];
                Global.Language = new String[]{"en","hu","kr","jp","es","de","ru","it","cz","fr","tc","pl","pt"}[Global.Lang];
            }
            DataFile.close();
        } catch (IOException | ArrayIndexOutOfBoundsException e) { e.printStackTrace(); }
        try {
            InputStream fis = getAssets().open("language/ARA_lang_" + Global.Language + ".txt");
            Global.Itmp = fis.read(Global.FL);
            fis.close();
        } catch (IOException e) { e.printStackTrace(); }
        Global.LoadRd3();
    }

    // Hide the open dialogs; bits of key keep some of them visible
    void dialogHide(int key) {
        // Bit 1 of key spares dialogOKUpgr and dialogWarning, and bit 2 spares dialogComm,
        // dialogRst and dialogUpgr; the PIN and error dialogs are always hidden. hide keeps each
        // dialog object, and a hidden dialog reports isShowing false, which lets changetexts build
        // a new PIN dialog.
        if(dialogOKUpgr != null && (key & 1)!=1 && dialogOKUpgr.isShowing()) { dialogOKUpgr.hide(); }
        if(dialogComm != null && (key & 2)!=2 && dialogComm.isShowing()) { dialogComm.hide(); }
        if(dialogRst != null && (key & 2)!=2 && dialogRst.isShowing()) { dialogRst.hide(); }
        if(dialogPIN != null && dialogPIN.isShowing()) { dialogPIN.hide(); }
        if(dialogWarning != null && (key & 1)!=1 && dialogWarning.isShowing()) { dialogWarning.hide(); }
        if(dialogError != null && dialogError.isShowing()) { dialogError.hide(); }
        if(dialogUpgr != null && (key & 2)!=2 && dialogUpgr.isShowing()) { dialogUpgr.hide(); }
    }

}
