/*
 * Draws one gauge value as a large number sized to fill the cell. updateLayout sets the value size
 * up to 72 dp, limited by the room below the title, and shrinks it further if the widest value
 * plus the unit would overflow the width. onDraw steps the animation, draws the chrome and title,
 * colours the value by its level, puts the unit after the measured number and redraws while
 * animating.
 */
package com.zalrelia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Full-width gauge: the title over a huge value coloured by its warning level, with the unit
 * after it.
 */
public final class BigNumberGaugeView extends GaugeBase {
    public final Paint valuePaint = BaseGaugeView.newLabelPaint(this, ThemePalette.tintMode, 2);
    public final Paint unitPaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 6);
    public float numBaseline;

    public BigNumberGaugeView(Context context) {
        super(context);
    }

    @Override
    public final float heightFor(int cellWidth) {
        return 120.0F * this.density;
    }

    @Override
    public float getDefaultWidth() {
        return 320.0F;
    }

    @Override
    public final void updateLayout() {
        // When layoutTitle returns false, the rest of the layout is skipped and the text sizes
        // keep their last values.
        if (!layoutTitle(14.0F, 11.5F)) {
            return;
        }
        GaugeSpec spec = getSpec();
        float w = getWidth();
        float density = this.density;
        numBaseline = getHeight() - getPad();
        this.unitPaint.setTextSize(16.0F * density);
        float roomH = numBaseline - getTitleBase() - 6.0F * density;
        // For example, with density 2 and roomH 100 px, the size is min(144, 135.1) = 135.1 px.
        float fitSize = Math.min(72.0F * density, roomH / 0.74F);
        this.valuePaint.setTextSize(fitSize);
        float unitW = spec.unit.length() > 0 ? this.unitPaint.measureText(spec.unit) + 6.0F * density : 0.0F;
        float maxValueW = w - 2 * getPad() - unitW;
        float nat = maxValueWidth(this.valuePaint);
        if (nat > maxValueW) {
            // For example, a natural width of 300 px with 240 px of room scales the size by 0.8.
            this.valuePaint.setTextSize(fitSize * (maxValueW / nat));
        }
        GaugeBase.alignTitle(this);
    }

    @Override
    public final void onDraw(Canvas c) {
        boolean animating = animateStep();
        if (getWidth() != 0) {
            GaugeSpec spec = getSpec();
            getChrome$app_release().draw(c);
            drawTitle(c);
            Double value = getValue();
            this.valuePaint.setColor(GaugeBase.pickValueColor(this, value, levelOf(value)));
            int len = formatValue(value);
            c.drawText(getNumBuf(), 0, len, getPad(), numBaseline, this.valuePaint);
            if (spec.unit.length() > 0) {
                // This uses the same 6 dp gap after the number that unitW reserved in
                // updateLayout.
                float x = getPad() + this.valuePaint.measureText(getNumBuf(), 0, len) + 6.0F * this.density;
                c.drawText(spec.unit, x, numBaseline, this.unitPaint);
            }
            if (animating) {
                postInvalidateOnAnimation();
            }
        }
    }
}
