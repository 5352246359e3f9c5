/*
 * Three states, VERIFIED, FAKE_TESTED and NOT_AVAILABLE, with no fields; getEntries returns them
 * cached, in that order.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EwsSupport$Status {
		VERIFIED,
		FAKE_TESTED,
		NOT_AVAILABLE;
	private static final EnumEntries<EwsSupport$Status> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<EwsSupport$Status> getEntries() { return ENTRIES; }
	}
