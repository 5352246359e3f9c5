/*
 * Robolectric tests that drive the Live page's cluster dialog by tapping views by their visible
 * text, then check preferences, fields of MainScreen and ClusterView, and the JavaScript or config
 * sent to the skin's web view. Some tests run against a StandInDme held in the dme field, which is
 * closed after each test. Others change static state such as ThemePalette.currentTheme or
 * ViewInvalidation.frameState and call start(false) to see whether a new activity reads the saved
 * choice back. Every tap first goes through showPanel, which brings the cluster's auto-hiding
 * panel back when the target button is on it but hidden.
 */
package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ClusterGauges$Slot;
import com.zalrelia.core.SmoothMode;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.standin.StandInDme;
import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.GaugeStyle;
import com.zalrelia.ui.GaugeTheme;
import com.zalrelia.ui.SkinWebView;
import com.zalrelia.ui.ThemePalette;
import com.zalrelia.ui.ViewInvalidation;
import com.zalrelia.ui.WebBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * "Cluster" on the Live page: the digital cluster with the stand-in's live values, in its units and in the web skin, its
 * landscape toggle, colours, skin editor and the auto-cluster switch; a gauge's edit dialog and the log bar's name switch.
 */
@RunWith(RobolectricTestRunner.class)
public class ClusterTest {
    private StandInDme dme;

    @Before
    public void setUp() {
        // Gives the shadowed environment an external directory, so app code that asks for external
        // storage finds one.
        ShadowEnvironment.addExternalDir("storage");
        // Static fields outlive a test in the same JVM, so a busy flag left true by an earlier
        // test would otherwise carry into this one.
        MainActivity.busy = false;
    }

    @After
    public void stopStandIn() throws Exception {
        // Null in tests that never open a DME link.
        if (dme != null) dme.close();
        dme = null;
    }

    @Test
    public void clusterShowsLiveValuesInItsUnitsAndSkin() throws Exception {
        dme = LiveDataTest.ms43At3000Rpm();
        // Bank 0, address 0x040423 takes the byte for 90 °C. In Fahrenheit that is 90 × 1.8 + 32 =
        // 194, the value checked below.
        dme.poke(0, 0x040423, (byte) 184);             // coolant 90 °C
        MainActivity activity = start(true);
        // Stored before connecting, so the first values the cluster shows are already in °F.
        // commit writes synchronously, so the preference is in place before the next step.
        activity.getPrefs().edit().putString("clTemp", "F").commit();
        LiveDataTest.connectAndShowLive(activity);
        MainScreen page = activity.getLivePage();
        findByText(page.getView(), "Cluster").performClick();
        // Runs the main looper's pending work, so the cluster dialog and its settings exist before
        // they are read.
        idle();
        // Captured once, so the waitFor lambda below reads the same ClusterView.
        ClusterView cluster = page.clusterSettings;
        tap("▶ Live");
        // Polls until the small right dial has received its first sample. The tach is read only
        // after that.
        waitFor(activity, s -> cluster.smallR.value != null);
        assertEquals(3000.0, cluster.tach.value, 0.01);
        assertEquals("°F", cluster.getDial(ClusterGauges$Slot.SMALL_R).name);
        assertEquals(194.0, cluster.smallR.value, 0.01);

        // Units: °C is kept and shown at once.
        tap(page.clusterDialog, "Cluster units");
        tap("°C");
        assertEquals("C", activity.getPrefs().getString("clTemp", null));
        // The same sample now reads 90, so the switch converts the shown value at once without
        // waiting for a new sample.
        assertEquals(90.0, cluster.smallR.value, 0.01);
        // Closes the units chooser, so the cluster dialog is the one left showing.
        ShadowDialog.getLatestDialog().dismiss();

        // The E46 web skin: once its page is ready it gets the layout and the values.
        tap(page.clusterDialog, "Cluster gauges");
        tap("E46 cluster");
        // The web panel exists only once the E46 skin is chosen.
        assertTrue(page.gaugePanel != null);
        tap(page.clusterDialog, "▶ Live");
        // Waits until the panel has values to send, so ready() below has something to push.
        waitFor(activity, s -> page.gaugePanel.getLastValues() != null);
        // Calls the bridge as the skin page's script does once loaded. The panel then evaluates
        // its update call, read back from the shadow.
        new WebBridge(page.gaugePanel).ready();
        idle();
        String js = shadowOf(page.gaugePanel).getLastEvaluatedJavascript();
        // Expects 90 under S_P2, the same number the drawn dial showed after the switch to °C.
        assertTrue(js, js.startsWith("VW.update(") && js.contains("\"S_P2\":90"));
        page.clusterDialog.dismiss();
        idle();
    }

    @Test
    public void aGaugeEditStaysAfterARestart() {
        MainActivity activity = LiveSetupTest.startOnLive();
        findByText(activity.getLivePage().getView(), "Cluster").performClick();
        idle();
        tap(activity.getLivePage().clusterDialog, "Cluster gauges");
        tap("Small right dial: COOLANT");
        // Picks the fourth item of the dial's channel list. The check below expects the key "OIL".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3); // OIL TEMP
        idle();
        assertEquals("OIL", activity.getLivePage().clusterSettings.shown.get(ClusterGauges$Slot.SMALL_R));

        // A fresh activity is started. The check shows that the new one reads the pick back.
        activity = LiveSetupTest.startOnLive();
        findByText(activity.getLivePage().getView(), "Cluster").performClick();
        idle();
        assertEquals("OIL", activity.getLivePage().clusterSettings.shown.get(ClusterGauges$Slot.SMALL_R));
    }

    @Test
    public void aGaugeTapOpensItsEditDialogAndThePickedLookShows() {
        MainActivity activity = LiveSetupTest.startOnLive();
        MainScreen page = activity.getLivePage();
        // The first gauge view in the first row of the grid.
        View gauge = ((ViewGroup) page.gridView.getChildAt(0)).getChildAt(0);
        assertTrue(gauge.isShown());
        gauge.performClick();
        idle();
        tap(activity, "Digital readout");
        assertEquals(GaugeStyle.DIGITAL, page.channels.get(0).style);
        // The grid is rebuilt with the view class that TuneUtil.createGauge makes for a DIGITAL
        // S_P8 gauge. The child is fetched again because the old view has been replaced.
        assertEquals(TuneUtil.createGauge(activity, GaugeStyle.DIGITAL, page.buildGaugeSpec("S_P8")).getClass(),
                ((ViewGroup) page.gridView.getChildAt(0)).getChildAt(0).getClass());
        ((ViewGroup) page.gridView.getChildAt(0)).getChildAt(0).performClick();
        idle();
        // Moving the first gauge to the bottom leaves its S_P8 channel as the last entry in
        // channels.
        tap(activity, "⤓ Bottom");
        assertEquals("S_P8", page.channels.get(page.channels.size() - 1).channelId);
    }

    @Test
    public void theClusterBarTurnsLandscapeAndBackAndTheShiftLightOff() {
        MainActivity activity = LiveSetupTest.startOnLive();
        tap(activity, "Cluster");
        // Opening the cluster requests sensor landscape. "↻ Landscape" switches to FULL_USER, "↻
        // Auto" goes back to sensor landscape, and closing with ✕ hands the orientation back as
        // UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        tap(activity, "↻ Landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, activity.getRequestedOrientation());
        tap(activity, "↻ Auto");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        tap(activity, "💡 Shift on");
        // The default of true makes the check fail if the key was never written. The button's
        // label flips to "Shift off".
        assertTrue(!activity.getPrefs().getBoolean("shiftLight", true) && findByText(activity.getLivePage().clusterDialog.getWindow().getDecorView(), "💡 Shift off") != null);
        tap(activity, "✕");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void withTheAutoClusterSwitchOnAPluggedCableOpensTheClusterByItself() throws Exception {
        // A DS2-protocol DME built from ms43Image, with the given identifier string.
        dme = new StandInDme(StandInDme.Protocol.DS2, ms43Image(), "75193080D12342603");
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // newInstanceOf builds the UsbDevice without running its constructor, so its name and the
        // vendor and product ids are set by reflection.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mVendorId", 0x0403);
        ReflectionHelpers.setField(device, "mProductId", 0x6001);
        // Registers the device with the shadowed USB service. The second argument grants
        // permission for it.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        // The DME serves the same device path the app will find.
        dme.attachUsb(device.getDeviceName());
        MainActivity activity = LiveSetupTest.startOnLive();
        MainScreen page = activity.getLivePage();
        tap(activity, "Cluster");
        tap(activity, "Cluster gauges");
        tap(activity, "Open the cluster by itself when the cable is plugged in");
        tap(activity, "Done");
        tap(activity, "✕");
        // ✕ closed the cluster, so no settings are held until the cable logic opens it again.
        assertTrue(page.clusterSettings == null);
        // Up to 300 rounds of 50 ms real sleep each, about 15 s in all. The sleep gives background
        // work real time, and each round runs 200 ms of the main looper so anything it posted
        // takes effect.
        for (int i = 0; i < 300 && page.clusterSettings == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        // The activity's log lines are joined into the failure message, so a failure shows what
        // the app did.
        assertTrue(String.join("\n", activity.logBuffer), page.clusterSettings != null && page.clusterDialog.isShowing());
        assertTrue(String.join("\n", activity.logBuffer).contains("-> opening the digital cluster"));
    }

    @Test
    public void theSkinEditorAddsAndEditsAFieldAndBackLeavesItsEditingThenClosesIt() {
        MainActivity activity = openTheSkin();
        MainScreen page = activity.getLivePage();
        // A tap on the skin hides the panel, the next shows it again.
        View edit = findByText(page.clusterDialog.getWindow().getDecorView(), "✎ Edit");
        // The skin page's script calls the bridge on a screen tap. The first tap hides the panel
        // and the second brings it back.
        new WebBridge(page.gaugePanel).tap();
        idle();
        assertTrue(!edit.isShown());
        new WebBridge(page.gaugePanel).tap();
        idle();
        tap(activity, "✎ Edit");
        // Edit mode is on and its "Done" button is visible.
        assertTrue(page.editing && findByText(page.clusterDialog.getWindow().getDecorView(), "Done").isShown());
        // The skin page's + on the LCD row and a tap on the new field (its script calls the bridge).
        int fields = ((java.util.List) page.skinConfig.state).size();
        new WebBridge(page.gaugePanel).add("lcd");
        idle();
        // Picks the first channel in the chooser that the add opened.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        java.util.List lcd = (java.util.List) page.skinConfig.state;
        assertEquals(fields + 1, lcd.size());
        // The new entry was appended at index fields, for example index 5 when the strip held 5.
        // Its identifier is what the page's script would pass on a tap.
        new WebBridge(page.gaugePanel).edit(((com.zalrelia.core.ChannelEntry) lcd.get(fields)).identifier);
        idle();
        assertTrue(LogsTest.dialogText(), LogsTest.dialogText().contains("Change channel"));
        tap(activity, "Done");
        // The first back only leaves edit mode and the cluster stays open. The second back closes
        // it, which also clears clusterSettings.
        back(page.clusterDialog);
        assertTrue(!page.editing && page.clusterDialog.isShowing() && findByText(page.clusterDialog.getWindow().getDecorView(), "✎ Edit").isShown());
        back(page.clusterDialog);
        assertTrue(!page.clusterDialog.isShowing() && page.clusterSettings == null);
    }

    @Test
    public void theSkinGaugeEditorsRowsShowEachButtonAndRemoveTakesTheGaugeOff() {
        MainActivity activity = openTheSkin();
        MainScreen page = activity.getLivePage();
        tap(activity, "✎ Edit");
        // skinConfig.context holds the skin's columns. The first column's weight is kept to
        // measure "Wider".
        com.zalrelia.core.Candidate column = (com.zalrelia.core.Candidate) ((java.util.List) page.skinConfig.context).get(0);
        double weight = column.weight;
        // A tap on the skin's first gauge (its script calls the bridge) opens that gauge's editor.
        String id = ((com.zalrelia.core.SkinSettings) column.hits.get(0)).id;
        new WebBridge(page.gaugePanel).edit(id);
        idle();
        Dialog editor = ShadowDialog.getLatestDialog();
        // Its heading names the channel by its title, not its id.
        String channel = page.resolveSkinText(((com.zalrelia.core.SkinSettings) column.hits.get(0)).channel);
        // The heading must start with the title and " · ", and must not start with the raw channel
        // and " · ".
        assertTrue(LogsTest.dialogText(), LogsTest.dialogText().contains(page.channelTitle(channel) + " · ") && !LogsTest.dialogText().contains(channel + " · "));
        // "Wider" is the last of its row: it has its share of the row and works.
        assertTrue(LogsTest.onScreen(editor.getWindow().getDecorView(), "Wider"));
        tap(activity, "Wider");
        // Each "Wider" adds 0.15, for example 1.0 to 1.15. The 1e-9 tolerance absorbs
        // floating-point rounding.
        assertEquals(weight + 0.15, column.weight, 1e-9);
        tap(activity, "Remove this gauge");
        // The gauge is gone from the config, its editor has closed, and the cluster dialog stays
        // up.
        assertTrue(page.skinConfig.findChannelById(id) == null && !editor.isShowing() && page.clusterDialog.isShowing());
    }

    @Test
    public void aThemeColoursTheDrawnClusterAndTheSkin() {
        MainActivity activity = LiveSetupTest.startOnLive();
        MainScreen page = activity.getLivePage();
        tap(activity, "Cluster");
        tap(activity, "Cluster gauges");
        // The fifth entry of GaugeTheme.ALL, used here under the name blue.
        GaugeTheme blue = GaugeTheme.ALL.get(4);
        tap(activity, blue.name);
        assertEquals(blue, page.clusterSettings.theme);
        // The drawn cluster's colours are the gauge colours (kept as them), not the web skin's.
        assertEquals(blue.encode(), activity.getPrefs().getString("gaugeTheme", null));
        // The E46 skin's colour key stays unset, so the drawn cluster's theme does not leak into
        // the skin.
        assertEquals(null, activity.getPrefs().getString("skin_e46_color", null));
        // A hue from its slider (a tap half-way: 180°) is kept too.
        SeekBar hue = (SeekBar) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class);
        // Half-way along the track inside the padding. For example, width 300 with 20 px padding
        // each side gives 20 + 0.5 × 260 = 150.
        float x = hue.getPaddingLeft() + 0.5f * (hue.getWidth() - hue.getPaddingLeft() - hue.getPaddingRight());
        // A down and an up at the same point make one tap on the slider.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, hue.getHeight() / 2f, 0));
        idle();
        assertEquals(MainScreen.createCustomTheme(page, 180).encode(), activity.getPrefs().getString("gaugeTheme", null));

        tap(activity, "E46 cluster");
        tap(activity, "Cluster gauges");
        tap(activity, GaugeTheme.ALL.get(5).name);
        // The sixth theme, picked while the skin is shown, reaches the skin's pending config as
        // its glow colour.
        assertTrue(page.gaugePanel.pendingConfig, page.gaugePanel.pendingConfig.contains("\"glow\":\"#FF4A3D\""));
    }

    @Test
    public void aSkinPresetsLcdStripAloneReplacesTheSkinsLcdFields() {
        MainActivity activity = openTheSkin();
        MainScreen page = activity.getLivePage();
        // A copy, so the comparison below is against the columns as they were before the preset,
        // not the same list object.
        java.util.List columns = new java.util.ArrayList((java.util.List) page.skinConfig.context);
        String lcd = fields(page);
        tap(activity, "Cluster gauges");
        tap(activity, "STREET");
        // Another preset clears the ticks; the Drift LCD strip alone is ticked and applied.
        tap(activity, "Drift");
        // Only the LCD strip of the Drift preset is ticked, so only the LCD fields may change.
        tap(activity, "LCD strip: 8 fields");
        tap(activity, "Apply");
        // The strip's channel names changed and are not empty. Both strings are put into the
        // failure message.
        assertTrue(lcd + " / " + fields(page), !fields(page).equals(lcd) && !fields(page).isEmpty());
        // The columns are equal to the snapshot, so the preset left them alone.
        assertEquals(columns, page.skinConfig.context);
    }

    /** Starts the app on the Live page and opens the cluster in the E46 web skin. */
    private static MainActivity openTheSkin() {
        MainActivity activity = LiveSetupTest.startOnLive();
        tap(activity, "Cluster");
        tap(activity, "Cluster gauges");
        tap(activity, "E46 cluster");
        return activity;
    }

    /**
     * Joins the LCD entries' channel names, each followed by a space. Entries A and B give "A B ".
     * The result serves as a comparison key and as a failure message.
     */
    private static String fields(MainScreen page) {
        StringBuilder out = new StringBuilder();
        for (Object f : (java.util.List) page.skinConfig.state) out.append(((com.zalrelia.core.ChannelEntry) f).channelName).append(' ');
        return out.toString();
    }

    @Test
    public void aPresetGaugeColourAppliesAndIsKeptAfterARestart() {
        MainActivity activity = LiveSetupTest.startOnLive();
        tap(activity, "Gauges");
        // The fourth item of the Gauges menu opens the gauge colours.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3); // Gauge colours
        idle();
        GaugeTheme red = GaugeTheme.ALL.get(5);
        tap(activity, red.name);
        // currentTheme is static, so the pick applies process-wide at once.
        assertEquals(red, ThemePalette.currentTheme);
        tap(activity, "Save");
        // A new process starts with the default colours, then reads the saved ones.
        ThemePalette.applyTheme(GaugeTheme.DEFAULT);
        start(false);
        assertEquals(red, ThemePalette.currentTheme);
    }

    @Test
    public void theSkinEditorAddsAGaugeAColumnAndAnLcdFieldUndoesAStepAndKeepsTheSkin() {
        MainActivity activity = openTheSkin();
        MainScreen page = activity.getLivePage();
        tap(activity, "✎ Edit");
        // The skin page gets the editing (its + and tap-to-edit); nothing to undo yet.
        assertTrue(page.gaugePanel.pendingConfig, page.gaugePanel.pendingConfig.contains("\"edit\":true"));
        assertTrue(!findByText(page.clusterDialog.getWindow().getDecorView(), "↶ Undo").isEnabled());
        // The live list, not a copy, so the "+ Column" below shows up as a size change.
        java.util.List columns = (java.util.List) page.skinConfig.context;
        int before = columns.size();
        tap(activity, "+ Column");
        assertEquals(before + 1, columns.size());
        // The new column's + (the page's script calls the bridge) adds a gauge there.
        new WebBridge(page.gaugePanel).add(((com.zalrelia.core.Candidate) columns.get(before)).id);
        idle();
        pickFirst();
        assertEquals(1, ((com.zalrelia.core.Candidate) columns.get(before)).hits.size());
        // A JSON snapshot of the layout with the new gauge and before the LCD field. Undo and both
        // reopenings are checked against it.
        String withGauge = com.zalrelia.core.SkinLayoutKt.toJson(page.skinConfig).toString();
        // The LCD strip's + adds a field; Undo takes it off again.
        int fields = ((java.util.List) page.skinConfig.state).size();
        new WebBridge(page.gaugePanel).add("lcd");
        idle();
        pickFirst();
        assertEquals(fields + 1, ((java.util.List) page.skinConfig.state).size());
        // Undo takes back only the last step, the LCD field, so the layout JSON matches the
        // snapshot again.
        tap(activity, "↶ Undo");
        assertEquals(withGauge, com.zalrelia.core.SkinLayoutKt.toJson(page.skinConfig).toString());
        tap(activity, "Done");
        assertTrue(page.gaugePanel.pendingConfig, page.gaugePanel.pendingConfig.contains("\"edit\":false"));

        // Kept when the cluster opens again, and after a restart.
        tap(activity, "✕");
        tap(activity, "Cluster");
        assertEquals(withGauge, com.zalrelia.core.SkinLayoutKt.toJson(page.skinConfig).toString());
        tap(activity, "✕");
        activity = LiveSetupTest.startOnLive();
        tap(activity, "Cluster");
        assertEquals(withGauge, com.zalrelia.core.SkinLayoutKt.toJson(activity.getLivePage().skinConfig).toString());
    }

    /** Picks the first channel of the channel list, and the first look when one is asked. */
    private static void pickFirst() {
        // If picking the channel asks nothing more, the chooser has closed. The isShowing test
        // then keeps the look step from clicking on a closed dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        AlertDialog look = (AlertDialog) ShadowDialog.getLatestDialog();
        if (look.isShowing() && "Look".contentEquals(shadowOf(look).getTitle())) {
            shadowOf(look).clickOnItem(0);
            idle();
        }
    }

    @Test
    public void theClusterShowsALinkErrorInItsBanner() throws Exception {
        MainActivity activity = liveOnTheCluster();
        MainScreen page = activity.getLivePage();
        View screen = page.clusterDialog.getWindow().getDecorView();
        // No warning banner while the link is up.
        assertTrue(find(screen, "⚠ ") == null);
        // The link is cut: the cluster's banner says so in red.
        dme.close();
        // Cleared so the @After hook does not close it again.
        dme = null;
        waitFor(activity, s -> page.statusText2 != null);
        android.widget.TextView banner = (android.widget.TextView) find(screen, "⚠ Connection lost");
        // -1 is ARGB 0xFFFFFFFF, so the banner's text is opaque white.
        assertTrue(banner != null && banner.isShown() && banner.getCurrentTextColor() == -1);
        // With the panel open the banner sits under it: both it and the panel's Record are whole on the screen.
        showPanel(page.clusterDialog, "● Record");
        android.graphics.Rect record = new android.graphics.Rect(), shown = new android.graphics.Rect();
        // The visible rectangles of Record and the banner do not overlap.
        assertTrue(find(screen, "● Record").getGlobalVisibleRect(record) && banner.getGlobalVisibleRect(shown) && !android.graphics.Rect.intersects(record, shown));
        // Stops the live run before closing, so nothing keeps running into the next test.
        tap(activity, "■ Stop");
        page.clusterDialog.dismiss();
        idle();
    }

    @Test
    public void aLinkGlitchsNoticesAreToastsAndNoDialogOpensOverTheCluster() throws Exception {
        MainActivity activity = liveOnTheCluster();
        MainScreen page = activity.getLivePage();
        // The DME stops answering: samples are skipped, then the logger re-syncs.
        dme.setAnswering(false);
        // Polls until the re-sync toast appears, once the DME has stopped answering.
        waitFor(activity, s -> ShadowToast.showedToast("Line glitch: re-syncing with the DME (STOCK)"));
        assertTrue(ShadowToast.showedToast("Stock logging: 21 channels (hw 7519308)") && ShadowToast.showedToast("Line glitch: re-syncing with the DME (STOCK)"));
        // The cluster is still the latest dialog and still showing, so no other dialog opened over
        // it.
        assertTrue(ShadowDialog.getLatestDialog() == page.clusterDialog && page.clusterDialog.isShowing());
        tap(activity, "■ Stop");
        page.clusterDialog.dismiss();
        idle();
    }

    /** Connects to the stand-in MS43 at 3000 rpm and runs live data on the cluster until the tach reads. */
    private MainActivity liveOnTheCluster() throws Exception {
        dme = LiveDataTest.ms43At3000Rpm();
        MainActivity activity = start(true);
        LiveDataTest.connectAndShowLive(activity);
        MainScreen page = activity.getLivePage();
        tap(activity, "Cluster");
        tap(activity, "▶ Live");
        // Returns only once the tach has a value.
        waitFor(activity, s -> page.clusterSettings.tach.value != null);
        return activity;
    }

    /** The text view whose text starts with this. */
    private static View find(View view, String start) {
        // Depth-first search. It returns the first visible TextView whose text starts with the
        // given prefix, for example "⚠ " for any warning. Only the view's own visibility is
        // checked, not its parents'. It returns null when nothing matches.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().startsWith(start) && view.getVisibility() == View.VISIBLE) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), start);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theClustersSmoothnessIsKeptAndApplied() {
        MainActivity activity = LiveSetupTest.startOnLive();
        tap(activity, "Cluster");
        tap(activity, "Cluster gauges");
        tap(activity, "Battery saver");
        // frameState is static and shared by the whole process.
        assertEquals(SmoothMode.SAVER, ViewInvalidation.frameState.mode);
        // A new process starts in Auto, then takes the saved choice.
        ViewInvalidation.frameState.setMode(SmoothMode.AUTO);
        start(false);
        assertEquals(SmoothMode.SAVER, ViewInvalidation.frameState.mode);
    }

    @Test
    public void aCustomGaugeColourRedrawsThePreview() {
        MainActivity activity = LiveSetupTest.startOnLive();
        tap(activity, "Gauges");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3); // Gauge colours
        idle();
        int needle = com.zalrelia.ui.ThemePalette.currentTheme.needle;
        // The mask drops alpha and %06X pads to six hex digits. For example, 0xFF00FF00 gives
        // "Needle\n#00FF00".
        tap(activity, String.format("Needle\n#%06X", needle & 0xFFFFFF));
        tap(activity, "Use colour");
        String shown = LogsTest.dialogText();
        String theme = GaugeTheme.ALL.get(0).name;
        // The preview shows swatches again; no second list of themes takes its place.
        assertEquals(shown, shown.indexOf(theme), shown.lastIndexOf(theme));
    }

    @Test
    public void theLogBarSwitchAsksWhatALogRecordedOnTheClusterWas() {
        MainActivity activity = LiveSetupTest.startOnLive();
        tap(activity, "Ask what each log was when saving it");
        // The default of false makes the check fail if the switch did not store true.
        assertTrue(activity.getPrefs().getBoolean("logAskName", false));
        tap(activity, "Cluster");
        tap(activity, "● Record");
        // Gives the recording start 300 ms of main-looper time before the Save button is looked
        // for.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(activity.getLivePage().recording && findByText(activity.getLivePage().clusterDialog.getWindow().getDecorView(), "■ Save log") != null);
        tap(activity, "■ Save log");
        // The dialog text is the failure message. The check looks for "3rd gear pull" in it.
        assertTrue(LogsTest.dialogText(), LogsTest.dialogText().contains("3rd gear pull"));
    }

    @Test
    public void aTapShowsTheClusterPanelWhichHidesAfter4sFitsItsWidthAndSeeksAPlayedLog() throws Exception {
        MainActivity activity = playThePullOnTheCluster();
        MainScreen page = activity.getLivePage();
        View screen = page.clusterDialog.getWindow().getDecorView();
        View units = findByText(screen, "Cluster units");
        assertTrue(units.isShown() && findByText(screen, "Drag to seek").isShown());
        // After 4 s with no tap, the panel's buttons are no longer shown.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(!units.isShown());
        page.clusterSettings.performClick();
        idle();
        assertTrue(units.isShown());
        // Its buttons are laid in rows that fit the width: three on the narrow screen, one when the screen turns wide.
        ViewGroup rows = (ViewGroup) units.getParent().getParent();
        assertEquals(3, rows.getChildCount());
        RuntimeEnvironment.setQualifiers("w1200dp-h600dp");
        // -1 is MATCH_PARENT for width and height, so the window relays out at the new wide size.
        page.clusterDialog.getWindow().setLayout(-1, -1);
        idle();
        assertEquals(1, rows.getChildCount());
        // A tap at 75 % of its seek bar plays the log from 7.5 s (6,500 rpm) on the cluster.
        SeekBar seek = (SeekBar) find(screen, SeekBar.class);
        assertTrue(seek.isShown() && seek.isEnabled());
        // 75 % along the track inside the padding. On this 10 s log that is 0.75 × 10,000 = 7,500
        // ms, within the 100 ms tolerance checked below.
        float x = seek.getPaddingLeft() + 0.75f * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, seek.getHeight() / 2f, 0));
        assertEquals(7500.0, page.lastChangeTime, 100);
        assertEquals(6500.0, page.clusterSettings.tach.value, 1);
    }

    @Test
    public void theClusterPanelsPlaybackButtonsStepPlayAtTheSpeedSetJumpToTheStartAndGraph() throws Exception {
        MainActivity activity = playThePullOnTheCluster();
        MainScreen page = activity.getLivePage();
        Dialog cluster = page.clusterDialog;
        tap(cluster, "+5 s");
        // "+5 s" moves the playback, and the tach shows the sample at the new time.
        assertEquals(4900.0, page.clusterSettings.tach.value, 1);
        tap(cluster, "⏮");
        assertEquals(2500.0, page.clusterSettings.tach.value, 1);
        // The speed shows on the panel's button and the page's speed row; at 2× the log plays twice as fast as the clock.
        tap(cluster, "1.0×");
        assertTrue(findByText(page.getView(), "2.0×") != null);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        tap(cluster, "⏯");
        long clock = android.os.SystemClock.uptimeMillis();
        // Plays for about 300 ms of looper clock. At 2× that is about 600 ms of log, which holds
        // only if ⏮ left the position at 0. The tolerance is 70 ms.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        tap(cluster, "⏯");
        assertEquals(2.0 * (android.os.SystemClock.uptimeMillis() - clock), page.lastChangeTime, 70);
        // Locale.US keeps the decimal point a dot. For example, 600 ms gives "0.6 s".
        String time = String.format(java.util.Locale.US, "%.1f s", page.lastChangeTime / 1000.0);
        assertTrue(findByText(cluster.getWindow().getDecorView(), time + " · smooth") != null);
        tap(cluster, "Smooth");
        // Once smoothing is off, the label shows the time without the "· smooth" suffix.
        assertTrue(findByText(cluster.getWindow().getDecorView(), time) != null);
        tap(cluster, "Graph");
        // Graph closes the cluster and shows the graph page's root.
        assertTrue(!cluster.isShowing() && page.graphPage.root.isShown());
    }

    @Test
    public void theClusterPanelsTimeAndStateFollowThePlayback() throws Exception {
        MainActivity activity = playThePullOnTheCluster();
        Dialog cluster = activity.getLivePage().clusterDialog;
        tap(cluster, "⏯");
        // The 10 s log plays to its end and stops there, with no tap on the panel.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(findByText(cluster.getWindow().getDecorView(), "10.0 s · smooth") != null && findByText(cluster.getWindow().getDecorView(), "Paused") != null);
    }

    /** Starts the app, plays the pull log on the gauges and opens the cluster. */
    private static MainActivity playThePullOnTheCluster() throws Exception {
        MainActivity activity = start(false);
        // Opens the pull log's info, where the option to play it on the gauges is offered.
        LogsTest.openPull(activity).logInfoView.performClick();
        idle();
        tap(activity, "Play it on the gauges (Live)");
        tap(activity, "Cluster");
        return activity;
    }

    /** Presses and lets go of the back key on the dialog. */
    private static void back(Dialog dialog) {
        // A back press is a down then an up event. The idle lets the dialog act on it.
        dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void tap(MainActivity activity, String text) {
        // Only when the cluster is showing is the panel brought back first. Otherwise the tap goes
        // straight to the page.
        Dialog cluster = activity.getLivePage().clusterDialog;
        if (cluster != null && cluster.isShowing()) showPanel(cluster, text);
        LiveSetupTest.tap(activity, text);
    }

    private static void tap(String text) {
        // Taps in whichever dialog was shown last.
        tap(ShadowDialog.getLatestDialog(), text);
    }

    private static void tap(Dialog dialog, String text) {
        // The panel must be visible first, or a button on it would not take the tap.
        showPanel(dialog, text);
        ConnectIdentifyTest.tap(dialog.getWindow().getDecorView(), text);
    }

    /** When the view with this text is on the cluster's panel and the panel has hidden, taps the screen (the skin or the drawn cluster) to bring it back. */
    private static void showPanel(Dialog dialog, String text) {
        // Nothing to do when the text is not in this dialog or its view is already shown.
        View view = findByText(dialog.getWindow().getDecorView(), text);
        if (view == null || view.isShown()) return;
        // A skin view means the web skin is on screen, so the tap goes through its bridge as its
        // script would. Otherwise the drawn cluster is clicked.
        View screen = find(dialog.getWindow().getDecorView(), SkinWebView.class);
        if (screen != null) new WebBridge((SkinWebView) screen).tap();
        else find(dialog.getWindow().getDecorView(), ClusterView.class).performClick();
        idle();
    }

    private static View find(View view, Class<?> type) {
        // Depth-first, including the root itself. It returns the first view of the type, or null
        // when there is none.
        if (type.isInstance(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
