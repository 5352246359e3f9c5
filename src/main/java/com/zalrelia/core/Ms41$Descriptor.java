package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * NO_ANSWER is distinct from MISMATCH. Order fixes ordinal() and getEntries().
 */
public enum Ms41$Descriptor {
		AGREES,
		NO_ANSWER,
		MISMATCH;
	private static final EnumEntries<Ms41$Descriptor> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<Ms41$Descriptor> getEntries() { return ENTRIES; }
	}
