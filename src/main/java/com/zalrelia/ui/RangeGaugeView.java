/*
 * Draws a gauge, 112 dp tall by default, with an uppercase title, a status dot, a large value with
 * its unit, a divider, and MIN and MAX columns. The columns show the lowest and highest values
 * seen so far. onValueChanged tracks those peaks, and inheritFrom copies them from a replaced view
 * of the same class. updateLayout computes every text size and baseline into fields that onDraw
 * and drawRange read. When spec.vacUnit is set, negative values in the range columns are drawn as
 * magnitudes scaled by vacScale, with one decimal and an optional unit suffix.
 */
package com.zalrelia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;

import collections.ArrayLists;
import com.zalrelia.core.TuneUtil;
import math.MathUtils;
import app.tasks.FunctionAdapter;

import java.util.Iterator;
import java.util.Locale;

public final class RangeGaugeView extends BaseGaugeView {

    /**
     * Sizes and draws the gauge background, using a dp conversion bound to this view.
     */
    public final GaugeBarRenderer sizer;
    public final Paint labelPaint3;
    public final Paint bigValuePaint;
    public final Paint unitPaint;
    public final Paint rangeLabelPaint;
    public final Paint rangeValuePaint;
    public final Paint dividerPaint;
    public final Paint dotPaint;
    /**
     * A shared 24-char buffer that formatFixed writes into. It is reused by the big value and by
     * both range columns within each draw.
     */
    public final char[] numBuffer;
    /**
     * NaN means no value has been seen yet; the getters turn NaN into null.
     */
    public double peakHigh;
    public double peakLow;
    public String titleText;
    /**
     * The unit suffix drawn after negative low values, chosen in updateLayout from the space
     * available.
     */
    public String loLabel;
    public float padding;
    public float labelTop;
    public float valueBaseline;
    public float rangeLabelBaseline;
    public float barY;
    public float indicatorX;
    public boolean showDot;

    public RangeGaugeView(Context context) {
        super(context);
        this.sizer = new GaugeBarRenderer(new FunctionAdapter(1, this, RangeGaugeView.class, "dp", "dp(F)F", 14));
        Paint computedPaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 4);
        computedPaint.setLetterSpacing(0.08F);
        this.labelPaint3 = computedPaint;
        this.bigValuePaint = BaseGaugeView.newLabelPaint(this, ThemePalette.tintMode, 2);
        this.unitPaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 6);
        Paint paint5 = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 4);
        paint5.setLetterSpacing(0.1F);
        this.rangeLabelPaint = paint5;
        this.rangeValuePaint = BaseGaugeView.newLabelPaint(this, ThemePalette.tintMode, 2);
        Paint dividerPaint = new Paint();
        dividerPaint.setColor(ThemePalette.borderColor);
        this.dividerPaint = dividerPaint;
        this.dotPaint = new Paint(1);
        this.numBuffer = new char[24];
        this.peakHigh = Double.NaN;
        this.peakLow = Double.NaN;
        this.titleText = "";
        this.showDot = true;
        this.loLabel = "";
    }

    public final Double getPeakHigh() {
        Double valueOf = this.peakHigh;
        if (!Double.isNaN(valueOf.doubleValue())) {
            return valueOf;
        }
        return null;
    }

    public final Double getPeakLow() {
        Double valueOf = this.peakLow;
        if (!Double.isNaN(valueOf.doubleValue())) {
            return valueOf;
        }
        return null;
    }

    @Override
    public final void onMeasure(int i, int i2) {
        measureGauge(i, i2, 112.0F * this.density);
    }

    @Override
    public final void onValueChanged(double value) {
        // The NaN checks let the first value set both peaks; after that, each peak only widens.
        if (Double.isNaN(this.peakHigh) || value > this.peakHigh) {
            this.peakHigh = value;
        }
        if (Double.isNaN(this.peakLow) || value < this.peakLow) {
            this.peakLow = value;
        }
    }

    @Override
    public final boolean inheritFrom(BaseGaugeView old) {
        // Returns false, leaving the peaks untouched, unless the old view is the same class; on
        // success it copies both peaks and redraws.
        if (!(old instanceof RangeGaugeView) || !testSameClass(old)) {
            return false;
        }
        RangeGaugeView rangeGaugeView = (RangeGaugeView) old;
        this.peakHigh = rangeGaugeView.peakHigh;
        this.peakLow = rangeGaugeView.peakLow;
        invalidate();
        return true;
    }

    @Override
    public final void updateLayout() {
        int w = getWidth();
        int h = getHeight();
        if (w != 0 && h != 0) {
            GaugeSpec spec = getSpec();
            float density = this.density;
            this.padding = 14.0F * density;
            this.sizer.update(w, h, this.padding);
            // Scales text with the height relative to 112 dp, clamped to 0.75–1.8; for example,
            // 224 dp gives 2, which is clamped to 1.8.
            float scale = MathUtils.clamp(h / (112.0F * density), 0.75F, 1.8F);
            this.labelPaint3.setTextSize(11.5F * density);
            this.labelTop = (12.0F * density) + this.padding;
            // A result of zero is treated as no label.
            float count = BaseGaugeView.fitLabel(this, (w - this.padding), this.labelTop, (w - (2 * this.padding)), 0.0F, 24);
            float iconRight = (w - this.padding);
            if (count > 0.0F) {
                iconRight -= 6.0F * density + count;
            }
            // The dot is shown when there is no label, or when at least 28 dp remains after 11 dp
            // is reserved for the dot.
            boolean showDot = count == 0.0F || iconRight - this.padding - 11.0F * density >= 28.0F * density;
            this.showDot = showDot;
            this.indicatorX = iconRight - 4.0F * density;
            String str = "";
            float titleRoom = (showDot ? iconRight - 11.0F * density : iconRight) - this.padding;
            // At 6 dp of room or less, the title stays empty; otherwise the spec title is
            // uppercased with Locale.ROOT and fitted to the room.
            if (titleRoom > 6.0F * density) {
                Paint paint5 = GaugeLabelUtils.iconPaint;
                String upperCase = spec.title.toUpperCase(Locale.ROOT);
                str = GaugeLabelUtils.fitText(upperCase, this.labelPaint3, titleRoom, 7.0F * density);
            }
            this.titleText = str;
            this.unitPaint.setTextSize((14.0F * density) * scale);
            float totalW = (w - (2 * this.padding)) * 0.4F;
            // The unit text is limited to 40% of the content width; the check for a positive width
            // keeps the scaling from dividing by zero.
            if (measureLabels(this.unitPaint) > totalW && measureLabels(this.unitPaint) > 0.0F) {
                this.unitPaint.setTextSize(this.unitPaint.getTextSize() * (totalW / measureLabels(this.unitPaint)));
            }
            // Range text scales with the content width relative to 130 dp, within 0.55–1.0; for
            // example, 104 dp gives 0.8, so labels are 7.6 dp and values 10 dp.
            float scale65 = MathUtils.clamp((w - (2 * this.padding)) / (130.0F * density), 0.55F, 1.0F);
            this.rangeLabelPaint.setTextSize((9.5F * density) * scale65);
            this.rangeValuePaint.setTextSize((12.5F * density) * scale65);
            // Each column is half the content width: MIN starts at the padding and MAX at the
            // horizontal centre.
            float colWidth = (w - (2 * this.padding)) / 2.0F;
            double valueVal = spec.max;
            double vacScale = spec.vacScale;
            double loVal = spec.min;
            // The range values are sized for the wider of the formatted max and min.
            float valueW = Math.max(this.rangeValuePaint.measureText(TuneUtil.formatFixedString(valueVal, spec.decimals)), this.rangeValuePaint.measureText(TuneUtil.formatFixedString(loVal, spec.decimals)));
            this.loLabel = "";
            String vac = spec.vacUnit;
            if (vac != null && getLo() < 0.0) {
                float loW = this.rangeValuePaint.measureText(TuneUtil.formatFixedString(-getLo() * vacScale, 1));
                // The room for a value is the column width minus the wider of the MIN and MAX
                // labels, the 6 dp gap after the label, and a 4 dp margin.
                float usedW = colWidth - Math.max(this.rangeLabelPaint.measureText("MIN"), this.rangeLabelPaint.measureText("MAX")) - 6.0F * density - 4.0F * density;
                // Longest unit suffix that still fits next to the low value.
                Iterable fixedValues = ArrayLists.listOf(new String[]{" " + vac, vac, ""});
                Iterator it = fixedValues.iterator();
                String found = null;
                while (it.hasNext()) {
                    String next = (String) it.next();
                    if (loW + this.rangeValuePaint.measureText(next) <= usedW) {
                        found = next;
                        break;
                    }
                }
                String str2 = found;
                // When even the bare number is wider than usedW, no suffix fits and the loop
                // leaves found null.
                if (str2 == null) {
                    str2 = "";
                }
                this.loLabel = str2;
                valueW = Math.max(valueW, loW + this.rangeValuePaint.measureText(str2));
            }
            float usedW2 = colWidth - Math.max(this.rangeLabelPaint.measureText("MIN"), this.rangeLabelPaint.measureText("MAX")) - 6.0F * density - 4.0F * density;
            if (valueW > usedW2 && usedW2 > 0.0F) {
                // Range values shrink in proportion to fit, but never below 6.5 dp.
                this.rangeValuePaint.setTextSize(Math.max(6.5F * density, this.rangeValuePaint.getTextSize() * usedW2 / valueW));
            }
            // Rows are laid out upward from the bottom: range labels 12 dp above the bottom, the
            // divider 17 dp above them, and the big value baseline 9 dp times scale above the
            // divider.
            float bottom = h - 12.0F * density;
            this.rangeLabelBaseline = bottom;
            this.barY = bottom - 17.0F * density;
            this.valueBaseline = this.barY - 9.0F * density * scale;
            float roomH = this.valueBaseline - this.labelTop - 6.0F * density;
            float fitSize = 44.0F * density * scale;
            this.bigValuePaint.setTextSize(fitSize);
            float maxW = Math.max(this.bigValuePaint.measureText(TuneUtil.formatFixedString(spec.max, spec.decimals)), this.bigValuePaint.measureText(TuneUtil.formatFixedString(loVal, spec.decimals)));
            if (spec.vacUnit != null && getLo() < 0.0) {
                maxW = Math.max(maxW, this.bigValuePaint.measureText(TuneUtil.formatFixedString(-getLo() * vacScale, 1)));
            }
            // The width left for the big value is the content width minus the unit and an 8 dp
            // gap.
            float maxRoom = ((w - (2 * this.padding)) - measureLabels(this.unitPaint)) - (8.0F * density);
            float base = fitSize;
            if (maxW > maxRoom) {
                base = fitSize * (maxRoom / maxW);
            }
            // The width-fitted size is also capped by height, so 0.74 of the size fits between the
            // title and the value baseline.
            this.bigValuePaint.setTextSize(Math.min(base, roomH / 0.74F));
        }
    }

    @Override
    public final void onDraw(Canvas c) {
        boolean animating = animateStep();
        if (getWidth() != 0) {
            GaugeSpec spec = getSpec();
            this.sizer.draw(c);
            Paint paint3 = GaugeLabelUtils.iconPaint;
            GaugeLabelUtils.drawTitleWithIcon(c, this.titleText, this.padding, this.labelTop, this.labelPaint3);
            Double value = getValue();
            GaugeView.Level level = levelOf(value);
            int dotColor = value == null ? ThemePalette.borderColor
                    : (level == GaugeView.Level.NORMAL ? ThemePalette.secondaryAlt : BaseGaugeView.levelColor(level, 0));
            this.dotPaint.setColor(dotColor);
            if (this.showDot) {
                c.drawCircle(this.indicatorX, this.labelTop - 4.0F * this.density, 4.0F * this.density, this.dotPaint);
            }
            // With no value, the big text is muted and shows "--"; otherwise it uses the level
            // colour, falling back to tintMode.
            this.bigValuePaint.setColor(value == null ? ThemePalette.secondaryMuted : BaseGaugeView.levelColor(level, ThemePalette.tintMode));
            float numWidth = 0.0F;
            if (value == null) {
                c.drawText("--", this.padding, this.valueBaseline, this.bigValuePaint);
                numWidth = this.bigValuePaint.measureText("--");
            } else {
                double shown = getShownOut();
                // When vacUnit is set and the shown value is negative, one decimal is used;
                // otherwise the spec's decimals apply.
                int fixedDecimals = (getSpec().vacUnit != null && getShown() < 0.0) ? 1 : spec.decimals;
                int len = TuneUtil.formatFixed(this.numBuffer, shown, fixedDecimals);
                c.drawText(this.numBuffer, 0, len, this.padding, this.valueBaseline, this.bigValuePaint);
                numWidth = this.bigValuePaint.measureText(this.numBuffer, 0, len);
            }
            if (spec.unit.length() > 0) {
                c.drawText(spec.unit, this.padding + numWidth + 6.0F * this.density, this.valueBaseline, this.unitPaint);
            }
            // The divider is at least one pixel thick, even on low-density screens.
            c.drawRect(this.padding, this.barY, getWidth() - this.padding, this.barY + Math.max(1.0F, 1.0F * this.density), this.dividerPaint);
            float x = this.padding;
            c.drawText("MIN", x, this.rangeLabelBaseline, this.rangeLabelPaint);
            // Each range value starts 6 dp after its label.
            drawRange(c, this.peakLow, this.rangeLabelPaint.measureText("MIN") + 6.0F * this.density + x);
            float x2 = getWidth() / 2.0F;
            c.drawText("MAX", x2, this.rangeLabelBaseline, this.rangeLabelPaint);
            drawRange(c, this.peakHigh, this.rangeLabelPaint.measureText("MAX") + 6.0F * this.density + x2);
            if (animating) {
                // While the animation continues, another invalidate is scheduled through
                // ViewInvalidation at frame rate.
                Handler handler = ViewInvalidation.mainHandler;
                ViewInvalidation.invalidateAtFrameRate(this, SystemClock.uptimeMillis());
            }
        }
    }

    public final void drawRange(Canvas c, double hiLo, float x) {
        // A NaN peak means nothing has been recorded yet, so a muted "--" is drawn.
        if (Double.isNaN(hiLo)) {
            this.rangeValuePaint.setColor(ThemePalette.secondaryMuted);
            c.drawText("--", x, this.rangeLabelBaseline, this.rangeValuePaint);
            return;
        }
        this.rangeValuePaint.setColor(BaseGaugeView.levelColor(levelOf(Double.valueOf(hiLo)), ThemePalette.tintMode));
        // The -1e-9 threshold treats tiny negative rounding as non-negative; for example, with a
        // vacScale of 2, -0.35 is drawn as 0.7 followed by loLabel.
        if (getSpec().vacUnit != null && hiLo < -1.0E-9d) {
            int len = TuneUtil.formatFixed(this.numBuffer, -hiLo * getSpec().vacScale, 1);
            c.drawText(this.numBuffer, 0, len, x, this.rangeLabelBaseline, this.rangeValuePaint);
            if (this.loLabel.length() > 0) {
                c.drawText(this.loLabel, x + this.rangeValuePaint.measureText(this.numBuffer, 0, len), this.rangeLabelBaseline, this.rangeValuePaint);
                return;
            }
            return;
        }
        int fixedDecimals = TuneUtil.formatFixed(this.numBuffer, hiLo, getSpec().decimals);
        c.drawText(this.numBuffer, 0, fixedDecimals, x, this.rangeLabelBaseline, this.rangeValuePaint);
    }
}
