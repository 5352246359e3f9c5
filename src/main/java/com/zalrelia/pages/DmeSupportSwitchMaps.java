/*
 * Builds three static tables that turn an enum constant's ordinal into a small case number
 * starting at 1. The tables cover the DME support level, the MS41 descriptor and the known stock
 * tune check. Each array is sized from its enum's values() when the class initializes. A slot left
 * at 0 means that constant has no case of its own.
 */
package com.zalrelia.pages;

import com.zalrelia.core.DmeSupport$Level;
import com.zalrelia.core.KnownStockTunes;
import com.zalrelia.core.Ms41;

/** Ordinal lookup tables for switches over the DME support level, the
 *  MS41 descriptor check and the known stock tune check. */
public abstract class DmeSupportSwitchMaps {
    public static final int[] $SwitchMap$com$zalrelia$core$DmeSupport$Level;
    public static final int[] $SwitchMap$com$zalrelia$core$Ms41$Descriptor;
    public static final int[] $SwitchMap$com$zalrelia$core$KnownStockTunes$Check;

    static {
        // Each try fills one slot. Catching NoSuchFieldError lets initialization go on if a named
        // constant is absent at runtime, and its slot stays 0. Example: without BETA, READY maps
        // to 1, SOON maps to 3, and no slot holds 2.
        int[] levels = new int[DmeSupport$Level.values().length];
        try {
            levels[DmeSupport$Level.READY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            levels[DmeSupport$Level.BETA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            levels[DmeSupport$Level.SOON.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // The field is assigned only after its slots are filled. The descriptor and check tables
        // below repeat the same pattern.
        $SwitchMap$com$zalrelia$core$DmeSupport$Level = levels;
        int[] descriptors = new int[Ms41.Descriptor.values().length];
        try {
            descriptors[Ms41.Descriptor.AGREES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            descriptors[Ms41.Descriptor.NO_ANSWER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            descriptors[Ms41.Descriptor.MISMATCH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$zalrelia$core$Ms41$Descriptor = descriptors;
        // Check has two cases, so this table only ever holds 1, 2 or 0.
        int[] checks = new int[KnownStockTunes.Check.values().length];
        try {
            checks[KnownStockTunes.Check.MATCHES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            checks[KnownStockTunes.Check.DIFFERS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$zalrelia$core$KnownStockTunes$Check = checks;
    }
}
