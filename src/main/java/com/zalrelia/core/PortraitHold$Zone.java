/*
 * Three zones, UPRIGHT, SIDEWAYS and OTHER, with the entry list cached once.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public enum PortraitHold$Zone {
    UPRIGHT,
    SIDEWAYS,
    OTHER;

    private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
