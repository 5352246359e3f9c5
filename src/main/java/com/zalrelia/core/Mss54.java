/*
 * Splits a 262144-byte chip into five regions, each with a nibble, a chip start and a length; the
 * regions lie end to end from 0.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public final class Mss54 {
    public enum Region {
        /**
         * Arguments run nibble, chip start, length. BOOT covers 0 to 16384, and each next region
         * starts where the last one ends.
         */
        BOOT(1, 0, 16384),
        DATA1(0, 16384, 8192),
        DATA2(4, 24576, 8192),
        CAL(2, 32768, 32768),
        PROGRAM(5, 65536, 196608);

        private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());
        private final int chipStart;
        private final int len;
        private final int nibble;

        private Region(int nibble, int chipStart, int len) {
            this.nibble = nibble;
            this.chipStart = chipStart;
            this.len = len;
        }

        public static EnumEntries getEntries() {
            return ENTRIES;
        }

        public final int getChipStart() {
            return this.chipStart;
        }

        public final int getLen() {
            return this.len;
        }

        public final int getNibble() {
            return this.nibble;
        }
    }
}
