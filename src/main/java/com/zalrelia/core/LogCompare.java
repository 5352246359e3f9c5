/*
 * Declares How, a three-value enum (PEDAL, RPM, START).
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class LogCompare {
    public enum How {
    		PEDAL,
    		RPM,
    		START;
    	/**
    	 * Built once from values() in declaration order and shared by every getEntries call.
    	 */
    	private static final EnumEntries<How> ENTRIES = EnumEntriesKt.enumEntries(values());
    	public static EnumEntries<How> getEntries() { return ENTRIES; }
    	}
}
