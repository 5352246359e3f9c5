/*
 * Builds, once when the class loads, a table from each PullFinder.Source ordinal to a switch case
 * number: PEDAL is 1, THROTTLE 2, RPM 3.
 */
package com.zalrelia.core;

/** Ordinal lookup for switches over {@link PullFinder.Source}. */
public abstract class PullSourceOrdinals {
    public static final int[] $SwitchMap$com$zalrelia$core$PullFinder$Source;

    static {
        int[] ordinals = new int[PullFinder.Source.values().length];
        // A constant missing at runtime raises NoSuchFieldError, is skipped, and leaves its slot
        // 0.
        try {
            ordinals[PullFinder.Source.PEDAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinals[PullFinder.Source.THROTTLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinals[PullFinder.Source.RPM.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$zalrelia$core$PullFinder$Source = ordinals;
    }
}
