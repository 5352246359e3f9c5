/*
 * Draws a gauge as a row of rounded segments under a title, with the minimum and maximum beneath
 * and the value in large text at the right. updateLayout computes every size, position and
 * per-segment colour into fields, and onDraw only reads them. onDraw lights the segments between
 * the origin and the shown value, giving partly covered end segments a partial alpha. Until an
 * updateLayout call gets past layoutTitle, segmentCount stays 0 and onDraw draws nothing.
 */
package com.zalrelia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import kotlin.jvm.internal.Intrinsics;

public final class SegmentedGaugeView extends GaugeBase {
    public String maxLabel;
    public String minLabel;
    public int segmentCount;
    public float segmentWidth;
    /**
     * Parallel arrays, one entry per segment, replaced together by updateLayout. onDraw indexes
     * them up to segmentCount, so they must be reallocated whenever that count changes.
     */
    public int[] segmentColors = new int[0];
    public int[] backgroundColors = new int[0];
    public float[] segmentLefts = new float[0];
    public float segmentTop;
    public float segmentBottom;
    public float leftEdge;
    public float rightEdge;
    public float bottomLine;
    public float titleBaseline;
    public float labelBaseline;
    public final Paint fillPaint = new Paint(1);
    public final Paint glowPaint = new Paint(1);
    public final Paint backgroundPaint = new Paint(1);
    public final Paint outlinePaint = new Paint(1);
    public final Paint valuePaint = BaseGaugeView.newLabelPaint(this, ThemePalette.tintMode, 2);
    public final Paint titlePaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 6);
    public final Paint labelPaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 2);
    public final RectF segmentRect = new RectF();

    @Override
    public final float heightFor(int width) {
        return 96.0f * this.density;
    }

    @Override
    public float getDefaultWidth() {
        return 320.0f;
    }

    {
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.valuePaint.setTextAlign(Paint.Align.RIGHT);
        this.titlePaint.setTextAlign(Paint.Align.RIGHT);
        this.titlePaint.setLetterSpacing(0.04f);
        this.minLabel = "";
        this.maxLabel = "";
    }

    public SegmentedGaugeView(Context context) {
        super(context);
    }

    @Override
    public final void updateLayout() {
        // When layoutTitle fails, every field keeps its previous layout.
        if (!layoutTitle(14.0f, 11.5f)) {
            return;
        }
        GaugeSpec spec = getSpec();
        float width = getWidth();
        float height = getHeight();
        float f = this.density;
        // fE scales sizes by height against the 96 dp default, with n.o.e given the bounds 0.75
        // and 1.6; at the default height it is 1.
        float fE = n.o.e(height / (96.0f * f), 0.75f, 1.6f);
        float f2 = 34.0f * f * fE;
        this.valuePaint.setTextSize(f2);
        float fMaxValueWidth = maxValueWidth(this.valuePaint);
        float f3 = (width - (getPad() * 2)) * 0.3f;
        Paint paint = this.valuePaint;
        // The widest value may use 30% of the inner width; if wider, the size shrinks in
        // proportion. Example: density 2 and fE 1 give 68 px, and with a 600 px inner width and a
        // 240 px widest value it becomes 68 * 180 / 240 = 51.
        float f4 = fMaxValueWidth > f3 ? f2 * (f3 / fMaxValueWidth) : f2;
        paint.setTextSize(f4);
        // At least 40 dp is reserved for the value column; the bar ends that far plus 14 dp before
        // the right padding.
        float fMax = Math.max(maxValueWidth(this.valuePaint), 40.0f * f);
        float f5 = f * 11.0f;
        this.titlePaint.setTextSize(f5);
        this.bottomLine = height - ((16.0f * f) * fE);
        this.titleBaseline = getTitleBase();
        float fFitLabel = BaseGaugeView.fitLabel(this, width - getPad(), getTitleBase(), width - (getPad() * 2), 0.0f, 24);
        // A positive fitLabel result moves the title down to just above the value text and narrows
        // it by that amount. Otherwise the title only leaves room for the unit drawn at the right.
        if (fFitLabel > 0.0f) {
            this.titleBaseline = (this.bottomLine - (this.valuePaint.getTextSize() * 0.74f)) - (5.0f * f);
            fitTitle(((width - getPad()) - fFitLabel) - (8.0f * f));
        } else {
            fitTitle((width - getPad()) - (spec.unit.length() > 0 ? this.titlePaint.measureText(spec.unit) + (8.0f * f) : 0.0f));
        }
        this.leftEdge = getPad();
        this.rightEdge = (width - getPad()) - fMax;
        this.rightEdge -= 14.0f * f;
        float f6 = 3.0f * f;
        // Segments are counted as 11 dp cells with 3 dp gaps, passed through n.o.f with 10 and 40,
        // then widened to fill the track exactly. Example: a 500 px track at density 2 gives (500
        // + 6) / 28 = 18 segments of (500 - 17 * 6) / 18 = 22.1 px.
        int iF = n.o.f((int) (((this.rightEdge - this.leftEdge) + f6) / (f5 + f6)), 10, 40);
        this.segmentCount = iF;
        this.segmentWidth = ((this.rightEdge - this.leftEdge) - (f6 * (iF - 1))) / iF;
        this.segmentTop = getTitleBase() + (12.0f * f * fE);
        this.segmentBottom = Math.min(this.bottomLine - (2.0f * f), this.segmentTop + (26.0f * f * fE));
        float[] fArr = new float[this.segmentCount];
        for (int i = 0; i < this.segmentCount; i++) {
            fArr[i] = this.leftEdge + (i * (this.segmentWidth + f6));
        }
        this.segmentLefts = fArr;
        this.segmentColors = new int[this.segmentCount];
        this.backgroundColors = new int[this.segmentCount];
        double min = spec.min;
        double max = spec.max;
        double d = max - min;
        int length = this.segmentCount;
        // Each segment is coloured by the value at its centre: alarm and warning
        // ranges first, otherwise a gradient along the bar.
        for (int i2 = 0; i2 < length; i2++) {
            int iBlendColor;
            // Centre value of segment i2; with range 0 to 100 and 20 segments, segment 0 is tested
            // at 2.5 and segment 19 at 97.5.
            double d2 = min + (((i2 + 0.5d) * d) / this.segmentCount);
            Double redFrom = spec.redFrom;
            // Precedence: at or above redFrom is red; otherwise above warnHigh or below warnLow is
            // amber. A null limit never matches.
            if (redFrom == null || !(d2 >= redFrom.doubleValue())) {
                Double warnHigh = spec.warnHigh;
                if (warnHigh == null || !(d2 > warnHigh.doubleValue())) {
                    Double warnLow = spec.warnLow;
                    if (warnLow == null || !(d2 < warnLow.doubleValue())) {
                        int i3 = ThemePalette.secondaryBright;
                        // Gradient weight runs from 0.45 at the first segment to 1.0 at the last;
                        // Math.max keeps a single segment from dividing by zero.
                        float f8 = (i2 * 0.55f) / Math.max(1, this.segmentCount - 1);
                        iBlendColor = ThemePalette.blendColor(i3, ThemePalette.secondaryAlt, 0.45f + f8);
                    } else {
                        iBlendColor = ThemePalette.amberAccent;
                    }
                } else {
                    iBlendColor = ThemePalette.amberAccent;
                }
            } else {
                iBlendColor = ThemePalette.alertRed;
            }
            this.segmentColors[i2] = iBlendColor;
            this.backgroundColors[i2] = ThemePalette.blendColor(ThemePalette.primaryDeep, iBlendColor, 0.16f);
        }
        this.outlinePaint.setColor(ThemePalette.borderColor);
        this.outlinePaint.setStrokeWidth(Math.max(1.0f, 0.75f * f));
        this.labelPaint.setTextSize(10.0f * f);
        this.labelBaseline = Math.min(height - (8.0f * f), this.segmentBottom + (15.0f * f));
        double dAbs = Math.abs(min - Math.round(min));
        int i4 = 0;
        // Whole-number limits are shown without decimals
        if (!(dAbs < 1.0E-9d && Math.abs(max - Math.round(max)) < 1.0E-9d)) {
            i4 = spec.decimals;
        }
        this.minLabel = formatValue(min, i4);
        this.maxLabel = formatValue(max, i4);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "");
        // animateStep is called before the empty check. Its result decides the repost at the end,
        // which an empty gauge skips.
        boolean zK = animateStep();
        if (this.segmentCount == 0) {
            return;
        }
        GaugeSpec spec = getSpec();
        getChrome$app_release().draw(canvas);
        drawTitle(canvas);
        if (spec.unit.length() > 0) {
            canvas.drawText(spec.unit, getWidth() - getPad(), this.titleBaseline, this.titlePaint);
        }
        Double value = getValue();
        GaugeView.Level levelD = levelOf(value);
        // Origin and shown value are in segment units. A null value makes both ends the origin, so
        // no segment lights.
        float fB = fractionOf(getOrigin()) * this.segmentCount;
        float fB2 = value == null ? fB : fractionOf(getShown()) * this.segmentCount;
        float fMin = Math.min(fB, fB2);
        float fMax = Math.max(fB, fB2);
        float fMin2 = Math.min(this.segmentWidth, this.segmentBottom - this.segmentTop) * 0.22f;
        float f = 2.5f * this.density;
        int i = this.segmentCount;
        for (int i2 = 0; i2 < i; i2++) {
            RectF rectF = this.segmentRect;
            rectF.set(this.segmentLefts[i2], this.segmentTop, this.segmentWidth + this.segmentLefts[i2], this.segmentBottom);
            // Share of this segment covered by the span between origin and value
            float fE = n.o.e(Math.min(fMax, i2 + 1.0f) - Math.max(fMin, i2), 0.0f, 1.0f);
            this.backgroundPaint.setColor(this.backgroundColors[i2]);
            canvas.drawRoundRect(rectF, fMin2, fMin2, this.backgroundPaint);
            if (fE > 0.01f) {
                // Coverage becomes fill alpha. Example: a span of 0 to 7.5 fully lights segments 0
                // to 6, gives segment 7 alpha 127 and glow alpha 35, and leaves segment 8 unlit.
                int i3 = (int) (fE * 255.0f);
                this.glowPaint.setColor(this.segmentColors[i2]);
                this.glowPaint.setAlpha((int) (i3 * 0.28f));
                // The glow rect grows 2.5 dp on each side and is shrunk back before the fill and
                // outline, which reuse it.
                rectF.inset(-f, -f);
                canvas.drawRoundRect(rectF, fMin2 + f, fMin2 + f, this.glowPaint);
                rectF.inset(f, f);
                this.fillPaint.setColor(this.segmentColors[i2]);
                this.fillPaint.setAlpha(i3);
                canvas.drawRoundRect(rectF, fMin2, fMin2, this.fillPaint);
            }
            canvas.drawRoundRect(rectF, fMin2, fMin2, this.outlinePaint);
        }
        this.labelPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(this.minLabel, this.leftEdge, this.labelBaseline, this.labelPaint);
        this.labelPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(this.maxLabel, this.rightEdge, this.labelBaseline, this.labelPaint);
        this.valuePaint.setColor(GaugeBase.pickValueColor(this, value, levelD));
        // Draws the first formatValue(value) characters of getNumBuf, right-aligned at the padding
        // on the bottom line.
        canvas.drawText(getNumBuf(), 0, formatValue(value), getWidth() - getPad(), this.bottomLine, this.valuePaint);
        if (zK) {
            postInvalidateOnAnimation();
        }
    }
}
