/*
 * Holds the colors for the dark theme and the chart series as static ints built once when the
 * class loads. Some are parsed from hex strings and others are built with Color.argb from alpha
 * and RGB parts. Callers read the fields directly.
 */
package com.zalrelia.ui;

import android.graphics.Color;

// Dark theme colors and the chart palette.
public final class ThemeColors2 {
    public static final int accentCoral = Color.parseColor("#FF8A65");
    public static final int accentGold = Color.parseColor("#FFC24D");
    /**
     * Twelve entries, so an index must stay within 0 to 11.
     */
    public static final int[] chartPalette = {Color.parseColor("#FF7B6B"), Color.parseColor("#C8D1F5"),
            Color.parseColor("#4FD1C5"), Color.parseColor("#F6C35B"), Color.parseColor("#A98CFF"),
            Color.parseColor("#9BDB6A"), Color.parseColor("#5CB8FF"), Color.parseColor("#FF7EB6"),
            Color.parseColor("#E9B48A"), Color.parseColor("#7BE3A9"), Color.parseColor("#FFA35C"),
            Color.parseColor("#8FA6D6")};
    public static final int chipBackground = Color.parseColor("#182038");
    /**
     * dividerSoft, outline and outlineStrong share the RGB 214, 222, 255 and differ only in alpha
     * (40, 20 and 38 of 255).
     */
    public static final int dividerSoft = Color.argb(40, 214, 222, 255);
    public static final int hintText = Color.argb(150, 200, 210, 255);
    public static final int outline = Color.argb(20, 214, 222, 255);
    public static final int outlineStrong = Color.argb(38, 214, 222, 255);
    public static final int scrimDark = Color.argb(232, 15, 20, 38);
    public static final int surface = Color.parseColor("#283152");
    public static final int surfaceAlt = Color.parseColor("#1A2036");
    public static final int surfaceDeep = Color.parseColor("#151A2D");
    public static final int textBright = Color.parseColor("#E6EAF7");
    public static final int textFaint = Color.argb(150, 230, 236, 255);
    public static final int textMuted = Color.parseColor("#8790B4");
    public static final int textPrimary = Color.parseColor("#E7EBFA");
    public static final int textSecondary = Color.parseColor("#9AA3C7");

    /**
     * All members are static, so an instance carries no state.
     */
    public ThemeColors2() {
    }
}
