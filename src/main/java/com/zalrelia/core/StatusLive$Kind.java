/*
 * Two live-status kinds, MSS54 and MS41, each with a display label, cached as entries.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public enum StatusLive$Kind {
    MSS54("M3 (MSS54)"),
    MS41("MS41");

    private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

    private final String label;

    private StatusLive$Kind(String str) {
        this.label = str;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }
}
