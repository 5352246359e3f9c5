/*
 * Holds the Layout enum, whose entries are built once from values() and handed out by getEntries.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public final class TuneFile {
    public enum Layout {
        PARTIAL_64K,
        FULL_512K,
        PARTIAL_32K;

        private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

        public static EnumEntries getEntries() {
            return ENTRIES;
        }
    }
}
