/*
 * Draws a grid of rectangles filling the view, one per cell. Each cell's value is normalised
 * against the range of all non-NaN values, then mapped onto a four-stop colour ramp by linear
 * interpolation between neighbouring stops. If there is no usable range, a position-based gradient
 * is drawn instead.
 */
package com.zalrelia.pages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Cell heat-map of [matrix], coloured from its lowest to its highest value;
 * without data a 6×8 diagonal gradient is drawn.
 */
public final class HeatMapView extends View {

    public final double[][] matrix;
    public final Paint p = new Paint();

    public HeatMapView(Context c, double[][] matrix) {
        super(c);
        this.matrix = matrix;
    }

    @Override
    public final void onDraw(Canvas c) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
        final double[][] m = matrix;
        // Size rules: a null matrix gives 6 rows and 8 columns. Otherwise the row count is
        // m.length, and the first row's length sets the column count for every row; a null first
        // row gives 8 columns. An empty matrix gives zero rows, so nothing is drawn.
        final int rows = m == null ? 6 : m.length;
        int firstLen;
        if (m == null) {
            firstLen = 0;
        } else {
            firstLen = ((m.length == 0) ? null : m[0]) != null ? ((m.length == 0) ? null : m[0]).length : 8;
        }
        final int cols = m == null ? 8 : firstLen;
        // Value range over all cells, ignoring NaN.
        double lo = Double.MAX_VALUE;
        double hi = -Double.MAX_VALUE;
        if (m != null) {
            for (double[] row : m) {
                if (row == null) {
                    continue;
                }
                for (double v : row) {
                    if (!Double.isNaN(v)) {
                        lo = Math.min(lo, v);
                        hi = Math.max(hi, v);
                    }
                }
            }
        }
        final float w = (float) getWidth() / cols;
        final float h = (float) getHeight() / rows;
        for (int r = 0; r < rows; r++) {
            for (int c2 = 0; c2 < cols; c2++) {
                final float t;
                // Values are normalised only when the row exists and hi > lo. If all values are
                // equal or NaN, the fallback gradient (r + c2) / (rows + cols) is used.
                if (m != null && m[r] != null && hi > lo) {
                    t = (float) ((m[r][c2] - lo) / (hi - lo));
                } else {
                    t = (float) (r + c2) / (rows + cols);
                }
                final int[] stops = new int[]{Color.parseColor("#1E3A8A"), Color.parseColor("#0E7490"), Color.parseColor("#B45309"), Color.parseColor("#B91C1C")};
                // Three equal segments lie between the four stops. A clamped value of 0.5 gives
                // scaled 1.5, so idx is 1 and f is 0.5: halfway between the second and third
                // stops.
                final float scaled = n.o.e(t, 0f, 1f) * 3;
                final int lowIdx = (int) scaled;
                // A value of 1 gives scaled 3. Capping idx at 2 with f = 1 lands exactly on the
                // last stop instead of reading past the array.
                final int idx = lowIdx > 2 ? 2 : lowIdx;
                final float f = scaled - idx;
                final int ca = stops[idx]; final int cb = stops[idx + 1];
                final int color = Color.rgb(
                        (int) (Color.red(ca) + (Color.red(cb) - Color.red(ca)) * f),
                        (int) (Color.green(ca) + (Color.green(cb) - Color.green(ca)) * f),
                        (int) (Color.blue(ca) + (Color.blue(cb) - Color.blue(ca)) * f));
                p.setColor(color);
                // Trimming 0.8 px from the right and bottom edges leaves a thin gap between cells.
                c.drawRect(c2 * w, r * h, (c2 + 1) * w - 0.8f, (r + 1) * h - 0.8f, p);
            }
        }
    }
}
