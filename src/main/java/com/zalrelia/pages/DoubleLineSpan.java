/*
 * A text span that takes a fixed width in the line and draws two short horizontal strokes in place
 * of its text. It keeps the paint's font metrics, so the line height doesn't change.
 */
package com.zalrelia.pages;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public final class DoubleLineSpan extends ReplacementSpan {
	public final int color;
	public final float strokeWidth;
	public final int width;
@Override public final int getSize(Paint n, CharSequence t, int s, int e, Paint.FontMetricsInt fm) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(n, "paint");
        // Filling fm from the paint makes the span report the same ascent and descent as plain
        // text.
        if (fm != null)
            n.getFontMetricsInt(fm);
        return this.width;
    }
@Override public final void draw(Canvas c, CharSequence t, int s, int e, float x, int top, int y, int b, Paint n) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "canvas");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(n, "paint");
		Paint paint = new Paint(1);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		// The strokes sit 30% of the text size above the baseline.
		float y2 = y - n.getTextSize() * 0.3f;
		int i = this.width;
		// Each dash is 32% of the width and the gap is 14%, so 78% of the width is drawn. With
		// width 100 at x 0, the dashes run 0–32 and 46–78.
		float dash = i * 0.32f;
		float gap = i * 0.14f;
		float x1 = x + dash;
		c.drawLine(x, y2, x1, y2, paint);
		c.drawLine(x1 + gap, y2, dash * 2 + x + gap, y2, paint);
	}
	public DoubleLineSpan(final int color, final int width, final float strokeWidth) {
		this.color = color;
		this.width = width;
		this.strokeWidth = strokeWidth;
	}
}
