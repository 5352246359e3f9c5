/*
 * Builds each gauge typeface once, when the class loads, with Typeface.create from a system family
 * name and a style, and shares the objects through static finals. The fields after display reuse
 * earlier objects instead of creating new ones.
 */
package com.zalrelia.ui;

import android.graphics.Typeface;

/** The app's typefaces, from the system font families; the short names are the same faces. */
public final class GaugeFonts {
    public static final Typeface titleFont = Typeface.create("sans-serif-condensed", Typeface.BOLD);
    public static final Typeface labelFont = Typeface.create("sans-serif", Typeface.NORMAL);
    public static final Typeface valueFont = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    public static final Typeface numberFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    public static final Typeface unitFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
    public static final Typeface boldFont = Typeface.create("sans-serif", Typeface.BOLD);
    public static final Typeface accentFont = Typeface.create("sans-serif-black", Typeface.NORMAL);
    /**
     * Same family and style as labelFont but made by a separate create call, unlike regular and
     * caption below, which reuse labelFont itself.
     */
    public static final Typeface symbolFont = Typeface.create("sans-serif", Typeface.NORMAL);
    /**
     * Asks for the same family and style as titleFont again, through its own create call rather
     * than as an alias.
     */
    public static final Typeface display = Typeface.create("sans-serif-condensed", Typeface.BOLD);
    public static final Typeface title = titleFont;
    public static final Typeface bold = boldFont;
    public static final Typeface unit = unitFont;
    public static final Typeface accent = accentFont;
    public static final Typeface regular = labelFont;
    public static final Typeface caption = labelFont;

    /**
     * Private, so the holder is never instantiated.
     */
    private GaugeFonts() {
    }
}
