package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * NO_ANSWER is separate from UNKNOWN. Order fixes ordinal() and getEntries().
 */
public enum Ds2Family$Gate$Kind {
			MS4X,
			READ_ONLY,
			UNKNOWN,
			NO_ANSWER;
		private static final EnumEntries<Ds2Family$Gate$Kind> ENTRIES = EnumEntriesKt.enumEntries(values());
		public static EnumEntries<Ds2Family$Gate$Kind> getEntries() { return ENTRIES; }
		}
