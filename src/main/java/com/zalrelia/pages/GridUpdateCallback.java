/*
 * A single callback type whose kind picks the branch, with each branch working on the MapEditor
 * owner. The branches throttle live frame redraws, queue scale operations in three modes, update
 * the step size, fill a smoothed copy of the selected grid cells, or load a log file through the
 * live page. Every branch returns Unit.INSTANCE.
 */
package com.zalrelia.pages;

import android.view.View;
import android.widget.TextView;

import com.zalrelia.core.FrameRecorder;
import com.zalrelia.core.GridModel;
import com.zalrelia.core.LiveFeed$Source;

import kotlin.Unit;

import lastXdf.IntSteps;

import selectedCategory.Callback;

import java.io.File;
import java.util.Map;

public final class GridUpdateCallback implements Callback {

    /**
     * Picks the branch in call: 0 handles frames, 1, 2 and 5 scale, 3 sets the step size, 4
     * smooths, and any other value loads a log file.
     */
    public final int kind;
    public final MapEditor owner;

    public GridUpdateCallback(MapEditor owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object call(Object value) {
        switch (kind) {
            case 0:
                {
                    MapEditor editor = owner;
                    Map frame = (Map) value;
                    long now = System.currentTimeMillis();
                    // throttle redraws to one per 50 ms; live traces still update in between
                    if (!frame.isEmpty() && now - editor.lastUpdateMillis < 50L) {
                        // The in-between trace update is posted only in live mode with no pending
                        // view, and only while FrameRecorder is enabled and reading the LIVE
                        // source.
                        if (editor.liveMode && editor.pendingView == null) {
                            LiveFeed$Source source = FrameRecorder.source;
                            if (source == LiveFeed$Source.LIVE && FrameRecorder.enabled) {
                                View grid = editor.gridView;
                                grid.post(new TraceUpdater(editor, frame, 1));
                            }
                        }
                    } else {
                        editor.lastUpdateMillis = now;
                        View grid = editor.gridView;
                        grid.post(new TraceUpdater(editor, frame, 0));
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    MapEditor editor = owner;
                    double factor = (Double) value;
                    // This uses mode 0; case 2 uses 2 and case 5 uses 1. All three run later
                    // through the editor, wrapped in the same LambdaAction kind.
                    ScaleOperator op = new ScaleOperator(factor, 0);
                    editor.runLater(new LambdaAction(editor, op, 16));
                    break;
                }
            case 2:
                {
                    MapEditor editor = owner;
                    double factor = (Double) value;
                    ScaleOperator op = new ScaleOperator(factor, 2);
                    editor.runLater(new LambdaAction(editor, op, 16));
                    break;
                }
            case 3:
                {
                    MapEditor editor = owner;
                    double newStep = (Double) value;
                    // A step of zero or less is ignored, so both step fields and the button text
                    // stay as they were.
                    if (newStep > 0.0) {
                        // Both the cell step and the offset step take the new value.
                        editor.stepSize = editor.offsetStep = newStep;
                        TextView stepView = editor.stepButton;
                        stepView.setText("Step ".concat(MapEditor.formatStep(newStep, editor.decimalsFor(newStep))));
                    }
                    return Unit.INSTANCE;
                }
            case 4:
                {
                    MapEditor editor = owner;
                    double[][] m = (double[][]) value;
                    // The row and column ranges are inclusive, and when start is greater than end
                    // the matching loop does not run.
                    IntSteps rows = editor.rowSteps();
                    GridModel gridModel = editor.gridModel;
                    int row = rows.start;
                    int lastRow = rows.end;
                    if (row <= lastRow) {
                        while (true) {
                            // The column range is fetched again for each row.
                            IntSteps cols = editor.colRange();
                            int col = cols.start;
                            int lastCol = cols.end;
                            if (col <= lastCol) {
                                while (true) {
                                    // 3x3 weighted average, the centre cell counting twice
                                    int divisor = 0;
                                    double smoothed = 0.0;
                                    for (int dr = -1; dr < 2; dr++) {
                                        for (int dc = -1; dc < 2; dc++) {
                                            int row2 = row + dr;
                                            int col2 = col + dc;
                                            // Neighbours outside the grid count toward neither the
                                            // sum nor the divisor. A corner cell therefore divides
                                            // by 5 (2 for itself plus 3 neighbours) and an
                                            // interior cell by 10.
                                            if (row2 >= 0 && row2 < gridModel.rowCount() && col2 >= 0
                                                    && col2 < gridModel.columnCount()) {
                                                smoothed = editor.gridValues[row2][col2] * (dr == 0 && dc == 0 ? 2 : 1)
                                                        + smoothed;
                                                divisor += dr == 0 && dc == 0 ? 2 : 1;
                                            }
                                        }
                                    }
                                    // Values are read from editor.gridValues and written into m,
                                    // so cells already smoothed in this pass do not feed their
                                    // neighbours unless m is that same array.
                                    m[row][col] = smoothed / divisor;
                                    if (col == lastCol) {
                                        break;
                                    }
                                    col++;
                                }
                            }
                            if (row == lastRow) {
                                break;
                            }
                            row++;
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 5:
                {
                    MapEditor editor = owner;
                    double factor = (Double) value;
                    ScaleOperator op = new ScaleOperator(factor, 1);
                    editor.runLater(new LambdaAction(editor, op, 16));
                    break;
                }
            default:
                {
                    MapEditor editor = owner;
                    File file = (File) value;
                    // The file goes to the live page together with a LambdaAction built from the
                    // editor and the same file.
                    editor.host.getLivePage().loadLogFile(file, new LambdaAction(editor, file, 17));
                    break;
                }
        }
        // Cases that break still return Unit.INSTANCE, the same as the cases that return early.
        return Unit.INSTANCE;
    }
}
