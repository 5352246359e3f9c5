package com.zalrelia.core;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import base.IllegalToneException;
import com.zalrelia.MainActivity;
import com.zalrelia.pages.GraphPage;
import com.zalrelia.pages.ModelCallback;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.ThemeColors;
import app.tasks.TextHelper;
import app.tasks.ViewUtils;
import java.util.Arrays;
import java.util.Locale;

public final class MapPoint {

    public final Object activity;

    public final Object owner;

    public final Object ui;

    /** The three values under the names read where FlashHelpers.computeFormulas made this: the math channels, their values by id, and why each left-out one failed by mathId. */
    public final Object channels;
    public final Object values;
    public final Object missing;

    public MapPoint(final Object activity, final Object owner, final Object ui) {
        this.activity = activity;
        this.owner = owner;
        this.ui = ui;
        this.channels = activity;
        this.values = owner;
        this.missing = ui;
    }

    /**
     * callback is not stored; ui is taken from activity.currentModel() at construction.
     */
    public MapPoint(final MainActivity activity, final GraphPage owner, final ModelCallback callback) {
        this.activity = activity;
        this.owner = owner;
        this.ui = activity.currentModel();
        this.channels = activity;
        this.values = owner;
        this.missing = this.ui;
    }

    /**
     * Appends one caption segment, separated from any previous one. A non-null colour tints
     * the segment (lightened when ThemeColors.dark is set) and applies the caption font.
     */
    public static void appendSegment(final SpannableStringBuilder builder, final String text,
                                     final Integer color) {
        // The separator is added only between segments, never before the first one.
        if (builder.length() > 0) {
            builder.append("  \u00b7  ");
        }
        final int start = builder.length();
        builder.append(text);
        if (color != null) {
            final boolean dark = ThemeColors.darkMode;
            final int value = color;
            // In the dark theme each channel is raised by 28 and capped at 255; for example,
            // rgb(240, 100, 0) becomes rgb(255, 128, 28). Color.rgb makes the result fully opaque.
            final int tint = dark
                    ? Color.rgb(Math.min(255, Color.red(value) + 28), Math.min(255, Color.green(value) + 28),
                    Math.min(255, Color.blue(value) + 28)) : value;
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the separator and text appended later
            // don't pick up this colour or font.
            builder.setSpan(new ForegroundColorSpan(tint), start, builder.length(), 33);
            builder.setSpan(ViewUtils.createTypefaceSpan(GaugeFonts.caption), start, builder.length(), 33);
        }
    }

    /** The colour for a pull level, or null when it needs no highlight. */
    public static Integer levelColor(final PullFinder.Level level) {
        // OK needs no highlight and gets null; a level outside the three cases throws.
        switch (level) {
            case OK:
                return null;
            case WATCH:
                return ThemeColors.cautionAmber;
            case BAD:
                return ThemeColors.alertRed;
            default:
                throw new IllegalToneException();
        }
    }

    public static String formatDecimal(final double value, final int decimals) {
        // Locale.US keeps '.' as the decimal point. For example, formatDecimal(3.14159, 2) gives
        // "3.14".
        return String.format(Locale.US, TextHelper.concatInt("%.", decimals, "f"),
                Arrays.copyOf(new Object[]{Double.valueOf(value)}, 1));
    }

}
