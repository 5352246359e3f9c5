/*
 * Abstract base for a gauge view that holds a GaugeSpec, an optional secondary SubReading and a
 * nullable live value, and eases the displayed number toward that value. setValue cleans the
 * input, swaps the unit when a vacuum unit applies, and posts a redraw. animateStep moves shown
 * one frame closer to value and reports whether another frame is needed. setSpec, setSub and size
 * changes call the subclass's updateLayout, which can use fitLabel to store the sub-label position
 * and size that draw later reads.
 */
package com.zalrelia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.zalrelia.core.TuneUtil;
import com.zalrelia.ui.GaugeView.Level;

import java.util.Objects;

import common.IllegalToneException;
import numbers.MathUtils;
import text.PathUtils;
import text.Strings;

public abstract class BaseGaugeView extends View {

    /**
     * Default spec in place until setSpec replaces it; it is read everywhere without null checks,
     * so it must never become null.
     */
    public GaugeSpec spec = new GaugeSpec("", "", 0.0, 100.0, 0, null, null, null, 0.0D, 4080);

    public SubReading sub;

    /**
     * Latest accepted reading. Null means no data, which stops animation, prints "--" in the
     * description and maps to NORMAL level. It is never NaN or infinite, because setValue filters
     * those out.
     */
    public Double value;

    /**
     * Value currently displayed, moved toward value by animateStep; it can lag behind value
     * between frames.
     */
    public double shown;

    /**
     * System.nanoTime of the previous animation frame, or 0 when idle, so the next step assumes a
     * 16 ms frame.
     */
    public long lastFrameNanos;

    /**
     * Last text passed to setContentDescription, kept so unchanged text is not set again.
     */
    public String contentDesc;

    public final Paint labelPaint;

    public float labelSize;

    /**
     * Width that fitLabel measured for the sub label; 0 makes draw fall back to a fixed 11.5dp
     * label in the top-right corner.
     */
    public float labelWidth;

    /**
     * Right edge of the sub label, since labelPaint aligns text to the right.
     */
    public float labelX;

    public float labelY;

    public final float density;

    /**
     * Caches density for dp conversion and builds the right-aligned label paint used by draw and
     * the measuring helpers.
     */
    public BaseGaugeView(Context ctx) {
        super(ctx);
        this.density = getResources().getDisplayMetrics().density;
        setClickable(true);
        setLongClickable(true);
        setFocusable(true);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextAlign(Paint.Align.RIGHT);
        p.setTypeface(GaugeFonts.titleFont);
        this.labelPaint = p;
    }

    public final float getDensity() {
        return this.density;
    }

    public final double getShown() {
        return this.shown;
    }

    public final Double getValue() {
        return this.value;
    }

    /**
     * Displayed value for output. With a vacuum unit, negatives become positive and scaled: shown
     * -0.5 with vacScale 2 gives 1.0. Otherwise shown is returned as is.
     */
    public final double getShownOut() {
        GaugeSpec spec = this.spec;
        double shown = this.shown;
        return spec.vacUnit == null || shown >= 0.0d ? shown : -shown * spec.vacScale;
    }

    public final GaugeSpec getSpec() {
        return this.spec;
    }

    public final SubReading getSub() {
        return this.sub;
    }

    /**
     * Subclasses return true when they render the sub reading themselves, which makes draw skip
     * its own label.
     */
    public boolean getDrawsOwnSub() {
        return false;
    }

    /**
     * Hook called by setValue with each non-null cleaned value, after value has been stored.
     */
    public void onValueChanged(double value) {
    }

    /**
     * Lower bound of the range even when spec.min is greater than spec.max.
     */
    public final double getLo() {
        return Math.min(this.spec.min, this.spec.max);
    }

    public final double getHi() {
        return Math.max(this.spec.min, this.spec.max);
    }

    /**
     * NORMAL keeps the caller's base colour, WARN and RED use theme colours, and any other level
     * throws IllegalToneException.
     */
    public static int levelColor(Level value, int base) {
        switch (value) {
            case NORMAL:
                return base;
            case WARN:
                return ThemePalette.amberAccent;
            case RED:
                return ThemePalette.alertRed;
            default:
                throw new IllegalToneException();
        }
    }

    /** Переносит состояние со старого вида; по умолчанию ничего не переносит. */
    public boolean inheritFrom(BaseGaugeView old) {
        return false;
    }

    /**
     * Uses exponential easing with a 40 ms time constant on the real frame gap, so the speed does
     * not depend on frame rate. Returns true while shown has not yet reached value.
     */
    public final boolean animateStep() {
        Double target = this.value;
        if (target == null) {
            this.lastFrameNanos = 0L;
            return false;
        } else {
            double tv = target;
            long now = System.nanoTime();
            long last = this.lastFrameNanos;
            // After idle there is no previous timestamp, so a nominal 16 ms is assumed; the clamp
            // to 100 ms keeps a long pause from becoming a single jump.
            double dtMs = last == 0L ? 16.0D : MathUtils.clamp((now - last) / 1E6D, 0.0D, 100.0D);
            this.lastFrameNanos = now;
            // Fraction of the remaining distance covered this frame: at 16 ms, k = 1 - e^-0.4 ≈
            // 0.33; at 100 ms, k ≈ 0.92.
            double k = 1.0D - Math.exp((double) (-(dtMs / 40.0D)));
            this.shown += k * (tv - this.shown);
            GaugeSpec spec = this.spec;
            // The snap threshold scales with the range width, with a tiny floor so a zero-width
            // range still works. For a 0 to 100 range the view snaps once it is within 0.02.
            double rangeEps = Math.max(Math.abs(spec.max - spec.min), 1E-9D);
            if (Math.abs(tv - this.shown) < 2.0E-4D * rangeEps) {
                this.shown = tv;
                // Reset so the next animation starts from the 16 ms default instead of measuring
                // the idle gap.
                this.lastFrameNanos = 0L;
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Writes title, value and unit into the accessibility description. Negative vacuum values are
     * shown as positive scaled numbers with one decimal; other values use spec.decimals.
     */
    public final void updateDescription() {
        Double v = this.value;
        StringBuilder sb = new StringBuilder();
        sb.append(this.spec.title);
        sb.append(' ');
        sb.append(v == null ? "--" : this.spec.vacUnit != null && v < 0.0D ? TuneUtil.formatFixedString(-v * this.spec.vacScale, 1) : TuneUtil.formatFixedString((double) v, this.spec.decimals));
        String d = sb.append(this.spec.unit.length() > 0 ? " ".concat(this.spec.unit) : "").toString();
        if (!Objects.equals(d, this.contentDesc)) {
            this.contentDesc = d;
            this.setContentDescription(d);
        }
    }

    public final void setShown(double v) {
        this.shown = v;
    }

    /**
     * Turns null, NaN and infinities into null before anything else sees the value.
     */
    public final void setValue(Double raw) {
        Double v = raw == null || Double.isNaN(raw) || Double.isInfinite(raw) ? null : raw;
        GaugeSpec spec = this.spec;
        // With a vacuum unit, negative values take the vacuum unit and all others take posUnit, or
        // the current unit when posUnit is null. The spec is copied and replaced only when the
        // unit has to change.
        if (spec.vacUnit != null) {
            String unit = spec.vacUnit;
            String agg = spec.posUnit != null ? spec.posUnit : spec.unit;
            boolean neg = v == null ? false : (double) v < 0.0D;
            String nextUnit = neg ? unit : agg;
            if (!Objects.equals(this.spec.unit, nextUnit)) {
                GaugeSpec update = GaugeSpec.copy(this.spec, nextUnit, 0.0d, 0.0d, null, agg, 2045);
                this.setSpec(update);
            }
        }

        // When data first appears after null, shown jumps straight to it so the gauge does not
        // animate from a stale number.
        if (v != null && this.value == null) {
            this.shown = v;
        }

        this.value = v;

        if (v != null) {
            this.onValueChanged(v);
        }

        this.updateDescription();
        this.postInvalidateOnAnimation();
    }

    public final void setSpec(GaugeSpec value) {
        this.spec = value;
        // Units and ranges affect label sizes, so a new spec needs a fresh layout as well as a new
        // description.
        this.updateLayout();
        this.updateDescription();
        this.invalidate();
    }

    public final void setSub(SubReading value) {
        this.sub = value;
        this.updateLayout();
        this.invalidate();
    }

    /**
     * Updates the sub reading's value in place and is ignored when no sub is set. NaN and
     * infinities fail the abs <= MAX_VALUE test and become null, and a redraw is posted only when
     * the value actually changes.
     */
    public final void setSubValue(Double raw) {
        SubReading s = this.sub;
        if (s != null) {
            Double v = raw == null || !(Math.abs((double) raw) <= Double.MAX_VALUE) ? null : raw;
            Double old = s.value;
            boolean same = old == null ? v == null : v != null && old.doubleValue() == v.doubleValue();
            if (!same) {
                s.value = v;
                this.postInvalidateOnAnimation();
            }
        }
    }

    public abstract void updateLayout();

    /**
     * Position of v within the range, clamped to 0..1: min 0, max 200 and v 50 give 0.25. A
     * zero-width range returns 0 instead of dividing by zero.
     */
    public final float fractionOf(double v) {
        GaugeSpec spec = this.spec;
        double range = spec.max - spec.min;
        return range == 0.0d ? 0.0f : (float) MathUtils.clamp((v - spec.min) / range, 0.0d, 1.0d);
    }

    /**
     * Red is tested first and is inclusive, so it wins over the warning bands, which are strict.
     * With redFrom 100 and warnHigh 90, 95 is WARN and 100 is RED. Null thresholds are skipped.
     */
    public final Level levelOf(Double v) {
        if (v == null) {
            return Level.NORMAL;
        } else {
            Number rf = this.spec.redFrom;
            if (rf != null && v >= rf.doubleValue()) {
                return Level.RED;
            } else {
                Number wh = this.spec.warnHigh;
                if (wh != null && v > wh.doubleValue()) {
                    return Level.WARN;
                } else {
                    Number wl = this.spec.warnLow;
                    return wl != null && v < wl.doubleValue() ? Level.WARN : Level.NORMAL;
                }
            }
        }
    }

    /**
     * Vacuum values below -1e-9 are shown positive, scaled and with no decimals; tiny negatives
     * near zero use the normal format.
     */
    public final String formatValue(double v, int decimals) {
        return this.spec.vacUnit != null && v < -1e-09 ? TuneUtil.formatFixedString(-v * this.spec.vacScale, 0) : TuneUtil.formatFixedString(v, decimals);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Layout depends on the view size, so it is recomputed on every size change.
        this.updateLayout();
    }

    @Override
    public final void draw(Canvas canvas) {
        // super.draw runs onDraw first, so the sub label is painted over the subclass's content.
        super.draw(canvas);
        if (this.getDrawsOwnSub()) {
            return;
        }
        String label = null;
        SubReading s = this.sub;
        if (s != null) {
            String subLabel = s.label;
            label = formatSubValue(s, s.value, subLabel);
        }

        String text = label;
        if (text != null) {
            this.labelPaint.setColor(ThemePalette.secondaryColor);
            this.labelPaint.setAlpha(235);
            // With a width from fitLabel, the text shrinks in proportion if it now measures wider:
            // a width of 100 and text measuring 125 scales the size by 0.8.
            if (this.labelWidth > 0.0f) {
                this.labelPaint.setTextSize(this.labelSize);
                float tw = this.labelPaint.measureText(text);
                if (tw > this.labelWidth) {
                    this.labelPaint.setTextSize(this.labelSize * this.labelWidth / tw);
                }

                canvas.drawText(text, this.labelX, this.labelY, this.labelPaint);
            } else {
                // Fallback when fitLabel set no width: 11.5dp text with its right edge 14dp from
                // the view's right side and its baseline 22dp down.
                this.labelPaint.setTextSize(11.5f * this.density);
                canvas.drawText(text, (float) this.getWidth() - 14.0f * this.density, 22.0f * this.density, this.labelPaint);
            }
        }
    }

    /**
     * Width is 320dp when the parent leaves it unspecified (mode 0) and the given size otherwise;
     * height is contentHeight resolved against the height spec.
     */
    public final void measureGauge(int widthSpec, int heightSpec, float contentHeight) {
        int wMode = android.view.View.MeasureSpec.getMode(widthSpec);
        int wSize = android.view.View.MeasureSpec.getSize(widthSpec);
        float minSide = 320.0f * this.density;
        int width = wMode == 0 ? (int) minSide : wSize;
        int height = resolveSize((int) contentHeight, heightSpec);
        this.setMeasuredDimension(width, height);
    }

    /**
     * Widest of the unit, the positive unit and the vacuum unit in the given paint, or 0 when all
     * are empty or absent.
     */
    public final float measureLabels(Paint labelPaint) {
        float labelW = 0.0f;
        GaugeSpec spec = this.spec;
        if (spec.unit.length() > 0) {
            labelW = labelPaint.measureText(spec.unit);
        }

        String posUnit = spec.posUnit;
        if (posUnit != null && posUnit.length() > 0) {
            labelW = Math.max(labelW, labelPaint.measureText(posUnit));
        }

        String vacUnit = spec.vacUnit;
        if (vacUnit != null && vacUnit.length() > 0) {
            labelW = Math.max(labelW, labelPaint.measureText(vacUnit));
        }

        return labelW;
    }

    /**
     * Worst-case width of the sub label across the no-data text, the min value and the max value,
     * plus 1dp. It uses labelPaint's current size, so fitLabel sets the size first.
     */
    public final float measureSubWidth(SubReading s) {
        String valStr = formatSubValue(s, null, s.label);
        String minStr = formatSubValue(s, s.min, s.label);
        String maxStr = formatSubValue(s, Double.valueOf(s.max), s.label);
        float m = Math.max(this.labelPaint.measureText(valStr), Math.max(this.labelPaint.measureText(minStr), this.labelPaint.measureText(maxStr)));
        return 1.0f * this.density + m;
    }

    // Биты маски 8 и 16 включают значения по умолчанию: половину доступной ширины и размер 11.5.
    public static float fitLabel(BaseGaugeView view, float x, float y, float available, float targetPx, int shrinkMask) {
        float factor = (shrinkMask & 8) != 0 ? 0.5f : 1.0f;
        if ((shrinkMask & 16) != 0) {
            targetPx = 11.5f;
        }

        Paint p = view.labelPaint;
        float density = view.density;
        view.labelX = x;
        view.labelY = y;
        SubReading s = view.sub;
        // Without a sub reading, labelWidth becomes 0 and nothing is measured.
        if (s == null) {
            view.labelWidth = 0.0f;
            return 0.0f;
        } else {
            // The dp target becomes pixels. If the label is too wide, the size shrinks in
            // proportion, never below 7dp, and the label is measured again. At density 2: 23px,
            // and a width of 200 against a limit of 150 gives 17.25px.
            float size = targetPx * density;
            p.setTextSize(size);
            float w = view.measureSubWidth(s);
            float limit = available * factor;
            if (w > limit && limit > 0.0f) {
                size = Math.max(7.0f * density, size * limit / w);
                p.setTextSize(size);
                w = view.measureSubWidth(s);
            }

            // draw reads these two values on every frame.
            view.labelSize = size;
            view.labelWidth = w;
            return w;
        }
    }

    /**
     * Builds "label value unit". A null value gives "label --", and negative vacuum values use
     * vacUnit with one decimal. A % unit, or one that PathUtils reports as ending in the degree
     * sign, is attached without a space. Blank units are dropped and all others get one space, as
     * in "Oil 95°" versus "Oil 3.2 bar".
     */
    public static String formatSubValue(SubReading s, Double value, String label) {
        if (value == null) {
            return label + " --";
        }
        if (value < -1e-09 && s.vacUnit != null) {
            return label + " " + TuneUtil.formatFixedString(-value * s.vacScale, 1) + " " + s.vacUnit;
        }
        String unit = s.unit;
        String formatted = TuneUtil.formatFixedString(value, s.decimals);
        if (!Objects.equals(unit, "%") && !PathUtils.endsWith(unit, "\u00b0", false)) {
            if (!Strings.isBlank(unit)) {
                unit = " ".concat(unit);
            } else {
                unit = "";
            }
        }
        return label + " " + formatted + unit;
    }

    /**
     * Font choice by mask: bit 4 clear gives accentFont, and bit 4 set gives titleFont when bit 2
     * is clear or labelFont when it is set. Mask 0 gives accent, 4 gives title and 6 gives label.
     */
    public static Paint makeMonoPaint(BaseGaugeView gaugeView, int color, int mask) {
        boolean useTitle = (mask & 2) == 0;
        boolean useAccent = (mask & 4) == 0;
        Paint p = new Paint(129);
        p.setColor(color);
        p.setTypeface(useAccent ? GaugeFonts.accentFont : (useTitle ? GaugeFonts.titleFont : GaugeFonts.labelFont));
        return p;
    }

    public static Paint newLabelPaint(BaseGaugeView gaugeView, int color, int mask) {
        return makeMonoPaint(gaugeView, color, mask);
    }

    public static float placeBadge(BaseGaugeView view, float x, float y, float available, float targetPx, int shrinkMask) {
        return fitLabel(view, x, y, available, targetPx, shrinkMask);
    }

    /**
     * True when both views have the same runtime class and the same positive unit, taking posUnit
     * when set and unit otherwise.
     */
    public final boolean testSameClass(BaseGaugeView old) {
        if (old.getClass().equals(this.getClass())) {
            GaugeSpec oldSpec = old.spec;
            String oldPosUnit = oldSpec.posUnit;
            if (Objects.equals(oldPosUnit == null ? oldSpec.unit : oldPosUnit, this.spec.posUnit != null ? this.spec.posUnit : this.spec.unit)) {
                return true;
            }
        }

        return false;
    }

}
