/*
 * Declares a three-way Check result (matches, differs or unknown) with its entries listed once.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class KnownStockTunes {
    public enum Check {
    		MATCHES,
    		DIFFERS,
    		UNKNOWN;
    	/**
    	 * Built once from values(), so every getEntries call returns this one list in declaration
    	 * order.
    	 */
    	private static final EnumEntries<Check> ENTRIES = EnumEntriesKt.enumEntries(values());
    	public static EnumEntries<Check> getEntries() { return ENTRIES; }
    	}
}
