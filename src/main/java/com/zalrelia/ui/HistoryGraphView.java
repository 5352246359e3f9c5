/*
 * Draws a scrolling line chart of recent values over a time window of 10 s by default and never
 * under 1 s. onValueChanged stamps each value with SystemClock uptime in a 2048-entry ring buffer.
 * updateLayout sizes the paints, places plotRect, and derives gridline values and labels from
 * getLo and getHi. onDraw draws the title, current value and unit, gridlines and limit lines, then
 * a filled trace of the samples inside the window, and keeps requesting frames while the newest
 * sample is still in view. inheritFrom copies the buffer from a replaced view of the same class,
 * so history survives a swap.
 */
package com.zalrelia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;

import app.tasks.FunctionAdapter;
import com.zalrelia.core.TuneUtil;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public final class HistoryGraphView extends BaseGaugeView {
    public final Path fillPath;
    public final Paint fillPaint;
    public String headline;
    public float leftInset;
    /**
     * Count of valid samples, capped at 2048; with writeIndex it marks which ring slots hold data.
     */
    public int historyCount;
    public final Paint limitPaint;
    public String[] gridLabels = new String[0];
    public final Paint axisPaint;
    /**
     * Visible span in ms; setWindowMs keeps it at 1000 or more and rebuilds windowLabel to match.
     */
    public long windowMs = 10_000;
    /**
     * Reused buffer that TuneUtil.formatFixed writes the current value into, so each frame draws
     * from chars rather than a new String.
     */
    public final char[] valueChars = new char[24];
    public final Paint dotHaloPaint;
    public final Paint unitPaint;
    /**
     * Slot i here and slot i of sampleTimes together form one sample.
     */
    public final float[] sampleValues = new float[2048];
    public final RectF plotRect = new RectF();
    public final Paint titlePaint;
    public final long[] sampleTimes = new long[2048];
    /**
     * Updated with the view size and inset in updateLayout and drawn first in onDraw, under
     * everything else.
     */
    public final GaugeBarRenderer dpConverter = new GaugeBarRenderer(new FunctionAdapter(1, this, HistoryGraphView.class, "dp", "dp(F)F", 15));
    public final Paint gridPaint;
    public final Paint tracePaint;
    public final Paint dotPaint;
    public double[] gridValues = new double[0];
    /**
     * Slot the next sample is written to; the newest sample sits one slot before it, wrapping to
     * 2047.
     */
    public int writeIndex;
    public float unitY;
    public float titleY;
    public String windowLabel;
    public final Path tracePath;
    public final Paint valuePaint;

    public HistoryGraphView(Context context) {
        super(context);
        Paint newLabelPaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 4);
        newLabelPaint.setLetterSpacing(0.08f);
        this.titlePaint = newLabelPaint;
        Paint newLabelPaint2 = BaseGaugeView.newLabelPaint(this, ThemePalette.tintMode, 2);
        newLabelPaint2.setTextAlign(Paint.Align.RIGHT);
        this.valuePaint = newLabelPaint2;
        Paint newLabelPaint3 = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 6);
        newLabelPaint3.setTextAlign(Paint.Align.RIGHT);
        this.unitPaint = newLabelPaint3;
        this.axisPaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 2);
        Paint paint = new Paint();
        paint.setColor(ThemePalette.borderColor);
        this.gridPaint = paint;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, used for the limit, trace, fill and dot paints.
        Paint paint2 = new Paint(1);
        paint2.setStyle(Paint.Style.STROKE);
        this.limitPaint = paint2;
        Paint paint3 = new Paint(1);
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setColor(ThemePalette.secondaryAlt);
        paint3.setStrokeJoin(Paint.Join.ROUND);
        paint3.setStrokeCap(Paint.Cap.ROUND);
        this.tracePaint = paint3;
        this.fillPaint = new Paint(1);
        this.dotPaint = new Paint(1);
        this.dotHaloPaint = new Paint(1);
        this.tracePath = new Path();
        this.fillPath = new Path();
        this.headline = "";
        // Matches the default windowMs of 10 000 ms; setWindowMs rewrites it whenever the window
        // changes.
        this.windowLabel = "-10 s";
    }

    @Override
    public final boolean inheritFrom(BaseGaugeView old) {
        Intrinsics.checkNotNullParameter(old, "old");
        // Only a HistoryGraphView that passes testSameClass hands over its history; otherwise
        // false is returned and this view keeps its own, empty buffer.
        if (old instanceof HistoryGraphView && testSameClass(old)) {
            HistoryGraphView previous = (HistoryGraphView) old;
            // All 2048 slots are copied along with writeIndex and historyCount, so the ring
            // positions stay consistent with each other.
            System.arraycopy(previous.sampleTimes, 0, this.sampleTimes, 0, 2048);
            System.arraycopy(previous.sampleValues, 0, this.sampleValues, 0, 2048);
            this.writeIndex = previous.writeIndex;
            this.historyCount = previous.historyCount;
            setWindowMs(previous.windowMs);
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * fractionOf gives 0 at the bottom of plotRect and 1 at the top: bottom 200, height 150 and
     * fraction 0.4 give y = 200 - 60 = 140.
     */
    public final float valueToY(double d) {
        RectF rectF = this.plotRect;
        return rectF.bottom - (((float) fractionOf(d)) * rectF.height());
    }

    @Override
    public final void onValueChanged(double d) {
        // Samples are kept in a ring buffer of 2048 entries
        long uptimeMillis = SystemClock.uptimeMillis();
        int i = this.writeIndex;
        this.sampleTimes[i] = uptimeMillis;
        this.sampleValues[i] = (float) d;
        // After slot 2047 the index wraps to 0 and starts overwriting the oldest samples, while
        // historyCount stays at 2048.
        this.writeIndex = (i + 1) % 2048;
        if (this.historyCount < 2048) {
            this.historyCount++;
        }
    }

    @Override
    public final void updateLayout() {
        int width = getWidth();
        int height = getHeight();
        // Without a real size there is nothing to lay out, and plotRect keeps zero width, which
        // makes onDraw return early.
        if (width == 0 || height == 0) {
            return;
        }
        GaugeSpec spec = getSpec();
        float f = this.density;
        float f2 = 14.0f * f;
        this.leftInset = f2;
        this.dpConverter.update(width, height, f2);
        this.titlePaint.setTextSize(11.5f * f);
        Paint paint = GaugeLabelUtils.iconPaint;
        String upperCase = spec.title.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        // The headline gets 62% of the width left inside both insets: width 400 px at density 2
        // gives (400 - 56) × 0.62 ≈ 213 px.
        this.headline = GaugeLabelUtils.fitText(upperCase, this.titlePaint, ((float) width - (this.leftInset * 2.0f)) * 0.62f, f * 7.5f);
        this.titleY = this.leftInset + (12.0f * f);
        this.valuePaint.setTextSize(24.0f * f);
        this.unitPaint.setTextSize(11.0f * f);
        this.unitY = this.leftInset + (f * 19.0f);
        this.axisPaint.setTextSize(9.5f * f);
        this.gridPaint.setStrokeWidth(Math.max(1.0f, f * 0.75f));
        Paint paint2 = this.limitPaint;
        paint2.setStrokeWidth(f * 1.25f);
        float f3 = 4.0f * f;
        // Dash and gap are both 4 dp long.
        paint2.setPathEffect(new DashPathEffect(new float[]{f3, f3}, 0.0f));
        this.tracePaint.setStrokeWidth(2.0f * f);
        float f4 = f2 + this.unitY;
        float f5 = width;
        float f6 = this.leftInset;
        // With fitLabel at 0 or less the plot starts 46 dp from the top; otherwise it starts 9 dp
        // below f4 (inset 14 dp plus unitY 33 dp), i.e. at 56 dp, pulled up to max(46 dp, height -
        // 62 dp) on short views, so a 100 dp view still starts at 46 dp.
        float f7 = BaseGaugeView.fitLabel(this, f5 - f6, f4, f5 - (2.0f * f6), 0.0f, 16) > 0.0f
                ? Math.min((9.0f * f) + f4, Math.max(46.0f * f, (height - (22.0f * f)) - (40.0f * f)))
                : 46.0f * f;
        float f9 = this.leftInset;
        // The 30 dp on the right holds the grid labels drawn past plotRect.right, and the 22 dp at
        // the bottom holds the time labels.
        this.plotRect.set(f9, f7, (f5 - f9) - (30.0f * f), height - (22.0f * f));
        RectF rectF = this.plotRect;
        // Keeps the RGB of secondaryAlt and swaps in alpha 0x5A at the top of the plot, fading to
        // 0x08 at its bottom.
        this.fillPaint.setShader(new LinearGradient(0.0f, rectF.top, 0.0f, rectF.bottom, (ThemePalette.secondaryAlt & 16777215) | 1509949440, (ThemePalette.secondaryAlt & 16777215) | 134217728, Shader.TileMode.CLAMP));
        // Gridlines start at the first multiple of niceTick at or above getLo and step up to
        // getHi; the 1e-6 slack keeps an end that is already a multiple from being lost to
        // rounding, so lo 0, hi 100 and tick 25 give 0, 25, 50, 75 and 100.
        double niceTick = TuneUtil.niceTick(getHi() - getLo(), 4);
        double lo = Math.ceil((getLo() / niceTick) - 1.0E-6d) * niceTick;
        // Math.max with 0 leaves both arrays empty rather than negative-sized when the count works
        // out below zero.
        int max = Math.max(0, ((int) Math.floor(((getHi() - lo) / niceTick) + 1.0E-6d)) + 1);
        int decimalPlaces = TuneUtil.decimalPlaces(niceTick);
        this.gridValues = new double[max];
        for (int i = 0; i < max; i++) {
            this.gridValues[i] = (i * niceTick) + lo;
        }
        this.gridLabels = new String[max];
        for (int i2 = 0; i2 < max; i2++) {
            this.gridLabels[i2] = formatValue(this.gridValues[i2], decimalPlaces);
        }
    }

    public final int getHistorySize() {
        return this.historyCount;
    }

    public final long getWindowMs() {
        return this.windowMs;
    }

    @Override
    public final void onMeasure(int i, int i2) {
        measureGauge(i, i2, 156.0f * this.density);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        // Its result is used at the end to ask for another frame when the history drawing has not
        // already done so.
        boolean animateStep = animateStep();
        // plotRect has zero width until updateLayout has run with a non-zero size.
        if (this.plotRect.width() <= 0.0f) {
            return;
        }
        GaugeSpec spec = getSpec();
        this.dpConverter.draw(canvas);
        GaugeLabelUtils.drawTitleWithIcon(canvas, this.headline, this.leftInset, this.titleY, this.titlePaint);
        Double value = getValue();
        GaugeView.Level levelOf = levelOf(value);
        float f = 0.0f;
        float f2 = 0.0f;
        // The value is right-aligned against the unit: the unit ends at the right inset, and the
        // value ends 4 dp to the left of the unit text.
        float width = getWidth() - this.leftInset;
        if (spec.unit.length() > 0) {
            canvas.drawText(spec.unit, width, this.unitY, this.unitPaint);
            width = (width - this.unitPaint.measureText(spec.unit)) - (4.0f * this.density);
        }
        int levelColor = value == null ? ThemePalette.secondaryMuted : BaseGaugeView.levelColor(levelOf, ThemePalette.tintMode);
        this.valuePaint.setColor(levelColor);
        if (value == null) {
            canvas.drawText("--", width, this.unitY, this.valuePaint);
        } else {
            double shownOut = getShownOut();
            // One decimal is forced when the spec has a vacUnit and the shown value is negative;
            // otherwise spec.decimals is used.
            int i = (getSpec().vacUnit != null && getShown() < 0.0d) ? 1 : spec.decimals;
            char[] cArr = this.valueChars;
            canvas.drawText(cArr, 0, TuneUtil.formatFixed(cArr, shownOut, i), width, this.unitY, this.valuePaint);
        }
        RectF rectF = this.plotRect;
        // Shifting each label down by 0.36 of its text size brings it near the middle of its
        // gridline.
        float textSize = this.axisPaint.getTextSize() * 0.36f;
        int length = this.gridValues.length;
        for (int i2 = 0; i2 < length; i2++) {
            float valueToY = valueToY(this.gridValues[i2]);
            canvas.drawLine(rectF.left, valueToY, rectF.right, valueToY, this.gridPaint);
            canvas.drawText(this.gridLabels[i2], rectF.right + (6.0f * this.density), valueToY + textSize, this.axisPaint);
        }
        this.limitPaint.setColor(ThemePalette.amberAccent);
        // Amber lines for warnLow and warnHigh, and the red line for redFrom, are drawn only
        // strictly between lo and hi, so a limit equal to either end is skipped.
        Number number = spec.warnLow;
        if (number != null) {
            double doubleValue = number.doubleValue();
            if (doubleValue > getLo() && doubleValue < getHi()) {
                float valueToY2 = valueToY(doubleValue);
                canvas.drawLine(rectF.left, valueToY2, rectF.right, valueToY2, this.limitPaint);
            }
        }
        Number number2 = spec.warnHigh;
        if (number2 != null) {
            double doubleValue2 = number2.doubleValue();
            if (doubleValue2 > getLo() && doubleValue2 < getHi()) {
                float valueToY3 = valueToY(doubleValue2);
                canvas.drawLine(rectF.left, valueToY3, rectF.right, valueToY3, this.limitPaint);
            }
        }
        this.limitPaint.setColor(ThemePalette.alertRed);
        Number number3 = spec.redFrom;
        if (number3 != null) {
            double doubleValue3 = number3.doubleValue();
            if (doubleValue3 > getLo() && doubleValue3 < getHi()) {
                float valueToY4 = valueToY(doubleValue3);
                canvas.drawLine(rectF.left, valueToY4, rectF.right, valueToY4, this.limitPaint);
            }
        }
        this.axisPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(this.windowLabel, rectF.left, getHeight() - (8.0f * this.density), this.axisPaint);
        this.axisPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("now", rectF.right, getHeight() - (8.0f * this.density), this.axisPaint);
        this.axisPaint.setTextAlign(Paint.Align.LEFT);
        boolean z = false;
        if (this.historyCount > 0) {
            long uptimeMillis = SystemClock.uptimeMillis();
            // The newest sample is one slot before writeIndex; adding 2048 keeps the index
            // non-negative when writeIndex is 0.
            long j = this.sampleTimes[((this.writeIndex + 2048) - 1) % 2048];
            // The later of now and the newest stamp becomes the right edge, so no sample's x
            // passes plotRect.right.
            long max = Math.max(uptimeMillis, j);
            long j2 = max - this.windowMs;
            // Walk back from the newest sample while samples are inside the time window
            int i3 = 0;
            // Counts older samples still inside the window, starting from the one before the
            // newest; with times 1000 to 5000 in slots 0 to 4, now 5000 and a 2000 ms window,
            // slots 3 and 2 qualify and slot 1 stops the loop, giving i4 = 3.
            while (i3 < this.historyCount - 1 && this.sampleTimes[(((this.writeIndex - 2) - i3) + 4096) % 2048] >= j2) {
                i3++;
            }
            int i4 = i3 + 1;
            // The fill closes toward 0 when the range spans zero, otherwise toward the range end
            // nearest zero: hi when the range is entirely at or below zero, lo when it is above.
            double hi = getLo() < 0.0d && getHi() > 0.0d ? 0.0d : getHi() <= 0.0d ? getHi() : getLo();
            float valueToY5 = valueToY(hi);
            Path path = this.tracePath;
            path.reset();
            Path path2 = this.fillPath;
            path2.reset();
            for (int i5 = 0; i5 < i4; i5++) {
                // Samples are walked oldest first, starting i4 slots before writeIndex, with 4096
                // added to keep the index positive before wrapping.
                int i6 = (((this.writeIndex - i4) + i5) + 4096) % 2048;
                // x is the right edge minus age over window times width, clamped to the left:
                // width 300, window 10 000 ms and age 2500 ms give right - 75.
                float max2 = Math.max(rectF.left, rectF.right - ((rectF.width() * ((float) (max - this.sampleTimes[i6]))) / ((float) this.windowMs)));
                f2 = valueToY(this.sampleValues[i6]);
                // The fill starts on the baseline at the first x, rises to the first point,
                // follows the trace, and is closed back down to the baseline at the last x.
                if (i5 == 0) {
                    path.moveTo(max2, f2);
                    path2.moveTo(max2, valueToY5);
                    path2.lineTo(max2, f2);
                } else {
                    path.lineTo(max2, f2);
                    path2.lineTo(max2, f2);
                }
                f = max2;
            }
            path2.lineTo(f, valueToY5);
            path2.close();
            canvas.save();
            // The clip keeps a trace whose values lie outside lo..hi from spilling past plotRect.
            canvas.clipRect(rectF);
            canvas.drawPath(path2, this.fillPaint);
            canvas.drawPath(path, this.tracePaint);
            canvas.restore();
            int secondaryMuted = value == null ? ThemePalette.secondaryMuted : BaseGaugeView.levelColor(levelOf, ThemePalette.secondaryAlt);
            this.dotHaloPaint.setColor(secondaryMuted);
            this.dotHaloPaint.setAlpha(70);
            this.dotPaint.setColor(secondaryMuted);
            // f and f2 end at the newest sample, so the halo and dot mark the latest value.
            canvas.drawCircle(f, f2, 6.0f * this.density, this.dotHaloPaint);
            canvas.drawCircle(f, f2, 3.0f * this.density, this.dotPaint);
            // Frames keep coming while the newest sample is younger than the window, so the trace
            // scrolls left; after that, redrawing depends on new values or animateStep.
            if (uptimeMillis - j < this.windowMs) {
                ViewInvalidation.invalidateAtFrameRate(this, uptimeMillis);
                z = true;
            }
        }
        // z stops a second frame request when the history branch already made one.
        if (animateStep && !z) {
            ViewInvalidation.invalidateAtFrameRate(this, SystemClock.uptimeMillis());
        }
    }

    public final void setWindowMs(long j) {
        // The window never drops below 1000 ms, and the label shows whole seconds, so 2500 gives
        // "-2 s".
        this.windowMs = Math.max(1000L, j);
        this.windowLabel = "-" + (this.windowMs / 1000) + " s";
        invalidate();
    }
}
