/*
 * Covers two Tools features and two failed log opens. The EWS sync test runs against a StandInDme
 * that listens over KWP and checks the result lines in the dialog. The recovered-log test writes a
 * CSV into the recovered folder between two activity starts and opens it from Tools into the
 * graph. cantOpen puts bad bytes into the Logs folder, opens them through the Logs chooser and
 * waits for the error dialog. The StandInDme field is closed after each test.
 */
package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.*;
import static com.zalrelia.pages.LogsTest.dialogText;
import static com.zalrelia.pages.LogsTest.pullCsv;
import static com.zalrelia.pages.LogsTest.waitForLog;
import static com.zalrelia.pages.SystemPickerTest.tap;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import app.tasks.StorageManager;

import com.zalrelia.MainActivity;
import com.zalrelia.standin.StandInDme;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Tools: MS45 EWS sync, a recovered log opened from Tools; Logs: a damaged log says it can't be opened. */
@RunWith(RobolectricTestRunner.class)
public class ToolsLogsTest {
    /**
     * Only the EWS test sets this field; stopStandIn closes it and resets it to null after every
     * test.
     */
    private StandInDme dme;

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("storage");
        MainActivity.busy = false;
    }

    @After
    public void stopStandIn() throws Exception {
        if (dme != null) dme.close();
        dme = null;
    }

    @Test
    public void ms45EwsSyncReportsTheDmesPairingOverKwp() throws Exception {
        // A KWP DME with a 0x80000-byte empty image and setEws(true, true). listenWhenFree is
        // called before start(true), so the app connects to it.
        dme = listenWhenFree(new StandInDme(StandInDme.Protocol.KWP, new byte[0x80000], "7545150ABCDEFGH")).setEws(true, true);
        MainActivity activity = start(true);
        // Waits until the connection either identifies the DME's cluster or reports a failed job.
        connectAndWait(activity, s -> clusterOf(s).contains("MS45") || s.contains("Job failed"));
        tap(activity, "Tools");
        tap(activity, "🔑  EWS sync / reset");
        tap(activity, "Sync");
        String shown = "";
        // Polls the dialog text for up to 150 × 100 ms = 15 s until a success or failure line
        // appears.
        for (int i = 0; i < 150 && !shown.contains("EWS synced") && !shown.contains("✘ EWS sync"); i++) {
            Thread.sleep(100);
            idle();
            shown = dialogText();
        }
        assertTrue(shown, shown.contains("✔ EWS synced\n✔ DME and EWS are paired"));
    }

    @Test
    public void aRecoveredLogPickedOnToolsShowsInTheGraph() throws Exception {
        // The log is written between the two starts, so the second activity's Tools lists exactly
        // one recovered log.
        start(false);
        StorageManager.getRecoveredDir().mkdirs();
        Files.write(new File(StorageManager.getRecoveredDir(), "Recovered log x.csv").toPath(), pullCsv().getBytes());
        MainActivity activity = start(false);
        tap(activity, "Tools");
        tap(activity, "🗂  Recovered logs (1)");
        tap(activity, "Recovered");
        tap(activity, "Recovered log x");
        waitForLog(activity, "Graph: Recovered log x (101 samples");
        // Picking the log switches the Live page to its graph view.
        assertTrue(activity.getLivePage().graphPage.root.isShown());
    }

    @Test
    public void aDamagedLogSaysItCantBeOpened() throws Exception {
        // A 40-byte file is too short to pass as a log, whatever its contents.
        cantOpen("half.xdl", new byte[40], "Couldn't open half.xdl: Not an XDL log: half");
    }

    @Test
    public void aCsvThatIsNoLogSaysItCantBeOpened() throws Exception {
        // A CSV whose header names no log channels is refused as "Not a log".
        cantOpen("eggs.csv", "eggs, milk, bread\n".getBytes(), "Couldn't open eggs.csv: Not a log: eggs");
    }

    private static void cantOpen(String name, byte[] bytes, String message) throws Exception {
        MainActivity activity = start(false);
        Files.write(new File(StorageManager.getLogsDir(), name).toPath(), bytes);
        tab(activity, "Live");
        tap(activity, "Logs");
        tap(activity, "Open a log (.xdl / .csv)");
        // The chooser lists files without their extension, so "half.xdl" is tapped as "half".
        tap(activity, name.substring(0, name.indexOf('.')));
        String shown = "";
        // Waits up to 5 s for the dialog to mention the file name, then checks both the title line
        // and the exact message.
        for (int i = 0; i < 50 && !shown.contains(name); i++) {
            Thread.sleep(100);
            idle();
            shown = dialogText();
        }
        assertTrue(shown, shown.contains("Couldn't open the log") && shown.contains(message));
    }
}
