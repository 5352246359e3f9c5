/*
 * Draws a compact gauge that is 72 dp tall, showing a title, a status dot, the current value with
 * its unit, and a thin rounded bar. On that bar, a coloured segment runs between the origin and
 * the displayed value. updateLayout sizes the paints and stores the positions in fields, and
 * onDraw then reads those fields, so the layout must run before drawing. animateStep advances the
 * animation on every frame, and while it reports that animating continues, another frame is
 * requested.
 */
package com.zalrelia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public final class BarGaugeView extends GaugeBase {

    public final Paint valuePaint = BaseGaugeView.newLabelPaint(this, ThemePalette.tintMode, 2);
    public final Paint unitPaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 6);
    public final Paint dotPaint = new Paint(1);
    public final Paint barPaint = new Paint(1);
    public final Paint rangePaint = new Paint(1);
    public final RectF barRect = new RectF();
    public final RectF rangeRect = new RectF();
    public float numBaseline;
    public float indicatorX;
    public boolean indicatorVisible = true;

    public BarGaugeView(Context context) {
        super(context);
    }

    @Override
    public final float heightFor(int cellWidth) {
        return 72.0F * this.density;
    }

    @Override
    public float getDefaultWidth() {
        return 160.0F;
    }

    @Override
    public final void updateLayout() {
        // When the title layout reports failure, the method returns early and every position field
        // keeps its previous value.
        if (!(layoutTitle(12.0F, 10.0F))) {
            return;
        }
        GaugeSpec spec = getSpec();
        float w = getWidth();
        float h = getHeight();
        float pad = getPad();
        float density = this.density;
        // The bar is 2 dp tall, sits 7 dp above the bottom edge, and is inset by the padding on
        // both sides.
        barRect.set(pad, h - 9.0F * density, w - getPad(), h - 7.0F * density);
        this.unitPaint.setTextSize(11.0F * density);
        numBaseline = barRect.top - 7.0F * density;
        // The value text is capped at 28 dp and must fit the height between the title and the
        // value baseline; dividing by 0.74 gives, for example, a 27 px size for 20 px of room.
        float roomH = (numBaseline - getTitleBase()) - 5.0F * density;
        float fitSize = Math.min(28.0F * density, roomH / 0.74F);
        this.valuePaint.setTextSize(fitSize);
        String unitText = spec.unit;
        float unitW = unitText.length() > 0 ? this.unitPaint.measureText(unitText) + 4.0F * density : 0.0F;
        float maxValueW = w - (2 * getPad()) - unitW;
        float nat = maxValueWidth(this.valuePaint);
        // Shrinks the text in proportion when the widest value is too wide; for example, 125 px of
        // text against 100 px of room scales the size by 0.8.
        if (nat > maxValueW) {
            this.valuePaint.setTextSize(fitSize * (maxValueW / nat));
        }
        this.barPaint.setColor(ThemePalette.primaryDeep);
        // A result of zero is treated as no label, so the full width stays available.
        float countW = BaseGaugeView.fitLabel(this, (w - getPad()), getTitleBase(), (w - 2 * getPad()), 10.0F, 8);
        float iconRight = (w - getPad());
        if (countW > 0.0F) {
            iconRight -= 5.0F * density + countW;
        }
        // The dot is shown when there is no label, or when at least 24 dp remains for the title
        // after 12 dp is reserved for the dot.
        boolean showDot = countW == 0.0F || iconRight - getPad() - 12.0F * density >= 24.0F * density;
        indicatorVisible = showDot;
        indicatorX = iconRight - 3.0F * density;
        fitTitle(showDot ? iconRight - 12.0F * density : iconRight);
    }

    @Override
    public final void onDraw(Canvas c) {
        boolean animating = animateStep();
        if (getWidth() != 0) {
            GaugeSpec spec = getSpec();
            getChrome$app_release().draw(c);
            drawTitle(c);
            Double value = getValue();
            GaugeView.Level level = levelOf(value);
            // The dot uses the border colour when there is no value, secondaryAlt when the level
            // is NORMAL, and the level colour otherwise.
            int dotColor = value == null ? ThemePalette.borderColor
                    : (level == GaugeView.Level.NORMAL ? ThemePalette.secondaryAlt : BaseGaugeView.levelColor(level, 0));
            this.dotPaint.setColor(dotColor);
            if (indicatorVisible) {
                c.drawCircle(indicatorX, getTitleBase() - 3.5F * this.density, 3.0F * this.density, this.dotPaint);
            }
            int valueColor = GaugeBase.pickValueColor(this, value, level);
            this.valuePaint.setColor(valueColor);
            int len = formatValue(value);
            c.drawText(getNumBuf(), 0, len, getPad(), numBaseline, this.valuePaint);
            if (spec.unit.length() > 0) {
                String str = spec.unit;
                float pad = getPad();
                // The unit starts 4 dp after the measured width of the formatted value.
                c.drawText(str, 4.0F * this.density + (this.valuePaint.measureText(getNumBuf(), 0, len) + pad), numBaseline, this.unitPaint);
            }
            // Using half the bar height as the corner radius gives the bar fully round ends.
            float r = barRect.height() / 2.0F;
            c.drawRoundRect(barRect, r, r, this.barPaint);
            if (value != null) {
                float originX = barRect.left + barRect.width() * fractionOf(getOrigin());
                float shownX = barRect.left + barRect.width() * fractionOf(getShown());
                // Taking the min and max lets the segment grow to the left or right of the origin.
                rangeRect.set(Math.min(originX, shownX), barRect.top, Math.max(originX, shownX), barRect.bottom);
                this.rangePaint.setColor(BaseGaugeView.levelColor(level, ThemePalette.secondaryAlt));
                // Segments narrower than half a pixel are skipped.
                if (rangeRect.width() > 0.5F) {
                    c.drawRoundRect(rangeRect, r, r, this.rangePaint);
                }
            }
            if (animating) {
                postInvalidateOnAnimation();
            }
        }
    }
}
