package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** What a {@link Ds2Flasher} run intends to do. */
	public enum Ds2Flasher$Mode {
		/** Erase and write only the calibration area. */
		PARTIAL_CAL,
		/** Erase and write both the program and the calibration area. */
		FULL;
	/**
	 * With only two constants, every mode other than PARTIAL_CAL also erases and writes the
	 * program area.
	 */
	private static final EnumEntries<Ds2Flasher$Mode> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<Ds2Flasher$Mode> getEntries() { return ENTRIES; }
	}
