/*
 * Lists the stages of an MS45 write in declaration order, each with the text shown to the user.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class Ms45Flasher {
	/** Where the write stands. The labels are for the user. */
	public enum Stage {
		CHECKSUMS("Fixing checksums & signature"),
		UNLOCK("Unlocking the DME"),
		SESSION("Entering programming mode"),
		ERASE("Erasing flash"),
		WRITE("Writing"),
		VERIFY("DME checking the signature"),
		RESET("Restarting the DME"),
		DONE("Done");
		/**
		 * Keeps declaration order, so CHECKSUMS comes first and DONE last.
		 */
		private static final EnumEntries<Stage> ENTRIES = EnumEntriesKt.enumEntries(values());
		public static EnumEntries<Stage> getEntries() { return ENTRIES; }

		private final String label;

		Stage(String label) { this.label = label; }

		public String getLabel() { return label; }
	}
}
