/*
 * Robolectric tests for logs on the Live page. A log written into Logs/ is opened in the graph,
 * played on the gauges with seek, speed and smoothing, extended with math channels, searched for
 * pulls, turned into a dyno sheet, shared through the content provider and deleted. pullCsv builds
 * a synthetic 10 s pull, and openPull writes it and opens it, as the starting point for most
 * tests. Background work is awaited by polling loops that sleep and run idle until
 * MainActivity.logBuffer or a dialog shows the expected text. The static helpers here (openPull,
 * waitForLog, tapLive, gauges, text, peakHp) are also used by LiveSetupTest.
 */
package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import app.tasks.StorageManager;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Channel;
import com.zalrelia.core.LogWriter;
import com.zalrelia.ui.BaseGaugeView;
import com.zalrelia.ui.ClusterScreen;
import com.zalrelia.ui.Reading;
import com.zalrelia.ui.TimedTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Logs on the Live page: a log in Logs/ opens in the graph, plays on the gauges, makes a dyno sheet and shares. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    @Before
    public void setUp() {
        // Each test first registers an external storage directory and clears the static
        // MainActivity.busy flag, so no state is carried over from an earlier test.
        ShadowEnvironment.addExternalDir("storage");
        MainActivity.busy = false;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theEmptyGraphsHintGoesOnTwoLinesSplitBetweenWordsWhereItDoesntFit() throws Exception {
        // NATIVE graphics mode makes the graph really lay out and draw. The Canvas subclass
        // records every string passed to drawText instead of painting it.
        GraphPage graph = openPull(start(false));
        List<String> drawn = new ArrayList<>();
        graph.graphView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(graph.graphView.getWidth(), graph.graphView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String t, float x, float y, android.graphics.Paint p) { drawn.add(t); }
        });
        assertTrue(drawn.toString(), drawn.contains("Tap a pinned channel or") && drawn.contains("open Channels to plot it"));
    }

    @Test
    public void aLogOpensInTheGraphAndPlaysOnTheGauges() throws Exception {
        MainActivity activity = start(false);
        GraphPage graph = openPull(activity);
        List<String> ids = new ArrayList<>();
        for (Object c : (List) graph.channelSource) ids.add(((Channel) c).channelId);
        // This order is not the CSV column order (N, PVS, VS, AFR, TIA, AMP), so the channel list
        // does not simply follow the header.
        assertEquals(List.of("N", "VS", "PVS", "AMP", "AFR", "TIA"), ids);
        tap(activity, "●  RPM");
        String shown = text(graph.root);
        // The minimum and maximum come from pullCsv, where rpm runs from 2,500 up to 6,500.
        assertTrue(shown, shown.contains("RPM\n2500 rpm\nmin 2500   max 6500"));

        // A math channel: Tools → Math channels → + New, Lambda = [AFR] / 14.7.
        tap(activity, "✦  Tools");
        tap(activity, "Math channels");
        tap(activity, "+ New");
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = new ArrayList<>();
        // edits collects fields in layout order. Index 0 is the name and index 2 is the
        // expression, so the editor's field order matters here.
        edits(editor.getWindow().getDecorView(), fields);
        fields.get(0).setText("Lambda");
        fields.get(2).setText("[AFR] / 14.7");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialogText(), dialogText().contains("Lambda\n[AFR] / 14.7\n✔ On this log"));
        // The log's six channels plus Lambda make 7.
        assertEquals(7, ((List) graph.channelSource).size());

        graph.logInfoView.performClick();
        idle();
        tap(activity, "Play it on the gauges (Live)");
        MainScreen live = activity.getLivePage();
        for (String button : new String[]{"⏮ −5 s", "⏯", "+5 s ⏭", "0.0 / 10.0 s · smooth"}) assertTrue(button, onScreen(live.getView(), button));
        // From 0 s, +5 s lands at 5.0 s, where pullCsv gives 2500 + 4000 × (5 − 2) / 5 = 4,900
        // rpm.
        tap(activity, "+5 s ⏭");
        assertEquals("5.0 / 10.0 s · smooth", live.playbackLabel.getText().toString());
        assertEquals(4900.0, (Double) ((Map) live.liveValues).get("N"), 0.1);
        // An MS43X log: the gauges show its channels.
        assertTrue(gauges(live.gridView), gauges(live.gridView).contains("Engine speed 4900 rpm"));
        tap(activity, "⏮ −5 s");
        // Going back 5 s from 5.0 s reaches the start, and lastChangeTime is 0 there.
        assertEquals(0L, live.lastChangeTime);
        // Plays for 300 ms and then pauses. The position taken at the pause must not move over
        // another 300 ms.
        tap(activity, "⏯");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        tap(activity, "⏯");
        long paused = live.lastChangeTime;
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue("" + paused, paused > 0 && paused < 10000 && paused == live.lastChangeTime);
        // A tap at 75 % of the seek bar plays from 7.5 s (6,500 rpm).
        SeekBar seek = live.playbackSeek;
        // x is 75 % of the track between the paddings. At 7.5 s, (7.5 − 2) / 5 = 1.1 is clamped to
        // 1, which gives 6,500 rpm.
        float x = seek.getPaddingLeft() + 0.75f * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
        // A down and an up at the same point make a tap. lastChangeTime is allowed to be within
        // 100 ms of 7,500.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, seek.getHeight() / 2f, 0));
        assertEquals(7500.0, live.lastChangeTime, 100);
        assertTrue(gauges(live.gridView), gauges(live.gridView).contains("Engine speed 6500 rpm"));

        // A recording cut off mid-record (the live page's XDL writer, never closed) is recovered at
        // the next start into Logs/Recovered, and opens from the picker's Recovered list.
        File cut = new File(StorageManager.getRecordingDir(), "recording_DME log-1.xdl");
        LogWriter xdl = new LogWriter(cut, 0L);
        for (int i = 0; i < 20; i++) xdl.append(i * 100L, new byte[73]);
        // After 20 full frames, 40 raw bytes are written straight to the underlying file, which is
        // then closed without LogWriter.close, so the file ends part way through a record.
        xdl.file.write(new byte[40]);
        xdl.file.close();
        cut.setLastModified(System.currentTimeMillis() - 60000);
        // A fresh start of the activity recovers the file. The loop waits up to 100 × 50 ms = 5 s
        // for the recovered copy to appear.
        activity = start(false);
        for (int i = 0; i < 100 && !new File(StorageManager.getRecoveredDir(), "Recovered log DME log-1.xdl").isFile(); i++) Thread.sleep(50);
        tab(activity, "Live");
        tap(activity, "Logs");
        waitForLog(activity, "Graph: pull (101 samples");
        activity.getLivePage().graphPage.logInfoView.performClick();
        idle();
        tap(activity, "Open a log (.xdl / .csv)");
        tap(activity, "Recovered");
        tap(activity, "Recovered log DME log-1");
        // Twenty samples, one per whole frame. The 40 trailing bytes do not add a sample.
        waitForLog(activity, "Graph: Recovered log DME log-1 (20 samples");
    }

    @Test
    public void aLogOpenedFromTheGaugesMenuPlaysInMphThenGraphsAndShares() throws Exception {
        MainActivity activity = start(false);
        // Imperial units are set, and the MS43X gauge grid is VS and VS_MPH, both digital.
        activity.getPrefs().edit().putBoolean("imperial", true).putString("gauges_ms43x", "VS:DIGITAL,VS_MPH:DIGITAL").commit();
        // An export with a byte-order mark and a comment before its header.
        Files.write(new File(StorageManager.getLogsDir(), "speed.csv").toPath(),
                "\ufeff# exported\n\nTime (s),N,VS,VS_MPH\n0.00,3000,100.0,62.1\n1.00,3500,120.0,74.6\n".getBytes("UTF-8"));
        tab(activity, "Live");
        MainScreen live = activity.getLivePage();
        tapLive(activity, "Gauges");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5); // Open a log
        waitForDialogText("speed");
        tap(activity, "speed");
        for (int i = 0; i < 40 && live.playback == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // With imperial units the km/h slot shows the mph channel (UnitSwapper), as the other one does.
        assertEquals("Vehicle speed 62 mph\nVehicle speed 62 mph\n", gauges(live.gridView));

        tapLive(activity, "Graph");
        // The log has 2 samples and 3 channels: N, VS and VS_MPH.
        waitForLog(activity, "Graph: speed (2 samples, 3 channels)");
        tapLive(activity, "Share");
        // The started activity is a chooser, and its EXTRA_INTENT holds the send intent with the
        // file's content URI.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.zalrelia.files/share/speed.csv", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void aLogPlayedFromTheGraphMovesThroughItsSmoothedFramesAtTheChosenSpeedAndKeepsItsFile() throws Exception {
        MainActivity activity = start(false);
        // 10 s at 2 Hz: 3,000 rpm with one stray 6,000 rpm sample at 5 s.
        StringBuilder csv = new StringBuilder("Time (s),N\n");
        // 21 rows at 0.0, 0.5, … 10.0 s. Row 10, at 5.0 s, is the only one at 6,000 rpm.
        for (int i = 0; i <= 20; i++) csv.append(String.format(Locale.US, "%.1f,%d\n", i / 2.0, i == 10 ? 6000 : 3000));
        Files.write(new File(StorageManager.getLogsDir(), "spike.csv").toPath(), csv.toString().getBytes());
        tab(activity, "Live");
        tap(activity, "Logs");
        tap(activity, "Open a log (.xdl / .csv)");
        waitForDialogText("spike");
        tap(activity, "spike");
        waitForLog(activity, "Graph: spike (21 samples");
        activity.getLivePage().graphPage.logInfoView.performClick();
        idle();
        tap(activity, "Play it on the gauges (Live)");
        MainScreen live = activity.getLivePage();
        tapLive(activity, "+5 s ⏭");
        // Smooth is on: the stray sample is smoothed away; off, the raw frame shows.
        assertTrue(gauges(live.gridView), gauges(live.gridView).contains("Engine speed 3000 rpm"));
        // With smoothing off, " · smooth" drops from the label and the raw 6,000 rpm frame shows.
        tapLive(activity, "Smooth on");
        assertEquals("5.0 / 10.0 s", live.playbackLabel.getText().toString());
        assertTrue(gauges(live.gridView), gauges(live.gridView).contains("Engine speed 6000 rpm"));
        // At 2× the log plays twice as fast as the clock.
        tapLive(activity, "1.0×");
        assertTrue(findByText(live.getView(), "2.0×").isShown() && findByText(live.getView(), "Smooth off").isShown());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        tapLive(activity, "⏯");
        long clock = SystemClock.uptimeMillis();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        tapLive(activity, "⏯");
        // The log moves twice as fast as the clock, starting from 5,000 ms: 300 ms of clock gives
        // about 5,600, within 70 ms.
        assertEquals(2.0 * (SystemClock.uptimeMillis() - clock), live.lastChangeTime - 5000, 70);

        // The played log keeps its file: Share sends it, and after Graph its menu offers to share it.
        tapLive(activity, "Share");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.zalrelia.files/share/spike.csv", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        tapLive(activity, "Graph");
        live.graphPage.logInfoView.performClick();
        idle();
        assertTrue(dialogText(), dialogText().contains("Share this log"));
    }

    @Test
    public void deletingAMathChannelTakesTheOnesBuiltOnItOffTheGraph() throws Exception {
        MainActivity activity = start(false);
        GraphPage graph = openPull(activity);
        // LiveSetupTest.tap is used here, so every tap also requires the view to be shown and
        // enabled.
        LiveSetupTest.tap(activity, "✦  Tools");
        LiveSetupTest.tap(activity, "Math channels");
        // Rich is built on Lambda, so deleting Lambda must also take Rich off the graph.
        for (String[] math : new String[][]{{"Lambda", "[AFR] / 14.7"}, {"Rich", "[Lambda] * 2"}}) {
            LiveSetupTest.tap(activity, "+ New");
            AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
            List<EditText> fields = new ArrayList<>();
            edits(editor.getWindow().getDecorView(), fields);
            fields.get(0).setText(math[0]);
            fields.get(2).setText(math[1]);
            editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // The new math channels get the ids MATH_1 and MATH_2 in the order they were created.
        assertTrue(graph.shownChannels.toString(), graph.shownChannels.containsAll(List.of("MATH_1", "MATH_2")));
        View row = null;
        // Takes the Lambda row from the first showing dialog in shown order. A long click returns
        // true only if the row handled it.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && row == null) row = findByText(d.getWindow().getDecorView(), "Lambda");
        assertTrue(row.isShown() && row.isEnabled() && row.performLongClick());
        LiveSetupTest.tap(activity, "Delete");
        // Rich has no values without Lambda: it leaves the graph with it.
        assertFalse(graph.shownChannels.toString(), graph.shownChannels.contains("MATH_2") || graph.shownChannels.contains("MATH_1"));
    }

    @Test
    public void theXyPlotPicksChannelsBySearchAndClosesWithItsCross() throws Exception {
        MainActivity activity = start(false);
        openPull(activity);
        tap(activity, "✦  Tools");
        tap(activity, "Plot vs RPM");
        // ClusterScreen.current is the static handle to the plot that was just opened.
        ClusterScreen plot = ClusterScreen.current;
        for (String label : new String[]{"X-Y plot", "☰  Channels", "X: RPM", "↻", "✕"}) assertTrue(text(plot.rootView), onScreen(plot.rootView, label));
        tap(activity, "☰  Channels");
        List<EditText> search = new ArrayList<>();
        edits(ShadowDialog.getLatestDialog().getWindow().getDecorView(), search);
        // A search that matches no channel shows a message quoting it instead of an empty list.
        search.get(0).setText("zzz");
        idle();
        assertTrue(dialogText(), dialogText().contains("Nothing matches \"zzz\""));
        tap(activity, "Cancel");
        tap(activity, "✕");
        assertFalse(plot.dialog.isShowing());
    }

    @Test
    public void findPullsAndItsDynoSheetWithTheWeatherCorrection() throws Exception {
        MainActivity activity = start(false);
        // The gearbox, diff and tyre are stored before the log opens. The dyno's "Set up the car"
        // form is still confirmed with Save below.
        activity.getPrefs().edit().putString("gearbox", "E46_5MT").putString("finalDrive", "3.38")
                .putString("tireSize", "255/35R18").commit();
        openPull(activity);
        tap(activity, "✦  Tools");
        tap(activity, "Find pulls");
        // One run is found, from 2.0 to 7.0 s, the window in which pullCsv holds the throttle at
        // 100.
        assertTrue(dialogText(), dialogText().contains("1 full-throttle run · tap one to zoom to it\nPull 1  ·  0:02.0–0:07.0  ·  2,500→6,500 rpm"));

        tap(activity, "✦  Tools");
        tap(activity, "🏁 Virtual dyno");
        tap(activity, "Set up the car");
        tap(activity, "Save");
        tap(activity, "Pull 1 · 3rd gear  ·  2,500–6,499 rpm");
        tap(activity, "Make dyno sheet");
        // 3,465 lb at 4.75 m/s² and 38.6 m/s (6,500 rpm in 3rd) is 386 hp to speed the car up alone; air and tyres add some.
        double hp = peakHp();
        assertTrue("" + hp, hp > 386 && hp < 440);

        // 30 °C and 95 kPa: SAE J1349 gives 1.18 × 99/95 × √(303/298) − 0.18 = 1.060.
        tap(activity, "🌡 Weather");
        AlertDialog weather = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> inputs = new ArrayList<>();
        edits(weather.getWindow().getDecorView(), inputs);
        // The inputs are in imperial units: 86 °F is (86 − 32) / 1.8 = 30 °C, and 28.05 inHg ×
        // 3.386 ≈ 95.0 kPa.
        inputs.get(0).setText("86");
        inputs.get(1).setText("28.05");
        weather.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The corrected peak must be the uncorrected one times 1.060, within ±0.003.
        assertEquals(1.060, peakHp() / hp, 0.003);

        // The saved history entry is expected to begin with the same rounded whp figure as the
        // sheet.
        String whp = String.format(Locale.US, "%.0f whp  ·  ", peakHp());
        tap(activity, "💾 Save");
        tap(activity, "📂 Dyno history");
        assertTrue(dialogText(), dialogText().contains(whp));
    }

    @Test
    public void aLogSharesThroughTheProviderAndDeletesFromTheChooser() throws Exception {
        MainActivity activity = start(false);
        GraphPage graph = openPull(activity);
        graph.logInfoView.performClick();
        idle();
        tap(activity, "Share this log");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zalrelia.files/share/pull.csv", uri.toString());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // The provider serves exactly the bytes that openPull wrote.
            assertArrayEquals(pullCsv().getBytes(), in.readAllBytes());
        }
        // Both paths lead outside share/, one through "..". Each must end in
        // FileNotFoundException; a stream that opens fails the test.
        for (String outside : new String[]{"share/../Logs/pull.csv", "Logs/pull.csv"}) {
            try {
                activity.getContentResolver().openInputStream(Uri.parse("content://com.zalrelia.files/" + outside)).close();
                fail(outside);
            } catch (FileNotFoundException expected) {
                // refused
            }
        }

        graph.logInfoView.performClick();
        idle();
        tap(activity, "Open a log (.xdl / .csv)");
        ArrayList<View> trash = new ArrayList<>();
        // The delete button for each row is found by its content description, not by its text.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(trash, "Delete pull.csv", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        trash.get(0).performClick();
        idle();
        // The confirmation dialog's Delete removes the file.
        tap(activity, "Delete");
        assertFalse(new File(StorageManager.getLogsDir(), "pull.csv").exists());
        // The chooser stays open and is refreshed without the pull row.
        assertTrue(dialogText(), dialogText().contains("Graph a log") && !dialogText().contains("\npull\n"));
    }

    /** 10 s at 10 Hz: cruise, then a 3rd-gear full-throttle pull from 2 s to 7 s (2,500 → 6,500 rpm). */
    static String pullCsv() {
        StringBuilder csv = new StringBuilder("Time (s),N,PVS,VS,AFR,TIA,AMP\n");
        for (int i = 0; i <= 100; i++) {
            // rpm rises linearly over 2–7 s and is clamped outside it. For example, t = 4.5 gives
            // 2500 + 4000 × 0.5 = 4,500.
            double t = i / 10.0, rpm = 2500 + 4000 * Math.max(0, Math.min(1, (t - 2) / 5));
            boolean wot = t >= 2 && t <= 7;
            // Columns: time to 2 decimals, rpm, throttle (100 during the pull, otherwise 12),
            // speed as rpm × 0.0213, AFR (12.5 during the pull, otherwise 14.7), TIA fixed at 25
            // and AMP fixed at 100.0.
            csv.append(String.format(Locale.US, "%.2f,%.0f,%d,%.1f,%.2f,25,100.0\n", t, rpm, wot ? 100 : 12, rpm * 0.0213, wot ? 12.5 : 14.7));
        }
        return csv.toString();
    }

    /** Puts pull.csv in Logs and opens it: Live page → Logs → Open a log → pull. */
    static GraphPage openPull(MainActivity activity) throws Exception {
        // pull.csv is overwritten on every call, so each test starts from the same log.
        Files.write(new File(StorageManager.getLogsDir(), "pull.csv").toPath(), pullCsv().getBytes());
        tab(activity, "Live");
        tap(activity, "Logs");
        tap(activity, "Open a log (.xdl / .csv)");
        tap(activity, "pull");
        // The trailing ", " matches any channel count, since a saved gearbox adds a channel.
        waitForLog(activity, "Graph: pull (101 samples, ");
        return activity.getLivePage().graphPage;
    }

    static void waitForLog(MainActivity activity, String line) throws Exception {
        // Polls for up to 100 × 50 ms = 5 s. The failure message is the whole log buffer.
        for (int i = 0; i < 100 && !String.join("\n", activity.logBuffer).contains(line); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(String.join("\n", activity.logBuffer), String.join("\n", activity.logBuffer).contains(line));
    }

    /** Taps the view showing text: in the front-most open dialog that has it, else on the activity. */
    static void tap(MainActivity activity, String text) throws Exception {
        View found = null;
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0 && found == null; i--)
            if (shown.get(i).isShowing()) found = findByText(shown.get(i).getWindow().getDecorView(), text);
        if (found == null) found = findByText(activity.getWindow().getDecorView(), text);
        // This only checks that the view exists, not that it is shown or enabled.
        assertTrue("no " + text, found != null);
        found.performClick();
        for (int i = 0; i < 4; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Taps the shown, enabled view with the text on the Live page. */
    static void tapLive(MainActivity activity, String text) throws Exception {
        View v = findByText(activity.getLivePage().getView(), text);
        // The check is made on the Live page, but tap searches showing dialogs first, so a dialog
        // holding the same text would get the tap.
        assertTrue(text, v != null && v.isShown() && v.isEnabled());
        tap(activity, text);
    }

    /** Shown, and laid out inside the screen. */
    static boolean onScreen(View root, String text) {
        View v = findByText(root, text);
        // getGlobalVisibleRect is false when the view is clipped entirely off screen. A zero width
        // means it was never laid out.
        return v != null && v.isShown() && v.getGlobalVisibleRect(new Rect()) && v.getWidth() > 0;
    }

    static String gauges(View v) {
        StringBuilder out = new StringBuilder();
        // Adds each gauge's content description on its own line, in depth-first order. Views
        // inside a gauge are searched too.
        if (v instanceof BaseGaugeView) out.append(v.getContentDescription()).append('\n');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.append(gauges(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collectText(view, out);
        return out.toString();
    }

    /** Waits until an open dialog shows text (a chooser lists its files on a worker). */
    static void waitForDialogText(String text) throws Exception {
        // Stops after 5 s without failing. The tap that follows asserts that the text is there.
        for (int i = 0; i < 100 && !dialogText().contains(text); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static String dialogText() {
        StringBuilder out = new StringBuilder();
        // Joins the text of every showing dialog in the order they were shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) collectText(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void edits(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        // Pre-order, so the list follows the dialog's layout order, which callers index into.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
    }

    static Reading reading(View v) {
        // Returns the first Reading found depth-first, or null if there is none.
        if (v instanceof Reading) return (Reading) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Reading r = reading(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /** The sheet's peak wheel horsepower, as its report view draws it. */
    static double peakHp() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Reading r = d.isShowing() ? reading(d.getWindow().getDecorView()) : null;
            // Entry 0 of the first showing dialog with a Reading supplies the peak. If no dialog
            // has one, the result is -1, which fails the callers' range checks.
            if (r != null) return ((TimedTask) r.entries.get(0)).run.peakMassPoint().hp;
        }
        return -1;
    }
}
