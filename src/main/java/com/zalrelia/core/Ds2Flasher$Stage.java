/*
 * Eleven stages, each with a fixed label returned by getLabel, declared from BATTERY to DONE, with
 * the erase, write and finalize stages for the program section placed before the three calibration
 * ones. getEntries returns them in this declaration order, so ordinal order follows the sequence
 * shown.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Ds2Flasher$Stage {
		BATTERY("Checking battery voltage"), CHECKSUMS("Correcting checksums"), UNLOCK("Unlocking ECU"), PREPARE("Preparing flash memory"),
		ERASE_PROGRAM("Erasing program section"), WRITE_PROGRAM("Writing program section"), FINALIZE_PROGRAM("Finalizing program section"),
		ERASE_CAL("Erasing calibration section"), WRITE_CAL("Writing calibration section"), FINALIZE_CAL("Finalizing calibration section"),
		DONE("Done");
		private static final EnumEntries<Ds2Flasher$Stage> ENTRIES = EnumEntriesKt.enumEntries(values());
		public static EnumEntries<Ds2Flasher$Stage> getEntries() { return ENTRIES; }

	private final String label;

	Ds2Flasher$Stage(String label) { this.label = label; }

	public String getLabel() { return label; }
}
