package com.zalrelia.core;

import kotlin.enums.EnumEntries;

/**
 * stockEngine names one engine per manifold: SMALL gives M54B25 even though its label also lists
 * M52TU and B22.
 */
public enum Swaps$Manifold {
    SMALL("M52TU / M54B22 / B25 manifold", "M54B25"),
    B30("M54B30 manifold", "M54B30");

    private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());
    private final String label;
    private final String stockEngine;

    private Swaps$Manifold(String str, String str2) {
        this.label = str;
        this.stockEngine = str2;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getStockEngine() {
        return this.stockEngine;
    }
}
