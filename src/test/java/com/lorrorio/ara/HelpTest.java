/*
 * Checks where the main and about screens' buttons lead. The manual tap copies the PDF and offers
 * it through a chooser, help opens the browser only off the module's network, and the about rows
 * start the website and a support mail. The last test opens the wheel speed screen with a long
 * click and follows slip and speeds while the module changes them, until leaving the network
 * finishes that screen.
 */
package com.lorrorio.ara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The manual, help, about, and the wheel speeds and slip. */
public class HelpTest extends AppTest {

    @Test
    public void manualWithoutOneInTheLanguageOpensTheEnglishOne() throws Exception {
        start();
        // The tap reads Language at that moment; hu is expected to fall back to the English
        // manual.
        Global.Language = "hu";
        tap(main.findViewById(R.id.img1));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.lorrorio.ara.provider/files/ARA_Manual.pdf", view.getDataString());
        // The viewer gets read access to the content URI through this flag.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream english = main.getAssets().open("Manuals/ARA_Manual_en.pdf")) {
            File copy = new File(main.getExternalFilesDir(null), "ARA_Manual.pdf");
            assertArrayEquals(english.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void helpOpensTheBrowserExceptOnTheModulesNetwork() {
        joinNetwork("HomeWiFi");
        start();
        run(100);
        tap(main.findViewById(R.id.img12));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.vendor.example/help", browser.getDataString());

        joinNetwork(NETWORK);
        waitFor(() -> Global.Connected, 20);
        tap(main.findViewById(R.id.img12));
        // On the module's network nothing is started; a dialog with text T0267 shows instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(dialog().isShowing());
        assertEquals(Global.GetString("T0267"), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void aboutRowsOpenTheWebsiteAndTheSupportMail() {
        start();
        ActivityController<AboutView> about = open(R.id.img11, AboutView.class);
        tap(about.get().findViewById(R.id.AboutWebsite));
        Intent web = shadowOf(about.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor.example/products/ara", web.getDataString());
        close(about);

        about = open(R.id.img11, AboutView.class);
        tap(about.get().findViewById(R.id.AboutEmail));
        Intent chooser = shadowOf(about.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@vendor.example", mail.getData().getSchemeSpecificPart());
        assertEquals("ARA v" + Global.AppVer, mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void wheelScreenFollowsTheRideAndClosesOnDisconnect() {
        module("set ride=0 rpm=4500 front=50 rear=55 acting=0");
        connect();
        waitFor(() -> Global.ES.equals("4500"), 20); // not the engine speed of an earlier test
        main.findViewById(R.id.RS2).performLongClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RPM_Spd.class.getName(), intent.getComponent().getClassName());
        // As Android does: the main screen pauses, and stops only when the new screen covers it.
        controller.pause();
        ActivityController<RPM_Spd> wheels = Robolectric.buildActivity(RPM_Spd.class, intent).setup();
        // A floating window leaves the main screen visible, so the main screen stays paused and is
        // not stopped.
        if (!wheels.get().getWindow().isFloating()) controller.stop();

        // Pulling away at 10 % slip, which the screen averages from 10 km/h on.
        waitFor(() -> Global.slip != 0, 20);
        module("set front=600 rear=660 acting=4");
        waitFor(() -> text(wheels.get(), R.id.SPD1).equals("60 km/h"), 20);
        // run(1100) lets over a second of the new readings pass before the rear speed and slip are
        // read.
        run(1100);
        assertEquals("66 km/h", text(wheels.get(), R.id.SPD2));
        assertEquals("10.0 %", text(wheels.get(), R.id.SPD5));
        // acting=4 is expected to show T0239 in the Ret field.
        assertEquals(Global.GetString("T0239"), text(wheels.get(), R.id.Ret));

        joinNetwork("HomeWiFi");
        // Leaving for another network drops the connection, and the wheel screen is expected to
        // finish itself.
        waitFor(() -> wheels.get().isFinishing(), 20);
    }
}
