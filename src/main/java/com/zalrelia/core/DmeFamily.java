/*
 * Six named families and UNKNOWN; getEntries returns a cached EnumEntries list in declaration
 * order, starting with MS43.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DmeFamily { MS43, MS45, MS42, MSS54,
	MSS54HP, MS41, UNKNOWN;
	private static final EnumEntries<DmeFamily> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<DmeFamily> getEntries() { return ENTRIES; }
}
