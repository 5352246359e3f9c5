/*
 * Draws a panel from cached geometry. update fills in the bounds, corner radius, stroke width and
 * gradient shader from the view size and ThemePalette. draw paints only from those cached values
 * plus the marker stripes. update must therefore run before the first draw, and again after a size
 * or theme change: until then bounds is all zeros and fillPaint has no shader. Every length passes
 * through dimensions.b.
 */
package com.zalrelia.ui;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Rounded, gradient-filled panel with an outline and a three-colour stripe
 * marker along its top edge. The host sets the size via [update] and calls
 * [draw].
 */
public final class GaugeBarRenderer {
    public final q.e_2 dimensions;
    public final RectF bounds = new RectF();
    public float cornerRadius;

    public final Paint fillPaint = new Paint(1);
    public final Paint strokePaint;
    public float markerOffset;
    public final Paint markerPaint = new Paint(1);

    /**
     * Reused for each of the three stripes, so draw allocates no rectangles.
     */
    public final RectF markerRect = new RectF();

    public GaugeBarRenderer(p.l_2 dp) {
        this.dimensions = (q.e_2) dp;
        var stroke = new Paint(1);
        stroke.setStyle(Paint.Style.STROKE);
        // Set here and re-read in update, as are the fill colours; marker colours are re-read in
        // draw.
        stroke.setColor(ThemePalette.borderColor);
        this.strokePaint = stroke;
    }

    public final void draw(Canvas c) {
        var r = this.cornerRadius;
        c.drawRoundRect(this.bounds, r, r, this.fillPaint);
        c.drawRoundRect(this.bounds, r, r, this.strokePaint);

        // The three stripes sit side by side from markerOffset, each markerWidth wide and sharing
        // markerTop and markerBottom: with offset 20 and width 10 they cover 20–30, 30–40 and
        // 40–50.
        float markerWidth = ((Number) ((p.l_2) dimensions).b(10F)).floatValue();
        float markerTop = this.bounds.top + ((Number) ((p.l_2) dimensions).b(Float.valueOf(0.5F))).floatValue();
        float markerBottom = markerTop + ((Number) ((p.l_2) dimensions).b(Float.valueOf(3.0F))).floatValue();

        markerPaint.setColor(ThemePalette.blueAccent);
        markerRect.set(markerOffset, markerTop, markerOffset + markerWidth, markerBottom);
        c.drawRect(markerRect, markerPaint);

        markerPaint.setColor(ThemePalette.indigoAccent);
        markerRect.set(markerOffset + markerWidth, markerTop, markerOffset + 2 * markerWidth, markerBottom);
        c.drawRect(markerRect, markerPaint);

        markerPaint.setColor(ThemePalette.redAccent);
        markerRect.set(markerOffset + 2 * markerWidth, markerTop, markerOffset + 3 * markerWidth, markerBottom);
        c.drawRect(markerRect, markerPaint);
    }

    public final void update(int w, int h, float markerX) {
        this.markerOffset = markerX;

        // Insetting by half the stroke width keeps the outline inside the view, because Android
        // centres a stroke on the rectangle edge.
        float inset = ((Number) ((p.l_2) dimensions).b(Float.valueOf(0.5F))).floatValue();
        this.bounds.set(inset, inset, w - inset, h - inset);

        this.cornerRadius = ((Number) ((p.l_2) dimensions).b(Float.valueOf(14.0F))).floatValue();
        float strokeWidth = ((Number) ((p.l_2) dimensions).b(Float.valueOf(1.0F))).floatValue();
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.strokePaint.setColor(ThemePalette.borderColor);

        // Vertical gradient from surfaceColor at y 0 to primaryLight at y h, with CLAMP holding
        // the end colours outside that span; it is rebuilt on each update so a new height or theme
        // takes effect.
        var fillShader = new LinearGradient(0F, 0F, 0F, h, ThemePalette.surfaceColor, ThemePalette.primaryLight, Shader.TileMode.CLAMP);
        this.fillPaint.setShader(fillShader);
    }
}
