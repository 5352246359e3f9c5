/*
 * Names three fault-memory layouts as an enum whose entries list is built once and returned by
 * getEntries.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public final class RoFaults {
    public enum Layout {
        MSS54,
        MS41_WITH_HOURS,
        MS41_NO_HOURS;

        private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

        public static EnumEntries getEntries() {
            return ENTRIES;
        }
    }
}
