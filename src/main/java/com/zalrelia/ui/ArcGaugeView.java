/*
 * Draws a half-moon needle gauge with a flat-based bezel, amber and red range bands, a tick scale
 * with labels, an animated needle, and a numeric readout followed by the unit under the dial.
 * updateLayout does all the sizing work. It fits the radius to the view, builds the bezel, inner
 * outline and needle paths, and sets shaders and stroke widths. It also caches tick directions and
 * label positions from a new TickScale. onDraw only reads that cached state and draws nothing
 * while radius is still 0. valueToAngle turns values into angles, so range fractions 0 to 1 run
 * from 180 to 360 degrees, left over the top to the right.
 */
package com.zalrelia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

public final class ArcGaugeView extends GaugeBase {
    /**
     * Holds the "x1000 rpm" caption when the scale is in thousands, otherwise null, which makes
     * onDraw skip the caption; its baseline sits 0.3 radius above the centre.
     */
    public String unitLabel;
    public float unitBaseline;
    /**
     * Baseline shared by the numeric readout and the unit text after it.
     */
    public float valueBaseline;
    /**
     * Width of spec.unit in titlePaint2 and the 4dp gap before it, both 0 for an empty unit;
     * updateLayout reserves them when sizing the value text, and onDraw uses them to centre value
     * and unit as one group.
     */
    public float titleWidth;
    public float titleGap;
    /**
     * Dial centre and radius in view pixels; radius is 0 until updateLayout completes, and onDraw
     * returns early while it is.
     */
    public float centerX;
    public float centerY;
    public float radius;
    /**
     * Flag 1 is Paint's anti-alias flag, used for the paints created in this class; the two
     * gradient shaders are set in updateLayout.
     */
    public final Paint facePaint = new Paint(1);
    public final Paint glowPaint = new Paint(1);
    public final Paint rimPaint;
    public final Paint innerRimPaint;
    /**
     * Strokes the range bands; drawBand uses whatever colour is set, so onDraw sets colour and
     * alpha before each group of bands.
     */
    public final Paint arcPaint;
    public final Paint tickPaint;
    public final Paint scalePaint;
    public final Paint unitPaint;
    public final Paint valuePaint;
    public final Paint titlePaint2;
    public final Paint needleFillPaint;
    public final Paint needleStrokePaint;
    public final Paint shadowPaint;
    public final Paint hubPaint;
    public final Paint hubRimPaint;
    /**
     * bezelPath is the outer outline, arcPath the inner one at 0.955 radius, and needlePath the
     * needle in its own frame pointing along +x from the pivot.
     */
    public final Path bezelPath;
    public final Path arcPath;
    public final Path needlePath;
    /**
     * Scratch oval shared by buildCapPath, the inner rim and drawBand; each user must set it
     * before drawing with it.
     */
    public final RectF arcRect;
    public TickScale scale;
    /**
     * Unit direction for each entry of scale.ticks, in the same order, cached so onDraw needs no
     * trigonometry.
     */
    public float[] cosAngles;
    public float[] sinAngles;
    /**
     * Centre x and baseline y for each entry of scale.labels, in the same order.
     */
    public float[] labelX2;
    public float[] labelY2;

    public ArcGaugeView(Context context) {
        super(context);
        // The rim, inner rim, band, needle outline and hub rim paints stroke; the other paints
        // created here fill.
        Paint.Style style = Paint.Style.STROKE;
        Paint rim = new Paint(1);
        rim.setStyle(style);
        this.rimPaint = rim;
        Paint innerRim = new Paint(1);
        innerRim.setStyle(style);
        this.innerRimPaint = innerRim;
        Paint arc = new Paint(1);
        arc.setStyle(style);
        // BUTT caps end band arcs and tick lines exactly at their computed angles and radii
        // instead of extending them by half the stroke width.
        Paint.Cap cap = Paint.Cap.BUTT;
        arc.setStrokeCap(cap);
        this.arcPaint = arc;
        Paint tick = new Paint(1);
        tick.setStrokeCap(cap);
        this.tickPaint = tick;
        Paint scaleText = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryColor, 2);
        Paint.Align align = Paint.Align.CENTER;
        scaleText.setTextAlign(align);
        this.scalePaint = scaleText;
        Paint unitText = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 6);
        unitText.setTextAlign(align);
        unitText.setLetterSpacing(0.06f);
        this.unitPaint = unitText;
        this.valuePaint = BaseGaugeView.newLabelPaint(this, ThemePalette.tintMode, 2);
        this.titlePaint2 = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 6);
        this.needleFillPaint = new Paint(1);
        Paint needleStroke = new Paint(1);
        needleStroke.setStyle(style);
        needleStroke.setStrokeJoin(Paint.Join.ROUND);
        this.needleStrokePaint = needleStroke;
        Paint paint = new Paint(1);
        paint.setColor(Color.argb(110, 0, 0, 0));
        this.shadowPaint = paint;
        this.hubPaint = new Paint(1);
        Paint hubRim = new Paint(1);
        hubRim.setStyle(style);
        this.hubRimPaint = hubRim;
        this.bezelPath = new Path();
        this.arcPath = new Path();
        this.needlePath = new Path();
        this.arcRect = new RectF();
        new RectF();
        // The DEFAULT scale and empty arrays stand until the first layout; onDraw's radius check
        // keeps it from indexing them before then.
        this.scale = TickScale.DEFAULT;
        this.cosAngles = new float[0];
        this.sinAngles = new float[0];
        this.labelX2 = new float[0];
        this.labelY2 = new float[0];
    }

    // Builds the half-moon outline: a top semicircle closed by a flat bottom with rounded corners
    public final void buildCapPath(Path path, float r, float bottom) {
        path.reset();
        float cx = this.centerX;
        float cy = this.centerY;
        RectF rectF = this.arcRect;
        // Also overwrites the shared arcRect with the circle of radius r that arcTo follows.
        rectF.set(cx - r, cy - r, cx + r, cy + r);
        // Bottom corners are rounded with 6% of r; for r = 100 and bottom = centerY + 16, the
        // corner is 6 and the straight sides end at centerY + 10.
        float corner = 0.06f * r;
        float cornerTop = bottom - corner;
        path.moveTo(this.centerX - r, cornerTop);
        path.lineTo(this.centerX - r, this.centerY);
        // A 180-degree clockwise sweep from the left point passes the top at 270 degrees and ends
        // at the right point on centerY; forceMoveTo false joins it to the left side line.
        path.arcTo(rectF, 180.0f, 180.0f, false);
        path.lineTo(this.centerX + r, cornerTop);
        float right = this.centerX + r;
        // Each quadratic curve uses the square corner as its control point, rounding the join
        // between side and base.
        path.quadTo(right, bottom, right - corner, bottom);
        path.lineTo((this.centerX - r) + corner, bottom);
        float left = this.centerX - r;
        path.quadTo(left, bottom, left, cornerTop);
        path.close();
    }

    public final void drawBand(Canvas canvas, double from, double to) {
        // Draws on the current arcRect with the current arcPaint, so the caller sets the oval and
        // colour first.
        float startAngle = valueToAngle(from);
        float sweep = valueToAngle(to) - startAngle;
        // Skips bands whose end is not more than 0.01 degrees past the start, which covers empty
        // and reversed ranges.
        if (sweep > 0.01f) {
            Paint paint = this.arcPaint;
            canvas.drawArc(this.arcRect, startAngle, sweep, false, paint);
        }
    }

    @Override
    public final void updateLayout() {
        // If the base class cannot prepare a layout, the values cached by the previous layout stay
        // as they are.
        if (!GaugeBase.prepareLayout(this)) {
            return;
        }
        GaugeBase.alignTitle(this);
        GaugeSpec spec = getSpec();
        float width = getWidth();
        float height = getHeight();
        float titleBase = getTitleBase();
        float density = this.density;

        float top = 8.0f * density + titleBase;
        // The radius is the smaller of half the padded width and the height left after the top and
        // a 16dp margin, divided by the same factor heightFor uses. At density 1, width 300, pad
        // 10, height 400 and top 28 give min(140, 356 / 1.4708 ≈ 242), so width decides at 140.
        float dialRadius = Math.min((width - getPad() * 2.0f) / 2.0f, (height - top - 16.0f * density) / 1.4707999f);
        float minRadius = 20.0f * density;

        // The 20dp floor keeps the geometry positive in tiny views, even though the dial may then
        // overflow them.
        if (dialRadius < minRadius) {
            dialRadius = minRadius;
        }

        this.radius = dialRadius;
        this.centerX = width / 2.0f;
        // The centre sits one radius below the top so the semicircle touches it, and the flat base
        // lies 0.16 radius below the centre; radius 140 with top 28 gives centerY 168 and bottom
        // 190.4.
        this.centerY = top + dialRadius;
        float bottom = 0.16f * dialRadius + this.centerY;
        buildCapPath(this.bezelPath, dialRadius, bottom);

        float outer = this.radius;
        // The inner outline is inset by 0.045 radius on the arc and raised by the same amount at
        // the base, leaving a rim of even width.
        buildCapPath(this.arcPath, 0.955f * outer, bottom - outer * 0.045f);

        this.facePaint.setShader(new LinearGradient(
                0.0f, this.centerY - this.radius,
                0.0f, bottom,
                new int[]{ThemePalette.trackColor, ThemePalette.trackLight, ThemePalette.textShadow},
                new float[]{0.0f, 0.5f, 1.0f},
                Shader.TileMode.CLAMP));

        this.glowPaint.setShader(new RadialGradient(
                this.centerX, this.centerY - 0.35f * this.radius,
                this.radius * 1.1f,
                new int[]{ThemePalette.gridColor, ThemePalette.primaryColor, ThemePalette.primaryShadow},
                new float[]{0.0f, 0.6f, 1.0f},
                Shader.TileMode.CLAMP));

        Paint paint = this.rimPaint;
        paint.setColor(ThemePalette.borderColor);
        // The outer rim keeps at least 1dp so it stays visible on small dials; the other strokes
        // scale only with the radius.
        paint.setStrokeWidth(Math.max(1.0f * density, this.radius * 0.012f));

        Paint paint2 = this.innerRimPaint;
        paint2.setColor(ThemePalette.borderColor);
        paint2.setStrokeWidth(this.radius * 0.01f);

        this.arcPaint.setStrokeWidth(this.radius * 0.045f);

        this.hubPaint.setShader(new RadialGradient(
                this.centerX - this.radius * 0.02f,
                this.centerY - 0.03f * this.radius,
                this.radius * 0.09f,
                ThemePalette.hintColor, ThemePalette.primaryShadow,
                Shader.TileMode.CLAMP));

        Paint paint3 = this.hubRimPaint;
        paint3.setColor(ThemePalette.borderColor);
        paint3.setStrokeWidth(this.radius * 0.014f);

        this.needleFillPaint.setColor(ThemePalette.gaugeScale);
        Paint paint4 = this.needleStrokePaint;
        paint4.setColor(ThemePalette.gaugeScale);
        paint4.setStrokeWidth(this.radius * 0.04f);

        // The pivot is at the origin, and the tail lies 0.14 radius behind it at 0.068 radius
        // wide. The shaft narrows to 0.016 radius at 0.8 radius and ends in a point at 0.82
        // radius. onDraw rotates this frame to the value angle.
        Path path = this.needlePath;
        path.reset();
        path.moveTo(this.radius * -0.14f, this.radius * -0.034f);
        path.lineTo(this.radius * 0.8f, this.radius * -0.008f);
        path.lineTo(this.radius * 0.82f, 0.0f);
        path.lineTo(0.8f * this.radius, this.radius * 0.008f);
        path.lineTo(-0.14f * this.radius, this.radius * 0.034f);
        path.close();

        String unit = spec.unit;
        // High-range rpm dials are labelled in thousands
        boolean thousands = w.o.w(unit, "rpm") && getHi() >= 2000.0d;

        this.unitLabel = thousands ? "x1000 rpm" : null;

        double lo = getLo();
        double hi = getHi();
        Double redFrom = spec.redFrom;
        // TickScale gets divisor 1000 for thousands dials, else 1, and spec.vacScale only when
        // spec.vacUnit is set, else null.
        double divisor = thousands ? 1000.0d : 1.0d;
        Double vacScale = spec.vacUnit != null ? Double.valueOf(spec.vacScale) : null;

        this.scale = new TickScale(lo, hi, 6, null, redFrom, divisor, vacScale);
        int tickCount = this.scale.ticks.length;
        this.cosAngles = new float[tickCount];
        this.sinAngles = new float[tickCount];

        for (int i = 0; i < tickCount; i++) {
            double radians = Math.toRadians(valueToAngle(this.scale.ticks[i]));
            this.cosAngles[i] = (float) Math.cos(radians);
            this.sinAngles[i] = (float) Math.sin(radians);
        }

        // Labels of three characters or more start at 0.15 radius instead of 0.18.
        int longestLabel = 0;
        for (String label : this.scale.labels) {
            longestLabel = Math.max(longestLabel, label.length());
        }

        float labelSize = this.radius * (longestLabel >= 3 ? 0.15f : 0.18f);
        Paint scaleText = this.scalePaint;
        scaleText.setTextSize(labelSize);

        float widestLabel = 0.0f;
        for (String label : this.scale.labels) {
            widestLabel = Math.max(widestLabel, scaleText.measureText(label));
        }

        double[] majorValues = this.scale.majorValues;

        // Angle between the first two major values; with fewer than two, the whole 180-degree arc
        // is used.
        float spanDeg;
        if (majorValues.length > 1) {
            spanDeg = Math.abs(valueToAngle(majorValues[1]) - valueToAngle(this.scale.majorValues[0]));
        } else {
            spanDeg = 180.0f;
        }

        // Room along the label ring between two neighbouring major ticks
        float room = this.radius * 0.62f * (float) Math.toRadians(spanDeg) * 0.85f;
        // When the widest label exceeds that room, the size shrinks in proportion, but not below
        // 7.5dp. For example, radius 140 and a 36-degree span give room 0.62 × 140 × 0.628 × 0.85
        // ≈ 46.4, so a 60-pixel label measured at size 21 is set to about 16.2.
        scaleText.setTextSize(Math.max(widestLabel > room && widestLabel > 0.0f ? labelSize * (room / widestLabel) : labelSize, 7.5f * density));

        // Ascent is negative, hence the negation; 72% of its magnitude serves as the label height
        // for centring and insets.
        float labelHeight = -scaleText.getFontMetrics().ascent * 0.72f;
        float labelRing = this.radius * 0.76f;
        String[] labels = this.scale.labels;
        this.labelX2 = new float[labels.length];
        this.labelY2 = new float[labels.length];

        int labelCount = labels.length;
        // majorValues is read by label index, so the scale must hold at least as many major values
        // as labels.
        for (int i = 0; i < labelCount; i++) {
            double radians = Math.toRadians(valueToAngle(this.scale.majorValues[i]));
            float cos = (float) Math.cos(radians);
            float sin = (float) Math.sin(radians);
            float halfWidth = scaleText.measureText(this.scale.labels[i]) * Math.abs(cos) / 2.0f;
            // The inset pulls each label in by half its width where the direction is horizontal
            // and half its height where it is vertical, so its outer edge sits near 0.71 radius.
            // At 180 degrees (cos -1, sin 0), the centre lands at 0.71 radius minus half the
            // width.
            float inset = Math.abs(sin) * labelHeight / 2.0f + halfWidth;
            float ringRadius = this.radius;
            float distance = labelRing - 0.05f * ringRadius - inset;
            this.labelX2[i] = cos * distance + this.centerX;
            float cy = this.centerY;
            // The baseline drops by half the label height to centre the text on its point, then
            // stays at least 0.02 radius above the centre so the end labels sit above the centre
            // line.
            this.labelY2[i] = Math.min(labelHeight / 2.0f + (sin * distance + cy), cy - ringRadius * 0.02f);
        }

        this.unitPaint.setTextSize(Math.max(this.radius * 0.08f, 7.0f * density));
        float dialCenterY = this.centerY;
        float dialRadiusNow = this.radius;
        this.unitBaseline = dialCenterY - 0.3f * dialRadiusNow;

        Paint unitText = this.titlePaint2;
        unitText.setTextSize(Math.max(dialRadiusNow * 0.13f, 9.0f * density));
        // Measured with titlePaint2, which later draws spec.unit after the readout.
        this.titleWidth = unit.length() > 0 ? unitText.measureText(unit) : 0.0f;
        this.titleGap = unit.length() > 0 ? 4.0f * density : 0.0f;

        float valueSize = this.radius * 0.42f;
        Paint valueText = this.valuePaint;
        valueText.setTextSize(valueSize);

        // Width left for the value after both pads and the unit with its gap.
        float availW = width - getPad() * 2.0f - this.titleWidth - this.titleGap;

        // Shrinks the 0.42 radius size in proportion when maxValueWidth exceeds that width; with
        // radius 140, availW 200 and a measured 250, the size goes from 58.8 to 47.04.
        float measureMax = maxValueWidth(valueText);
        if (measureMax > availW) {
            valueSize *= (availW / measureMax);
        }

        valueText.setTextSize(valueSize);

        // The baseline sits 6dp below the flat base plus 0.74 of the text size, but no lower than
        // 10dp above the view's bottom.
        this.valueBaseline = Math.min(height - 10.0f * density, valueSize * 0.74f + (6.0f * density + bottom));
    }

    @Override
    public final void onDraw(Canvas c) {
        // Advances the animation; if it is still running, the last step requests another frame.
        boolean animating = animateStep();

        if (this.radius <= 0.0f) {
            return;
        }

        GaugeSpec spec = getSpec();
        getChrome$app_release().draw(c);
        drawTitle(c);
        // Later draws cover earlier ones in this order: face, glow and rim, inner rim, bands,
        // ticks, labels, caption, needle shadow, needle, hub, then the readout.
        c.drawPath(this.bezelPath, this.facePaint);
        c.drawPath(this.arcPath, this.glowPaint);
        c.drawPath(this.arcPath, this.rimPaint);

        // Resets the shared arcRect to the 0.905 radius circle; the bands below draw on this same
        // oval, so this step must come first.
        float innerRadius = this.radius * 0.905f;
        float cx = this.centerX;
        float cy = this.centerY;
        this.arcRect.set(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);
        c.drawArc(this.arcRect, 180.0f, 180.0f, false, this.innerRimPaint);

        // Both warning bands use amber at alpha 150; the red band sets its own colour afterwards.
        this.arcPaint.setColor(ThemePalette.amberAccent);
        this.arcPaint.setAlpha(150);

        Number warnLow = spec.warnLow;
        Double redFrom = spec.redFrom;

        // The low warning band runs from lo up to warnLow, drawn only when warnLow lies above lo.
        if (warnLow != null) {
            double low = warnLow.doubleValue();
            if (low > getLo()) {
                drawBand(c, getLo(), low);
            }
        }

        Number warnHigh = spec.warnHigh;
        if (warnHigh != null) {
            double high = warnHigh.doubleValue();
            // The high warning band stops where the red band starts, or at hi without one, so the
            // two never overlap.
            double end = redFrom != null ? redFrom.doubleValue() : getHi();

            if (high < end) {
                drawBand(c, high, end);
            }
        }

        if (redFrom != null) {
            double red = redFrom.doubleValue();
            if (red < getHi()) {
                this.arcPaint.setColor(ThemePalette.alertRed);
                this.arcPaint.setAlpha(235);
                drawBand(c, red, getHi());
            }
        }

        // Ticks run inward from 0.88 radius: round ticks are 0.12 radius long and 0.026 wide, the
        // rest 0.06 long and 0.012 wide, and a tick flagged isAtOrAboveLimit is red.
        float tickOuter = this.radius * 0.88f;
        int length = this.cosAngles.length;
        for (int i = 0; i < length; i++) {
            boolean major = this.scale.isRoundTick[i];

            this.tickPaint.setStrokeWidth(major ? this.radius * 0.026f : 0.012f * this.radius);
            this.tickPaint.setColor(this.scale.isAtOrAboveLimit[i] ? ThemePalette.alertRed : major ? ThemePalette.secondaryColor : ThemePalette.secondaryMuted);
            float tickInner = (0.88f - (major ? 0.12f : 0.06f)) * this.radius;
            float x = this.centerX;
            float cos = this.cosAngles[i];
            float y = this.centerY;
            float sin = this.sinAngles[i];
            c.drawLine(cos * tickInner + x, tickInner * sin + y, cos * tickOuter + x, y + sin * tickOuter, this.tickPaint);
        }

        int labelCount = this.scale.labels.length;
        for (int i = 0; i < labelCount; i++) {
            this.scalePaint.setColor(this.scale.isAboveThreshold[i] ? ThemePalette.alertRed : ThemePalette.secondaryColor);
            c.drawText(this.scale.labels[i], this.labelX2[i], this.labelY2[i], this.scalePaint);
        }

        if (this.unitLabel != null) {
            c.drawText(this.unitLabel, this.centerX, this.unitBaseline, this.unitPaint);
        }

        Double value = getValue();
        // Without a value, the needle rests at 180 degrees, the low end, and is drawn faded
        // without its outline; with one, it follows the animated getShown rather than the raw
        // value.
        float needleAngle = value == null ? 180.0f : valueToAngle(getShown());

        // The shadow is the same needle shape shifted 0.012 radius right and 0.022 radius down;
        // save and restore keep each translate and rotate from reaching later draws.
        c.save();
        c.translate(0.012f * this.radius + this.centerX, this.radius * 0.022f + this.centerY);
        c.rotate(needleAngle);
        c.drawPath(this.needlePath, this.shadowPaint);
        c.restore();

        c.save();
        c.translate(this.centerX, this.centerY);
        // Rotating by the angle turns the needle's +x axis toward the value, since canvas angles
        // run clockwise in degrees.
        c.rotate(needleAngle);

        this.needleFillPaint.setAlpha(value == null ? 120 : 255);
        if (value != null) {
            // Strokes the outline in the needle colour at alpha 60 under the fill, slightly
            // widening the needle with round joins.
            this.needleStrokePaint.setAlpha(60);
            c.drawPath(this.needlePath, this.needleStrokePaint);
        }
        c.drawPath(this.needlePath, this.needleFillPaint);
        c.restore();

        c.drawCircle(this.centerX, this.centerY, this.radius * 0.085f, this.hubPaint);
        c.drawCircle(this.centerX, this.centerY, this.radius * 0.085f, this.hubRimPaint);

        int valueColor = GaugeBase.pickValueColor(this, value, levelOf(value));
        this.valuePaint.setColor(valueColor);

        // formatValue returns how many characters of getNumBuf to measure and draw.
        int valueLength = formatValue(value);
        float valueWidth = this.valuePaint.measureText(getNumBuf(), 0, valueLength);
        // Value and unit are centred as a pair: with value width 80, gap 4 and unit width 30, the
        // value starts 57 left of centre and the unit 27 right of it.
        float valueX = this.centerX - (this.titleGap + valueWidth + this.titleWidth) / 2.0f;

        c.drawText(getNumBuf(), 0, valueLength, valueX, this.valueBaseline, this.valuePaint);

        if (this.titleWidth > 0.0f) {
            c.drawText(spec.unit, valueX + valueWidth + this.titleGap, this.valueBaseline, this.titlePaint2);
        }

        if (animating) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public final float heightFor(int width) {
        float density = this.density;
        float pad = 12.0f * density;
        // Assumes 12dp side padding, applies the same radius-to-height factor as updateLayout, and
        // adds fixed dp margins. At density 2 and width 600, the radius is 276 and the result is
        // 32 + 405.94 + 16 + 22 + 24 ≈ 499.9.
        return 16.0f * density + ((width - 2 * pad) / 2.0f * 1.4707999f + (8.0f * density + (11.0f * density + pad)));
    }

    /**
     * A fraction of 0 gives 180 degrees, pointing left; 0.5 gives 270, straight up since y grows
     * downward; 1 gives 360, pointing right.
     */
    public final float valueToAngle(double d) {
        return fractionOf(d) * 180.0f + 180.0f;
    }
}
