package com.zalrelia.core;

import kotlin.enums.EnumEntries;

/**
 * Declared from mildest to worst, so ordinal rises with severity.
 */
public enum PullFinder$Level {
    OK,
    WATCH,
    BAD;

    private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
