package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalrelia.LogService;
import com.zalrelia.MainActivity;
import com.zalrelia.core.FrameRecorder;
import com.zalrelia.standin.StandInDme;
import com.zalrelia.ui.BaseGaugeView;

import app.tasks.StorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** "● Record" on the Live page: MS43 stock logging from the stand-in's memory, the gauges and the saved CSV. */
@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {
    private StandInDme dme;

    @Before
    public void setUp() {
        // Gives the shadowed environment an external directory so the app has storage for the logs
        // and recordings that tests read back.
        ShadowEnvironment.addExternalDir("storage");
        // Static fields outlive a single test in the same JVM, so this flag is reset before each
        // test rather than inherited.
        MainActivity.busy = false;
    }

    @After
    public void stopStandIn() throws Exception {
        if (dme != null) dme.close();
        dme = null;
    }

    @Test
    public void aRecordedRunShowsTheDmesValuesAndSavesThemAsALog() throws Exception {
        dme = ms43At3000Rpm();
        // Coolant 90 °C becomes 90 × 9/5 + 32 = 194 °F once imperial units are applied, which is
        // the 194.0 °F checked below.
        dme.poke(0, 0x040423, (byte) 184);             // coolant 184 * 0.75 - 48 = 90 °C
        MainActivity activity = start(true);
        connectAndShowLive(activity);
        findByText(activity.getLivePage().getView(), "● Record").performClick();
        // The wait also ends on "Job failed", so a broken connection fails fast with the log text
        // in the assertion message instead of timing out.
        String shown = waitFor(activity, s -> gauges(activity).contains("Engine Speed 3000 RPM") || s.contains("Job failed"));
        // Units are imperial until the setup says otherwise, as the cluster shows them.
        assertTrue(shown + gauges(activity), gauges(activity).contains("Engine Speed 3000 RPM") && gauges(activity).contains("Coolant Temperature 194.0 °F"));
        assertTrue(LogService.activeTags.contains("log"));
        // The service the recording started shows its notification while the tag is held.
        LogService service = Robolectric.buildService(LogService.class).create().get();
        assertTrue(shadowOf(service).getLastForegroundNotification() != null && !shadowOf(service).isStoppedBySelf());

        findByText(activity.getLivePage().getView(), "■ Save log").performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        findByText(activity.getLivePage().getView(), "■ Stop").performClick();
        waitFor(activity, s -> live(activity).contains("▶ Live"));
        int heard = dme.heard().size();
        Thread.sleep(300);
        assertEquals(heard, dme.heard().size());
        assertTrue(LogService.activeTags.isEmpty() && shadowOf(service).isStoppedBySelf());

        List<String> rows = Files.readAllLines(new File(StorageManager.getLogsDir(), "DME log-1.csv").toPath());
        // The header starts with the time and the channel ids in gauge order; S_P2, the eighth
        // channel, is Coolant Temperature, as the added-gauge test shows.
        assertTrue(rows.get(0), rows.get(0).startsWith("Time (s),S_P8,S_P9,S_P96,S_P13,S_P12,S_P18,S_P11,S_P2,"));
        // Column 1 is S_P8 at 3000 rpm and column 8 is S_P2 at 90.0 °C, so the CSV keeps metric
        // values even though the gauges show °F.
        assertTrue(rows.get(1), rows.size() > 2 && rows.get(1).split(",")[1].equals("3000") && rows.get(1).split(",")[8].equals("90.0"));
    }

    @Test
    public void aRecordingStartedDuringLiveIsSavedAndTheHistoryComesBackAfterARestart() throws Exception {
        dme = ms43At3000Rpm();
        ActivityController<MainActivity> app = launch(true);
        MainActivity activity = app.get();
        connectAndShowLive(activity);
        showLiveAt3000Rpm(activity);
        tapShown(activity, "● Record");
        // Waiting for more than three gauge refreshes ensures that samples are already coming in
        // before the counter is sampled.
        waitFor(activity, s -> live(activity).contains("recording") && activity.getLivePage().gaugeCount > 3);
        // The log bar counts the samples as the gauges refresh.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            int before = activity.getLivePage().gaugeCount;
            idle();
            // "(?s)" lets ".*" span the line breaks in the page text, so only the number after
            // "recording" is kept.
            int shown = Integer.parseInt(live(activity).replaceAll("(?s).*recording (\\d+) samples.*", "$1"));
            // The count is read after idle() and the refresh count before it, so the log bar must
            // be at least as far along as the gauges.
            assertTrue(shown + " of " + before, shown >= before);
        }
        tapShown(activity, "■ Save log");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<String> rows = Files.readAllLines(new File(StorageManager.getLogsDir(), "DME log-1.csv").toPath());
        assertTrue(rows.get(0), rows.get(0).startsWith("Time (s),S_P8,"));
        assertTrue(String.join("\n", rows), rows.size() > 2 && rows.get(1).split(",")[1].equals("3000"));

        // Leaving the app saves the live history; the next start (a new process, so with no
        // history in memory) brings it back.
        tapShown(activity, "■ Stop");
        waitFor(activity, s -> live(activity).contains("▶ Live"));
        app.pause();
        // Polls for up to 100 × 50 ms = 5 s for the snapshot that pausing writes.
        for (int i = 0; i < 100 && (FrameRecorder.snapshotFile == null || !FrameRecorder.snapshotFile.isFile()); i++) Thread.sleep(50);
        // Clearing the frames under the recorder's lock stands for a new process whose memory
        // holds no history, so the next start can only get it from the snapshot.
        synchronized (FrameRecorder.lock) {
            FrameRecorder.frames.clear();
        }
        MainActivity again = start(false);
        LogsTest.waitForLog(again, "History: brought back ");
    }

    @Test
    public void stopDuringARecordingAsksToSaveItAndTheLogsRowsMatchItsHeader() throws Exception {
        dme = ms43At3000Rpm();
        MainActivity activity = start(true);
        connectAndShowLive(activity);
        tapShown(activity, "● Record");
        // "Live · " in the page text marks a recording in progress, and it must be gone after
        // saving.
        waitFor(activity, s -> live(activity).contains("Live · ") && activity.getLivePage().gaugeCount > 3);
        tapShown(activity, "■ Stop");
        // Stopping while recording opens a save prompt instead of dropping the samples.
        assertTrue(LogsTest.dialogText(), LogsTest.dialogText().contains("Saves as CSV"));
        LiveSetupTest.tap(activity, "Save");
        waitFor(activity, s -> live(activity).contains("▶ Live"));
        assertTrue(live(activity), live(activity).contains("● Record") && !live(activity).contains("Live · "));

        List<String> rows = Files.readAllLines(new File(StorageManager.getLogsDir(), "DME log-1.csv").toPath());
        assertTrue(String.join("\n", rows), rows.size() > 2 && rows.get(1).split(",")[1].equals("3000"));
        // split with -1 keeps trailing empty fields, so a row whose last cells are blank still
        // counts them and must match the header's column count.
        for (String row : rows) assertEquals(row, rows.get(0).split(",", -1).length, row.split(",", -1).length);
    }

    @Test
    public void aHistoryTableShowsTheLoggedTimingAlsoAfterARestartUntilCleared() throws Exception {
        dme = ms43At3000Rpm();
        // 0x0190 is the two bytes 0x01 and 0x90, which is 400 as the air-mass value.
        dme.poke(0, 0xE32C, (byte) 0x01, (byte) 0x90); // air mass 400 * 0.25 = 100 kg/h
        dme.poke(0, 0xFBAB, (byte) 160);               // timing -0.375 * 160 + 72 = 12.0°
        dme.poke(0, 0x40C4E, (byte) 0xA0, (byte) 0);   // STFT 0.0015258789 * 40960 - 50 = 12.5 %
        ActivityController<MainActivity> app = launch(true);
        MainActivity activity = app.get();
        TuneEditTest.open(activity, "mytune", activity.readAsset("stockcal/E46_M54B30_EU4_LHD.cal"));
        connectAndShowLive(activity);
        addGauge(activity, "lambda integrator");
        LogsTest.tap(activity, "Lambda Integrator - Bank 1");
        showLiveAt3000Rpm(activity);
        tapShown(activity, "■ Stop");
        waitFor(activity, s -> live(activity).contains("▶ Live"));
        // The Timing table collects the logged timing (S_P10) on the axes linked to engine speed and air mass.
        MapEditor editor = historyTable(activity, "Timing\nip_iga_ron98_pl__n__maf");
        LogsTest.tap(activity, "Links");
        LogsTest.tap(activity, "Not traced");
        VeCorrectionTest.pick("Engine Speed (RPM)");
        LogsTest.tap(activity, "Not traced");
        VeCorrectionTest.pick("Mass Airflow (kg/h)");
        LogsTest.tap(activity, "Done");
        // The logged sample lands in the cell nearest 100 kg/h on the y axis and nearest 3000 rpm
        // on the x axis.
        int row = nearest(editor.yValues, 100), col = nearest(editor.xValues, 3000);
        assertEquals("12.0", cellText(editor.grid, row, col));
        // Another row in the same column has no sample and draws "·"; row 0 is swapped for row 1
        // so the check never hits the logged cell itself.
        assertEquals("·", cellText(editor.grid, row == 0 ? 1 : 0, col));
        MapEditorTest.press(editor.root, "\u2715"); // an open editor holds the screen's orientation
        // The same map from Tune, History on with no value picked: stock logging's STFT.
        tab(activity, "Tune");
        // Closing the history table loads the tune's XDF again; the list shows its maps once it is in.
        waitFor(activity, s -> findByText(activity.getTunePage().root, "Ignition advance") != null);
        MapEditorTest.press(activity.getTunePage().root, "Ignition advance");
        MapEditor ignition = VeCorrectionTest.heatmap(ShadowDialog.getLatestDialog().getWindow().getDecorView()).model;
        MapEditorTest.press(ignition.root, "Line rows");
        // With History on, the Tune map's cells show the logged average of the gauge picked
        // earlier, 12.5 % STFT, instead of timing.
        LogsTest.tap(activity, "History"); // names its value in place of the last message
        assertEquals("12.50", cellText(ignition.grid, row, col));
        assertTrue(ignition.statusView.getText().toString(), ignition.statusView.getText().toString().endsWith("history: Lambda Integrator - Bank 1 average"));
        MapEditorTest.press(ignition.root, "Set");
        // Editing is refused while History is shown, so logged values are never written into the
        // tune.
        assertEquals("Turn History off to edit the map", ignition.statusView.getText().toString());
        MapEditorTest.press(ignition.root, "\u2715");

        // Leaving the app saves the history; a new process (no history, no logging mode, no saved file in memory) brings it back.
        app.pause();
        for (int i = 0; i < 100 && (FrameRecorder.snapshotFile == null || !FrameRecorder.snapshotFile.isFile()); i++) Thread.sleep(50);
        synchronized (FrameRecorder.lock) {
            FrameRecorder.frames.clear();
            // The mode, the last mode and the backing file are cleared as well, so the restart
            // cannot rely on any in-memory logging state.
            FrameRecorder.mode = null;
        }
        FrameRecorder.lastMode = null;
        FrameRecorder.backingFile = null;
        MainActivity again = start(false);
        LogsTest.waitForLog(again, "History: brought back ");
        TuneEditTest.open(again, "mytune", again.readAsset("stockcal/E46_M54B30_EU4_LHD.cal"));
        tab(again, "Live");
        MapEditor table = historyTable(again, "Timing\nip_iga_ron98_pl__n__maf");
        assertEquals("12.0", cellText(table.grid, row, col));
        LogsTest.tap(again, "Clear history");
        // Confirms the clear prompt; the cell then falls back to "·".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("·", cellText(table.grid, row, col));
        MapEditorTest.press(table.root, "\u2715");
        // The cleared history stays cleared at the next start.
        MainActivity third = start(false);
        // Waits on an empty task submitted to the storage executor before the log buffer is read.
        StorageManager.executor.submit(() -> { }).get();
        idle();
        // The check is on the absence of the message, so it only means something once start-up
        // storage work has had its turn.
        assertTrue(String.join("\n", third.logBuffer), !String.join("\n", third.logBuffer).contains("History: brought back"));
    }

    /** Live → Gauges → Add a gauge, searching for the text; the list it shows. */
    private static View addGauge(MainActivity activity, String text) {
        tapShown(activity, "Gauges");
        // Item 0 of the Gauges menu is "Add a gauge".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        View pick = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<EditText> search = new ArrayList<>();
        // Collects the dialog's EditTexts into the list; the first one is the search field.
        LogsTest.edits(pick, search);
        search.get(0).setText(text);
        idle();
        return pick;
    }

    /** Live → Gauges → History tables → the named table. */
    private static MapEditor historyTable(MainActivity activity, String item) throws Exception {
        tapShown(activity, "Gauges");
        // Item 4 of the Gauges menu is "History tables", matching the path in the javadoc.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        idle();
        VeCorrectionTest.pick(item);
        return VeCorrectionTest.heatmap(ShadowDialog.getLatestDialog().getWindow().getDecorView()).model;
    }

    /**
     * Returns the index of the axis value closest to v, keeping the first on ties because the
     * comparison is strict; for example, [2000, 3000, 4000] with v 3000 gives 1, and an empty axis
     * gives 0.
     */
    private static int nearest(List axis, double v) {
        int best = 0;
        for (int i = 0; i < axis.size(); i++)
            if (Math.abs(((Number) axis.get(i)).doubleValue() - v) < Math.abs(((Number) axis.get(best)).doubleValue() - v)) best = i;
        return best;
    }

    /** The text the grid draws in the middle of a cell. */
    static String cellText(HeatmapView grid, int row, int col) {
        // The x target is the cell's horizontal centre after the header and scroll offset; for
        // example, header 40, offset 0, width 60 and col 2 give 40 + 150 = 190.
        float x = grid.headerWidth() + grid.offsetX + grid.cellWidth() * (col + 0.5f);
        // Only the row's top edge is needed, because the test below accepts any baseline inside
        // the row's height.
        float top = grid.headerHeight() + grid.offsetY + grid.cellHeight() * row;
        List<String> found = new ArrayList<>();
        // Draws the grid onto a throwaway bitmap whose canvas records text instead of painting it,
        // so no pixels need to be read.
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float tx, float ty, Paint paint) {
                // Text within 1 px of the centre x and with its baseline inside the row band
                // belongs to the cell.
                if (Math.abs(tx - x) < 1 && ty > top && ty < top + grid.cellHeight()) found.add(text);
            }
        });
        // A cell with no text gives an empty string, and more than one drawn string is joined with
        // "|".
        return String.join("|", found);
    }

    @Test
    public void saveLogWithNothingRecordedSaysSo() throws Exception {
        MainActivity activity = LiveSetupTest.startOnLive();
        tapShown(activity, "● Record"); // no cable: nothing comes in
        tapShown(activity, "■ Save log");
        assertTrue(LogsTest.dialogText(), LogsTest.dialogText().contains("Nothing recorded"));
        assertTrue(live(activity).contains("● Record"));
        // A refused save must also leave the recording directory empty.
        assertEquals(0, StorageManager.getRecordingDir().list().length);
    }

    @Test
    public void anMs45RunShowsItsMeasuredValuesInTheChosenUnits() throws Exception {
        dme = listenWhenFree(new StandInDme(StandInDme.Protocol.KWP, new byte[0x80000], "7545150ABCDEFGH"));
        dme.setMeasurement(0x4111, (byte) 100).setMeasurement(0x410D, (byte) 100).setMeasurement(0x411F, (byte) 184);
        MainActivity activity = start(true);
        connectAndWait(activity, s -> clusterOf(s).contains("MS45") || s.contains("Job failed"));
        // Imperial is switched on through the preferences after connecting, and the gauges then
        // show mph and °F.
        activity.getPrefs().edit().putBoolean("imperial", true).apply();
        tab(activity, "Live");
        findByText(activity.getLivePage().getView(), "▶ Live").performClick();
        String shown = waitFor(activity, s -> gauges(activity).contains("Engine speed 3200 rpm") || s.contains("Job failed"));
        assertTrue(shown + gauges(activity), gauges(activity).contains("Engine speed 3200 rpm")
                && gauges(activity).contains("Vehicle speed 62 mph") && gauges(activity).contains("Coolant temp 194 °F"));
    }

    @Test
    public void anAddedGaugeStaysAfterARestart() throws Exception {
        MainActivity activity = LiveSetupTest.startOnLive();
        View pick = addGauge(activity, "coolant temp");
        assertTrue(LogsTest.text(pick), LogsTest.text(pick).contains("Coolant Temperature\nEngine Coolant Temperature Sensor\n")
                && !LogsTest.text(pick).contains("Engine Speed"));
        LogsTest.tap(activity, "Coolant Temperature");
        // A second activity built from scratch reads the saved gauge list, which stands for a
        // restart.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Six default gauges plus the added one make 7, and the new one is last at index 6.
        assertEquals(7, again.getLivePage().channels.size());
        assertEquals("S_P2", again.getLivePage().channels.get(6).channelId);
    }

    @Test
    public void autoFitsTheGaugesPerRowToTheWidth() throws Exception {
        // Qualifiers must be set before the activity starts, so that its layout sees an 800 dp
        // width.
        org.robolectric.RuntimeEnvironment.setQualifiers("w800dp-h1200dp");
        MainActivity activity = LiveSetupTest.startOnLive();
        findByText(activity.getLivePage().getView(), "Gauges").performClick();
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // Gauges per row
        idle();
        LiveSetupTest.tap(activity, "Auto");
        // A stored 0 means Auto, and -1 is only the default used when the key is missing.
        assertEquals(0, activity.getPrefs().getInt("gaugesPerRow", -1));
        // 800 dp hold five gauges of 150 dp: the six gauges take a row of five and one of one.
        ViewGroup grid = activity.getLivePage().gridView;
        // 800 / 150 = 5.33, so five gauges fit a row, and six gauges make one full row plus a row
        // of one.
        assertEquals(2, grid.getChildCount());
        assertEquals(5, ((ViewGroup) grid.getChildAt(0)).getChildCount());
    }

    /** A stand-in MS43 listening on the adapter ports, with the engine at 3000 rpm. */
    static StandInDme ms43At3000Rpm() throws Exception {
        StandInDme dme = listenWhenFree(new StandInDme(StandInDme.Protocol.DS2, ms43Image(), "75193080D12342603"));
        // 0x0B and 0xB8 read as one value give 11 × 256 + 184 = 3000.
        dme.poke(0, 0xE0E4, (byte) 0x0B, (byte) 0xB8); // engine speed 3000 rpm
        return dme;
    }

    /** Connects to the stand-in MS43 and opens the Live page. */
    static void connectAndShowLive(MainActivity activity) throws InterruptedException {
        // Also stops on "Job failed", so a failed connection ends the wait early.
        connectAndWait(activity, s -> clusterOf(s).contains("MS43") || s.contains("Job failed"));
        tap(activity.getWindow().getDecorView(), "Live");
    }

    /** Taps "▶ Live" and waits for the gauges to show the engine at 3000 rpm. */
    private static void showLiveAt3000Rpm(MainActivity activity) throws InterruptedException {
        tapShown(activity, "▶ Live");
        waitFor(activity, s -> gauges(activity).contains("Engine Speed 3000 RPM") || s.contains("Job failed"));
    }

    /** What the gauges on the Live page say (their descriptions). */
    private static String gauges(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        describe(activity.getLivePage().getView(), out);
        return out.toString();
    }

    private static void describe(View v, StringBuilder out) {
        // Walks the view tree depth-first and appends the description of every gauge, one per
        // line, in layout order.
        if (v instanceof BaseGaugeView) out.append(v.getContentDescription()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), out);
    }

    /** Taps the shown, enabled view with the text on the Live page. */
    private static void tapShown(MainActivity activity, String text) {
        View v = findByText(activity.getLivePage().getView(), text);
        // The assertion message is the button's text, so a failure names the missing or disabled
        // control.
        assertTrue(text, v != null && v.isShown() && v.isEnabled());
        v.performClick();
        // Runs the queued main-looper work so the click's effects are visible to the next check.
        idle();
    }

    private static String live(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        // Gathers all the text on the Live page, which the waits and the recording-count regex
        // search.
        collectText(activity.getLivePage().getView(), out);
        return out.toString();
    }
}
