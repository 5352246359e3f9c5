package com.zalrelia.pages;

/** Which stat to show: average, last, min, max, or sample count. */
enum MapEditor$Stat {
    AVG("Average"),
    LAST("Most recent"),
    MIN("Min"),
    MAX("Max"),
    COUNT("Samples");

    /**
     * Built once from values(), which follows declaration order, so reordering the constants
     * reorders the entries.
     */
    private static final k.a_2 $ENTRIES = com.zalrelia.core.TuneUtil.entriesOf(values());
    private final String label;

    MapEditor$Stat(String label) {
        this.label = label;
    }

    public static k.a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }
}
