/*
 * Lists the cell ranges a VE change can cover, each with a display label. getEntries returns a
 * list built once at class load from values().
 */
package com.zalrelia.pages;

/** Which cells a VE change covers. */
enum MapEditor$VeScope {
    ALL("Whole map"),
    SEL("Selected cells"),
    ROWS("Load range");

    private static final k.a_2 $ENTRIES = com.zalrelia.core.TuneUtil.entriesOf(values());
    private final String label;

    MapEditor$VeScope(String label) {
        this.label = label;
    }

    public static k.a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }
}
