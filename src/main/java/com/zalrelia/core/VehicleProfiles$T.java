/*
 * Package-private value type tags, INT, FLOAT, BOOL and STR, with cached entries.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

enum VehicleProfiles$T {
    INT,
    FLOAT,
    BOOL,
    STR;

    private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
