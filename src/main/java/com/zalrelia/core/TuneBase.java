/*
 * Status of a tune against stock: STOCK when all compared maps match, TUNED when some differ,
 * UNKNOWN when nothing matches.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public final class TuneBase {
    public enum Status {
        STOCK,
        TUNED,
        UNKNOWN;

        private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

        public static EnumEntries getEntries() {
            return ENTRIES;
        }
    }
}
