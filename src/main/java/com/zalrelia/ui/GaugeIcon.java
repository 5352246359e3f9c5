/*
 * Draws a one-color gauge glyph scaled to whatever bounds the drawable gets: a case outline with a
 * curved top, two pointer dials and a filled bar between them. Every coordinate is a fraction of
 * the bounds, and a single stroke width taken from the height sets both line thickness and the
 * inset that keeps strokes inside the bounds.
 */
package com.zalrelia.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/** Icon drawable: a case outline with two dials and a center bar, drawn in one color. */
public final class GaugeIcon extends Drawable {
    public final int color;
    public final int intrinsicWidth;
    public final int intrinsicHeight;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    private int alpha = 255;

    public GaugeIcon(int color, int width, int height) {
        this.color = color;
        this.intrinsicWidth = width;
        this.intrinsicHeight = height;
    }

    @Override
    public void draw(Canvas c) {
        final Rect b = getBounds();
        final float w = b.width();
        final float h = b.height();
        final float ox = b.left;
        final float oy = b.top;
        // Stroke width is 8.5% of the height, so a 48 px bound gives about 4 px, and the outline
        // is inset by that same amount.
        final float s = h * 0.085f;
        paint.setColor(color);
        // The color's own alpha is scaled by the drawable alpha, so a color alpha of 128 with
        // setAlpha(128) draws at 64.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(s);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // case outline: straight sides under a curved top
        path.reset();
        path.moveTo(ox + s, oy + h - s);
        path.lineTo(ox + s, oy + h * 0.45f);
        // The control point lies above the top edge, and the curve's apex lands 0.165·h below the
        // top (0.25·0.45 + 0.5·(−0.12) + 0.25·0.45).
        path.quadTo(ox + w / 2f, oy - h * 0.12f, ox + w - s, oy + h * 0.45f);
        path.lineTo(ox + w - s, oy + h - s);
        path.close();
        c.drawPath(path, paint);
        // two dials, each a circle with a pointer at the given angle
        final float dr = h * 0.25f;
        final float cyDial = oy + h * 0.58f;
        for (d.b_2 dial : (List<d.b_2>) e.r_2.o0(new d.b_2[]{
                new d.b_2(ox + w * 0.3f, -40.0),
                new d.b_2(ox + w * 0.7f, 30.0)})) {
            final float cx = ((Number) dial.a).floatValue();
            final double deg = ((Number) dial.b).doubleValue();
            paint.setStrokeWidth(s * 0.85f);
            c.drawCircle(cx, cyDial, dr, paint);
            // Subtracting 90 makes 0° point straight up, so −40 leans left and 30 leans right. The
            // pointer reaches 80% of the dial radius.
            final double a = Math.toRadians(deg - 90);
            paint.setStrokeWidth(s);
            c.drawLine(cx, cyDial,
                    cx + (float) (Math.cos(a) * (dr * 0.8f)),
                    cyDial + (float) (Math.sin(a) * (dr * 0.8f)), paint);
        }
        // center bar
        paint.setStyle(Paint.Style.FILL);
        c.drawRoundRect(ox + w * 0.455f, oy + h * 0.50f,
                ox + w * 0.545f, oy + h * 0.74f, s * 0.5f, s * 0.5f, paint);
    }

    @Override public void setAlpha(int a) { alpha = a; paint.setAlpha(a); }
    @Override public void setColorFilter(ColorFilter cf) { paint.setColorFilter(cf); }
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    @Override public int getIntrinsicWidth() { return intrinsicWidth; }
    @Override public int getIntrinsicHeight() { return intrinsicHeight; }
}
