/*
 * Robolectric tests for the live setup form opened by ⚙ on the Live page. They start the app on
 * Live, open the form, fill its fields and tap Save, then read back the saved preferences, toasts,
 * gauges and decoded logs. Views are found by their text through tap and by their hint through
 * field, always in the front-most showing dialog first. The helpers expect this order:
 * startOnLive, then open or openWithTheSecondGearbox, then fill or save. start, tab, idle and
 * findByText come from the statically imported ConnectIdentifyTest.
 */
package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalrelia.MainActivity;
import com.zalrelia.core.LogWriter;

import app.tasks.StorageManager;

import java.io.File;
import java.util.Map;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ⚙ on the Live page: the live setup form (gearbox, dyno car, wideband, units) checks the diff ratio and tyre size before it saves. */
@RunWith(RobolectricTestRunner.class)
public class LiveSetupTest {
    @Before
    public void setUp() {
        // Each test first registers an external storage directory and clears the static
        // MainActivity.busy flag, so no state is carried over from an earlier test in the same
        // JVM.
        ShadowEnvironment.addExternalDir("storage");
        MainActivity.busy = false;
    }

    @Test
    public void setupRejectsBadValuesWithTheCodesMessagesAndKeepsGoodOnes() throws Exception {
        MainActivity activity = startOnLive();

        // Each save opens a new form through openWithTheSecondGearbox, and field reads the
        // front-most one, so an earlier rejected form does not get in the way.
        save(activity, "abc", "225", "45", "17", "4.35 2.50 1.66 1.23");
        assertEquals("Diff ratio like 3.38 (it's on the diff tag)", field("Final drive").getError().toString());
        // The field still being shown after the rejected save means the form stayed open.
        assertTrue(field("Final drive").isShown());
        save(activity, "3.38", "225", "95", "17", "4.35 2.50 1.66 1.23");
        assertEquals("Like 255 / 35 R 18", field("Tyre aspect").getError().toString());
        // None of the rejected attempts wrote anything, so finalDrive is still absent.
        assertTrue(activity.getPrefs().getString("finalDrive", "").isEmpty());

        save(activity, "3.38", "225", "45", "17", "4.35 2.50 1.66 1.23");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Live setup saved: wideband"));
        // The form opens again with what was saved.
        open(activity);
        assertEquals("3.38", field("Final drive").getText().toString());
        assertEquals("225", field("Tyre width").getText().toString());
        assertEquals("4.35 2.50 1.66 1.23", field("Gear ratios (comma separated)").getText().toString());
    }

    @Test
    public void theSpeedSectionResetsALearntSpeedCalibration() throws Exception {
        // Mode 0 is MODE_PRIVATE. The preferences are written before the activity starts, so the
        // Live page loads this custom gearbox and the learnt calibration on its first setup.
        android.content.SharedPreferences prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("zalrelia", 0);
        prefs.edit().putString("gearbox", "CUSTOM").putString("gearRatios", "4.35 2.50 1.66 1.23 1.00").putString("finalDrive", "3.38")
                .putString("tireSize", "225/45 R17").commit();
        // A speed calibration learnt earlier for this car.
        com.zalrelia.core.SpeedCalibration.saveCalibration(prefs, new com.zalrelia.core.FitResult(1.05, 0.9, 400, 4));
        MainActivity activity = startOnLive();
        open(activity);
        // The decor view is kept so the same dialog can be checked again after the reset. The form
        // changes in place rather than being reopened.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(LogsTest.text(dialog), LogsTest.text(dialog).contains("calibrated ×1.050"));
        tap(activity, "Reset speed calibration");
        // The reset removes the stored speedK key and also clears the live page's in-memory
        // learnedK.
        assertTrue(!prefs.contains("speedK") && activity.getLivePage().gearProfile.learnedK == null);
        assertTrue(!LogsTest.text(dialog).contains("calibrated") && !findByText(dialog, "Reset speed calibration").isShown());
    }

    @Test
    public void aPickedGearboxAndDynoCarMakeTheVirtualDynoSheet() throws Exception {
        MainActivity activity = startOnLive();
        openWithTheSecondGearbox(activity);
        assertTrue(!field("Gear ratios (comma separated)").isShown());
        // The first Save is found in the dyno car dialog, which is front-most because tap searches
        // from the top. The second Save is found in the setup form underneath it.
        tap(activity, "Dyno car");
        tap(activity, "Save");
        tap(activity, "Save");
        assertEquals("E46_5MT", activity.getPrefs().getString("gearbox", null));
        assertTrue(activity.getPrefs().getString("dynoCar", "").contains("E46"));

        // The pulls come at once: the car is set up.
        LogsTest.openPull(activity);
        // The dyno goes straight to the pull list without asking to set up the car, because the
        // gearbox and dyno car are already saved.
        tap(activity, "✦  Tools");
        tap(activity, "🏁 Virtual dyno");
        tap(activity, "Pull 1 · 3rd gear  ·  2,500–6,499 rpm");
        tap(activity, "Make dyno sheet");
        assertTrue("" + LogsTest.peakHp(), LogsTest.peakHp() > 300);
    }

    @Test
    public void aCustomWidebandAndImperialUnitsTakeEffect() throws Exception {
        MainActivity activity = startOnLive();
        open(activity);
        fill("3.38", "225", "45", "17");
        tap(activity, "Custom: the two points below");
        // The points 1 V → 11 and 4 V → 17 give 2 AFR per volt, so 2.5 V reads 11 + 1.5 × 2 =
        // 14.0, which is checked after Save.
        field("Wideband volts at point 1").setText("1");
        field("AFR at point 1").setText("11");
        field("Wideband volts at point 2").setText("4");
        field("AFR at point 2").setText("17");
        tap(activity, "Imperial (mph, °F)");
        tap(activity, "kPa");
        tap(activity, "Save");
        // Choosing kPa stores the boost unit under clBoost as the upper-case KPA.
        assertEquals("KPA", activity.getPrefs().getString("clBoost", null));
        assertEquals("Live setup saved: wideband DMTL input (leak-check pump pin), custom, trim 0.0", ShadowToast.getTextOfLatestToast());
        // 2.5 V is half-way between the two points.
        assertEquals(14.0, activity.getLivePage().getWidebandCalibration().afrFromVoltage(2.5), 1e-6);
        StringBuilder gauges = new StringBuilder();
        // The gauges are found among the page's touchable views, and each one's content
        // description gives its name, value and unit.
        for (View v : activity.getLivePage().getView().getTouchables()) gauges.append(v.getContentDescription()).append('\n');
        assertTrue(gauges.toString(), gauges.toString().contains("Vehicle Speed -- mph"));

        // An MS43X log (.xdl) decodes with this wideband too: 2.5 V on the DMTL input is 14.0 AFR.
        LogWriter xdl = new LogWriter(new File(StorageManager.getLogsDir(), "wb.xdl"), 0L);
        // Three 73-byte frames 100 ms apart. All bytes are zero except offset 69, which is 128.
        // The writer is closed so the picker can list the file as wb.
        byte[] frame = new byte[73];
        frame[69] = (byte) 128;
        for (int i = 0; i < 3; i++) xdl.append(i * 100L, frame);
        xdl.close();
        tap(activity, "Logs");
        tap(activity, "Open a log (.xdl / .csv)");
        LogsTest.waitForDialogText("wb");
        tap(activity, "wb");
        LogsTest.waitForLog(activity, "Graph: wb (3 samples");
        // Only the first decoded frame is checked, but all three frames are the same.
        assertEquals(14.0, (Double) ((Map) activity.getLivePage().graphPage.log.frames.get(0)).get("AFR"), 1e-6);
    }

    @Test
    public void aPlayedLogGetsTheEstimatedGearOfTheGearboxSetUp() throws Exception {
        MainActivity activity = startOnLive();
        openWithTheSecondGearbox(activity);
        // Saving with the second gearbox makes the gear estimate a channel of every log that is
        // opened afterwards. That is why the pull shows 7 channels, one more than its six columns.
        tap(activity, "Save");
        // The graph lists the gear as a channel of the log, and the gauges and the cluster play it: 3rd at 5 s of the pull.
        LogsTest.openPull(activity);
        LogsTest.waitForLog(activity, "Graph: pull (101 samples, 7 channels)");
        // The log info view opens the log menu, which offers to play the log on the gauges.
        activity.getLivePage().graphPage.logInfoView.performClick();
        idle();
        tap(activity, "Play it on the gauges (Live)");
        LogsTest.tapLive(activity, "+5 s ⏭");
        // Five seconds into the pull the estimated gear, GEARC, is 3.0. The cluster then shows the
        // same gear as the text "3".
        assertEquals(3.0, (Double) ((Map) activity.getLivePage().liveValues).get("GEARC"), 0);
        tap(activity, "Cluster");
        assertEquals("3", activity.getLivePage().clusterSettings.getGear());
    }

    @Test
    public void theUnitsSwitchSwapsTheSpeedGaugeToTheChannelInThoseUnitsAndConvertsTheOthers() throws Exception {
        // The CSV holds one row with the speed in both units: VS is 100 km/h, VS_MPH is 62.1 mph,
        // and the coolant (TCO) is 90.
        MainActivity activity = start(false);
        java.nio.file.Files.write(new java.io.File(app.tasks.StorageManager.getLogsDir(), "speed.csv").toPath(),
                "Time (s),N,VS,VS_MPH,TCO\n0.00,3000,100.0,62.1,90\n".getBytes());
        tab(activity, "Live");
        MainScreen live = activity.getLivePage();
        LogsTest.tapLive(activity, "Gauges");
        // Item 5 of the Gauges menu is Open a log.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5); // Open a log: an MS43X log plays on its grid
        LogsTest.waitForDialogText("speed");
        tap(activity, "speed");
        // Polls for up to 40 × 50 ms = 2 s until playback starts.
        for (int i = 0; i < 40 && live.playback == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // Before the setup is saved the units are imperial, as the cluster and the dyno take them.
        assertTrue(LogsTest.gauges(live.gridView), LogsTest.gauges(live.gridView).contains("Vehicle speed 62 mph")
                && LogsTest.gauges(live.gridView).contains("Coolant temp 194 °F"));
        // Metric first, then back to imperial. The speed gauge at channel index 1 switches between
        // VS and VS_MPH, and the coolant converts as 90 × 1.8 + 32 = 194 °F.
        for (String units : new String[]{"Metric (km/h, °C)", "Imperial (mph, °F)"}) {
            open(activity);
            fill("3.38", "225", "45", "17");
            tap(activity, units);
            tap(activity, "Save");
            boolean mph = units.startsWith("Imperial");
            assertEquals(mph ? "VS_MPH" : "VS", live.channels.get(1).channelId);
            assertTrue(LogsTest.gauges(live.gridView), LogsTest.gauges(live.gridView).contains(mph ? "Vehicle speed 62 mph" : "Vehicle speed 100 km/h"));
            assertTrue(LogsTest.gauges(live.gridView), LogsTest.gauges(live.gridView).contains(mph ? "Coolant temp 194 °F" : "Coolant temp 90 °C"));
        }
    }

    /** Taps the shown, enabled view with this text in the front-most dialog that has it, else on the activity. */
    static void tap(MainActivity activity, String text) {
        View found = null;
        // Dialogs are searched from the last one shown, so a dialog on top wins over those under
        // it and over the activity.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0 && found == null; i--)
            if (shown.get(i).isShowing()) found = findByText(shown.get(i).getWindow().getDecorView(), text);
        if (found == null) found = findByText(activity.getWindow().getDecorView(), text);
        // Unlike LogsTest.tap, this tap also asserts that the found view is shown and enabled.
        assertTrue("no " + text, found != null && found.isShown() && found.isEnabled());
        found.performClick();
        // Four rounds of a 50 ms sleep plus idle, 200 ms in all, let worker threads finish and run
        // the main-looper tasks they post.
        for (int i = 0; i < 4; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // InterruptedException is wrapped because this helper declares no checked
                // exceptions.
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    /**
     * Fills only the four fields shared by every gearbox. The gear ratios and the option choices
     * are left as the form shows them.
     */
    private static void fill(String diff, String width, String aspect, String rim) {
        field("Final drive").setText(diff);
        field("Tyre width").setText(width);
        field("Tyre aspect").setText(aspect);
        field("Rim (inch)").setText(rim);
    }

    @Test
    public void aFullTyreWidthMovesOnToTheAspect() throws Exception {
        MainActivity activity = startOnLive();
        open(activity);
        EditText width = field("Tyre width");
        width.requestFocus();
        // Three digits complete a tyre width, so setting "255" moves focus on to the aspect field.
        width.setText("255");
        assertTrue(field("Tyre aspect").hasFocus());
    }

    /** Starts the app on the Live page. */
    static MainActivity startOnLive() {
        MainActivity activity = start(false);
        tab(activity, "Live");
        return activity;
    }

    /** Opens the form with a 255/35 R18 tyre, the 3.38 diff from its list and the second gearbox of its list. */
    private static void openWithTheSecondGearbox(MainActivity activity) {
        open(activity);
        // The diff is left empty and then taken from the form's list by tapping 3.38.
        fill("", "255", "35", "18");
        tap(activity, "3.38");
        tap(activity, "Gearbox…");
        // clickOnItem(1) picks the second entry in the gearbox chooser. idle then runs the updates
        // the click posts to the form.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
    }

    private static void open(MainActivity activity) {
        // The gear button is looked up under the Live page's own view, not in a dialog.
        findByText(activity.getLivePage().getView(), "⚙").performClick();
        idle();
    }

    private static void save(MainActivity activity, String diff, String width, String aspect, String rim, String ratios) {
        // Starts from the second gearbox and a valid tyre, then overwrites every field with the
        // values under test, including the gear ratios.
        openWithTheSecondGearbox(activity);
        field("Final drive").setText(diff);
        field("Tyre width").setText(width);
        field("Tyre aspect").setText(aspect);
        field("Rim (inch)").setText(rim);
        field("Gear ratios (comma separated)").setText(ratios);
        tap(activity, "Save");
    }

    /** The field whose hint is given, in the front-most form. */
    private static EditText field(String hint) {
        // Returns the first match found from the front-most showing dialog down. It returns null
        // when no showing dialog has a field with that hint.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            EditText e = shown.get(i).isShowing() ? find(shown.get(i).getWindow().getDecorView(), hint) : null;
            if (e != null) return e;
        }
        return null;
    }

    private static EditText find(View v, String hint) {
        // Depth-first in child order, so the first EditText whose hint matches is returned.
        if (v instanceof EditText && hint.contentEquals(((EditText) v).getHint())) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((ViewGroup) v).getChildAt(i), hint);
                if (e != null) return e;
            }
        }
        return null;
    }
}
