package com.zalrelia.core;

import kotlin.enums.EnumEntries;

/**
 * UNKNOWN is used when a tune is neither known as stock nor as tuned.
 */
public enum TuneBase$Status {
    STOCK,
    TUNED,
    UNKNOWN;

    private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
