package com.zalrelia.core;

import kotlin.enums.EnumEntries;

/**
 * Declared in progression order: prechecked, then erase sent, then erased.
 */
enum Mss54Flasher$WriteGuardLink$S {
    NEW,
    PRECHECKED,
    ERASE_SENT,
    ERASED;

    private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
