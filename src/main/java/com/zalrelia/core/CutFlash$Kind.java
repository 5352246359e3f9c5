/*
 * Three kinds, NONE, RECOVERY and ASK; getEntries returns a cached EnumEntries list in that order.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CutFlash$Kind {
	NONE, RECOVERY, ASK;
	private static final EnumEntries<CutFlash$Kind> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<CutFlash$Kind> getEntries() { return ENTRIES; }
}
