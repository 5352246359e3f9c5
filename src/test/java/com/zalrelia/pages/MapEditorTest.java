/*
 * Robolectric tests that drive the map editor with the touches and button presses a user makes,
 * then check its value grid, selection fields, status line and, in one test, the bytes that Save
 * writes. Each test starts the activity with start and opens the VE map with openVeMap. It then
 * acts through the helpers at the end of the class. tapCell and dragSelect turn grid coordinates
 * into MotionEvents through event, press finds a shown, enabled view by its text and clicks it,
 * and axisValue fills and confirms the latest value dialog. These helpers run the main looper
 * afterwards, so dialogs and posted work settle before the next assertion.
 */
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
        // Gives the shadow environment an external directory before the activity starts, so the
        // files the tests save and read have a place to live.
        ShadowEnvironment.addExternalDir("storage");
        // busy is a static field, so it can outlive a test; clearing it keeps a value left by an
        // earlier test out of this one.
        MainActivity.busy = false;
    }

    /** Closes what a test left open (the editor holds the screen's orientation until it closes). */
    @After
    public void closeDialogs() {
        // getShownDialogs also lists dialogs that are already closed, so only the ones still
        // showing are dismissed.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
        // Runs the looper so the dismiss callbacks, including the editor's close handling, finish
        // before the next test begins.
        idle();
    }

    @Test
    public void uprightTwoCellsAreEditedUndoneRedoneAndSaved() throws Exception {
        MainActivity activity = start(false);
        // Only the raw calibration bytes are kept here, to compare against the saved file at the
        // end; the editor opens its own copy.
        byte[] tune = activity.readAsset("stockcal/E46_M54B30_EU4_LHD.cal");
        MapEditor editor = openVeMap(activity);
        assertTrue(editor.root.getWidth() < editor.root.getHeight());
        // copyGrid takes a separate snapshot, so later edits to editor.values leave this baseline
        // untouched.
        double[][] before = MapEditor.copyGrid(editor.values);
        // Each tap selects one cell, and the following + raises only that cell, by 0.5 as the
        // asserts below check.
        tapCell(editor.grid, 1, 2);
        press(editor.root, "+");
        tapCell(editor.grid, 4, 5);
        press(editor.root, "+");
        double[][] edited = MapEditor.copyGrid(editor.values);
        assertEquals(before[1][2] + 0.5, edited[1][2], 1e-9);
        assertEquals(before[4][5] + 0.5, edited[4][5], 1e-9);
        // Two undos step back over both edits in reverse order; assertArrayEquals compares the
        // nested rows value by value, so the restore must be exact.
        press(editor.root, "\u21b6 Undo");
        press(editor.root, "\u21b6 Undo");
        assertArrayEquals(before, editor.values);
        press(editor.root, "\u21b7 Redo");
        press(editor.root, "\u21b7 Redo");
        assertArrayEquals(edited, editor.values);

        // ✕ closes the editor and returns to the Tune page, where Save writes the open tune with
        // the edits in it.
        press(editor.root, "\u2715");
        press(activity.getTunePage().root, "💾  Save");
        // Confirms the save dialog; the file it writes, mytune_edit.bin, is read back just below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        byte[] saved = Files.readAllBytes(new File(StorageManager.getBinsDir(), "mytune_edit.bin").toPath());
        // Two raw cells of the table at 0x1100 went up by one step; the rest of the table stays.
        int changed = 0;
        // Scans the 64 bytes from 0x1100. Each byte that differs must be exactly one higher, with
        // the byte cast wrapping 0xFF to 0x00, so a +0.5 in the editor is stored as one raw step.
        for (int i = 0x1100; i < 0x1140; i++) {
            if (saved[i] != tune[i]) {
                assertEquals((byte) (tune[i] + 1), saved[i]);
                changed++;
            }
        }
        // Exactly two changed bytes shows that no other cell in that range moved.
        assertEquals(2, changed);
    }

    @Test
    public void logsJumpLandsOnLiveAndNextReturnsToTheMapWithItsSelection() throws Exception {
        MainActivity activity = start(false);
        MapEditor editor = openVeMap(activity);
        tapCell(editor.grid, 2, 3);
        // Logs closes the editor dialog, so its dialog field is null afterwards.
        press(editor.root, "Logs");
        assertTrue(editor.dialog == null);
        assertEquals(3, activity.attempts);

        // The back button's label carries the map title; pressing it reopens that map in a new
        // editor.
        press(activity.getWindow().getDecorView(), "◀ Back to ip_map_ve_1__");
        // heatmap finds the HeatmapView in the latest dialog, and its model is the reopened
        // editor.
        MapEditor back = heatmap(ShadowDialog.getLatestDialog().getWindow().getDecorView()).model;
        assertNotSame(editor, back);
        assertEquals("ip_map_ve_1__", back.model.title);
        // The one-cell selection made before the jump, row 2 column 3, is restored in the new
        // editor.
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
        // Every event of the gesture shares this down time, so the view treats them as one
        // gesture.
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(event(grid, down, MotionEvent.ACTION_DOWN, 1, 2));
        // Advancing the looper a second past the down event lets the long-press timeout fire
        // before the first move, so the drag selects a block.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        grid.dispatchTouchEvent(event(grid, down, MotionEvent.ACTION_MOVE, 2, 3));
        grid.dispatchTouchEvent(event(grid, down, MotionEvent.ACTION_MOVE, 3, 4));
        grid.dispatchTouchEvent(event(grid, down, MotionEvent.ACTION_UP, 3, 4));
        idle();
        // Rows 1 to 3, columns 2 to 4.
        assertEquals("9 cells", editor.statusView.getText().toString());
        // The start fields hold the block's top-left corner, not the cell where the drag ended; 3
        // rows by 3 columns gives the 9 cells.
        assertEquals(1, editor.selRowStart);
        assertEquals(2, editor.selColStart);
    }

    @Test
    public void anAxisValueThatBreaksTheOrderIsRefused() throws Exception {
        MainActivity activity = start(false);
        MapEditor editor = openVeMap(activity);
        // Tapping row 0, column 3 makes column 3's X value the one the X axis dialog edits.
        tapCell(editor.grid, 0, 3);
        // The value at index 4 is the upper neighbour that the edited value must stay below.
        double next = ((Number) editor.xValues.get(4)).doubleValue();
        press(editor.root, "X axis");
        // next + 10 is larger than the following axis value, so the axis would stop increasing;
        // the editor refuses it, and index 4 keeps its value.
        axisValue(String.valueOf(next + 10));
        assertTrue(LogsTest.dialogText(), LogsTest.dialogText().contains("Out of order"));
        assertEquals(next, ((Number) editor.xValues.get(4)).doubleValue(), 1e-9);
        // The midpoint of values 3 and 4 keeps the axis in order, so this entry is accepted; it is
        // checked to within 1, not exactly.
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
        // The neutral button of the axis dialog brings up the list of other maps that use this
        // axis.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(LogsTest.dialogText(), LogsTest.dialogText().contains("also the axis of:\n• Ignition advance"));
        // The negative button closes that list before the axis is changed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // With an axis value changed, a Reset of the whole map asks about the maps that share it.
        press(editor.root, "X axis");
        // Moves X value 3 to the midpoint between values 3 and 4, so the axis no longer matches
        // its loaded state.
        axisValue(String.valueOf((((Number) editor.xValues.get(3)).doubleValue() + ((Number) editor.xValues.get(4)).doubleValue()) / 2));
        // All selects the whole map, so the Reset that follows covers every cell.
        press(editor.root, "All");
        press(editor.root, "Reset");
        assertTrue(LogsTest.dialogText(), LogsTest.dialogText().contains("shared with:\n• Ignition advance\n\nKeep axes"));
    }

    @Test
    public void linesAndATypedValueFillTheSelectionAndUndo() throws Exception {
        MainActivity activity = start(false);
        MapEditor editor = openVeMap(activity);
        double[][] before = MapEditor.copyGrid(editor.values);
        // With no selection of two columns or more, Line rows changes nothing and only puts a hint
        // in the status line.
        press(editor.root, "Line rows");
        assertTrue(editor.statusView.getText().toString().contains("Select 2 columns or more first"));
        // Selects rows 1 to 3 and columns 2 to 5, a block of 3 by 4.
        dragSelect(editor.grid, 1, 2, 3, 5);
        // Each selected row: a straight line between its cells in columns 2 and 5 (the map's 0.5 steps).
        press(editor.root, "Line rows");
        // Expected values rise in a straight line from column 2 to column 5 over 3 steps: with 10
        // and 13 at the ends, columns 3 and 4 expect 11 and 12. The 0.26 tolerance covers results
        // that land on the map's 0.5 steps.
        for (int r = 1; r <= 3; r++)
            for (int c = 2; c <= 5; c++)
                assertEquals(r + "," + c, before[r][2] + (before[r][5] - before[r][2]) * (c - 2) / 3, editor.values[r][c], 0.26);
        // A cell outside the block is checked exactly, to show the fill stayed inside the
        // selection.
        assertEquals(before[0][3], editor.values[0][3], 1e-9);
        press(editor.root, "\u21b6 Undo");
        assertArrayEquals(before, editor.values);
        // Each selected column: between its cells in rows 1 and 3.
        press(editor.root, "Line cols");
        // Row 2 is the only row between rows 1 and 3, so it expects their average.
        for (int c = 2; c <= 5; c++)
            assertEquals("2," + c, (before[1][c] + before[3][c]) / 2, editor.values[2][c], 0.26);
        // Undone before Set, so the typed value fills the original grid.
        press(editor.root, "\u21b6 Undo");

        press(editor.root, "Set");
        // A non-numeric entry closes the dialog with only a status message and no change to the
        // values.
        axisValue("x");
        assertEquals("Not a number", editor.statusView.getText().toString());
        press(editor.root, "Set");
        firstEdit(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setText("42.5");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Checks all 64 cells: each inside rows 1 to 3 and columns 2 to 5 holds 42.5, and each
        // outside equals the snapshot exactly.
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++)
                assertEquals(r + "," + c, r >= 1 && r <= 3 && c >= 2 && c <= 5 ? 42.5 : before[r][c], editor.values[r][c], 1e-9);
        // 3 rows times 4 columns gives the 12 cells the status line reports first.
        assertTrue(editor.statusView.getText().toString(), editor.statusView.getText().toString().startsWith("12 cells"));
        press(editor.root, "\u21b6 Undo");
        assertArrayEquals(before, editor.values);
        // A new selection shows itself in the status line again, in place of the last message.
        tapCell(editor.grid, 0, 0);
        // A new one-cell selection puts "1 cell ·" and its details back in place of the Undo
        // message.
        assertTrue(editor.statusView.getText().toString(), editor.statusView.getText().toString().startsWith("1 cell \u00b7 "));
    }

    @Test
    public void flipAllTurnsEveryMapWithTheseAxes() throws Exception {
        MainActivity activity = start(false);
        MapEditor editor = openVeMap(activity);
        // Flip all swaps the drawn rows and columns of this map and of the maps on the same axes.
        press(editor.root, "Flip all");
        // Rows are drawn as columns: a tap on the drawn row 1, column 2 is the map's row 2, column 1.
        tapCell(editor.grid, 1, 2);
        assertEquals(2, editor.selRowStart);
        assertEquals(1, editor.selColStart);
        press(editor.root, "\u2715");
        // The ignition map sits on the same axes, so it opens flipped too.
        findByText(activity.getTunePage().root, "Ignition advance").performClick();
        idle();
        MapEditor ignition = heatmap(ShadowDialog.getLatestDialog().getWindow().getDecorView()).model;
        assertTrue(ignition.isTransposed());
        press(ignition.root, "\u2715");
        // The flag is shared by the maps on these axes, so the map opens flipped again; its own Flip undoes it.
        findByText(activity.getTunePage().root, "Volumetric efficiency").performClick();
        idle();
        MapEditor again = heatmap(ShadowDialog.getLatestDialog().getWindow().getDecorView()).model;
        assertTrue(again.isTransposed());
        press(again.root, "Flip");
        assertTrue(!again.isTransposed());
        // Flip turns only this editor: the first press unflips it and this one flips it again, so
        // the Flip all that follows turns the shared flag off.
        press(again.root, "Flip");
        press(again.root, "Flip all");
        assertTrue(!again.isTransposed());
    }

    @Test
    public void linksDoneKeepsTheEditedCells() throws Exception {
        MainActivity activity = start(false);
        MapEditor editor = openVeMap(activity);
        // Selects rows 1 to 2 and columns 2 to 3, four cells in all.
        dragSelect(editor.grid, 1, 2, 2, 3);
        press(editor.root, "Set");
        // One Set fills all four cells with 50 and counts as one edit, as the status line's "1
        // edits" shows.
        axisValue("50");
        press(editor.root, "Links");
        // The positive button of the Links dialog must leave the cells edited before it opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        for (int r = 1; r <= 2; r++)
            for (int c = 2; c <= 3; c++)
                assertEquals(r + "," + c, 50.0, editor.values[r][c], 1e-9);
        assertEquals("4 cells \u00b7 1 edits", editor.statusView.getText().toString());
    }

    /** A long press on one cell and a drag to another selects the block between them. */
    static void dragSelect(HeatmapView grid, int row0, int col0, int row1, int col1) {
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(event(grid, down, MotionEvent.ACTION_DOWN, row0, col0));
        // A second on the looper lets the long press register before the move, as in the
        // long-press test above.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A single move straight to the far corner is enough, because the block spans from the
        // down cell to this one.
        grid.dispatchTouchEvent(event(grid, down, MotionEvent.ACTION_MOVE, row1, col1));
        grid.dispatchTouchEvent(event(grid, down, MotionEvent.ACTION_UP, row1, col1));
        idle();
    }

    /** Types into the front value dialog (an axis value or a cell value) and taps OK. */
    private static void axisValue(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        firstEdit(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search of the view tree that returns the first EditText found, or null if there
     * is none.
     */
    private static EditText firstEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        // The instanceof check in the loop condition makes a view that isn't a group skip the loop
        // and return null.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            EditText e = firstEdit(((android.view.ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Taps the view that shows text, as a person can: only when it is on screen and enabled. */
    static void press(View root, String text) {
        View v = findByText(root, text);
        // The text is the failure message, so a failed check names the button that was missing,
        // hidden or disabled.
        assertTrue(text, v != null && v.isShown() && v.isEnabled());
        v.performClick();
        idle();
    }

    /** A single tap on a cell of the grid; the next tap comes later than a double tap would. */
    static void tapCell(HeatmapView grid, int row, int col) {
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(event(grid, down, MotionEvent.ACTION_DOWN, row, col));
        grid.dispatchTouchEvent(event(grid, down, MotionEvent.ACTION_UP, row, col));
        // 400 ms on the looper runs pending tap callbacks and puts the next tap outside Android's
        // double-tap window.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    static MotionEvent event(HeatmapView grid, long down, int action, int row, int col) {
        // Aims at the centre of a cell: header width plus offsetX plus cellWidth times (col +
        // 0.5). With a 40 px header, offset 0 and 60 px cells, column 2 gives x = 40 + 150 = 190.
        // y is worked out the same way from the row.
        float x = grid.headerWidth() + grid.offsetX + grid.cellWidth() * (col + 0.5f);
        float y = grid.headerHeight() + grid.offsetY + grid.cellHeight() * (row + 0.5f);
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }
}
