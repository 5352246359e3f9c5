/*
 * Draws a multi-lane X-Y chart of a binned TableAxis result and turns touches into bin selection
 * and X zoom. Each draw first runs layoutPlot, which sizes plotRect and, only when the result,
 * lane list or height changed, rebuilds every lane's Y ticks and the Y-label gutter width. onDraw
 * then paints, in order, the background, the X grid and labels, the lane Y grids, the raw points,
 * the per-bin mean lines, the selected-bin cursor and read-out, the lane name pills and the label
 * legend. The visible window viewLo..viewHi and selBin are the shared state: valueToX and xToValue
 * map through the window, while valueToY maps through each lane's AxisTicks. Touch handling also
 * runs layoutPlot first, then either selects a bin through selectAt or rescales the window through
 * setViewRange, and both of those call invalidate.
 */
package com.zalrelia.ui;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import app.tasks.FileActionConsumer;
import app.tasks.TextHelper;
import collections.ArrayLists;
import collections.CollectionUtils;
import collections.EmptyList;
import collections.JoinUtils;
import collections.ListUtils;
import com.zalrelia.MainActivity;
import com.zalrelia.core.AxisMath;
import com.zalrelia.core.BinAxis;
import com.zalrelia.core.LaneSeries;
import com.zalrelia.core.TableAxis;
import com.zalrelia.core.TuneUtil;
import functions.Callback;
import infoText.Pair;
import progressions.IntProgression;
import progressions.IntProgressionIterator;
import ranges.MathUtils;
import text.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An X-Y plot drawn as a stack of horizontal lanes on one shared X axis. Each
 * channel gets its own band with its own Y scale, value read-out and labels.
 *
 * All zoom and selection state is in X, bound to the bin axis of the result.
 * Tap or drag reads a bin; pinch zooms about the fingers; double-tap resets the zoom.
 */
@SuppressLint("ViewConstructor")
public final class LogXYView extends View {

    /**
     * Builds the six reusable paints once; later draw code only changes their colour, size and
     * alignment, so each draw step sets what it needs before use. The grid stroke is floored at 1
     * px, so at density 1.5 the value 0.6 × 1.5 = 0.9 becomes 1. The "tnum" font feature asks for
     * tabular figures, so numbers of equal length line up in width.
     */
    public LogXYView(MainActivity host) {
        super(host);
        density = getResources().getDisplayMetrics().density;
        setContentDescription("X-Y plot");
        Paint grid = new Paint();
        grid.setStrokeWidth(Math.max(1.0f, 0.6f * density));
        gridPaint = grid;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint points = new Paint(Paint.ANTI_ALIAS_FLAG);
        points.setStyle(Paint.Style.STROKE);
        points.setStrokeCap(Paint.Cap.ROUND);
        linePaint = points;
        Paint series = new Paint(Paint.ANTI_ALIAS_FLAG);
        series.setStyle(Paint.Style.STROKE);
        series.setStrokeCap(Paint.Cap.ROUND);
        series.setStrokeJoin(Paint.Join.ROUND);
        seriesPaint = series;
        Paint labels = new Paint(Paint.ANTI_ALIAS_FLAG);
        labels.setTypeface(GaugeFonts.numberFont);
        labels.setFontFeatureSettings("tnum");
        labelPaint = labels;
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTypeface(GaugeFonts.labelFont);
        textPaint = text;
    }

    // The rendered result, the X axis channel and the plotted lanes.
    public TableAxis result;
    /**
     * X channel: its label and unit form the bottom title, and its index field feeds the X decimal
     * count.
     */
    public MetricInfo xAxis;
    /**
     * Lanes in display order; lane i pairs with result.layers[i], and only the first min(lanes,
     * layers) are drawn. Each lane's decimals value is used as its drawing colour.
     */
    public List<MetricInfo> lanes = EmptyList.INSTANCE;

    // Visible X window, the selected bin and the X value of that bin.
    public double viewLo;
    /**
     * viewLo..viewHi is the visible X window in data units; setViewRange keeps it inside
     * fullLo..fullHi and at least minSpan wide.
     */
    public double viewHi = 1.0;
    /**
     * -1 means no selection; otherwise it is an index into the bin axis, also used directly to
     * index each layer's counts, means and modes.
     */
    public int selBin = -1;
    /**
     * X value of the selected bin from the bin axis's valueAt, or null when selBin is -1; selectAt
     * sets it together with selBin.
     */
    public Double selectedValue;
    // Captions for the empty states.
    public String noChannelsTitle = "Pick what to plot";
    public String noChannelsHint = "Tap Channels above to choose";
    public String noPointsTitle = "No points left";
    public String noPointsHint = "Nothing in this log matches the filters";
    public Callback onSelect;

    public final Paint gridPaint;
    public final Paint fillPaint;
    public final Paint linePaint;  // raw sample points
    public final Paint seriesPaint;  // per-bin mean lines
    public final Paint labelPaint;
    public final Paint textPaint;
    /**
     * Holds the vertical surface gradient shader, rebuilt in onDraw only when the view size
     * changes.
     */
    public final Paint backgroundPaint = new Paint();
    /**
     * View size the gradient and clipPath were last built for; -1 forces a build on the first
     * draw.
     */
    public int cachedHeight = -1;
    public int cachedWidth = -1;
    /**
     * Rounded-rectangle outline of the whole view with a 14 dp corner radius; every draw is
     * clipped to it.
     */
    public final Path clipPath = new Path();
    /**
     * Scratch path reused by drawSeries and reset at the start of each call.
     */
    public final Path linePath = new Path();
    /**
     * Scratch rectangle shared by the read-out chip, the lane pills and the legend chips, each of
     * which sets it before drawing.
     */
    public final RectF tmpRect = new RectF();

    /**
     * Data area in view pixels; left is the Y-label gutter width, and the bottom leaves room for
     * the X tick labels and the title strip.
     */
    public final RectF plotRect = new RectF();
    // Per-lane Y ticks, recomputed only when the layout inputs change.
    public List<AxisTicks> bins = EmptyList.INSTANCE;
    /**
     * Height of each lane band: the plot height split evenly over the lane count, with at least 1
     * lane counted.
     */
    public float laneHeight;
    /**
     * Width of the Y-label gutter; it is refreshed only when the layout key changes.
     */
    public float labelWidth;
    /**
     * Compared with equals, so a new key whose elements are equal one by one skips the tick
     * rebuild.
     */
    public List lastInputs;  // null until the first layout
    public final float density;

    /** Called with the selected bin index, or -1 when none is selected. */
    public void setOnSelect(Callback onSelect) {
        this.onSelect = onSelect;
    }

    /**
     * Current gesture: READ from a first finger down, PINCH once a second finger lands, and NONE
     * after up, cancel or the end of a pinch.
     */
    public LogXYView$Mode touchMode = LogXYView$Mode.NONE;
    /**
     * Time and X of the last first-finger down, used on release to tell a tap from a drag.
     */
    public long pressTime;
    public float pressX;
    /**
     * Time and X of the previous tap, used for double-tap detection; the time is zeroed after a
     * double tap.
     */
    public long lastTapTime;
    public float lastTapX;
    /**
     * Finger spread, window width and X value under the finger centre, captured when the pinch
     * began; each move rescales from these rather than from the previous move.
     */
    public float pinchStartSpread = 1f;
    public double pinchStartSpan;
    public double pinchAnchor;

    // Height of the X tick label strip below the plot.
    private float axisH() {
        return 18f * density;
    }

    private float titleH() {
        return 18f * density;  // the bottom X-axis title strip
    }

    // Colours for labelled points, indexed from 1.
    public final int[] palette = {
            Color.parseColor("#FF6B6B"), Color.parseColor("#FFB347"), Color.parseColor("#FFE066"),
            Color.parseColor("#5CD68F"), Color.parseColor("#4FC3F7"), Color.parseColor("#B388FF"),
            Color.parseColor("#F48FB1"), Color.parseColor("#E0E0E0")
    };
    // Reused buffer of x,y pairs for the visible points.
    public float[] pointBuffer = new float[0];

    // Full X range covered by the bins.
    private double fullLo() {
        // Start of the bin axis, or 0 when there is no result or it is empty; together with
        // fullHi's default of 1 this gives a 0..1 range.
        TableAxis r = result;
        BinAxis t = r == null ? null : (r.isEmpty() ? null : r.lookup);
        return t == null ? 0.0 : (t.start + 0 * t.width);
    }

    /**
     * End of the last bin, start + count × width: start 10, width 2 and count 50 give 110. Falls
     * back to 1 when there is no data.
     */
    private double fullHi() {
        TableAxis r = result;
        BinAxis t = r == null ? null : (r.isEmpty() ? null : r.lookup);
        return t == null ? 1.0 : (t.start + t.count * t.width);
    }

    /** The selected bin's index or -1 for none. */
    public int getSelBin() {
        return selBin;
    }

    /** Whether the visible window is narrower than the full range. */
    public boolean getZoomedIn() {
        // Half a percent of slack keeps rounding from reading as zoomed: over a full span of 100,
        // a window of 99.6 is not zoomed, but a window of 99 is.
        double span = fullHi() - fullLo();
        return (viewHi - viewLo) < span * 0.995;
    }

    @Override
    public boolean performClick() {
        // Runs the base click handling (accessibility event and click listener) and always reports
        // the click as handled.
        super.performClick();
        return true;
    }

    /** Mean X of all pointers. */
    public static float averageX(MotionEvent ev) {
        // Sums every pointer's X; the divisor is floored at 1, so an event with no pointers gives
        // 0 rather than NaN.
        float sum = 0f;
        int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) sum += ev.getX(i);
        return sum / Math.max(1, ev.getPointerCount());
    }

    /** Horizontal distance between the first two pointers, floored so a degenerate pinch can't explode. */
    public static float pinchSpread(LogXYView view, MotionEvent ev) {
        // Takes the first two pointer indices; with fewer than two pointers it returns the floor,
        // which is 40 dp (80 px at density 2).
        float density = view.density;
        int i0 = -1;
        int i1 = -1;
        int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (i == -1) continue;
            if (i0 < 0) i0 = i;
            else if (i1 < 0) i1 = i;
        }
        if (i1 < 0) return 40f * density;
        return Math.max(Math.abs(ev.getX(i0) - ev.getX(i1)), 40f * density);
    }

    // Narrowest window allowed: four bins, or the full range if that is smaller.
    private double minSpan() {
        // For example, bin width 2 gives 8, but a full range of only 5 caps it at 5, so the lower
        // bound of the clamp in setViewRange never exceeds the upper bound.
        double span = fullHi() - fullLo();
        TableAxis r = result;
        BinAxis t = r == null ? null : r.lookup;
        return Math.min(span, (t == null ? 1.0 : t.width) * 4);
    }

    /**
     * Derive the plot bounds and each lane's own Y ticks.
     */
    public void layoutPlot() {
        final float w = getWidth();
        final float h = getHeight();
        // Vertical bounds are set on every call, and the plot bottom leaves the X tick strip, the
        // title strip and 6 dp. At height 800 and density 2: top 20, bottom 800 - 36 - 36 - 12 =
        // 716, and three lanes get 232 px each. The bottom stays at least 1 px below the top for
        // tiny views.
        plotRect.top = 10f * density;
        plotRect.bottom = Math.max(plotRect.top + 1, h - axisH() - titleH() - 6f * density);
        // An empty lane list still divides by 1, so laneHeight fills the whole plot.
        int n = Math.max(1, lanes.size());
        laneHeight = (plotRect.bottom - plotRect.top) / n;
        // Recompute every lane's ticks and the value-label width only when what they are
        // shaped by changed (the result, the lane set, or the height).
        List key = ArrayLists.asList(new Object[]{
                result,
                lanes,
                getHeight()
        });
        // Width is not part of the key because ticks depend only on band height; the horizontal
        // bounds below reuse the cached labelWidth.
        if (!key.equals(lastInputs)) {
            lastInputs = key;
            TableAxis r = result;
            // Only lanes with a matching layer get ticks, so bins has min(lanes, layers) entries,
            // the same count onDraw loops over.
            IntProgression indices = MathUtils.until(0, r == null ? 0 : Math.min(lanes.size(), r.layers.size()));
            ArrayList layerAxes = new ArrayList<>(CollectionUtils.sizeHint(indices));
            IntProgressionIterator it = (IntProgressionIterator) indices.iterator();
            while (it.hasNext()) {
                int i = it.nextInt();
                LaneSeries layer = (LaneSeries) r.layers.get(i);
                MetricInfo lane = (MetricInfo) lanes.get(i);
                // Bottom of lane i's data area, 6 dp above the next band; valueToY uses the same
                // formula.
                float bandBot = plotRect.top + (i + 1) * laneHeight - 6f * density;
                float bandH = bandBot - laneTop(i);
                // Pad the lane's own bounds a little so traces never touch the edges;
                // a flat series widens by at least 1 so it stays drawable.
                double loD;
                double hiD;
                // A NaN minimum gets a placeholder 0..1 range.
                if (Double.isNaN(layer.min)) {
                    loD = 0.0;
                    hiD = 1.0;
                } else {
                    loD = layer.min;
                    hiD = layer.max;
                    double span = hiD - loD;
                    if (span < 1e-9) {
                        // Flat at 50: pad is max(1, 5) = 5, range 45..55. Flat at 0: pad is 1,
                        // range -1..1. Otherwise 6% is added each side, so 10..20 becomes
                        // 9.4..20.6.
                        double pad = Math.max(1.0, Math.abs(hiD) * 0.1);
                        loD -= pad;
                        hiD += pad;
                    } else {
                        loD -= span * 0.06;
                        hiD += span * 0.06;
                    }
                }
                // About one tick per 34 dp of band, clamped to 2..6; a 200 px band at density 2
                // gives 200 / 68 = 2.
                int approxTicks = MathUtils.clampInt((int) (bandH / (34f * density)), 2, 6);
                double[] vals = AxisMath.tickValues(loD, hiD, approxTicks);  // "nice" ticks
                // The step between ticks sets the decimal count; with fewer than two ticks it
                // falls back to AxisMath.niceCeiling of the range divided by the tick target. The
                // lane's index field is passed as the second argument to decimalsFor.
                double step = vals.length >= 2
                        ? vals[1] - vals[0]
                        : AxisMath.niceCeiling((hiD - loD) / approxTicks);
                int decimalsC = AxisMath.decimalsFor(step, lane.index);
                int size = vals.length;
                String[] labels = new String[size];
                for (int j = 0; j < size; j++) {
                    labels[j] = AxisMath.format(vals[j], decimalsC);
                }
                // Labels are formatted once here, so draws only measure and draw them.
                layerAxes.add(new AxisTicks(loD, hiD, vals, labels));
            }
            bins = layerAxes;
            // Labels are measured at the same 10 dp size onDraw uses for tick labels, so the
            // gutter fits the widest label of any lane plus 14 dp, and is never less than 30 dp.
            labelPaint.setTextSize(10f * density);
            Float maxMeasure = null;
            float maxF = 30f * density;
            ArrayList flatLabels = new ArrayList();
            for (Iterator<AxisTicks> it1 = bins.iterator(); it1.hasNext(); ) {
                ListUtils.addAll(ArrayLists.asList(it1.next().labels), flatLabels);
            }
            for (Iterator it2 = flatLabels.iterator(); it2.hasNext(); ) {
                float m = labelPaint.measureText((String) it2.next());
                if (maxMeasure == null || m > maxMeasure) maxMeasure = m;
            }
            float maxMeasure1 = maxMeasure == null ? 0f : maxMeasure;
            labelWidth = Math.max(maxF, maxMeasure1 + 14f * density);
        }
        // Horizontal bounds are refreshed on every call because width is not in the key; the right
        // edge keeps a 12 dp margin and stays at least 1 px right of left.
        plotRect.left = labelWidth;
        plotRect.right = Math.max(plotRect.left + 1, w - 12f * density);
    }

    // Top Y (view coords) of lane i's data area, below the gap for the channel name.
    public float laneTop(int i) {
        // Bands of 56 dp or more leave 22 dp for the name pill, tighter ones 15 dp. At density 2
        // with top 20 and laneHeight 232, lane 1's data starts at 20 + 232 + 44 = 296.
        float pad = laneHeight >= 56f * density
                ? 22f * density
                : 15f * density;  // tight bands trim the name gap so traces get the room
        return plotRect.top + i * laneHeight + pad;
    }

    public double xToValue(float x) {
        // Inverse of valueToX: the fraction across the plot is scaled into the window. With left
        // 60, width 400 and window 0..100, x 160 gives 0.25 and so 25. Width is floored at 1 px,
        // and x outside the plot gives values outside the window.
        double f = (x - plotRect.left) / Math.max(plotRect.width(), 1f);
        return viewLo + (viewHi - viewLo) * f;
    }

    /**
     * Linear map from the window to plot pixels; the 1e-12 floor on the window width avoids
     * division by zero. Values outside the window land outside plotRect, so callers clip or test
     * bounds.
     */
    public float valueToX(double v) {
        return (float) (plotRect.left
                + (plotRect.width() * ((v - viewLo) / Math.max(viewHi - viewLo, 1e-12))));
    }

    /**
     * Map value v within lane i's own Y range to a view Y inside that lane's band.
     */
    public float valueToY(double v, int i) {
        // Requires bins to hold an entry for lane i, which layoutPlot provides for every i below
        // min(lanes, layers).
        AxisTicks p = bins.get(i);
        float top = laneTop(i);
        float bottom = plotRect.top + (i + 1) * laneHeight - 6f * density;
        double span = p.hi - p.lo;
        // A zero or negative range draws at the middle of the band.
        if (span <= 0.0) return (top + bottom) / 2;
        // Higher values go up: with lo 0, hi 10, top 100 and bottom 200, the value 2.5 maps to 200
        // - 0.25 × 100 = 175.
        return (float) (bottom - ((v - p.lo) / span) * (bottom - top));
    }

    /**
     * Draw one per-bin mean line: a dark casing under the coloured line, plus a dot
     * on every bin that has points.
     */
    public static void drawSeries(
            LogXYView ctx,
            BinAxis axis,
            int i,
            Canvas c,
            double[] midVals,
            int[] midCounts,
            int color
    ) {
        Path p = ctx.linePath;
        Paint fill = ctx.fillPaint;
        float density = ctx.density;
        Paint seriesPaint = ctx.seriesPaint;
        p.reset();
        // Bins with no points break the line: counts 3, 0, 2, 4 give a moveTo at bin 0, a gap,
        // then a moveTo at bin 2 and a lineTo at bin 3. midVals and midCounts must each have at
        // least axis.count entries.
        int count = axis.count;
        boolean drawing = false;
        for (int j = 0; j < count; j++) {
            if (midCounts[j] == 0) {
                drawing = false;
                continue;
            }
            float px = ctx.valueToX(axis.valueAt(j));
            float py = ctx.valueToY(midVals[j], i);
            if (drawing) p.lineTo(px, py);
            else p.moveTo(px, py);
            drawing = true;
        }
        seriesPaint.setStrokeWidth(density * 4.4f);
        // The casing keeps surfaceAlt's RGB with alpha 210 and is 4.4 dp wide, so 1.2 dp of it
        // shows on each side of the 2 dp coloured line drawn on top.
        seriesPaint.setColor(ThemeColors2.surfaceAlt & 0xFFFFFF | 210 << 24);
        c.drawPath(p, seriesPaint);
        seriesPaint.setStrokeWidth(density * 2.0f);
        seriesPaint.setColor(color);
        c.drawPath(p, seriesPaint);
        // Every bin with points gets a dot, so an isolated bin, which draws no segment, still
        // shows.
        for (int j2 = 0; j2 < count; j2++) {
            if (midCounts[j2] != 0) {
                fill.setColor(color);
                c.drawCircle(ctx.valueToX(axis.valueAt(j2)), ctx.valueToY(midVals[j2], i), 2.3f * density, fill);
            }
        }
    }

    // Empty state: a faint grid with a centred title and hint.
    public void drawTitles(Canvas c, String main, String sub) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        int color = ThemeColors2.outline;
        Paint grid = this.gridPaint;
        grid.setColor(color);
        // Three faint lines at a quarter, half and three quarters of the height, inset 12 dp from
        // each side.
        for (int i = 1; i < 4; i++) {
            float fy = ((float) (getHeight() * i)) / 4f;
            c.drawLine(
                    12.0f * density,
                    fy,
                    getWidth() - (12.0f * density),
                    fy,
                    grid
            );
        }
        Paint.Align align = Paint.Align.CENTER;

        Paint paint = textPaint;
        paint.setTextAlign(align);
        paint.setTextSize(14.5f * density);
        paint.setColor(ThemeColors2.textPrimary);
        paint.setTypeface(GaugeFonts.titleFont);
        // The title baseline sits 4 dp above the centre, and the hint baseline 17 dp below it.
        c.drawText(main, cx, cy - (4f * density), paint);

        paint.setTextSize(12.5f * density);
        paint.setColor(ThemeColors2.textSecondary);
        paint.setTypeface(GaugeFonts.valueFont);
        c.drawText(sub, cx, (17f * density) + cy, paint);
        // textPaint is shared, so its typeface goes back to labelFont for later draws.
        paint.setTypeface(GaugeFonts.labelFont);
    }

    @Override
    public void onDraw(Canvas c) {
        final float width = getWidth();
        final float height = getHeight();
        // Nothing is drawn before the view has a size.
        if (width <= 0 || height <= 0) return;
        // The gradient shader and the rounded clip are rebuilt only when the size changes.
        if (cachedHeight != getHeight() || cachedWidth != getWidth()) {
            backgroundPaint.setShader(new LinearGradient(0, 0, 0, height,
                    ThemeColors2.surface, ThemeColors2.surfaceAlt, Shader.TileMode.CLAMP));
            cachedHeight = getHeight();
            cachedWidth = getWidth();
            clipPath.reset();
            clipPath.addRoundRect(0f, 0f, width, height, 14f * density, 14f * density, Path.Direction.CW);
        }
        // This outer save is restored on the empty-state return or at the very end; the clip keeps
        // all drawing inside the rounded corners.
        c.save();
        c.clipPath(clipPath);
        c.drawRect(0f, 0f, width, height, backgroundPaint);
        // Layout runs on every draw so that plotRect and bins match the current result, lanes and
        // size before anything is mapped.
        layoutPlot();
        TableAxis result = this.result;
        MetricInfo xAxis = this.xAxis;
        int laneCount = result == null ? 0 : Math.min(lanes.size(), result.layers.size());
        // Any missing input, an empty result, or a plot under 10 px shows an empty state. No
        // lanes, including a null result, gives the no-channels text; every other case gives the
        // no-points text.
        if (result == null || xAxis == null || laneCount == 0 || result.isEmpty()
                || plotRect.width() < 10 || plotRect.height() < 10) {
            String title;
            String hint;
            if (laneCount == 0) {
                title = noChannelsTitle;
                hint = noChannelsHint;
            } else {
                title = noPointsTitle;
                hint = noPointsHint;
            }
            drawTitles(c, title, hint);
            c.restore();
            return;
        }

        BinAxis axis = result.lookup;
        ArrayList layers = result.layers;
        List labels = result.labels;
        double[] axisValues = result.axisValues;
        int xShown = xAxis.index;
        String xLabel = xAxis.label;
        String xUnit = xAxis.unit;

        double binW = axis.width;
        double binStart = axis.start;
        int sb = this.selBin;
        Paint fillPaint = this.fillPaint;
        // Shades the selected bin's X extent, from start + sb × width to start + (sb + 1) × width,
        // clipped to the plot sides.
        if (sb >= 0) {
            fillPaint.setColor(Color.argb(30, 230, 236, 255));
            float l = Math.max(plotRect.left, valueToX((sb * binW) + binStart));
            float r = Math.min(plotRect.right, valueToX((sb + 1) * binW + binStart));
            c.drawRect(l, plotRect.top, r, plotRect.bottom, fillPaint);
        }
        String readout = null;
        // Read-out text for the selected bin: its X range, the unit, and the largest count any
        // layer has in that bin. Start 0, width 5, bin 3, unit u and counts 4 and 7 give "15–20 u
        // · 7 points". The second argument to decimalsFor is the X channel's index raised to at
        // least 2.
        if (sb >= 0) {
            double axisStart = axis.start;
            double axisWidth = axis.width;
            List list = AxisMath.nKeys;
            int decimalsS = AxisMath.decimalsFor(axisWidth, Math.max(xShown, 2));
            String unitSuffix = "";
            if (!Strings.isBlank(xUnit)) {
                unitSuffix = " ".concat(xUnit);
            }
            Iterator it = layers.iterator();
            Integer num = null;
            if (it.hasNext()) {
                LaneSeries first = (LaneSeries) it.next();
                // A bin beyond a layer's counts array reads as 0.
                int firstCount = 0;
                int sb2 = this.selBin;
                if (sb2 >= 0) {
                    int[] iArr = first.counts;
                    if (sb2 < iArr.length) {
                        firstCount = iArr[sb2];
                    }
                }
                Integer maxCount = firstCount;
                while (it.hasNext()) {
                    LaneSeries next = (LaneSeries) it.next();
                    int nextCount = 0;
                    int sb3 = this.selBin;
                    if (sb3 >= 0) {
                        int[] iArr2 = next.counts;
                        if (sb3 < iArr2.length) {
                            nextCount = iArr2[sb3];
                        }
                    }
                    Integer nowCount = nextCount;
                    if (maxCount.compareTo(nowCount) < 0) {
                        maxCount = nowCount;
                    }
                }
                num = maxCount;
            }
            int maxCount2 = num == null ? 0 : num;
            List list2 = AxisMath.nKeys;
            readout = AxisMath.format((sb * axisWidth) + axisStart, decimalsS) + "\u2013" + AxisMath.format((sb + 1) * axisWidth + axisStart, decimalsS) + unitSuffix + "  \u00b7  " + maxCount2 + " point" + (maxCount2 == 1 ? "" : "s");
        }
        float labelSize = 10f * density;

        Paint labelPaint = this.labelPaint;
        labelPaint.setTextSize(labelSize);
        // Centre of the read-out chip under the selected bin, and the span the X labels must avoid.
        float readoutX;
        float readoutLeft;
        float readoutRight;
        // The chip is the text width plus 12 dp, centred under the bin and clamped inside the
        // plot: a half-width of 40 with plot 60..460 keeps the centre within 100..420. A chip
        // wider than the plot is centred. Its edges, widened by 4 dp, mark the span where X labels
        // are not drawn.
        if (readout != null) {
            float readoutW = 12f * density + labelPaint.measureText(readout);
            float at = valueToX(axis.valueAt(sb));
            float half = readoutW / 2;
            float minC = plotRect.left + half;
            float maxC = plotRect.right - half;
            if (minC <= maxC) {
                readoutX = MathUtils.clampFloat(at, minC, maxC);
            } else {
                readoutX = (minC + maxC) / 2;
            }
            float gap = 4f * density;
            readoutLeft = readoutX - half - gap;
            readoutRight = half + readoutX + gap;
        } else {
            readoutX = 0.0f;
            readoutLeft = 0.0f;
            readoutRight = 0.0f;
        }
        List list3 = AxisMath.nKeys;
        // Aims at one X tick per 68 dp of plot width, with at least 2; 400 px at density 2 gives
        // 2. Decimals follow the tick step, or 1.0 when there is only one tick.
        double[] tv = AxisMath.tickValues(viewLo, viewHi, Math.max(2, (int) (plotRect.width() / (68.0f * density))));
        int xDp = AxisMath.decimalsFor(tv.length >= 2 ? tv[1] - tv[0] : 1.0, xShown);
        labelPaint.setColor(ThemeColors2.textMuted);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        Paint gridPaint = this.gridPaint;
        for (double v : tv) {
            float fx = valueToX(v);
            // Ticks more than 1 px outside the plot are skipped. Each label is kept fully inside
            // the plot edges and is dropped when it would overlap the read-out chip span.
            if (!(fx < plotRect.left - 1) && !(fx > plotRect.right + 1)) {
                gridPaint.setColor(ThemeColors2.outline);
                c.drawLine(fx, plotRect.top, fx, plotRect.bottom, gridPaint);
                String str = AxisMath.format(v, xDp);
                float tw = labelPaint.measureText(str);
                float cxv = fx;
                float minC = plotRect.left + (tw / 2);
                float maxC = plotRect.right - (tw / 2);
                if (minC <= maxC) cxv = MathUtils.clampFloat(cxv, minC, maxC);
                else cxv = (minC + maxC) / 2;
                if (readout == null || cxv + (tw / 2) < readoutLeft || cxv - (tw / 2) > readoutRight) {
                    c.drawText(str, cxv, (plotRect.bottom + axisH()) - 5 * density, labelPaint);
                }
            }
        }

        gridPaint.setColor(ThemeColors2.outlineStrong);
        c.drawLine(plotRect.left, plotRect.bottom, plotRect.right, plotRect.bottom, gridPaint);

        float titleSize = 11.0f * density;
        Paint textPaint = this.textPaint;
        textPaint.setTextSize(titleSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ThemeColors2.textSecondary);
        String axisTitle = xLabel;
        // The unit is appended after " · " unless it is blank or equals the label ignoring case,
        // so a channel named by its unit is not repeated.
        if (!Strings.isBlank(xUnit) && !xUnit.equalsIgnoreCase(xLabel)) {
            axisTitle = TextHelper.concatThree(xLabel, "  \u00b7  ", xUnit);
        }
        c.drawText(axisTitle, plotRect.centerX(), height - (7 * density), textPaint);

        // Lane separators and each lane's own Y grid and tick labels.
        for (int i = 0; i < laneCount; i++) {
            float bandTop = plotRect.top + i * laneHeight;
            // Separators go only between lanes and start 8 dp from the left, so they also run
            // under the Y labels.
            if (i > 0) {
                gridPaint.setColor(ThemeColors2.outlineStrong);
                c.drawLine(8 * density, bandTop, plotRect.right, bandTop, gridPaint);
            }
            AxisTicks p = bins.get(i);
            labelPaint.setTextSize(labelSize);
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            // Tick labels take the lane colour blended towards the muted text colour.
            int laneColor = ((MetricInfo) lanes.get(i)).decimals;
            int muted = ThemeColors2.textMuted;
            float shareMuted = 0.45f;
            float shareLane = 1 - shareMuted;
            int blendRed = (int) (Color.red(muted) * shareMuted + Color.red(laneColor) * shareLane);
            int blendGreen = (int) (Color.green(muted) * shareMuted + Color.green(laneColor) * shareLane);
            int blend = Color.rgb(blendRed, blendGreen, (int) (Color.blue(muted) * shareMuted + Color.blue(laneColor) * shareLane));
            labelPaint.setColor(blend);
            int tickCount = p.values.length;
            for (int j = 0; j < tickCount; j++) {
                float y = valueToY(p.values[j], i);
                // Ticks within 2 dp of the band top, where the name pill sits, or below the band
                // are skipped.
                if (y < bandTop + 2 * density || y > bandTop + laneHeight) continue;
                gridPaint.setColor(ThemeColors2.outline);
                c.drawLine(plotRect.left, y, plotRect.right, y, gridPaint);
                String valueLabel = p.labels[j];
                float lx = plotRect.left - (6 * density);
                float minBy = bandTop + labelSize;
                float maxBy = (bandTop + laneHeight) - 1 * density;
                // The label baseline sits 3.5 dp below its grid line, clamped to stay inside the
                // band; if the band is shorter than the text, the label is centred instead.
                float ly = minBy <= maxBy ? MathUtils.clampFloat(y + 3.5f * density, minBy, maxBy) : (minBy + maxBy) / 2;
                c.drawText(valueLabel, lx, ly, labelPaint);
            }
        }

        // This inner save clips raw points and mean lines to the plot area; it is restored before
        // the cursor and labels are drawn.
        c.save();
        c.clipRect(plotRect.left, plotRect.top, plotRect.right, plotRect.bottom);

        // Results with more than 3000 columns draw thinner points, 2.2 dp instead of 3 dp, and
        // fainter ones below.
        boolean dense = result.columnCount > 3000;
        float openness = 3.0f;
        float denseOpenness = dense ? 2.2f : openness;
        float width2 = denseOpenness * density;
        Paint linePaint = this.linePaint;
        linePaint.setStrokeWidth(width2);

        // The point buffer grows to two floats per column and is kept between draws; it is never
        // shrunk.
        if (this.pointBuffer.length < axisValues.length * 2) {
            this.pointBuffer = new float[axisValues.length * 2];
        }

        for (int i = 0; i < laneCount; i++) {
            LaneSeries lane = (LaneSeries) layers.get(i);
            int laneColor = ((MetricInfo) lanes.get(i)).decimals;
            float minX = plotRect.left - (4.0f * density);
            float maxX = plotRect.right + (4.0f * density);
            int n = axisValues.length;
            int count = 0;
            // Collects x,y for each non-NaN value of the lane whose X falls within 4 dp of the
            // plot, so points at the edges still draw in part.
            for (int j = 0; j < n; j++) {
                double v = lane.values[j];
                if (Double.isNaN(v)) continue;
                float x = valueToX(axisValues[j]);
                if (x < minX || x > maxX) continue;
                float[] pb = this.pointBuffer;
                pb[count++] = x;
                pb[count++] = valueToY(v, i);
            }
            boolean unlabelled = labels.isEmpty();
            if (unlabelled) {
                // Unlabelled results draw all points in one batch call, in the lane colour at
                // alpha 120, or 80 when dense.
                int dotAlpha = (dense ? 80 : 120) << 24;
                linePaint.setColor(laneColor & 0xffffff | dotAlpha);
                if (count > 0) {
                    c.drawPoints(this.pointBuffer, 0, count, linePaint);
                }
            } else {
                // Labelled points take their label's colour; unlabelled ones stay faint.
                int n2 = axisValues.length;
                int k = 0;
                // Repeats the first loop's NaN and X filters in the same order, so k moves in step
                // with the buffer entries just written and only the colour is computed per point.
                // A column's label comes from result.indices, and is 0 when out of range.
                for (int j = 0; j < n2; j++) {
                    double v = lane.values[j];
                    if (Double.isNaN(v)) continue;
                    float x = valueToX(axisValues[j]);
                    if (x < minX || x > maxX) continue;
                    int bin = 0;
                    int[] iArr3 = result.indices;
                    if (j >= 0 && j < iArr3.length) {
                        bin = iArr3[j];
                    }
                    int color;
                    // Labels 1 and up take the palette colour at alpha 140 (90 when dense); label
                    // 0 keeps the lane colour at alpha 45.
                    if (bin > 0) {
                        int dotAlpha = (dense ? 90 : 140) << 24;
                        color = colorFor(bin) & 0xffffff | dotAlpha;
                    } else {
                        int dotAlpha = 45 << 24;
                        color = laneColor & 0xffffff | dotAlpha;
                    }
                    linePaint.setColor(color);
                    float[] pb = this.pointBuffer;
                    float y = pb[k + 1];
                    c.drawPoint(pb[k], y, linePaint);
                    k += 2;
                }
            }

            // Categorical lanes show only points; their per-bin value appears as the mode in the
            // cursor dot and the pill.
            if (lane.categorical) continue;
            if (!unlabelled) {
                // With labels, one mean line is drawn per entry of lane.byLabel, whose value pairs
                // per-bin means (first) with per-bin counts (second); without labels, one line of
                // the lane's own means.
                for (Map.Entry entry : ((Map<Integer, Pair>) lane.byLabel).entrySet()) {
                    int threadIndex = ((Number) entry.getKey()).intValue();
                    Pair valuesAndCounts = (Pair) entry.getValue();
                    double[] mv = (double[]) valuesAndCounts.first;
                    int[] mc = (int[]) valuesAndCounts.second;
                    int threadColor = colorFor(threadIndex);
                    drawSeries(this, axis, i, c, mv, mc, threadColor);
                }
            } else {
                drawSeries(this, axis, i, c, lane.means, lane.counts, laneColor);
            }
        }

        c.restore();

        int cursor = sb;
        if (cursor >= 0) {
            // The cursor line uses a stroke of at least 1 px and 1 dp, then the grid stroke is
            // restored so later grid lines keep their width.
            float cx = valueToX(axis.valueAt(cursor));
            gridPaint.setColor(ThemeColors2.textFaint);
            float originalStroke = gridPaint.getStrokeWidth();
            float thinStroke = 1.0f * density;
            float stroke = Math.max(1.0f, thinStroke);
            gridPaint.setStrokeWidth(stroke);
            if (cx >= plotRect.left && cx <= plotRect.right) {
                c.drawLine(cx, plotRect.top, cx, plotRect.bottom, gridPaint);
            }
            gridPaint.setStrokeWidth(originalStroke);
            for (int i = 0; i < laneCount; i++) {
                LaneSeries lane2 = (LaneSeries) layers.get(i);
                // Dots are drawn only when the lane has points in the bin and the cursor lies
                // inside the plot.
                if (lane2.counts[cursor] == 0 || cx < plotRect.left || cx > plotRect.right) continue;
                List<Pair> dots;
                // One dot per value: the mode for categorical lanes, one per label with points in
                // the bin for labelled results, and otherwise the lane mean.
                if (lane2.categorical) {
                    Double value2 = lane2.modes[cursor];
                    Integer color2 = ((MetricInfo) lanes.get(i)).decimals;
                    dots = TuneUtil.singleList(new Pair(value2, color2));
                } else if (!labels.isEmpty()) {
                    Map<Integer, Pair> mapEntries = (Map) lane2.byLabel;
                    ArrayList mapDots = new ArrayList();
                    for (Map.Entry entry2 : mapEntries.entrySet()) {
                        int bin = ((Number) entry2.getKey()).intValue();
                        Pair valuesAndCounts = (Pair) entry2.getValue();
                        Pair dot = null;
                        if (((int[]) valuesAndCounts.second)[cursor] > 0) {
                            Double value2 = ((double[]) valuesAndCounts.first)[cursor];
                            Integer color2 = colorFor(bin);
                            dot = new Pair(value2, color2);
                        }
                        if (dot != null) {
                            mapDots.add(dot);
                        }
                    }
                    dots = mapDots;
                } else {
                    Double value2 = lane2.means[cursor];
                    Integer color2 = ((MetricInfo) lanes.get(i)).decimals;
                    dots = TuneUtil.singleList(new Pair(value2, color2));
                }
                for (Pair dot : dots) {
                    double value = ((Number) dot.first).doubleValue();
                    int color = ((Number) dot.second).intValue();
                    // NaN values are skipped; each dot is a 5.2 dp surfaceAlt halo under a 3.6 dp
                    // coloured dot.
                    if (!Double.isNaN(value)) {
                        float sy = valueToY(value, i);
                        fillPaint.setColor(ThemeColors2.surfaceAlt);
                        c.drawCircle(cx, sy, 5.2f * density, fillPaint);
                        fillPaint.setColor(color);
                        c.drawCircle(cx, sy, 3.6f * density, fillPaint);
                    }
                }
            }
            if (readout != null) {
                labelPaint.setTextSize(labelSize);
                labelPaint.setTextAlign(Paint.Align.CENTER);
                float pad = 4.0f * density;
                float axisTop = plotRect.bottom;
                // The chip fills the X label strip under the bin, inset 4 dp from the gap edges
                // computed earlier.
                tmpRect.set(pad + readoutLeft, 2.0f * density + axisTop, readoutRight - pad, axisTop + axisH() - thinStroke);
                fillPaint.setColor(ThemeColors2.textBright);
                c.drawRoundRect(tmpRect, pad, pad, fillPaint);
                labelPaint.setColor(ThemeColors2.chipBackground);
                c.drawText(readout, readoutX, tmpRect.bottom - 4.5f * density, labelPaint);
            }
        }

        // Lane name pills with the selected bin's value and the unit.
        for (int i = 0; i < laneCount; i++) {
            MetricInfo lane3 = (MetricInfo) lanes.get(i);
            float rowY = plotRect.top + (i * laneHeight);
            // Bands under 56 dp use 10.5 dp text, matching the narrower name gap in laneTop.
            boolean compactText = laneHeight < 56.0f * density;
            textPaint.setTextSize(compactText ? 10.5f * density : 12.0f * density);
            textPaint.setTextAlign(Paint.Align.LEFT);
            int bandColor = lane3.decimals;
            String unit = lane3.unit;
            String laneLabel = lane3.label;
            textPaint.setColor(bandColor);
            textPaint.setTypeface(GaugeFonts.titleFont);
            labelPaint.setTextSize(textPaint.getTextSize());
            labelPaint.setTextAlign(Paint.Align.LEFT);
            float baseline = rowY + textPaint.getTextSize();
            baseline += (compactText ? 1.0f : 4.0f) * density;
            float bx = plotRect.left + (6.0f * density);
            float bnamew = textPaint.measureText(laneLabel);
            LaneSeries lane4 = (LaneSeries) layers.get(i);

            String valueText;
            // No selection gives no value, and no points in the bin give an en dash. Categorical
            // lanes show "mostly" and the mode with 0 decimals; unlabelled results show "avg" and
            // the mean, using the lane's index field as decimals. Labelled results join the labels
            // with points in the bin by three spaces through FileActionConsumer, or show an en
            // dash if none have points.
            int sb4 = this.selBin;
            if (sb4 < 0) {
                valueText = null;
            } else if (lane4.counts[sb4] == 0) {
                valueText = "\u2013";
            } else if (lane4.categorical) {
                List keys = AxisMath.nKeys;
                valueText = "mostly ".concat(AxisMath.format(lane4.modes[sb4], 0));
            } else if (labels.isEmpty()) {
                List keys = AxisMath.nKeys;
                valueText = "avg ".concat(AxisMath.format(lane4.means[this.selBin], lane3.index));
            } else {
                Map byLabel = (Map) lane4.byLabel;
                ArrayList withPoints = new ArrayList();
                for (Object element : byLabel.entrySet()) {
                    Map.Entry entry = (Map.Entry) element;
                    if (((int[]) ((Pair) entry.getValue()).second)[this.selBin] > 0) {
                        withPoints.add(element);
                    }
                }
                valueText = JoinUtils.joinToString(withPoints, "   ", null, null, new FileActionConsumer(this, lane3, 5), 30);
                if (valueText.length() == 0) {
                    valueText = "\u2013";
                }
            }

            String unit2 = unit;
            // The unit is left out when it is blank, or when nothing is selected and it only
            // repeats the label.
            if (Strings.isBlank(unit) || (valueText == null && unit.equalsIgnoreCase(laneLabel))) {
                unit2 = "";
            }

            float valueW;
            if (valueText != null) {
                valueW = labelPaint.measureText(valueText) + (4.0f * density);
            } else {
                valueW = 0.0f;
            }
            float unitW;
            if (unit2.length() > 0) {
                unitW = labelPaint.measureText(unit2);
            } else {
                unitW = 0.0f;
            }
            // Pill width is name + 8 dp + value and unit widths + 4 dp padding; its top is one
            // text size above the baseline.
            fillPaint.setColor(Color.argb(160, 26, 32, 54));
            float pillPadding = 4.0f * density;
            float pillTop = baseline - textPaint.getTextSize();
            float pillRight = bx + bnamew + (8.0f * density) + valueW + unitW;
            pillRight = pillRight + pillPadding;
            float pillBottom = baseline + pillPadding;
            tmpRect.set(bx - pillPadding, pillTop, pillRight, pillBottom);
            float pillRadius = 4.0f * density;
            c.drawRoundRect(tmpRect, pillRadius, pillRadius, fillPaint);
            c.drawText(laneLabel, bx, baseline, textPaint);
            float vx = bx + bnamew + (8.0f * density);
            if (valueText != null) {
                labelPaint.setColor(ThemeColors2.textPrimary);
                c.drawText(valueText, vx, baseline, labelPaint);
                vx = vx + valueW;
            }
            if (unit2.length() > 0) {
                labelPaint.setColor(ThemeColors2.textSecondary);
                c.drawText(unit2, vx, baseline, labelPaint);
            }
            // Restores the shared textPaint's typeface.
            textPaint.setTypeface(GaugeFonts.labelFont);
        }

        // Legend of the label colours in the top right corner.
        if (!labels.isEmpty()) {
            labelPaint.setTextSize(titleSize);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            float chip = 18.0f * density;
            float gap = 4.0f * density;
            float count = labels.size();
            float x = plotRect.right - count * (chip + gap) - (2 * density);
            float y = plotRect.top + gap;
            int key = ThemeColors2.textSecondary;
            textPaint.setTextSize(10.5f * density);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(key);
            c.drawText("Gear", x - gap, (0.7f * chip) + y, textPaint);
            Iterator it11 = labels.iterator();
            while (it11.hasNext()) {
                int number = ((Number) it11.next()).intValue();
                tmpRect.set(x, y, x + chip, y + chip);
                fillPaint.setColor(colorFor(number) & 0xffffff | 230 << 24);
                c.drawRoundRect(tmpRect, gap, gap, fillPaint);
                labelPaint.setColor(ThemeColors2.surfaceAlt);
                c.drawText(String.valueOf(number), tmpRect.centerX(), tmpRect.bottom - 4.5f * density, labelPaint);
                x = x + (chip + gap);
            }
        }

        // Matches the save made before the clip path.
        c.restore();
    }

    // Palette colour for a 1-based label, clamped to the palette's ends.
    public int colorFor(int bin) {
        // Label 1 maps to palette[0]. Values of 0 or below also give palette[0], and anything over
        // 8 gives the last entry, so 12 gives palette[7].
        return palette[MathUtils.clampInt(bin - 1, 0, palette.length - 1)];
    }

    /**
     * The plot area in current view coordinates.
     */
    public RectF getPlotRect() {
        // Runs layout first so the bounds are current even before a draw, and returns a copy so
        // callers cannot move plotRect.
        layoutPlot();
        return new RectF(plotRect);
    }

    /**
     * Tap or drag reads a bin, two fingers zoom about their centre, a double tap resets the zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TableAxis result = this.result;
        // Returns false when nothing is plotted, so touches pass on to other handlers.
        if ((result == null || result.isEmpty()) || this.lanes.isEmpty()) return false;
        // Layout runs first so xToValue uses the current plot bounds.
        layoutPlot();
        // 0 down, 1 up, 2 move, 3 cancel, 5 pointer down, 6 pointer up
        int action = event.getActionMasked();
        if (action != 0) {
            if (action == 1) {
                // A tap is a READ gesture released within 300 ms and less than 12 dp from where it
                // started. A second tap within 320 ms and 40 dp of the previous one resets the
                // zoom; the stored tap time is then cleared, so a third tap starts over.
                if (this.touchMode == LogXYView$Mode.READ && event.getEventTime() - this.pressTime < 300) {
                    float dragDistance = Math.abs(event.getX() - this.pressX);
                    float tapSlop = 12.0f * density;
                    if (dragDistance < tapSlop) {
                        long eventTime = event.getEventTime();
                        long lastTime = this.lastTapTime;
                        float doubleTapSlop = 40.0f * density;
                        float distance = Math.abs(event.getX() - this.lastTapX);
                        if (eventTime - lastTime < 320 && distance < doubleTapSlop) {
                            this.lastTapTime = 0L;
                            resetZoom();
                        } else {
                            this.lastTapTime = event.getEventTime();
                            this.lastTapX = event.getX();
                        }
                        // Each tap also goes through the base click handling.
                        super.performClick();
                    }
                }
                // Any release ends the gesture, including the end of a drag or a pinch.
                this.touchMode = LogXYView$Mode.NONE;
                return true;
            }
            if (action == 2) {
                switch (this.touchMode) {
                    case READ:
                        // Dragging keeps selecting the bin under the finger.
                        selectAt(event.getX());
                        return true;
                    case PINCH:
                        if (event.getPointerCount() >= 2) {
                            // New span = start span × start spread / current spread, clamped to
                            // minSpan..full range: span 100 with fingers going from 200 to 400 px
                            // apart gives 50. lo keeps pinchAnchor under the finger centre: anchor
                            // 40 at half the plot width gives lo 40 - 0.5 × 50 = 15, window
                            // 15..65.
                            double newSpan = MathUtils.clampDouble(pinchStartSpan * pinchStartSpread / pinchSpread(this, event), minSpan(), fullHi() - fullLo());
                            double lo = pinchAnchor - ((averageX(event) - plotRect.left) / Math.max(plotRect.width(), 1f)) * newSpan;
                            setViewRange(lo, newSpan + lo);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
            if (action == 3) {
                this.touchMode = LogXYView$Mode.NONE;
                return true;
            }
            if (action != 5) {
                // The count still includes the pointer being lifted, so the pinch ends when fewer
                // than two remain; the gesture then stays NONE, and no read or tap follows.
                if (action == 6 && this.touchMode == LogXYView$Mode.PINCH && event.getPointerCount() - 1 < 2) {
                    this.touchMode = LogXYView$Mode.NONE;
                    return true;
                }
            } else if (event.getPointerCount() >= 2) {
                // A second finger down switches to pinching; the start spread, window width and X
                // value under the finger centre become the reference for every later move.
                this.touchMode = LogXYView$Mode.PINCH;
                this.pinchStartSpread = pinchSpread(this, event);
                this.pinchStartSpan = this.viewHi - this.viewLo;
                this.pinchAnchor = xToValue(averageX(event));
                return true;
            }
            return true;
        } else {
            ViewParent parent = getParent();
            if (parent != null) {
                // Stops a scrolling parent from intercepting the drag.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            this.touchMode = LogXYView$Mode.READ;
            this.pressTime = event.getEventTime();
            this.pressX = event.getX();
            selectAt(event.getX());
            return true;
        }
    }

    // Select the bin under view X x and notify the listener when it changes.
    public void selectAt(float x) {
        TableAxis result = this.result;
        // Acts only when the result has data and the nearest bin differs from the current
        // selection.
        if (result == null || result.isEmpty()) return;
        double v = xToValue(x);
        int nearestIndex = result.nearestIndex(v);
        if (nearestIndex != this.selBin) {
            TableAxis result2 = this.result;
            // An index outside the bin axis becomes -1, meaning no selection.
            if (result2 == null || nearestIndex < 0 || nearestIndex >= result2.lookup.count) {
                nearestIndex = -1;
            }
            this.selBin = nearestIndex;
            Double binValue = null;
            if (nearestIndex >= 0) {
                binValue = Double.valueOf(result2.lookup.valueAt(selBin));
            }
            this.selectedValue = binValue;
            Callback callback = this.onSelect;
            if (callback != null) {
                // The listener receives the new index, or -1 for none.
                callback.call(this.selBin);
            }
            invalidate();
        }
    }

    public void setViewRange(double lo, double hi) {
        // Width is clamped first, then lo is clamped so the window fits the full range: full
        // 0..100, minSpan 8 and a request of 90..130 give width 40, lo at most 60, window 60..100.
        // The 1e-9 floor keeps the upper bound positive.
        double span = MathUtils.clampDouble(
                hi - lo,
                minSpan(),
                Math.max(fullHi() - fullLo(), 1e-9)
        );
        double fullLo = fullLo();
        // Taking the max with fullLo keeps the lo clamp's bounds ordered when the span equals the
        // full range.
        double maxLo = Math.max(fullLo(), fullHi() - span);
        double newLo = MathUtils.clampDouble(lo, fullLo, maxLo);
        this.viewLo = newLo;
        this.viewHi = newLo + span;
        invalidate();
    }

    public void resetZoom() {
        // Shows the full bin range; a double tap ends up here.
        this.viewLo = fullLo();
        this.viewHi = fullHi();
        invalidate();
    }

    public void setNoChannelsTitle(String noChannelsTitle) {
        this.noChannelsTitle = noChannelsTitle;
    }

    public void setNoChannelsHint(String noChannelsHint) {
        this.noChannelsHint = noChannelsHint;
    }

    public void setNoPointsTitle(String noPointsTitle) {
        this.noPointsTitle = noPointsTitle;
    }

    public void setNoPointsHint(String noPointsHint) {
        this.noPointsHint = noPointsHint;
    }

    public double getViewHi() {
        return viewHi;
    }

    public double getViewLo() {
        return viewLo;
    }

    public String getNoChannelsTitle() {
        return noChannelsTitle;
    }

    public String getNoChannelsHint() {
        return noChannelsHint;
    }

    public String getNoPointsTitle() {
        return noPointsTitle;
    }

    public String getNoPointsHint() {
        return noPointsHint;
    }

    public Callback getOnSelect() {
        return onSelect;
    }

    public TableAxis getResult() {
        return result;
    }

    public MetricInfo getXAxis() {
        return xAxis;
    }

    public List<MetricInfo> getLanes() {
        return lanes;
    }

}
