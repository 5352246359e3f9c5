/*
 * Lists three choices labelled "Same DME", "MS42" and "MS45", each read through getLabel.
 * getEntries gives a list of them built once from values().
 */
package com.zalrelia.pages;

public enum SwapsView$Original {
    SAME("Same DME"),
    MS42("MS42"),
    MS45("MS45");

    private static final k.a_2 $ENTRIES = com.zalrelia.core.TuneUtil.entriesOf(values());
    private final String label;

    SwapsView$Original(String label) {
        this.label = label;
    }

    public static k.a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }
}
