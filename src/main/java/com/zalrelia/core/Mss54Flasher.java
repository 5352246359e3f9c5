package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public final class Mss54Flasher {
    /**
     * The 16K calibration blocks a tune flash writes, in the order of the 32K tune file: CPU 2's
     * calibration first, then CPU 1's.
     */
    public static final java.util.List<RegionAddress> calibrations = java.util.Arrays.asList(
            new RegionAddress(true, "CPU 2 calibration"), new RegionAddress(false, "CPU 1 calibration"));

    /** Told of each stage with its progress (stage, done, total). */
    public p.q_2 stageListener;

    public static final class NotAllowed extends FlashException {
        public NotAllowed(String str) {
            // Callers pass only the bare text; the fixed prefix is always added here.
            super("Not part of an MSS54 tune flash, not sent: ".concat(str), false, null, 6);
        }
    }

    public static final class WriteGuardLink {
        /**
         * Declared in progression order: prechecked, then erase sent, then erased.
         */
        enum S {
            NEW,
            PRECHECKED,
            ERASE_SENT,
            ERASED;

            private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

            public static EnumEntries getEntries() {
                return ENTRIES;
            }
        }
    }
}
