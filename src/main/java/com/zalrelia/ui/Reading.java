/*
 * Draws a dyno report sheet in a fixed 1600 by 1000 design space, scaled to fit the view. The
 * sheet holds a header with optional artwork, a vehicle band, three stat cards and a legend for
 * the entries, a grid plot of each entry's power and torque curves, and a footer of test-condition
 * chips. The report data lives in public fields whose setters call invalidate, so the next onDraw
 * repaints from the current values. Every drawing helper resets one shared Paint before
 * configuring it. Extra paint state set after a helper call, such as a shader, cap or dash, is
 * only wiped by the next helper call. toX and toY map data onto the plot rectangle using the axis
 * limits that onDraw computes on each pass.
 */
package com.zalrelia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import com.zalrelia.R;
import com.zalrelia.core.EnginePoint;
import com.zalrelia.core.Run;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/** Virtual dyno report sheet drawn on a canvas. */
public final class Reading extends View {
    public static final int[] brightColors = {
            Color.parseColor("#FF8A1C"), Color.parseColor("#16A0DB"),
            Color.parseColor("#3DDC84"), Color.parseColor("#E22718")
    };
    public static final int[] deepColors = {
            Color.parseColor("#E8590C"), Color.parseColor("#1C64C8"),
            Color.parseColor("#12924F"), Color.parseColor("#C8102E")
    };

    public List entries = e.z.a;
    public String carTitle = "";
    public String details = "";
    public long whenMs = System.currentTimeMillis();
    public String sheetNo = "";
    /**
     * Chooses the torque unit for the second stat card and the right axis title: lb-ft when true,
     * N·m when false.
     */
    public boolean lbft = true;
    /**
     * Selects the light palette when true and the dark palette when false, through the colour
     * getters below and the background gradient in onDraw.
     */
    public boolean paper = true;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the header artwork, or null when decoding failed; onDraw then leaves the art slot
     * empty and the title starts at x = 40 + 0 + 18 = 58.
     */
    public final Bitmap artBitmap;

    public Reading(Context ctx) {
        super(ctx);
        Bitmap bitmap = null;
        // Any exception from decodeResource is swallowed, so a missing or broken drawable never
        // stops the view from being built.
        try {
            bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.art_base);
        } catch (Exception ignored) {
        }
        this.artBitmap = bitmap;
    }

    private int getBg() { return paper ? Color.WHITE : Color.parseColor("#14161A"); }
    private int getBand() { return Color.parseColor(paper ? "#F1F2F4" : "#1D2026"); }
    private int getPlot() { return paper ? Color.WHITE : Color.parseColor("#0A0B0D"); }
    private int getInk() { return Color.parseColor(paper ? "#121418" : "#F1F3F6"); }
    private int getDim() { return Color.parseColor(paper ? "#59616D" : "#9AA2AE"); }
    private int getFaint() { return Color.parseColor(paper ? "#8C939E" : "#69707B"); }
    private int getGrid() { return Color.parseColor(paper ? "#E7E9EC" : "#22262D"); }
    private int getGridMajor() { return Color.parseColor(paper ? "#CDD1D7" : "#30353E"); }
    private int getAxis() { return Color.parseColor(paper ? "#7E8590" : "#4A505B"); }
    private int getFrame() { return Color.parseColor(paper ? "#1B1E23" : "#2A2E35"); }

    /**
     * Resetting first keeps a shader, dash, cap or shadow set by an earlier step from leaking into
     * this fill.
     */
    public final void setFillColor(int color) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    public final void setStrokeStyle(float width, int color) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    /**
     * Returns the measured width of the text so callers can place the next item after it, as with
     * the stat card unit and the vehicle name.
     */
    public final float drawText(Canvas c, String text, float x, float y, float size, int color, Typeface font, Paint.Align align, float spacing) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setTypeface(font);
        paint.setTextAlign(align);
        paint.setLetterSpacing(spacing);
        c.drawText(text, x, y, paint);
        return paint.measureText(text);
    }

    public final float drawStyledText(Canvas c, String text, float x, float y, float size, int color, Typeface font, Paint.Align align, float spacing) {
        // A missing font or alignment falls back to the title font and left alignment.
        return drawText(c, text, x, y, size, color, font != null ? font : GaugeFonts.titleFont,
                align != null ? align : Paint.Align.LEFT, spacing);
    }

    /** Smallest grid step that splits the span into at most ten parts, else 250. */
    public static double niceStep(double span) {
        // Candidates pass when they cut the span into ten parts or fewer; for example a span of
        // 330 gives 13.2 parts at step 25 and 6.6 at step 50. A span over 2000 fails every
        // candidate and falls through to 250.
        for (Object o : e.o.n0(new Double[]{25.0, 50.0, 100.0, 200.0})) {
            double step = ((Number) o).doubleValue();
            if (span / step <= 10.0) {
                return step;
            }
        }
        return 250.0;
    }

    /** Maps an rpm value onto the plot's horizontal range. */
    public static final float toX(double rpmMin, double rpmMax, double rpm) {
        // For rpmMin 2000, rpmMax 7000 and rpm 4500 the result is 110 + 0.5 × 1380 = 800. onDraw
        // keeps rpmMax at least 1000 above rpmMin, so the divisor is never zero there.
        return (float) (110.0 + (rpm - rpmMin) / (rpmMax - rpmMin) * 1380.0);
    }

    /** Maps a power or torque value onto the plot's vertical range. */
    public static final float toY(double yMax, double v) {
        // The value 0 lands on the plot bottom at 812, and yMax lands on the top at 352; v = 200
        // with yMax = 400 gives 812 − 230 = 582.
        return (float) (812.0 - (v / yMax) * 460.0);
    }

    /**
     * The circle is filled with the background before its ring is stroked, so the curve under the
     * point is hidden. The label pill is sized from the accent-font width at size 18 plus 16
     * padding and sits 18 to 44 units above the point.
     */
    public final void drawMarker(Canvas c, float cx, float cy, int color, String label) {
        setFillColor(getBg());
        c.drawCircle(cx, cy, 9, paint);
        setStrokeStyle(4, color);
        c.drawCircle(cx, cy, 9, paint);
        paint.reset();
        paint.setTextSize(18);
        paint.setTypeface(GaugeFonts.accentFont);
        float w = paint.measureText(label) + 16;
        setFillColor(color);
        c.drawRoundRect(cx - w / 2, cy - 44, cx + w / 2, cy - 18, 6, 6, paint);
        drawStyledText(c, label, cx, cy - 24, 18, Color.WHITE, GaugeFonts.accentFont, Paint.Align.CENTER, 0);
    }

    /**
     * Every card sits in the fixed band from y 206 to 306, with a 7-unit colour strip on its left
     * edge. The unit text starts 8 units after the measured value width. It is drawn in the bar
     * colour, except when the bar is the faint colour, as on the crank power card, where it uses
     * the dim colour instead.
     */
    public final void drawStatCard(Canvas c, float x, float w, String title, String value, String unit, String sub, int bar) {
        setFillColor(getBand());
        float top = 206, h = 100, r = 12;
        c.drawRoundRect(x, top, x + w, top + h, r, r, paint);
        setFillColor(bar);
        c.drawRoundRect(x, top, x + 7, top + h, 4, 4, paint);
        float pad = 24;
        drawStyledText(c, title, x + pad, top + 30, 15, getDim(), GaugeFonts.unitFont, null, 0.12f);
        float valEnd = x + pad + drawStyledText(c, value, x + pad, top + 84, 50, getInk(), GaugeFonts.accentFont, null, 0);
        drawStyledText(c, unit, valEnd + 8, top + 84, 22, bar == getFaint() ? getDim() : bar, GaugeFonts.unitFont, null, 0);
        drawStyledText(c, sub, x + w - 16, top + 30, 17, getDim(), GaugeFonts.labelFont, Paint.Align.RIGHT, 0);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height, the height follows the sheet's 16:10 ratio; for example a width
        // of 800 gives 500.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (width * 1000.0f / 1600.0f);
        setMeasuredDimension(width, height);
    }

    @Override
    public final void onDraw(Canvas c) {
        // Uniform scaling with centring letterboxes the sheet. A 1200 by 1000 view gives scale
        // 0.75, a 1200 by 750 drawing and a vertical offset of 125.
        float scale = Math.min((float) getWidth() / 1600.0f, (float) getHeight() / 1000.0f);
        c.save();
        c.translate((getWidth() - 1600.0f * scale) / 2.0f, (getHeight() - 1000.0f * scale) / 2.0f);
        c.scale(scale, scale);

        setFillColor(getBg());
        // The dark gradient is set after setFillColor because that call resets the paint. It is
        // cleared again right after the background, before the frame strokes.
        if (!paper) {
            paint.setShader(new LinearGradient(0, 0, 0, 1000, Color.parseColor("#16181C"), Color.parseColor("#0C0D10"), Shader.TileMode.CLAMP));
        }
        c.drawRect(0, 0, 1600, 1000, paint);
        paint.setShader(null);
        setStrokeStyle(3, getFrame());
        c.drawRect(18, 18, 1582, 982, paint);
        setStrokeStyle(1, getFrame());
        c.drawRect(25, 25, 1575, 975, paint);

        Bitmap art = artBitmap;
        float artW = 0;
        if (art != null) {
            // The art is scaled to a fixed height of 76 with its aspect ratio kept; a 300 by 150
            // bitmap becomes 152 wide. It is clipped to rounded corners inside save and restore,
            // so the clip does not affect later drawing.
            artW = (float)art.getWidth() * 76.0f / (float)art.getHeight();
            RectF rect = new RectF(40, 38, 40 + artW, 114);
            c.save();
            Path p = new Path();
            p.addRoundRect(rect, 14, 14, Path.Direction.CW);
            c.clipPath(p);
            c.drawBitmap(art, null, rect, new Paint(Paint.FILTER_BITMAP_FLAG));
            c.restore();
        }
        
        float leftMargin = 40;
        float gap = 18;
        float titleX = leftMargin + artW + gap;
        drawStyledText(c, "Quillfield", titleX, 84, 48, getInk(), GaugeFonts.unitFont, null, 0);
        List bolds = e.o.n0(new Integer[]{
                Integer.valueOf(ThemeColors.infoBlue),
                Integer.valueOf(ThemeColors.deepBlue),
                Integer.valueOf(ThemeColors.dangerRed)});
        int bi = 0;
        for (Object o : bolds) {
            int color = ((Number) o).intValue();
            setFillColor(color);
            // Each stripe is 37 wide on a 40 pitch. The PERFORMANCE text below is offset by 3 × 40
            // + 12 to clear three stripes.
            c.drawRect(titleX + bi * 40, 96, titleX + (bi + 1) * 40 - 3, 103, paint);
            bi++;
        }
        drawStyledText(c, "PERFORMANCE", titleX + 3 * 40 + 12, 105, 17, getDim(), GaugeFonts.unitFont, null, 0.18f);
        drawText(c, "VIRTUAL DYNO REPORT", 1560, 64, 30, getInk(), GaugeFonts.unitFont, Paint.Align.RIGHT, 0.06f);
        String sheet = sheetNo;
        // When w.g_2.M holds for sheetNo, the sheet number is built from "QF-" and whenMs in
        // yyyyMMdd-HHmm form. Both date formats use Locale.US, so month names and digits do not
        // change with the device locale.
        drawStyledText(c, "Sheet " + (w.g_2.M(sheet) ? ("QF-" + new SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(new Date(whenMs))) : sheet) + "  \u00b7  " + new SimpleDateFormat("MMM d, yyyy \u00b7 h:mm a", Locale.US).format(new Date(whenMs)), 1560, 98, 20, getDim(), GaugeFonts.labelFont, Paint.Align.RIGHT, 0);
        setFillColor(getInk());
        c.drawRect(40, 128, 1560, 131, paint);
        setFillColor(getBand());
        c.drawRoundRect(40, 144, 1560, 192, 10, 10, paint);
        
        float x = 58;
        float avcW = drawStyledText(c, "VEHICLE", x, 176, 16, getDim(), GaugeFonts.unitFont, null, 0.15f);
        String car = carTitle;
        drawStyledText(c, w.g_2.M(car) ? "\u2014" : car, x + 16 + avcW, 177, 23, getInk(), GaugeFonts.titleFont, null, 0);
        
        List<TimedTask> entryList = entries;
        // top and sel below come from the same call on the same list, so the band label and the
        // stat cards describe one entry.
        TimedTask top = (TimedTask) e.q_2.H0(entryList);
        if (top != null) {
            String label = top.run.label;
            drawStyledText(c, label, 1542, 177, 21, getDim(), GaugeFonts.titleFont, Paint.Align.RIGHT, 0);
        }
        
        boolean l = lbft;
        TimedTask sel = (TimedTask) e.q_2.H0(entryList);
        if (sel != null) {
            Run run = sel.run;
            int accent = sel.color;
            EnginePoint pk = run.peakMassPoint();
            double loss = run.lossPct;
            EnginePoint pt = run.peakLossPoint();
            // Without lb-ft, peak torque is divided by 0.737562, the number of lb-ft in one N·m,
            // to give N·m; tv is NaN when there is no peak point. This conversion applies only to
            // the card, while the curves use torqueFn.
            double tv = pt != null ? (l ? pt.tq : pt.tq / 0.737562) : Double.NaN;
            drawStatCard(c, 40, 380, "MAX WHEEL POWER", pk != null ? String.format(Locale.US, "%.1f", pk.hp) : "--", "whp", pk != null ? String.format(Locale.US, "@ %,d rpm", (int)pk.rpm) : "", accent);
            drawStatCard(c, 436, 380, "MAX WHEEL TORQUE", pt != null ? String.format(Locale.US, "%.1f", tv) : "--", l ? "lb-ft" : "N\u00b7m", pt != null ? String.format(Locale.US, "@ %,d rpm", (int)pt.rpm) : "", accent);
            // Crank power divides wheel power by the share left after the loss; 200 whp with 15 %
            // loss gives 200 / 0.85 ≈ 235 hp. The loss sub-label is drawn even when there is no
            // peak.
            drawStatCard(c, 832, 300, "EST. CRANK POWER", pk != null ? String.format(Locale.US, "%.0f", pk.hp / (1.0 - loss / 100.0)) : "--", "hp", String.format(Locale.US, "%.0f %% loss", loss), getFaint());
            
            setFillColor(getBand());
            c.drawRoundRect(1152, 206, 1560, 306, 12, 12, paint);
            List<TimedTask> legendRuns = e.q_2.Y0(entryList, 4);
            // With two or fewer legend rows, the rows use a larger font and a 34-unit pitch
            // starting at y 244; otherwise they use a 23-unit pitch starting at y 234.
            boolean compact = legendRuns.size() <= 2;
            float lh = compact ? 34.0f : 23.0f;
            float ly = compact ? 244.0f : 234.0f;
            for (Object o : legendRuns) {
                TimedTask e = (TimedTask) o;
                int color = e.color;
                Run r = e.run;
                setStrokeStyle(6, color);
                paint.setStrokeCap(Paint.Cap.ROUND);
                c.drawLine(1168, ly - 7, 1198, ly - 7, paint);
                EnginePoint epk = r.peakMassPoint();
                String lbl = r.label;
                // Labels longer than 26 characters keep their first 25 and gain an ellipsis, so
                // they stay clear of the right-aligned hp figure.
                if (lbl.length() > 26) lbl = lbl.substring(0, 25) + "\u2026";
                drawStyledText(c, lbl, 1210, ly, compact ? 19 : 16, getInk(), GaugeFonts.titleFont, null, 0);
                if (epk != null) {
                    drawStyledText(c, String.format(Locale.US, "%.0f", epk.hp), 1546, ly, compact ? 19 : 16, getInk(), GaugeFonts.accentFont, Paint.Align.RIGHT, 0);
                }
                ly += lh;
            }
        } else {
            drawStyledText(c, "No runs", 40, 266, 30, getDim(), null, null, 0);
        }

        float plotL = 110;
        float plotR = 1490;
        float plotT = 352;
        float plotB = 812;
        setFillColor(getPlot());
        c.drawRect(plotL, plotT, plotR, plotB, paint);

        ArrayList<EnginePoint> allPoints = new ArrayList<>();
        for (TimedTask o : entryList) {
            e.w_2.x0(o.run.points, allPoints);
        }
        if (!allPoints.isEmpty()) {
            Iterator<EnginePoint> it = allPoints.iterator();
            if (!it.hasNext()) throw new java.util.NoSuchElementException();
            double minRpm = it.next().rpm;
            while (it.hasNext()) minRpm = Math.min(minRpm, it.next().rpm);
            // The rpm axis snaps outward to multiples of 500 and spans at least 1000. A minimum of
            // 2300 and a maximum of 6720 give 2000 to 7000.
            double xMin = Math.floor(minRpm / 500.0) * 500.0;
            double xMax = xMin + 1000.0;
            it = allPoints.iterator();
            if (!it.hasNext()) throw new java.util.NoSuchElementException();
            double maxRpm = it.next().rpm;
            while (it.hasNext()) maxRpm = Math.max(maxRpm, it.next().rpm);
            xMax = Math.max(xMax, Math.ceil(maxRpm / 500.0) * 500.0);
            
            // Torque values for both the axis maximum and the drawn curves come from this one
            // callback, so the scale and the curves always match.
            ViewPerfCallback torqueFn = new ViewPerfCallback(this, 0);
            it = allPoints.iterator();
            if (!it.hasNext()) throw new java.util.NoSuchElementException();
            double maxHp = it.next().hp;
            while (it.hasNext()) maxHp = Math.max(maxHp, it.next().hp);
            it = allPoints.iterator();
            if (!it.hasNext()) throw new java.util.NoSuchElementException();
            double maxTq = ((Number) torqueFn.invoke(it.next())).doubleValue();
            while (it.hasNext()) maxTq = Math.max(maxTq, ((Number) torqueFn.invoke(it.next())).doubleValue());
            
            // Ten percent headroom is added, then the total is rounded up to a whole step. Peaks
            // of 300 and 280 give 330, then step 50, then yMax 350. The spacing of the horizontal
            // lines is recomputed from that rounded 350, which again gives 50.
            double yMax = Math.max(maxHp, maxTq) * 1.1;
            double yStep = niceStep(yMax);
            yMax = Math.ceil(yMax / yStep) * yStep;
            double xStep = niceStep(yMax);

            // The 1e-6 tolerance keeps floating-point drift from dropping the top line. The zero
            // line is not drawn as a grid line because the axis frame covers it, but its label is
            // still drawn on both sides.
            for (double yv = 0.0; yv <= yMax + 1.0e-6; yv += xStep) {
                setStrokeStyle(1.5f, getGrid());
                if (yv > 0.0) c.drawLine((float)plotL, toY(yMax, yv), (float)plotR, toY(yMax, yv), paint);
                double mid = yv + xStep / 2.0;
                if (mid < yMax) {
                    setStrokeStyle(0.8f, getGrid());
                    c.drawLine((float)plotL, toY(yMax, mid), (float)plotR, toY(yMax, mid), paint);
                }
                drawStyledText(c, String.format(Locale.US, "%.0f", yv), (float)plotL - 14, toY(yMax, yv) + 7, 19, getDim(), GaugeFonts.boldFont, Paint.Align.RIGHT, 0);
                drawStyledText(c, String.format(Locale.US, "%.0f", yv), (float)plotR + 14, toY(yMax, yv) + 7, 19, getDim(), GaugeFonts.boldFont, Paint.Align.LEFT, 0);
            }
            
            // Spans over 3000 rpm use 500-rpm lines, all of them labelled. Narrower spans use
            // 250-rpm lines with labels only at multiples of 500. xMin is a multiple of 500, so
            // every step lands on a clean value and the modulo tests are exact.
            double vStep = (xMax - xMin) > 3000.0 ? 500.0 : 250.0;
            double rpm = xMin;
            while (rpm <= xMax + 1.0e-6) {
                boolean major = (rpm % 1000.0) == 0.0;
                setStrokeStyle(major ? 1.6f : 1.0f, major ? getGridMajor() : getGrid());
                c.drawLine(toX(xMin, xMax, rpm), (float)plotT, toX(xMin, xMax, rpm), (float)plotB, paint);
                if (major || (vStep == 250.0 && rpm % 500.0 == 0.0) || vStep == 500.0) {
                    drawStyledText(c, String.format(Locale.US, "%,d", (int)rpm), toX(xMin, xMax, rpm), (float)plotB + 26, 19, getDim(), GaugeFonts.boldFont, Paint.Align.CENTER, 0);
                }
                rpm += vStep;
            }
            
            setStrokeStyle(2, getAxis());
            c.drawRect((float)plotL, (float)plotT, (float)plotR, (float)plotB, paint);
            drawStyledText(c, "POWER (whp)", (float)plotL, (float)plotT - 14, 16, getDim(), GaugeFonts.unitFont, null, 0.12f);
            drawText(c, l ? "TORQUE (lb-ft)" : "TORQUE (N\u00b7m)", (float)plotR, (float)plotT - 14, 16, getDim(), GaugeFonts.unitFont, Paint.Align.RIGHT, 0.12f);
            drawText(c, "ENGINE SPEED (RPM)", 800, (float)plotB + 50, 16, getDim(), GaugeFonts.unitFont, Paint.Align.CENTER, 0.12f);
            
            List<TimedTask> snap = e.q_2.U0(entryList);
            for (Object o2 : snap) {
                TimedTask e = (TimedTask) o2;
                Run run = e.run;
                int color = e.color;
                List<EnginePoint> pts = run.points;
                // A run needs at least two points to form a path; runs with fewer points are
                // skipped.
                if (pts.size() >= 2) {
                    Path hp = new Path();
                    Path tq = new Path();
                    int idx = 0;
                    for (Object o3 : pts) {
                        EnginePoint pt = (EnginePoint) o3;
                        if (idx == 0) {
                            hp.moveTo(toX(xMin, xMax, pt.rpm), toY(yMax, pt.hp));
                            tq.moveTo(toX(xMin, xMax, pt.rpm), toY(yMax, ((Number) torqueFn.invoke(pt)).doubleValue()));
                        } else {
                            hp.lineTo(toX(xMin, xMax, pt.rpm), toY(yMax, pt.hp));
                            tq.lineTo(toX(xMin, xMax, pt.rpm), toY(yMax, ((Number) torqueFn.invoke(pt)).doubleValue()));
                        }
                        idx++;
                    }
                    setStrokeStyle(4.5f, color);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    // The glow only appears on the dark palette: a shadow at alpha 110 in the
                    // run's own colour. Because the paint is shared, the dash and shadow are
                    // cleared right after use so they do not reach the next run.
                    if (!paper) paint.setShadowLayer(8, 0, 0, Color.argb(110, Color.red(color), Color.green(color), Color.blue(color)));
                    c.drawPath(hp, paint);
                    // Torque is drawn over the same colour as power but dashed and thinner, which
                    // matches the Power and Torque key drawn below.
                    paint.setPathEffect(new DashPathEffect(new float[]{16, 10}, 0));
                    paint.setStrokeWidth(3.5f);
                    c.drawPath(tq, paint);
                    paint.setPathEffect(null);
                    paint.clearShadowLayer();
                }
            }
            
            setStrokeStyle(4, getInk());
            c.drawLine(670, 332, 706, 332, paint);
            drawStyledText(c, "Power", 716, 339, 19, getInk(), GaugeFonts.titleFont, null, 0);
            setStrokeStyle(3.5f, getInk());
            paint.setPathEffect(new DashPathEffect(new float[]{11, 7}, 0));
            c.drawLine(804, 332, 840, 332, paint);
            paint.setPathEffect(null);
            drawStyledText(c, "Torque", 850, 339, 19, getInk(), GaugeFonts.titleFont, null, 0);
            
            // Markers are drawn after every curve so they sit on top. They mark the selected
            // entry's peak power and the torque at its peak torque point, both placed through the
            // same mappings used for the curves.
            if (sel != null && sel.run != null) {
                EnginePoint pk = sel.run.peakMassPoint();
                if (pk != null) drawMarker(c, toX(xMin, xMax, pk.rpm), toY(yMax, pk.hp), sel.color, String.format(Locale.US, "%.1f", pk.hp));
            }
            if (sel != null && sel.run != null) {
                EnginePoint pk = sel.run.peakLossPoint();
                if (pk != null) drawMarker(c, toX(xMin, xMax, pk.rpm), toY(yMax, ((Number) torqueFn.invoke(pk)).doubleValue()), sel.color, String.format(Locale.US, "%.1f", torqueFn.invoke(pk)));
            }
        }

        setFillColor(getInk());
        c.drawRect(40, 872, 1560, 874, paint);
        ArrayList<Object> detailParts = new ArrayList<>();
        // details is passed to w.g_2.V with the " · " separator, and parts for which w.g_2.M holds
        // are dropped before the chips are laid out.
        for (Object str : w.g_2.V(details, new String[]{" \u00b7 "})) {
            if (!w.g_2.M((String) str)) detailParts.add(str);
        }
        drawStyledText(c, "TEST CONDITIONS", 40, 900, 15, getDim(), GaugeFonts.unitFont, null, 0.15f);
        
        // Condition chips wrap to a new row before passing x = 1140.
        Paint m = new Paint(Paint.ANTI_ALIAS_FLAG);
        m.setTextSize(19);
        m.setTypeface(GaugeFonts.titleFont);
        float tx = 40;
        float ty = 932;
        for (Object o : detailParts) {
            String str = (String) o;
            // Each chip advances by its text width plus 36. It is drawn 10 units narrower to leave
            // a gap, and the following rows sit 30 units lower.
            float bw = m.measureText(str) + 36;
            if (tx + bw > 1140) { tx = 40; ty += 30; }
            setFillColor(getBand());
            c.drawRoundRect(tx, ty - 22, tx + bw - 10, ty + 8, 8, 8, paint);
            drawStyledText(c, str, tx + 13, ty, 19, getInk(), GaugeFonts.titleFont, null, 0);
            tx += bw;
        }

        drawStyledText(c, "Estimated from logged engine data.", 1560, 902, 17, getFaint(), GaugeFonts.labelFont, Paint.Align.RIGHT, 0);
        drawStyledText(c, "Inertia-dyno style wheel figures, not a chassis dyno.", 1560, 926, 17, getFaint(), GaugeFonts.labelFont, Paint.Align.RIGHT, 0);
        drawText(c, "QUILLFIELD \u00b7 VIRTUAL DYNO", 1560, 954, 15, getDim(), GaugeFonts.unitFont, Paint.Align.RIGHT, 0.2f);
        // Restores the translate and scale set at the start of onDraw, so the canvas returns to
        // view coordinates.
        c.restore();
    }

    public final List<TimedTask> getEntries() {
        return entries;
    }

    /**
     * Every setter stores the value and calls invalidate, so a changed field only shows after the
     * next draw pass.
     */
    public final void setEntries(List<TimedTask> v) {
        entries = v;
        invalidate();
    }

    public final String getCarTitle() {
        return carTitle;
    }

    public final void setCarTitle(String v) {
        carTitle = v;
        invalidate();
    }

    public final String getDetails() {
        return details;
    }

    public final void setDetails(String v) {
        details = v;
        invalidate();
    }

    public final long getWhenMs() {
        return whenMs;
    }

    public final void setWhenMs(long v) {
        whenMs = v;
        invalidate();
    }

    public final String getSheetNo() {
        return sheetNo;
    }

    public final void setSheetNo(String v) {
        sheetNo = v;
        invalidate();
    }

    public final boolean getLbft() {
        return lbft;
    }

    public final void setLbft(boolean v) {
        lbft = v;
        invalidate();
    }

    public final boolean getPaper() {
        return paper;
    }

    public final void setPaper(boolean v) {
        paper = v;
        invalidate();
    }
}
