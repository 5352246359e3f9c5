/*
 * Declares Gate.Kind, an enum of four outcomes, with the Kotlin entries list beside it.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class Ds2Family {
    public static final class Gate {
        public enum Kind {
        			MS4X,
        			READ_ONLY,
        			UNKNOWN,
        			NO_ANSWER;
        		/**
        		 * Built once when the enum loads, so getEntries hands back the same list on each
        		 * call.
        		 */
        		private static final EnumEntries<Kind> ENTRIES = EnumEntriesKt.enumEntries(values());
        		public static EnumEntries<Kind> getEntries() { return ENTRIES; }
        		}
    }
}
