/*
 * Builds, once when the class loads, a table from each DmeFamily ordinal to a switch case number:
 * MS42 is 1, MS43 is 2.
 */
package com.zalrelia.core;

/** Ordinal lookup for switches over {@link DmeFamily}. */
public abstract class DmeFamilyOrdinals {
    public static final int[] $SwitchMap$com$zalrelia$core$DmeFamily;

    static {
        int[] ordinals = new int[DmeFamily.values().length];
        // A constant missing at runtime is skipped, leaving 0.
        try {
            ordinals[DmeFamily.MS42.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinals[DmeFamily.MS43.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$zalrelia$core$DmeFamily = ordinals;
    }
}
