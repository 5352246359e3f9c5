/*
 * Draws a fixed-height status panel: a gradient rounded card with a glow, scanlines and a border,
 * a large status line, an optional amber tag pill, a smaller line beneath, and two indicator lamps
 * in the top-right corner. Each setter stores its value and invalidates; setTag also requests
 * layout, because the height depends on whether a tag is set. The state field picks the colours of
 * both lines and of the lamps. Long texts shrink step by step until they fit or reach a minimum
 * size.
 */
package com.zalrelia.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.zalrelia.MainActivity;

import java.util.Objects;

/**
 * Статусная панель щитка — крупная строка и мелкая под ней.
 */
public final class ClusterStatusView extends View {
    /**
     * Field initializers run after the View constructor returns, so getResources is available
     * here.
     */
    public final float density = getResources().getDisplayMetrics().density;
    public String big = "NO DME";
    public String small = "Plug in the cable and connect";
    public String linkLabel = "USB";
    public boolean linkLamp;
    public boolean dmeLamp;
    public ClusterDisplay.State state = ClusterDisplay.State.NORMAL;

    // Статусные цвета.
    public final int okColor = Color.parseColor("#3DFF7A");
    public final int badColor = Color.parseColor("#FF4040");

    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    {
        borderPaint.setStyle(Paint.Style.STROKE);
    }
    public final Paint bigPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    {
        bigPaint.setTypeface(GaugeFonts.accentFont);
    }
    public final Paint smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    {
        smallPaint.setTypeface(GaugeFonts.boldFont);
    }
    public final Paint lampPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint();
    {
        linePaint.setStrokeWidth(1.0f);
    }
    public final RectF bounds = new RectF();
    public final RectF tagBounds = new RectF();
    public final Paint tagFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint tagStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    {
        tagStroke.setStyle(Paint.Style.STROKE);
    }
    public final Paint tagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    {
        tagPaint.setTypeface(GaugeFonts.accentFont);
    }

    /**
     * Amber used for the tag text, its fill and its stroke, each at a different alpha.
     */
    public final int warnColor = Color.parseColor("#FFB21E");

    // Маркер под большим заголовком. Если null, плашка не рисуется и панель
    // получается компактной (108dp). Если задан — высота 136dp и под большим
    // заголовком рисуется тонированная плашка с янтарным текстом.
    public String tagText;

    public ClusterStatusView(MainActivity activity) { super(activity); }

    public final void setBig(String v) { big = v; invalidate(); }
    public final void setSmall(String v) { small = v; invalidate(); }
    public final void setState(ClusterDisplay.State v) { state = v; invalidate(); }
    public final void setLinkLabel(String v) { linkLabel = v; invalidate(); }
    public final void setLinkLamp(boolean v) { linkLamp = v; invalidate(); }
    public final void setDmeLamp(boolean v) { dmeLamp = v; invalidate(); }
    /**
     * Задаёт маркер под большим заголовком. Передайте {@code null}, чтобы
     * убрать плашку и вернуть компактную высоту.
     */
    public final void setTag(String tag) {
        // Only an actual change triggers layout and redraw, so repeated calls with the same text
        // do nothing.
        if (!Objects.equals(tagText, tag)) {
            tagText = tag;
            requestLayout();
            invalidate();
        }
    }

    public final String getBig() { return big; }
    public final String getSmall() { return small; }
    public final ClusterDisplay.State getState() { return state; }
    public final String getLinkLabel() { return linkLabel; }
    public final boolean getLinkLamp() { return linkLamp; }
    public final boolean getDmeLamp() { return dmeLamp; }
    public final String getTagText() { return tagText; }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is taken from the spec size whatever its mode; height depends only on whether a
        // tag is set.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = (int) ((tagText != null ? 136 : 108) * density);
        setMeasuredDimension(w, h);
    }

    @Override
    public final void onDraw(Canvas c) {
        int primary = ThemePalette.primaryColor;
        float width = (float) getWidth();
        float height = (float) getHeight();
        float r = (float) 22 * this.density;

        // Shaders are rebuilt from the current size on each draw, so a resize needs no extra
        // handling.
        this.bounds.set(0.0f, 0.0f, width, height);
        this.fillPaint.setShader(new LinearGradient(
                0.0f, 0.0f, 0.0f, height,
                ThemePalette.gridColor, ThemePalette.primaryShadow,
                Shader.TileMode.CLAMP));
        c.drawRoundRect(this.bounds, r, r, this.fillPaint);

        // Radial glow centred left of middle, fading from secondaryAlt at alpha 0x30 to
        // transparent.
        this.glowPaint.setShader(new RadialGradient(
                width * 0.32f, height * 0.45f, width * 0.55f,
                (ThemePalette.secondaryAlt & 0x00FFFFFF) | 0x30000000,
                0x00000000, Shader.TileMode.CLAMP));
        c.drawRoundRect(this.bounds, r, r, this.glowPaint);

        // Scanlines are 1px lines every 3dp, inset by half the corner radius so they stay inside
        // the rounded corners.
        this.linePaint.setColor(0x22000000);
        float y = 2.0f;
        while (y < height) {
            c.drawLine(r / 2, y, width - r / 2, y, this.linePaint);
            y += (float) 3 * this.density;
        }

        this.borderPaint.setColor(ThemePalette.borderColor);
        this.borderPaint.setStrokeWidth(1.2f * this.density);
        // Insetting by half the 1.2dp stroke keeps the whole border inside the view; bounds is
        // reset at the start of the next draw.
        this.bounds.inset(0.6f * this.density, 0.6f * this.density);
        c.drawRoundRect(this.bounds, r, r, this.borderPaint);

        float pad = 20 * this.density;
        // OK and BAD use green and red; any other state uses theme colours for the text and its
        // glow.
        int big = state == ClusterDisplay.State.OK ? this.okColor
                : state == ClusterDisplay.State.BAD ? this.badColor
                : ThemePalette.secondaryColor;
        int glow = state == ClusterDisplay.State.OK ? this.okColor
                : state == ClusterDisplay.State.BAD ? this.badColor
                : ThemePalette.secondaryAlt;

        // Крупная строка.
        float bigSize = 34 * this.density;
        this.bigPaint.setColor(big);
        this.bigPaint.setTextSize(bigSize);
        this.bigPaint.setShadowLayer(12 * this.density, 0, 0, (glow & 0x00FFFFFF) | 0xAA000000);
        // Shrinks in 1dp steps until the text fits the padded width minus 90dp kept free for the
        // lamps, stopping at 18dp even if it still does not fit.
        while (this.bigPaint.measureText(this.big) > (width - 2 * pad) - (90 * this.density)
                && bigSize > 18 * this.density) {
            bigSize -= this.density;
            this.bigPaint.setTextSize(bigSize);
        }
        // С маркером строка поднимается вверх, без него — по центру.
        float bigY = tagText != null ? (52 * this.density) : (height * 0.5f);
        c.drawText(this.big, pad, bigY, this.bigPaint);

        // Плашка маркера с янтарной обводкой и текстом; рисуется только при заданном tagText.
        if (tagText != null) {
            float tagSize = 15 * this.density;
            tagPaint.setTextSize(tagSize);
            int wc = this.warnColor;
            tagPaint.setColor(wc);
            tagPaint.setShadowLayer(8 * this.density, 0, 0, (wc & 0x00FFFFFF) | 0x99000000);
            float tpad = 10 * this.density;
            float maxW = (width - 2 * pad);
            // Tag text shrinks in 0.5dp steps until text plus side padding fits, down to 9dp; the
            // pill width is then capped at the available width.
            while (tagPaint.measureText(tagText) + (tpad * 2f) > maxW && tagSize > 9 * this.density) {
                tagSize -= this.density * 0.5f;
                tagPaint.setTextSize(tagSize);
            }
            float tw = Math.min(tagPaint.measureText(tagText) + (tpad * 2f), maxW);
            float th = 24 * this.density;
            float tx = pad;
            float ty = (64 * this.density);
            tagBounds.set(tx, ty, tx + tw, ty + th);
            tagFill.setColor((wc & 0x00FFFFFF) | 0x26000000);
            c.drawRoundRect(tagBounds, 6 * this.density, 6 * this.density, tagFill);
            tagStroke.setColor((wc & 0x00FFFFFF) | 0xB0000000);
            tagStroke.setStrokeWidth(1.2f * this.density);
            c.drawRoundRect(tagBounds, 6 * this.density, 6 * this.density, tagStroke);
            float fm = tagPaint.ascent();
            float tdesc = tagPaint.descent();
            // Centres the text vertically in the pill. Ascent is negative, so with ascent -14 and
            // descent 4 the baseline sits 5px below the pill's centre.
            float baseY = ty + th / 2f - (tdesc + fm) / 2f;
            c.drawText(tagText, tx + tpad, baseY, tagPaint);
        }

        // Мелкая строка — под большой; при заданном маркере ближе к нижней кромке.
        int small = state == ClusterDisplay.State.BAD ? Color.WHITE : ThemePalette.secondaryMuted;
        // The small line is white in BAD state and muted otherwise, and shrinks in 0.5dp steps
        // down to 10dp to fit the padded width.
        float smallSize = 14 * this.density;
        smallPaint.setColor(small);
        smallPaint.setTextSize(smallSize);
        while (smallPaint.measureText(this.small) > (width - 2 * pad) && smallSize > 10 * this.density) {
            smallSize -= this.density * 0.5f;
            smallPaint.setTextSize(smallSize);
        }
        float smallY = tagText != null ? (height - 16 * this.density) : (height * 0.78f);
        c.drawText(this.small, pad, smallY, smallPaint);

        // Лампы в правом углу.
        drawLamp(this, c, width - 62 * this.density, this.linkLamp, this.linkLabel);
        // Lamp centres sit 62dp and 26dp from the right edge. They are drawn last because drawLamp
        // overwrites smallPaint's size and colour after the small line has used them; onDraw sets
        // both again next frame.
        drawLamp(this, c, width - 26 * this.density, this.dmeLamp, "DME");
    }

    /**
     * Draws one lamp at 26dp down, with its label centred below at 48dp. A lamp is lit when on or
     * when the state is BAD. Lit lamps are green in OK, red in BAD when off, and secondaryAlt
     * otherwise, with an 8dp glow. Unlit lamps use the border colour with no glow.
     */
    public static final void drawLamp(ClusterStatusView view, Canvas c, float cx, boolean on, String label) {
        float r = 5 * view.density;
        float cy = 26 * view.density;
        int color = view.state == ClusterDisplay.State.OK ? view.okColor
                : view.state == ClusterDisplay.State.BAD && !on ? view.badColor
                : ThemePalette.secondaryAlt;
        boolean lit = on || view.state == ClusterDisplay.State.BAD;
        view.lampPaint.setColor(lit ? color : ThemePalette.borderColor);
        view.lampPaint.setShadowLayer(lit ? 8 * view.density : 0, 0, 0, color);
        c.drawCircle(cx, cy, r, view.lampPaint);
        view.smallPaint.setTextSize((float) 11 * view.density);
        // The label is brighter when the lamp is on.
        view.smallPaint.setColor(on ? ThemePalette.secondaryColor : ThemePalette.secondaryMuted);
        float labelWidth = view.smallPaint.measureText(label);
        c.drawText(label, cx - labelWidth / 2, 48 * view.density, view.smallPaint);
    }

}
