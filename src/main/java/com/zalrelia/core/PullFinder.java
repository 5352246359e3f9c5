/*
 * Holds two enums: Level, a three-step grade (OK, WATCH, BAD), and Source, the trigger stored in
 * PullRecord.source; each builds its entries list once.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public final class PullFinder {
    public enum Level {
        OK,
        WATCH,
        BAD;

        private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

        public static EnumEntries getEntries() {
            return ENTRIES;
        }
    }

    public enum Source {
        PEDAL,
        THROTTLE,
        RPM;

        private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

        public static EnumEntries getEntries() {
            return ENTRIES;
        }
    }
}
