/*
 * Draws a table of numbers from a MapEditor as a grid of colored cells, with header bars, a
 * selection box, an optional live-position trail and a corner minimap. All geometry comes from
 * zoom, which scales every header and cell size, and from offsetX/offsetY, the pixel shift of the
 * content. When the model is transposed, columnCount, rowCount, toPair and orientPoint swap axes.
 * Drawing then works in screen (row, column) order while the arrays are indexed in model order.
 * onTouchEvent gives each gesture to exactly one of four handlers, tried in order: a minimap drag,
 * then a selection drag with edge auto-scroll, and otherwise the pinch detector and the gesture
 * detector. minimapVisible is written during drawing and read during touch handling.
 */
package com.zalrelia.pages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import com.zalrelia.core.Channel;
import com.zalrelia.core.FrameRecorder;
import com.zalrelia.core.LiveFeed$Source;
import com.zalrelia.core.RunningStats;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.ThemeColors;

import java.util.List;

/**
 * Custom-drawn map table: every cell shows its value on a color ramp.
 * Pinch zoom, pan scroll, drag to box-select cells, a live position trail,
 * edge auto-scroll while selecting, and a minimap for big tables.
 */
public final class HeatmapView extends View {

    /**
     * Supplies sizes, values, baseline, parser results, labels and selection ranges. A selection
     * drag also writes selRow/selCol on it directly.
     */
    public final MapEditor model;
    /**
     * The three paints are reused for every draw. textPaint's size, typeface, color and alignment
     * are reset per cell, and the count badge puts alignment and size back afterwards.
     */
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for each cell and then for the selection box, so its contents are only meaningful
     * right after being set.
     */
    public final RectF cellRect = new RectF();

    /**
     * Multiplies every header and cell dimension below.
     */
    public float zoom = 1f;
    /**
     * Pixel shift of the grid relative to the header edges; scrolled content has negative offsets.
     */
    public float offsetX, offsetY;
    /**
     * Set by reset(); while true, onSizeChanged keeps the current zoom instead of refitting.
     */
    public boolean scaleLocked;
    public final OverScroller scroller;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    /**
     * While true, single-finger moves extend the selection and never reach gestureDetector;
     * cleared on ACTION_UP or ACTION_CANCEL.
     */
    public boolean selecting;
    /**
     * Reset to false on every ACTION_DOWN.
     */
    public boolean moved;

    /**
     * Recomputed on each drawMinimap call, so touch handling acts on the state of the last frame
     * drawn.
     */
    public boolean minimapVisible;
    /**
     * Decided once at ACTION_DOWN; the rest of that gesture then goes to the minimap branch.
     */
    public boolean draggingMinimap;
    public final RectF minimapRect = new RectF();

    /**
     * Both gesture listeners receive this view, so they can change zoom, offsets and selection
     * state directly.
     */
    public HeatmapView(MapEditor model, Context ctx) {
        super(ctx);
        this.model = model;
        textPaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setStyle(Paint.Style.STROKE);
        scroller = new OverScroller(ctx);

        scaleDetector = new ScaleGestureDetector(ctx, new PinchZoomListener(this));
        gestureDetector = new GestureDetector(ctx, new ChartGestureListener(this, model));
    }

    /** Swaps the axes of a live point when the table is shown transposed. */
    public static d.b_2 orientPoint(MapEditor model, d.b_2 point) {
        // Applies the same swap as toPair, so a live point lands on the cell drawn for it.
        return model.isTransposed() ? new d.b_2(point.b, point.a) : point;
    }

    /** Screen X of the center of a (possibly fractional) column position. */
    public static float cellCenterX(HeatmapView view, float cellWidth, double linearCol) {
        // Example: linearCol 2.0, cellWidth 100, headerWidth 100 and offsetX -50 give 2.5*100 + 50
        // = 300. Fractional positions fall between centers, which the trail relies on.
        return (float) ((linearCol + 0.5) * cellWidth + (view.headerWidth() + view.offsetX));
    }

    /** Screen Y of the center of a (possibly fractional) row position. */
    public static float cellCenterY(HeatmapView view, float cellHeight, double linearRow) {
        return (float) ((linearRow + 0.5) * cellHeight + (view.headerHeight() + view.offsetY));
    }

    /**
     * The header column uses the same dp(62) base as a cell, so both widths track zoom together.
     */
    public float headerWidth() { return model.factory.dp(62) * zoom; }
    public float headerHeight() { return model.factory.dp(30) * zoom; }
    public float cellWidth() { return model.factory.dp(62) * zoom; }
    public float cellHeight() { return model.factory.dp(36) * zoom; }

    /**
     * When transposed, model rows become screen columns.
     */
    public int columnCount() {
        return model.isTransposed() ? model.size.rows() : model.size.columns();
    }

    public int rowCount() {
        return model.isTransposed() ? model.size.columns() : model.size.rows();
    }

    /**
     * Takes screen (row, col) and returns the indices used for values[i][j], swapped when
     * transposed.
     */
    public d.b_2 toPair(int i, int j) {
        return model.isTransposed() ? new d.b_2(j, i) : new d.b_2(i, j);
    }

    /**
     * Runs once per frame while the scroller animates. postInvalidateOnAnimation keeps frames
     * coming until computeScrollOffset returns false.
     */
    @Override public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offsetX = scroller.getCurrX(); offsetY = scroller.getCurrY();
            clampOffset(); postInvalidateOnAnimation();
        }
    }

    public void clampOffset() {
        d.b_2 bounds = clampedOffset();
        float minX = ((Number) bounds.a).floatValue(); float minY = ((Number) bounds.b).floatValue();
        // Each offset is passed to n.o.e together with the lower value from clampedOffset and 0.
        offsetX = n.o.e(offsetX, minX, 0); offsetY = n.o.e(offsetY, minY, 0);
    }

    /**
     * Example: view width 1000, header 100, 15 columns of 100 give totalWidth 1600 and minX -600.
     * When the content is narrower than the view, minX stays 0.
     */
    public d.b_2 clampedOffset() {
        float totalWidth = headerWidth() + cellWidth() * columnCount();
        float totalHeight = headerHeight() + cellHeight() * rowCount();
        Float minX = Math.min(0, getWidth() - totalWidth);
        Float minY = Math.min(0, getHeight() - totalHeight);
        return new d.b_2(minX, minY);
    }

    /**
     * Locks the zoom so that later size changes keep this fitted zoom.
     */
    public void reset() {
        zoom = fitScale(); offsetX = 0; offsetY = 0; scaleLocked = true; invalidate();
    }

    /**
     * Before layout (width 0) this returns 0.5. The denominators use unscaled sizes; columnCount +
     * 1 counts the header column. Example: 9 columns with dp(62) at 124 px and width 1000 give
     * fitW = 1000 / 1240 ≈ 0.81.
     */
    public float fitScale() {
        if (getWidth() == 0) return 0.5f;
        float fitW = (float) getWidth() / ((columnCount() + 1) * model.factory.dp(62));
        float fitH = (float) getHeight() / (rowCount() * model.factory.dp(36) + model.factory.dp(30));
        return n.o.e(Math.min(fitW, fitH), 0.42f, 1f);
    }

    /**
     * Uses the same fit as fitScale but with 1.4 instead of 1 as the upper value, and only while
     * unlocked and non-empty. clampOffset runs on every size change because the view size moves
     * the lower offset values.
     */
    @Override public void onSizeChanged(int w, int h, int ow, int oh) {
        if (!scaleLocked && w > 0 && h > 0) {
            float fitW = (float) w / ((columnCount() + 1) * model.factory.dp(62));
            float fitH = (float) h / (rowCount() * model.factory.dp(36) + model.factory.dp(30));
            zoom = n.o.e(Math.min(fitW, fitH), 0.42f, 1.4f);
        }
        clampOffset();
    }

    /**
     * A point inside a header band yields -1 for that axis; a point past the last cell yields
     * null. Example: header 100, offsetX -250, cellWidth 100, x = 180 gives floor(330/100) = 3.
     * The result is in model order via toPair.
     */
    public d.b_2 cellAt(float x, float y) {
        int col = x < headerWidth() ? -1
            : (int) Math.floor((x - headerWidth() - offsetX) / cellWidth());
        int row = y < headerHeight() ? -1
            : (int) Math.floor((y - headerHeight() - offsetY) / cellHeight());
        if (col >= columnCount() || row >= rowCount()) return null;
        return toPair(row, col);
    }

    /**
     * Drawing order matters: the cells come first, then the selection and the trail. The headers
     * are drawn after them so that scrolled cells are hidden beneath, and the minimap goes last,
     * on top.
     */
    @Override public void onDraw(Canvas cv) {
        cv.drawColor(ThemeColors.surfaceDeep);
        // Once parserReady is set, each cell shows a RunningStats entry from parser.state instead
        // of values.
        app.tasks.FormulaParser parser = model.parserReady ? model.parser : null;

        double[][] values = model.values;
        double[][] baseline = model.baseline;
        // If every value is NaN, max > min stays false and each cell is given position 0.5.
        // deltaMax is only filled in the non-parser branch.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, deltaMax = 0;
        if (parser != null) {
            // Scans every cell in model orientation, not just the visible ones, so colors don't
            // shift while scrolling.
            for (int row = 0; row < model.size.rows(); row++) for (int col = 0; col < model.size.columns(); col++) {
                double v = MapEditor.value(model, ((RunningStats[][]) parser.state)[row][col]);
                if (!Double.isNaN(v)) { min = Math.min(min, v); max = Math.max(max, v); }
            }
        } else {
            for (int row = 0; row < model.size.rows(); row++) for (int col = 0; col < model.size.columns(); col++) {
                double v = values[row][col];
                if (!Double.isNaN(v)) { min = Math.min(min, v); max = Math.max(max, v); }
                // deltaMax is the largest absolute difference from the baseline, skipping NaN
                // differences; diff-mode alpha is scaled against it.
                if (!Double.isNaN(v - baseline[row][col])) deltaMax = Math.max(deltaMax, Math.abs(v - baseline[row][col]));
            }
        }

        float cellWidth = cellWidth(); float cellHeight = cellHeight();
        // Capping at cellWidth / 3.3 keeps labels inside narrow cells at low zoom.
        textPaint.setTextSize(Math.min(model.factory.dp(13) * n.o.e(zoom, 0.75f, 1.6f), cellWidth / 3.3f));

        // Only the visible cells are drawn. Example: offsetX -250 and cellWidth 100 give startCol
        // 2. A width of 1000 then gives endCol = 2 + 10 + 1 = 13, capped at the last column; the
        // +1 covers a partly visible cell.
        int startCol = Math.max(0, (int) Math.floor(-offsetX / cellWidth));
        int endCol = Math.min(columnCount() - 1, startCol + (int) (getWidth() / cellWidth) + 1);
        int startRow = Math.max(0, (int) Math.floor(-offsetY / cellHeight));
        int endRow = Math.min(rowCount() - 1, startRow + (int) (getHeight() / cellHeight) + 1);

        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                // Screen row/col place the rectangle; i/j index the model arrays.
                d.b_2 idx = toPair(row, col);
                int i = ((Number) idx.a).intValue(); int j = ((Number) idx.b).intValue();
                float left = headerWidth() + offsetX + col * cellWidth;
                float top = headerHeight() + offsetY + row * cellHeight;
                // The 1 px inset leaves a visible gap between neighboring cells.
                cellRect.set(left + 1, top + 1, left + cellWidth - 1, top + cellHeight - 1);
                if (parser != null) {
                    RunningStats stats = ((RunningStats[][]) parser.state)[i][j];
                    double v = MapEditor.value(model, stats);
                    // NaN cells get a fixed dark fill; other cells pass their position between min
                    // and max, in the range 0 to 1, to colorFor.
                    fillPaint.setColor(Double.isNaN(v) ? 0xFF22262D
                        : MapEditor.colorFor(model, max > min ? (float) ((v - min) / (max - min)) : 0.5f));
                    cv.drawRect(cellRect, fillPaint);
                    textPaint.setTypeface(GaugeFonts.labelFont);
                    textPaint.setColor(Double.isNaN(v) ? 0xFF5B6370 : 0xFFFFFFFF);
                    String text;
                    if (Double.isNaN(v)) {
                        text = "·";
                    } else {
                        int decimals;
                        // COUNT values are shown as whole numbers. Otherwise the decimals come
                        // from the channel at the selected row/column, the same for every cell,
                        // with 2 used when there is no channel.
                        if (model.stat() == MapEditor$Stat.COUNT) {
                            decimals = 0;
                        } else {
                            Channel channel = model.channelAt(model.selectedRow(), model.selectedColumn);
                            decimals = channel != null ? n.o.f(channel.decimals, 0, 3) : 2;
                        }
                        text = MapEditor.format(v, decimals);
                    }
                    cv.drawText(text,
                        left + cellWidth / 2, top + cellHeight / 2 + textPaint.getTextSize() * 0.36f, textPaint);
                    // The sample-count badge is skipped for COUNT, where the main value already is
                    // the count, and below zoom 0.6. Size and alignment are restored because later
                    // cells assume CENTER and the base size.
                    if (stats.count > 0 && model.stat() != MapEditor$Stat.COUNT && zoom > 0.6f) {
                        float size = textPaint.getTextSize();
                        textPaint.setTextSize(size * 0.55f);
                        textPaint.setColor(0xB3FFFFFF);
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                        cv.drawText(String.valueOf(stats.count), left + cellWidth - model.factory.dp(3) * zoom, top + cellHeight - model.factory.dp(3) * zoom, textPaint);
                        textPaint.setTextAlign(Paint.Align.CENTER); textPaint.setTextSize(size);
                    }
                    continue;
                }
                double v = values[i][j]; double base = baseline[i][j];
                // In diff mode, a difference under 1e-9 is neutral; increases and decreases use
                // two RGB values. Alpha is 90 + 160·|diff|/deltaMax, at most 255; half of deltaMax
                // gives 170. The 1e-9 floor avoids dividing by zero.
                fillPaint.setColor(model.diffMode
                    ? Math.abs(v - base) < 1e-9 ? 0xFF2A2F38
                        : v > base
                            ? (0x00E5484D | ((int) Math.min(255, 90 + 160.0 * Math.abs(v - base) / Math.max(deltaMax, 1e-9))) << 24)
                            : (0x003E8EF7 | ((int) Math.min(255, 90 + 160.0 * Math.abs(v - base) / Math.max(deltaMax, 1e-9))) << 24)
                    : MapEditor.colorFor(model, max > min ? (float) ((v - min) / (max - min)) : 0.5f));
                cv.drawRect(cellRect, fillPaint);
                // Highlighted cells get a different typeface and, outside diff mode, a corner dot.
                boolean highlighted = model.isHighlighted(i, j);
                textPaint.setTypeface(highlighted ? GaugeFonts.unitFont : GaugeFonts.labelFont);
                textPaint.setColor(0xFFFFFFFF);
                String label = model.diffMode
                    ? (Math.abs(v - base) < 1e-9 ? "·" : (v > base ? "+" : "") + MapEditor.format(v - base, model.precision))
                    : MapEditor.format(v, model.precision);
                cv.drawText(label, left + cellWidth / 2,
                    top + cellHeight / 2 + textPaint.getTextSize() * 0.36f, textPaint);
                if (highlighted && !model.diffMode) {
                    fillPaint.setColor(0xFFFFD21A);
                    cv.drawCircle(left + cellWidth - model.factory.dp(6) * zoom,
                        top + model.factory.dp(6) * zoom, model.factory.dp(3) * zoom, fillPaint);
                }
            }
        }

        // The model's x/y ranges are swapped when transposed so the box follows the drawn axes.
        t.b_2 columnRange = model.isTransposed() ? model.yRange() : model.xRange();
        t.b_2 rowRange = model.isTransposed() ? model.xRange() : model.yRange();
        float selLeft = headerWidth() + offsetX + columnRange.a * cellWidth;
        float selTop = headerHeight() + offsetY + rowRange.a * cellHeight;
        cellRect.set(selLeft, selTop,
            selLeft + e.q_2.C0(columnRange) * cellWidth,
            selTop + e.q_2.C0(rowRange) * cellHeight);
        // A translucent fill first, then an opaque outline on the same rectangle.
        fillPaint.setColor(0x33FFFFFF); cv.drawRect(cellRect, fillPaint);
        strokePaint.setColor(0xFFFFFFFF); strokePaint.setStrokeWidth(model.factory.dpf(2.5f));
        cv.drawRect(cellRect, strokePaint);

        // The trail is drawn only when live mode is on, the trail has points and a feed source is
        // set. The clip keeps it within the cell area, and restoreToCount removes the clip.
        if (model.liveEnabled && !model.liveTrail.isEmpty()
                && FrameRecorder.source != LiveFeed$Source.NONE) {
            int check = cv.save();
            cv.clipRect(headerWidth(), headerHeight(), getWidth(), getHeight());
            int trailLength = model.liveTrail.c;
            strokePaint.setStrokeWidth(model.factory.dpf(2.5f));
            for (int t = 1; t < trailLength; t++) {
                d.b_2 before = orientPoint(model, (d.b_2) model.liveTrail.get(t - 1));
                double fromCellX = ((Number) before.a).doubleValue(), fromCellY = ((Number) before.b).doubleValue();
                d.b_2 after = orientPoint(model, (d.b_2) model.liveTrail.get(t));
                double toCellX = ((Number) after.a).doubleValue(), toCellY = ((Number) after.b).doubleValue();
                // older trail segments fade out
                int alpha = t * 160 / trailLength + 40;
                if (alpha > 255) alpha = 255;
                strokePaint.setColor(0xFFFFFF | alpha << 24);
                cv.drawLine(cellCenterX(this, cellWidth, fromCellX), cellCenterY(this, cellHeight, fromCellY),
                    cellCenterX(this, cellWidth, toCellX), cellCenterY(this, cellHeight, toCellY), strokePaint);
            }
            // The cell outline snaps to the rounded position, while the dot sits at the exact
            // fractional point.
            d.b_2 current = orientPoint(model, (d.b_2) model.liveTrail.last());
            double cellX = ((Number) current.a).doubleValue(), cellY = ((Number) current.b).doubleValue();
            int curRow = n.o.f((int) Math.round(cellY), 0, rowCount() - 1);
            int curCol = n.o.f((int) Math.round(cellX), 0, columnCount() - 1);
            float dotLeft = headerWidth() + offsetX + curCol * cellWidth;
            float dotTop = headerHeight() + offsetY + curRow * cellHeight;
            strokePaint.setColor(0xFF22D3EE); strokePaint.setStrokeWidth(model.factory.dpf(3));
            cv.drawRect(dotLeft + 2, dotTop + 2, dotLeft + cellWidth - 2, dotTop + cellHeight - 2, strokePaint);
            // The dot is drawn as three circles: a dark halo 2 dp wider, a white disc and an
            // accent center.
            float dotR = model.factory.dpf(7) * n.o.e(zoom, 0.7f, 1.3f);
            fillPaint.setColor(0x66000000); cv.drawCircle(cellCenterX(this, cellWidth, cellX), cellCenterY(this, cellHeight, cellY), dotR + model.factory.dpf(2), fillPaint);
            fillPaint.setColor(0xFFFFFFFF); cv.drawCircle(cellCenterX(this, cellWidth, cellX), cellCenterY(this, cellHeight, cellY), dotR, fillPaint);
            fillPaint.setColor(ThemeColors.secondaryOrange);
            cv.drawCircle(cellCenterX(this, cellWidth, cellX), cellCenterY(this, cellHeight, cellY), dotR * 0.55f, fillPaint);
            cv.restoreToCount(check);
        }

        // The header bars span the full width and height and cover any cells scrolled beneath
        // them.
        textPaint.setTypeface(GaugeFonts.titleFont);
        textPaint.setTextSize(Math.min(model.factory.dp(12) * n.o.e(zoom, 0.75f, 1.5f), cellWidth / 3.3f));
        fillPaint.setColor(ThemeColors.surfaceRaised);
        cv.drawRect(0, 0, getWidth(), headerHeight(), fillPaint);
        cv.drawRect(0, 0, headerWidth(), getHeight(), fillPaint);
        List<String> columnLabels = model.isTransposed() ? model.colLabels : model.rowLabels;
        List<String> rowLabels = model.isTransposed() ? model.rowLabels : model.colLabels;
        for (int col = startCol; col <= endCol; col++) {
            float left = headerWidth() + offsetX + col * cellWidth;
            // Columns lying wholly behind the header column are skipped.
            if (left + cellWidth < headerWidth()) continue;
            // Header color priority: a column inside the selected range is orange, else red if
            // isAlert, else blue. The axis name passed to isAlert swaps with transposition.
            textPaint.setColor(col <= columnRange.b && columnRange.a <= col ? ThemeColors.secondaryOrange
                : model.isAlert(col, model.isTransposed() ? "y" : "x") ? ThemeColors.alertRed : ThemeColors.accentBlue);
            // A missing label falls back to the index.
            String label = col >= 0 && col < columnLabels.size() ? columnLabels.get(col) : String.valueOf(col);
            cv.drawText(label, left + cellWidth / 2, headerHeight() / 2 + textPaint.getTextSize() * 0.36f, textPaint);
        }
        for (int row = startRow; row <= endRow; row++) {
            float top = headerHeight() + offsetY + row * cellHeight;
            if (top + cellHeight < headerHeight()) continue;
            textPaint.setColor(row <= rowRange.b && rowRange.a <= row ? ThemeColors.secondaryOrange
                : model.isAlert(row, model.isTransposed() ? "x" : "y") ? ThemeColors.alertRed : ThemeColors.accentBlue);
            String label = row >= 0 && row < rowLabels.size() ? rowLabels.get(row) : String.valueOf(row);
            cv.drawText(label, headerWidth() / 2, top + cellHeight / 2 + textPaint.getTextSize() * 0.36f, textPaint);
        }
        // The corner is painted last so that neither bar's labels show through it.
        fillPaint.setColor(ThemeColors.surfaceRaised);
        cv.drawRect(0, 0, headerWidth(), headerHeight(), fillPaint);
        textPaint.setColor(ThemeColors.textSecondary);
        textPaint.setTextSize(model.factory.dp(10) * n.o.e(zoom, 0.8f, 1.3f));
        cv.drawText("all", headerWidth() / 2, headerHeight() / 2 + textPaint.getTextSize() * 0.36f, textPaint);
        drawMinimap(cv);
    }

    /** Corner minimap of the whole table with the visible area outlined. */
    private void drawMinimap(Canvas cv) {
        // Shown only when the content exceeds the space beside the headers by more than 2 px on
        // either axis.
        float contentWidth = cellWidth() * columnCount();
        float contentHeight = cellHeight() * rowCount();
        float viewWidth = getWidth() - headerWidth();
        float viewHeight = getHeight() - headerHeight();
        minimapVisible = contentWidth > viewWidth + 2
            || contentHeight > viewHeight + 2;
        if (!minimapVisible) return;

        // The map is dp(70) wide, with a height that follows the row/column ratio, and sits dp(8)
        // from the bottom-right corner.
        float mapSize = model.factory.dp(70);
        float miniHeight = n.o.e(mapSize * rowCount() / columnCount(),
            model.factory.dp(30), model.factory.dp(62));
        minimapRect.set(getWidth() - mapSize - model.factory.dp(8),
            getHeight() - miniHeight - model.factory.dp(8),
            getWidth() - model.factory.dp(8), getHeight() - model.factory.dp(8));
        fillPaint.setColor(0xD0101216);
        cv.drawRoundRect(minimapRect.left - 3, minimapRect.top - 3, minimapRect.right + 3,
            minimapRect.bottom + 3, 6, 6, fillPaint);

        // The layer alpha of 200 draws the mini-cells at about 78% opacity.
        int save = cv.saveLayerAlpha(minimapRect.left, minimapRect.top,
            minimapRect.right, minimapRect.bottom, 200);
        // Min and max are taken over every model value, visible or not.
        double[][] values = model.values;
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double[] row : values) for (double v : row) {
            if (!Double.isNaN(v)) { min = Math.min(min, v); max = Math.max(max, v); }
        }
        float cw = minimapRect.width() / columnCount();
        float ch = minimapRect.height() / rowCount();
        for (int row = 0; row < rowCount(); row++) for (int col = 0; col < columnCount(); col++) {
            d.b_2 idx = toPair(row, col);
            int i = ((Number) idx.a).intValue(); int j = ((Number) idx.b).intValue();
            fillPaint.setColor(MapEditor.colorFor(model, max > min
                ? (float) ((values[i][j] - min) / (max - min)) : 0.5f));
            cv.drawRect(minimapRect.left + col * cw, minimapRect.top + row * ch,
                minimapRect.left + (col + 1) * cw, minimapRect.top + (row + 1) * ch, fillPaint);
        }
        // Viewport as fractions of the content. Example: offsetX -600, viewWidth 900, contentWidth
        // 1500 give left 0.4 and right 1.0.
        float left = n.o.e(-offsetX / contentWidth, 0, 1);
        float right = n.o.e((-offsetX + viewWidth) / contentWidth, 0, 1);
        float top = n.o.e(-offsetY / contentHeight, 0, 1);
        float bottom = n.o.e((-offsetY + viewHeight) / contentHeight, 0, 1);
        // The layer is restored before the outline so the outline is not faded.
        cv.restoreToCount(save);
        strokePaint.setColor(0xFFFFFFFF); strokePaint.setStrokeWidth(model.factory.dpf(1.5f));
        cv.drawRect(minimapRect.left + left * minimapRect.width(),
            minimapRect.top + top * minimapRect.height(),
            minimapRect.left + right * minimapRect.width(),
            minimapRect.top + bottom * minimapRect.height(), strokePaint);
    }

    /**
     * Returns true for every event, so this view keeps the whole gesture.
     */
    @Override public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            moved = false;
            // Whether a gesture drags the minimap is fixed at touch-down, using the minimap from
            // the last frame.
            draggingMinimap = minimapVisible && minimapRect.contains(e.getX(), e.getY());
        }
        if (draggingMinimap && e.getPointerCount() == 1) {
            // Centers the viewport on the touched point. Example: fx 0.5, contentWidth 2000 and
            // 800 px of space beside the header give offsetX = -(1000 - 400) = -600.
            float fx = n.o.e((e.getX() - minimapRect.left) / minimapRect.width(), 0, 1);
            float fy = n.o.e((e.getY() - minimapRect.top) / minimapRect.height(), 0, 1);
            float contentWidth = cellWidth() * columnCount();
            float contentHeight = cellHeight() * rowCount();
            offsetX = -(fx * contentWidth - (getWidth() - headerWidth()) / 2f);
            offsetY = -(fy * contentHeight - (getHeight() - headerHeight()) / 2f);
            clampOffset(); invalidate();
            // Returning here keeps the pinch and gesture detectors from seeing minimap drags.
            if (e.getActionMasked() == MotionEvent.ACTION_UP
                    || e.getActionMasked() == MotionEvent.ACTION_CANCEL) draggingMinimap = false;
            return true;
        }
        scaleDetector.onTouchEvent(e);
        if (selecting && e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getPointerCount() == 1) {
            // The finger is kept inside the cell area before hit-testing, so dragging over a
            // header or past an edge still selects edge cells. Math.max handles views smaller than
            // a header.
            float cx = n.o.e(e.getX(), headerWidth() + 1, Math.max(headerWidth() + 1, getWidth() - 1f));
            float cy = n.o.e(e.getY(), headerHeight() + 1, Math.max(headerHeight() + 1, getHeight() - 1f));
            d.b_2 cell = cellAt(cx, cy);
            // Model updates happen only when the finger enters a new valid cell, so
            // onSelectionChanged is not repeated within one cell.
            if (cell != null && ((Number) cell.a).intValue() >= 0 && ((Number) cell.b).intValue() >= 0
                    && (((Number) cell.a).intValue() != model.selRow || ((Number) cell.b).intValue() != model.selCol)) {
                model.selRow = ((Number) cell.a).intValue(); model.selCol = ((Number) cell.b).intValue(); model.onSelectionChanged();
            }
            // auto-scroll when the finger nears an edge
            int margin = model.factory.dp(28);
            boolean scrolled = false;
            // Each move near an edge shifts by a third of a cell. Moving back toward the start
            // happens only while the offset is negative, and its trigger zone is half the margin
            // wide, measured from the header edge.
            if (e.getX() > getWidth() - margin) { offsetX -= cellWidth() / 3; scrolled = true; }
            else if (e.getX() < headerWidth() + margin / 2 && offsetX < 0) {
                offsetX += cellWidth() / 3; scrolled = true;
            }
            if (e.getY() > getHeight() - margin) { offsetY -= cellHeight() / 3; scrolled = true; }
            else if (e.getY() < headerHeight() + margin / 2 && offsetY < 0) {
                offsetY += cellHeight() / 3; scrolled = true;
            }
            if (scrolled) { clampOffset(); invalidate(); }
            // Returning here stops a selection drag from also panning through gestureDetector.
            return true;
        }
        // The gesture detector is skipped during a pinch, so scroll and fling don't fight the
        // zoom.
        if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL)
            selecting = false;
        return true;
    }

}
