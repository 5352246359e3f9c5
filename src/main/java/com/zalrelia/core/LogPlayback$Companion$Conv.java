package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Package-private, so only code in com.zalrelia.core can name this enum.
 */
enum LogPlayback$Companion$Conv {
			NONE,
			TEMP,
			PSI,
			KPA,
			SPEED,
			AFR,
			MAF;
		private static final EnumEntries<LogPlayback$Companion$Conv> ENTRIES = EnumEntriesKt.enumEntries(values());
		public static EnumEntries<LogPlayback$Companion$Conv> getEntries() { return ENTRIES; }
		}
