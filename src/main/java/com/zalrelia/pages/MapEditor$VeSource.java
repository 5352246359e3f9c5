/*
 * Lists the three inputs a VE correction can be taken from, each with a display label. The entry
 * list is built once at class load from values().
 */
package com.zalrelia.pages;

/** Which input the VE correction comes from. */
enum MapEditor$VeSource {
    AUTO("Auto"),
    AFR("Wideband AFR"),
    TRIM("Fuel trims");

    private static final k.a_2 $ENTRIES = com.zalrelia.core.TuneUtil.entriesOf(values());
    private final String label;

    MapEditor$VeSource(String label) {
        this.label = label;
    }

    public static k.a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }
}
