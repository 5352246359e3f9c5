/*
 * Four states, CLEAR, ARMED, FAILED and DONE, with no fields; getEntries returns them cached, in
 * declaration order.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Ms41FlashState$Unlock {
		CLEAR,
		ARMED,
		FAILED,
		DONE;
	private static final EnumEntries<Ms41FlashState$Unlock> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<Ms41FlashState$Unlock> getEntries() { return ENTRIES; }
	}
