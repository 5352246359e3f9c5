/*
 * Three choices, DS2, KWP_ISN and NONE, with no fields; getEntries returns them cached, in that
 * order.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EwsSupport$SyncReset {
		DS2,
		KWP_ISN,
		NONE;
	private static final EnumEntries<EwsSupport$SyncReset> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<EwsSupport$SyncReset> getEntries() { return ENTRIES; }
	}
