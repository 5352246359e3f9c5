/*
 * Writes a linear ramp into the grid passed to invoke over the editor's selected rows and columns.
 * Edge values are read from mapData, not from the target grid, so writes made during the loop
 * never change the endpoints used later.
 */
package com.zalrelia.pages;

import functions.ResultCallback;
import ranges.IndexRange;

/** Fills the selection with a straight line between its edge cells, per row or per column. */
public final class InterpolateFunction implements ResultCallback {
    public final boolean byRow;
    public final MapEditor table;

    public InterpolateFunction(boolean z, MapEditor mapEditor) { this.byRow = z; this.table = mapEditor; }

    @Override
    public final Object invoke(Object obj) {
        double[][] dArr = (double[][]) obj;
        MapEditor mapEditor = this.table;
        // byRow ramps across the columns within each selected row; otherwise the ramp runs down
        // the rows within each selected column.
        if (this.byRow) {
            IndexRange rows = mapEditor.rowRange();
            int intValue = rows.first;
            int intValue2 = rows.last;
            if (intValue <= intValue2) {
                while (true) {
                    double d = mapEditor.mapData[intValue][mapEditor.columnRange().first];
                    double d2 = mapEditor.mapData[intValue][mapEditor.columnRange().last];
                    // Example: columns 2 to 5 with edges 10 and 16 give span 3, so column 3 gets
                    // (16 - 10) * 1 / 3 + 10 = 12 and column 4 gets 14; the edge columns get back
                    // their own values.
                    int intValue3 = mapEditor.columnRange().last - mapEditor.columnRange().first;
                    IndexRange columns = mapEditor.columnRange();
                    int intValue4 = columns.first;
                    int intValue5 = columns.last;
                    if (intValue4 <= intValue5) {
                        while (true) {
                            dArr[intValue][intValue4] = (d2 - d) * (intValue4 - mapEditor.columnRange().first) / intValue3 + d;
                            // Stopping on equality before the increment keeps the index from
                            // stepping past last, even when last is Integer.MAX_VALUE.
                            if (intValue4 == intValue5) {
                                break;
                            }
                            intValue4++;
                        }
                    }
                    if (intValue == intValue2) {
                        break;
                    }
                    intValue++;
                }
            }
        } else {
            IndexRange columns = mapEditor.columnRange();
            int intValue6 = columns.first;
            int intValue7 = columns.last;
            if (intValue6 <= intValue7) {
                while (true) {
                    double d3 = mapEditor.mapData[mapEditor.rowRange().first][intValue6];
                    double d4 = mapEditor.mapData[mapEditor.rowRange().last][intValue6];
                    // Same computation as the row branch with rows and columns swapped; for
                    // example rows 0 to 2 with edges 4 and 8 put 6 in row 1.
                    int intValue8 = mapEditor.rowRange().last - mapEditor.rowRange().first;
                    IndexRange rows = mapEditor.rowRange();
                    int intValue9 = rows.first;
                    int intValue10 = rows.last;
                    if (intValue9 <= intValue10) {
                        while (true) {
                            dArr[intValue9][intValue6] = (d4 - d3) * (intValue9 - mapEditor.rowRange().first) / intValue8 + d3;
                            if (intValue9 == intValue10) {
                                break;
                            }
                            intValue9++;
                        }
                    }
                    if (intValue6 == intValue7) {
                        break;
                    }
                    intValue6++;
                }
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
