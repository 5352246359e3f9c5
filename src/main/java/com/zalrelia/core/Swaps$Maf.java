package com.zalrelia.core;

import kotlin.enums.EnumEntries;

/**
 * label is the short name. note is longer text that includes the part number and is worded to fit
 * mid-sentence.
 */
public enum Swaps$Maf {
    SMALL("B22 / B25 / B28 MAF", "M52TU and M54B22/B25 MAF (13621432356)"),
    B30("M54B30 MAF", "the bigger M54B30 MAF (13627567451)");

    private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());
    private final String label;
    private final String note;

    private Swaps$Maf(String str, String str2) {
        this.label = str;
        this.note = str2;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getNote() {
        return this.note;
    }
}
