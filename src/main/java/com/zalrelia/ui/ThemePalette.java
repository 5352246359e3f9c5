/*
 * Holds shared static colours. The three stripe accents and alertRed are fixed; the rest are
 * recomputed by applyTheme from a theme's face, glow, needle and readout colours. The static
 * initializer applies GaugeTheme.DEFAULT, so each field is set on first use of the class. Readers
 * see a new theme only when they read the fields again, as GaugeBarRenderer does in update.
 */
package com.zalrelia.ui;

import android.graphics.Color;

/**
 * Palette derived from the active [GaugeTheme] by blending its colours.
 * Set by [applyTheme].
 */
public final class ThemePalette {
    public static int primaryColor;
    public static int primaryShadow;
    public static int primaryLight;

    public static int surfaceColor;
    public static int borderColor;

    public static final int blueAccent = Color.parseColor("#16A0DB");

    public static final int indigoAccent = Color.parseColor("#2B3F9C");

    public static final int redAccent = Color.parseColor("#E22718");

    public static int amberAccent = Color.parseColor("#F5A524");

    public static final int alertRed = Color.parseColor("#F03222");

    public static int primaryDeep;
    public static int tintMode;
    public static int secondaryColor;
    public static int secondaryMuted;

    public static int secondaryAlt;
    public static int secondaryBright;
    public static int gaugeScale;
    public static int scaleHighlight;
    public static int trackColor;
    public static int trackLight;

    public static int textShadow;
    public static int gridColor;
    public static int hintColor;
    public static int shadowColor;

    public static int overlayColor;
    public static GaugeTheme currentTheme;

    public static void applyTheme(GaugeTheme t) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");
        currentTheme = t;

        primaryColor = t.face;
        // -16777216 is opaque black and -1 opaque white, so these blends move the face toward dark
        // or light by the given fraction.
        primaryShadow = blendColor(t.face, -16777216, 0.6F);
        primaryLight = blendColor(t.face, -1, 0.03F);

        var surface = blendColor(t.face, t.glow, 0.06F);
        surfaceColor = blendColor(surface, -1, 0.03F);
        borderColor = blendColor(t.face, t.glow, 0.22F);

        primaryDeep = blendColor(t.face, -16777216, 0.45F);

        secondaryColor = t.glow;
        tintMode = t.readout;
        secondaryMuted = blendColor(t.glow, t.face, 0.45F);

        secondaryAlt = t.glow;
        secondaryBright = blendColor(t.glow, t.face, 0.55F);

        gaugeScale = t.needle;
        scaleHighlight   = blendColor(t.needle, -1, 0.55F);

        trackColor = blendColor(blendColor(t.face, -1, 0.22F), t.glow, 0.08F); // lighter and glow-tinted
        trackLight = blendColor(t.face, -1, 0.06F);
        textShadow = blendColor(t.face, -16777216, 0.4F);

        gridColor   = blendColor(t.face, t.glow, 0.10F);
        hintColor   = blendColor(t.face, -1, 0.25F);
        shadowColor = blendColor(t.face, -16777216, 0.55F);

        overlayColor = blendColor(t.face, -16777216, 0.3F);

        // Brighter yellow accent when the glow is a saturated orange/yellow hue
        var hsv = new float[3];
        Color.colorToHSV(t.glow, hsv);
        // colorToHSV gives hue in degrees 0–360 and saturation 0–1. A glow with hue 30 and
        // saturation 0.8 takes the first colour; hue 200 or saturation 0.2 keeps the default.
        var saturated = hsv[1] > 0.35F;
        var isRedOrange = 12F <= hsv[0] && hsv[0] <= 58F;
        var amber = saturated && isRedOrange ? "#FFE83A" : "#F5A524";
        amberAccent = Color.parseColor(amber);
    }

    /**
     * Mixes red, green and blue separately. The alpha of both inputs is dropped, and Color.rgb
     * returns an opaque colour; t 0 gives a and t 1 gives b.
     */
    public static int blendColor(int a, int b, float t) {
        var r = blendChannel(a, t, b, 16);
        var g = blendChannel(a, t, b, 8);
        var bl = blendChannel(a, t, b, 0);
        return Color.rgb(r, g, bl);
    }

    public static final int blendChannel(int a, float t, int b, int shift) {
        // The & 255 after the shift isolates one byte, even for negative colour ints whose
        // arithmetic shift fills with ones.
        var ca = a >> shift & 255;
        var cb = b >> shift & 255;
        // Example: ca 100, cb 255 and t 0.03 give round(7.65 + 97) = 105.
        int mixed = Math.round(cb * t + (1 - t) * ca);
        return n.o.f(mixed, 0, 255);
    }

    static {
        Color.parseColor("#22C55E");
        // Runs applyTheme once at class load, so the derived fields hold a theme before any reader
        // uses them.
        applyTheme(GaugeTheme.DEFAULT);
    }
}
