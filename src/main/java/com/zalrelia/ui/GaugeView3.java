/*
 * Draws a round dial gauge on an Android canvas from the GaugeSpec and current value that
 * BaseGaugeView supplies. updateLayout does the size-dependent work: it builds the shaders, stroke
 * widths, tick angles and labels, the value box and the sub-reading text size, and stores the
 * results in public fields. onDraw only reads those fields plus the live value, so the geometry it
 * draws is whatever the last updateLayout with a non-zero size left behind. Both passes use
 * valueToAngle to map values onto one 260-degree sweep, and onDraw requests another frame while
 * animateStep reports that animation is still running.
 */
package com.zalrelia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;

import com.zalrelia.core.TuneUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Metallic dial gauge.
 *   * Bezel: a vertical gradient ring; face: a radial gradient, lighter at the top.
 *   * Scale: a 260-degree arc with major and minor ticks and labels on the majors.
 *   * Value box under the centre with the reading, the unit and the title.
 *   * Needle: a tapering blade with an offset shadow and a bright centre line.
 *   * Hub: concentric circles.
 */
public final class GaugeView3 extends BaseGaugeView {

    /**
     * Fills the sub-reading arc, and is the reference colour that decides whether the sub text
     * switches to white.
     */
    public static final int ACCENT_COLOR = ThemePalette.blueAccent;

    /**
     * Length of the three parallel tick arrays below, which are indexed by tick and filled
     * together in updateLayout.
     */
    public int tickCount;
    public float[] tickAngles = {};
    public boolean[] tickIsMajor = {};
    public boolean[] tickInAlert = {};

    /**
     * Outer radius of the whole dial in pixels; it stays 0 until updateLayout runs with a non-zero
     * size, and onDraw skips drawing while it is not positive.
     */
    public float radius;
    public float centerX;
    public float centerY;
    public final RectF arcBounds = new RectF();
    /**
     * The four label arrays are parallel and indexed by major tick in ascending value order, not
     * by the tick index used in tickAngles.
     */
    public float[] tickLabelX = {};
    public float[] tickLabelYs = {};
    public boolean[] tickLabelInAlert = {};
    public String[] tickLabels = {};

    /**
     * Smallest distance from the centre to the inner edge of any tick label; updateLayout uses it
     * to keep the sub arc inside the labels, and it is only meaningful when there is at least one
     * label.
     */
    public float labelLimit;

    // Face components.
    public final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint faceGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint outerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint alertArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint rangeArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint majorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint minorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint tickLabelPaint;
    public final Paint scaleLabelPaint;
    public final Paint titlePaint;
    public final Paint valuePaint;
    public final Paint unitPaint;
    public final Paint valueBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valueBoxStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint needleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint needleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint needleShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint needleTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint hubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint hubRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint hubCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF valueBoxBounds = new RectF();
    public final RectF dividerBounds = new RectF();
    public final Path needlePath = new Path();
    /**
     * Reused output buffer for TuneUtil.formatFixed, so onDraw can draw the reading as a char
     * range.
     */
    public final char[] valueChars = new char[24];
    public float valueBaseline;
    public float unitBaseline;
    public float titleBaseline;
    public String scaleLabel;
    public float scaleLabelY;
    public String titleText = "";

    // The sub reading: an inner arc with its text above the centre.
    public float subRadius;
    public float subTextY;
    public float subTextSize;
    public float subTextMaxWidth;
    public boolean subUsesAltText;
    /**
     * Set when the fitted size fell below 6dp; onDraw then skips its own width shrink and draws a
     * backplate instead.
     */
    public boolean subTextCompact;  // text at the minimum size: drawn on a backplate
    public int subTextColor;  // accent colour, or white when it is too close to the arc accent
    public final Paint subArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint subTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF subArcBounds = new RectF();
    public final Paint subBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    {
        // Runs before the constructor body, so the sub text paint is ready before any layout.
        subTextPaint.setTextAlign(Paint.Align.CENTER);
        subTextPaint.setTypeface(GaugeFonts.titleFont);
    }

    public GaugeView3(final Context context) {
        super(context);
        // The label paints are created here rather than at the field declaration because
        // newLabelPaint takes this view as an argument.
        tickLabelPaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryColor, 2);
        tickLabelPaint.setTextAlign(Paint.Align.CENTER);
        scaleLabelPaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 6);
        scaleLabelPaint.setTextAlign(Paint.Align.CENTER);
        scaleLabelPaint.setLetterSpacing(0.06f);
        titlePaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 4);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setLetterSpacing(0.12f);
        valuePaint = BaseGaugeView.newLabelPaint(this, ThemePalette.tintMode, 2);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        unitPaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 6);
        unitPaint.setTextAlign(Paint.Align.CENTER);
        unitPaint.setLetterSpacing(0.04f);
        // Round caps on the sub arc, butt caps on the range bands and ticks, so bands end exactly
        // at their value angles.
        subArcPaint.setStyle(Paint.Style.STROKE);
        subArcPaint.setStrokeCap(Paint.Cap.ROUND);
        outerRingPaint.setStyle(Paint.Style.STROKE);
        outerRingPaint.setColor(ThemePalette.borderColor);
        alertArcPaint.setStyle(Paint.Style.STROKE);
        alertArcPaint.setColor(ThemePalette.borderColor);
        rangeArcPaint.setStyle(Paint.Style.STROKE);
        rangeArcPaint.setStrokeCap(Paint.Cap.BUTT);
        majorTickPaint.setStrokeCap(Paint.Cap.BUTT);
        minorTickPaint.setStrokeCap(Paint.Cap.BUTT);
        valueBoxStrokePaint.setStyle(Paint.Style.STROKE);
        needleFillPaint.setColor(ThemePalette.gaugeScale);
        needleStrokePaint.setStyle(Paint.Style.STROKE);
        needleStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        needleStrokePaint.setColor(ThemePalette.gaugeScale);
        // Fixed translucent black, independent of the palette, used for the needle's offset
        // shadow.
        needleShadowPaint.setColor(Color.argb(110, 0, 0, 0));
        needleTickPaint.setColor(ThemePalette.scaleHighlight);
        needleTickPaint.setStrokeCap(Paint.Cap.ROUND);
        hubRingPaint.setStyle(Paint.Style.STROKE);
        hubRingPaint.setColor(ThemePalette.borderColor);
        hubCenterPaint.setColor(ThemePalette.primaryShadow);
    }

    /**
     * Returning true tells the base class that the sub reading is drawn by this class's onDraw.
     */
    @Override
    public boolean getDrawsOwnSub() {
        // This gauge draws its sub reading itself.
        return true;
    }

    @Override
    public final void updateLayout() {
        // A zero dimension means the view has not been laid out; returning early keeps every field
        // from the previous layout.
        final int width = getWidth();
        final int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        final GaugeSpec spec = getSpec();
        centerX = width / 2f;
        centerY = height / 2f;
        // Half the shorter side minus 1.5dp; every other size in this class is a fraction of this
        // value, so the gauge scales with the view.
        radius = Math.min(width, height) / 2f - 1.5f * density;

        // The metallic bezel: dark rim -> lighter band -> dark rim.
        rimPaint.setShader(new android.graphics.LinearGradient(
                0, centerY - radius, 0, centerY + radius,
                new int[] {ThemePalette.surfaceColor, ThemePalette.trackColor, ThemePalette.primaryDeep},
                new float[] {0f, 0.45f, 1f},
                Shader.TileMode.CLAMP));
        // The face: radial, lighter at the top.
        faceGradientPaint.setShader(new android.graphics.RadialGradient(
                centerX, centerY - radius * 0.25f, radius * 1.15f,
                new int[] {ThemePalette.trackLight, ThemePalette.primaryColor, ThemePalette.primaryShadow},
                new float[] {0f, 0.55f, 1f},
                Shader.TileMode.CLAMP));
        // The hub: top-lit metal sphere.
        hubPaint.setShader(new android.graphics.RadialGradient(
                centerX - radius * 0.025f, centerY - radius * 0.03f,
                radius * 0.085f,
                ThemePalette.hintColor,
                ThemePalette.primaryShadow,
                Shader.TileMode.CLAMP));
        // The value box: a vertical gradient.
        valueBoxPaint.setShader(new android.graphics.LinearGradient(
                0, centerY + radius * 0.24f,
                0, centerY + radius * 0.63f,
                ThemePalette.shadowColor, ThemePalette.overlayColor,
                Shader.TileMode.CLAMP));
        // Stroke widths are recomputed here because they are fractions of the radius; setting them
        // once in the constructor would not follow a resize.
        outerRingPaint.setStrokeWidth(radius * 0.012f);
        alertArcPaint.setStrokeWidth(radius * 0.008f);
        rangeArcPaint.setStrokeWidth(radius * 0.040f);
        majorTickPaint.setStrokeWidth(radius * 0.022f);
        minorTickPaint.setStrokeWidth(radius * 0.010f);
        needleStrokePaint.setStrokeWidth(radius * 0.035f);
        needleTickPaint.setStrokeWidth(radius * 0.007f);
        hubRingPaint.setStrokeWidth(radius * 0.012f);
        // The box border has a 1dp floor so it stays visible on small gauges.
        valueBoxStrokePaint.setStrokeWidth(Math.max(1f * density, radius * 0.008f));

        // The blade: a tapering polygon, the tip out at +x.
        needlePath.reset();
        // The blade is built pointing along +x around the origin, so onDraw only has to translate
        // to the centre and rotate; it is 0.06r wide at the tail (0.18r behind the pivot), narrows
        // to 0.014r at 0.84r and ends in a point at 0.86r.
        needlePath.moveTo(-radius * 0.180f, -radius * 0.030f);
        needlePath.lineTo(radius * 0.840f, -radius * 0.007f);
        needlePath.lineTo(radius * 0.860f, 0f);
        needlePath.lineTo(radius * 0.840f, radius * 0.007f);
        needlePath.lineTo(-radius * 0.180f, radius * 0.030f);
        needlePath.close();

        // The major step is a round value; the minors split it into 5 parts
        // for a 2.5 or 5 mantissa, otherwise into 4.
        final double range = getHi() - getLo();
        // redFrom marks where the red zone begins; ticks and labels at or above it are coloured as
        // alerts.
        final Double redFrom = spec.redFrom;
        // The major step is whatever TuneUtil.niceTick returns for the range with 9 as its second
        // argument; the minor step is derived from it.
        final double displayStep = TuneUtil.niceTick(range, 9);
        // Mantissa of the major step rounded to one decimal, which absorbs floating error: 2.5
        // gives 25/10 = 2.5 and minors of 0.5; 500 gives 5.0 and minors of 100; 20 gives 2.0 and
        // minors of 5.
        final double mantissa = Math.round(
                displayStep / Math.pow(10.0, Math.floor(Math.log10(displayStep))) * 10) / 10.0;
        final double step = displayStep / (mantissa == 2.5 || mantissa == 5.0 ? 5 : 4);
        // The 1e-6 slack keeps a low end lying exactly on a tick from being pushed one step up by
        // rounding error; for lo = -1 and step 0.5, ceil(-2 - 1e-6) = -2, so the first tick is -1.
        double firstTick =
                Math.ceil(getLo() / step - 1e-6) * step;
        // Counts ticks from firstTick to hi inclusive: lo 0, hi 8000, step 250 gives floor(32 +
        // 1e-6) + 1 = 33; the max with 0 stops a negative count when hi lies below the first tick.
        tickCount = Math.max(0, (int) Math.floor(
                (getHi() - firstTick) / step + 1e-6) + 1);
        tickAngles = new float[tickCount];
        tickIsMajor = new boolean[tickCount];
        tickInAlert = new boolean[tickCount];
        List<Double> majorValues = new ArrayList<>();
        for (int i = 0; i < tickCount; i++) {
            final double value = firstTick + i * step;
            tickAngles[i] = valueToAngle(value);
            // A tick is major when value / displayStep is within 1e-6 of a whole number, so with
            // majors of 1000 and minors of 250 every fourth tick is major.
            boolean onMajorStep = Math.abs(value / displayStep
                    - Math.round(value / displayStep)) < 1e-6;
            tickIsMajor[i] = onMajorStep;
            // The 1e-9 slack lets a tick sitting on redFrom count as in the red zone despite
            // rounding.
            tickInAlert[i] = redFrom != null && value >= redFrom - 1e-9;
            if (tickIsMajor[i]) {
                majorValues.add(value);
            }
        }

        // rpm from 2000 up reads x1000.
        final boolean kilo = "rpm".equals(spec.unit) && getHi() >= 2000;
        scaleLabel = kilo ? "x1000 rpm" : null;
        // Decimals come from the major step in the displayed units, so a 500 rpm step is judged as
        // 0.5 when labels are shown in thousands.
        final int decimals = kilo
                ? TuneUtil.decimalPlaces(displayStep / 1000)
                : TuneUtil.decimalPlaces(displayStep);
        tickLabels = new String[majorValues.size()];
        for (int i = 0; i < tickLabels.length; i++) {
            tickLabels[i] = kilo
                    ? TuneUtil.formatFixedString(majorValues.get(i) / 1000, decimals)
                    : formatValue(majorValues.get(i), decimals);
        }
        int longest = 0;
        for (String label : tickLabels) {
            longest = Math.max(longest, label.length());
        }
        // Labels of three or more characters start smaller, 0.125r against 0.15r.
        final float labelSize = longest >= 3 ? radius * 0.125f : radius * 0.15f;
        tickLabelPaint.setTextSize(labelSize);
        float widest = 0f;
        for (String label : tickLabels) {
            widest = Math.max(widest, tickLabelPaint.measureText(label));
        }
        // The arc length between two majors bounds the label width.
        final float labelArcSpan = radius * 0.66f
                * (float) Math.toRadians(displayStep / Math.max(range, 1e-9) * 260f) * 0.8f;
        final float minTextSize = 7.5f * density;
        // If the widest label is longer than that arc the size shrinks in proportion, but never
        // below 7.5dp, so very crowded scales can still overlap.
        tickLabelPaint.setTextSize(Math.max(
                widest > labelArcSpan && widest > 0 ? labelSize * (labelArcSpan / widest) : labelSize,
                minTextSize));
        // About 72% of the ascent, used as the glyph height when centring labels, since drawText
        // places text by its baseline.
        final float tickHeight = -tickLabelPaint.getFontMetrics().ascent * 0.72f;
        final float labelRadius = radius * 0.775f;
        final float labelReach = radius * 0.045f;
        tickLabelX = new float[tickLabels.length];
        tickLabelYs = new float[tickLabels.length];
        tickLabelInAlert = new boolean[tickLabels.length];
        for (int i = 0; i < tickLabels.length; i++) {
            final double angleRadians =
                    Math.toRadians(valueToAngle(majorValues.get(i)));
            final float cos = (float) Math.cos(angleRadians);
            final float sin = (float) Math.sin(angleRadians);
            // Half the label box measured along the radius: at the left or right of the dial
            // (|cos| = 1) it is half the text width, at the top (|sin| = 1) half the text height,
            // and a blend in between.
            final float halfWidth = Math.abs(cos)
                    * tickLabelPaint.measureText(tickLabels[i]) / 2
                    + Math.abs(sin) * tickHeight / 2;
            // Pulls each label inward by its own half-extent so its outer edge sits labelReach
            // inside labelRadius, keeping wide labels off the ticks.
            final float pathRadius = labelRadius - labelReach - halfWidth;
            // The first label starts the running minimum, and each later one can only lower it.
            labelLimit = i == 0 ? pathRadius - halfWidth
                    : Math.min(labelLimit, pathRadius - halfWidth);
            tickLabelX[i] = centerX + pathRadius * cos;
            // Adding half the glyph height turns the label centre into a baseline, so the text
            // sits centred on its point.
            tickLabelYs[i] = centerY + pathRadius * sin + tickHeight / 2;
            tickLabelInAlert[i] = redFrom != null && majorValues.get(i) >= redFrom - 1e-9;
        }

        // Value box, centred below the hub.
        final float boxHalfWidth = radius * 0.29f;
        // The box spans 0.58r in width and runs from 0.245r to 0.625r below the centre, the same
        // band as its gradient shader.
        valueBoxBounds.set(centerX - boxHalfWidth, centerY + radius * 0.245f,
                centerX + boxHalfWidth, centerY + radius * 0.625f);
        final float valueSize = radius * 0.25f;
        valuePaint.setTextSize(valueSize);
        // The box is sized for the wider of min and max at the spec's decimals (one decimal for a
        // vacuum reading), so the value's text size stays fixed as the reading moves.
        final float valueWidth = Math.max(
                valuePaint.measureText(
                        TuneUtil.formatFixedString(spec.max, spec.decimals)),
                valuePaint.measureText(
                        spec.vacUnit != null && spec.min < 0.0
                                ? TuneUtil.formatFixedString(-spec.min * spec.vacScale, 1)
                                : TuneUtil.formatFixedString(spec.min, spec.decimals)));
        final float maxValueWidth = valueBoxBounds.width() * 0.88f;
        // Only shrinks: the text keeps 0.25r unless the wider end value would overrun 88% of the
        // box width.
        valuePaint.setTextSize(valueWidth > maxValueWidth
                ? valueSize * (maxValueWidth / valueWidth) : valueSize);
        valueBaseline = centerY + radius * 0.470f;
        unitPaint.setTextSize(Math.max(radius * 0.075f, minTextSize));
        unitBaseline = centerY + radius * 0.585f;
        titlePaint.setTextSize(Math.max(radius * 0.078f, 8.5f * density));
        titleBaseline = centerY + radius * 0.775f;
        scaleLabelPaint.setTextSize(Math.max(radius * 0.066f, 7f * density));
        scaleLabelY = centerY - radius * 0.26f;
        // The title is uppercased and passed to GaugeLabelUtils.fitText with a width of 1.2r and
        // minTextSize as its floor.
        titleText = GaugeLabelUtils.fitText(
                spec.title.toUpperCase(Locale.ROOT), titlePaint,
                radius * 1.20f, minTextSize);

        // Everything from here sizes the sub reading, and none of it runs when there is no sub.
        final SubReading sg = getSub();
        if (sg != null) {
            // Same stroke width that onDraw gives the sub arc, so the text budget here matches the
            // arc that is drawn.
            final float substroke = Math.max(3f * density, radius * 0.035f);
            // Inside the tick labels, but never below 0.44 of the radius.
            subRadius = tickLabels.length == 0
                    ? radius * 0.56f
                    : Math.max(Math.min(radius * 0.56f,
                            labelLimit - substroke / 2 - radius * 0.012f), radius * 0.44f);
            // The text baseline sits 0.245r above the centre; the budget is the inner edge of the
            // sub arc less a 0.02r margin.
            final float subTextTop = radius * 0.245f;
            final float subTextBudget = subRadius
                    - substroke / 2 - radius * 0.02f;
            subTextSize = fitSubTextSize(this,
                    subTextTop, subTextBudget, false);
            subUsesAltText = false;
            // Switch to the alternative text when it fits clearly larger.
            if (subTextSize < 6.8f * density && sg.tiny != null) {
                final float tinySize = fitSubTextSize(this,
                        subTextTop, subTextBudget, true);
                if (tinySize >= subTextSize * 1.12f) {
                    subUsesAltText = true;
                    subTextSize = tinySize;
                }
            }
            // Compact is decided before the 6dp floor is applied, so a compact label is drawn at
            // 6dp even though it overflows the chord, on its backplate.
            subTextCompact = subTextSize < 6f * density;
            subTextSize = Math.max(subTextSize, 6f * density);
            // Width of the chord of the inner circle at the text's top.
            final float span = subTextSize * 0.74f + subTextTop;
            if (span < subTextBudget) {
                subTextMaxWidth = (float) Math.sqrt(
                        subTextBudget * subTextBudget - span * span) * 2
                        - radius * 0.03f;
            } else {
                subTextMaxWidth = 0;
            }
            subTextY = centerY - subTextTop;
            // Flip to white when the tint is too close to the arc accent.
            final int tint = ThemePalette.tintMode;
            // Manhattan distance in RGB between the value tint and the arc accent; identical
            // colours give 0 and switch the text to white, anything 160 or more keeps the tint.
            final int distance = Math.abs(Color.red(tint) - Color.red(ACCENT_COLOR))
                    + Math.abs(Color.green(tint) - Color.green(ACCENT_COLOR))
                    + Math.abs(Color.blue(tint) - Color.blue(ACCENT_COLOR));
            subTextColor = distance < 160 ? 0xFFFFFFFF : ThemePalette.tintMode;
            // setAlpha has to follow setColor, because setColor replaces the alpha with the
            // colour's own.
            subBubblePaint.setColor(ThemePalette.primaryShadow);
            subBubblePaint.setAlpha(225);
            // With a sub reading the x1000 label moves closer to the hub.
            if (scaleLabel != null) {
                // Moves the scale caption from 0.26r to 0.12r above the centre, below the sub text
                // baseline at 0.245r, and caps its size at 0.125r.
                scaleLabelPaint.setTextSize(Math.min(
                        scaleLabelPaint.getTextSize(), radius * 0.125f));
                scaleLabelY = centerY - radius * 0.12f;
            }
        }
    }

    /** Shrinks the sub text size in five passes until the widest reading fits
     *  the chord of the inner circle at the text's top. */
    public static final float fitSubTextSize(final GaugeView3 gauge, final float subTextTop,
                                             final float subTextBudget, final boolean tinyUponOverflow) {
        // The shared subTextPaint is resized on each pass and keeps the last size tried; onDraw
        // sets its size again before measuring.
        final Paint subTextPaint = gauge.subTextPaint;
        // Starts at 0.135r, capped at 14dp.
        float size = Math.min(gauge.radius * 0.135f, 14f * gauge.density);
        // Each pass changes the size, which moves the text top and so the chord width, so the fit
        // is repeated; the size set in the fifth pass is returned without being measured again.
        for (int i = 0; i < 5; i++) {
            subTextPaint.setTextSize(size);
            final float span = 0.74f * size + subTextTop;
            final float fitWidth = span < subTextBudget
                    ? (float) Math.sqrt(subTextBudget * subTextBudget - span * span) * 2
                    - gauge.radius * 0.03f : 0f;
            final SubReading valueReading = gauge.sub;
            final float readingWidth;
            if (valueReading == null) {
                readingWidth = 0f;
            } else {
                final String label = tinyUponOverflow && valueReading.tiny != null
                        ? valueReading.tiny : valueReading.label;
                // Measures the widest of three formatted readings, with a null value, at max and
                // at min, so the size suits whatever the reading shows.
                readingWidth = Math.max(subTextPaint.measureText(BaseGaugeView.formatSubValue(
                        valueReading, null, label)),
                        Math.max(subTextPaint.measureText(BaseGaugeView.formatSubValue(
                                valueReading, Double.valueOf(valueReading.max), label)),
                                subTextPaint.measureText(BaseGaugeView.formatSubValue(
                                        valueReading, Double.valueOf(valueReading.min), label))));
            }
            // When the text top already reaches the inner circle there is no chord, so the size
            // drops by 20% and the next pass tries again.
            if (fitWidth <= 0) {
                size *= 0.8f;
            } else if (readingWidth > fitWidth) {
                // Scales by the overflow ratio with a further 1.5% margin: a reading 20% too wide
                // goes to 0.833 × 0.985 of its size.
                size = fitWidth / readingWidth * size * 0.985f;
            }
        }
        return size;
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // 220dp is the preferred size when the parent leaves room.
        final int defaultSize = (int) (220 * density);
        int width = defaultSize;
        final int widthMode = android.view.View.MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = android.view.View.MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = android.view.View.MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == android.view.View.MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == android.view.View.MeasureSpec.AT_MOST) {
            width = Math.min(defaultSize, widthSize);
        }
        // Height follows the width unless the parent fixes or limits it.
        int height = width;
        if (heightMode == android.view.View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == android.view.View.MeasureSpec.AT_MOST) {
            height = Math.min(width, heightSize);
        }
        // A width that is not fixed shrinks to the height to keep the view square: with AT_MOST
        // 1000 by AT_MOST 150 at density 1, width 220, height 150, then width 150.
        if (widthMode != android.view.View.MeasureSpec.EXACTLY) {
            width = Math.min(width, height);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        // animateStep is called before the radius check, and its result decides at the end whether
        // another frame is requested.
        final boolean needsAnimationFrame = animateStep();
        if (radius <= 0) {
            return;
        }
        final GaugeSpec spec = getSpec();

        // The metallic bezel + face.
        canvas.drawCircle(centerX, centerY, radius, rimPaint);
        // The face is inset to 0.962r so the rim gradient shows as a bezel ring around it.
        canvas.drawCircle(centerX, centerY, radius * 0.962f, faceGradientPaint);
        canvas.drawCircle(centerX, centerY, radius * 0.962f, outerRingPaint);

        // The 260-degree scale ring.
        final float arcRadius = radius * 0.900f;
        arcBounds.set(centerX - arcRadius, centerY - arcRadius,
                centerX + arcRadius, centerY + arcRadius);
        // Android angles run clockwise from 3 o'clock, so 140 degrees is lower left, and a
        // 260-degree sweep passes over the top to end at 40 degrees, lower right.
        canvas.drawArc(arcBounds, 140f, 260f, false, alertArcPaint);

        // Warning ranges, whenever the spec names them.
        final int active = ThemePalette.amberAccent;
        rangeArcPaint.setColor(active);
        // Alpha is applied after setColor, because setColor resets it.
        rangeArcPaint.setAlpha(150);
        final Number lean = spec.warnLow;
        final String unit = spec.unit;
        final Double redFrom = spec.redFrom;
        // The low warning band runs from the bottom of the scale to warnLow and is drawn only when
        // warnLow is above the low end.
        if (lean != null && lean.doubleValue() > getLo()) {
            drawRange(canvas, getLo(), lean.doubleValue());
        }
        final Number rich = spec.warnHigh;
        if (rich != null) {
            // The high warning band stops where the red zone starts, or at the top when there is
            // no red zone, so the two do not overlap.
            final double richTop = redFrom != null ? redFrom : getHi();
            if (rich.doubleValue() < richTop) {
                drawRange(canvas, rich.doubleValue(), richTop);
            }
        }
        // Red is drawn last and more opaque, so it lies over any amber band that reaches the same
        // angles.
        if (redFrom != null && redFrom < getHi()) {
            rangeArcPaint.setColor(ThemePalette.alertRed);
            rangeArcPaint.setAlpha(235);
            drawRange(canvas, redFrom, getHi());
        }

        // Ticks: majors longer than minors; ticks in the red zone use the alert colour.
        for (int tickIndex = 0; tickIndex < tickCount; tickIndex++) {
            final double tickAngleRadians =
                    Math.toRadians(tickAngles[tickIndex]);
            final float cos = (float) Math.cos(tickAngleRadians);
            final float sin = (float) Math.sin(tickAngleRadians);
            final Paint tickPaint = tickIsMajor[tickIndex] ? majorTickPaint : minorTickPaint;
            tickPaint.setColor(tickInAlert[tickIndex] ? ThemePalette.alertRed
                    : tickIsMajor[tickIndex] ? ThemePalette.secondaryColor
                    : ThemePalette.secondaryMuted);
            // Ticks end at 0.875r, inside the scale ring at 0.9r; majors are 0.1r long and minors
            // 0.05r.
            final float outer = radius * 0.875f;
            final float inner = radius * (0.875f - (tickIsMajor[tickIndex] ? 0.100f : 0.050f));
            canvas.drawLine(centerX + cos * inner, centerY + sin * inner,
                    centerX + cos * outer, centerY + sin * outer, tickPaint);
        }

        for (int tickIndex = 0; tickIndex < tickLabels.length; tickIndex++) {
            tickLabelPaint.setColor(tickLabelInAlert[tickIndex] ? ThemePalette.alertRed
                    : ThemePalette.secondaryColor);
            canvas.drawText(tickLabels[tickIndex],
                    tickLabelX[tickIndex], tickLabelYs[tickIndex], tickLabelPaint);
        }

        // The x1000 scale label.
        if (scaleLabel != null) {
            canvas.drawText(scaleLabel,
                    centerX, scaleLabelY, scaleLabelPaint);
        }

        // Readout + the bordered box.
        final Double shown = getValue();
        // The reading's level colours both the box border and the value text; the normal level
        // keeps the palette border at full opacity.
        final GaugeView.Level level = levelOf(shown);
        final float corner = radius * 0.060f;
        canvas.drawRoundRect(valueBoxBounds, corner, corner, valueBoxPaint);
        final int alertBorder = level == GaugeView.Level.NORMAL ? ThemePalette.borderColor
                                                                 : levelColor(level, 0);
        valueBoxStrokePaint.setColor(alertBorder);
        valueBoxStrokePaint.setAlpha(level == GaugeView.Level.NORMAL ? 255 : 200);
        canvas.drawRoundRect(valueBoxBounds, corner, corner, valueBoxStrokePaint);
        valuePaint.setColor(shown == null ? ThemePalette.secondaryMuted
                : levelColor(level, ThemePalette.tintMode));
        // With no reading the box shows a muted placeholder instead of a number.
        if (shown == null) {
            canvas.drawText("--", centerX, valueBaseline, valuePaint);
        } else {
            final double shownOut = getShownOut();
            // Negative vacuum readings use one decimal, the same rule used when sizing the value
            // text in updateLayout.
            final int reachDecimals = getSpec().vacUnit != null && getShown() < 0
                    ? 1 : spec.decimals;
            // formatFixed writes into the reused valueChars buffer and returns the character
            // count, and the text is drawn from that range.
            final int count = TuneUtil.formatFixed(
                    valueChars, shownOut, reachDecimals);
            canvas.drawText(valueChars, 0, count, centerX, valueBaseline, valuePaint);
        }
        if (unit.length() > 0) {
            canvas.drawText(unit, centerX, unitBaseline, unitPaint);
        }

        GaugeLabelUtils.drawTitleWithIcon(canvas, titleText, centerX,
                titleBaseline, titlePaint);

        // The divider: three color blocks.
        final float blockWidth = radius * 0.055f;
        final float dividerY = titleBaseline + radius * 0.045f;
        final float blockHeight = Math.max(radius * 0.016f, 1.5f * density);
        dividerPaint.setColor(ThemePalette.blueAccent);
        dividerBounds.set(centerX - blockWidth * 1.5f, dividerY,
                centerX - blockWidth * 0.5f, dividerY + blockHeight);
        canvas.drawRect(dividerBounds, dividerPaint);
        dividerPaint.setColor(ThemePalette.indigoAccent);
        dividerBounds.set(centerX - blockWidth * 0.5f, dividerY,
                centerX + blockWidth * 0.5f, dividerY + blockHeight);
        canvas.drawRect(dividerBounds, dividerPaint);
        dividerPaint.setColor(ThemePalette.redAccent);
        dividerBounds.set(centerX + blockWidth * 0.5f, dividerY,
                centerX + blockWidth * 1.5f, dividerY + blockHeight);
        canvas.drawRect(dividerBounds, dividerPaint);

        // The needle: offset shadow, outline, blade and a bright centre line.
        final float angle = shown == null ? 140f : valueToAngle(getShown());
        needleFillPaint.setAlpha(shown == null ? 120 : 255);
        // The shadow is the same path drawn with a small down-right offset before the rotation,
        // and save/restore keeps each transform from reaching the later drawing.
        canvas.save();
        canvas.translate(centerX + radius * 0.012f, centerY + radius * 0.022f);
        canvas.rotate(angle);
        canvas.drawPath(needlePath, needleShadowPaint);
        canvas.restore();
        canvas.save();
        // Translating to the centre then rotating points the path's +x tip along the value angle.
        canvas.translate(centerX, centerY);
        canvas.rotate(angle);
        if (shown != null) {
            needleStrokePaint.setAlpha(60);
            canvas.drawPath(needlePath, needleStrokePaint);
        }
        canvas.drawPath(needlePath, needleFillPaint);
        if (shown != null) {
            // The bright line runs along the blade's axis from 0.05r to 0.80r, stopping short of
            // the tip at 0.86r.
            canvas.drawLine(radius * 0.05f, 0, radius * 0.80f, 0, needleTickPaint);
        }
        canvas.restore();

        // The sub reading: a track arc, its filled part and the text.
        final boolean altText = subUsesAltText;
        // With subUsesAltText the tiny label is used when present, otherwise the normal label.
        final String subText = sub == null ? null
                : BaseGaugeView.formatSubValue(sub, sub.value,
                altText ? sub.tiny != null ? sub.tiny : sub.label : sub.label);
        if (subText != null) {
            subArcBounds.set(centerX - subRadius, centerY - subRadius,
                    centerX + subRadius, centerY + subRadius);
            // Same width as substroke in updateLayout, so the arc matches the budget the text was
            // fitted to.
            subArcPaint.setStrokeWidth(Math.max(3f * density, radius * 0.035f));
            subArcPaint.setColor(ThemePalette.secondaryMuted);
            subArcPaint.setAlpha(120);
            canvas.drawArc(subArcBounds, 140f, 260f, false, subArcPaint);
            // The fraction is clamped to 0..1 and is null when there is no value or max is not
            // above min, which also avoids dividing by zero.
            final Float valueFraction = sub == null || sub.value == null
                    || !(sub.max > sub.min) ? null
                    : Math.max(0f, Math.min(1f,
                    (float) ((sub.value - sub.min) / (sub.max - sub.min))));
            // A fraction below 0.002, about half a degree of sweep, draws no fill.
            if (valueFraction != null && valueFraction > 0.002f) {
                subArcPaint.setColor(ACCENT_COLOR);
                subArcPaint.setAlpha(255);
                canvas.drawArc(subArcBounds, 140f, valueFraction * 260f, false, subArcPaint);
            }
            subTextPaint.setTextSize(subTextSize);
            final float subTextWidth = subTextPaint.measureText(subText);
            // The text fitted in updateLayout was sized for the min, max and empty readings; the
            // live string is measured again and shrunk only if it is not compact and overruns the
            // chord.
            if (!subTextCompact && subTextMaxWidth > 0
                    && subTextWidth > subTextMaxWidth) {
                subTextPaint.setTextSize(subTextSize * subTextMaxWidth / subTextWidth);
            }
            if (subTextCompact) {
                final float inset = 4f * density;
                final float bubbleWidth = subTextPaint.measureText(subText) / 2 + inset;
                final float bubbleHeight = subTextSize;
                // dividerBounds is reused as scratch for the backplate; the divider has already
                // been drawn with it. The plate runs from 0.95 of the text size above the baseline
                // to 0.30 below it.
                dividerBounds.set(centerX - bubbleWidth,
                        subTextY - bubbleHeight * 0.95f,
                        centerX + bubbleWidth, subTextY + bubbleHeight * 0.30f);
                canvas.drawRoundRect(dividerBounds, inset, inset, subBubblePaint);
            }
            subTextPaint.setColor(subTextColor);
            canvas.drawText(subText, centerX, subTextY, subTextPaint);
        }

        // The hub: shaded ball, ring, centre dot.
        canvas.drawCircle(centerX, centerY, radius * 0.082f, hubPaint);
        canvas.drawCircle(centerX, centerY, radius * 0.082f, hubRingPaint);
        canvas.drawCircle(centerX, centerY, radius * 0.024f, hubCenterPaint);

        // Schedules the next frame only while animateStep reported unfinished animation.
        if (needsAnimationFrame) {
            ViewInvalidation.invalidateAtFrameRate(this, SystemClock.uptimeMillis());
        }
    }

    /**
     * Maps fractionOf(value) onto the sweep: 0 gives 140 degrees, 0.5 gives 270 (straight up) and
     * 1 gives 400, the same direction as 40.
     */
    public final float valueToAngle(final double value) {
        return fractionOf(value) * 260f + 140f;
    }

    /**
     * Draws a band on the scale ring between two values using the rangeArcPaint colour set by the
     * caller, and relies on arcBounds set earlier in onDraw.
     */
    public final void drawRange(final Canvas canvas, final double fromValue, final double toValue) {
        final float startAngle = valueToAngle(fromValue);
        final float sweep = valueToAngle(toValue) - startAngle;
        // Bands whose end angle is not past the start, or that are almost zero length, are
        // skipped.
        if (sweep <= 0.01f) {
            return;
        }
        canvas.drawArc(arcBounds, startAngle, sweep, false, rangeArcPaint);
    }
}
