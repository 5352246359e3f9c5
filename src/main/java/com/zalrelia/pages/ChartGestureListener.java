/*
 * Turns touch gestures on a heatmap grid into panning, flinging, zoom reset and cell selection.
 * Scroll and fling move the view's offsetX/offsetY within the bounds set by clampOffset and
 * clampedOffset, and a touch-down stops any fling still running on the view's scroller. A long
 * press on a data cell sets the view's selecting flag; while it or moved is set, scroll and fling
 * return false and no longer pan the grid. Taps and long presses write anchor and cursor
 * row/column into a MapEditor and then call refresh so the new selection is drawn.
 */
package com.zalrelia.pages;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final HeatmapView view;
    public final MapEditor selection;

    public ChartGestureListener(HeatmapView heatmapView, MapEditor mapEditor) {
        this.view = heatmapView;
        this.selection = mapEditor;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        MapEditor mapEditor = this.selection;
        int zoomLimit = MapEditor.zoomLimit;
        // A double tap resets zoom through the editor wherever it lands, and the event is
        // consumed.
        mapEditor.resetZoom();
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent motionEvent) {
        // Halting the scroller where it is makes a touch during a fling grab the grid at its
        // current position instead of letting it coast on.
        this.view.scroller.forceFinished(true);
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        HeatmapView heatmapView = this.view;
        // No fling during a drag selection or while moved is set; returning false leaves the event
        // unconsumed.
        if (heatmapView.selecting || heatmapView.moved) {
            return false;
        }
        // clampedOffset supplies the lowest offsets in its a and b fields and 0 is passed as the
        // highest, so the fling stays in that range; the velocity keeps its sign, matching
        // onScroll's direction.
        d.b_2 clampedOffset = heatmapView.clampedOffset();
        float floatValue = ((Number) clampedOffset.a).floatValue();
        float floatValue2 = ((Number) clampedOffset.b).floatValue();
        this.view.scroller.fling((int) heatmapView.offsetX, (int) heatmapView.offsetY, (int) f, (int) f2, (int) floatValue, 0, (int) floatValue2, 0);
        this.view.postInvalidateOnAnimation();
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final void onLongPress(MotionEvent motionEvent) {
        HeatmapView heatmapView = this.view;
        if (heatmapView.moved) {
            return;
        }
        d.b_2 cellAt = heatmapView.cellAt(motionEvent.getX(), motionEvent.getY());
        if (cellAt == null) {
            return;
        }
        int intValue = ((Number) cellAt.a).intValue();
        int intValue2 = ((Number) cellAt.b).intValue();
        MapEditor mapEditor = this.selection;
        // a header cell (-1) selects a whole column or row; a data cell starts a drag selection
        if (intValue == -1 && intValue2 >= 0) {
            this.view.performHapticFeedback(0);
            MapEditor.extendSelection(this.selection, "x", ((Number) cellAt.b).intValue());
        } else if (((Number) cellAt.b).intValue() == -1 && ((Number) cellAt.a).intValue() >= 0) {
            this.view.performHapticFeedback(0);
            MapEditor.extendSelection(this.selection, "y", ((Number) cellAt.a).intValue());
        } else {
            // The corner (-1, -1) and any other negative index end here without selecting
            // anything.
            if (((Number) cellAt.a).intValue() < 0 || ((Number) cellAt.b).intValue() < 0) {
                return;
            }
            // Anchor and cursor start on the same cell, with b as column and a as row: a press on
            // row 2, column 5 sets anchorRow = cursorRow = 2 and anchorCol = cursorCol = 5.
            mapEditor.anchorCol = ((Number) cellAt.b).intValue();
            mapEditor.anchorRow = ((Number) cellAt.a).intValue();
            mapEditor.cursorCol = ((Number) cellAt.b).intValue();
            mapEditor.cursorRow = ((Number) cellAt.a).intValue();
            // From here onScroll and onFling return false until selecting is cleared.
            this.view.selecting = true;
            this.view.performHapticFeedback(0);
            mapEditor.refresh();
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        HeatmapView heatmapView = this.view;
        if (heatmapView.selecting || heatmapView.moved) {
            return false;
        }
        // Scroll distances are previous minus current position, so subtracting them moves the grid
        // with the finger; clampOffset then pulls the offsets back into range.
        heatmapView.offsetX -= f;
        heatmapView.offsetY -= f2;
        heatmapView.clampOffset();
        this.view.invalidate();
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        HeatmapView heatmapView = this.view;
        // Unlike onLongPress, this writes into the view's model rather than the listener's
        // selection field.
        MapEditor mapEditor = heatmapView.model;
        if (heatmapView.minimapRect.contains(x, y) && heatmapView.minimapVisible) {
            return true;
        }
        d.b_2 cellAt = heatmapView.cellAt(x, y);
        if (cellAt != null) {
            // cellAt gives (row, column) of the map: intValue is the column, intValue2 the row.
            int intValue = ((Number) cellAt.b).intValue();
            int intValue2 = ((Number) cellAt.a).intValue();
            // The header corner selects the whole grid: with 20 columns and 16 rows the selection
            // runs from column 0, row 0 to column 19, row 15.
            if (intValue == -1 && intValue2 == -1) {
                mapEditor.anchorCol = 0;
                mapEditor.cursorCol = mapEditor.grid.columnCount() - 1;
                mapEditor.anchorRow = 0;
                mapEditor.cursorRow = mapEditor.grid.rowCount() - 1;
            } else if (intValue == -1) {
                mapEditor.anchorCol = 0;
                mapEditor.cursorCol = mapEditor.grid.columnCount() - 1;
                mapEditor.anchorRow = intValue2;
                mapEditor.cursorRow = intValue2;
            } else if (intValue2 == -1) {
                mapEditor.anchorRow = 0;
                mapEditor.cursorRow = mapEditor.grid.rowCount() - 1;
                mapEditor.anchorCol = intValue;
                mapEditor.cursorCol = intValue;
            } else {
                mapEditor.anchorCol = intValue;
                mapEditor.anchorRow = intValue2;
                mapEditor.cursorCol = intValue;
                mapEditor.cursorRow = intValue2;
            }
            mapEditor.refresh();
        }
        return true;
    }
}
