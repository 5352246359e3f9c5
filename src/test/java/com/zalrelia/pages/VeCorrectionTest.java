package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.*;
import static com.zalrelia.pages.LogsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.tasks.StorageManager;

import com.zalrelia.MainActivity;
import com.zalrelia.core.FrameRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/** Map editor → Correct VE from a recorded MS43X log: only the selected cells change. */
@RunWith(RobolectricTestRunner.class)
public class VeCorrectionTest {
    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("storage");
        MainActivity.busy = false;
        // A fresh start: no live session has set the logging mode yet.
        FrameRecorder.lastMode = null;
    }

    /** Closes what a test left open (the editor holds the screen's orientation until it closes). */
    @After
    public void closeDialogs() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
        idle();
    }

    @Test
    public void aLogCorrectsTheSelectedVeCell() throws Exception {
        MainActivity activity = start(false);
        MapEditor editor = openVeMap(activity);
        double[][] before = MapEditor.copyGrid(editor.values);
        // 12 samples in cell (2,3) 10 % lean of the target, 12 in (5,6) 5 % rich.
        StringBuilder csv = new StringBuilder("Time (s),N,MAFTI,AFR,AFTARGET\n");
        for (int i = 0; i < 24; i++) {
            int r = i < 12 ? 2 : 5, c = i < 12 ? 3 : 6;
            csv.append(String.format(Locale.US, "%.1f,%s,%s,%.3f,14.7\n", i / 10.0, editor.xValues.get(c),
                    editor.yValues.get(r), i < 12 ? 14.7 * 1.1 : 14.7 * 0.95));
        }
        // The axes follow engine speed and injection load.
        tap(activity, "Links");
        tap(activity, "Not traced");
        pick("Engine speed (rpm)");
        tap(activity, "Not traced");
        pick("Engine load (injection) (mg/stk)");
        tap(activity, "Done");
        loadLog(activity, editor, "drive", csv.toString());
        tap(activity, "History"); // off, so the map can be edited
        HeatmapView grid = editor.grid;
        // Tap cell (2,3), then Correct VE on the selected cells only.
        float x = grid.headerWidth() + grid.offsetX + grid.cellWidth() * 3.5f;
        float y = grid.headerHeight() + grid.offsetY + grid.cellHeight() * 2.5f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        tap(activity, "Correct VE");
        tap(activity, "Selected cells");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // (2,3) goes 10 % up, to the map's 0.5 steps; (5,6) had samples but wasn't selected.
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++)
                assertEquals(r + "," + c, r == 2 && c == 3 ? Math.round(before[r][c] * 1.1 * 2) / 2.0 : before[r][c],
                        editor.values[r][c], 1e-9);
    }

    @Test
    public void aStockLogNeedsMs43xLogging() throws Exception {
        MainActivity activity = start(false);
        MapEditor editor = openVeMap(activity);
        loadLog(activity, editor, "stock", "Time (s),S_N\n0.0,800\n");
        tap(activity, "Correct VE");
        assertTrue(LogsTest.dialogText(), LogsTest.dialogText().contains("Needs MS43X logging"));
    }

    /** Opens the made-up MS43 tune and its VE map in the map editor. */
    static MapEditor openVeMap(MainActivity activity) throws Exception {
        TuneEditTest.open(activity, "mytune", activity.readAsset("stockcal/E46_M54B30_EU4_LHD.cal"));
        tab(activity, "Tune");
        findByText(activity.getTunePage().root, "Volumetric efficiency").performClick();
        idle();
        return heatmap(ShadowDialog.getLatestDialog().getWindow().getDecorView()).model;
    }

    /** Puts the log in Logs and loads it into the editor: Live → From a log… → name. */
    static void loadLog(MainActivity activity, MapEditor editor, String name, String csv) throws Exception {
        Files.write(new File(StorageManager.getLogsDir(), name + ".csv").toPath(), csv.getBytes());
        tap(activity, "Live");
        tap(activity, "From a log…");
        tap(activity, name);
        for (int i = 0; i < 50 && editor.logRows == null; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Picks an item of the front list dialog by its text. */
    static void pick(String item) {
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (item.equals(String.valueOf(list.getItemAtPosition(i)))) list.performItemClick(null, i, i);
        idle();
    }

    static HeatmapView heatmap(View v) {
        if (v instanceof HeatmapView) return (HeatmapView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            HeatmapView h = heatmap(((ViewGroup) v).getChildAt(i));
            if (h != null) return h;
        }
        return null;
    }
}
