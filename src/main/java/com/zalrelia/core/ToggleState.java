/*
 * Three-way toggle state: ON, OFF, or CUSTOM for anything set by hand.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public enum ToggleState {
    ON,
    OFF,
    CUSTOM;

    private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
