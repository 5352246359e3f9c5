package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * UNKNOWN is distinct from DIFFERS. Order fixes ordinal() and getEntries().
 */
public enum KnownStockTunes$Check {
		MATCHES,
		DIFFERS,
		UNKNOWN;
	private static final EnumEntries<KnownStockTunes$Check> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<KnownStockTunes$Check> getEntries() { return ENTRIES; }
	}
