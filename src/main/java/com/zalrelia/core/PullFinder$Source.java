package com.zalrelia.core;

import kotlin.enums.EnumEntries;

/**
 * Input kinds with no display label, so callers supply their own text.
 */
public enum PullFinder$Source {
    PEDAL,
    THROTTLE,
    RPM;

    private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
