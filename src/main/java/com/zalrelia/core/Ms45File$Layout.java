/*
 * Two layouts, PARAM_116K and FULL_1024K; getEntries returns them as a cached EnumEntries list in
 * that order.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Ms45File$Layout { PARAM_116K, FULL_1024K;
	private static final EnumEntries<Ms45File$Layout> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<Ms45File$Layout> getEntries() { return ENTRIES; }
}
