/*
 * Dashboard layout presets, each pairing a short label with a blurb that describes which gauges it
 * shows and where.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public enum SkinLayout$Preset {
    /**
     * STREET is the stock-style dash, and its blurb says it also covers track days.
     */
    STREET("Street", "The stock E46 dash: fuel + coolant half-moons, speedo, tach with oil temp inside, gear in the middle. Also the one for track days"),
    DRIFT("Drift", "Boost + rpm big, speed small up top, coolant + IAT on the left, AFR bar + knock on the right"),
    DRAG("Drag", "Speed + rpm big with the shift light, boost half-moon with peak hold, AFR bar + injector duty on the right");

    private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());
    private final String blurb;
    private final String label;

    /**
     * The label comes first and the blurb second, the reverse of the field declaration order.
     */
    SkinLayout$Preset(String str, String str2) {
        this.label = str;
        this.blurb = str2;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getBlurb() {
        return this.blurb;
    }

    public final String getLabel() {
        return this.label;
    }
}
