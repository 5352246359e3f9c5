/*
 * Three levels, READY, BETA and SOON, each with a fixed badge string that starts with a symbol;
 * getBadge returns it, and getEntries returns the cached, ordered EnumEntries list.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DmeSupport$Level {
		READY("✔ Ready"),
		BETA("🧪 Beta, untested"),
		SOON("🛠 Work in progress");
		private static final EnumEntries<DmeSupport$Level> ENTRIES = EnumEntriesKt.enumEntries(values());
		public static EnumEntries<DmeSupport$Level> getEntries() { return ENTRIES; }

		private final String badge;

		DmeSupport$Level(String badge) { this.badge = badge; }

		public String getBadge() { return badge; }
	}
