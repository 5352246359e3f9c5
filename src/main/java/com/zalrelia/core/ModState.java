/*
 * Four states, ON, OFF, CUSTOM and ALREADY; getEntries returns a cached EnumEntries list in that
 * order.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ModState {
	ON, OFF, CUSTOM, ALREADY;
	private static final EnumEntries<ModState> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<ModState> getEntries() { return ENTRIES; }
}
