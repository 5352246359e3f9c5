/*
 * Seven capture sources, each with a fixed label returned by getLabel; several labels differ from
 * the constant name, for example MS42_RAM is labelled "stock MS42". getEntries returns the cached
 * list in declaration order.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
	 * Where a capture came from, with a label for the user.
	 */
	public enum Ds2Logger$Source {
		MS43X_BLOCK("MS43X"),
		MS43_STOCK("stock MS43"),
		MS42X_BLOCK("MS42 (patched, fast)"),
		MS42_RAM("stock MS42"),
		MS45_DDLI("MS45"),
		MSS54_STATUS("M3 (MSS54)"),
		MS41_STATUS("MS41");
	private static final EnumEntries<Ds2Logger$Source> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<Ds2Logger$Source> getEntries() { return ENTRIES; }

		private final String label;

		Ds2Logger$Source(String label) { this.label = label; }

		public String getLabel() { return label; }
	}
