/*
 * Draws a compact tile holding a gauge's title and one line with the current value and its unit.
 * updateLayout sizes both paints and fixes numBaseline from the view size. onDraw reads that
 * baseline and colours the value by its level. It also asks for another frame while animateStep
 * reports that an animation is still running.
 */
package com.zalrelia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/** Small short tile: the title and the value with its unit, nothing else. */
public final class MiniGaugeView extends GaugeBase {
    public final Paint valuePaint = BaseGaugeView.newLabelPaint(this, ThemePalette.tintMode, 2);
    public final Paint unitPaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 6);
    /**
     * Set by updateLayout and read by onDraw, so layout must run before the value lands in the
     * right place.
     */
    public float numBaseline;

    public MiniGaugeView(Context context) {
        super(context);
    }

    @Override
    public final float heightFor(int cellWidth) {
        // Fixed 52 dp whatever the cell width.
        return 52.0F * this.density;
    }

    @Override
    public float getDefaultWidth() {
        return 120.0F;
    }

    @Override
    public final void updateLayout() {
        if (!layoutTitle(10.0F, 9.5F)) {
            return;
        }
        GaugeSpec spec = getSpec();
        float density = this.density;
        // Value and unit share this baseline, one pad above the bottom edge.
        numBaseline = getHeight() - getPad();
        this.unitPaint.setTextSize(10.0F * density);
        float roomH = numBaseline - getTitleBase() - 3.0F * density;
        // Value text is capped at 20 dp and below that follows the free height; e.g. roomH 20 px
        // gives 20 / 0.74 ≈ 27 px.
        float fitSize = Math.min(20.0F * density, roomH / 0.74F);
        this.valuePaint.setTextSize(fitSize);
        float unitW = spec.unit.length() > 0 ? this.unitPaint.measureText(spec.unit) + 3.0F * density : 0.0F;
        float maxValueW = getWidth() - 2 * getPad() - unitW;
        float nat = maxValueWidth(this.valuePaint);
        // Too wide for the room left beside the unit, so the size shrinks in proportion; e.g. 200
        // px natural width into 150 px gives 0.75 × fitSize.
        if (nat > maxValueW) {
            this.valuePaint.setTextSize(fitSize * (maxValueW / nat));
        }
    }

    @Override
    public final void onDraw(Canvas c) {
        boolean animating = animateStep();
        // Before layout (width 0) nothing is drawn and no further frame is requested.
        if (getWidth() != 0) {
            GaugeSpec spec = getSpec();
            getChrome$app_release().draw(c);
            drawTitle(c);
            Double value = getValue();
            this.valuePaint.setColor(GaugeBase.pickValueColor(this, value, levelOf(value)));
            int len = formatValue(value);
            c.drawText(getNumBuf(), 0, len, getPad(), numBaseline, this.valuePaint);
            if (spec.unit.length() > 0) {
                // The unit starts 3 dp after the measured end of the value text.
                float x = getPad() + this.valuePaint.measureText(getNumBuf(), 0, len) + 3.0F * this.density;
                c.drawText(spec.unit, x, numBaseline, this.unitPaint);
            }
            if (animating) {
                postInvalidateOnAnimation();
            }
        }
    }
}
