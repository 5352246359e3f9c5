package com.zalrelia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.tasks.FunctionAdapter;
import com.zalrelia.core.TuneUtil;

import java.util.Locale;

/** Shared core of the bar gauges: chrome, the title strip, layout fitting and measuring.
 * Subclasses supply the height ([heightFor]) and their own body. */
public abstract class GaugeBase extends BaseGaugeView {

    /** Band-bar chrome, scaled through [dp]. */
    public final GaugeBarRenderer chrome = new GaugeBarRenderer(new FunctionAdapter(1, this, GaugeBase.class, "dp", "dp(F)F", 12));
    public final Paint titlePaint = BaseGaugeView.newLabelPaint(this, ThemePalette.secondaryMuted, 4);
    /** Digit staging buffer: the readout is formatted into it in place, without a String per frame. */
    public final char[] numBuf = new char[24];

    /**
     * Padding in px, set by layoutTitle as dp times density. It is also the title's left x and the
     * badge's right inset.
     */
    public float pad;
    /**
     * Title baseline y in px: the title text size plus the padding. At density 2 this is 22 + 24 =
     * 46.
     */
    public float titleBase;
    /** Title text size in px, cached by [layoutTitle]. */
    public float titleSize;
    /**
     * Empty means drawTitle draws nothing. fitTitle also sets it empty when no width is left.
     */
    public String titleText = "";

    public GaugeBase(Context context) {
        super(context);
        titlePaint.setLetterSpacing(0.08f);
    }

    public final GaugeBarRenderer getChrome$app_release() {
        return chrome;
    }

    /** Zero-alloc staged digits for in-place [drawText] runs. */
    public final char[] getNumBuf() {
        return numBuf;
    }

    public final float getPad() {
        return pad;
    }

    public final void setPad(float pad) {
        this.pad = pad;
    }

    public final float getTitleBase() {
        return titleBase;
    }

    public final void setTitleBase(float titleBase) {
        this.titleBase = titleBase;
    }

    public final Paint getTitlePaint() {
        return titlePaint;
    }

    public final String getTitleText() {
        return titleText;
    }

    public final void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    /** Writes the value in place ([numBuf]) and returns the glyph count to feed
     * [Canvas.drawText]; "--" without a reading. */
    public final int formatValue(Double v) {
        // Only the first two chars are written and the rest of numBuf keeps old digits, so callers
        // must draw exactly the returned count.
        if (v == null) {
            numBuf[0] = '-';
            numBuf[1] = '-';
            return 2;
        }
        // Negative vacuum readings drop to one decimal.
        return TuneUtil.formatFixed(
                numBuf,
                getShownOut(),
                getSpec().vacUnit == null || !(getShown() < 0.0) ? getSpec().decimals : 1
        );
    }

    /** Scales & caches the padding (12dp) + the title height (11sp). False while the view has
     * no size yet. */
    public static boolean prepareLayout(GaugeBase gauge) {
        return gauge.layoutTitle(12f, 11f);
    }

    /** Re-fits the title so it leaves room for the badge at the right end of the title row. */
    public static void alignTitle(GaugeBase gauge) {
        // Anchors the badge at the right padding edge on the title baseline, with the inner width
        // (width minus both paddings) as its limit.
        final float badge = BaseGaugeView.placeBadge(
                gauge,
                gauge.getWidth() - gauge.pad,
                gauge.titleBase,
                gauge.getWidth() - 2 * gauge.pad,
                11.5f,
                8
        );
        // Re-fit only when a badge was placed; otherwise the full-width fit from layoutTitle
        // stands. fitTitle subtracts pad again, so at width 340, pad 24, badge 60 and density 2
        // the title gets 340 - 24 - 60 - 12 - 24 = 220 px.
        if (badge > 0f) {
            gauge.fitTitle(gauge.getWidth() - gauge.pad - badge - 6f * gauge.density);
        }
    }

    /**
     * The fill starts at zero when the range straddles it (lo -1, hi 2 gives 0). Otherwise it
     * starts at the spec minimum.
     */
    public final double getOrigin() {
        return getLo() < 0.0 && getHi() > 0.0 ? 0.0 : getSpec().min;
    }

    /** Zone color for the value: neutral without a reading, level tint otherwise. */
    public static int pickValueColor(GaugeBase gauge, Double v, GaugeView.Level level) {
        final int tint = ThemePalette.tintMode;
        if (v == null) {
            return ThemePalette.secondaryMuted;
        }
        return BaseGaugeView.levelColor(level, tint);
    }

    /** Reading height. */
    public abstract float heightFor(int w);

    @Override
    public final void onMeasure(int wMs, int hMs) {
        // AT_MOST takes the smaller of the default width and the limit, UNSPECIFIED takes the
        // default, and EXACTLY keeps the given size. At density 2 the default is 340 px, so
        // AT_MOST 300 yields 300.
        final int mode = View.MeasureSpec.getMode(wMs);
        int width = View.MeasureSpec.getSize(wMs);
        final int want = (int) (getDefaultWidth() * density);
        if (mode == View.MeasureSpec.AT_MOST) {
            width = Math.min(want, width);
        } else if (mode != View.MeasureSpec.EXACTLY) {
            width = want;
        }
        // Height follows from the chosen width, then resolveSize applies the parent's height
        // constraint.
        setMeasuredDimension(
                width,
                View.resolveSize((int) heightFor(width), hMs)
        );
    }

    /** Default width in dp when the parent does not fix one. */
    public float getDefaultWidth() {
        return 170f;
    }

    /** Title strip under the chrome. */
    public final void drawTitle(Canvas c) {
        if (titleText.length() > 0) {
            GaugeLabelUtils.drawTitleWithIcon(c, titleText, pad, titleBase, titlePaint);
        }
    }

    /** Fits the upper-cased title into [maxW] minus the padding; empty when nothing fits. */
    public final void fitTitle(float maxW) {
        final float avail = maxW - pad;
        if (avail <= 0f) {
            titleText = "";
            return;
        }
        // Measures at the size cached by layoutTitle, so re-fits match the layout's text size.
        titlePaint.setTextSize(titleSize);
        titleText = GaugeLabelUtils.fitText(
                getSpec().title.toUpperCase(Locale.ROOT),
                titlePaint,
                avail,
                7.5f * density
        );
    }

    /** Layout head shared by the bar gauges: scale by density, recolor the title paint and fit
     * the title. False when the view has no geometry yet. */
    public final boolean layoutTitle(float padDp, float titleDp) {
        // Without a size, nothing is written and the previous layout values stay.
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        pad = padDp * density;
        chrome.update(getWidth(), getHeight(), pad);
        titlePaint.setColor(ThemePalette.secondaryMuted);
        final float titlePx = titleDp * density;
        titlePaint.setTextSize(titlePx);
        // Read back from the paint so fitTitle can restore exactly this size.
        titleSize = titlePaint.getTextSize();
        titleText = GaugeLabelUtils.fitText(
                getSpec().title.toUpperCase(Locale.ROOT),
                titlePaint,
                getWidth() - 2 * pad,
                7.5f * density
        );
        titleBase = titlePx + pad;
        return true;
    }

    /** Width of the widest numeric reading the spec allows. "--" is covered, it is a valid
     * reading too. */
    public final float maxValueWidth(Paint p) {
        // Only the range ends are measured, on the basis that they are the widest digits. For min
        // -1, max 300 and 0 decimals, "300" wins over "-1" and "--".
        final GaugeSpec spec = getSpec();
        return Math.max(
                Math.max(
                        p.measureText(
                                TuneUtil.formatFixedString(
                                        spec.max,
                                        spec.decimals
                                )
                        ),
                        p.measureText(
                                spec.vacUnit != null && spec.min < 0.0
                                        ? TuneUtil.formatFixedString(-spec.min * spec.vacScale, 1)
                                        : TuneUtil.formatFixedString(spec.min, spec.decimals)
                        )
                ),
                p.measureText("--")
        );
    }
}
