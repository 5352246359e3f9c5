/*
 * updateLayout derives sizes, positions and the TickScale from the view size and spec into cached
 * fields, and onDraw reads those caches on each frame. valueToY is the value-to-Y mapping shared
 * by layout, the fill and the zones, so arcTop and arcBottom must be set before it is used. Each
 * frame draws the readout, track, fill, highlight, zone strip, ticks and labels in that order, and
 * posts another frame while animateStep returns true.
 */
package com.zalrelia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Vertical bar gauge filling from the bottom: ruled ticks, labels, amber warning zones and the
 * red zone, all driven by the spec.
 */
public final class ScaleGauge extends GaugeBase {

    public final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint outlinePaint;
    /**
     * arcPaint carries the gradient shader used at the normal level, while dimArcPaint gets a flat
     * level color, so the two paints never share settings.
     */
    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dimArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint needlePaint;
    public final Paint tickPaint;
    public final Paint zonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint2 = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 2);
    public final Paint valuePaint = BaseGaugeView.newLabelPaint(this, ThemePalette.tintMode, 2);
    public final Paint unitPaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 6);

    // Layout cache (computed on change, not per frame).
    public float arcTop;
    public float arcBottom;
    public float centerX;
    public float centerY;
    public float arcThickness;
    public float hubRadius;
    public float valueBaseline;
    public float unitWidth;
    public float unitGap;
    public final RectF arcRect = new RectF();
    public final RectF fillRect = new RectF();
    public float[] tickPositions = {};
    // per majorValues
    public float[] labelPositions = {};
    /**
     * Replaced in updateLayout; onDraw reads its ticks, labels and flag arrays by index.
     */
    public TickScale scale = TickScale.DEFAULT;

    public ScaleGauge(Context context) {
        super(context);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        outlinePaint = paint;
        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setStrokeCap(Paint.Cap.ROUND);
        needlePaint = paint1;
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setStrokeCap(Paint.Cap.BUTT);
        tickPaint = paint2;
    }

    /** Shown value -> Y on the track (bottom = minimum). */
    public final float valueToY(double v) {
        // Example: arcTop 100, arcBottom 300 and a fraction of 0.25 give 300 − 0.25 × 200 = 250,
        // so larger values move up.
        final float trackSpan = arcBottom - arcTop;
        return arcBottom - fractionOf(v) * trackSpan;
    }

    @Override
    public final void updateLayout() {
        // prepareLayout returns false until the view has a width and a height; returning here
        // keeps the previous caches, and arcThickness stays 0 before the first full layout, which
        // onDraw checks.
        if (!GaugeBase.prepareLayout(this)) {
            return;
        }
        GaugeBase.alignTitle(this);

        final GaugeSpec spec = getSpec();
        final float width = getWidth();
        final float height = getHeight();
        final float unitSize = 12f * density;
        unitPaint.setTextSize(unitSize);
        unitWidth = spec.unit.length() > 0 ? unitPaint.measureText(spec.unit) : 0f;
        unitGap = spec.unit.length() > 0 ? 4f * density : 0f;

        // Value sized to fit the column left of the unit: shrunk when the widest reading overruns it.
        float valueSize = n.o.e(height * .17f, 22f * density, 38f * density);
        valuePaint.setTextSize(valueSize);
        final float column = width - getPad() * 2 - unitWidth - unitGap;
        final float ideal = maxValueWidth(valuePaint);
        // Example: a 100 px column and a 125 px widest reading scale the size by 0.8, so the
        // widest value just fits.
        if (ideal > column)
            valueSize *= column / ideal;
        valuePaint.setTextSize(valueSize);

        valueBaseline = valueSize * .74f + (6 * density + getTitleBase());

        // Ticks and labels over the spec's range; the red zone and the vacuum scale come from the spec.
        scale = new TickScale(getLo(), getHi(), 5, null, spec.redFrom, spec.vacUnit != null ? spec.vacScale : null, 32);

        // Geometry sized to what the labels need.
        final float labelSize = 10 * density;
        final Paint labelPaint = this.labelPaint2;
        labelPaint.setTextSize(labelSize);
        float widestLabel = 0;
        for (final String s : scale.labels)
            widestLabel = Math.max(widestLabel, labelPaint.measureText(s));
        arcThickness = n.o.e(width * .11f, labelSize, 18f * density);
        hubRadius = arcThickness * .95f;
        // Hub, gap, ticks, gap and labels centered together in the width.
        final float gap = 4 * density;
        // The group width is hub diameter + gap + 7dp major tick + gap + widest label. Half of it
        // is subtracted from the middle to find the group's left edge, and hubRadius is added to
        // reach the hub center. Example at density 1: width 200, hub 10 and label 30 give a group
        // of 65 and centerX = 100 − 32.5 + 10 = 77.5.
        centerX = width / 2 - (2 * hubRadius + gap + 7 * density + gap + widestLabel) / 2 + hubRadius;
        // The hub rests on the bottom padding, and the track rectangle runs down to the hub
        // center, so the hub covers the track's lower end.
        centerY = height - getPad() - hubRadius;
        final float trackTop = unitSize + valueBaseline;
        arcRect.set(centerX - arcThickness / 2, trackTop, arcThickness / 2 + centerX, centerY);
        // The fill range starts 0.9 thickness below the track top, clear of its rounded cap, and
        // ends above the hub and a zone-width gap.
        arcTop = arcThickness * .9f + trackTop;
        final float zoneWidth = 3 * density;
        arcBottom = centerY - hubRadius - zoneWidth;

        bgPaint.setColor(ThemePalette.primaryDeep);
        outlinePaint.setColor(ThemePalette.borderColor);
        outlinePaint.setStrokeWidth(Math.max(1f, density * 1f));
        // Fill gradient along the track axis.
        arcPaint.setShader(
                new LinearGradient(
                        0f,
                        centerY,
                        0f,
                        arcTop,
                        ThemePalette.secondaryBright,
                        ThemePalette.secondaryAlt,
                        Shader.TileMode.CLAMP
                )
        );
        needlePaint.setColor(ThemePalette.gridColor);
        needlePaint.setStrokeWidth(Math.max(1f, arcThickness * .14f));
        zonePaint.setStrokeWidth(zoneWidth);

        // Fewer major steps when the labels would crowd the track.
        final float labelHeight = -labelPaint2.getFontMetrics().ascent * .72f;
        // The quotient counts how many slots of 2.4 label heights fit in the track, before the
        // n.o.f call with 1 and 5. Example: a 200 px span and 7 px labels give 200 / 16.8 = 11.
        final int maxTicks = n.o.f((int) ((arcBottom - arcTop) / (2.4f * labelHeight)), 1, 5);
        // The scale is rebuilt only when it has more than one major value beyond that count;
        // widestLabel and centerX from the first scale stay as computed.
        if (scale.majorValues.length > maxTicks + 1) {
            scale = new TickScale(
                    getLo(),
                    getHi(),
                    maxTicks,
                    null,
                    spec.redFrom,
                    spec.vacUnit != null ? spec.vacScale : null,
                    32
            );
        }
        // Positions are computed only after arcTop and arcBottom are final, because valueToY reads
        // them.
        final float[] tickPosition = new float[scale.ticks.length];
        for (int i = 0; i < tickPosition.length; i++) {
            tickPosition[i] = valueToY(scale.ticks[i]);
        }
        tickPositions = tickPosition;
        final float[] labelPos = new float[scale.majorValues.length];
        for (int i = 0; i < labelPos.length; i++) {
            // Half the approximate cap height is added so each label baseline centers the text on
            // its tick.
            labelPos[i] = labelHeight / 2f + valueToY(scale.majorValues[i]);
        }
        labelPositions = labelPos;
    }

    @Override
    public final float heightFor(int w) {
        return n.o.e(w * 1.18f, 170f * density, 260f * density);
    }

    @Override
    public final void onDraw(Canvas c) {
        // animateStep runs before the layout check, and its result decides at the end whether
        // another frame is posted; the early return below posts none.
        final boolean moving = animateStep();
        if (arcThickness <= 0f) {
            return;
        }

        final GaugeSpec spec = getSpec();
        getChrome$app_release().draw(c);
        drawTitle(c);

        // Numeric readout with the unit beside it.
        final Double value = getValue();
        final GaugeView.Level level = levelOf(value);
        final int numColor = GaugeBase.pickValueColor(this, value, level);
        valuePaint.setColor(numColor);
        // formatValue fills getNumBuf() and returns the glyph count, so measuring and drawing use
        // the char range without building a String.
        final int numLen = formatValue(value);
        final float numWidth = valuePaint.measureText(getNumBuf(), 0, numLen);
        // Digits + unit centered together.
        final float blockLeft = getWidth() / 2f - (unitGap + numWidth + unitWidth) / 2f;
        c.drawText(getNumBuf(), 0, numLen, blockLeft, valueBaseline, valuePaint);
        if (unitWidth > 0f)
            c.drawText(spec.unit, blockLeft + numWidth + unitGap, valueBaseline, unitPaint);

        final float corner = arcThickness / 2f;
        final RectF r = arcRect;
        // Fills are drawn first and outlines after, so the border stays visible where the hub
        // overlaps the track.
        c.drawRoundRect(r, corner, corner, bgPaint);// track + hub
        c.drawCircle(centerX, centerY, hubRadius, bgPaint);
        c.drawRoundRect(r, corner, corner, outlinePaint);
        c.drawCircle(centerX, centerY, hubRadius, outlinePaint);
        final float edge = 2f * density;
        final float inset = Math.max(edge, arcThickness * .2f);
        // Normal level uses the gradient; other levels a flat level color.
        final Paint arc;
        if (level == GaugeView.Level.NORMAL) {
            arc = arcPaint;
        } else {
            arc = dimArcPaint;
            // setColor also sets the alpha, so the setAlpha call below must come after it.
            arc.setColor(BaseGaugeView.levelColor(level, 0));
        }
        // No reading: the fill is dimmed.
        arc.setAlpha(value == null ? 70 : 255);
        if (value != null) {
            final float needleY = valueToY(getShown());
            // The fill runs from the shown value's Y down to the hub center, and a radius of half
            // its width gives it pill-shaped ends.
            fillRect.set(centerX - corner + inset, needleY, centerX + corner - inset, centerY);
            final float rr = fillRect.width() / 2;
            c.drawRoundRect(fillRect, rr, rr, arc);
        }
        c.drawCircle(centerX, centerY, hubRadius - inset, arc);

        // Highlight line along the track.
        c.drawLine(centerX - corner * .45f, r.top + corner, centerX - corner * .45f, arcBottom, needlePaint);

        // Zones on a strip left of the track: amber warnings, then the red zone.
        final float zoneX = centerX - corner - 5f * density;
        // Amber is set once for both warning bands; the red zone switches the color last, and the
        // next frame sets amber again here.
        zonePaint.setColor(ThemePalette.amberAccent);
        zonePaint.setAlpha(200);
        final Number warnLow = spec.warnLow;
        final Double redFrom = spec.redFrom;
        if (warnLow != null) {
            final double low = warnLow.doubleValue();
            if (low > getLo())
                drawZone(c, zoneX, getLo(), low);
        }
        final Number warnHigh = spec.warnHigh;
        if (warnHigh != null) {// upper amber ends where the red zone starts
            final double high = warnHigh.doubleValue();
            final double redFrom2 = redFrom != null ? redFrom.doubleValue() : getHi();
            if (high < redFrom2)
                drawZone(c, zoneX, high, redFrom2);
        }
        if (redFrom != null) {
            final double red = redFrom.doubleValue();
            if (red < getHi()) {
                zonePaint.setColor(ThemePalette.alertRed);
                zonePaint.setAlpha(235);
                drawZone(c, zoneX, red, getHi());
            }
        }

        // Ticks start 2dp right of the hub edge, and majors are 7dp long, matching the width
        // reserved when centering.
        final float tickX = centerX + hubRadius + edge;
        for (int i = 0; i < tickPositions.length; i++) {
            final boolean major = scale.isRoundTick[i];
            // Majors heavier and longer than minors.
            tickPaint.setStrokeWidth((major ? 1.5f : 1f) * density);
            tickPaint.setColor(
                    scale.isAtOrAboveLimit[i]
                            ? ThemePalette.alertRed
                            : major ? ThemePalette.secondaryColor : ThemePalette.secondaryMuted
            );
            final float py2 = tickPositions[i];
            c.drawLine(tickX, py2, tickX + (major ? 7f : 4f) * density, py2, tickPaint);
        }
        final float labelX = 11f * density + tickX;
        // labelPositions is indexed by the label index, so scale.labels and scale.majorValues must
        // have the same length.
        for (int i = 0; i < scale.labels.length; i++) {
            labelPaint2.setColor(
                    scale.isAboveThreshold[i]
                            ? ThemePalette.alertRed : ThemePalette.secondaryColor
            );
            c.drawText(
                    scale.labels[i],
                    labelX,
                    labelPositions[i],
                    labelPaint2
            );
        }

        if (moving)
            postInvalidateOnAnimation();
    }

    // Scratch rect shared by every zone.
    public final RectF zoneRect = new RectF();

    /** Zone band [lo..hi] on the strip centered at zoneX; skipped when under half a pixel tall. */
    public final void drawZone(Canvas c, float zoneX, double lo, double hi) {
        // Y grows downward, so the higher value gives the top edge. Example: if hi maps to 120 and
        // lo to 120.3, the band is 0.3 px tall and is skipped.
        final float yTop = valueToY(hi);
        final float yBottom = valueToY(lo);
        if (yBottom - yTop < .5f)
            return;
        final float half = 1.5f * density;
        // The band is 3dp wide, matching zoneWidth, and zoneRect is reused so no rectangle is
        // allocated per frame.
        zoneRect.set(zoneX - half, yTop, half + zoneX, yBottom);
        c.drawRect(zoneRect, zonePaint);
    }

}
