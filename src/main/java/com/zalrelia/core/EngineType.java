/*
 * Three values, NA, FORCED and BOTH; getEntries returns a cached EnumEntries list of them in that
 * order.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EngineType {
	NA, FORCED, BOTH;

	private static final EnumEntries<EngineType> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<EngineType> getEntries() { return ENTRIES; }
}
