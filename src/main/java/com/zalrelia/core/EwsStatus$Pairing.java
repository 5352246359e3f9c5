package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * UNKNOWN is last, so its ordinal shifts if constants are added before it.
 */
public enum EwsStatus$Pairing {
		PAIRED,
		NOT_PAIRED,
		NO_EWS_FAULTS,
		UNKNOWN;
	private static final EnumEntries<EwsStatus$Pairing> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<EwsStatus$Pairing> getEntries() { return ENTRIES; }
	}
