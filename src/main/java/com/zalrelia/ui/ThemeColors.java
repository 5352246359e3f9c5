/*
 * Holds the app colour palette as static ints. The static block sets the three final colours and
 * then applies the light theme, so the light values hold until applyTheme(true) is called.
 * applyTheme overwrites every mutable colour with its light or dark value and records the choice
 * in darkMode; the final colours stay the same in both themes.
 */
package com.zalrelia.ui;

import android.graphics.Color;

public abstract class ThemeColors {

    public static boolean darkMode;
    public static int accentBlue;
    public static int alertRed;
    public static int borderColor;
    public static int cautionAmber;
    public static final int deepBlue;
    public static final int dangerRed;
    public static int gaugeTrack;
    public static final int infoBlue;
    public static int okGreen;
    public static int primaryOrange;
    public static int secondaryOrange;
    public static int surfaceAlt;
    public static int surfaceBase;
    public static int surfaceDeep;
    public static int surfaceRaised;
    public static int textPrimary;
    public static int textSecondary;

    static {
        Color.parseColor("#FF5A1F");
        infoBlue = Color.parseColor("#16A0DB");
        deepBlue = Color.parseColor("#2B3F9C");
        dangerRed = Color.parseColor("#E22718");
        applyTheme(false);
    }

    /**
     * In both branches, primaryOrange and secondaryOrange receive the same parsed value, so they
     * always match.
     */
    public static void applyTheme(boolean dark) {
        darkMode = dark;
        if (!dark) {
            surfaceBase = Color.parseColor("#E4E7EA");
            surfaceDeep = Color.parseColor("#D9DDE1");
            surfaceRaised = Color.parseColor("#FFFFFF");
            surfaceAlt = Color.parseColor("#F0F2F4");
            borderColor = Color.parseColor("#D2D7DD");
            textPrimary = Color.parseColor("#16191E");
            textSecondary = Color.parseColor("#525A65");
            accentBlue = Color.parseColor("#2D5BA8");
            gaugeTrack = Color.parseColor("#3A414D");
            alertRed = Color.parseColor("#C8102E");
            int parseColor = Color.parseColor("#F26B00");
            primaryOrange = parseColor;
            secondaryOrange = parseColor;
            okGreen = Color.parseColor("#14833F");
            cautionAmber = Color.parseColor("#C26F00");
            return;
        }
        surfaceBase = Color.parseColor("#1A1B1E");
        surfaceDeep = Color.parseColor("#141517");
        surfaceRaised = Color.parseColor("#24262A");
        surfaceAlt = Color.parseColor("#2E3035");
        borderColor = Color.parseColor("#3B3E44");
        textPrimary = Color.parseColor("#F3F1ED");
        textSecondary = Color.parseColor("#A8A49D");
        accentBlue = Color.parseColor("#5E8FE8");
        gaugeTrack = Color.parseColor("#4C5360");
        alertRed = Color.parseColor("#E3354A");
        int parseColor2 = Color.parseColor("#FF8A1C");
        primaryOrange = parseColor2;
        secondaryOrange = parseColor2;
        okGreen = Color.parseColor("#2FB36A");
        cautionAmber = Color.parseColor("#F5A524");
    }
}
