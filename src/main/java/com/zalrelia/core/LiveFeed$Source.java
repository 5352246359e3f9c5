/*
 * Three sources, NONE, LIVE and PLAYBACK, with no fields; getEntries returns them as a cached,
 * ordered EnumEntries list.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LiveFeed$Source { NONE, LIVE, PLAYBACK;
	private static final EnumEntries<LiveFeed$Source> ENTRIES = EnumEntriesKt.enumEntries(values());
	public static EnumEntries<LiveFeed$Source> getEntries() { return ENTRIES; }
	}
