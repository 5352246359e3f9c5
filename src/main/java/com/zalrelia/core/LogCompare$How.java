package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LogCompare$How {
		PEDAL,
		RPM,
		START;
	private static final EnumEntries<LogCompare$How> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<LogCompare$How> getEntries() { return ENTRIES; }
	}
