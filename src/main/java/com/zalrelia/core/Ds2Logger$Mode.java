/*
 * Two modes, MS43X and STOCK; getEntries returns them as a cached EnumEntries list in this order.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Ds2Logger$Mode { MS43X, STOCK;
	private static final EnumEntries<Ds2Logger$Mode> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<Ds2Logger$Mode> getEntries() { return ENTRIES; }
	}
