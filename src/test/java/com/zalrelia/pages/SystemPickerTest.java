/*
 * Checks that documents returned by the system file picker are copied into the app's own folders
 * and opened: a .bin goes into Bins, an XDF goes to the Tune page, and a log goes into Logs and
 * the graph. The static helpers answer, tap and tunePage are shared with other tests. answer plays
 * the picker by handing a file URI to the open-document request that the last tap started. tap
 * searches visible dialogs from front to back, then the activity, and retries for about 5 s.
 */
package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.*;
import static com.zalrelia.pages.LogsTest.pullCsv;
import static com.zalrelia.pages.LogsTest.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.tasks.StorageManager;

import com.zalrelia.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** "Google Drive / apps" in the file choosers: the system picker's document comes in and opens. */
@RunWith(RobolectricTestRunner.class)
public class SystemPickerTest {
    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("storage");
        // busy is a static flag on MainActivity, so each test clears it before starting.
        MainActivity.busy = false;
    }

    @Test
    public void aTuneFromTheSystemPickerIsCopiedIntoBinsAndOpens() throws Exception {
        MainActivity activity = start(false);
        File picked = new File(activity.getCacheDir(), "fromdrive.bin");
        // Copies the stock calibration asset into the cache folder, which plays the role of the
        // picked document.
        Files.write(picked.toPath(), activity.readAsset("stockcal/E46_M54B30_EU4_LHD.cal"));
        tap(activity, "Open .bin file");
        tap(activity, "Google Drive / apps");
        answer(activity, picked);
        // Waits for either the success text or a "Couldn…" failure, so a failed open shows up in
        // the assertion message instead of a timeout.
        String shown = waitFor(activity, s -> s.contains("Opened fromdrive") || s.contains("Couldn"));
        assertTrue(shown, shown.contains("Opened fromdrive.bin (65536 bytes, ca430069.DAT)"));
        // The picked file must now also exist in the Bins folder under its own name.
        assertTrue(new File(StorageManager.getBinsDir(), "fromdrive.bin").isFile());
    }

    @Test
    public void aPickedXdfStaysThroughTheEditorAndARestartUntilBackToBuiltIn() throws Exception {
        MainActivity activity = start(false);
        // A tune has to be open before the Tune page offers XDF loading and map editing.
        TuneEditTest.open(activity, "mytune", activity.readAsset("stockcal/E46_M54B30_EU4_LHD.cal"));
        File picked = new File(activity.getCacheDir(), "mine.xdf");
        // The VE map's equation made a square root, which is undefined for negative raw values.
        Files.write(picked.toPath(), new String(activity.readAsset("xdf/MS430069_64K.xdf")).replace("X*0.5", "X^0.5").getBytes());
        tab(activity, "Tune");
        tap(activity, "Load an XDF…");
        tap(activity, "Google Drive / apps");
        answer(activity, picked);
        waitForLog(activity, "XDF mine.xdf: 1 settings, 2 maps, 1 flags");
        // The page lists the picked XDF's name and counts and now offers "Back to built-in".
        assertTrue(tunePage(activity), tunePage(activity).contains("mine.xdf: 2 maps, 1 settings, 1 flags\nLoad an XDF…\nBack to built-in"));
        tap(activity, "Volumetric efficiency");
        MapEditor editor = VeCorrectionTest.heatmap(ShadowDialog.getLatestDialog().getWindow().getDecorView()).model;
        // Selects cell (2, 3) and records its shown value before "+" changes it.
        MapEditorTest.tapCell(editor.grid, 2, 3);
        double before = editor.values[2][3];
        MapEditorTest.press(editor.root, "+");
        // The raw byte written back reads one step up from the shown value (raw 112 is about 10.58).
        assertEquals(before + editor.stepSize, editor.model.readValues(editor.dataSource)[2][3], 0.05);
        // Closing the editor must not drop the picked XDF.
        tap(activity, "✕");
        assertTrue(tunePage(activity), tunePage(activity).contains("mine.xdf: 2 maps, 1 settings, 1 flags\nLoad an XDF…\nBack to built-in"));

        // A new activity stands for the restart; the test expects the picked XDF to still be in
        // use after it.
        activity = start(false);
        TuneEditTest.open(activity, "mytune", activity.readAsset("stockcal/E46_M54B30_EU4_LHD.cal"));
        tab(activity, "Tune");
        // Polls up to 50 × 100 ms = 5 s for the Tune page to list the picked XDF again.
        for (int i = 0; i < 50 && !tunePage(activity).contains("mine.xdf: 2 maps"); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(tunePage(activity), tunePage(activity).contains("mine.xdf: 2 maps, 1 settings, 1 flags"));
        tap(activity, "Back to built-in");
        for (int i = 0; i < 50 && !tunePage(activity).contains("MS430069_64K: 2 maps"); i++) {
            Thread.sleep(100);
            idle();
        }
        // After returning to the built-in XDF, the page names it and no longer offers "Back to
        // built-in".
        assertTrue(tunePage(activity), tunePage(activity).contains("MS430069_64K: 2 maps") && !tunePage(activity).contains("Back to built-in"));
    }

    @Test
    public void aLogFromTheSystemPickerIsCopiedIntoLogsAndOpensInTheGraph() throws Exception {
        MainActivity activity = start(false);
        File picked = new File(activity.getCacheDir(), "drive.csv");
        Files.write(picked.toPath(), pullCsv().getBytes());
        tab(activity, "Live");
        tap(activity, "Logs");
        tap(activity, "Open a log (.xdl / .csv)");
        tap(activity, "Google Drive / apps");
        answer(activity, picked);
        // The log opens in the graph with all 101 samples and 6 channels of pullCsv's data.
        waitForLog(activity, "Graph: drive (101 samples, 6 channels)");
        // Like the .bin case, the picked log is copied into the app's Logs folder.
        assertTrue(new File(StorageManager.getLogsDir(), "drive.csv").isFile());
    }

    /** The system picker's answer: the open-document request gets file back. */
    static void answer(MainActivity activity, File file) {
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    static String tunePage(MainActivity activity) {
        // Runs pending looper work first, so the text reflects the latest page state.
        idle();
        return LogsTest.text(activity.getTunePage().root);
    }

    /** Taps the shown, enabled view showing text: in the front-most open dialog that has it, else on the activity (waits ~5 s for it). */
    static void tap(MainActivity activity, String text) throws Exception {
        View found = null;
        for (int n = 0; n < 50 && found == null; n++) {
            idle();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found == null; i--)
                if (shown.get(i).isShowing()) found = findByText(shown.get(i).getWindow().getDecorView(), text);
            if (found == null) found = findByText(activity.getWindow().getDecorView(), text);
            if (found == null || !found.isShown()) {
                found = null;
                Thread.sleep(100);
            }
        }
        assertTrue("no " + text, found != null && found.isEnabled());
        found.performClick();
        for (int i = 0; i < 4; i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
