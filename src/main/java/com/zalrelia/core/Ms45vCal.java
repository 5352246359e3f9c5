/*
 * Gives each Load choice a display label, kept apart from the constant's name.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public final class Ms45vCal {
    public enum Load {
        MAF("MAF"),
        MAP_WITH_MAF("MAP + MAF fitted"),
        MAP_ONLY("MAP only"),
        ALPHA_N("Alpha-N"),
        OTHER("Other");

        /**
         * Made once from values() through CloseUtils and returned untyped by getEntries.
         */
        private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

        private final String label;

        private Load(String str) {
            this.label = str;
        }

        public static EnumEntries getEntries() {
            return ENTRIES;
        }

        /**
         * For example "MAP + MAF fitted" for MAP_WITH_MAF, while name() still returns the
         * constant's own name.
         */
        public final String getLabel() {
            return this.label;
        }
    }
}
