/*
 * Ten stages from CHECKS to DONE, each with a fixed label returned by getLabel; the label, not the
 * constant name, describes the stage, so VOLTAGE reads "Reading the DME's flash settings".
 * getEntries returns the cached list in declaration order.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Where the MS41 flash stands. The labels are for the user. */
	public enum Ms41Flasher$Stage {
		CHECKS("Checking the DME"), BATTERY("Checking battery voltage"), VOLTAGE("Reading the DME's flash settings"), UNLOCK("Unlocking ECU"),
		PREPARE("Preparing flash memory"), ERASE("Erasing calibration section"), WRITE("Writing calibration section"),
		FINALIZE("Finalizing calibration section"), VERIFY("Verifying calibration section"), DONE("Done");
		private static final EnumEntries<Ms41Flasher$Stage> ENTRIES = EnumEntriesKt.enumEntries(values());
		public static EnumEntries<Ms41Flasher$Stage> getEntries() { return ENTRIES; }

		private final String label;

		Ms41Flasher$Stage(String label) { this.label = label; }

		public String getLabel() { return label; }
	}
