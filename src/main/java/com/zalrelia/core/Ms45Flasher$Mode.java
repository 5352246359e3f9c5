package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** What a {@link Ms45Flasher} run intends to do. */
public enum Ms45Flasher$Mode {
		/** Erase and write only the parameter region. */
		PARAM,
		/** Erase and write both the program and parameter regions. */
		FULL;
	/**
	 * With only two constants, every mode other than PARAM also writes the program region.
	 */
	private static final EnumEntries<Ms45Flasher$Mode> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<Ms45Flasher$Mode> getEntries() { return ENTRIES; }
	}
