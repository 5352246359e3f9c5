package com.zalrelia.pages;

import static com.zalrelia.pages.ConnectIdentifyTest.*;
import static com.zalrelia.pages.VeCorrectionTest.heatmap;
import static com.zalrelia.pages.VeCorrectionTest.openVeMap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.tasks.StorageManager;

import com.zalrelia.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The map editor held upright: its buttons, touches on the grid, the axis values and the jump to the logs. */
@RunWith(RobolectricTestRunner.class)
public class MapEditorTest {
    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("storage");
        MainActivity.busy = false;
    }

    /** Closes what a test left open (the editor holds the screen's orientation until it closes). */
    @After
    public void closeDialogs() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
        idle();
    }

    @Test
    public void uprightTwoCellsAreEditedUndoneRedoneAndSaved() throws Exception {
        MainActivity activity = start(false);
        byte[] tune = activity.readAsset("stockcal/E46_M54B30_EU4_LHD.cal");
        MapEditor editor = openVeMap(activity);
        assertTrue(editor.root.getWidth() < editor.root.getHeight());
        double[][] before = MapEditor.copyGrid(editor.values);
        tapCell(editor.grid, 1, 2);
        press(editor.root, "+");
        tapCell(editor.grid, 4, 5);
        press(editor.root, "+");
        double[][] edited = MapEditor.copyGrid(editor.values);
        assertEquals(before[1][2] + 0.5, edited[1][2], 1e-9);
        assertEquals(before[4][5] + 0.5, edited[4][5], 1e-9);
        press(editor.root, "\u21b6 Undo");
        press(editor.root, "\u21b6 Undo");
        assertArrayEquals(before, editor.values);
        press(editor.root, "\u21b7 Redo");
        press(editor.root, "\u21b7 Redo");
        assertArrayEquals(edited, editor.values);

        press(editor.root, "\u2715");
        press(activity.getTunePage().root, "💾  Save");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        byte[] saved = Files.readAllBytes(new File(StorageManager.getBinsDir(), "mytune_edit.bin").toPath());
        // Two raw cells of the table at 0x1100 went up by one step; the rest of the table stays.
        int changed = 0;
        for (int i = 0x1100; i < 0x1140; i++) {
            if (saved[i] != tune[i]) {
                assertEquals((byte) (tune[i] + 1), saved[i]);
                changed++;
            }
        }
        assertEquals(2, changed);
    }

    @Test
    public void logsJumpLandsOnLiveAndNextReturnsToTheMapWithItsSelection() throws Exception {
        MainActivity activity = start(false);
        MapEditor editor = openVeMap(activity);
        tapCell(editor.grid, 2, 3);
        press(editor.root, "Logs");
        assertTrue(editor.dialog == null);
        assertEquals(3, activity.attempts);

        press(activity.getWindow().getDecorView(), "◀ Back to ip_map_ve_1__");
        MapEditor back = heatmap(ShadowDialog.getLatestDialog().getWindow().getDecorView()).model;
        assertNotSame(editor, back);
        assertEquals("ip_map_ve_1__", back.model.title);
        assertEquals(1, back.selectionCount());
        assertEquals(2, back.selRowStart);
        assertEquals(3, back.selColStart);
        assertTrue(back.statusView.isShown());
    }

    @Test
    public void aLongPressAndDragSelectsABlock() throws Exception {
        MainActivity activity = start(false);
        MapEditor editor = openVeMap(activity);
        HeatmapView grid = editor.grid;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(event(grid, down, MotionEvent.ACTION_DOWN, 1, 2));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        grid.dispatchTouchEvent(event(grid, down, MotionEvent.ACTION_MOVE, 2, 3));
        grid.dispatchTouchEvent(event(grid, down, MotionEvent.ACTION_MOVE, 3, 4));
        grid.dispatchTouchEvent(event(grid, down, MotionEvent.ACTION_UP, 3, 4));
        idle();
        // Rows 1 to 3, columns 2 to 4.
        assertEquals("9 cells", editor.statusView.getText().toString());
        assertEquals(1, editor.selRowStart);
        assertEquals(2, editor.selColStart);
    }

    @Test
    public void anAxisValueThatBreaksTheOrderIsRefused() throws Exception {
        MainActivity activity = start(false);
        MapEditor editor = openVeMap(activity);
        tapCell(editor.grid, 0, 3);
        double next = ((Number) editor.xValues.get(4)).doubleValue();
        press(editor.root, "X axis");
        axisValue(String.valueOf(next + 10));
        assertTrue(LogsTest.dialogText(), LogsTest.dialogText().contains("Out of order"));
        assertEquals(next, ((Number) editor.xValues.get(4)).doubleValue(), 1e-9);
        double between = (((Number) editor.xValues.get(3)).doubleValue() + next) / 2;
        press(editor.root, "X axis");
        axisValue(String.valueOf(between));
        assertEquals(between, ((Number) editor.xValues.get(3)).doubleValue(), 1);
    }

    @Test
    public void theMapsSharingAnAxisAreListedOneALine() throws Exception {
        MainActivity activity = start(false);
        MapEditor editor = openVeMap(activity);
        tapCell(editor.grid, 0, 3);
        press(editor.root, "X axis");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(LogsTest.dialogText(), LogsTest.dialogText().contains("also the axis of:\n• Ignition advance"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // With an axis value changed, a Reset of the whole map asks about the maps that share it.
        press(editor.root, "X axis");
        axisValue(String.valueOf((((Number) editor.xValues.get(3)).doubleValue() + ((Number) editor.xValues.get(4)).doubleValue()) / 2));
        press(editor.root, "All");
        press(editor.root, "Reset");
        assertTrue(LogsTest.dialogText(), LogsTest.dialogText().contains("shared with:\n• Ignition advance\n\nKeep axes"));
    }

    /** Types into the front axis dialog and taps OK. */
    private static void axisValue(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        firstEdit(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText firstEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            EditText e = firstEdit(((android.view.ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Taps the view that shows text, as a person can: only when it is on screen and enabled. */
    static void press(View root, String text) {
        View v = findByText(root, text);
        assertTrue(text, v != null && v.isShown() && v.isEnabled());
        v.performClick();
        idle();
    }

    /** A single tap on a cell of the grid; the next tap comes later than a double tap would. */
    static void tapCell(HeatmapView grid, int row, int col) {
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(event(grid, down, MotionEvent.ACTION_DOWN, row, col));
        grid.dispatchTouchEvent(event(grid, down, MotionEvent.ACTION_UP, row, col));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    static MotionEvent event(HeatmapView grid, long down, int action, int row, int col) {
        float x = grid.headerWidth() + grid.offsetX + grid.cellWidth() * (col + 0.5f);
        float y = grid.headerHeight() + grid.offsetY + grid.cellHeight() * (row + 0.5f);
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }
}
