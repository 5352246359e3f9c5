package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ClusterGauges$Slot;
import com.zalrelia.standin.StandInDme;
import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.WebBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** "Cluster" on the Live page: the digital cluster with the stand-in's live values, in its units and in the web skin. */
@RunWith(RobolectricTestRunner.class)
public class ClusterTest {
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
    public void clusterShowsLiveValuesInItsUnitsAndSkin() throws Exception {
        dme = listenWhenFree(new StandInDme(StandInDme.Protocol.DS2, ms43Image(), "75193080D12342603"));
        dme.poke(0, 0xE0E4, (byte) 0x0B, (byte) 0xB8); // engine speed 3000 rpm
        dme.poke(0, 0x040423, (byte) 184);             // coolant 90 °C
        MainActivity activity = start(true);
        activity.getPrefs().edit().putString("clTemp", "F").commit();
        connectAndWait(activity, s -> clusterOf(s).contains("MS43") || s.contains("Job failed"));
        MainActivity.busy = false;
        activity.showPage(3);
        idle();
        MainScreen page = activity.getLivePage();
        findByText(page.getView(), "Cluster").performClick();
        idle();
        ClusterView cluster = page.clusterSettings;
        tap("▶ Live");
        waitFor(activity, s -> cluster.smallR.value != null);
        assertEquals(3000.0, cluster.tach.value, 0.01);
        assertEquals("°F", cluster.getDial(ClusterGauges$Slot.SMALL_R).name);
        assertEquals(194.0, cluster.smallR.value, 0.01);

        // Units: °C is kept and shown at once.
        tap(page.clusterDialog, "Cluster units");
        tap("°C");
        assertEquals("C", activity.getPrefs().getString("clTemp", null));
        assertEquals(90.0, cluster.smallR.value, 0.01);
        ShadowDialog.getLatestDialog().dismiss();

        // The E46 web skin: once its page is ready it gets the layout and the values.
        tap(page.clusterDialog, "Cluster gauges");
        tap("E46 cluster");
        assertTrue(page.gaugePanel != null);
        tap(page.clusterDialog, "▶ Live");
        waitFor(activity, s -> page.gaugePanel.getLastValues() != null);
        new WebBridge(page.gaugePanel).ready();
        idle();
        String js = shadowOf(page.gaugePanel).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("VW.update(") && js.contains("\"S_P2\":90"));
        page.clusterDialog.dismiss();
        idle();
    }

    @Test
    public void aGaugeEditStaysAfterARestart() {
        MainActivity activity = start(false);
        activity.showPage(3);
        idle();
        findByText(activity.getLivePage().getView(), "Cluster").performClick();
        idle();
        tap(activity.getLivePage().clusterDialog, "Cluster gauges");
        tap("Small right dial: COOLANT");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3); // OIL TEMP
        idle();
        assertEquals("OIL", activity.getLivePage().clusterSettings.shown.get(ClusterGauges$Slot.SMALL_R));

        activity = start(false);
        activity.showPage(3);
        idle();
        findByText(activity.getLivePage().getView(), "Cluster").performClick();
        idle();
        assertEquals("OIL", activity.getLivePage().clusterSettings.shown.get(ClusterGauges$Slot.SMALL_R));
    }

    private static void tap(String text) {
        tap(ShadowDialog.getLatestDialog(), text);
    }

    private static void tap(Dialog dialog, String text) {
        findByText(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }
}
