/*
 * Resolves the manifest's launcher activity through the package manager, starts it under
 * Robolectric with native graphics, then runs the app for ten seconds through AppTest's run. It
 * then reports the connection flag, dumps the texts of the three page views with the recursive
 * print, and draws the decor view into a PNG. Standard error is silenced before launch, so only
 * the report reaches standard output.
 */
package com.lorrorio.ara;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not part of the tests: launches the manifest's launcher activity on
 * a module network, lets its loops run for ten seconds and prints the texts the main screen shows,
 * page by page, and saves target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void startTheApp() throws Exception {
        PrintStream out = System.out;
        // The app logs each UDP receive timeout (ten a second).
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(BuildConfig.APPLICATION_ID);
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity, so a wrong manifest fails here rather than at launch.
        Class<? extends Activity> activity = Class.forName(found.activityInfo.name).asSubclass(Activity.class);
        out.println("Launching " + activity.getName() + " on WiFi " + NETWORK);
        Activity app = Robolectric.buildActivity(activity, launcher).setup().get();
        // The main field is set only for a MainActivity; for any other launcher it keeps whatever
        // AppTest holds, and run still proceeds.
        if (app instanceof MainActivity) main = (MainActivity) app;
        run(10000);
        out.println(Global.Connected ? "Connected to the module" : "Not connected to a module");
        for (int page : new int[] {R.id.LeftWindow, R.id.MidWindow, R.id.RightWindow}) {
            out.println("== " + app.getResources().getResourceEntryName(page));
            print(app.findViewById(page), out);
            out.println();
        }
        View screen = app.getWindow().getDecorView();
        // Uses the laid-out size of the decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        out.println("Screenshot of the first page: target/main-screen.png");
    }

    /** Each text of the view tree, labels and values of a row on one line. */
    private static void print(View view, PrintStream out) {
        if (view instanceof TextView) {
            // Each text is followed by two spaces, so a label and its value on one row read as
            // "Serial number  1234  ".
            out.print(((TextView) view).getText() + "  ");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), out);
            // A line ends only after a group whose first child is a TextView, which puts each row
            // on one line and avoids blank lines for groups that only hold groups.
            if (group.getChildCount() > 0 && group.getChildAt(0) instanceof TextView) out.println();
        }
    }
}
