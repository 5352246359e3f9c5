/*
 * Fits and draws gauge titles. fitText makes a title fit a width by shrinking the caller's paint,
 * then rewriting the title with each abbreviations pair in turn, then trimming characters.
 * measureWidth, used for every check, adds icon room for titles that isBlankTitle accepts.
 * drawTitleWithIcon draws those titles with the icon from drawGaugeIcon before the text, using the
 * same 1.75 text sizes of icon plus gap, so a title fitted here also fits when drawn.
 */
package com.zalrelia.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import d.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class GaugeLabelUtils {
    // Title words and the shorter forms tried, in order, when a title does not fit
    public static final List<Pair> abbreviations = e.o.n0(new Pair[]{
            new Pair("WIDEBAND AFR", ""),
            new Pair("INTAKE AIR TEMPERATURE", ""),
            new Pair("INTAKE AIR TEMP", ""),
            new Pair("COOLANT TEMPERATURE", "COOLANT"),
            new Pair("COOLANT TEMP", "COOLANT"),
            new Pair("BATTERY VOLTAGE", "BATTERY"),
            new Pair("ENGINE SPEED", ""),
            new Pair("VEHICLE SPEED", "SPEED"),
            new Pair("OIL TEMPERATURE", ""),
            new Pair("IGNITION ANGLE", "TIMING"),
            new Pair("INJECTOR DUTY", ""),
            new Pair("INJECTION TIME", ""),
            new Pair("TEMPERATURE", "TEMP"),
            new Pair("VOLTAGE", "VOLTS"),
            new Pair("PRESSURE", "PRESS"),
            new Pair("POSITION", "POS"),
            new Pair("CORRECTION", "CORR"),
            new Pair("THROTTLE", ""),
            new Pair("IGNITION", ""),
            new Pair("INJECTOR", ""),
            new Pair("CYLINDER", ""),
            new Pair("", ""),
            new Pair("MANIFOLD", ""),
            new Pair("", "")
    });
    /**
     * Scratch paint, path and rectangle shared by every drawGaugeIcon call; each is reconfigured
     * or reset on use, so drawing allocates nothing.
     */
    public static final Paint iconPaint = new Paint(1);
    public static final Path iconPath = new Path();
    public static final RectF iconRect = new RectF();

    // Makes the text fit the width: shrinks the paint down to the minimum size,
    // then applies abbreviations, and finally cuts characters off the end.
    public static String fitText(String str, Paint paint, float f, float f2) {
        // Takes the title, the caller's paint, a maximum width f and a minimum text size f2. The
        // paint's text size is changed in place and left at the size the result was last checked
        // with. A non-positive width or an empty title comes back unchanged.
        Intrinsics.checkNotNullParameter(paint, "paint");
        if (f <= 0.0f || str.length() == 0 || measureWidth(paint, str) <= f) {
            return str;
        }
        String str2 = str;
        float f3 = paint.getTextSize();
        // Size floor: f2, but at least 58% of the current size and never above it. Example: size
        // 20 with f2 10 gives a floor of 11.6.
        float fMax = Math.max(f2, 0.58f * f3);
        if (fMax > f3) {
            fMax = f3;
        }
        float fMax2 = f * f3;
        // Width grows about in proportion to size, so f * size / width is the size that makes the
        // text exactly f wide. Example: width 100 at size 20 with f 80 gives 16; a width of 200
        // would give 8, raised to the 11.6 floor.
        paint.setTextSize(Math.max(fMax, fMax2 / measureWidth(paint, str2)));
        if (measureWidth(paint, str2) <= f) {
            return str2;
        }
        Iterator<Pair> it = abbreviations.iterator();
        while (true) {
            if (!it.hasNext()) {
                // No pair made it fit, so characters are dropped until it does; a single remaining
                // character is returned even if still too wide.
                while (str2.length() > 1) {
                    String str3 = str2 + "";
                    if (!(measureWidth(paint, str3) > f)) {
                        break;
                    }
                    str2 = w.g_2.g0(w.g_2.E(1, str2)).toString();
                }
                return str2 + "";
            }
            Pair next = it.next();
            String strA = (String) next.first;
            String strB = (String) next.second;
            // Pairs apply cumulatively to the already rewritten text, in list order. Each match is
            // first tried at the original size, so an abbreviated title can come back unshrunk.
            if (w.g_2.B(str2, strA, false)) {
                str2 = w.g_2.e0(w.o.z(str2, strA, strB)).toString();
                paint.setTextSize(f3);
                if (measureWidth(paint, str2) <= f) {
                    return str2;
                }
                paint.setTextSize(Math.max(fMax, fMax2 / measureWidth(paint, str2)));
                if (measureWidth(paint, str2) <= f) {
                    return str2;
                }
            }
        }
    }

    // Text width plus the room taken by the icon, if the title gets one
    public static final float measureWidth(Paint paint, String str) {
        float fMeasureText = paint.measureText(str);
        return fMeasureText + (isBlankTitle(str) ? paint.getTextSize() * 1.75f : 0.0f);
    }

    public static boolean isBlankTitle(String str) {
        Intrinsics.checkNotNullParameter(str, "title");
        // Locale.ROOT keeps the upper-casing independent of the device language.
        String upperCase = str.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        return w.o.A(upperCase, "", false) || upperCase.equals("");
    }

    // Draws the icon in a square of the given size, laid out in units of size / 100
    public static void drawGaugeIcon(Canvas canvas, float f, float f2, float f3, int i) {
        // One unit is a hundredth of the square's side, so size 40 gives units of 0.4 px. The stem
        // is drawn 6.5 units wide with round caps; everything after it is 4.5 units wide with butt
        // caps.
        float f4 = f3 / 100.0f;
        Paint paint = iconPaint;
        paint.setColor(i);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeWidth(6.5f * f4);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float f5 = f + (44.0f * f4);
        float f6 = f2 + (16.0f * f4);
        float f7 = f2 + (58.0f * f4);
        canvas.drawLine(f5, f6, f5, f7, paint);
        paint.setStrokeCap(Paint.Cap.BUTT);
        float f8 = 4.5f * f4;
        paint.setStrokeWidth(f8);
        for (float f9 : new float[]{27.0f, 37.0f, 47.0f}) {
            float f10 = f2 + (f9 * f4);
            canvas.drawLine(f5, f10, f + (61.0f * f4), f10, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        float f11 = f2 + (61.0f * f4);
        canvas.drawCircle(f5, f11, f4 * 7.0f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(f8);
        Path path = iconPath;
        path.reset();
        path.moveTo(f + (12.0f * f4), f2 + (50.0f * f4));
        path.lineTo(f + (29.0f * f4), f2 + (56.0f * f4));
        path.lineTo(f + (27.0f * f4), f2 + (64.0f * f4));
        path.lineTo(f + (9.0f * f4), f7);
        path.close();
        canvas.drawPath(path, paint);
        canvas.drawLine(f + (29.0f * f4), f11, f + (33.0f * f4), f11, paint);
        path.reset();
        path.moveTo(f + (27.0f * f4), f2 + (62.0f * f4));
        path.lineTo(f + (27.0f * f4), f2 + (80.0f * f4));
        path.lineTo(f + (62.0f * f4), f2 + (80.0f * f4));
        path.lineTo(f + (86.0f * f4), f7);
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo(f + (57.0f * f4), f2 + (66.0f * f4));
        path.lineTo(f + (88.0f * f4), f2 + (55.0f * f4));
        path.lineTo(f + (92.0f * f4), f7);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        path.reset();
        path.moveTo(f + (89.0f * f4), f2 + (63.0f * f4));
        path.quadTo(f + (86.0f * f4), f2 + (70.0f * f4), f + (86.0f * f4), f2 + (73.0f * f4));
        iconRect.set(f + (85.5f * f4), f2 + (69.0f * f4), f + (92.5f * f4), f2 + (77.0f * f4));
        path.arcTo(iconRect, 180.0f, -180.0f);
        path.quadTo(f + (92.0f * f4), f2 + (70.0f * f4), f + (89.0f * f4), f2 + (63.0f * f4));
        path.close();
        canvas.drawPath(path, paint);
    }

    

    public static void drawTitleWithIcon(Canvas canvas, String str, float f, float f2, Paint paint) {
        Intrinsics.checkNotNullParameter(str, "text");
        Intrinsics.checkNotNullParameter(paint, "paint");
        if (!isBlankTitle(str)) {
            canvas.drawText(str, f, f2, paint);
            return;
        }
        // The icon side is 1.45 text sizes with a 0.3 gap, together the 1.75 that measureWidth
        // reserves. Example: size 20 gives a 29 px icon and a 6 px gap.
        float textSize = paint.getTextSize() * 1.45f;
        float textSize2 = paint.getTextSize() * 0.3f;
        float fMeasureText = paint.measureText(str);
        Paint.Align textAlign = paint.getTextAlign();
        float f3 = f;
        // The anchor x is resolved per alignment. Centred, icon plus gap plus text are centred on
        // x; right-aligned, the text ends at x with the icon before it; left-aligned, the icon
        // starts at x.
        if (textAlign == Paint.Align.CENTER) {
            f3 = f - (((textSize + textSize2) + fMeasureText) / 2.0f);
        } else if (textAlign == Paint.Align.RIGHT) {
            f3 = ((f - fMeasureText) - textSize2) - textSize;
        }
        // The icon top sits 0.86 icon sizes above the baseline, so 0.14 of the icon hangs below
        // it; a 29 px icon starts 24.9 px above.
        float f4 = f2 - (0.86f * textSize);
        drawGaugeIcon(canvas, f3, f4, textSize, paint.getColor());
        Paint.Align textAlign2 = paint.getTextAlign();
        // Text starts after icon and gap. Because the paint keeps its alignment, the x passed is
        // shifted to the text's centre or right end to match.
        float f5 = f3 + textSize + textSize2;
        float f6 = f5;
        if (textAlign2 == Paint.Align.CENTER) {
            f6 = f5 + (fMeasureText / 2.0f);
        } else if (textAlign2 == Paint.Align.RIGHT) {
            f6 = f;
        }
        canvas.drawText(str, f6, f2, paint);
    }
}
