package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public final class Mss54Flasher {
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
