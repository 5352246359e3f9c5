/*
 * Descriptor has three outcomes: AGREES, NO_ANSWER and MISMATCH. Its entries list is built once
 * from values().
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class Ms41 {
    public enum Descriptor {
    		AGREES,
    		NO_ANSWER,
    		MISMATCH;
    	private static final EnumEntries<Descriptor> ENTRIES = EnumEntriesKt.enumEntries(values());
    	public static EnumEntries<Descriptor> getEntries() { return ENTRIES; }
    	}
}
