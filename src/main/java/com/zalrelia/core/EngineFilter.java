/*
 * Three filter choices, ALL, NA_ONLY and FORCED_ONLY; getEntries returns the cached EnumEntries
 * list in that order.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EngineFilter {
	ALL, NA_ONLY, FORCED_ONLY;
	private static final EnumEntries<EngineFilter> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<EngineFilter> getEntries() { return ENTRIES; }
}
