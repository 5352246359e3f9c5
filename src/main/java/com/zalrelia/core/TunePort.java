/*
 * Status says what a tune port did with one table, and each value carries the label the port
 * report shows for it. TuneItem holds one per table.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public final class TunePort {
    public enum Status {
        SAME("unchanged"),
        CARRIED("carried over"),
        /**
         * Four labels start with "kept new stock". TuneItem.reason can add why, and is empty when
         * there is nothing to add to the label.
         */
        CONFLICT("kept new stock: BMW changed this table too"),
        AXIS_MISMATCH("kept new stock: its axis doesn't carry the same"),
        REFUSED("not carried"),
        GONE("not in the new software"),
        COLLATERAL("kept new stock: writing it would change another table"),
        GROUP("kept new stock with the tables it goes with");

        private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());
        private final String label;

        private Status(String str) {
            this.label = str;
        }

        public static EnumEntries getEntries() {
            return ENTRIES;
        }

        public final String getLabel() {
            return this.label;
        }
    }
}
