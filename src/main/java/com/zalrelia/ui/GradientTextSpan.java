/*
 * Replaces a run of text with the same characters drawn 1.25 times larger in GaugeFonts.unitFont
 * and filled by a vertical linear gradient through colors. getSize and draw both build their paint
 * with makePaint, so the width reported for layout and the glyphs actually drawn use the same face
 * and size. The gradient is fitted to the glyph bounds of the run, so the first colour lands on
 * the tallest glyph top and the last on the lowest glyph bottom.
 */
package com.zalrelia.ui;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

import kotlin.jvm.internal.Intrinsics;

public final class GradientTextSpan extends ReplacementSpan {
    public final int[] colors;
    public final float sizeScale;

    public GradientTextSpan(int[] iArr) {
        this.colors = iArr;
        this.sizeScale = 1.25f;
    }

    /**
     * Works on a copy, so the host text's paint is left unchanged; style 3 in Typeface.create is
     * Typeface.BOLD_ITALIC, and fake bold is turned off on top of it.
     */
    public final Paint makePaint(Paint paint) {
        Paint paint2 = new Paint(paint);
        paint2.setTypeface(Typeface.create(GaugeFonts.unitFont, 3));
        paint2.setTextSize(paint.getTextSize() * this.sizeScale);
        paint2.setFakeBoldText(false);
        return paint2;
    }

    @Override // android.text.style.ReplacementSpan
    public final int getSize(Paint paint, CharSequence charSequence, int i, int i2, Paint.FontMetricsInt fontMetricsInt) {
        Intrinsics.checkNotNullParameter(paint, "paint");
        Intrinsics.checkNotNullParameter(charSequence, "text");
        Paint makePaint = makePaint(paint);
        // fontMetricsInt may be null when only the width is wanted; when given, it is overwritten
        // with the enlarged paint's metrics, so the line grows to fit the bigger glyphs.
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt fontMetricsInt2 = makePaint.getFontMetricsInt();
            fontMetricsInt.ascent = fontMetricsInt2.ascent;
            fontMetricsInt.descent = fontMetricsInt2.descent;
            fontMetricsInt.top = fontMetricsInt2.top;
            fontMetricsInt.bottom = fontMetricsInt2.bottom;
        }
        // Adds 12% of the scaled size as trailing room: a 20 px host paint gives 25 px text, so
        // measured width plus 3 px, truncated to int.
        return (int) ((makePaint.measureText(charSequence, i, i2) + (makePaint.getTextSize() * 0.12f)));
    }

    @Override // android.text.style.ReplacementSpan
    public final void draw(Canvas canvas, CharSequence charSequence, int i, int i2, float f, int i3, int i4, int i5, Paint paint) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        Intrinsics.checkNotNullParameter(charSequence, "text");
        Intrinsics.checkNotNullParameter(paint, "paint");
        Paint makePaint = makePaint(paint);
        Rect rect = new Rect();
        makePaint.getTextBounds(charSequence.toString(), i, i2, rect);
        // rect.top is negative (above the baseline), so the gradient runs from the baseline i4 up
        // to the glyph top and down to the glyph bottom; a null positions array spreads colors
        // evenly, and CLAMP repeats the end colours outside that span.
        makePaint.setShader(new LinearGradient(f, ((float) i4) + ((float) rect.top), f, ((float) i4) + ((float) rect.bottom), this.colors, (float[]) null, Shader.TileMode.CLAMP));
        canvas.drawText(charSequence, i, i2, f, (float) i4, makePaint);
    }
}
