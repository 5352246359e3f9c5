/*
 * Three framings, DS2, KWP and BMW_FAST; getEntries returns a cached EnumEntries list of them in
 * that order.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LinkFraming { DS2, KWP, BMW_FAST;
	private static final EnumEntries<LinkFraming> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<LinkFraming> getEntries() { return ENTRIES; }
}
