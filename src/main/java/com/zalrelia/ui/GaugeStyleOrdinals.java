/*
 * Fills, once at class load, an array indexed by GaugeStyle ordinal that gives ten styles the case
 * numbers 1 to 10, from ROUND through BAR, DIGITAL, GRAPH, ARC, RING, LED, TEMP and BIG to MINI.
 */
package com.zalrelia.ui;

public abstract class GaugeStyleOrdinals {
    public static final int[] $SwitchMap$com$zalrelia$ui$GaugeStyle;

    static {
        // The length comes from GaugeStyle.values(), so any style not named below keeps the
        // default 0.
        int[] is = new int[GaugeStyle.values().length];
        // Each assignment has its own try, so a NoSuchFieldError for one constant is swallowed,
        // only that entry stays 0, and the remaining styles are still numbered.
        try {
            is[GaugeStyle.ROUND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[GaugeStyle.BAR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[GaugeStyle.DIGITAL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[GaugeStyle.GRAPH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is[GaugeStyle.ARC.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            is[GaugeStyle.RING.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            is[GaugeStyle.LED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            is[GaugeStyle.TEMP.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            is[GaugeStyle.BIG.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            is[GaugeStyle.MINI.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$ui$GaugeStyle = is;
    }
}
