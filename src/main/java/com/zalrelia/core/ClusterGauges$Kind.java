/*
 * Lists four kinds, BIG, SMALL, BOX and BAR; getEntries returns one cached, ordered EnumEntries
 * list.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ClusterGauges$Kind { BIG, SMALL, BOX, BAR;
	private static final EnumEntries<ClusterGauges$Kind> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<ClusterGauges$Kind> getEntries() { return ENTRIES; }
}
