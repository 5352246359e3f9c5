/*
 * Four stages, UNLOCK, SESSION, READ and DONE, each with a fixed label returned by getLabel;
 * getEntries returns the cached list in declaration order.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Ms45Reader$Stage { UNLOCK("Unlocking the DME"), SESSION("Switching to fast speed"), READ("Reading"), DONE("Done");
	private static final EnumEntries<Ms45Reader$Stage> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<Ms45Reader$Stage> getEntries() { return ENTRIES; }

	private final String label;

	Ms45Reader$Stage(String label) { this.label = label; }

	public String getLabel() { return label; }
	}
