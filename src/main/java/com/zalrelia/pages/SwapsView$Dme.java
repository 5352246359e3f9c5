/*
 * Lists four DME choices for the swaps view, each holding a display label, a subtitle and a ready
 * flag. MS43 is the only constant with ready set to true. getEntries returns a list built once at
 * class load from values().
 */
package com.zalrelia.pages;

public enum SwapsView$Dme {
    MS42("MS42", "M52TU cars, 1998-2000", false),
    MS43("MS43", "M54 cars + MS43 swaps", true),
    MS450("MS45.0", "2003+, outside the US", false),
    MS451("MS45.1", "2003+ US cars", false);

    private static final k.a_2 $ENTRIES = com.zalrelia.core.TuneUtil.entriesOf(values());
    private final String label;
    private final boolean ready;
    private final String sub;

    /**
     * The parameter order is label, sub, ready, so each constant lists its subtitle second.
     */
    SwapsView$Dme(String label, String sub, boolean ready) {
        this.label = label;
        this.sub = sub;
        this.ready = ready;
    }

    public static k.a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean getReady() {
        return this.ready;
    }

    public final String getSub() {
        return this.sub;
    }
}
