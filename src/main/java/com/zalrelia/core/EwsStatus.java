/*
 * Holds the four EWS pairing states, whose entry list is built once from values(), and Blocked.
 */
package com.zalrelia.core;

import java.io.IOException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class EwsStatus {
    public enum Pairing {
    		PAIRED,
    		NOT_PAIRED,
    		NO_EWS_FAULTS,
    		UNKNOWN;
    	private static final EnumEntries<Pairing> ENTRIES = EnumEntriesKt.enumEntries(values());
    	public static EnumEntries<Pairing> getEntries() { return ENTRIES; }
    	}

    /**
     * An IOException, so it passes through code that declares or catches IOException.
     */
    public static final class Blocked extends IOException {
    		public Blocked(String msg) { super(msg); }
    	}
}
