/*
 * Robolectric tests of file access on the phone: the start-up question when all files access is
 * off, and the log chooser's format chips and its search of the phone. They reuse start, tab and
 * idle from ConnectIdentifyTest and tap, pullCsv and waitForLog from LogsTest. Log files are
 * written straight into the logs folder or into Download before the Live page's Logs chooser is
 * used.
 */
package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.idle;
import static com.zalrelia.pages.ConnectIdentifyTest.start;
import static com.zalrelia.pages.ConnectIdentifyTest.tab;
import static com.zalrelia.pages.LogsTest.pullCsv;
import static com.zalrelia.pages.LogsTest.tap;
import static com.zalrelia.pages.LogsTest.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Environment;

import com.zalrelia.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Files on the phone: the start-up question about files access, and the log chooser's search of the phone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFilesTest {
    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("storage");
        MainActivity.busy = false;
    }

    @Test
    public void theFirstStartAsksOnceForFilesAccessThenShowsTheWait() {
        // All files access not given (the host gives it by default).
        Application app = RuntimeEnvironment.getApplication();
        // Sets the manage-external-storage app op to ignored for this app's uid and package, so
        // start finds no files access.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        start(false);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Files on this phone", String.valueOf(shadowOf(question).getTitle()));
        // Declining the question leads to a message that mentions a wait.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("removes this wait"));

        // A second start goes straight to the wait message, without asking the question again.
        start(false);
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("removes this wait"));
    }

    @Test
    public void theLogChoosersFormatChipsShowOnlyTheirLogs() throws Exception {
        MainActivity activity = start(false);
        // pull.csv gets LogsTest's CSV text; drive.xdl is 64 zero bytes, since the chip test only
        // relies on the extension.
        Files.write(new File(app.tasks.StorageManager.getLogsDir(), "pull.csv").toPath(), pullCsv().getBytes());
        Files.write(new File(app.tasks.StorageManager.getLogsDir(), "drive.xdl").toPath(), new byte[64]);
        tab(activity, "Live");
        tap(activity, "Logs");
        tap(activity, "Open a log (.xdl / .csv)");
        // The .csv chip must show pull and hide drive; the .xdl chip below must show the reverse.
        tap(activity, ".csv");
        assertTrue(LogsTest.dialogText(), LogsTest.dialogText().contains("pull") && !LogsTest.dialogText().contains("drive"));
        tap(activity, ".xdl");
        assertTrue(LogsTest.dialogText(), LogsTest.dialogText().contains("drive") && !LogsTest.dialogText().contains("pull"));
    }

    @Test
    public void theLogChooserFindsALogElsewhereOnThePhone() throws Exception {
        // A log outside the app folder; the host gives all files access by default.
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        // Creates Download under the external storage root, outside the app's own folders.
        download.mkdirs();
        Files.write(new File(download, "drive.csv").toPath(), pullCsv().getBytes());
        MainActivity activity = start(false);
        tab(activity, "Live");
        tap(activity, "Logs");
        tap(activity, "Open a log (.xdl / .csv)");
        tap(activity, "Find on this phone");
        // The search runs off the main thread, so this polls up to 40 times every 50 ms, about two
        // seconds, running the looper each time.
        for (int i = 0; i < 40 && !LogsTest.dialogText().contains("drive"); i++) {
            Thread.sleep(50);
            idle();
        }
        tap(activity, "drive");
        waitForLog(activity, "Graph: drive (101 samples, 6 channels)");
        // It was copied into Logs first, and opened from there.
        waitForLog(activity, "Copied drive.csv into Logs");
        // The copy is left in the logs folder under the same file name.
        assertTrue(new File(app.tasks.StorageManager.getLogsDir(), "drive.csv").isFile());
    }
}
