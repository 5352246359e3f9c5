package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.zalrelia.LogService;
import com.zalrelia.MainActivity;
import com.zalrelia.standin.StandInDme;

import app.tasks.StorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** "● Record" on the Live page: MS43 stock logging from the stand-in's memory, the gauges and the saved CSV. */
@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {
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
    public void aRecordedRunShowsTheDmesValuesAndSavesThemAsALog() throws Exception {
        dme = listenWhenFree(new StandInDme(StandInDme.Protocol.DS2, ms43Image(), "75193080D12342603"));
        dme.poke(0, 0xE0E4, (byte) 0x0B, (byte) 0xB8); // engine speed 3000 rpm
        dme.poke(0, 0x040423, (byte) 184);             // coolant 184 * 0.75 - 48 = 90 °C
        MainActivity activity = start(true);
        connectAndWait(activity, s -> clusterOf(s).contains("MS43") || s.contains("Job failed"));
        MainActivity.busy = false;
        activity.showPage(3);
        idle();
        findByText(activity.getLivePage().getView(), "● Record").performClick();
        String shown = waitFor(activity, s -> live(activity).contains("3000.0 RPM") || s.contains("Job failed"));
        assertTrue(shown + live(activity), live(activity).contains("Engine Speed\n3000.0 RPM") && live(activity).contains("Coolant Temperature\n90.0 °C"));
        assertTrue(LogService.activeTags.contains("log"));

        findByText(activity.getLivePage().getView(), "■ Save log").performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        findByText(activity.getLivePage().getView(), "■ Stop").performClick();
        waitFor(activity, s -> live(activity).contains("▶ Live"));
        int heard = dme.heard().size();
        Thread.sleep(300);
        assertEquals(heard, dme.heard().size());
        assertTrue(LogService.activeTags.isEmpty());

        List<String> rows = Files.readAllLines(new File(StorageManager.getLogsDir(), "DME log-1.csv").toPath());
        assertTrue(rows.get(0), rows.get(0).startsWith("Time (s),S_P8,S_P9,S_P96,S_P13,S_P12,S_P18,S_P11,S_P2,"));
        assertTrue(rows.get(1), rows.size() > 2 && rows.get(1).split(",")[1].equals("3000") && rows.get(1).split(",")[8].equals("90.0"));
    }

    private static String live(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        collectText(activity.getLivePage().getView(), out);
        return out.toString();
    }
}
