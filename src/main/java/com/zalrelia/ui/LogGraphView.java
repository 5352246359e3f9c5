/*
 * Draws time-aligned channel samples as a zoomable, pannable chart with a cursor, numbered
 * markers, an optional dashed overlay from a compared log, and a navigator strip that always spans
 * the whole duration. setTimes, setTraces and setCompareData load the shared timestamp array, the
 * series list and the comparison data. updateLayout then derives plotRect, navRect, the axis
 * gutter and the tick labels, which onDraw, drawTrace and the coordinate helpers (timeToX,
 * valueToY, timeToNavX and their inverses) all read. onTouchEvent runs a state machine over
 * LogGraphView$Mode that moves the cursor or changes viewStart and viewEnd through setViewRange,
 * applyViewRange, animateTo or an OverScroller fling, with frameCallback posted to step the
 * motion. Dense data is drawn from per-series summary levels of min, max, sum and count bins
 * rather than raw samples, and changes are reported to the GraphPage reached through the listener.
 */
package com.zalrelia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.OverScroller;

import app.tasks.Texts;
import com.zalrelia.core.LogTiming;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.pages.GraphPage;
import com.zalrelia.pages.ScrollAnimationRunnable;

import d.LazyValue;
import e.ArrayUtils;
import e.Collections2;
import e.EmptyChannelMap;
import e.EmptyList;
import n.MathUtils;
import p.Callback;
import q.DoubleHolder;
import q.FloatRef;
import q.IntRef;
import w.Strings;
import w.StringsJvm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * All state is held in mutable instance fields that drawing and gesture code share, so paints,
 * paths and scratch arrays are reused on every frame rather than allocated. Every time value here
 * (viewStart, viewEnd, cursor, markers, spans) is in the same unit as the entries of times[], and
 * each series' values[i] belongs to times[i].
 */
public final class LogGraphView extends View {
    public static final int NONE_INDEX = -1;
    /**
     * Set on ACTION_DOWN; startPan overwrites pointerDownX with the x of the pointer that takes
     * over the pan, so the drag delta restarts from that finger instead of jumping.
     */
    public float pointerDownX;
    public float pointerDownY;
    /**
     * Compared against the ACTION_UP event time to decide whether a release counts as a tap (under
     * 400).
     */
    public long pointerDownTime;
    /**
     * Holds viewStart as it was when a pan began; each PAN move subtracts the drag fraction of the
     * plot width times the span from this value.
     */
    public double panStartCursor;
    /**
     * Span and focus time captured when a pinch starts or is re-based; each PINCH move rescales
     * pinchStartSpan by the finger-distance ratio and keeps pinchFocusTime under the average
     * finger x.
     */
    public double pinchStartSpan;
    public double pinchFocusTime;
    /**
     * Time distance between the navigator window's start and the finger, so a NAV drag moves the
     * window without it jumping under the touch point.
     */
    public double navGrabOffset;
    /**
     * Time and x of the last single tap, used to detect a double tap; lastTapTime is reset to 0
     * after a double tap so a third tap cannot chain into another one.
     */
    public long lastTapTime;
    public float lastTapX;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; followCursor does nothing while it
     * is set, so auto-scroll never fights the finger.
     */
    public boolean touchHeld;
    /**
     * Obtained on the first touch event of a gesture and recycled then nulled on ACTION_UP and
     * ACTION_CANCEL, so a new tracker is obtained for the next gesture.
     */
    public VelocityTracker velocityTracker;
    /**
     * Wall time of the last onDraw that reached the plotting path, in milliseconds; frames with no
     * samples or a plot under 10 px leave the previous value.
     */
    public double lastDrawMs;
    /**
     * Horizontal extent of the cursor time chip plus 4dp padding on each side, computed early in
     * onDraw so grid labels that would overlap the chip can be skipped.
     */
    public float legendLeft;
    public float legendRight;
    /**
     * Must be a ViewFactory whose page field is a GraphPage, because every notification casts it
     * that way and any other object throws ClassCastException.
     */
    public SkinCallbacks listener;
    /**
     * True gives every trace its own horizontal lane with its own name chip and range labels;
     * false overlays all traces and uses the first trace for the value axis and tick grid.
     */
    public boolean stacked;
    public boolean playing;
    /**
     * Identity of the traces list the navigator overview paths were last built for; setting it to
     * null forces onDraw to rebuild them on the next frame.
     */
    public List cachedTraces;
    /**
     * Visible window start; together with viewEnd it defines the mapping used by timeToX and
     * xToTime. Rubber-band panning and overscroll can briefly push it below 0.
     */
    public double viewStart;
    /**
     * Cursor time, kept within 0..getDuration() by moveCursor and setTimes.
     */
    public double cursor;
    /**
     * How many of tracePaths hold a valid overview path (0, 1 or 2); only that many are stroked in
     * the navigator.
     */
    public int drawnTraceCount;
    /**
     * Timestamps of the compared log; null means no comparison is active, which is what
     * getComparing reports.
     */
    public long[] compareTimes;
    /**
     * True while an animateTo transition is pending; getMoving also counts an unfinished scroller,
     * and stopAnimation clears both.
     */
    public boolean scrolling;
    /**
     * Maps one of this view's series to its counterpart in the compared log; it is kept only while
     * compareTimes is non-null.
     */
    public Callback compareLookup;
    /**
     * Start and end of the window when animateTo was called, paired with animToStart and animToEnd
     * and animStartTime as the endpoints and start of that transition.
     */
    public double animFromStart;
    public double animFromEnd;
    /**
     * Shift added to compared timestamps before they are placed on this log's time axis;
     * compareValueAt subtracts it from the cursor for the reverse lookup.
     */
    public double compareOffset;
    public double animToStart;
    public double animToEnd;
    public long animStartTime;
    /**
     * Span captured when a fling or spring-back starts; getPxPerMs divides the plot width by it,
     * so the scroller's pixel positions keep one fixed time scale for the whole motion.
     */
    public double flingSpan;
    /**
     * Width of the right-hand gutter that holds the value labels; plotRect.right is the view width
     * minus this value.
     */
    public float axisWidth;
    /**
     * Identity of the traces list axisWidth and the ticks were computed for; updateLayout
     * recomputes them only when this differs or the width changed, and setters null it to force
     * that.
     */
    public List lastTraces;
    /**
     * Sample timestamps shared by every trace; indexAtTime binary-searches them, so they must be
     * in ascending order. getDuration takes the last entry.
     */
    public long[] times = new long[0];
    public List traces;
    /**
     * Shown centred in the plot when there are samples but no traces; emptyHint is split into the
     * two lazily built lines when it is wider than the plot.
     */
    public String emptyTitle;
    public String emptyHint;
    public double viewEnd;
    /**
     * Marker times, drawn in list order and numbered from 1 by their position in the list.
     */
    public List markers;
    public final float density;
    /**
     * Average spacing of times (last minus first over count minus one), or 50 with fewer than two
     * samples. It sets the minimum zoom span and the sample width used for dot drawing, e.g. 11
     * samples from 0 to 1000 give 100.
     */
    public double minSpanBase;
    /**
     * Map from series id to the compared ChannelSeries, typed as Object and cast to Map where
     * read; EmptyChannelMap.INSTANCE when nothing is compared.
     */
    public Object compareTraces;
    /**
     * Average spacing of compareTimes, 50 with fewer than two compared samples; drawTrace uses it
     * to size the band gap limit for dashed traces.
     */
    public double compareStep;
    /**
     * Series id to a {low, high} pair that covers both the series and its compared counterpart, so
     * both traces share one vertical scale. It is filled only by rebuildCompareCache, and valueToY
     * and the tick builder prefer it over the series' own range.
     */
    public final HashMap bandCache;
    /**
     * Plot area and navigator strip, recomputed by updateLayout, which onDraw and onTouchEvent
     * both call before using them.
     */
    public final RectF plotRect;
    public final RectF navRect;
    /**
     * Width and height the cached layout and background were built for; the initial -1 never
     * matches a real size, so the first layout and first draw always build them.
     */
    public int lastWidth;
    /**
     * Paints are reused across frames and mutated in place: each drawing step sets colour, text
     * size, alignment and stroke width itself, so any new step must set every property it relies
     * on rather than assume the previous value.
     */
    public final Paint linePaint;
    public final Paint dashedPaint;
    public final Paint cursorPaint;
    public final Paint bandEdgePaint;
    public final Paint bandFillPaint;
    public final Paint gridPaint;
    public final Paint dotPaint;
    public final Paint outlinePaint;
    public final Paint labelPaint;
    public final Paint titlePaint;
    public final Paint backgroundPaint;
    public int lastHeight;
    /**
     * Width the rounded clip path was last built for; -1 never matches a real size.
     */
    private float clipWidth = -1.0F;
    public final Path linePath;
    public final Path bandLinePath;
    public final Path clipPath;
    /**
     * Scratch rectangle reused for chips, the readout box and the navigator window.
     */
    public final RectF labelRect;
    /**
     * Scratch arrays for the band path in drawTrace, grown to the needed bin count and never
     * shrunk; bandSkip marks bins that start a new segment.
     */
    public float[] bandXs;
    public float[] bandLows;
    public float[] bandHighs;
    public float[] bandAvgs;
    public boolean[] bandSkip;
    /**
     * Drawing style of the last solid trace drawn: "line", "dots" or "band". Compared traces never
     * change it, because onDraw saves and restores it around them.
     */
    public String lastStyle;
    /**
     * Two lines of the empty-state hint, built on first use by SplitTextSupplier and shown only when
     * the full hint does not fit.
     */
    public LazyValue emptyHint1;
    public LazyValue emptyHint2;
    /**
     * Parallel arrays of tick values and their formatted labels for the overlay value axis, built
     * in updateLayout.
     */
    public double[] tickValues;
    public String[] tickLabels;
    /**
     * Navigator geometry the overview paths were built for; -1 forces a build on the first frame.
     */
    public float cachedWidth;
    public float cachedTop;
    public float cachedHeight;
    /**
     * Overview paths and colours for at most the first two traces in the navigator strip.
     */
    public final Path[] tracePaths;
    public final int[] traceColors;
    /**
     * Candidate grid spacings in ascending order; onDraw picks the first one that leaves at least
     * 80dp between grid lines and falls back to the largest.
     */
    public final double[] timeSteps;
    public final OverScroller scroller;
    /**
     * Length of an animateTo transition.
     */
    public final long animDuration;
    /**
     * Posted with postOnAnimation whenever animateTo, a fling or a spring-back starts, and removed
     * by stopAnimation.
     */
    public final ScrollAnimationRunnable frameCallback;
    /**
     * Platform-scaled slop and fling limits: a move must exceed touchSlop to count as a drag, and
     * a release faster than minFlingVelocity starts a fling.
     */
    public final float touchSlop;
    public final float minFlingVelocity;
    public final float maxFlingVelocity;
    /**
     * Current gesture state; NONE between gestures, chosen on ACTION_DOWN and changed as the touch
     * turns into a drag, pan or pinch.
     */
    public LogGraphView$Mode mode;
    /**
     * Pointer id whose x drives a pan and whose velocity decides a fling; -1 until the first
     * touch.
     */
    public int activePointerId;
    /**
     * pointerSpan never returns less than 40dp, so the ratio used in PINCH moves stays finite.
     */
    public float pinchStartDistance;
    /**
     * Posted 420 after ACTION_DOWN except in NAV mode, and removed on release, cancel, a second
     * pointer, or once a move passes the slop.
     */
    public final ActionRunnable longPressTask;

    public LogGraphView(Context context) {
        super(context);
        EmptyList emptyList = EmptyList.INSTANCE;
        traces = emptyList;
        this.emptyTitle = "No channels on the graph";
        emptyHint = "Tap a pinned channel or open Channels to plot it";
        // A placeholder window of 0..1000 until setTimes sets the full range of real data.
        viewEnd = 1000.0;
        markers = emptyList;
        density = getResources().getDisplayMetrics().density;
        minSpanBase = 50.0;
        compareTraces = EmptyChannelMap.INSTANCE;
        compareStep = 50.0;
        bandCache = new HashMap<>();
        plotRect = new RectF();
        navRect = new RectF();
        lastWidth = -1;
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint.Style stroke = Paint.Style.STROKE;
        line.setStyle(stroke);
        // Trace stroke width of 1.4dp; the dashed paint reuses it so compared traces match the
        // thickness of their own traces.
        float traceW = 1.4F * density;
        line.setStrokeWidth(traceW);
        line.setStrokeCap(Paint.Cap.ROUND);
        Paint.Join join = Paint.Join.ROUND;
        line.setStrokeJoin(join);
        linePaint = line;
        Paint dashed = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashed.setStyle(stroke);
        dashed.setStrokeWidth(traceW);
        Paint.Cap butt = Paint.Cap.BUTT;
        dashed.setStrokeCap(butt);
        dashed.setStrokeJoin(join);
        // Dash pattern of 6dp drawn and 4dp skipped.
        dashed.setPathEffect(new DashPathEffect(new float[]{6.0F * density, 4.0F * density}, 0.0F));
        dashedPaint = dashed;
        Paint cursorLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorLine.setStyle(stroke);
        cursorLine.setStrokeWidth(1.6F * density);
        cursorLine.setStrokeCap(butt);
        cursorPaint = cursorLine;
        Paint bandEdge = new Paint(Paint.ANTI_ALIAS_FLAG);
        bandEdge.setStyle(stroke);
        // Thin strokes are kept at least one physical pixel wide on low-density screens.
        bandEdge.setStrokeWidth(Math.max(1.0F, 0.8F * density));
        bandEdge.setStrokeJoin(join);
        bandEdgePaint = bandEdge;
        Paint bandFill = new Paint();
        bandFill.setStyle(Paint.Style.FILL);
        bandFillPaint = bandFill;
        Paint grid = new Paint();
        grid.setStrokeWidth(Math.max(1.0F, 0.6F * density));
        gridPaint = grid;
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline.setStyle(stroke);
        outlinePaint = outline;
        Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        label.setTypeface(GaugeFonts.boldFont);
        // The OpenType "tnum" feature gives digits equal widths, so value labels keep the same
        // width as their digits change.
        label.setFontFeatureSettings("tnum");
        labelPaint = label;
        Paint title = new Paint(Paint.ANTI_ALIAS_FLAG);
        title.setTypeface(GaugeFonts.labelFont);
        titlePaint = title;
        backgroundPaint = new Paint();
        lastHeight = -1;
        linePath = new Path();
        bandLinePath = new Path();
        clipPath = new Path();
        labelRect = new RectF();
        bandXs = new float[0];
        bandLows = new float[0];
        bandHighs = new float[0];
        bandAvgs = new float[0];
        bandSkip = new boolean[0];
        lastStyle = "";
        // Index 0 and 1 select which half of the hint each LazyValue produces; both are built only
        // if onDraw needs the split form.
        SplitTextSupplier firstPart = new SplitTextSupplier(this, 0);
        emptyHint1 = new LazyValue(firstPart);
        SplitTextSupplier secondPart = new SplitTextSupplier(this, 1);
        emptyHint2 = new LazyValue(secondPart);
        tickValues = new double[0];
        tickLabels = new String[0];
        cachedWidth = -1.0F;
        cachedTop = -1.0F;
        cachedHeight = -1.0F;
        tracePaths = new Path[]{new Path(), new Path()};
        traceColors = new int[2];
        // Grid spacing candidates, from 20 up to 3600000 in the unit of times[].
        timeSteps = new double[]{20.0, 50.0, 100.0, 200.0, 500.0, 1000.0, 2000.0,
                5000.0, 10000.0, 15000.0, 30000.0, 60000.0, 120000.0,
                300000.0, 600000.0, 1800000.0, 3600000.0};
        OverScroller overScroller = new OverScroller(context);
        // Lower friction than the platform default lets a fling carry further before it stops.
        overScroller.setFriction(0.04F);
        scroller = overScroller;
        animDuration = 300L;
        frameCallback = new ScrollAnimationRunnable(2, this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mode = LogGraphView$Mode.NONE;
        activePointerId = -1;
        // Starts at 1 rather than 0 so the value is never a zero divisor before the first pinch
        // sets it.
        pinchStartDistance = 1.0F;
        longPressTask = new ActionRunnable(0, this);
    }

    /** Unit suffix (with a leading space) for a value, or "" when there is no unit or no value. */
    public static String formatValue(ChannelSeries series, float value) {
        String unit = series.unit;
        // A NaN value gets no unit, so a missing reading does not trail a dangling unit; e.g. unit
        // "rpm" and value 3000 give " rpm".
        if (!Strings.isBlank(unit) && !Float.isNaN(value)) {
            return Texts.plus(" ", unit);
        }
        return "";
    }

    /**
     * Passes the private range check to code outside the class.
     */
    public static final boolean outOfRangeOf(LogGraphView view) {
        return view.getOutOfRange();
    }

    /**
     * Passes the private pixel scale to code outside the class.
     */
    public static final double pxPerMsOf(LogGraphView view) {
        return view.getPxPerMs();
    }

    /**
     * Interpolates each RGB channel linearly by t (0 gives from, 1 gives to) and truncates to int;
     * alpha is dropped, as Color.rgb returns an opaque colour. E.g. red 200 to 100 at t 0.45 gives
     * 100 × 0.45 + 200 × 0.55 = 155.
     */
    public static int blendColor(int from, int to, float t) {
        float red = Color.red(from);
        float inv = 1 - t;
        int r = (int) (Color.red(to) * t + red * inv);
        float green = Color.green(from) * inv;
        int g = (int) (Color.green(to) * t + green);
        float blue = Color.blue(from) * inv;
        return Color.rgb(r, g, (int) (Color.blue(to) * t + blue));
    }

    /**
     * Finds the compared log's value at the cursor by subtracting compareOffset and looking the
     * result up in compareTimes; returns NaN when not comparing, when the id has no counterpart,
     * or when the shifted time falls outside the compared log. E.g. times {0,100,200}, offset
     * 1000: cursor 1250 gives t 250, within 200 plus one 100 step, so a lookup runs; cursor 1350
     * gives 350 and returns NaN.
     */
    public static float compareValueAt(LogGraphView view, String id) {
        double cursor = view.cursor;
        long[] times = view.compareTimes;
        if (times != null) {
            ChannelSeries series = (ChannelSeries) ((Map) view.compareTraces).get(id);
            if (series != null) {
                float[] values = series.values;
                double offset = view.compareOffset;
                int length = times.length;
                int index = -1;
                if (length != 0) {
                    double t = cursor - offset;
                    // A time more than half a unit before the first compared sample leaves index
                    // at -1.
                    if (!(t < times[0] - 0.5)) {
                        double last = ArrayUtils.last(times);
                        // allow one sample step past the end of the compared log
                        if (!(t > (times.length > 1
                                ? (double) (ArrayUtils.last(times) - ArrayUtils.first(times)) / (times.length - 1)
                                : 50.0) + last)) {
                            index = LogTiming.indexAtOrBefore(times, t);
                        }
                    }
                }
                // Guards both the -1 "outside" marker and an index past the end of values.
                if (index >= 0 && index < values.length) {
                    return values[index];
                }
            }
        }
        return Float.NaN;
    }

    /**
     * Height of the time-label strip between the plot and the navigator.
     */
    private final float getAxisH() {
        return 20.0F * density;
    }

    private final String getEmptyHint1() {
        return (String) emptyHint1.getValue();
    }

    private final String getEmptyHint2() {
        return (String) emptyHint2.getValue();
    }

    /**
     * Height of the navigator strip.
     */
    private final float getNavH() {
        return 22.0F * density;
    }

    /**
     * True when the window has been pushed past either end, which happens only through rubber-band
     * panning or an overscrolling fling; the 0.5 tolerance keeps rounding from triggering a
     * spring-back.
     */
    private final boolean getOutOfRange() {
        return viewStart < -0.5 || viewEnd > Math.max(getDuration(), 1.0) + 0.5;
    }

    /**
     * Uses flingSpan instead of the live span, so scroller pixel positions convert back to time at
     * the scale that held when the fling started; the max with 1 avoids a zero divisor.
     */
    private final double getPxPerMs() {
        return plotRect.width() / Math.max(flingSpan, 1.0);
    }

    /**
     * Mean x of all pointers except index skip (-1 skips none). If skipping leaves no pointer, it
     * falls back to event.getX(), the first pointer's x.
     */
    public static float averageX(MotionEvent event, int skip) {
        int pointerCount = event.getPointerCount();
        float sum = 0.0F;
        int count = 0;
        for (int n = 0; n < pointerCount; n++) {
            if (n != skip) {
                sum = event.getX(n) + sum;
                count++;
            }
        }
        if (count == 0) {
            return event.getX();
        }
        return sum / count;
    }

    /** Rounds up to a 1, 2, 2.5 or 5 times a power of ten. */
    public static double niceStep(double raw) {
        // E.g. 37 gives pow 10 and mantissa 3.7, so factor 5 and result 50; 0.06 gives pow 0.01
        // and mantissa 6, so factor 10 and result 0.1. Zero or negative input returns 1 before any
        // logarithm is taken.
        double factor = 1.0;
        if (raw <= 0.0) {
            return 1.0;
        }
        // Math.floor of log10 puts the mantissa in [1, 10), so one of the five factors always
        // applies.
        double pow = Math.pow(10.0, Math.floor(Math.log10(raw)));
        double mantissa = raw / pow;
        if (!(mantissa <= 1.0)) {
            factor = 2.0;
            if (!(mantissa <= 2.0)) {
                factor = 2.5;
                if (!(mantissa <= 2.5)) {
                    factor = 5.0;
                    if (!(mantissa <= 5.0)) {
                        factor = 10.0;
                    }
                }
            }
        }
        return pow * factor;
    }

    /**
     * Folds values[from..to] inclusive into running count, min, max and sum holders, skipping NaN
     * samples; nothing happens when from is greater than to. The first non-NaN sample seeds min
     * and max whatever they held, so the same holders can be shared across several calls and
     * merged with summary bins.
     */
    public static final void accumulateRange(float[] values, IntRef count, FloatRef min, FloatRef max,
                                             DoubleHolder sum, int from, int to) {
        if (from <= to) {
            while (true) {
                float v = values[from];
                if (!Float.isNaN(v)) {
                    int seen = count.element;
                    if (seen == 0) {
                        min.element = v;
                        max.element = v;
                    } else {
                        if (v < min.element) {
                            min.element = v;
                        }
                        if (v > max.element) {
                            max.element = v;
                        }
                    }
                    sum.element += (double) v;
                    seen++;
                    // count holds only non-NaN samples, so the caller's average divides by real
                    // readings.
                    count.element = seen;
                }
                if (from == to) {
                    return;
                }
                from++;
            }
        }
    }

    /**
     * Moves the cursor one sample back (dir < 0) or forward and scrolls the view to it if it went
     * off screen; does nothing without samples.
     */
    public final void stepCursor(int dir) {
        if (this.times.length == 0) {
            return;
        }
        // indexAtTime returns the last of several equal timestamps, so stepping back by one from
        // there would keep the same time and moveCursor would ignore it. E.g. times
        // {0,100,100,200} with cursor 100: index 2, the loop goes to 1, and the target is 0.
        int index = indexAtTime(this.cursor);
        if (dir < 0) {
            // skip back over samples sharing the same timestamp
            for (; index > 0; index--) {
                long[] times = this.times;
                if (times[index - 1] != times[index]) {
                    break;
                }
            }
        }
        // The clamp stops steps at the first and last sample.
        int target = MathUtils.clamp(index + dir, 0, this.times.length - 1);
        moveCursor(this.times[target], true);
        centerCursorIfHidden();
    }

    /**
     * Ends both kinds of motion: the animateTo transition (scrolling flag) and any fling or
     * spring-back in the scroller, and removes the queued frame callback so no further frame runs.
     */
    public final void stopAnimation() {
        scrolling = false;
        scroller.forceFinished(true);
        removeCallbacks(frameCallback);
    }

    /**
     * Draws two 3.5dp dashes with a 2dp gap starting at x, 9dp wide in all, as the small legend
     * mark placed before a compared value. It recolours cursorPaint.
     */
    public final void drawMarkerTick(Canvas canvas, float x, float y, int col) {
        Paint paint = cursorPaint;
        paint.setColor(col);
        float density = this.density;
        float dash = 3.5F * density;
        float gap = 2.0F * density;
        float dashEnd = x + dash;
        canvas.drawLine(x, y, dashEnd, y, paint);
        canvas.drawLine(dashEnd + gap, y, dash * 2 + x + gap, y, paint);
    }

    /**
     * Inverse of timeToX: the fraction of plot width from the left edge times the span, plus
     * viewStart. E.g. plot from 10 px, 200 px wide, view 0..1000: x 110 gives 0.5 and 500.
     */
    public final double xToTime(float x) {
        double start = this.viewStart;
        RectF plot = this.plotRect;
        double frac = (x - plot.left) / plot.width();
        return getSpan() * frac + start;
    }

    /**
     * Returns the sample at or before t. Because indexAtTime never returns below 0 while samples
     * exist, a time before the first timestamp yields the first value; NaN comes only with no
     * samples or a values array shorter than times.
     */
    public final float valueAtTime(ChannelSeries tr, double t) {
        int index = indexAtTime(t);
        if (index >= 0) {
            float[] values = tr.values;
            if (index < values.length) {
                return values[index];
            }
        }
        return Float.NaN;
    }

    /**
     * The result can lie outside the plot for times outside the window; callers clip or clamp it.
     */
    public final float timeToX(double t) {
        RectF plot = this.plotRect;
        double left = plot.left;
        return (float) ((t - viewStart) / getSpan() * plot.width() + left);
    }

    /**
     * Maps a value linearly onto yBot (range low) to yTop (range high). The range comes from
     * bandCache when comparing and the series has an entry, otherwise from the series' own
     * rangeLow and rangeHigh. E.g. 0..100 with yTop 10 and yBot 110: v 25 gives 110 − 100 × 0.25 =
     * 85. Values outside the range land outside the band.
     */
    public final float valueToY(float v, ChannelSeries series, float yTop, float yBot) {
        HashMap bandCache = this.bandCache;
        float[] range;
        float frac;
        if (!bandCache.isEmpty() && (range = (float[]) bandCache.get(series.id)) != null) {
            float high = range[1];
            float low = range[0];
            float diff = high - low;
            // An empty or inverted range would divide by zero or flip the axis, so every value
            // goes to the middle of the band.
            if (diff <= 0.0F) {
                return (yTop + yBot) / 2;
            }
            frac = (v - low) / diff;
        } else {
            float high = series.rangeHigh;
            float low = series.rangeLow;
            float diff = high - low;
            if (diff <= 0.0F) {
                return (yTop + yBot) / 2;
            }
            frac = (v - low) / diff;
        }
        return yBot - (yBot - yTop) * frac;
    }

    /**
     * Starts a timed transition from the current window to a target clamped the same way
     * setViewRange clamps; frameCallback carries it out. E.g. duration 10000, minimum span 1000,
     * request 9000..12000: span 3000 stays, start is clamped to 7000, target 7000..10000.
     */
    public final void animateTo(double start, double end) {
        // Stops any running fling first, so two motions do not write the window at once.
        scroller.forceFinished(true);
        double duration = Math.max(getDuration(), 1.0);
        double span = MathUtils.clamp(end - start, getMinSpan(), duration);
        // A target covering the whole log snaps to exactly 0..duration.
        if (span >= duration) {
            start = 0.0;
            span = duration;
        }
        double clampedStart = MathUtils.clamp(start, 0.0, duration - span);
        animFromStart = viewStart;
        animFromEnd = viewEnd;
        animToStart = clampedStart;
        animToEnd = clampedStart + span;
        animStartTime = AnimationUtils.currentAnimationTimeMillis();
        scrolling = true;
        postOnAnimation(frameCallback);
    }

    /**
     * Starts a PAN driven by the pointer at index: it records the window start and that pointer's
     * x and id, so later moves measure from this point even when a pointer hands over mid-gesture.
     */
    public final void startPan(MotionEvent event, int index) {
        mode = LogGraphView$Mode.PAN;
        panStartCursor = viewStart;
        pointerDownX = event.getX(index);
        activePointerId = event.getPointerId(index);
    }

    /**
     * Strokes one series between yTop and yBot using timestamps tt shifted by tOff. Each sample is
     * drawn as raw line segments, as dots when samples are far apart, or as a min/max band with an
     * average line when there are more than 1.5 samples per pixel. dashed marks a compared trace:
     * translucent colour, dashed stroke, no dots and no style update. step is the average sample
     * spacing that sizes dots and band gaps.
     */
    public final void drawTrace(Canvas canvas, ChannelSeries series, float yTop, float yBot, long[] tt,
                                double tOff, double step, boolean dashed) {
        float[] values = series.values;
        boolean stepped = series.stepped;
        int color = series.color;
        if (tt.length != 0 && values.length != 0) {
            // Starts at the sample at or before the left edge, so the line enters from off screen
            // instead of starting at the first visible point.
            int first = LogTiming.indexAtOrBefore(tt, viewStart - tOff);
            if (first < 0) {
                first = 0;
            }
            // Likewise ends at the sample at or after the right edge, then is clamped to lie at or
            // after first and within values, which may be shorter than tt.
            int last = LogTiming.indexAtOrAfter(tt, this.viewEnd - tOff);
            if (last < first) {
                last = first;
            }
            int lastIndex = values.length - 1;
            if (last > lastIndex) {
                last = lastIndex;
            }
            RectF plot = this.plotRect;
            float width = plot.width();
            // A floor of 1 keeps the samples-per-pixel test meaningful on a degenerate plot.
            if (width < 1.0F) {
                width = 1.0F;
            }
            // count covers the indices from first to last inclusive.
            int count = last - first + 1;
            Paint linePaint = this.linePaint;
            Paint paint;
            if (dashed) {
                paint = this.dashedPaint;
            } else {
                paint = linePaint;
            }
            // Compared traces keep their RGB but take a fixed alpha of 0xaf.
            paint.setColor(dashed ? color & 0xffffff | 0xaf000000 : color);
            Path path = linePath;
            path.reset();
            // E.g. a 400 px wide plot switches to the band once more than 600 samples are visible.
            if (!(count <= 1.5F * width)) {
                // too many samples for the width: draw a min/max band from a summary level
                int levels = series.levelCount();
                int level;
                // Searches for the smallest level whose bin count fits the width, stopping at
                // levelCount(). E.g. 5000 samples, 400 px: 2500, 1250 and 625 are too many, 312
                // fits, so level 4 and bins of 16 samples.
                for (level = 1; level < levels && count >> level > width; level++) {}
                int binSize = 1 << level;
                // Summary list index level−1 holds bins of 2^level samples, matching binSize
                // above.
                level--;
                float[] mins = (float[]) series.levelMins.get(level);
                float[] maxs = (float[]) series.levelMaxs.get(level);
                float[] sums = (float[]) series.levelSums.get(level);
                int[] counts = (int[]) series.levelCounts.get(level);
                int bin = first / binSize;
                // The bin range covers the visible samples and is clamped to the bins that exist.
                int lastBin = Math.min(last / binSize, counts.length - 1);
                // Scratch arrays grow to the bin count plus a small margin and are reused on later
                // frames.
                int capacity = lastBin - bin + 2;
                if (bandXs.length < capacity) {
                    bandXs = new float[capacity];
                    bandLows = new float[capacity];
                    bandHighs = new float[capacity];
                    bandAvgs = new float[capacity];
                    bandSkip = new boolean[capacity];
                }
                // Neighbouring bins further apart in time than this start a new band segment, so
                // gaps in recording are not bridged. E.g. step 50 and 16-sample bins give 3200;
                // small steps still get at least 1500.
                double maxGap = Math.max(1500.0, binSize * step * 4);
                int binCount;
                if (bin <= lastBin) {
                    binCount = 0;
                    long prevEnd = -1L;
                    while (true) {
                        // An empty bin ends the current segment: resetting prevEnd makes the next
                        // filled bin start a new one.
                        if (counts[bin] == 0) {
                            prevEnd = -1L;
                        } else {
                            int startIdx = bin * binSize;
                            int endIdx = Math.min(values.length - 1, startIdx + binSize - 1);
                            // Each bin is placed at the midpoint of its first and last timestamps;
                            // endIdx is clamped to values, since the last bin may be partly
                            // filled.
                            bandXs[binCount] = timeToX((tt[startIdx] + tt[endIdx]) / 2.0 + tOff);
                            bandLows[binCount] = valueToY(mins[bin], series, yTop, yBot);
                            bandHighs[binCount] = valueToY(maxs[bin], series, yTop, yBot);
                            // The average line uses the bin sum over its sample count.
                            bandAvgs[binCount] = valueToY(sums[bin] / counts[bin], series, yTop, yBot);
                            // A bin starts a new segment when it follows an empty bin, opens the
                            // range, or begins more than maxGap after the previous bin's last
                            // timestamp.
                            bandSkip[binCount] = prevEnd < 0L || tt[startIdx] - prevEnd > maxGap;
                            prevEnd = tt[endIdx];
                            binCount++;
                        }
                        if (bin == lastBin) {
                            break;
                        }
                        bin++;
                    }
                } else {
                    binCount = 0;
                }
                Path bandPath = bandLinePath;
                bandPath.reset();
                // Walks the bins once, closing a segment at each skip mark and at the end. Each
                // segment becomes a closed polygon (highs left to right, then lows right to left)
                // plus an open average polyline. E.g. 5 bins with skips at 0 and 3 give segments
                // 0..2 and 3..4.
                if (binCount >= 0) {
                    int segStart = 0;
                    int k = 0;
                    while (true) {
                        if (k == binCount || k > 0 && bandSkip[k]) {
                            if (k > segStart) {
                                bandPath.moveTo(bandXs[segStart], bandHighs[segStart]);
                                int next = segStart + 1;
                                for (int fwd = next; fwd < k; fwd++) {
                                    bandPath.lineTo(bandXs[fwd], bandHighs[fwd]);
                                }
                                int back = k - 1;
                                if (segStart <= back) {
                                    while (true) {
                                        // The lower edge runs 0.01 px below the bin minimum.
                                        bandPath.lineTo(bandXs[back], bandLows[back] + 0.01F);
                                        if (back == segStart) {
                                            break;
                                        }
                                        back--;
                                    }
                                }
                                bandPath.close();
                                path.moveTo(bandXs[segStart], bandAvgs[segStart]);
                                for (; next < k; next++) {
                                    path.lineTo(bandXs[next], bandAvgs[next]);
                                }
                            }
                            // The bin that caused the break opens the next segment.
                            segStart = k;
                        }
                        if (k == binCount) {
                            break;
                        }
                        k++;
                    }
                }
                Paint fill = bandFillPaint;
                // Compared bands get a faint fill (alpha 0x37) and a dashed average line, no edge
                // stroke, and return without touching lastStyle.
                if (dashed) {
                    fill.setColor(color & 0xffffff | 0x37000000);
                    canvas.drawPath(bandPath, fill);
                    canvas.drawPath(path, paint);
                    return;
                }
                // Solid bands use alpha 0xcd for the fill and 0xeb for the edge, then the average
                // line on top in the solid line paint.
                int rgb = color & 0xffffff;
                fill.setColor(0xcd000000 | rgb);
                canvas.drawPath(bandPath, fill);
                Paint edge = bandEdgePaint;
                edge.setColor(0xeb000000 | rgb);
                canvas.drawPath(bandPath, edge);
                canvas.drawPath(path, linePaint);
                lastStyle = "band";
                return;
            }
            // Raw path: a NaN sample lifts the pen so gaps stay open, and stepped series draw a
            // horizontal run at the previous level before each vertical change.
            if (first <= last) {
                float prevY = 0.0F;
                int idx = first;
                boolean penDown = false;
                while (true) {
                    float v = values[idx];
                    if (Float.isNaN(v)) {
                        penDown = false;
                    } else {
                        float x = timeToX(tt[idx] + tOff);
                        float y = valueToY(v, series, yTop, yBot);
                        if (!penDown) {
                            path.moveTo(x, y);
                            penDown = true;
                        } else {
                            if (stepped && y != prevY) {
                                path.lineTo(x, prevY);
                            }
                            path.lineTo(x, y);
                        }
                        prevY = y;
                    }
                    if (idx == last) {
                        break;
                    }
                    idx++;
                }
            }
            canvas.drawPath(path, paint);
            if (!dashed) {
                // Pixel width of one average sample; at 7dp or more, non-stepped solid traces also
                // get dots. E.g. density 2, 400 px plot, span 1000, step 50: 20 px is at least 14
                // but under 28, so the radius is 1.8 × 2 = 3.6 px.
                double sampleWidth = plot.width() * step / getSpan();
                float density = this.density;
                if (sampleWidth >= 7.0F * density && !stepped) {
                    float radius = (sampleWidth >= 14.0F * density ? 2.3F : 1.8F) * density;
                    if (first <= last) {
                        int idx = first;
                        while (true) {
                            float v = values[idx];
                            if (!Float.isNaN(v)) {
                                float x = timeToX(tt[idx] + tOff);
                                float y = valueToY(v, series, yTop, yBot);
                                Paint dot = dotPaint;
                                dot.setColor(ThemeColors2.surfaceAlt);
                                // A halo 1dp larger in the surface colour sets each dot apart from
                                // the line under it.
                                canvas.drawCircle(x, y, 1.0F * density + radius, dot);
                                dot.setColor(color);
                                canvas.drawCircle(x, y, radius, dot);
                            }
                            if (idx == last) {
                                break;
                            }
                            idx++;
                        }
                    }
                    // Only a solid trace that took the sparse path reaches here; an empty tt or
                    // values leaves lastStyle as it was.
                    lastStyle = "dots";
                    return;
                }
                lastStyle = "line";
                return;
            }
        }
    }

    public final double getCompareOffset() {
        return compareOffset;
    }

    public final long[] getCompareTimes() {
        return compareTimes;
    }

    public final Map<String, ChannelSeries> getCompareTraces() {
        return (Map) compareTraces;
    }

    public final boolean getComparing() {
        return compareTimes != null;
    }

    public final double getCursor() {
        return cursor;
    }

    /**
     * The last timestamp, not last minus first, so the axis is assumed to start at 0; 0 with no
     * samples.
     */
    public final double getDuration() {
        Long last = ArrayUtils.lastOrNull(times);
        return last != null ? last.longValue() : 0L;
    }

    public final String getEmptyHint() {
        return emptyHint;
    }

    public final String getEmptyTitle() {
        return emptyTitle;
    }

    public final double getLastDrawMs() {
        return lastDrawMs;
    }

    public final String getLastStyle() {
        return lastStyle;
    }

    public final SkinCallbacks getListener() {
        return listener;
    }

    public final List<Double> getMarkers() {
        return markers;
    }

    /**
     * The smaller of the log duration and 20 average sample steps (at least 40). E.g. step 50
     * gives 1000; a 600-long log caps it at 600.
     */
    public final double getMinSpan() {
        return Math.min(Math.max(getDuration(), 1.0), Math.max(minSpanBase * 20, 40.0));
    }

    /**
     * True while either an animateTo transition or a fling or spring-back is in progress.
     */
    public final boolean getMoving() {
        return scrolling || !scroller.isFinished();
    }

    public final boolean getPlaying() {
        return playing;
    }

    public final double getSpan() {
        return viewEnd - viewStart;
    }

    public final boolean getStacked() {
        return stacked;
    }

    public final long[] getTimes() {
        return times;
    }

    public final List<ChannelSeries> getTraces() {
        return traces;
    }

    public final double getViewEnd() {
        return viewEnd;
    }

    public final double getViewStart() {
        return viewStart;
    }

    /**
     * The 0.995 factor lets a window that is slightly short of full through rounding still count
     * as fully zoomed out.
     */
    public final boolean getZoomedIn() {
        return getSpan() < getDuration() * 0.995;
    }

    /** Scrolls a zoomed-in view so the cursor stays visible. */
    public final void followCursor() {
        // Runs only when there is something to scroll and no finger or animation owns the window.
        // When the cursor passes 70% of the span, the window shifts so it sits at 70%; when it
        // falls left of the start, it is placed at 10%. E.g. span 1000, start 0, cursor 750: the
        // new window is 50..1050, which setViewRange clamps.
        if (getZoomedIn() && !touchHeld && !getMoving()) {
            double span = getSpan();
            double cursor = this.cursor;
            double start = this.viewStart;
            double lead = 0.7 * span;
            if (cursor > start + lead) {
                setViewRange(cursor - lead, span * 0.3 + cursor);
                return;
            }
            if (cursor < start) {
                setViewRange(cursor - 0.1 * span, span * 0.9 + cursor);
            }
        }
    }

    /** Index of the last sample at or before t, or -1 without samples. */
    public final int indexAtTime(double t) {
        // Binary search for the last index with times[index] ≤ t; it assumes times ascend. A t
        // before the first sample still returns 0, and equal timestamps resolve to the last one.
        // E.g. {0,100,100,200} with t 150 gives 2.
        int high = times.length - 1;
        if (high < 0) {
            return -1;
        }
        int low = 0;
        while (low < high) {
            // Taking the upper midpoint means low = mid always makes progress, so the loop cannot
            // stall on two entries.
            int mid = low + high + 1 >>> 1;
            if (times[mid] <= t) {
                low = mid;
                continue;
            }
            high = mid - 1;
        }
        return low;
    }

    /**
     * Recomputes plotRect and navRect on every call, but the axis gutter and tick labels only when
     * the trace list identity or the view width changed. Callers must run it before using the
     * rects; onDraw and onTouchEvent do.
     */
    public final void updateLayout() {
        float w = getWidth();
        float h = getHeight();
        List traces = this.traces;
        List lastTraces = this.lastTraces;
        float density = this.density;
        if (lastTraces != traces || lastWidth != getWidth()) {
            this.lastTraces = traces;
            lastWidth = getWidth();
            float axisW;
            if (this.traces.isEmpty()) {
                // With no traces there are no value labels, so only a 10dp margin is reserved.
                axisW = 10.0F * density;
            } else {
                boolean stacked = this.stacked;
                Paint labelPaint = this.labelPaint;
                // Stacked lanes show each series' top and bottom value at the right edge, so the
                // gutter fits the widest of those labels plus 14dp, and at least 24dp.
                if (stacked) {
                    labelPaint.setTextSize(9.5F * density);
                    float minW = 24.0F * density;
                    Iterator iterator = this.traces.iterator();
                    if (!iterator.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    ChannelSeries first = (ChannelSeries) iterator.next();
                    float widest = Math.max(labelPaint.measureText(first.format(first.topValue)),
                            labelPaint.measureText(first.format(first.bottomValue)));
                    while (iterator.hasNext()) {
                        ChannelSeries series = (ChannelSeries) iterator.next();
                        widest = Math.max(widest, Math.max(labelPaint.measureText(series.format(series.topValue)),
                                labelPaint.measureText(series.format(series.bottomValue))));
                    }
                    axisW = Math.max(minW, 14.0F * density + widest);
                } else {
                    // Overlay mode labels the value axis from the first trace only, using the
                    // compared range when one is cached.
                    ChannelSeries series = (ChannelSeries) this.traces.get(0);
                    HashMap bandCache = this.bandCache;
                    float low;
                    if (bandCache.isEmpty()) {
                        low = series.rangeLow;
                    } else {
                        float[] range = (float[]) bandCache.get(series.id);
                        if (range != null) {
                            low = range[0];
                        } else {
                            low = series.rangeLow;
                        }
                    }
                    float high = series.rangeHigh;
                    if (!bandCache.isEmpty()) {
                        float[] range = (float[]) bandCache.get(series.id);
                        if (range != null) {
                            high = range[1];
                        }
                    }
                    // Ticks use niceStep of a quarter of the range, with stepped series rounded up
                    // to a whole step of at least 1, from the first multiple at or above low to
                    // high (a tiny tolerance admits high itself), at most 12. E.g. 0..7000: 1750
                    // rounds to 2000, ticks 0, 2000, 4000, 6000.
                    double range = high - low;
                    ArrayList<Double> ticks = new ArrayList<>();
                    fill: {
                        if (!(range <= 0.0)) {
                            boolean seriesStepped = series.stepped;
                            // A stepped series whose top value is 1 or less is treated as on/off
                            // and skips the regular grid.
                            if (!seriesStepped || !(series.topValue <= 1.0F)) {
                                double tickStep;
                                if (seriesStepped) {
                                    tickStep = Math.max(1.0, Math.ceil(niceStep(range / 4)));
                                } else {
                                    tickStep = niceStep(range / 4);
                                }
                                for (double tick = Math.ceil(low / tickStep) * tickStep;
                                     tick <= 1e-06 * tickStep + high && ticks.size() < 12; tick += tickStep) {
                                    ticks.add(Double.valueOf(tick));
                                }
                                break fill;
                            }
                        }
                        // flat or on/off channels only get 0 and 1
                        double lo = low;
                        double hi = high;
                        if (0.0 <= hi && lo <= 0.0) {
                            ticks.add(Double.valueOf(0.0));
                        }
                        if (1.0 <= hi && lo <= 1.0) {
                            ticks.add(Double.valueOf(1.0));
                        }
                    }
                    tickValues = Collections2.toDoubleArray(ticks);
                    double labelStep = niceStep(range / 4);
                    // Decimal places come from the step: 0 for steps of 1 or more, 1 down to 0.1,
                    // else 2. A zero range gives niceStep(0) = 1 and so whole numbers.
                    int decimals = labelStep >= 1.0 ? 0 : labelStep >= 0.1 ? 1 : 2;
                    int length = tickValues.length;
                    String[] labels = new String[length];
                    for (int n = 0; n < length; n++) {
                        String label = String.format(Texts.concat("%.", decimals, "f"),
                                Arrays.copyOf(new Object[]{Double.valueOf(tickValues[n])}, 1));
                        // Only a minus followed by zeros and dots is dropped, so "-0.5" keeps its
                        // sign because the '5' ends the scan.
                        if (StringsJvm.startsWith(label, "-", false)) {
                            // turn "-0.0" into "0.0"
                            String rest = Strings.drop(1, label);
                            int pos = 0;
                            while (true) {
                                if (pos >= rest.length()) {
                                    label = Strings.drop(1, label);
                                    break;
                                }
                                char ch = rest.charAt(pos);
                                if (ch != '0' && ch != '.') {
                                    break;
                                }
                                pos++;
                            }
                        }
                        labels[n] = label;
                    }
                    this.tickLabels = labels;
                    labelPaint.setTextSize(10.0F * density);
                    String[] tickLabels = this.tickLabels;
                    Float widest;
                    if (tickLabels.length == 0) {
                        widest = null;
                    } else {
                        float measure = labelPaint.measureText(tickLabels[0]);
                        int lastLabel = tickLabels.length - 1;
                        if (1 <= lastLabel) {
                            int n = 1;
                            while (true) {
                                measure = Math.max(measure, labelPaint.measureText(tickLabels[n]));
                                if (n == lastLabel) {
                                    break;
                                }
                                n++;
                            }
                        }
                        widest = measure;
                    }
                    // The gutter fits the widest tick label plus 14dp, and is at least 30dp.
                    axisW = Math.max(30.0F * density, 14.0F * density + (widest != null ? widest.floatValue() : 0.0F));
                }
            }
            axisWidth = axisW;
        }
        // The navigator sits 8dp above the bottom with 10dp side margins, and the plot fills the
        // area above it minus the time strip and 2dp. E.g. density 2 and height 400: navigator
        // 340..384 and plot bottom 296.
        float margin = 10.0F * density;
        float navTop = h - getNavH();
        float navGap = 8.0F * density;
        RectF navRect = this.navRect;
        navRect.set(margin, navTop - navGap, w - margin, h - navGap);
        float plotRight = w - axisWidth;
        float plotBottom = navRect.top - getAxisH() - 2.0F * density;
        plotRect.set(margin, margin, plotRight, plotBottom);
    }

    /**
     * Returns the fling velocity cap for the current plot width, which grows with width: the
     * exponent (d − 1)/d with d = ln 0.78 / ln 0.9 ≈ 2.36 makes the cap rise roughly as width to
     * the power 0.58, and the constant term scales with screen density.
     */
    public final double computeFlingFactor() {
        double physical = getResources().getDisplayMetrics().density * 160.0F * 386.08781049999993 * 0.84;
        double decelExp = Math.log(0.78) / Math.log(0.9);
        return Math.exp((decelExp - 1) * Math.log(Math.max(plotRect.width(), 1.0) / (physical * 0.04)) / decelExp)
                * 0.04 * physical / 0.35;
    }

    /**
     * Maps x in the navigator strip to time over the whole log, ignoring the zoom; the max with 1
     * avoids a zero divisor on an empty log.
     */
    public final double navXToTime(float x) {
        RectF nav = this.navRect;
        double frac = (x - nav.left) / nav.width();
        return Math.max(getDuration(), 1.0) * frac;
    }

    /**
     * Inverse of navXToTime: time as a fraction of the whole duration across the navigator width.
     */
    public final float timeToNavX(double t) {
        RectF nav = this.navRect;
        double left = nav.left;
        return (float) (t / Math.max(getDuration(), 1.0) * nav.width() + left);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops any queued animation frames so nothing keeps running for a view that left the
        // window.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas c) {
        // Start time for lastDrawMs.
        long nanoTime = System.nanoTime();
        // Layout is refreshed first because every coordinate helper reads plotRect and navRect.
        updateLayout();
        float w = getWidth();
        float h = getHeight();
        int previousHeight = lastHeight;
        int height = getHeight();
        Paint background = backgroundPaint;
        Path clip = clipPath;
        float density = this.density;
        // The background gradient and the rounded clip are rebuilt only when the size changes.
        if (previousHeight != height || clipWidth != w) {
            clipWidth = w;
            background.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, h, ThemeColors2.surface,
                    ThemeColors2.surfaceAlt, Shader.TileMode.CLAMP));
            lastHeight = getHeight();
            clip.reset();
            float corner = 14.0F * density;
            clip.addRoundRect(0.0F, 0.0F, w, h, corner, corner, Path.Direction.CW);
        }
        // This save is matched by a restore on both exits: the full plotting path and the
        // no-sample path.
        c.save();
        c.clipPath(clip);
        c.drawRect(0.0F, 0.0F, w, h, background);
        // With no samples only the background is drawn; with a plot under 10 px in either
        // direction, nothing more is drawn.
        if (this.times.length != 0) {
            RectF plot = this.plotRect;
            if (!(plot.width() < 10.0F) && !(plot.height() < 10.0F)) {
                int size = this.traces.size();
                // Stacked mode splits the plot height equally among the traces; overlay mode, or
                // no traces, uses one lane.
                int lanes = stacked && size > 0 ? size : 1;
                float laneH = plot.height() / lanes;
                // minStep is the time covered by 80dp, and the first candidate at or above it
                // becomes the grid spacing. E.g. span 60000, 800 px plot, density 2: 60000 × 160 /
                // 800 = 12000, so 15000 is chosen.
                double minStep = getSpan() * (80.0F * density) / Math.max(plot.width(), 1.0F);
                double[] steps = this.timeSteps;
                int stepCount = steps.length;
                int stepIndex = 0;
                double timeStep;
                while (true) {
                    if (stepIndex >= stepCount) {
                        timeStep = ArrayUtils.last(steps);
                        break;
                    }
                    timeStep = steps[stepIndex];
                    if (timeStep >= minStep) {
                        break;
                    }
                    stepIndex++;
                }
                boolean noTraces = this.traces.isEmpty();
                Paint labelPaint = this.labelPaint;
                double cursorTime;
                boolean cursorLabel;
                // The cursor chip is measured before the grid labels so those labels can avoid it;
                // it is clamped to stay inside the plot.
                if (!noTraces && !((cursorTime = this.cursor) < this.viewStart) && !(cursorTime > this.viewEnd)) {
                    float fontSize = 10.0F * density;
                    labelPaint.setTextSize(fontSize);
                    float chipW = labelPaint.measureText(TuneUtil.formatTime(this.cursor, true)) + fontSize;
                    float cursorX = timeToX(this.cursor);
                    float half = chipW / 2;
                    float chipX = MathUtils.clamp(cursorX, plot.left + half, plot.right - half);
                    float pad = 4.0F * density;
                    legendLeft = chipX - half - pad;
                    legendRight = chipX + half + pad;
                    cursorLabel = true;
                } else {
                    cursorLabel = false;
                }
                Paint gridPaint = this.gridPaint;
                gridPaint.setColor(ThemeColors2.outline);
                float textSize = 10.0F * density;
                labelPaint.setTextSize(textSize);
                labelPaint.setColor(ThemeColors2.textMuted);
                labelPaint.setTextAlign(Paint.Align.CENTER);
                // Grid lines start at the first multiple of the step at or after max(0, viewStart)
                // and stop at the view end or the log end, whichever comes first; the second
                // formatTime argument asks for finer output when steps are under 1000.
                for (double t = Math.ceil(Math.max(0.0, this.viewStart) / timeStep) * timeStep;
                     t <= Math.min(this.viewEnd, getDuration()) + 1e-06; t += timeStep) {
                    float x = timeToX(t);
                    c.drawLine(x, plot.top, x, plot.bottom, gridPaint);
                    String label = TuneUtil.formatTime(t, timeStep < 1000.0);
                    float half = labelPaint.measureText(label) / 2;
                    float labelX = MathUtils.clamp(x, plot.left + half, plot.right - half);
                    // keep time labels clear of the cursor chip
                    if (!cursorLabel || labelX + half < legendLeft || labelX - half > legendRight) {
                        c.drawText(label, labelX, plot.bottom + getAxisH() - 6.0F * density, labelPaint);
                    }
                }
                gridPaint.setColor(ThemeColors2.outlineStrong);
                float plotLeft = plot.left;
                float plotBottom = plot.bottom;
                // Baseline under the plot, drawn in the stronger outline colour.
                c.drawLine(plotLeft, plotBottom, plot.right, plotBottom, gridPaint);
                Paint titlePaint = this.titlePaint;
                // Without traces the plot shows three quarter lines and the empty title and hint;
                // the hint is split into two lines when it is wider than the plot minus 24dp.
                if (size == 0) {
                    gridPaint.setColor(ThemeColors2.outline);
                    for (int line = 1; line < 4; line++) {
                        float top = plot.top;
                        float y = plot.height() * line / 4 + top;
                        c.drawLine(plot.left, y, plot.right, y, gridPaint);
                    }
                    float centerX = plot.centerX();
                    float centerY = plot.centerY();
                    titlePaint.setTextAlign(Paint.Align.CENTER);
                    titlePaint.setTextSize(14.0F * density);
                    titlePaint.setColor(ThemeColors2.textPrimary);
                    titlePaint.setTypeface(GaugeFonts.titleFont);
                    c.drawText(this.emptyTitle, centerX, centerY - 4.0F * density, titlePaint);
                    titlePaint.setTextSize(12.0F * density);
                    titlePaint.setColor(ThemeColors2.textSecondary);
                    titlePaint.setTypeface(GaugeFonts.valueFont);
                    if (titlePaint.measureText(emptyHint) <= plot.width() - 24.0F * density) {
                        c.drawText(emptyHint, centerX, 16.0F * density + centerY, titlePaint);
                    } else {
                        c.drawText(getEmptyHint1(), centerX, 16.0F * density + centerY, titlePaint);
                        c.drawText(getEmptyHint2(), centerX, 32.0F * density + centerY, titlePaint);
                    }
                    // The title paint's typeface is put back to the label font, which the stacked
                    // name chips rely on.
                    titlePaint.setTypeface(GaugeFonts.labelFont);
                } else if (stacked) {
                    // Lanes after the first get a separator that reaches into the gutter, stopping
                    // textSize short of the view edge, and every lane gets a midline.
                    for (int lane = 0; lane < size; lane++) {
                        float top = lane * laneH + plot.top;
                        if (lane > 0) {
                            gridPaint.setColor(ThemeColors2.outlineStrong);
                            c.drawLine(plot.left, top, plot.right + axisWidth - textSize, top, gridPaint);
                        }
                        gridPaint.setColor(ThemeColors2.outline);
                        float mid = top + laneH / 2;
                        c.drawLine(plot.left, mid, plot.right, mid, gridPaint);
                    }
                } else {
                    // Overlay mode draws a horizontal grid line and a right-aligned label for each
                    // tick of the first trace, tinted 45% toward the muted text colour; ticks
                    // mapping outside the plot are skipped and label baselines are clamped into
                    // it.
                    ChannelSeries series = (ChannelSeries) this.traces.get(0);
                    float top = plot.top;
                    float inset = 8.0F * density;
                    float yTop = inset + top;
                    float yBot = plot.bottom - inset;
                    labelPaint.setTextSize(textSize);
                    labelPaint.setTextAlign(Paint.Align.RIGHT);
                    labelPaint.setColor(blendColor(series.color, ThemeColors2.textMuted, 0.45F));
                    int tickCount = tickValues.length;
                    for (int tick = 0; tick < tickCount; tick++) {
                        float y = valueToY((float) tickValues[tick], series, yTop, yBot);
                        if (!(y < plot.top) && !(y > plot.bottom)) {
                            gridPaint.setColor(ThemeColors2.outline);
                            c.drawLine(plot.left, y, plot.right, y, gridPaint);
                            c.drawText(tickLabels[tick], getWidth() - inset,
                                    MathUtils.clamp(3.5F * density + y, inset + plot.top, plot.bottom), labelPaint);
                        }
                    }
                }
                // Traces are clipped to the plot so lines and bands reaching past the window edges
                // do not spill into the gutters.
                c.save();
                c.clipRect(plot.left, plot.top, plot.right, plot.bottom);
                long[] compareTimes = this.compareTimes;
                float legendWidth = 0.0F;
                // Compared traces are drawn first so the main traces sit on top; only series with
                // a counterpart in compareTraces get one.
                if (compareTimes != null && !((Map) compareTraces).isEmpty()) {
                    String style = lastStyle;
                    for (int lane = 0; lane < size; lane++) {
                        ChannelSeries series = (ChannelSeries) this.traces.get(lane);
                        ChannelSeries other = (ChannelSeries) ((Map) compareTraces).get(series.id);
                        if (other != null) {
                            boolean laneStacked = stacked;
                            float top;
                            if (laneStacked) {
                                top = lane * laneH + plot.top;
                            } else {
                                top = plot.top;
                            }
                            float pad;
                            if (laneStacked) {
                                // In stacked lanes the padding is the smaller of 8dp and 18% of
                                // the lane, with up to 12dp or 25% of the lane more at the top for
                                // the name chip. E.g. 60 px lane, density 2: pad 10.8, label pad
                                // 15, so the trace spans top + 25.8 to top + 49.2.
                                pad = Math.min(8.0F * density, laneH * 0.18F);
                            } else {
                                pad = 8.0F * density;
                            }
                            float padded = top + pad;
                            float labelPad;
                            if (stacked) {
                                labelPad = Math.min(12.0F * density, laneH * 0.25F);
                            } else {
                                labelPad = 0.0F;
                            }
                            float traceTop = padded + labelPad;
                            float traceBottom = top + (stacked ? laneH : plot.height()) - pad;
                            drawTrace(c, other, traceTop, traceBottom, compareTimes, compareOffset, compareStep, true);
                        }
                    }
                    // Restores lastStyle so it reports only the main traces drawn below.
                    lastStyle = style;
                }
                for (int lane = 0; lane < size; lane++) {
                    ChannelSeries series = (ChannelSeries) this.traces.get(lane);
                    boolean laneStacked = stacked;
                    float top;
                    if (laneStacked) {
                        top = lane * laneH + plot.top;
                    } else {
                        top = plot.top;
                    }
                    float pad;
                    if (laneStacked) {
                        pad = Math.min(8.0F * density, laneH * 0.18F);
                    } else {
                        pad = 8.0F * density;
                    }
                    // Main traces use the shared times[] with no offset and minSpanBase as their
                    // sample step, inside the same lane geometry as the compared traces.
                    drawTrace(c, series, top + pad + (stacked ? Math.min(12.0F * density, laneH * 0.25F) : 0.0F),
                            top + (stacked ? laneH : plot.height()) - pad, this.times, 0.0, minSpanBase, false);
                }
                // Drops the plot clip so labels and readouts can extend into the gutters.
                c.restore();
                boolean stackedNow = stacked;
                Paint dotPaint = this.dotPaint;
                RectF labelRect = this.labelRect;
                // Each stacked lane gets a chip at its top-left with the series name and cursor
                // value; lanes under 30dp use the smaller text and a tighter baseline.
                if (stackedNow) {
                    for (int lane = 0; lane < size; lane++) {
                        ChannelSeries series = (ChannelSeries) this.traces.get(lane);
                        float top = lane * laneH + plot.top;
                        boolean compact = laneH < 30.0F * density;
                        titlePaint.setTextSize(compact ? textSize : 11.0F * density);
                        Paint.Align align = Paint.Align.LEFT;
                        titlePaint.setTextAlign(align);
                        int color = series.color;
                        String id = series.id;
                        float bottomValue = series.bottomValue;
                        float topValue = series.topValue;
                        String unit = series.unit;
                        titlePaint.setColor(color);
                        float baseline = (compact ? 1.0F : 3.0F) * density + (titlePaint.getTextSize() + top);
                        String name = series.name;
                        float corner = 4.0F * density;
                        float nameX = corner + plot.left;
                        float nameW = titlePaint.measureText(name);
                        labelPaint.setTextSize(titlePaint.getTextSize());
                        labelPaint.setTextAlign(align);
                        labelPaint.setColor(ThemeColors2.textPrimary);
                        float value = valueAtTime(series, this.cursor);
                        // With a counterpart the chip reads "current / compared unit", with the
                        // marker tick before the compared value. The unit follows the compared
                        // value when the current one is NaN, so the unit still shows if either
                        // reading exists.
                        ChannelSeries other = this.compareTimes != null
                                ? (ChannelSeries) ((Map) compareTraces).get(id) : null;
                        if (other != null) {
                            float otherValue = compareValueAt(this, id);
                            String current = series.format(value).concat(" / ");
                            String previous = series.format(otherValue);
                            if (Float.isNaN(value)) {
                                value = otherValue;
                            }
                            String previousText = Texts.concat(previous, formatValue(series, value));
                            float gap = 11.0F * density;
                            float currentW = labelPaint.measureText(current) + gap;
                            float textW = labelPaint.measureText(previousText) + currentW;
                            // Chip background is a fixed translucent dark colour drawn in
                            // dotPaint.
                            dotPaint.setColor(Color.argb(150, 26, 32, 54));
                            float pad = 3.0F * density;
                            float rectTop = baseline - titlePaint.getTextSize();
                            float valueX = 8.0F * density + (nameX + nameW);
                            labelRect.set(nameX - pad, rectTop, valueX + textW + pad, pad + baseline);
                            c.drawRoundRect(labelRect, corner, corner, dotPaint);
                            c.drawText(name, nameX, baseline, titlePaint);
                            c.drawText(current, valueX, baseline, labelPaint);
                            float tickX = labelPaint.measureText(current) + valueX;
                            drawMarkerTick(c, tickX, baseline - labelPaint.getTextSize() * 0.33F, color);
                            labelPaint.setColor(ThemeColors2.textSecondary);
                            c.drawText(previousText, tickX + gap, baseline, labelPaint);
                        } else {
                            String text = Texts.concat(series.format(value),
                                    !Strings.isBlank(unit) && !Float.isNaN(value) ? " ".concat(unit) : "");
                            float textW = labelPaint.measureText(text);
                            dotPaint.setColor(Color.argb(150, 26, 32, 54));
                            float pad = 3.0F * density;
                            float rectTop = baseline - titlePaint.getTextSize();
                            float valueX = 8.0F * density + (nameX + nameW);
                            labelRect.set(nameX - pad, rectTop, valueX + textW + pad, pad + baseline);
                            c.drawRoundRect(labelRect, corner, corner, dotPaint);
                            c.drawText(name, nameX, baseline, titlePaint);
                            c.drawText(text, valueX, baseline, labelPaint);
                        }
                        // Lanes at least 36dp tall show the top and bottom range values at the
                        // right edge, widened to cover the compared series when there is one.
                        if (laneH >= 36.0F * density) {
                            labelPaint.setTextSize(9.5F * density);
                            labelPaint.setTextAlign(Paint.Align.RIGHT);
                            labelPaint.setColor(blendColor(color, ThemeColors2.textMuted, 0.5F));
                            if (other != null) {
                                topValue = Math.max(topValue, other.topValue);
                            }
                            String topText = series.format(topValue);
                            float right = getWidth();
                            float inset = 8.0F * density;
                            c.drawText(topText, right - inset, 13.0F * density + top, labelPaint);
                            c.drawText(series.format(other != null ? Math.min(bottomValue, other.bottomValue) : bottomValue),
                                    getWidth() - inset, top + laneH - 5.0F * density, labelPaint);
                        }
                    }
                }
                // Each visible marker gets a dotted vertical line (5dp dashes every 9dp) and a
                // numbered chip at the plot top starting at its x. The number counts every marker
                // in list order, visible or not, so numbers stay fixed while scrolling.
                if (!markers.isEmpty()) {
                    float strokeWidth = gridPaint.getStrokeWidth();
                    Iterator iterator = markers.iterator();
                    int number = 0;
                    while (iterator.hasNext()) {
                        number++;
                        double markerTime = ((Number) iterator.next()).doubleValue();
                        if (!(markerTime < this.viewStart) && !(markerTime > this.viewEnd)) {
                            float x = timeToX(markerTime);
                            gridPaint.setColor(ThemeColors2.accentGold & 0xffffff | 0xaa000000);
                            gridPaint.setStrokeWidth(Math.max(1.0F, 1.2F * density));
                            // dotted vertical marker line
                            float y = plot.top;
                            while (true) {
                                float bottom = plot.bottom;
                                if (!(y < bottom)) {
                                    break;
                                }
                                c.drawLine(x, y, x, Math.min(5.0F * density + y, bottom), gridPaint);
                                y = 9.0F * density + y;
                            }
                            String label = String.valueOf(number);
                            labelPaint.setTextSize(textSize);
                            labelPaint.setTextAlign(Paint.Align.CENTER);
                            float chipW = Math.max(16.0F * density, 8.0F * density + labelPaint.measureText(label));
                            float chipTop = plot.top;
                            labelRect.set(x, chipTop, chipW + x, 15.0F * density + chipTop);
                            dotPaint.setColor(ThemeColors2.accentGold);
                            float corner = 3.0F * density;
                            c.drawRoundRect(labelRect, corner, corner, dotPaint);
                            labelPaint.setColor(ThemeColors2.chipBackground);
                            c.drawText(label, labelRect.centerX(), labelRect.bottom - 4.0F * density, labelPaint);
                        }
                    }
                    // Grid stroke width was changed for the markers and is put back for the lines
                    // that follow.
                    gridPaint.setStrokeWidth(strokeWidth);
                }
                boolean tracesEmpty = this.traces.isEmpty();
                Paint outlinePaint = this.outlinePaint;
                if (!tracesEmpty) {
                    double current = this.cursor;
                    // Cursor overlays are drawn only when the cursor is inside the window; the
                    // line turns orange while playing.
                    if (!(current < this.viewStart) && !(current > this.viewEnd)) {
                        float cursorX = timeToX(current);
                        gridPaint.setColor(playing ? ThemeColors2.accentCoral & 0xffffff | 0xd2000000
                                : ThemeColors2.textFaint);
                        float strokeWidth = gridPaint.getStrokeWidth();
                        float onePx = 1.0F * density;
                        gridPaint.setStrokeWidth(Math.max(1.0F, onePx));
                        c.drawLine(cursorX, plot.top, cursorX, plot.bottom, gridPaint);
                        gridPaint.setStrokeWidth(strokeWidth);
                        // Hollow rings mark the compared value at the cursor, placed with the same
                        // lane geometry and scale as the series they belong to.
                        if (this.compareTimes != null && !((Map) compareTraces).isEmpty()) {
                            int count = this.traces.size();
                            for (int lane = 0; lane < count; lane++) {
                                ChannelSeries series = (ChannelSeries) this.traces.get(lane);
                                if (((Map) compareTraces).containsKey(series.id)) {
                                    float otherValue = compareValueAt(this, series.id);
                                    if (!Float.isNaN(otherValue)) {
                                        boolean laneStacked = stacked;
                                        float top = plot.top;
                                        if (laneStacked) {
                                            top = lane * laneH + top;
                                        }
                                        float pad;
                                        if (laneStacked) {
                                            pad = Math.min(8.0F * density, laneH * 0.18F);
                                        } else {
                                            pad = 8.0F * density;
                                        }
                                        float padded = top + pad;
                                        float labelPad;
                                        if (stacked) {
                                            labelPad = Math.min(12.0F * density, laneH * 0.25F);
                                        } else {
                                            labelPad = 0.0F;
                                        }
                                        float y = valueToY(otherValue, series, padded + labelPad,
                                                top + (stacked ? laneH : plot.height()) - pad);
                                        dotPaint.setColor(ThemeColors2.surfaceAlt);
                                        c.drawCircle(cursorX, y, 4.0F * density, dotPaint);
                                        outlinePaint.setColor(series.color & 0xffffff | 0xc8000000);
                                        outlinePaint.setStrokeWidth(1.4F * density);
                                        c.drawCircle(cursorX, y, 2.8F * density, outlinePaint);
                                    }
                                }
                            }
                        }
                        // Filled dots with a surface-coloured halo mark each series' own value at
                        // the cursor.
                        int count = this.traces.size();
                        for (int lane = 0; lane < count; lane++) {
                            ChannelSeries series = (ChannelSeries) this.traces.get(lane);
                            float value = valueAtTime(series, this.cursor);
                            if (!Float.isNaN(value)) {
                                boolean laneStacked = stacked;
                                float top = plot.top;
                                if (laneStacked) {
                                    top = lane * laneH + top;
                                }
                                float pad;
                                if (laneStacked) {
                                    pad = Math.min(8.0F * density, laneH * 0.18F);
                                } else {
                                    pad = 8.0F * density;
                                }
                                float padded = top + pad;
                                float labelPad;
                                if (stacked) {
                                    labelPad = Math.min(12.0F * density, laneH * 0.25F);
                                } else {
                                    labelPad = 0.0F;
                                }
                                float y = valueToY(value, series, padded + labelPad,
                                        top + (stacked ? laneH : plot.height()) - pad);
                                dotPaint.setColor(ThemeColors2.surfaceAlt);
                                c.drawCircle(cursorX, y, 4.2F * density, dotPaint);
                                dotPaint.setColor(series.color);
                                c.drawCircle(cursorX, y, 2.8F * density, dotPaint);
                            }
                        }
                        // Time chip in the strip below the plot, centred on the cursor but clamped
                        // inside the plot; its colour follows playback.
                        labelPaint.setTextSize(textSize);
                        labelPaint.setTextAlign(Paint.Align.CENTER);
                        String timeText = TuneUtil.formatTime(this.cursor, true);
                        float chipW = labelPaint.measureText(timeText) + textSize;
                        float halfW = chipW / 2;
                        float chipX = MathUtils.clamp(cursorX, plot.left + halfW, plot.right - halfW);
                        float bottom = plot.bottom;
                        float dotR = 3.0F * density;
                        labelRect.set(chipX - halfW, dotR + bottom, chipX + halfW, bottom + getAxisH() - onePx);
                        dotPaint.setColor(playing ? ThemeColors2.accentCoral : ThemeColors2.textBright);
                        float chipCorner = 4.0F * density;
                        c.drawRoundRect(labelRect, chipCorner, chipCorner, dotPaint);
                        labelPaint.setColor(ThemeColors2.chipBackground);
                        c.drawText(timeText, chipX, labelRect.bottom - 4.5F * density, labelPaint);
                        // Overlay mode adds a readout box for up to eight traces next to the
                        // cursor; stacked mode already shows values in the lane chips.
                        if (!stacked) {
                            // floating readout box next to the cursor
                            if (this.compareTimes != null && !((Map) compareTraces).isEmpty()) {
                                int rows = Math.min(8, this.traces.size());
                                labelPaint.setTextSize(11.0F * density);
                                Paint.Align align = Paint.Align.LEFT;
                                labelPaint.setTextAlign(align);
                                titlePaint.setTextSize(textSize);
                                titlePaint.setTextAlign(align);
                                float rowH = 15.0F * density;
                                float tickGap = 12.0F * density;
                                // The first pass only measures rows so the box fits its widest
                                // row; the second pass draws them.
                                for (int row = 0; row < rows; row++) {
                                    ChannelSeries series = (ChannelSeries) this.traces.get(row);
                                    float value = valueAtTime(series, this.cursor);
                                    float valueW = labelPaint.measureText(series.format(value));
                                    float restW;
                                    if (((Map) compareTraces).containsKey(series.id)) {
                                        float otherValue = compareValueAt(this, series.id);
                                        float slashW = titlePaint.measureText(" / ") + tickGap;
                                        float otherW = labelPaint.measureText(series.format(otherValue)) + slashW;
                                        if (Float.isNaN(value)) {
                                            value = otherValue;
                                        }
                                        restW = titlePaint.measureText(formatValue(series, value)) + otherW;
                                    } else {
                                        restW = titlePaint.measureText(formatValue(series, value));
                                    }
                                    float rowW = restW + valueW;
                                    if (rowW > legendWidth) {
                                        legendWidth = rowW;
                                    }
                                }
                                float boxW = 26.0F * density + legendWidth;
                                float boxH = 8.0F * density + rows * rowH;
                                // The box opens textSize to the right of the cursor, moves to the
                                // left side if it would cross 2dp inside the plot's right edge,
                                // and is then kept at least 2dp inside the left edge.
                                float boxX = textSize + cursorX;
                                float right = plot.right;
                                float edge = 2.0F * density;
                                if (boxX + boxW > right - edge) {
                                    boxX = cursorX - textSize - boxW;
                                }
                                float minX = edge + plot.left;
                                if (boxX < minX) {
                                    boxX = minX;
                                }
                                float top = plot.top;
                                float boxCorner = 6.0F * density;
                                float boxTop = top + boxCorner;
                                labelRect.set(boxX, boxTop, boxW + boxX, boxTop + boxH);
                                dotPaint.setColor(ThemeColors2.scrimDark);
                                c.drawRoundRect(labelRect, boxCorner, boxCorner, dotPaint);
                                outlinePaint.setColor(ThemeColors2.dividerSoft);
                                outlinePaint.setStrokeWidth(Math.max(1.0F, 0.7F * density));
                                c.drawRoundRect(labelRect, boxCorner, boxCorner, outlinePaint);
                                for (int row = 0; row < rows; row++) {
                                    ChannelSeries series = (ChannelSeries) this.traces.get(row);
                                    float value = valueAtTime(series, this.cursor);
                                    int color = series.color;
                                    // Rows are 15dp apart, starting below the box top plus a small
                                    // inset, with a colour dot and the text baseline derived from
                                    // the row centre.
                                    float rowY = rowH / 2 + (row * rowH + (chipCorner + boxTop));
                                    dotPaint.setColor(color);
                                    c.drawCircle(9.0F * density + boxX, rowY, dotR, dotPaint);
                                    String valueText = series.format(value);
                                    float textX = 17.0F * density + boxX;
                                    labelPaint.setColor(ThemeColors2.textPrimary);
                                    float baseline = chipCorner + rowY;
                                    c.drawText(valueText, textX, baseline, labelPaint);
                                    float afterX = labelPaint.measureText(valueText) + textX;
                                    if (((Map) compareTraces).containsKey(series.id)) {
                                        float otherValue = compareValueAt(this, series.id);
                                        int secondary = ThemeColors2.textSecondary;
                                        titlePaint.setColor(secondary);
                                        c.drawText(" / ", afterX, baseline, titlePaint);
                                        float slashEnd = titlePaint.measureText(" / ") + afterX;
                                        drawMarkerTick(c, onePx + slashEnd, rowY, color);
                                        float otherX = slashEnd + tickGap;
                                        String otherText = series.format(otherValue);
                                        labelPaint.setColor(secondary);
                                        c.drawText(otherText, otherX, baseline, labelPaint);
                                        float unitX = labelPaint.measureText(otherText) + otherX;
                                        titlePaint.setColor(secondary);
                                        if (Float.isNaN(value)) {
                                            value = otherValue;
                                        }
                                        c.drawText(formatValue(series, value), unitX, baseline, titlePaint);
                                    } else {
                                        titlePaint.setColor(ThemeColors2.textSecondary);
                                        c.drawText(formatValue(series, value), afterX, baseline, titlePaint);
                                    }
                                }
                            } else {
                                int rows = Math.min(8, this.traces.size());
                                labelPaint.setTextSize(11.0F * density);
                                Paint.Align align = Paint.Align.LEFT;
                                labelPaint.setTextAlign(align);
                                titlePaint.setTextSize(textSize);
                                titlePaint.setTextAlign(align);
                                float rowH = 15.0F * density;
                                for (int row = 0; row < rows; row++) {
                                    ChannelSeries series = (ChannelSeries) this.traces.get(row);
                                    float value = valueAtTime(series, this.cursor);
                                    float valueW = labelPaint.measureText(series.format(value));
                                    float rowW = titlePaint.measureText(formatValue(series, value)) + valueW;
                                    if (rowW > legendWidth) {
                                        legendWidth = rowW;
                                    }
                                }
                                float boxW = 26.0F * density + legendWidth;
                                float boxH = 8.0F * density + rows * rowH;
                                float boxX = textSize + cursorX;
                                float right = plot.right;
                                float edge = 2.0F * density;
                                if (boxX + boxW > right - edge) {
                                    boxX = cursorX - textSize - boxW;
                                }
                                float minX = edge + plot.left;
                                if (boxX < minX) {
                                    boxX = minX;
                                }
                                float top = plot.top;
                                float boxCorner = 6.0F * density;
                                float boxTop = top + boxCorner;
                                labelRect.set(boxX, boxTop, boxW + boxX, boxTop + boxH);
                                dotPaint.setColor(ThemeColors2.scrimDark);
                                c.drawRoundRect(labelRect, boxCorner, boxCorner, dotPaint);
                                outlinePaint.setColor(ThemeColors2.dividerSoft);
                                outlinePaint.setStrokeWidth(Math.max(1.0F, 0.7F * density));
                                c.drawRoundRect(labelRect, boxCorner, boxCorner, outlinePaint);
                                for (int row = 0; row < rows; row++) {
                                    ChannelSeries series = (ChannelSeries) this.traces.get(row);
                                    float value = valueAtTime(series, this.cursor);
                                    float rowY = rowH / 2 + (row * rowH + (chipCorner + boxTop));
                                    dotPaint.setColor(series.color);
                                    c.drawCircle(9.0F * density + boxX, rowY, dotR, dotPaint);
                                    String valueText = series.format(value);
                                    labelPaint.setColor(ThemeColors2.textPrimary);
                                    float textX = 17.0F * density + boxX;
                                    float baseline = chipCorner + rowY;
                                    c.drawText(valueText, textX, baseline, labelPaint);
                                    titlePaint.setColor(ThemeColors2.textSecondary);
                                    c.drawText(formatValue(series, value), labelPaint.measureText(valueText) + textX,
                                            baseline, titlePaint);
                                }
                            }
                        }
                    }
                }
                // Navigator strip background, drawn last so it is never covered by plot content.
                dotPaint.setColor(ThemeColors2.surfaceDeep);
                float navCorner = 6.0F * density;
                RectF nav = this.navRect;
                c.drawRoundRect(nav, navCorner, navCorner, dotPaint);
                List previousTraces = this.cachedTraces;
                List currentTraces = this.traces;
                int[] colors = this.traceColors;
                Path[] paths = this.tracePaths;
                // Overview paths are rebuilt only when the trace list or the navigator geometry
                // changed; otherwise the cached paths are stroked again.
                if (previousTraces != currentTraces || cachedWidth != nav.width() || cachedTop != nav.top
                        || cachedHeight != nav.height()) {
                    // rebuild the overview paths of the first two traces
                    this.cachedTraces = this.traces;
                    cachedWidth = nav.width();
                    cachedTop = nav.top;
                    cachedHeight = nav.height();
                    double duration = Math.max(getDuration(), 1.0);
                    int navW = (int) nav.width();
                    if (navW < 1) {
                        navW = 1;
                    }
                    float navTop = nav.top;
                    float inset = 3.0F * density;
                    float overviewTop = navTop + inset;
                    float overviewBottom = nav.bottom - inset;
                    int count = this.drawnTraceCount = Math.min(2, this.traces.size());
                    for (int n = 0; n < count; n++) {
                        ChannelSeries series = (ChannelSeries) this.traces.get(n);
                        Path path = paths[n];
                        path.reset();
                        colors[n] = series.color;
                        int levels = series.levelCount();
                        int next;
                        int level;
                        // Picks the highest level whose next level would still give at least two
                        // bins per pixel. E.g. 100000 samples, 600 px: levels rise while the count
                        // shifted by level + 1 is 1200 or more, stopping at level 6 with 64-sample
                        // bins and about 1562 bins.
                        for (level = 1; level < levels; level = next) {
                            int valueCount = series.values.length;
                            next = level + 1;
                            if (valueCount >> next < navW * 2) {
                                break;
                            }
                        }
                        ArrayList levelSums = series.levelSums;
                        int binSize = 1 << level;
                        int levelIndex = level - 1;
                        float[] sums = (float[]) levelSums.get(levelIndex);
                        int[] counts = (int[]) series.levelCounts.get(levelIndex);
                        int bins = counts.length;
                        float prevX = -1E09F;
                        for (int bin = 0; bin < bins; bin++) {
                            if (counts[bin] == 0) {
                                prevX = -1E09F;
                            } else {
                                // Each bin is placed at the timestamp halfway through it, clamped
                                // to the last sample, scaled over the whole duration.
                                int index = Math.min(this.times.length - 1, binSize / 2 + bin * binSize);
                                float left = nav.left;
                                double frac = this.times[index] / duration;
                                float x = (float) (nav.width() * frac + left);
                                float y = valueToY(sums[bin] / counts[bin], series, overviewTop, overviewBottom);
                                // A point joins the previous one only when it is within max(6,
                                // width/40) px; empty bins and larger jumps start a new subpath.
                                // The initial -1e9 forces a moveTo for the first point.
                                if (x - prevX <= Math.max(6.0F, navW / 40.0F)) {
                                    path.lineTo(x, y);
                                } else {
                                    path.moveTo(x, y);
                                }
                                prevX = x;
                            }
                        }
                    }
                }
                float thin = 1.0F * density;
                Paint linePaint = this.linePaint;
                // Overview lines are thin and translucent (alpha 0x82); linePaint is then set back
                // to 1.4dp because drawTrace shares it.
                linePaint.setStrokeWidth(thin);
                int drawn = this.drawnTraceCount;
                for (int n = 0; n < drawn; n++) {
                    linePaint.setColor(colors[n] & 0xffffff | 0x82000000);
                    c.drawPath(paths[n], linePaint);
                }
                linePaint.setStrokeWidth(1.4F * density);
                // The window rectangle is clamped to the strip and kept at least 4dp wide so it
                // stays grabbable when zoomed far in; areas outside it are dimmed.
                float startX = timeToNavX(this.viewStart);
                float windowLeft = nav.left;
                if (!(startX < windowLeft)) {
                    windowLeft = startX;
                }
                float endX = timeToNavX(this.viewEnd);
                float navRight = nav.right;
                float windowRight = Math.max(endX > navRight ? navRight : endX, 4.0F * density + windowLeft);
                dotPaint.setColor(Color.argb(140, 12, 16, 30));
                c.drawRect(nav.left, nav.top, windowLeft, nav.bottom, dotPaint);
                c.drawRect(windowRight, nav.top, nav.right, nav.bottom, dotPaint);
                outlinePaint.setColor(ThemeColors2.hintText);
                outlinePaint.setStrokeWidth(Math.max(1.0F, thin));
                labelRect.set(windowLeft + 0.5F, nav.top + 0.5F, windowRight - 0.5F, nav.bottom - 0.5F);
                float windowCorner = 5.0F * density;
                c.drawRoundRect(labelRect, windowCorner, windowCorner, outlinePaint);
                if (!this.traces.isEmpty()) {
                    gridPaint.setColor(playing ? ThemeColors2.accentCoral : ThemeColors2.textFaint);
                    // Cursor and marker positions are repeated in the navigator over the whole
                    // duration.
                    float navCursorX = timeToNavX(this.cursor);
                    c.drawLine(navCursorX, nav.top, navCursorX, nav.bottom, gridPaint);
                }
                if (!markers.isEmpty()) {
                    dotPaint.setColor(ThemeColors2.accentGold);
                    for (Number number : (List<Number>) markers) {
                        float markerX = timeToNavX(number.doubleValue());
                        float half = 1.0F * density;
                        RectF navRect = this.navRect;
                        c.drawRect(markerX - half, navRect.top, half + markerX, navRect.bottom, dotPaint);
                    }
                }
                c.restore();
                // Only frames that reach here update the timing.
                lastDrawMs = (System.nanoTime() - nanoTime) / 1E06;
                return;
            }
        }
        // Path for views with no samples, balancing the earlier save.
        c.restore();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        int length = times.length;
        // Without samples the view declines the gesture, so nothing else below runs.
        if (length == 0) {
            return false;
        }
        // Layout is refreshed so hit tests work even before the first draw.
        updateLayout();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        VelocityTracker tracker = velocityTracker;
        if (tracker != null) {
            tracker.addMovement(e);
        }
        float density = this.density;
        ActionRunnable longPress = longPressTask;
        RectF plot = this.plotRect;
        float slop = touchSlop;
        switch (e.getActionMasked()) {
            // ACTION_DOWN: the parent may not intercept, motion stops, and the page is flagged.
            // The mode is NAV for touches within 6dp above the navigator, NEAR_CURSOR within 22dp
            // of a visible cursor, else PENDING.
            case 0: {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                stopAnimation();
                touchHeld = true;
                SkinCallbacks listener = this.listener;
                if (listener != null) {
                    ((GraphPage) ((ViewFactory) listener).page).needsRefresh = true;
                }
                pointerDownX = e.getX();
                pointerDownY = e.getY();
                pointerDownTime = e.getEventTime();
                activePointerId = e.getPointerId(0);
                LogGraphView$Mode next;
                if (e.getY() >= navRect.top - 6.0F * density) {
                    next = LogGraphView$Mode.NAV;
                    float startX = timeToNavX(this.viewStart);
                    float endX = timeToNavX(this.viewEnd);
                    float x = e.getX();
                    // Grabbing inside the window keeps the finger's offset from the window start;
                    // touching outside centres the window on the finger once it moves.
                    navGrabOffset = startX <= x && x <= endX ? navXToTime(e.getX()) - this.viewStart : getSpan() / 2;
                } else {
                    double start = this.viewStart;
                    double end = this.viewEnd;
                    double current = this.cursor;
                    if (start <= current && current <= end && !traces.isEmpty()
                            && Math.abs(e.getX() - timeToX(this.cursor)) < 22.0F * density) {
                        next = LogGraphView$Mode.NEAR_CURSOR;
                    } else {
                        next = LogGraphView$Mode.PENDING;
                    }
                }
                mode = next;
                // Both branches return true; only non-NAV touches arm the long-press task.
                if (next != LogGraphView$Mode.NAV) {
                    postDelayed(longPress, 420L);
                    return true;
                }
                return true;
            }
            // ACTION_UP: a release under 400 from PENDING or NEAR_CURSOR is a tap, since any move
            // past slop has already changed the mode. A NAV release within slop of the down point
            // centres the window on that spot.
            case 1: {
                removeCallbacks(longPress);
                LogGraphView$Mode current = mode;
                boolean tap = (current == LogGraphView$Mode.PENDING || current == LogGraphView$Mode.NEAR_CURSOR)
                        && e.getEventTime() - pointerDownTime < 400L;
                if (mode == LogGraphView$Mode.NAV && Math.abs(e.getX() - pointerDownX) <= slop) {
                    double center = navXToTime(e.getX());
                    double span = getSpan();
                    double two = 2;
                    animateTo(center - span / two, getSpan() / two + center);
                }
                if (tap) {
                    // A second tap within 320 and 40dp zooms out fully when zoomed in, otherwise
                    // zooms in by 2.5 keeping the tapped time under the finger. E.g. span 10000,
                    // tap at 25% of width at time 4000: span 4000, start 3000, window 3000..7000.
                    if (e.getEventTime() - lastTapTime < 320L && Math.abs(e.getX() - lastTapX) < 40.0F * density) {
                        // double tap: zoom out fully, or zoom in around the tap
                        lastTapTime = 0L;
                        if (getZoomedIn()) {
                            animateTo(0.0, Math.max(getDuration(), 1.0));
                        } else {
                            double focus = xToTime(e.getX());
                            double span = getSpan() / 2.5;
                            double start = focus - (e.getX() - plot.left) / plot.width() * span;
                            animateTo(start, span + start);
                        }
                    } else {
                        // A single tap moves the cursor there and is remembered for double-tap
                        // detection.
                        moveCursor(xToTime(e.getX()), true);
                        lastTapTime = e.getEventTime();
                        lastTapX = e.getX();
                        super.performClick();
                    }
                }
                boolean panning = mode == LogGraphView$Mode.PAN;
                touchHeld = false;
                if (panning) {
                    VelocityTracker velocity = velocityTracker;
                    if (velocity != null) {
                        velocity.computeCurrentVelocity(1000, maxFlingVelocity);
                    }
                    VelocityTracker velocityAfter = velocityTracker;
                    float xVelocity;
                    if (velocityAfter != null) {
                        xVelocity = velocityAfter.getXVelocity(activePointerId);
                    } else {
                        xVelocity = 0.0F;
                    }
                    // An out-of-range pan springs back instead of flinging. Otherwise a fast
                    // enough release flings in scroller pixel space: position is viewStart in
                    // pixels, and the velocity is negated (dragging right moves to earlier times)
                    // and damped by 0.35 + 0.65 × sqrt(span/duration). E.g. a quarter-length
                    // window gives 0.675. It is capped by computeFlingFactor with 36dp of
                    // overscroll.
                    if (getOutOfRange()) {
                        springBackRange();
                    } else if (Math.abs(xVelocity) > minFlingVelocity) {
                        updateLayout();
                        flingSpan = getSpan();
                        int startX = (int) (this.viewStart * getPxPerMs());
                        int flingVelocity = (int) MathUtils.clamp(-xVelocity
                                * (Math.sqrt(MathUtils.clamp(getSpan() / Math.max(getDuration(), 1.0), 0.0, 1.0)) * 0.65 + 0.35),
                                -computeFlingFactor(), computeFlingFactor());
                        int maxX = (int) ((Math.max(getDuration(), 1.0) - flingSpan) * getPxPerMs());
                        int maxScroll = maxX < 0 ? 0 : maxX;
                        int overX = (int) (36.0F * density);
                        scroller.fling(startX, 0, flingVelocity, 0, 0, maxScroll, 0, 0, overX, 0);
                        postOnAnimation(frameCallback);
                    }
                }
                // Gesture state is reset on every release, including the page flag and the
                // velocity tracker.
                mode = LogGraphView$Mode.NONE;
                touchHeld = false;
                SkinCallbacks listener = this.listener;
                if (listener != null) {
                    ((GraphPage) ((ViewFactory) listener).page).needsRefresh = false;
                }
                VelocityTracker done = velocityTracker;
                if (done != null) {
                    done.recycle();
                }
                velocityTracker = null;
                return true;
            }
            case 2: {
                // A move counts once the finger leaves the slop in either axis from the down
                // point.
                boolean moved = Math.abs(e.getX() - pointerDownX) > slop || Math.abs(e.getY() - pointerDownY) > slop;
                switch (mode) {
                    // Pinch zoom: span scales by start distance over current distance, so
                    // spreading the fingers shortens the span. E.g. span 10000 at 200 px, now 400
                    // px, gives 5000. The start keeps pinchFocusTime under the average finger x.
                    case PINCH:
                        if (e.getPointerCount() >= 2) {
                            float distance = pointerSpan(e, -1);
                            double span = MathUtils.clamp(pinchStartSpan * pinchStartDistance / distance, getMinSpan(),
                                    Math.max(getDuration(), 1.0));
                            double start = pinchFocusTime - (averageX(e, -1) - plot.left) / plot.width() * span;
                            setViewRange(start, span + start);
                            return true;
                        }
                        break;
                    case NAV: {
                        // The window keeps its span and follows the finger minus the grab offset;
                        // setViewRange clamps it to the log.
                        double start = navXToTime(e.getX()) - navGrabOffset;
                        setViewRange(start, getSpan() + start);
                        return true;
                    }
                    case CURSOR:
                        moveCursor(xToTime(e.getX()), true);
                        return true;
                    case NEAR_CURSOR:
                        // Dragging from near the cursor turns into a cursor scrub and cancels the
                        // long press.
                        if (moved) {
                            removeCallbacks(longPress);
                            mode = LogGraphView$Mode.CURSOR;
                            moveCursor(xToTime(e.getX()), true);
                            return true;
                        }
                        break;
                    case PENDING:
                        // A drag from elsewhere pans when zoomed in and scrubs the cursor when
                        // fully zoomed out.
                        if (moved) {
                            removeCallbacks(longPress);
                            if (getZoomedIn()) {
                                int pointerIndex = e.findPointerIndex(activePointerId);
                                startPan(e, pointerIndex >= 0 ? pointerIndex : 0);
                                return true;
                            }
                            mode = LogGraphView$Mode.CURSOR;
                            moveCursor(xToTime(e.getX()), true);
                            return true;
                        }
                        break;
                    case PAN: {
                        // The active pointer may have lifted; index 0 is used if it cannot be
                        // found.
                        int pointerIndex = e.findPointerIndex(activePointerId);
                        int index = pointerIndex >= 0 ? pointerIndex : 0;
                        double startView = panStartCursor;
                        double dragFrac = (e.getX(index) - pointerDownX) / plot.width();
                        double start = startView - getSpan() * dragFrac;
                        double duration = Math.max(getDuration(), 1.0);
                        double span = getSpan();
                        double limit = 0.12 * span;
                        // rubber-band resistance when dragged past either end
                        if (start < 0.0) {
                            double one = 1;
                            start = -((one - one / (-start / limit * 0.55 + one)) * limit);
                        } else {
                            double end = start + span;
                            if (end > duration) {
                                double one = 1;
                                start = (one - one / ((end - duration) / limit * 0.55 + one)) * limit + (duration - span);
                            }
                        }
                        // applyViewRange skips the clamp so the rubber-band overshoot is visible;
                        // the release springs it back.
                        applyViewRange(start, getSpan() + start);
                        return true;
                    }
                    default:
                        break;
                }
                return true;
            }
            // ACTION_CANCEL cleans up like a release but with no tap and no fling, only a
            // spring-back if out of range.
            case 3: {
                removeCallbacks(longPress);
                touchHeld = false;
                if (getOutOfRange()) {
                    springBackRange();
                }
                mode = LogGraphView$Mode.NONE;
                touchHeld = false;
                SkinCallbacks listener = this.listener;
                if (listener != null) {
                    ((GraphPage) ((ViewFactory) listener).page).needsRefresh = false;
                }
                VelocityTracker done = velocityTracker;
                if (done != null) {
                    done.recycle();
                }
                velocityTracker = null;
                return true;
            }
            // A second finger starts a pinch unless the gesture is a NAV drag; an overshot window
            // is clamped first so the pinch starts from a valid range.
            case 5:
                if (e.getPointerCount() >= 2 && mode != LogGraphView$Mode.NAV) {
                    removeCallbacks(longPress);
                    if (getOutOfRange()) {
                        setViewRange(this.viewStart, this.viewEnd);
                    }
                    mode = LogGraphView$Mode.PINCH;
                    pinchStartDistance = pointerSpan(e, -1);
                    pinchStartSpan = getSpan();
                    pinchFocusTime = xToTime(averageX(e, -1));
                    return true;
                }
                return true;
            // ACTION_POINTER_UP: a pinch with at least two remaining pointers re-bases on them
            // (the lifting one is skipped); otherwise the remaining finger continues as a pan.
            // Velocity is cleared so the handover does not count as fling speed.
            case 6: {
                LogGraphView$Mode current = mode;
                LogGraphView$Mode pinch = LogGraphView$Mode.PINCH;
                if (current == pinch) {
                    int actionIndex = e.getActionIndex();
                    if (e.getPointerCount() - 1 >= 2) {
                        mode = pinch;
                        pinchStartDistance = pointerSpan(e, actionIndex);
                        pinchStartSpan = getSpan();
                        pinchFocusTime = xToTime(averageX(e, actionIndex));
                    } else {
                        startPan(e, actionIndex == 0 ? 1 : 0);
                    }
                    VelocityTracker velocity = velocityTracker;
                    if (velocity != null) {
                        velocity.clear();
                        return true;
                    }
                } else if (current == LogGraphView$Mode.PAN && e.getPointerId(e.getActionIndex()) == activePointerId) {
                    startPan(e, e.getActionIndex() == 0 ? 1 : 0);
                    return true;
                }
                return true;
            }
            default:
                return true;
        }
    }

    /**
     * Horizontal distance between the first two pointers not at index skip, at least 40dp; with a
     * single pointer it returns 40dp.
     */
    public final float pointerSpan(MotionEvent event, int skip) {
        int pointerCount = event.getPointerCount();
        int second = -1;
        int first = -1;
        for (int n = 0; n < pointerCount; n++) {
            if (n != skip) {
                if (first < 0) {
                    first = n;
                } else if (second < 0) {
                    second = n;
                }
            }
        }
        float density = this.density;
        if (second < 0) {
            return 40.0F * density;
        }
        return Math.max(Math.abs(event.getX(first) - event.getX(second)), 40.0F * density);
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Rebuilds compareTraces and bandCache from compareLookup, and drops the axis and overview
     * caches because the shared value ranges change both.
     */
    public final void rebuildCompareCache() {
        HashMap bandCache = this.bandCache;
        bandCache.clear();
        lastTraces = null;
        cachedTraces = null;
        long[] compareTimes = this.compareTimes;
        Callback lookup = this.compareLookup;
        if (compareTimes != null && lookup != null) {
            Map map = new LinkedHashMap<>();
            for (ChannelSeries series : (List<ChannelSeries>) traces) {
                ChannelSeries other = (ChannelSeries) lookup.invoke(series);
                // A counterpart is kept only if it has exactly one value per compared timestamp,
                // so index lookups into it stay aligned.
                if (other == null || other.values.length != compareTimes.length) {
                    continue;
                }
                map.put(series.id, other);
                // The cached range is the union of both series' ranges, so both are drawn on one
                // vertical scale.
                bandCache.put(series.id, new float[]{Math.min(series.rangeLow, other.rangeLow),
                        Math.max(series.rangeHigh, other.rangeHigh)});
            }
            // LinkedHashMap keeps the order of traces.
            compareTraces = map;
            return;
        }
        compareTraces = EmptyChannelMap.INSTANCE;
    }

    public final void setCompareData(long[] compareTimes, Callback lookup, double offset) {
        // Turning comparison off when it is already off changes nothing and sends no
        // notifications.
        if (compareTimes == null && this.compareTimes == null) {
            return;
        }
        this.compareTimes = compareTimes;
        compareLookup = compareTimes == null ? null : lookup;
        compareOffset = compareTimes == null ? 0.0 : offset;
        double step = 50.0;
        if (compareTimes != null) {
            if (compareTimes.length > 1) {
                // Average spacing of the compared log, e.g. 0..9000 in 10 samples gives 1000; with
                // fewer than two samples it stays 50.
                step = (double) (ArrayUtils.last(compareTimes) - ArrayUtils.first(compareTimes))
                        / (compareTimes.length - 1);
            }
        }
        compareStep = step;
        // The cache is rebuilt before the page is notified, so readouts see the new compareTraces.
        rebuildCompareCache();
        SkinCallbacks listener = this.listener;
        if (listener != null) {
            ((GraphPage) ((ViewFactory) listener).page).updateDeltaReadouts();
        }
        SkinCallbacks listenerAfter = this.listener;
        if (listenerAfter != null) {
            GraphPage page = (GraphPage) ((ViewFactory) listenerAfter).page;
            page.updateCursorReadout();
            page.updateMarkStatus();
        }
        postInvalidateOnAnimation();
    }

    public final void moveCursor(double t, boolean notify) {
        // The cursor is clamped to 0..duration, and an unchanged time sends no notifications and
        // no redraw.
        double clamped = MathUtils.clamp(t, 0.0, getDuration());
        if (clamped == cursor) {
            return;
        }
        cursor = clamped;
        SkinCallbacks listener = this.listener;
        if (listener != null) {
            GraphPage page = (GraphPage) ((ViewFactory) listener).page;
            page.updateCursorReadout();
            page.updateMarkStatus();
        }
        postInvalidateOnAnimation();
    }

    public final void setCompareOffset(double compareOffset) {
        // Ignored while nothing is compared or when the offset is unchanged.
        if (compareTimes != null && compareOffset != this.compareOffset) {
            this.compareOffset = compareOffset;
            SkinCallbacks listener = this.listener;
            if (listener != null) {
                ((GraphPage) ((ViewFactory) listener).page).updateDeltaReadouts();
            }
            SkinCallbacks listenerAfter = this.listener;
            if (listenerAfter != null) {
                GraphPage page = (GraphPage) ((ViewFactory) listenerAfter).page;
                page.updateCursorReadout();
                page.updateMarkStatus();
            }
            postInvalidateOnAnimation();
        }
    }

    public final void setEmptyHint(String emptyHint) {
        this.emptyHint = emptyHint;
        emptyHint1 = new LazyValue(new SplitTextSupplier(this, 0));
        emptyHint2 = new LazyValue(new SplitTextSupplier(this, 1));
    }

    public final void setEmptyTitle(String emptyTitle) {
        this.emptyTitle = emptyTitle;
    }

    public final void setListener(SkinCallbacks listener) {
        this.listener = listener;
    }

    public final void setMarkers(List<Double> v) {
        markers = Collections2.toList(v);
        postInvalidateOnAnimation();
    }

    public final void setPlaying(boolean playing) {
        this.playing = playing;
        postInvalidateOnAnimation();
    }

    public final void setStacked(boolean stacked) {
        this.stacked = stacked;
        // Dropping lastTraces makes the next layout recompute the gutter for the new lane style.
        lastTraces = null;
        postInvalidateOnAnimation();
    }

    public final void setTraces(List<ChannelSeries> v) {
        // Both caches are keyed by list identity, so they are cleared here; the compare map is
        // rebuilt only while comparing.
        traces = v;
        lastTraces = null;
        cachedTraces = null;
        if (compareTimes != null) {
            rebuildCompareCache();
        }
        postInvalidateOnAnimation();
    }

    public final void setTimes(long[] t, double keepCur) {
        stopAnimation();
        // minSpanBase is set before setViewRange because getMinSpan reads it when clamping the new
        // full window.
        times = t;
        minSpanBase = t.length > 1 ? (double) (ArrayUtils.last(t) - ArrayUtils.first(t)) / (t.length - 1) : 50.0;
        stopAnimation();
        setViewRange(0.0, Math.max(getDuration(), 1.0));
        // The cursor keeps the requested time, clamped into the new log.
        cursor = MathUtils.clamp(keepCur, 0.0, getDuration());
        cachedTraces = null;
        postInvalidateOnAnimation();
    }

    /**
     * Clamps the span to getMinSpan()..duration, snaps a full-length request to exactly
     * 0..duration, and keeps the start inside the log. E.g. duration 10000, request −500..2500:
     * span 3000, start 0, window 0..3000.
     */
    public final void setViewRange(double start, double end) {
        double duration = Math.max(getDuration(), 1.0);
        double span = MathUtils.clamp(end - start, getMinSpan(), duration);
        if (span >= duration) {
            start = 0.0;
            span = duration;
        }
        double clampedStart = MathUtils.clamp(start, 0.0, duration - span);
        applyViewRange(clampedStart, span + clampedStart);
    }

    /**
     * Writes the window unclamped and notifies the page only on a real change; the pan rubber band
     * relies on the missing clamp.
     */
    public final void applyViewRange(double viewStart, double viewEnd) {
        if (viewStart == this.viewStart && viewEnd == this.viewEnd) {
            return;
        }
        this.viewStart = viewStart;
        this.viewEnd = viewEnd;
        SkinCallbacks listener = this.listener;
        if (listener != null) {
            ((GraphPage) ((ViewFactory) listener).page).updateDeltaReadouts();
        }
        postInvalidateOnAnimation();
    }

    /**
     * Re-centres the same span on the cursor only when it lies outside the window; setViewRange
     * clamps the result.
     */
    public final void centerCursorIfHidden() {
        double current = this.cursor;
        if (!(current < viewStart) && !(current > viewEnd)) {
            return;
        }
        double span = getSpan();
        double center = this.cursor;
        double half = span / 2;
        setViewRange(center - half, center + half);
    }

    /**
     * Returns an overshot window to the nearest valid range. Positions are in scroller pixels at
     * the current span; springBack returns false when already within bounds, and then the range is
     * just clamped directly.
     */
    public final void springBackRange() {
        updateLayout();
        flingSpan = getSpan();
        int startX = (int) (viewStart * getPxPerMs());
        int maxX = (int) ((Math.max(getDuration(), 1.0) - flingSpan) * getPxPerMs());
        int maxScroll = maxX < 0 ? 0 : maxX;
        if (scroller.springBack(startX, 0, 0, maxScroll, 0, 0)) {
            postOnAnimation(frameCallback);
            return;
        }
        setViewRange(viewStart, this.viewEnd);
    }

    /** Min, max and average of the samples inside the visible range. */
    public final float[] visibleStats(ChannelSeries series, long[] tt, double tOff) {
        float[] values = series.values;
        // Unlike drawTrace, only samples inside the window count: first at or after the left edge,
        // last at or before the right edge and within values.
        int first = LogTiming.indexAtOrAfter(tt, Math.max(0.0, viewStart) - tOff);
        if (first < 0) {
            first = 0;
        }
        int last = Math.min(LogTiming.indexAtOrBefore(tt, this.viewEnd - tOff), values.length - 1);
        FloatRef min = new FloatRef();
        min.element = Float.NaN;
        FloatRef max = new FloatRef();
        max.element = Float.NaN;
        DoubleHolder sum = new DoubleHolder();
        IntRef count = new IntRef();
        if (last >= first) {
            int sampleCount = last - first + 1;
            int next;
            int level;
            // Uses the highest level that still leaves at least 64 bins, or raw samples below 128.
            // E.g. 10000 samples: shifted by 7 gives 78, by 8 gives 39, so level 7 with 128-sample
            // bins.
            for (level = 0; level < series.levelCount(); level = next) {
                next = level + 1;
                if (sampleCount >> next < 64) {
                    break;
                }
            }
            if (level == 0) {
                accumulateRange(values, count, min, max, sum, first, last);
            } else {
                // raw samples at both edges, whole summary bins in between
                int binSize = 1 << level;
                // Whole bins run from the first bin boundary at or after first to the last one
                // ending at or before last. E.g. bins of 128, samples 100..1000: raw 100..127,
                // bins 1..6 covering 128..895, raw 896..1000.
                int firstBin = (first + binSize - 1) / binSize;
                int endBin = (last + 1) / binSize;
                int lastBin = endBin - 1;
                // Ranges too short for a whole bin fall back to raw samples.
                if (lastBin < firstBin) {
                    accumulateRange(values, count, min, max, sum, first, last);
                } else {
                    accumulateRange(values, count, min, max, sum, first, firstBin * binSize - 1);
                    ArrayList levelMins = series.levelMins;
                    int levelIndex = level - 1;
                    float[] mins = (float[]) levelMins.get(levelIndex);
                    float[] maxs = (float[]) series.levelMaxs.get(levelIndex);
                    float[] sums = (float[]) series.levelSums.get(levelIndex);
                    int[] counts = (int[]) series.levelCounts.get(levelIndex);
                    if (firstBin <= lastBin) {
                        int bin = firstBin;
                        while (true) {
                            int binCount = counts[bin];
                            // Empty bins are skipped; the others merge their stored min, max, sum
                            // and count just as raw samples would.
                            if (binCount != 0) {
                                int seen = count.element;
                                if (seen == 0) {
                                    min.element = mins[bin];
                                    max.element = maxs[bin];
                                } else {
                                    float low = mins[bin];
                                    if (low < min.element) {
                                        min.element = low;
                                    }
                                    float high = maxs[bin];
                                    if (high > max.element) {
                                        max.element = high;
                                    }
                                }
                                sum.element += (double) sums[bin];
                                count.element = seen + binCount;
                            }
                            if (bin == lastBin) {
                                break;
                            }
                            bin++;
                        }
                    }
                    accumulateRange(values, count, min, max, sum, endBin * binSize, last);
                }
            }
        }
        float low = min.element;
        float high = max.element;
        int total = count.element;
        // Returns {min, max, average}; all three are NaN when no non-NaN sample was found.
        return new float[]{low, high, total > 0 ? (float) (sum.element / total) : Float.NaN};
    }
}
