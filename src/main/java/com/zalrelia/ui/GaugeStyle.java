/*
 * Lists ten gauge styles, each carrying a display label, a one-line description and a wide flag
 * that is true for BAR, GRAPH, LED and BIG. getEntries returns the entry list built once from
 * values() through CloseUtils.enumEntriesOf. Callers read the three properties only through the
 * getters, since the fields are private and final.
 */
package com.zalrelia.ui;

import com.zalrelia.core.CloseUtils;

public enum GaugeStyle {
    ROUND("Round gauge", "Needle dial with numbers and a digital readout", false),
    BAR("Bar", "Horizontal bar with the number above it", true),
    DIGITAL("Digital readout", "Big number with min/max hold", false),
    GRAPH("Live graph", "Scrolling line of the last few seconds", true),
    ARC("Half-moon gauge", "180° needle dial like an aftermarket boost/AFR pod", false),
    RING("Ring gauge", "Ring that fills with colour as the value rises", false),
    LED("LED sweep", "Row of shift-light LEDs that light up left to right", true),
    TEMP("Thermometer", "Vertical bar that fills from the bottom up", false),
    BIG("Big number", "Huge full-width number, coloured by warning level", true),
    MINI("Mini tile", "Small short tile with just the name and number", false);

    private static final k.a_2 $ENTRIES = CloseUtils.enumEntriesOf(values());
    private final String label;
    private final String blurb;
    private final boolean wide;

    GaugeStyle(String label, String blurb, boolean wide) {
        this.label = label;
        this.blurb = blurb;
        this.wide = wide;
    }

    public static k.a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getBlurb() {
        return blurb;
    }

    public final String getLabel() {
        return label;
    }

    public final boolean getWide() {
        return wide;
    }
}
