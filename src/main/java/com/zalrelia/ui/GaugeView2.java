/*
 * Lays out and paints a circular gauge whose scale runs clockwise over 270° from lower left to
 * lower right. updateLayout derives every size from one radius that fits both the width and the
 * height left under the title, and stores bounds, paints, gradient, text sizes, baselines and
 * label strings in fields. onDraw only reads those fields, so it draws nothing while radius is
 * zero. heightFor repeats the radius formula so a parent can size the view for a given width.
 */
package com.zalrelia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;

/**
 * Circular 270° gauge: track between two graduation rings, threshold ranges
 * outside them, a value arc with a tip dot, the value and unit in the middle
 * and the span labels below.
 */
public final class GaugeView2 extends GaugeBase {

    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint pivotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valueTextPaint = BaseGaugeView.newLabelPaint(this, ThemePalette.tintMode, 2);
    public final Paint unitTextPaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 6);
    public final Paint labelTextPaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 2);

    public final Matrix gradientMatrix = new Matrix();
    public final RectF arcBounds = new RectF();
    public final RectF rangeBounds = new RectF();
    public final RectF innerArcBounds = new RectF();
    public final RectF outerArcBounds = new RectF();

    public float radius, strokeWidth, centerX, centerY;
    public float valueBaseline, unitBaseline, subLabelBaseline;
    public String leftText = "", rightText = "";
    public float leftLabelX, rightLabelX;
    public SweepGradient sweepGradient;

    public GaugeView2(Context context) {
        super(context);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        rangePaint.setStyle(Paint.Style.STROKE);
        rangePaint.setStrokeCap(Paint.Cap.BUTT);
        valueTextPaint.setTextAlign(Paint.Align.CENTER);
        unitTextPaint.setTextAlign(Paint.Align.CENTER);
        unitTextPaint.setLetterSpacing(0.04f);
        labelTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override public void updateLayout() {
        // When prepareLayout returns false, nothing below runs and the previous geometry is kept.
        if (!GaugeBase.prepareLayout(this)) return;
        GaugeBase.alignTitle(this);
        final GaugeSpec s = getSpec();
        final float vw = getWidth(), vh = getHeight(), d = density;
        final float pad = getPad();
        final float contentTop = getTitleBase() + 8f * d;
        // Side labels: 10dp text with 6dp above and below, reserved below the
        // dial; the dial with its bottom reserve spans ~1.877r.
        labelTextPaint.setTextSize(10f * d);
        final float labelsH = 6f * d + labelTextPaint.getTextSize()
            + 6f * d;
        // The width term fits the track's outer edge inside the padding: r plus half the 0.17·r
        // stroke is 1.085·r. The height term runs from the track top to the label area: 1.085·r +
        // 0.707·r + 0.085·r = 1.877·r. Example: a 300 px view with 12 px padding allows 276 / 2 /
        // 1.085 ≈ 127 px.
        radius = Math.min((vw - 2 * pad) / 2f / 1.085f,
            (vh - contentTop - labelsH) / 1.877f);
        // A 16 dp floor keeps a positive radius, and a dial to draw, in very small views.
        if (radius < 16 * d) radius = 16 * d;
        strokeWidth = radius * 0.17f;
        centerX = vw / 2f;
        // Offsetting by half a stroke puts the track's outer edge exactly at contentTop.
        centerY = contentTop + radius + strokeWidth / 2f;
        arcBounds.set(centerX - radius, centerY - radius,
            centerX + radius, centerY + radius);
        final float gap2 = 0.5f * d;
        innerArcBounds.set(centerX - (radius - strokeWidth / 2f - gap2),
            centerY - (radius - strokeWidth / 2f - gap2),
            centerX + (radius - strokeWidth / 2f - gap2),
            centerY + (radius - strokeWidth / 2f - gap2));
        outerArcBounds.set(centerX - (radius + strokeWidth / 2f + gap2),
            centerY - (radius + strokeWidth / 2f + gap2),
            centerX + (radius + strokeWidth / 2f + gap2),
            centerY + (radius + strokeWidth / 2f + gap2));
        final float range12 = radius + strokeWidth / 2f + gap2 + 3.5f * d;
        rangeBounds.set(centerX - range12, centerY - range12,
            centerX + range12, centerY + range12);

        arcPaint.setColor(ThemePalette.primaryDeep);
        arcPaint.setStrokeWidth(strokeWidth);
        tickPaint.setColor(ThemePalette.borderColor);
        tickPaint.setStrokeWidth(Math.max(1f, 0.8f * d));
        valuePaint.setStrokeWidth(strokeWidth);
        // The glow is 6 dp wider than the value arc, which leaves a 3 dp halo on each side.
        glowPaint.setStrokeWidth(strokeWidth + 6f * d);
        rangePaint.setStrokeWidth(2.5f * d);

        // Gradient positions 0 to 0.75 cover the 270° scale and 0.75 to 1 the 90° opening, ending
        // on the start color. The 135° rotation below moves position 0 from 3 o'clock onto the
        // scale's start.
        sweepGradient = new SweepGradient(centerX, centerY,
            new int[]{ThemePalette.secondaryBright, ThemePalette.secondaryAlt, ThemePalette.secondaryAlt, ThemePalette.secondaryBright},
            new float[]{0f, 0.75f, 0.875f, 1f});
        gradientMatrix.reset();
        gradientMatrix.setRotate(135f, centerX, centerY);
        sweepGradient.setLocalMatrix(gradientMatrix);

        // Value text at 0.62·radius, shrunk to fit within 1.55× the inner radius.
        float vTs = radius * 0.62f;
        valueTextPaint.setTextSize(vTs);
        final float inner = radius - strokeWidth / 2f;
        final float maxValW = 1.55f * inner;
        final float wNow = maxValueWidth(valueTextPaint);
        // The size shrinks in proportion to the overflow. If the widest value measures 2·r at
        // 0.62·r, the limit of 1.55·0.915·r ≈ 1.42·r brings the size down to about 0.44·r.
        if (wNow > maxValW) vTs *= maxValW / wNow;
        valueTextPaint.setTextSize(vTs);
        unitTextPaint.setTextSize(Math.max(radius * 0.17f, 9f * d));
        final boolean unitWarn = s.unit.length() > 0;
        // Adding about half the digit height (0.37·size) centers the numerals on centerY. When a
        // unit is shown, the number is lifted by 0.55 unit sizes and the unit baseline sits 1.25
        // unit sizes lower.
        final float numCenter = centerY + vTs * 0.74f / 2f
            - (unitWarn ? unitTextPaint.getTextSize() * 0.55f : 0f);
        valueBaseline = numCenter;
        unitBaseline = numCenter + unitTextPaint.getTextSize() * 1.25f;
        // Span labels show decimals only when an end of the span is fractional.
        final boolean whole = Math.abs(getLo() - Math.round(getLo())) < 1e-9
            && Math.abs(getHi() - Math.round(getHi())) < 1e-9;
        final int rd = whole ? 0 : s.decimals;
        leftText = formatValue(getLo(), rd);
        rightText = formatValue(getHi(), rd);
        // Side labels sit at ±radius·0.707 from center.
        final float lr = radius * 0.707f;
        leftLabelX = centerX - lr;
        rightLabelX = centerX + lr;
        // Their baseline: stroke·0.5 + 4·d + textSize·0.8 below center + lr.
        subLabelBaseline = centerY + lr + strokeWidth / 2f + 4f * d
            + labelTextPaint.getTextSize() * 0.8f;
    }

    @Override public void onDraw(Canvas c) {
        // animateStep runs even on frames that return early below, and its result decides whether
        // another frame is requested.
        final boolean active = animateStep();
        if (radius <= 0) return;
        final GaugeSpec s = getSpec();
        getChrome$app_release().draw(c);
        drawTitle(c);

        // Canvas angles are clockwise from 3 o'clock. The scale starts at 135° (lower left) and
        // ends at 405° (lower right), leaving a 90° opening at the bottom.
        final float sweep = 270f, gap = 135f;

        // Track arc.
        c.drawArc(arcBounds, gap, sweep, false, arcPaint);

        // Inner / outer graduation rings.
        c.drawArc(innerArcBounds, gap, sweep, false, tickPaint);
        c.drawArc(outerArcBounds, gap, sweep, false, tickPaint);

        // Threshold ranges just outside the outer graduation ring: the warn
        // bands amber, the range from redFrom up to the top red.
        rangePaint.setColor(ThemePalette.amberAccent);
        rangePaint.setAlpha(200);
        final Number wl = s.warnLow, wh = s.warnHigh;
        final Double rf = s.redFrom;
        if (wl != null && wl.doubleValue() > getLo()) drawRange(c, getLo(), wl.doubleValue());
        if (wh != null) {
            // The high band stops at redFrom when one is set. With warnHigh 6000, redFrom 7000 and
            // a top of 8000, amber covers 6000–7000 and red covers 7000–8000.
            final double to = rf != null ? rf : getHi();
            if (wh.doubleValue() < to) drawRange(c, wh.doubleValue(), to);
        }
        if (rf != null && rf < getHi()) {
            rangePaint.setColor(ThemePalette.alertRed);
            rangePaint.setAlpha(235);
            drawRange(c, rf, getHi());
        }

        // Value arc from the origin to the shown position over a faint glow:
        // gradient at NORMAL level, the level's color otherwise.
        final Double data = getValue();
        final GaugeView.Level lv = levelOf(data);
        if (data != null) {
            // Origin 0 with a shown fraction of 0.5 gives a0 = 135° and a1 = 270°, an arc starting
            // at 135° with a 135° extent. A value below the origin makes a1 the start instead.
            final float f0 = (float) fractionOf(getOrigin());
            final float f1 = (float) fractionOf(getShown());
            final float a0 = gap + f0 * sweep;
            final float a1 = gap + f1 * sweep;
            final float start = Math.min(a0, a1);
            // The 0.01° minimum keeps a round-capped dot visible when the shown value equals the
            // origin.
            final float extent = Math.max(Math.abs(a1 - a0), 0.01f);
            if (lv == GaugeView.Level.NORMAL) {
                // The other branch clears the shader, because the paint keeps it between frames
                // and it would override the level color.
                valuePaint.setShader(sweepGradient);
                glowPaint.setColor(ThemePalette.secondaryAlt);
            } else {
                valuePaint.setShader(null);
                valuePaint.setColor(BaseGaugeView.levelColor(lv, 0));
                glowPaint.setColor(valuePaint.getColor());
            }
            // Alpha is set after the color because setColor also replaces the alpha.
            glowPaint.setAlpha(45);
            c.drawArc(arcBounds, start, extent, false, glowPaint);
            c.drawArc(arcBounds, start, extent, false, valuePaint);

            // Dot at the tip of the value arc.
            final double na = Math.toRadians(a1);
            pivotPaint.setColor(ThemePalette.scaleHighlight);
            final float tipX = centerX + (float) Math.cos(na) * radius;
            final float tipY = centerY + (float) Math.sin(na) * radius;
            c.drawCircle(tipX, tipY, strokeWidth * 0.2f, pivotPaint);
        }

        // Value and unit text.
        final int lvCol = GaugeBase.pickValueColor(this, data, lv);
        valueTextPaint.setColor(lvCol);
        // formatValue's int result is the count of characters drawn from the start of getNumBuf().
        c.drawText(getNumBuf(), 0, formatValue(data), centerX,
                valueBaseline, valueTextPaint);
        if (s.unit.length() > 0)
            c.drawText(s.unit, centerX, unitBaseline, unitTextPaint);
        // Span labels below the sweep ends.
        c.drawText(leftText, leftLabelX, subLabelBaseline, labelTextPaint);
        c.drawText(rightText, rightLabelX, subLabelBaseline, labelTextPaint);

        if (active) postInvalidateOnAnimation();
    }

    /**
     * Height needed for the given width, from the same radius formula that
     * updateLayout uses: chrome and title, the dial with its stroke, and the
     * label reserve below it.
     */
    @Override public float heightFor(int width) {
        // Uses a fixed 12 dp pad. Example at density 1 and width 360: r = 336 / 2.17 ≈ 154.8, and
        // the height is 6 + 16 + 13.2 (half stroke) + 277.5 (1.792·r) + 8 + 11 + 12 ≈ 343.6.
        final float d = density;
        final float pad = 12f * d;
        final float r = (width - 2 * pad) / 2f / 1.085f;
        return 6f * d + (16f * d + (r * 0.17f / 2f
            + (1.792f * r + (8f * d + (11f * d + pad)))));
    }

    /**
     * Ends map to angles the same way as the value arc. Only an extent above 0.01° is drawn, so
     * reversed or empty ranges draw nothing, and the arc uses rangePaint's current color.
     */
    public void drawRange(Canvas c, double from, double to) {
        final float gap = 135f, sweep = 270f;
        final float a0 = gap + (float) fractionOf(from) * sweep;
        final float a1 = gap + (float) fractionOf(to) * sweep;
        if (a1 - a0 > 0.01f) {
            c.drawArc(rangeBounds, a0, a1 - a0, false, rangePaint);
        }
    }
}
