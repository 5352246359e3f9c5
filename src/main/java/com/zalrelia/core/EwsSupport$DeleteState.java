/*
 * Five states, from DELETED to NOT_APPLICABLE, with no fields; getEntries returns them as an
 * EnumEntries list built once, in declaration order.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EwsSupport$DeleteState {
		DELETED,
		STOCK,
		ALREADY_GONE,
		PARTIAL,
		NOT_APPLICABLE;
	private static final EnumEntries<EwsSupport$DeleteState> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<EwsSupport$DeleteState> getEntries() { return ENTRIES; }
	}
