/*
 * Four bus options, each carrying a fixed text label returned by getLabel, with NONE labelled "no
 * reply". getEntries returns a cached list in declaration order.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DmeBus {
	K_LINE_DS2("K-line / DS2"),
	K_LINE_KWP("K-line / KWP2000*"),
	K_LINE_BMW_FAST("K-line / BMW-FAST"),
	NONE("no reply");
	private static final EnumEntries<DmeBus> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<DmeBus> getEntries() { return ENTRIES; }

	private final String label;

	DmeBus(String label) { this.label = label; }

	public String getLabel() { return label; }
}
