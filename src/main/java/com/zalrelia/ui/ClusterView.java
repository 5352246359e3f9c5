/*
 * Draws a car-style instrument cluster as an Android view, with a rev counter, two large dials,
 * two small dials, two boxed readouts, a seven-segment gear display, four warning lamps, bar rows
 * and a recording indicator. The static face is painted into an offscreen bitmap only when the
 * needsLayout flag is set or no bitmap exists. Every frame copies that bitmap and then draws the
 * live needles, readouts, lamps and bar fills over it. All geometry is in a design space 1860
 * units wide that onDraw scales uniformly and centers. refreshSlots turns the slot-to-signal
 * mapping into dial ranges through applySlotSpec and rebuilds the bar row. Live values arrive
 * through setLiveValue, the info map and the setters, and needles ease toward them across frames
 * while frame-timing statistics go to the shared frame-state controller.
 */
package com.zalrelia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalrelia.core.ClusterGauges$Preset;
import com.zalrelia.core.ClusterGauges$Slot;
import com.zalrelia.core.SmoothController;
import com.zalrelia.core.FrameStats;
import com.zalrelia.core.LogSignals;
import com.zalrelia.core.RunStats;
import com.zalrelia.core.SignalDef;
import com.zalrelia.core.TimeSpan;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.pages.ValueConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class ClusterView extends View {
    /**
     * Theme colours that refreshTheme recomputes; the static face bakes them into the bitmap, so
     * changing them needs a new layout pass.
     */
    public int colorNormal;
    public int colorDim;
    public int colorLabel;
    public int colorTrack;
    public int colorAccent;
    public int colorGlow;
    public int colorWarn;
    public int colorLight;
    public int colorGlyph;
    /**
     * Optional floor for the tach scale's upper end; setRedline takes the larger of this (or 8000)
     * and the redline rounded up to the next thousand.
     */
    public Double tachTop;
    /**
     * Number of paged channel rows that fit below the dials, set by layoutFor and clamped between
     * 0 and the number of pages the channel list needs.
     */
    public int pageCount;
    public Double speed;
    /**
     * Vertical shift in design units that centres the used content within designHeight; onDraw
     * multiplies it by the scale before translating.
     */
    public float offsetY;
    public boolean hasData;
    public String gear;
    /**
     * Cached static face at the view's pixel size; it is recreated and the old one recycled when
     * the view size changes.
     */
    public Bitmap frameBuffer;
    /**
     * Wall-clock start of a recording in milliseconds; any positive value turns on the blinking
     * REC dot and the elapsed-time text.
     */
    public long recSince;
    public boolean lampKnock;
    public boolean lampLean;
    public float lastTouchX;
    public boolean lampOil;
    public float lastTouchY;
    public boolean lampBatt;
    /**
     * Value printed under PEAK in the compact row; resetState clears it to null, which prints
     * "--".
     */
    public Double boost;
    public double tripDistance;
    /**
     * Uptime of the previous frame, used to derive the easing time step; zero means no frame has
     * been drawn yet.
     */
    public long lastFrameMs;
    public long lastTickMs;
    public DashCluster.BoostUnit boostUnit = DashCluster.BoostUnit.PSI;
    public DashCluster$SpeedUnit speedUnit = DashCluster$SpeedUnit.MPH;
    public DashCluster.TempUnit tempUnit = DashCluster.TempUnit.F;
    /**
     * Rev threshold for the flashing shift light; setRedline also copies it into the tach's
     * highLimit, where it marks the start of the red arc.
     */
    public double redline = 6500.0;
    public boolean shiftLight = true;
    public String hint = "Tap the screen, then \u25b6 Live view";
    /**
     * Latest value for each signal key; refreshSlots uses it to choose among alternatives, and
     * onDraw reads it for the box readouts and the bar fills.
     */
    public final HashMap<String, Double> info = new HashMap<>();
    /**
     * The five dials share ChannelDefinition: min/max give the range, step the major tick spacing,
     * offset the minor spacing, flag the decimals, lowLimit the warning and highLimit the red
     * threshold.
     */
    public final ChannelDefinition tach;
    public final ChannelDefinition bigL;
    public final ChannelDefinition bigR;
    public final ChannelDefinition smallL;
    public final ChannelDefinition smallR;
    /**
     * Fixed-order list of all five dials, including the tach; needle easing and resetState walk
     * it.
     */
    public final List<ChannelDefinition> gauges;
    /**
     * Option string per slot as configured; an option may hold several signal keys joined by '|'.
     */
    public Map<ClusterGauges$Slot, String> gaugeSlots;
    /**
     * The single signal key refreshSlots resolved for each slot; slot labels, readouts and the box
     * values are looked up through it.
     */
    public final HashMap<ClusterGauges$Slot, String> shown;
    /**
     * Bar-row specs built by refreshSlots for the four bar slots; onDraw casts it to a List for
     * both the static and the live pass.
     */
    public Object rows;
    /**
     * Extra channel rows shown in pages of columns entries below the dials.
     */
    public final List<ChannelSpec> channels;
    public GaugeTheme theme;
    public boolean darkTheme;
    public final int colorRed;
    public final int colorAmber;
    public final int colorBlack;
    public final int colorOrange;
    /**
     * Shared paints; setFill, setStroke and drawText reset them before each use, so no shader or
     * shadow carries over between draw calls.
     */
    public final Paint paint;
    public final Paint textPaint;
    /**
     * Scratch geometry reused on every draw call to avoid allocation; a helper that uses one must
     * not call another helper that reuses it mid-shape.
     */
    public final RectF arcRect;
    public final RectF rectTmp;
    public final Path path;
    /**
     * Design-space width; every hard-coded coordinate in the drawing code is in these units.
     */
    public final float designWidth;
    public final float minHeight;
    /**
     * Design-space height, at least minHeight; layoutFor makes it taller on narrow screens so the
     * scale fills the width.
     */
    public float designHeight;
    public int columns;
    public float rowHeight;
    /**
     * Design-space y where the paged channel rows start; layoutFor sets it to the height reserved
     * above them.
     */
    public float dialsLeft;
    public float hintY;
    public boolean needsLayout;
    /**
     * Small-dial arc begins at 195 degrees and sweeps 150, so the arc spans the upper part of the
     * dial up to 345 degrees.
     */
    public final float smallStart;
    public final float smallSweep;
    /**
     * Reused spec that onDraw reconfigures with applySlotSpec for each box readout on every frame.
     */
    public final ChannelDefinition scratchSpec;
    /**
     * Lamp x positions and labels; onDraw ties the list order to the flags, so index 0 to 3 map to
     * knock, lean, oil and battery.
     */
    public final List<Pair> topBars;
    /**
     * Slot and centre x for the two large dials, which sit at y 305 with radius 178.
     */
    public final List<Pair> bigDials;
    /**
     * Slot and x for the boxed readouts; x is the right edge the value text is aligned to.
     */
    public final List<Pair> boxDials;
    /**
     * Lazily computed list of small-dial and centre-x pairs, resolved on first use in onDraw.
     */
    public final Lazy smallDials;
    /**
     * Holds this frame's start and end uptimes, plus a RunStats payload that builds up the
     * frame-pacing figures across draws.
     */
    public final TimeSpan frameClock;
    /**
     * Registered with ViewInvalidation.listeners while the view is attached and removed on detach.
     */
    public final GaugeFunctionAdapter tickListener;
    /**
     * Gear box geometry in design units; the box is centred at x 930 with its top at y 520.
     */
    public final float centerX;
    public final float centerY;
    public final float gearWidth;
    public final float gearHeight;
    /**
     * Full height of a single gear glyph; the two-digit mode shrinks it to 72 percent.
     */
    public final float stripHeight;
    /**
     * Maps a character to the segments lit for it; a character with no entry lights nothing.
     */
    public final Object glyphs;
    /**
     * Glyph segment outlines keyed by position, size and segment letter; each distinct key adds a
     * new entry.
     */
    public final HashMap<String, Path> pathCache;
    /**
     * Hub gradients reused by drawNeedle; it holds at most 12 entries and is emptied all at once
     * when full.
     */
    public final ArrayList<GlowEntry> glowCache;
    /**
     * Five colours for the bar fill gradient, matching the five stops drawRowValues builds.
     */
    public final int[] barColors;

    /**
     * Field order matters: gaugeSlots, shown, info and channels must exist before resetState,
     * because it runs refreshSlots, which reads them. The paints are created later, which is fine
     * because resetState doesn't touch them.
     */
    public ClusterView(Context context) {
        super(context);
        ChannelDefinition[] defs = new ChannelDefinition[5];
        ChannelDefinition tachDef = new ChannelDefinition("", 0.0, 8000.0, 1000.0, 250.0, null, 6500.0, 96);
        tachDef.mapper = new ValueConverter(2);
        this.tach = tachDef;
        defs[0] = this.tach;
        // The two large and two small dial specs given here are replaced during construction,
        // because resetState's refreshSlots(true) runs applySlotSpec on every dial slot; the tach
        // keeps its spec.
        this.bigL = new ChannelDefinition("", 8.0, 20.0, 2.0, 0.5, null, null, 192);
        defs[1] = this.bigL;
        this.bigR = new ChannelDefinition("PSI", -15.0, 30.0, 5.0, 2.5, null, null, 192);
        defs[2] = this.bigR;
        this.smallL = new ChannelDefinition("°F", 100.0, 340.0, 60.0, 30.0, 266.0, 284.0, 32);
        defs[3] = this.smallL;
        this.smallR = new ChannelDefinition("°F", 100.0, 280.0, 60.0, 30.0, 230.0, 239.0, 32);
        defs[4] = this.smallR;
        this.gauges = CollectionsKt.listOf(defs);
        // STREET preset slots are the starting mapping and also the fallback refreshSlots uses for
        // a slot missing from gaugeSlots.
        this.gaugeSlots = ClusterGauges$Preset.STREET.getSlots();
        this.shown = new HashMap<>();
        this.rows = CollectionsKt.emptyList();
        // Arguments follow the order refreshSlots uses when it builds bar rows: key, label, unit,
        // min, max, decimals, then the warning and red fractions of the bar length.
        this.channels = CollectionsKt.listOf(new ChannelSpec("MAP", "MANIFOLD", "kPa", 0.0, 350.0, 0, 0.6F, 0.8F), new ChannelSpec("AFRTGT", "AFR TARGET", "", 8.0, 16.0, 1, 0.7F, 0.85F), new ChannelSpec("LOAD", "LOAD", "mg/stk", 0.0, 1500.0, 0, 0.7F, 0.9F), new ChannelSpec("TORQUE", "TORQUE", "Nm", 0.0, 600.0, 0, 0.75F, 0.9F), new ChannelSpec("TRIM", "FUEL TRIM", "%", -25.0, 25.0, 1, 0.7F, 0.85F), new ChannelSpec("VANOSIN", "VANOS IN", "°", 60.0, 156.0, 1, 0.9F, 0.95F), new ChannelSpec("VANOSEX", "VANOS EX", "°", -156.0, -60.0, 1, 0.9F, 0.95F), new ChannelSpec("INJMS", "INJ TIME", "ms", 0.0, 25.0, 2, 0.7F, 0.85F), new ChannelSpec("BCDC", "WASTEGATE", "%", 0.0, 100.0, 0, 0.8F, 0.95F), new ChannelSpec("PEDAL", "PEDAL", "%", 0.0, 100.0, 0, 0.8F, 0.95F));
        resetState();
        this.theme = ThemePalette.currentTheme;
        this.darkTheme = true;
        this.colorRed = Color.parseColor("#FF2A1A");
        this.colorAmber = Color.parseColor("#FFC21A");
        this.colorBlack = Color.parseColor("#0B0B0C");
        this.colorOrange = Color.parseColor("#FF5A14");
        this.paint = new Paint(1);
        this.textPaint = new Paint(1);
        this.arcRect = new RectF();
        this.rectTmp = new RectF();
        this.path = new Path();
        this.designWidth = 1860.0F;
        this.minHeight = 870.0F;
        this.designHeight = 870.0F;
        this.columns = 5;
        this.rowHeight = 135.0F;
        this.dialsLeft = 870.0F;
        this.hintY = 860.0F;
        this.needsLayout = true;
        // Sets every theme colour field, marks the face for relayout and invalidates.
        refreshTheme();
        this.smallStart = 195.0F;
        this.smallSweep = 150.0F;
        this.scratchSpec = new ChannelDefinition("", 0.0, 1.0, 1.0, 1.0, null, null, 224);
        // Lamp boxes are 92 units wide and drawn from y 250 to 288, with the label centred at x
        // plus 46.
        Pair[] topBarArr = new Pair[4];
        Float knock = 118.0F;
        topBarArr[0] = new Pair(knock, "KNOCK");
        Float lean = 218.0F;
        topBarArr[1] = new Pair(lean, "LEAN");
        Float oil = 1550.0F;
        topBarArr[2] = new Pair(oil, "OIL");
        Float batt = 1650.0F;
        topBarArr[3] = new Pair(batt, "BATT");
        this.topBars = CollectionsKt.listOf(topBarArr);
        Pair[] bigArr = new Pair[2];
        ClusterGauges$Slot slotL = ClusterGauges$Slot.BIG_L;
        Float bigLX = 505.0F;
        bigArr[0] = new Pair(slotL, bigLX);
        ClusterGauges$Slot slotR = ClusterGauges$Slot.BIG_R;
        Float bigRX = 1355.0F;
        bigArr[1] = new Pair(slotR, bigRX);
        this.bigDials = CollectionsKt.listOf(bigArr);
        Pair[] boxArr = new Pair[2];
        ClusterGauges$Slot slotBoxL = ClusterGauges$Slot.BOX_L;
        Float boxLX = 665.0F;
        boxArr[0] = new Pair(slotBoxL, boxLX);
        ClusterGauges$Slot slotBoxR = ClusterGauges$Slot.BOX_R;
        Float boxRX = 1445.0F;
        boxArr[1] = new Pair(slotBoxR, boxRX);
        this.boxDials = CollectionsKt.listOf(boxArr);
        AdaptationSpec action = new AdaptationSpec(2, this);
        this.smallDials = LazyKt.lazy(action);
        // Negative start and end times mark "no previous frame"; onDraw treats the first frame as
        // a gap and opens a fresh statistics window.
        TimeSpan span = new TimeSpan();
        RunStats stats = new RunStats();
        stats.startMillis = -1L;
        stats.endMillis = -1L;
        span.payload = stats;
        this.frameClock = span;
        this.tickListener = new GaugeFunctionAdapter(this, 0);
        this.centerX = 930.0F;
        this.centerY = 520.0F;
        this.gearWidth = 124.0F;
        this.gearHeight = 128.0F;
        this.stripHeight = 80.0F;
        // Lit segments (a-g) of the seven-segment gear display per character
        Pair[] glyphArr = new Pair[16];
        Character key0 = '0';
        Pair seg0 = new Pair(key0, "abcdef");
        Character key1 = '1';
        Pair seg1 = new Pair(key1, "bc");
        Character key2 = '2';
        Pair seg2 = new Pair(key2, "abdeg");
        Character key3 = '3';
        Pair seg3 = new Pair(key3, "abcdg");
        Character key4 = '4';
        Pair seg4 = new Pair(key4, "bcfg");
        Character key5 = '5';
        Pair seg5 = new Pair(key5, "acdfg");
        Character key6 = '6';
        Pair seg6 = new Pair(key6, "acdefg");
        Character key7 = '7';
        Pair seg7 = new Pair(key7, "abc");
        Character key8 = '8';
        Pair seg8 = new Pair(key8, "abcdefg");
        Character key9 = '9';
        Pair seg9 = new Pair(key9, "abcdfg");
        Character key10 = '-';
        Pair seg10 = new Pair(key10, "g");
        Character key11 = 'N';
        Pair seg11 = new Pair(key11, "ceg");
        Character key12 = 'n';
        Pair seg12 = new Pair(key12, "ceg");
        Character key13 = 'R';
        Pair seg13 = new Pair(key13, "eg");
        Character key14 = 'r';
        Pair seg14 = new Pair(key14, "eg");
        Character key15 = 'P';
        Pair seg15 = new Pair(key15, "abefg");
        glyphArr[0] = seg0;
        glyphArr[1] = seg1;
        glyphArr[2] = seg2;
        glyphArr[3] = seg3;
        glyphArr[4] = seg4;
        glyphArr[5] = seg5;
        glyphArr[6] = seg6;
        glyphArr[7] = seg7;
        glyphArr[8] = seg8;
        glyphArr[9] = seg9;
        glyphArr[10] = seg10;
        glyphArr[11] = seg11;
        glyphArr[12] = seg12;
        glyphArr[13] = seg13;
        glyphArr[14] = seg14;
        glyphArr[15] = seg15;
        // The gear text is looked up one character at a time; for example "N" and "n" both light
        // c, e and g.
        this.glyphs = MapsKt.mapOf(glyphArr);
        this.pathCache = new HashMap<>();
        this.glowCache = new ArrayList<>(6);
        // Five colours for five gradient stops: start, 80 percent of the warning fraction,
        // warning, red, and the end of the bar.
        this.barColors = new int[]{-13052880, -4661206, -11750, -34284, -54758};
    }

    /**
     * Overwrites every range, tick, decimals and limit field of the dial in one call.
     */
    public static final void setSpec(ChannelDefinition d, String unit, double min, double max, double step, double offset, int decimals, Double warn, Double red) {
        d.name = unit;
        d.min = min;
        d.max = max;
        d.step = step;
        d.offset = offset;
        d.flag = decimals;
        d.lowLimit = warn;
        d.highLimit = red;
    }

    // Bit 0x40 of defaults leaves the decimals at 0; the limits are always cleared.
    public static void setSpecDefaults(ChannelDefinition d, String unit, double min, double max, double step, double offset, int decimals, int defaults) {
        setSpec(d, unit, min, max, step, offset, (defaults & 0x40) != 0 ? 0 : decimals, null, null);
    }

    // Bits of defaults: 0x40 default typeface, 0x80 centered, 0x100 upright, 0x200 no glow.
    public static void drawText(ClusterView view, Canvas c, String s, float x, float y, float size, int color, Typeface typeface, Paint.Align align, float glow, int defaults) {
        // Examples of the flag bits: 896 (0x380) gives centred, upright text with no glow in the
        // given typeface; 192 (0x80+0x40) gives centred, slanted text in the accent typeface with
        // glow kept; 768 gives upright text with no glow.
        if ((defaults & 0x40) != 0) {
            typeface = GaugeFonts.accent;
        }
        if ((defaults & 0x80) != 0) {
            align = Paint.Align.CENTER;
        }
        boolean slanted = (defaults & 0x100) == 0;
        if ((defaults & 0x200) != 0) {
            glow = 0.0F;
        }
        // One shared text paint is fully reset and reconfigured on every call, so earlier skew,
        // shadow or alignment never leaks into the next string.
        Paint textPaint = view.textPaint;
        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(size);
        textPaint.setColor(color);
        textPaint.setTextAlign(align);
        if (slanted) {
            // A negative skew leans the glyph tops to the right.
            textPaint.setTextSkewX(-0.14F);
        }
        // The glow shadow is dropped once the shared frame-state level reaches 2 or higher.
        if (glow > 0.0F && ViewInvalidation.frameState.level < 2) {
            textPaint.setShadowLayer(glow, 0.0F, 0.0F, color);
        }
        c.drawText(s, x, y, textPaint);
    }

    /**
     * Returns "" when the slot has no resolved key, when LogSignals doesn't know the key, or when
     * its label is null.
     */
    public static final String slotText(ClusterView view, ClusterGauges$Slot slot) {
        String key = view.shown.get(slot);
        if (key != null) {
            SignalDef def = LogSignals.find(key);
            String text;
            if (def != null) {
                text = def.label;
            } else {
                text = null;
            }
            if (text != null) {
                return text;
            }
        }
        return "";
    }

    /**
     * Position of v along the dial as 0..1, clamped; for example on an 8..20 dial, 14 gives 0.5
     * and 25 gives 1.
     */
    public static float fraction(ChannelDefinition dial, double v) {
        double min = dial.min;
        return (float) RangesKt.coerceIn((v - min) / (dial.max - min), 0.0, 1.0);
    }

    /**
     * Only BAR readouts get two decimals; the callers shown here cap the result at one.
     */
    private final int getBoostDec() {
        if (this.boostUnit == DashCluster.BoostUnit.BAR) {
            return 2;
        }
        return 1;
    }

    /**
     * Unit header printed next to PEAK in the compact row.
     */
    private final String getBoostUnitLabel() {
        switch (this.boostUnit) {
            case PSI:
                return "PSI";
            case BAR:
                return "BAR";
            case KPA:
                return "kPa";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * The first call forces the lazy list to be built.
     */
    private final List<d.Pair> getSmallDials() {
        return (List<d.Pair>) this.smallDials.getValue();
    }

    /**
     * Factors that turn each boost unit into inches of mercury, the unit the vacuum readout is
     * labelled with; for example -5 PSI times 2.036 gives 10.18.
     */
    private final double getVacScale() {
        switch (this.boostUnit) {
            case PSI:
                return 2.036;
            case BAR:
                return 29.53;
            case KPA:
                return 0.2953;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * True when v lies a whole number of steps above min, within 1e-6; for BOOST in PSI (min -15,
     * step 5), -5 gives 2 and counts as major, while -12.5 gives 0.5 and is a minor tick.
     */
    public static boolean isTickValue(ChannelDefinition dial, double v) {
        double steps = (v - dial.min) / dial.step;
        return Math.abs(steps - MathKt.roundToInt(steps)) < 1.0E-6;
    }

    // Seven-segment outline helpers; every point is slanted by 10% of its height above the baseline.
    public static final void addHorizontalSegment(float thick, float inset, float length, float originX, float size, float originY, float y, Path path, Ref.BooleanRef first) {
        // Traces a six-point horizontal bar with pointed ends: left tip, upper-left, upper-right,
        // right tip, lower-right, lower-left. The inset keeps the ends from touching the vertical
        // segments.
        float half = thick / 2;
        float left = half + inset;
        float right = length - half - inset;
        addSegmentPoint(originX, size, originY, first, path, left, y);
        float innerLeft = left + half;
        float upper = y - half;
        addSegmentPoint(originX, size, originY, first, path, innerLeft, upper);
        float innerRight = right - half;
        addSegmentPoint(originX, size, originY, first, path, innerRight, upper);
        addSegmentPoint(originX, size, originY, first, path, right, y);
        float lower = y + half;
        addSegmentPoint(originX, size, originY, first, path, innerRight, lower);
        addSegmentPoint(originX, size, originY, first, path, innerLeft, lower);
    }

    /**
     * The first point starts the subpath and later points extend it. The slant shifts x by 10
     * percent of the distance from y to size; with size 80, a point at y 0 moves 8 right and a
     * point at y 80 doesn't move.
     */
    public static final void addSegmentPoint(float originX, float size, float originY, Ref.BooleanRef first, Path path, float x, float y) {
        float px = (size - y) * 0.1F + (originX + x);
        float py = originY + y;
        if (first.element) {
            path.moveTo(px, py);
            first.element = false;
            return;
        }
        path.lineTo(px, py);
    }

    /**
     * Traces a six-point vertical bar pointed at the top and bottom, centred on x; the order is
     * top, upper-right, lower-right, bottom, lower-left, upper-left.
     */
    public static final void addVerticalSegment(float thick, float originX, float size, float originY, float x, float top, float bottom, Path path, Ref.BooleanRef first) {
        addSegmentPoint(originX, size, originY, first, path, x, top);
        float half = thick / 2;
        float right = x + half;
        float innerTop = top + half;
        addSegmentPoint(originX, size, originY, first, path, right, innerTop);
        float innerBottom = bottom - half;
        addSegmentPoint(originX, size, originY, first, path, right, innerBottom);
        addSegmentPoint(originX, size, originY, first, path, x, bottom);
        float left = x - half;
        addSegmentPoint(originX, size, originY, first, path, left, innerBottom);
        addSegmentPoint(originX, size, originY, first, path, left, innerTop);
    }

    /**
     * Inclusive point-in-circle test that compares squared distances, so no square root is needed.
     */
    public static final boolean insideCircle(float x, float y, float cx, float cy, float r) {
        float dx = x - cx;
        float dy = y - cy;
        return dy * dy + dx * dx <= r * r;
    }

    /**
     * Paints the static part of a bar row: panel, cell dividers, label, unit, empty track and
     * min/mid/max marks. drawRowValues must use the same cell geometry, because it later fills
     * each track in place.
     */
    public final void drawRow(Canvas c, float top, List channels, boolean compactCells) {
        drawPanel(c, 195.0F, top, 1470.0F, this.rowHeight, 18.0F);
        // The compact row always uses five cells, four for bar slots and one for the PEAK/TRIP
        // block; for example 1470 divided by 5 gives cells 294 wide, and by 2 gives 735.
        int cols = compactCells ? 5 : this.columns;
        float cw = 1470.0F / cols;
        // Dividers start at column 1, so none is drawn on the panel's outer edges.
        for (int col = 1; col < cols; col++) {
            setFill(-13947599);
            float x = col * cw;
            c.drawRect(x + 195.0F, top + 15.0F, x + 197.0F, top + this.rowHeight - 15.0F, this.paint);
        }
        int i = 0;
        for (Object item : channels) {
            ChannelSpec spec = (ChannelSpec) item;
            float h = this.rowHeight;
            double lo = spec.min;
            double hi = spec.max;
            // This value is reused as both the label glow radius and the length of the mark ticks
            // under the track.
            float glow = 0.05F * h;
            float left = 0.08F * cw + (i * cw + 195.0F);
            drawText(this, c, spec.label, left, 0.25F * h + top, 0.17F * h, this.colorNormal, GaugeFonts.title, Paint.Align.LEFT, glow, 256);
            if (spec.unit.length() > 0) {
                drawText(this, c, spec.unit, left, h * 0.42F + top, h * 0.14F, this.colorDim, GaugeFonts.title, Paint.Align.LEFT, 0.0F, 768);
            }
            float barTop = h * 0.55F + top;
            float barW = 0.84F * cw;
            float barH = 0.11F * h;
            float barBot = barTop + barH;
            this.rectTmp.set(left, barTop, left + barW, barBot);
            setFill(-16119286);
            float radius = barH * 0.3F;
            c.drawRoundRect(this.rectTmp, radius, radius, this.paint);
            setStroke(-12960961, 1.5F, 0.0F);
            c.drawRoundRect(this.rectTmp, radius, radius, this.paint);
            // Marks at min, midpoint and max, each labelled with no decimals; for the -25..25 trim
            // row they read -25, 0 and 25.
            for (Double mark : CollectionsKt.listOf(new Double[]{lo, (lo + hi) / 2, hi})) {
                double mk = mark.doubleValue();
                float mkX = (float) ((mk - lo) / (hi - lo)) * barW + left;
                setFill(this.colorTrack);
                float tickTop = 2.0F + barBot;
                c.drawRect(mkX - 1.0F, tickTop, mkX + 1.0F, tickTop + glow, this.paint);
                drawText(this, c, TuneUtil.formatFixedString(mk, 0), mkX, 0.22F * h + barBot, h * 0.13F, this.colorLabel, GaugeFonts.bold, null, 0.0F, 896);
            }
            i++;
        }
        // The fifth compact cell gets the PEAK and TRIP headers; their values come from
        // drawRowValues.
        if (compactCells) {
            float cx = 195.0F + 4 * cw;
            float yy = top + 40.0F;
            drawText(this, c, "PEAK", 0.1F * cw + cx, yy, 22.0F, this.colorNormal, GaugeFonts.title, Paint.Align.LEFT, 6.0F, 256);
            drawText(this, c, getBoostUnitLabel(), 0.4F * cw + cx, yy, 20.0F, this.colorDim, GaugeFonts.title, Paint.Align.LEFT, 0.0F, 768);
            drawText(this, c, "TRIP", 0.56F * cw + cx, yy, 22.0F, this.colorNormal, GaugeFonts.title, Paint.Align.LEFT, 6.0F, 256);
            String u = this.speedUnit == DashCluster$SpeedUnit.MPH ? "MI" : "KM";
            drawText(this, c, u, cw * 0.84F + cx, yy, 20.0F, this.colorDim, GaugeFonts.title, Paint.Align.LEFT, 0.0F, 768);
        }
    }

    /**
     * Draws the per-frame part of a bar row: the value text and a gradient fill up to the value's
     * fraction of the track. A missing value shows "--" and no fill.
     */
    public final void drawRowValues(Canvas c, float top, List channels, boolean compactCells) {
        float cw = 1470.0F / (compactCells ? 5 : this.columns);
        int i = 0;
        for (Object item : channels) {
            ChannelSpec spec = (ChannelSpec) item;
            float cx = i * cw + 195.0F;
            float h = this.rowHeight;
            float red = spec.redFraction;
            float warn = spec.warnFraction;
            Double it = this.info.get(spec.key);
            String valueText = "--";
            if (it != null) {
                valueText = TuneUtil.formatFixedString(it.doubleValue(), spec.decimals);
            }
            drawText(this, c, valueText, 0.92F * cw + cx, 0.42F * h + top, 0.36F * h, this.colorNormal, null, Paint.Align.RIGHT, 0.12F * h, 64);
            if (it != null) {
                double v = it;
                double lo = spec.min;
                // For example a MAP row spanning 0..350 with value 175 gives 0.5, so the fill
                // covers half the track.
                float fr = (float) RangesKt.coerceIn((v - lo) / (spec.max - lo), 0.0, 1.0);
                // The fill is inset 2 units on every side so the track outline stays visible
                // around it.
                float bl = 0.08F * cw + cx + 2.0F;
                float bt = 0.55F * h + top + 2.0F;
                float bw = 0.84F * cw - 4.0F;
                float bh = 0.11F * h - 4.0F;
                // Fills under 0.5 percent are skipped, so zero or near-zero values draw no sliver.
                if (fr > 0.005F) {
                    this.rectTmp.set(bl, bt, fr * bw + bl, bt + bh);
                    // The gradient is rebuilt only when the bar geometry or thresholds change
                    if (spec.gradient == null || spec.gradientLeft != bl || spec.gradientWidth != bw || spec.gradientWarn != warn || spec.gradientRed != red) {
                        // The gradient spans the whole track width, not the filled part, so a
                        // point's colour depends on its position on the scale. With warning 0.7
                        // and red 0.85 the stops are 0, 0.56, 0.7, 0.85 and 1.
                        float[] stops = {0.0F, 0.8F * warn, warn, red, 1.0F};
                        spec.gradient = new LinearGradient(bl, 0.0F, bl + bw, 0.0F, this.barColors, stops, Shader.TileMode.CLAMP);
                        spec.gradientLeft = bl;
                        spec.gradientWidth = bw;
                        spec.gradientWarn = warn;
                        spec.gradientRed = red;
                    }
                    // setFill clears the paint first, then the shader supplies the colour.
                    setFill(0);
                    this.paint.setShader(spec.gradient);
                    float radius = bh * 0.25F;
                    c.drawRoundRect(this.rectTmp, radius, radius, this.paint);
                }
            }
            i++;
        }
        // PEAK shows the boost value capped at one decimal, and TRIP shows the distance with one
        // decimal in the warning colour.
        if (compactCells) {
            float cx = 4 * cw + 195.0F;
            String peakText = "--";
            Double boostValue = this.boost;
            if (boostValue != null) {
                int boostDec = getBoostDec();
                peakText = TuneUtil.formatFixedString(boostValue.doubleValue(), boostDec > 1 ? 1 : boostDec);
            }
            float yy = top + 100.0F;
            drawText(this, c, peakText, 0.3F * cw + cx, yy, 50.0F, this.colorNormal, null, null, 12.0F, 192);
            drawText(this, c, TuneUtil.formatFixedString(this.tripDistance, 1), cw * 0.74F + cx, yy, 50.0F, this.colorWarn, null, null, 12.0F, 192);
        }
    }

    /**
     * Resets the shared paint to a butt-capped stroke. When the frame-state level is 2 or higher,
     * the method returns before adding the glow, leaving a plain stroke.
     */
    public final void setStroke(int color, float width, float glow) {
        this.paint.reset();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(color);
        this.paint.setStrokeWidth(width);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        if (glow > 0.0F) {
            if (ViewInvalidation.frameState.level >= 2) {
                return;
            }
            this.paint.setShadowLayer(glow, 0.0F, 0.0F, color);
        }
    }

    /**
     * Negative values become a positive vacuum figure in the unit's inHg scale with no decimals;
     * for example -0.5 BAR gives 14.765 before formatting. Values from -1e-9 upward are printed as
     * they are.
     */
    public final String formatVacuum(double value) {
        if (value < -1.0E-9) {
            return TuneUtil.formatFixedString(-value * getVacScale(), 0);
        }
        return TuneUtil.formatFixedString(value, 0);
    }

    /**
     * The red threshold is checked first, so it wins over the warning one. With COOLANT in °F (230
     * warning, 239 red), 200 is normal, 235 orange and 240 red; a null value is dim.
     */
    public final int colorFor(ChannelDefinition dial, Double v) {
        if (v == null) {
            return this.colorDim;
        }
        if (dial.highLimit != null && v >= dial.highLimit) {
            return this.colorRed;
        }
        if (dial.lowLimit != null && v >= dial.lowLimit) {
            return this.colorOrange;
        }
        return this.colorNormal;
    }

    /**
     * Three layers: a gradient rim 14 units beyond the radius, a dark ring 3 units beyond, then
     * the face, whose radial gradient is brightest above centre.
     */
    public final void drawBezel(Canvas c, float cx, float cy, float r) {
        setFill(0);
        LinearGradient rim = new LinearGradient(0.0F, cy - r, 0.0F, cy + r,
                new int[]{-11184034, -14868959, -12960703}, new float[]{0.0F, 0.45F, 1.0F},
                Shader.TileMode.CLAMP);
        this.paint.setShader(rim);
        c.drawCircle(cx, cy, r + 14.0F, this.paint);
        setFill(-16448251);
        c.drawCircle(cx, cy, r + 3.0F, this.paint);
        setFill(0);
        this.paint.setShader(new RadialGradient(cx, cy - 0.35F * r, r, -15461354, -16579837, Shader.TileMode.CLAMP));
        c.drawCircle(cx, cy, r, this.paint);
    }

    /**
     * Draws a large dial face at y 305 with radius 178, with a colour-mapped arc, ticks and labels
     * from dial.mapper, the slot name and the readout panel. The arc runs from 140 degrees through
     * 260 degrees of sweep, clockwise in Canvas angles.
     */
    public final void drawBoostGauge(Canvas c, ChannelDefinition dial, float cx, Function1 colorFor, String name, float labelSize) {
        drawBezel(c, cx, 305.0F, 178.0F);
        // The arc sits at 0.9 of the radius and is 0.075 of the radius thick; colorFor gives each
        // arc piece its colour.
        drawArcScale(c, dial, cx, 305.0F, 160.2F, 13.35F, 140.0F, 260.0F, colorFor, 0.0F);
        // dial.offset must be positive or this loop never ends; the 1e-9 margin keeps the last
        // tick when repeated addition drifts just past max.
        for (double v = dial.min; v <= dial.max + 1.0E-9; v += dial.offset) {
            boolean major = isTickValue(dial, v);
            double rad = Math.toRadians(fraction(dial, v) * 260.0F + 140.0F);
            float cs = (float) Math.cos(rad);
            float sn = (float) Math.sin(rad);
            int color = this.colorNormal;
            // Ticks reach out to 0.84 of the radius; major ticks are twice as long and wider than
            // minor ones.
            float rIn = 149.51999F - (major ? 0.14F : 0.07F) * 178.0F;
            setStroke(color, (major ? 0.03F : 0.012F) * 178.0F, 7.12F);
            c.drawLine(cs * rIn + cx, rIn * sn + 305.0F, cs * 149.51999F + cx, 149.51999F * sn + 305.0F, this.paint);
            if (major) {
                String looks = (String) dial.mapper.invoke(v);
                float textSize = 178.0F * labelSize;
                // Labels sit at 0.62 of the radius and are shifted down by 0.36 of the text size
                // to centre them on the tick angle.
                drawText(this, c, looks, cs * 110.36F + cx, 0.36F * textSize + (sn * 110.36F + 305.0F), textSize, color, null, null, 8.900001F, 192);
            }
        }
        drawText(this, c, name, cx, 260.5F, 23.14F, this.colorNormal, GaugeFonts.title, null, 10.0F, 384);
        // This panel's position matches the coordinates onDraw uses for the large dials' live
        // readouts.
        drawPanel(c, cx - 71.200005F, 383.32F, 142.40001F, 60.0F, 13.0F);
    }

    /**
     * Only the four dial slots map to a spec; every other slot returns null, which refreshSlots
     * skips.
     */
    public final ChannelDefinition getDial(ClusterGauges$Slot slot) {
        switch (slot) {
            case BIG_L:
                return this.bigL;
            case BIG_R:
                return this.bigR;
            case SMALL_L:
                return this.smallL;
            case SMALL_R:
                return this.smallR;
            default:
                return null;
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent e) {
        // On a press (masked action 0) the position is recorded for the lastTouch getters, and the
        // event then goes on to normal dispatch.
        if (e.getActionMasked() == 0) {
            this.lastTouchX = e.getX();
            this.lastTouchY = e.getY();
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * Resetting clears any shader or shadow left from earlier drawing; callers that want a
     * gradient set the shader after calling this.
     */
    public final void setFill(int color) {
        this.paint.reset();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(color);
    }

    /**
     * Adds a glow to whatever paint setup is current, unless the frame-state level is 2 or higher.
     */
    public final void setShadow(float radius, int color) {
        if (ViewInvalidation.frameState.level >= 2) {
            return;
        }
        this.paint.setShadowLayer(radius, 0.0F, 0.0F, color);
    }

    public final ChannelDefinition getBigL() {
        return this.bigL;
    }

    public final ChannelDefinition getBigR() {
        return this.bigR;
    }

    public final DashCluster.BoostUnit getBoostUnit() {
        return this.boostUnit;
    }

    public final Map<ClusterGauges$Slot, String> getGauges() {
        return this.gaugeSlots;
    }

    public final String getGear() {
        return this.gear;
    }

    public final boolean getHasData() {
        return this.hasData;
    }

    public final String getHint() {
        return this.hint;
    }

    public final HashMap<String, Double> getInfo() {
        return this.info;
    }

    public final boolean getLampBatt() {
        return this.lampBatt;
    }

    public final boolean getLampKnock() {
        return this.lampKnock;
    }

    public final boolean getLampLean() {
        return this.lampLean;
    }

    public final boolean getLampOil() {
        return this.lampOil;
    }

    public final float getLastTouchX() {
        return this.lastTouchX;
    }

    public final float getLastTouchY() {
        return this.lastTouchY;
    }

    public final long getRecSince() {
        return this.recSince;
    }

    public final double getRedline() {
        return this.redline;
    }

    public final boolean getShiftLight() {
        return this.shiftLight;
    }

    public final HashMap<ClusterGauges$Slot, String> getShown() {
        return this.shown;
    }

    public final ChannelDefinition getSmallL() {
        return this.smallL;
    }

    public final ChannelDefinition getSmallR() {
        return this.smallR;
    }

    public final Double getSpeed() {
        return this.speed;
    }

    public final DashCluster$SpeedUnit getSpeedUnit() {
        return this.speedUnit;
    }

    public final ChannelDefinition getTach() {
        return this.tach;
    }

    public final Double getTachTop() {
        return this.tachTop;
    }

    public final DashCluster.TempUnit getTempUnit() {
        return this.tempUnit;
    }

    /**
     * With a unit, the value is right-aligned at 66 percent of the width and the smaller dim unit
     * left-aligned at 70 percent; with a null unit, the value is centred. Text height is 78
     * percent of the panel height.
     */
    public final void drawDigitalReadout(Canvas c, float cx, float yTop, float width, float height, String valueText, String unit, int color) {
        if (unit != null) {
            float left = cx - width / 2;
            drawText(this, c, valueText, 0.66F * width + left, 0.8F * height + yTop, height * 0.78F, color, null, Paint.Align.RIGHT, height * 0.18F, 64);
            drawText(this, c, unit, 0.7F * width + left, 0.76F * height + yTop, height * 0.3F, this.colorDim, GaugeFonts.title, Paint.Align.LEFT, 0.0F, 768);
            return;
        }
        drawText(this, c, valueText, cx, 0.8F * height + yTop, height * 0.78F, color, null, null, height * 0.18F, 192);
    }

    /**
     * angle is in Canvas degrees, so a dial fraction of 0.5 gives 140 + 130 = 270, pointing
     * straight up. len is the tip length as a fraction of r, and tail sets the hub radius as a
     * fraction of r.
     */
    public final void drawNeedle(Canvas c, float cx, float cy, float r, float angle, float len, float tail) {
        double rad = Math.toRadians(angle);
        float dx = (float) Math.cos(rad);
        float dy = (float) Math.sin(rad);
        float width = r * 0.03F;
        setStroke(this.colorAccent, width, 0.08F * r);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        float ex = dx * r;
        float ey = dy * r;
        float tipX = ex * len;
        float tipY = ey * len;
        // The needle starts 12 percent of the radius behind the centre, so a short counterweight
        // shows past the hub.
        c.drawLine(cx - ex * 0.12F, cy - 0.12F * ey, cx + tipX, cy + tipY, this.paint);
        setStroke(this.colorGlow, 0.01F * r, 0.0F);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // A thin highlight line runs from the centre to 98 percent of the tip length.
        c.drawLine(cx, cy, tipX * 0.98F + cx, tipY * 0.98F + cy, this.paint);
        setFill(0);
        // Hub gradients are cached per position, radius and hub size
        RadialGradient gradient = null;
        for (GlowEntry entry : this.glowCache) {
            if (entry.x == cx && entry.y == cy && entry.radius == r && entry.scale == tail) {
                gradient = entry.gradient;
                break;
            }
        }
        if (gradient == null) {
            gradient = new RadialGradient(cx - width, cy - 0.04F * r, r * tail, -12960961, -16448251, Shader.TileMode.CLAMP);
            // The cache is cleared outright when it reaches 12 entries instead of evicting single
            // entries.
            if (this.glowCache.size() >= 12) {
                this.glowCache.clear();
            }
            this.glowCache.add(new GlowEntry(cx, cy, r, tail, gradient));
        }
        this.paint.setShader(gradient);
        float hub = r * tail;
        c.drawCircle(cx, cy, hub, this.paint);
        setStroke(-14013649, 2.0F, 0.0F);
        c.drawCircle(cx, cy, hub, this.paint);
    }

    /**
     * Works out the design height, row layout and how many paged rows fit for the view size. For
     * example 1920x1200 gives aspect 1.6 and design height 1162.5; 282.5 units remain below the
     * 870 reserve (less 10), which fits one 151-unit row, so pageCount is 1 and offsetY is (1162.5
     * - 1021) / 2 = 70.75.
     */
    public final void layoutFor(int w, int h) {
        float aspect = (float) w / Math.max(1, h);
        this.designHeight = Math.max(this.minHeight, this.designWidth / aspect);
        // Views narrower than 1.15 times their height switch to two taller columns.
        boolean compact = aspect < 1.15F;
        this.columns = compact ? 2 : 5;
        this.rowHeight = compact ? 230.0F : 135.0F;
        float topReserve = this.minHeight;
        float rowSlice = this.rowHeight + 16.0F;
        if (compact) {
            float hero = 655.0F;
            float captured = this.rowHeight;
            float quickValues = 60.0F;
            // In compact mode the reserve grows to cover the hero area, one bar row and the value
            // strip; with row height 230 that is 945.
            topReserve = Math.max(this.minHeight, captured + hero + quickValues);
        }

        this.dialsLeft = topReserve;
        if (compact) {
            float needleRootY = 655.0F;
            float secondaryHeight = this.rowHeight;
            float debugBelowNeedle = 42.0F;
            this.hintY = secondaryHeight + needleRootY + debugBelowNeedle;
        } else {
            this.hintY = 860.0F;
        }

        float availableSpace = this.designHeight - topReserve - 10.0F;
        // A negative space floors to a negative count, which the clamp below turns into 0; a
        // 2400x1080 view therefore shows no paged rows.
        int fit = (int) (float) Math.floor(availableSpace / rowSlice);
        // Ceiling division: 10 channels in 5 columns need 2 pages, and in 2 columns need 5.
        int pages = (this.channels.size() + this.columns - 1) / this.columns;
        this.pageCount = RangesKt.coerceIn(fit, 0, pages);
        float maxScroll = rowSlice * this.pageCount + topReserve;
        this.offsetY = (this.designHeight - maxScroll) / 2.0F;
    }

    /**
     * Rounded panel with a vertical gradient fill and a 2-unit outline; the gradient is allocated
     * on each call.
     */
    public final void drawPanel(Canvas c, float left, float top, float width, float height, float radius) {
        float bot = top + height;
        this.rectTmp.set(left, top, width + left, bot);
        setFill(0);
        LinearGradient gradient = new LinearGradient(0.0F, top, 0.0F, bot, -16382457, -15658476, Shader.TileMode.CLAMP);
        this.paint.setShader(gradient);
        c.drawRoundRect(this.rectTmp, radius, radius, this.paint);
        setStroke(-13947599, 2.0F, 0.0F);
        c.drawRoundRect(this.rectTmp, radius, radius, this.paint);
    }

    public final void refreshTheme() {
        GaugeTheme current = ThemePalette.currentTheme;
        this.theme = current;
        int primary = current.glow;
        // The dark palette is used only when the theme's glow equals the default theme's glow; any
        // other theme gets colours blended from its own glow, needle and readout colours.
        this.darkTheme = primary == GaugeTheme.DEFAULT.glow;
        this.colorNormal = this.darkTheme ? Color.parseColor("#FF8A1C") : primary;
        this.colorDim = this.darkTheme ? Color.parseColor("#B86A20") : ThemePalette.blendColor(this.theme.glow, -16777216, 0.32F);
        this.colorLabel = this.darkTheme ? Color.parseColor("#D58A3A") : ThemePalette.blendColor(this.theme.glow, -16777216, 0.16F);
        this.colorTrack = this.darkTheme ? -7710168 : ThemePalette.blendColor(this.theme.glow, -16777216, 0.48F);
        this.colorAccent = this.darkTheme ? Color.parseColor("#FF6A10") : this.theme.needle;
        this.colorGlow = this.darkTheme ? -20368 : ThemePalette.blendColor(this.theme.needle, -1, 0.5F);
        this.colorWarn = this.darkTheme ? Color.parseColor("#FF5A2A") : this.theme.readout;
        this.colorLight = this.darkTheme ? Color.parseColor("#FFA238") : this.theme.readout;
        this.colorGlyph = this.darkTheme ? Color.parseColor("#2A0D07") : ThemePalette.blendColor(this.theme.readout, -16777216, 0.88F);
        // The static face has the old colours baked into the bitmap, so it must be redrawn.
        this.needsLayout = true;
        invalidate();
    }

    /**
     * Resolves each slot to one signal key and, when a resolution changed or force is set,
     * reconfigures the dials and rebuilds the bar row. For example option "BOOST|MAP" with only
     * MAP in info resolves to MAP; with neither, it resolves to BOOST.
     */
    public final void refreshSlots(boolean force) {
        HashMap<ClusterGauges$Slot, String> shown = this.shown;
        for (ClusterGauges$Slot slot : ClusterGauges$Slot.values()) {
            String option = this.gaugeSlots.get(slot);
            if (option == null) {
                option = (String) ClusterGauges$Preset.STREET.getSlots().get(slot);
            }
            // A slot may list several signals separated by '|'; the first one with data wins
            List<String> choices = StringsKt.split(option, new char[]{'|'}, false, 0);
            String pick = null;
            for (String choice : choices) {
                if (this.info.get(choice) != null) {
                    pick = choice;
                    break;
                }
            }
            if (pick == null) {
                pick = CollectionsKt.first(choices);
            }
            // Any change in a slot's resolved key forces the full rebuild below, even when the
            // caller passed false.
            if (!Objects.equals(shown.get(slot), pick)) {
                shown.put(slot, pick);
                force = true;
            }
        }
        if (!force) {
            return;
        }
        for (ClusterGauges$Slot slot : ClusterGauges$Slot.values()) {
            // Resetting lastValue to NaN makes the needle jump to the new value on the next frame
            // instead of sweeping from a position on the old scale.
            ChannelDefinition d = getDial(slot);
            if (d != null) {
                applySlotSpec(d, shown.get(slot));
                d.lastValue = Double.NaN;
            }
        }
        List<ClusterGauges$Slot> barSlots = CollectionsKt.listOf(new ClusterGauges$Slot[]{ClusterGauges$Slot.BAR_1, ClusterGauges$Slot.BAR_2,
                ClusterGauges$Slot.BAR_3, ClusterGauges$Slot.BAR_4});
        ArrayList<ChannelSpec> list = new ArrayList<>(barSlots.size());
        for (ClusterGauges$Slot slot : barSlots) {
            String key = shown.get(slot);
            // Each bar slot gets a throwaway spec so applySlotSpec can supply its unit, range,
            // decimals and limits.
            ChannelDefinition d = new ChannelDefinition("", 0.0, 1.0, 1.0, 1.0, null, null, 224);
            applySlotSpec(d, key);
            SignalDef def = LogSignals.find(key);
            String name;
            if (def != null) {
                name = def.label;
            } else {
                name = key;
            }
            float warn;
            if (d.lowLimit != null) {
                // Limits become bar fractions clamped to 0.05..0.98; for example COOLANT in °F on
                // 100..280 with limits 230 and 239 gives 0.722 and 0.772. Without limits the
                // fractions are 0.7 and 0.85.
                warn = RangesKt.coerceIn((float) ((d.lowLimit - d.min) / (d.max - d.min)), 0.05F, 0.98F);
            } else {
                warn = 0.7F;
            }
            float red;
            if (d.highLimit != null) {
                red = RangesKt.coerceIn((float) ((d.highLimit - d.min) / (d.max - d.min)), 0.05F, 0.98F);
            } else {
                red = 0.85F;
            }
            list.add(new ChannelSpec(key, name, d.name, d.min, d.max, d.flag, warn, red));
        }
        // Labels and tracks of the bar row are part of the static face, so a relayout is
        // requested.
        this.rows = list;
        this.needsLayout = true;
        invalidate();
    }

    /**
     * Builds the coloured arc from 90 pieces, each coloured by colorFor at the value where it
     * starts. Each piece is lengthened by 0.4 degrees so neighbours overlap and no seams show; a
     * 260-degree sweep gives pieces of about 2.89 degrees plus the overlap.
     */
    public final void drawArcScale(Canvas c, ChannelDefinition dial, float cx, float cy, float r, float thick, float startA, float sweepA, Function1 colorFor, float glow) {
        this.arcRect.set(cx - r, cy - r, cx + r, cy + r);
        for (int seg = 0; seg < 90; seg++) {
            float count = 90;
            float t = seg / count;
            double min = dial.min;
            setStroke(((Number) colorFor.invoke((dial.max - min) * t + min)).intValue(), thick, glow);
            c.drawArc(this.arcRect, t * sweepA + startA, sweepA / count + 0.4F, false, this.paint);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration must pair with the removal on detach so the shared listener list doesn't
        // keep a view that is no longer shown.
        ViewInvalidation.listeners.add(this.tickListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        ViewInvalidation.listeners.remove(this.tickListener);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas c) {
        TimeSpan frameClock = this.frameClock;
        // Start time for this frame's draw duration, which feeds the pacing statistics at the end.
        frameClock.startTime = SystemClock.uptimeMillis();
        float glyphSize = this.stripHeight;
        int red = this.colorRed;
        HashMap<ClusterGauges$Slot, String> shown = this.shown;
        Paint paint = this.paint;
        RectF rect = this.rectTmp;
        ChannelDefinition tach = this.tach;
        // The static face is rendered once into a bitmap and redrawn only after layout or theme changes
        if ((this.needsLayout || this.frameBuffer == null) && getWidth() != 0 && getHeight() != 0) {
            // Layout runs first, because designHeight and offsetY feed the transform used to paint
            // the face.
            layoutFor(getWidth(), getHeight());
            Bitmap b = this.frameBuffer;
            // The existing bitmap is reused only when its size still matches the view; otherwise a
            // new one replaces it and the old one is recycled.
            if (b != null && (b.getWidth() != getWidth() || b.getHeight() != getHeight())) {
                b = null;
            }
            if (b == null) {
                b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                if (this.frameBuffer != null) {
                    this.frameBuffer.recycle();
                }
                this.frameBuffer = b;
            }
            b.eraseColor(Color.parseColor("#050506"));
            Canvas bc = new Canvas(b);
            // Uniform scale with centring. Because layoutFor derives designHeight from the aspect,
            // tall views fit exactly and only wide ones get side margins; 2400x1080 gives scale
            // 1.241 and a horizontal margin of about 45.6 pixels per side.
            float s = computeScale();
            float ox = (getWidth() - this.designWidth * s) / 2.0F;
            float oy = (getHeight() - this.designHeight * s) / 2.0F;
            bc.translate(ox, this.offsetY * s + oy);
            bc.scale(s, s);
            // Outer housing outline, symmetric about x 930, filled with a three-stop vertical
            // gradient and then stroked.
            Path outline = this.path;
            outline.reset();
            outline.moveTo(70.0F, 250.0F);
            outline.quadTo(110.0F, 105.0F, 330.0F, 95.0F);
            outline.cubicTo(600.0F, 90.0F, 620.0F, 30.0F, 930.0F, 28.0F);
            outline.cubicTo(1240.0F, 30.0F, 1260.0F, 90.0F, 1530.0F, 95.0F);
            outline.quadTo(1750.0F, 105.0F, 1790.0F, 250.0F);
            outline.lineTo(1810.0F, 680.0F);
            outline.quadTo(1815.0F, 830.0F, 1660.0F, 840.0F);
            outline.lineTo(200.0F, 840.0F);
            outline.quadTo(45.0F, 830.0F, 50.0F, 680.0F);
            outline.close();
            setFill(0);
            paint.setShader(new LinearGradient(0.0F, 30.0F, 0.0F, 840.0F, new int[]{-14474201, -15461097, -15987442},
                    new float[]{0.0F, 0.5F, 1.0F}, Shader.TileMode.CLAMP));
            bc.drawPath(outline, paint);
            setStroke(-13355462, 3.0F, 0.0F);
            bc.drawPath(outline, paint);
            // Inner face outline inset from the housing and painted the same way with darker
            // colours.
            outline.reset();
            outline.moveTo(105.0F, 265.0F);
            outline.quadTo(140.0F, 135.0F, 350.0F, 125.0F);
            outline.cubicTo(610.0F, 120.0F, 640.0F, 58.0F, 930.0F, 56.0F);
            outline.cubicTo(1220.0F, 58.0F, 1250.0F, 120.0F, 1510.0F, 125.0F);
            outline.quadTo(1720.0F, 135.0F, 1755.0F, 265.0F);
            outline.lineTo(1772.0F, 640.0F);
            outline.quadTo(1772.0F, 800.0F, 1630.0F, 808.0F);
            outline.lineTo(230.0F, 808.0F);
            outline.quadTo(88.0F, 800.0F, 88.0F, 640.0F);
            outline.close();
            setFill(0);
            paint.setShader(new LinearGradient(0.0F, 56.0F, 0.0F, 808.0F, -15000545, -16119285, Shader.TileMode.CLAMP));
            bc.drawPath(outline, paint);
            setStroke(-14013392, 2.0F, 0.0F);
            bc.drawPath(outline, paint);
            // Unlit lamp backgrounds; lit lamps are painted over these on every frame.
            for (Pair lamp : this.topBars) {
                float lampX = ((Number) lamp.getFirst()).floatValue();
                rect.set(lampX, 250.0F, lampX + 92.0F, 288.0F);
                setFill(-15724269);
                bc.drawRoundRect(rect, 9.0F, 9.0F, paint);
                setStroke(-14408150, 2.0F, 0.0F);
                bc.drawRoundRect(rect, 9.0F, 9.0F, paint);
            }
            // An unresolved slot falls back to AFR or BOOST when choosing the colour mapper and
            // label size; BOOST labels are drawn slightly smaller.
            String leftSignal = shown.get(ClusterGauges$Slot.BIG_L);
            if (leftSignal == null) {
                leftSignal = "AFR";
            }
            String rightSignal = shown.get(ClusterGauges$Slot.BIG_R);
            if (rightSignal == null) {
                rightSignal = "BOOST";
            }
            drawBoostGauge(bc, this.bigL, 505.0F, makeColorMapper(this.bigL, leftSignal), slotText(this, ClusterGauges$Slot.BIG_L), leftSignal.equals("BOOST") ? 0.14F : 0.15F);
            drawBoostGauge(bc, this.bigR, 1355.0F, makeColorMapper(this.bigR, rightSignal), slotText(this, ClusterGauges$Slot.BIG_R), rightSignal.equals("BOOST") ? 0.14F : 0.15F);
            drawBezel(bc, 930.0F, 320.0F, 235.0F);
            // The red-zone arc rect sits at 0.9 of the tach's 235 radius, around the tach centre
            // at 930, 320.
            this.arcRect.set(718.5F, 108.5F, 1141.5F, 531.5F);
            Double tachRed = tach.highLimit;
            double shiftEdge = tachRed != null ? tachRed.doubleValue() : 6500.0;
            // Red zone from the redline to the top of the scale, in 8 glowing pieces
            int piece = 0;
            while (piece < 8) {
                // With redline 6500 and max 8000 each piece covers 187.5 rpm; piece 0 starts at
                // fraction 0.8125, which is 351.25 degrees. The end angle is pulled back by 1.2
                // degrees to leave a gap between pieces.
                float a0 = fraction(tach, (tach.max - shiftEdge) * piece / 8.0 + shiftEdge) * 260.0F + 140.0F;
                piece++;
                float a1 = fraction(tach, (tach.max - shiftEdge) * piece / 8.0 + shiftEdge) * 260.0F + 140.0F - 1.2F;
                setStroke(red, 16.45F, 14.099999F);
                bc.drawArc(this.arcRect, a0, a1 - a0, false, paint);
            }
            for (double v = tach.min; v <= tach.max + 1.0E-9; v += tach.offset) {
                boolean major = isTickValue(tach, v);
                double rad = Math.toRadians(fraction(tach, v) * 260.0F + 140.0F);
                float cs = (float) Math.cos(rad);
                float sn = (float) Math.sin(rad);
                // Ticks at or past the redline are red and pulled in to 0.84 of the radius so they
                // sit inside the red band; other ticks reach out to 0.95.
                boolean inRed = v >= shiftEdge - 1.0E-9;
                int color = inRed ? red : this.colorNormal;
                float rOut = (inRed ? 0.84F : 0.95F) * 235.0F;
                float rIn = rOut - (major ? 0.14F : 0.07F) * 235.0F;
                setStroke(color, 235.0F * (major ? 0.03F : 0.012F), 9.4F);
                bc.drawLine(cs * rIn + 930.0F, rIn * sn + 320.0F, cs * rOut + 930.0F, sn * rOut + 320.0F, paint);
                if (major) {
                    float textR = rOut - 51.7F;
                    drawText(this, bc, (String) tach.mapper.invoke(v), cs * textR + 930.0F, sn * textR + 320.0F + 14.382001F, 39.95F, color,
                            null, null, 11.75F, 192);
                }
            }
            drawText(this, bc, "1/min", 930.0F, 226.0F, 23.5F, -1513240, GaugeFonts.title, null, 0.0F, 896);
            drawText(this, bc, "x1000", 930.0F, 251.85F, 23.5F, -1513240, GaugeFonts.title, null, 0.0F, 896);
            // This panel matches where onDraw prints the live speed readout.
            drawPanel(bc, 810.0F, 430.45F, 240.0F, 78.0F, 17.0F);
            drawSmallGauge(bc, this.smallL, 205.0F, slotText(this, ClusterGauges$Slot.SMALL_L));
            drawSmallGauge(bc, this.smallR, 1655.0F, slotText(this, ClusterGauges$Slot.SMALL_R));
            // Box label panels: the label is drawn at the left here, and the live value is
            // right-aligned at the boxDials x on every frame.
            drawPanel(bc, 395.0F, 520.0F, 290.0F, 62.0F, 12.0F);
            drawText(this, bc, slotText(this, ClusterGauges$Slot.BOX_L), 415.0F, 560.0F, 26.0F, this.colorNormal, GaugeFonts.title, Paint.Align.LEFT, 6.0F, 256);
            drawPanel(bc, 1175.0F, 520.0F, 290.0F, 62.0F, 12.0F);
            drawText(this, bc, slotText(this, ClusterGauges$Slot.BOX_R), 1195.0F, 560.0F, 26.0F, this.colorNormal, GaugeFonts.title, Paint.Align.LEFT, 6.0F, 256);
            drawPanel(bc, this.centerX - this.gearWidth / 2, this.centerY, this.gearWidth, this.gearHeight, 12.0F);
            drawText(this, bc, "GEAR", this.centerX, this.centerY + 26.0F, 18.0F, this.colorDim, GaugeFonts.title, null, 0.0F, 896);
            // All seven segments are painted dim as the unlit background of the single gear digit;
            // lit segments are drawn over them each frame.
            setFill(this.colorGlyph);
            for (int seg = 0; seg < 7; seg++) {
                bc.drawPath(glyphPath(this.centerX - glyphSize * 0.32F, this.centerY + 36.0F, glyphSize, "abcdefg".charAt(seg)), paint);
            }
            drawRow(bc, 655.0F, (List) this.rows, true);
            float rowTop = this.dialsLeft;
            int pages = this.pageCount;
            // Page n shows channels n*columns up to the next columns entries, each row one row
            // height plus 16 below the previous.
            for (int page = 0; page < pages; page++) {
                drawRow(bc, rowTop + 8.0F, CollectionsKt.take(CollectionsKt.drop(this.channels, this.columns * page), this.columns), false);
                rowTop += this.rowHeight + 16.0F;
            }
            this.needsLayout = false;
        }
        Bitmap buffer = this.frameBuffer;
        // Without a bitmap (view still zero-sized) nothing can be drawn.
        if (buffer == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long lastFrame = this.lastFrameMs;
        // The first frame assumes 16 ms; later gaps are clamped to 0..0.1 s so a long pause
        // doesn't fling the needles.
        float dt = lastFrame == 0L ? 0.016F : RangesKt.coerceIn((now - lastFrame) / 1000.0F, 0.0F, 0.1F);
        this.lastFrameMs = now;
        // Needles ease toward their live values; keep animating while any is still moving
        boolean settling = false;
        // Each needle covers min(1, 14*dt) of the remaining gap per frame; at dt 0.016 that is
        // 22.4 percent, and any gap of 71 ms or more snaps. A needle closer than 0.08 percent of
        // its range (6.4 rpm on 0..8000) snaps to the target.
        for (ChannelDefinition dial : this.gauges) {
            Double live = dial.value;
            double target;
            if (live != null) {
                target = live;
            } else {
                // A missing value parks the needle at the dial's minimum.
                target = dial.min;
            }
            // NaN marks a dial just reset, so its needle starts at the target instead of easing.
            if (Double.isNaN(dial.lastValue)) {
                dial.lastValue = target;
            }
            double current = dial.lastValue;
            dial.lastValue = (target - current) * Math.min(1.0F, dt * 14.0F) + current;
            if (Math.abs(target - dial.lastValue) > (dial.max - dial.min) * 0.0008) {
                settling = true;
                continue;
            }
            dial.lastValue = target;
        }
        // The bitmap was already painted at pixel scale, so it is drawn before the design
        // transform is applied.
        c.drawBitmap(buffer, 0.0F, 0.0F, null);
        float s = computeScale();
        c.save();
        float ox = (getWidth() - this.designWidth * s) / 2.0F;
        float oy = (getHeight() - this.designHeight * s) / 2.0F;
        c.translate(ox, this.offsetY * s + oy);
        c.scale(s, s);
        for (Pair entry : this.bigDials) {
            ClusterGauges$Slot slot = (ClusterGauges$Slot) entry.getFirst();
            float cx = ((Number) entry.getSecond()).floatValue();
            ChannelDefinition dial = getDial(slot);
            String sig = "";
            String shownSignal = shown.get(slot);
            if (shownSignal != null) {
                sig = shownSignal;
            }
            String valueText = "--";
            Double value = dial.value;
            // Negative BOOST shows as vacuum in inHg with one decimal; AFR and AFRTGT show one
            // decimal with no unit, red from 16 up; positive BOOST shows with its unit; other
            // signals keep their unit only when it is 1 to 4 characters and are coloured by their
            // limits.
            if (sig.equals("BOOST") && value != null && value < 0.0) {
                drawDigitalReadout(c, cx, 383.32F, 142.40001F, 60.0F, TuneUtil.formatFixedString(-value * getVacScale(), 1), "inHg", this.colorNormal);
            } else if (!sig.equals("AFR") && !sig.equals("AFRTGT")) {
                if (sig.equals("BOOST")) {
                    if (value != null) {
                        valueText = TuneUtil.formatFixedString(value.doubleValue(), dial.flag > 1 ? 1 : dial.flag);
                    }
                    drawDigitalReadout(c, cx, 383.32F, 142.40001F, 60.0F, valueText, dial.name, this.colorNormal);
                } else {
                    if (value != null) {
                        valueText = TuneUtil.formatFixedString(value.doubleValue(), dial.flag > 1 ? 1 : dial.flag);
                    }
                    String unit = dial.name;
                    // For example "kPa" keeps its unit label, while "mg/stk" is too long and is
                    // dropped.
                    if (unit.length() <= 0 || unit.length() > 4) {
                        unit = null;
                    }
                    drawDigitalReadout(c, cx, 383.32F, 142.40001F, 60.0F, valueText, unit, colorFor(dial, value));
                }
            } else {
                if (value != null) {
                    valueText = TuneUtil.formatFixedString(value.doubleValue(), 1);
                }
                drawDigitalReadout(c, cx, 383.32F, 142.40001F, 60.0F, valueText, null,
                        value == null ? this.colorDim : value.doubleValue() >= 16.0 ? red : this.colorNormal);
            }
            drawNeedle(c, cx, 305.0F, 178.0F, fraction(dial, dial.lastValue) * 260.0F + 140.0F, 0.86F, 0.13F);
        }
        Double rpm = tach.value;
        double rpmValue;
        if (rpm != null) {
            rpmValue = rpm;
        } else {
            rpmValue = 0.0;
        }
        // The shift light uses the raw tach value, not the eased needle, and toggles every 90 ms
        // while the rpm is at or above the redline.
        if (this.shiftLight && rpmValue >= this.redline && now / 90 % 2 == 0L) {
            setStroke(red, 14.099999F, 30.0F);
            c.drawCircle(930.0F, 320.0F, 243.0F, paint);
        }
        Double speedValue = this.speed;
        drawDigitalReadout(c, 930.0F, 430.45F, 240.0F, 78.0F, speedValue != null ? TuneUtil.formatFixedString(speedValue.doubleValue(), 0) : "--",
                this.speedUnit == DashCluster$SpeedUnit.MPH ? "MPH" : "KM/H", this.colorNormal);
        String gearText = this.gear;
        String digits = "-";
        // En dashes become hyphens and the text is trimmed; a null or blank gear shows "-".
        String trimmed = StringsKt.trim((CharSequence) (gearText == null ? "-" : gearText).replace('\u2013', '-')).toString();
        if (trimmed.length() != 0) {
            digits = trimmed;
        }
        Map glyphMap = (Map) this.glyphs;
        // Two or more characters show the last two at 72 percent size; for a glyph height of 80
        // that is a 57.6 size with a 43.8 advance.
        if (digits.length() >= 2) {
            // Two smaller digits showing the last two characters
            float size = 0.72F * glyphSize;
            float advance = 0.76F * size;
            float two = 2;
            float digitTop = (glyphSize - size) / two + (this.centerY + 36.0F);
            setFill(this.colorBlack);
            float halfWidth = this.gearWidth / two;
            float digitLeft = this.centerX - (0.64F * size + advance) / two;
            // A black rectangle covers the static single-digit background before the two smaller
            // digits are drawn.
            rect.set(this.centerX - halfWidth + 6.0F, this.centerY + 34.0F, halfWidth + this.centerX - 6.0F, this.centerY + this.gearHeight - 6.0F);
            c.drawRect(rect, paint);
            for (int pos = 0; pos < 2; pos++) {
                setFill(this.colorGlyph);
                for (int seg = 0; seg < 7; seg++) {
                    c.drawPath(glyphPath(pos * advance + digitLeft, digitTop, size, "abcdefg".charAt(seg)), paint);
                }
                setFill(this.colorLight);
                setShadow(10.0F, this.colorLight);
                String lit = (String) glyphMap.get(digits.charAt(digits.length() - 2 + pos));
                if (lit == null) {
                    lit = "";
                }
                int litCount = lit.length();
                for (int seg = 0; seg < litCount; seg++) {
                    c.drawPath(glyphPath(pos * advance + digitLeft, digitTop, size, lit.charAt(seg)), paint);
                }
                // Clearing the shadow keeps later fills from picking up the digit glow.
                paint.clearShadowLayer();
            }
        } else {
            setFill(this.colorLight);
            setShadow(12.0F, this.colorLight);
            String lit = (String) glyphMap.get(digits.charAt(0));
            if (lit == null) {
                lit = "";
            }
            int litCount = lit.length();
            for (int seg = 0; seg < litCount; seg++) {
                c.drawPath(glyphPath(this.centerX - glyphSize * 0.32F, this.centerY + 36.0F, glyphSize, lit.charAt(seg)), paint);
            }
            paint.clearShadowLayer();
        }
        drawNeedle(c, 930.0F, 320.0F, 235.0F, fraction(tach, tach.lastValue) * 260.0F + 140.0F, 0.9F, 0.12F);
        // Small dials draw their readout in the panel at y 548 and a needle about the dial centre
        // at y 485.
        for (d.Pair entry : getSmallDials()) {
            ChannelDefinition dial = (ChannelDefinition) entry.first;
            float cx = ((Number) entry.second).floatValue();
            Double value = dial.value;
            String valueText;
            if (value != null) {
                valueText = TuneUtil.formatFixedString(value.doubleValue(), dial.flag > 1 ? 1 : dial.flag);
            } else {
                valueText = "--";
            }
            drawDigitalReadout(c, cx, 548.0F, 140.0F, 50.4F, valueText, null, colorFor(dial, dial.value));
            drawNeedle(c, cx, 485.0F, 140.0F, fraction(dial, dial.lastValue) * this.smallSweep + this.smallStart, 0.8F, 0.09F);
        }
        for (Pair entry : this.boxDials) {
            ClusterGauges$Slot slot = (ClusterGauges$Slot) entry.getFirst();
            float x = ((Number) entry.getSecond()).floatValue();
            String sig = shown.get(slot);
            if (sig == null) {
                continue;
            }
            Double value = this.info.get(sig);
            // The shared scratch spec is reconfigured for each box, so its range and limits are
            // valid only until the next applySlotSpec call.
            ChannelDefinition spec = this.scratchSpec;
            applySlotSpec(spec, sig);
            // "%" units keep "%"; units starting with a degree sign add "°" except for OIL,
            // COOLANT and IAT; all others add nothing. So TIMING 12.5 prints "12.5°".
            String suffix = "%";
            if (!spec.name.equals("%")) {
                suffix = "\u00b0";
                if (!StringsKt.startsWith(spec.name, "\u00b0", false) || sig.equals("OIL") || sig.equals("COOLANT") || sig.equals("IAT")) {
                    suffix = "";
                }
            }
            int color;
            // Red from the high limit up, the amber accent from the low limit up, and the normal
            // colour otherwise or when there is no value.
            if (value != null && spec.highLimit != null && value >= spec.highLimit) {
                color = red;
            } else if (value != null && spec.lowLimit != null) {
                color = value >= spec.lowLimit ? ThemePalette.amberAccent : this.colorNormal;
            } else {
                color = this.colorNormal;
            }
            String text;
            if (value != null) {
                text = TuneUtil.formatFixedString(value.doubleValue(), spec.flag > 1 ? 1 : spec.flag).concat(suffix);
            } else {
                text = "--";
            }
            drawText(this, c, text, x, 565.0F, 44.0F, color, null, Paint.Align.RIGHT, 10.0F, 64);
        }
        int index = 0;
        for (Pair lamp : this.topBars) {
            float lampX = ((Number) lamp.getFirst()).floatValue();
            String label = (String) lamp.getSecond();
            boolean on;
            if (index == 0) {
                on = this.lampKnock;
            } else if (index == 1) {
                on = this.lampLean;
            } else if (index == 2) {
                on = this.lampOil;
            } else {
                on = this.lampBatt;
            }
            // The first two lamps (knock, lean) glow amber and the last two (oil, battery) red.
            int lampColor = index < 2 ? this.colorAmber : red;
            if (on) {
                rect.set(lampX, 250.0F, lampX + 92.0F, 288.0F);
                setFill(lampColor);
                setShadow(14.0F, lampColor);
                c.drawRoundRect(rect, 9.0F, 9.0F, paint);
            }
            drawText(this, c, label, lampX + 46.0F, 276.0F, 19.0F, on ? -15464960 : -13684427, GaugeFonts.title, null, 0.0F, 896);
            index++;
        }
        // Live bar values are drawn at the same tops the static pass used, so fills land inside
        // their tracks.
        drawRowValues(c, 655.0F, (List) this.rows, true);
        float rowTop = this.dialsLeft;
        int pages = this.pageCount;
        for (int page = 0; page < pages; page++) {
            drawRowValues(c, rowTop + 8.0F, CollectionsKt.take(CollectionsKt.drop(this.channels, this.columns * page), this.columns), false);
            rowTop += this.rowHeight + 16.0F;
        }
        if (!this.hasData) {
            drawText(this, c, this.hint, 930.0F, this.hintY, 30.0F, ThemePalette.amberAccent, GaugeFonts.unit, null, 0.0F, 896);
        }
        if (this.recSince > 0L) {
            // Elapsed time comes from the wall clock against recSince; 125 seconds prints "REC
            // 2:05".
            long sec = (System.currentTimeMillis() - this.recSince) / 1000;
            if (now / 500 % 2 == 0L) {
                setFill(red);
                setShadow(12.0F, red);
                c.drawCircle(860.0F, 47.0F, 11.0F, paint);
            }
            String recText = String.format("REC  %d:%02d", Arrays.copyOf(new Object[]{sec / 60, sec % 60}, 2));
            drawText(this, c, recText, 878.0F, 57.0F, 30.0F, this.colorRed, GaugeFonts.unit, Paint.Align.LEFT, 8.0F, 256);
            // A delayed redraw keeps the clock and the blinking dot updating even when no needle
            // is moving.
            postInvalidateDelayed(500L);
        }
        c.restore();
        // Frame pacing statistics, reported every 500 ms
        long end = SystemClock.uptimeMillis();
        frameClock.endTime = end;
        RunStats stats = (RunStats) frameClock.payload;
        SmoothController monitor = ViewInvalidation.frameState;
        int level = monitor.level;
        // Frame budget in ms: 16.7 at level 0, 50 at level 3, and 33.3 at any other level.
        double budget = level != 0 ? 1000.0 / (level != 3 ? 30 : 20) : 16.7;
        double drawMs = end - frameClock.startTime;
        long previous = stats.startMillis;
        long interval;
        if (previous < 0L) {
            interval = -1L;
        } else {
            interval = end - previous;
        }
        stats.startMillis = end;
        FrameStats report;
        // The first frame and any gap over 250 ms reset the window instead of counting, so pauses
        // don't show up as slow frames.
        if (interval >= 0L && interval <= 250L) {
            if (stats.endMillis < 0L) {
                stats.endMillis = end;
            }
            int frames = stats.frameCount + 1;
            stats.frameCount = frames;
            double total = stats.intervalSum + interval;
            stats.intervalSum = total;
            // A frame counts as slow when its gap exceeds twice the budget, for example more than
            // 33.4 ms at level 0.
            if (interval > 2 * budget) {
                stats.slowFrames++;
            }
            if (drawMs >= 0.0) {
                stats.drawSum += drawMs;
                stats.drawCount++;
            }
            // After 500 ms a report is built with frame count, mean interval, share of slow
            // frames, mean draw time and budget, and the accumulators restart.
            if (end - stats.endMillis >= 500L) {
                int drawCount = stats.drawCount;
                report = new FrameStats(frames, total / frames, stats.slowFrames / (double) frames, drawCount > 0 ? stats.drawSum / drawCount : 0.0, budget);
                stats.frameCount = 0;
                stats.intervalSum = 0.0;
                stats.slowFrames = 0;
                stats.drawSum = 0.0;
                stats.drawCount = 0;
                stats.endMillis = end;
            } else {
                report = null;
            }
        } else {
            stats.frameCount = 0;
            stats.intervalSum = 0.0;
            stats.slowFrames = 0;
            stats.drawSum = 0.0;
            stats.drawCount = 0;
            stats.endMillis = end;
            report = null;
        }
        if (report != null) {
            monitor.onFrame(end, report);
        }
        // Another frame is requested only while a needle is still settling or the shift light is
        // flashing; otherwise drawing stops until something invalidates the view.
        if (!settling && (!this.shiftLight || !(rpmValue >= this.redline))) {
            return;
        }
        ViewInvalidation.invalidateAtFrameRate(this, frameClock.endTime);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the flag is set; the next onDraw relayouts and rebuilds the bitmap for the new
        // size.
        this.needsLayout = true;
    }

    /**
     * AFR and AFRTGT colour the arc red from 16 up; BOOST uses one ZoneColorMapper constructor
     * form and every other signal the other form.
     */
    public final Function1 makeColorMapper(ChannelDefinition dial, String signal) {
        switch (signal) {
            case "AFR":
            case "AFRTGT":
                return (Function1<Double, Integer>) this::afrColor;
            case "BOOST":
                return new ZoneColorMapper(this, dial);
            default:
                return new ZoneColorMapper(dial, this);
        }
    }

    private final int afrColor(double afr) {
        return afr >= 16.0 ? this.colorRed : this.colorNormal;
    }

    /**
     * The smaller ratio wins so the whole design area fits the view.
     */
    public final float computeScale() {
        return Math.min(getWidth() / this.designWidth, getHeight() / this.designHeight);
    }

    /**
     * Returns one segment's slanted outline, built once per position, size and segment and then
     * cached. For size 80 the glyph is 43.2 wide with bars 11.2 thick and a 4.48 inset; 'g' and
     * any letter without its own case get the middle bar.
     */
    public final Path glyphPath(float x, float y, float size, char segment) {
        String key = x + "|" + y + "|" + size + "|" + segment;
        HashMap<String, Path> cache = this.pathCache;
        Path cached = cache.get(key);
        if (cached == null) {
            float length = 0.54F * size;
            float thick = 0.14F * size;
            float inset = 0.4F * thick;
            float half = size / 2;
            Path outline = new Path();
            Ref.BooleanRef first = new Ref.BooleanRef();
            first.element = true;
            switch (segment) {
                case 'a':
                    addHorizontalSegment(thick, inset, length, x, size, y, thick / 2, outline, first);
                    break;
                case 'b': {
                    float halfThick = thick / 2;
                    addVerticalSegment(thick, x, size, y, length - halfThick, halfThick + inset, half - inset, outline, first);
                    break;
                }
                case 'c': {
                    float halfThick = thick / 2;
                    addVerticalSegment(thick, x, size, y, length - halfThick, half + inset, size - halfThick - inset, outline, first);
                    break;
                }
                case 'd':
                    addHorizontalSegment(thick, inset, length, x, size, y, size - thick / 2, outline, first);
                    break;
                case 'e': {
                    float halfThick = thick / 2;
                    addVerticalSegment(thick, x, size, y, halfThick, half + inset, size - halfThick - inset, outline, first);
                    break;
                }
                case 'f': {
                    float halfThick = thick / 2;
                    addVerticalSegment(thick, x, size, y, halfThick, halfThick + inset, half - inset, outline, first);
                    break;
                }
                default:
                    addHorizontalSegment(thick, inset, length, x, size, y, half, outline, first);
                    break;
            }
            outline.close();
            cache.put(key, outline);
            cached = outline;
        }
        return cached;
    }

    public final void setGauges(Map<ClusterGauges$Slot, String> v) {
        this.gaugeSlots = v;
        // The new mapping must be resolved and the dials reconfigured even if the resolved keys
        // stay the same, so force is passed.
        refreshSlots(true);
    }

    public final void setGear(String value) {
        this.gear = value;
    }

    public final void setHasData(boolean value) {
        this.hasData = value;
    }

    public final void setHint(String value) {
        this.hint = value;
    }

    public final void setLampBatt(boolean value) {
        this.lampBatt = value;
    }

    public final void setLampKnock(boolean value) {
        this.lampKnock = value;
    }

    public final void setLampLean(boolean value) {
        this.lampLean = value;
    }

    public final void setLampOil(boolean value) {
        this.lampOil = value;
    }

    public final void setRecSince(long value) {
        this.recSince = value;
    }

    public final void setRedline(double value) {
        this.redline = value;
        this.tach.highLimit = value;
        Double top = this.tachTop;
        // The scale top rounds the redline up to a thousand and never drops below tachTop or 8000;
        // redline 8300 gives 9000, while 7200 gives 8000.
        this.tach.max = Math.max(top != null ? top.doubleValue() : 8000.0, Math.ceil(value / 1000.0) * 1000.0);
        // The red arc and tick layout are baked into the static face, so it must be redrawn.
        this.needsLayout = true;
        invalidate();
    }

    public final void setShiftLight(boolean value) {
        this.shiftLight = value;
    }

    public final void setSpeed(Double value) {
        this.speed = value;
    }

    public final void setTachTop(Double value) {
        this.tachTop = value;
        // Re-applying the current redline recomputes the tach maximum with the new floor.
        setRedline(this.redline);
    }

    public final void setLiveValue(ChannelDefinition d, Double v) {
        // Only finite values are stored; NaN fails the comparison and infinities exceed MAX_VALUE,
        // so both become null, which reads as "no value".
        d.value = v == null || !(Math.abs(v.doubleValue()) <= Double.MAX_VALUE) ? null : v;
        ViewInvalidation.invalidateAtFrameRate(this, this.frameClock.endTime);
    }

    /**
     * refreshSlots already resets the four slot dials; the loop below also resets the tach so
     * every needle jumps on the next frame.
     */
    public final void resetState() {
        refreshSlots(true);
        for (ChannelDefinition d : this.gauges) {
            d.lastValue = Double.NaN;
        }
        this.boost = null;
        this.needsLayout = true;
        invalidate();
    }

    /**
     * Draws a small dial at y 485 with radius 140. A missing warning or hot limit falls back to
     * max, and ticks at or above the hot value are red; ticks reach out to 0.82 of the radius and
     * labels sit at 0.58.
     */
    public final void drawSmallGauge(Canvas c, ChannelDefinition dial, float cx, String name) {
        drawBezel(c, cx, 485.0F, 140.0F);
        Double warnLimit = dial.lowLimit;
        double warn = warnLimit != null ? warnLimit.doubleValue() : dial.max;
        Double hotLimit = dial.highLimit;
        double hot = hotLimit != null ? hotLimit.doubleValue() : dial.max;
        LevelSelector colors = new LevelSelector(warn, this, hot);
        drawArcScale(c, dial, cx, 485.0F, 123.2F, 9.8F, this.smallStart, this.smallSweep, colors, 7.0F);
        for (double v = dial.min; v <= dial.max + 1.0E-9; v += dial.offset) {
            boolean major = isTickValue(dial, v);
            double rad = Math.toRadians(fraction(dial, v) * this.smallSweep + this.smallStart);
            float cs = (float) Math.cos(rad);
            float sn = (float) Math.sin(rad);
            int color;
            if (v >= hot) {
                color = this.colorRed;
            } else {
                color = this.colorNormal;
            }
            float rIn = 114.799995F - (major ? 0.12F : 0.06F) * 140.0F;
            setStroke(color, (major ? 0.028F : 0.014F) * 140.0F, 0.0F);
            c.drawLine(cs * rIn + cx, rIn * sn + 485.0F, cs * 114.799995F + cx, 114.799995F * sn + 485.0F, this.paint);
            if (major) {
                drawText(this, c, (String) dial.mapper.invoke(v), cs * 81.2F + cx, 81.2F * sn + 485.0F + 8.4F, 22.4F, color, null, null,
                        5.6F, 192);
            }
        }
        // A blank title gets an icon drawn above the name.
        if (GaugeLabelUtils.isBlankTitle(name)) {
            GaugeLabelUtils.drawGaugeIcon(c, cx - 21.0F, 429.0F, 42.0F, this.colorNormal);
        }
        drawText(this, c, name, cx, 515.8F, 19.6F, this.colorNormal, GaugeFonts.title, null, 8.0F, 384);
        drawText(this, c, dial.name, cx, 535.4F, 16.8F, this.colorDim, GaugeFonts.title, null, 0.0F, 896);
        drawPanel(c, cx - 70.0F, 548.0F, 140.0F, 50.4F, 11.2F);
    }

    /**
     * Configures a dial's range, ticks, decimals, unit and limits for a signal key. Temperature,
     * speed and boost specs depend on the current unit fields, so a unit change takes effect only
     * when this runs again, for example through refreshSlots(true).
     */
    public final void applySlotSpec(ChannelDefinition d, String signal) {
        boolean fahrenheit = this.tempUnit == DashCluster.TempUnit.F;
        d.lowLimit = null;
        d.highLimit = null;
        // Limits and the default label mapper are reset first, so a spec that sets neither never
        // keeps values from the previous signal.
        d.mapper = new ValueConverter(3);
        // Each hash case also checks equals, so a different key that happens to share a hash code
        // falls through to the generic spec.
        switch (signal.hashCode()) {
            case -1820335030:
                if (signal.equals("TIMING")) {
                    // Flag bits 384 keep the given decimals; 448 includes 0x40, which forces zero
                    // decimals.
                    setSpecDefaults(d, "°", -10.0, 50.0, 10.0, 5.0, 1, 384);
                    return;
                }
                break;
            case -1814637046:
                if (signal.equals("TORQUE")) {
                    setSpecDefaults(d, "Nm", 0.0, 600.0, 100.0, 50.0, 0, 448);
                    return;
                }
                break;
            case 64717:
                if (signal.equals("AFR")) {
                    setSpecDefaults(d, "", 8.0, 20.0, 2.0, 0.5, 1, 384);
                    return;
                }
                break;
            case 72252:
                if (signal.equals("IAT")) {
                    if (fahrenheit) {
                        setSpec(d, "°F", 0.0, 200.0, 40.0, 20.0, 0, 140.0, 160.0);
                    } else {
                        setSpec(d, "°C", -20.0, 100.0, 20.0, 10.0, 0, 60.0, 70.0);
                    }

                    return;
                }
                break;
            case 76092:
                if (signal.equals("MAP")) {
                    setSpecDefaults(d, "kPa", 0.0, 300.0, 50.0, 25.0, 0, 448);
                    return;
                }
                break;
            case 78258:
                if (signal.equals("OIL")) {
                    if (fahrenheit) {
                        setSpec(d, "°F", 100.0, 340.0, 60.0, 30.0, 0, 266.0, 284.0);
                    } else {
                        setSpec(d, "°C", 40.0, 160.0, 30.0, 15.0, 0, 130.0, 140.0);
                    }

                    return;
                }
                break;
            case 2032768:
                if (signal.equals("BCDC")) {
                    setSpec(d, "%", 0.0, 100.0, 20.0, 10.0, 0, 90.0, 98.0);
                    return;
                }
                break;
            case 2342118:
                if (signal.equals("LOAD")) {
                    setSpecDefaults(d, "mg/stk", 0.0, 1500.0, 300.0, 150.0, 0, 448);
                    return;
                }
                break;
            case 2583586:
                if (signal.equals("TRIM")) {
                    setSpec(d, "%", -25.0, 25.0, 10.0, 5.0, 1, 15.0, 20.0);
                    return;
                }
                break;
            case 63384451:
                if (signal.equals("BOOST")) {
                    // Boost has a per-unit range and its own label mapper; the PSI and kPa ranges
                    // start at about one atmosphere of vacuum.
                    switch (this.boostUnit) {
                        case PSI:
                            setSpecDefaults(d, "PSI", -15.0, 50.0, 5.0, 2.5, 1, 384);
                            d.mapper = new GaugeFunctionAdapter(this, 1);
                            return;
                        case BAR:
                            setSpecDefaults(d, "BAR", -1.0, 3.5, 0.5, 0.25, 2, 384);
                            d.mapper = new GaugeFunctionAdapter(this, 2);
                            return;
                        case KPA:
                            setSpecDefaults(d, "kPa", -100.0, 350.0, 50.0, 25.0, 0, 384);
                            d.mapper = new GaugeFunctionAdapter(this, 3);
                            return;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                }
                break;
            case 69814020:
                if (signal.equals("INJDC")) {
                    setSpec(d, "%", 0.0, 100.0, 20.0, 10.0, 0, 80.0, 90.0);
                    return;
                }
                break;
            case 69814315:
                if (signal.equals("INJMS")) {
                    setSpecDefaults(d, "ms", 0.0, 25.0, 5.0, 2.5, 2, 384);
                    return;
                }
                break;
            case 71665844:
                if (signal.equals("KNOCK")) {
                    setSpec(d, "° pulled", 0.0, 8.0, 2.0, 1.0, 1, 1.5, 3.0);
                    return;
                }
                break;
            case 79104039:
                if (signal.equals("SPEED")) {
                    if (this.speedUnit == DashCluster$SpeedUnit.MPH) {
                        setSpecDefaults(d, "MPH", 0.0, 160.0, 20.0, 10.0, 0, 448);
                    } else {
                        setSpecDefaults(d, "KM/H", 0.0, 260.0, 40.0, 20.0, 0, 448);
                    }

                    return;
                }
                break;
            case 81852018:
                if (signal.equals("VOLTS")) {
                    setSpec(d, "V", 10.0, 16.0, 2.0, 0.5, 1, 15.0, 15.5);
                    return;
                }
                break;
            case 951270170:
                if (signal.equals("VANOSEX")) {
                    setSpecDefaults(d, "°", -160.0, -60.0, 20.0, 10.0, 0, 448);
                    return;
                }
                break;
            case 951270284:
                if (signal.equals("VANOSIN")) {
                    setSpecDefaults(d, "°", 60.0, 160.0, 20.0, 10.0, 0, 448);
                    return;
                }
                break;
            case 1670194654:
                if (signal.equals("COOLANT")) {
                    if (fahrenheit) {
                        setSpec(d, "°F", 100.0, 280.0, 60.0, 30.0, 0, 230.0, 239.0);
                    } else {
                        setSpec(d, "°C", 40.0, 140.0, 25.0, 12.5, 0, 110.0, 115.0);
                    }

                    return;
                }
                break;
            case 1928067156:
                if (signal.equals("AFRTGT")) {
                    setSpecDefaults(d, "", 8.0, 16.0, 2.0, 0.5, 1, 384);
                    return;
                }
                break;
            default:
                break;
        }

        // Any unrecognised key, including a missing one that reached the default case, gets a
        // generic 0..100 percent scale with no limits.
        setSpecDefaults(d, "%", 0.0, 100.0, 20.0, 10.0, 0, 448);
    }
}
