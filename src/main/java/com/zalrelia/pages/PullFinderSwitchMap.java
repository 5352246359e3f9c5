/*
 * Builds, once at class load, arrays that map each PullFinder.Source and Level constant's ordinal
 * to a fixed case number from 1 to 3. Switches can then use these numbers whatever the enums'
 * declaration order. Ordinals with no mapping stay 0. Each assignment catches NoSuchFieldError, so
 * a constant that is missing at runtime leaves its slot at 0 instead of stopping the class from
 * loading.
 */
package com.zalrelia.pages;

import com.zalrelia.core.PullFinder;

/* Ordinal-to-case tables for switches over PullFinder's source and level enums. */
public abstract class PullFinderSwitchMap {
    public static final int[] $SwitchMap$com$zalrelia$core$PullFinder$Source;
    public static final int[] $SwitchMap$com$zalrelia$core$PullFinder$Level;

    static {
        // Array length follows the enum's current constant count, so every ordinal has a slot.
        int[] sources = new int[PullFinder.Source.values().length];
        try {
            sources[PullFinder.Source.THROTTLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sources[PullFinder.Source.RPM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            sources[PullFinder.Source.PEDAL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$core$PullFinder$Source = sources;
        // Built the same way as the source table, but for PullFinder.Level.
        int[] levels = new int[PullFinder.Level.values().length];
        try {
            levels[PullFinder.Level.OK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            levels[PullFinder.Level.WATCH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            levels[PullFinder.Level.BAD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$core$PullFinder$Level = levels;
    }
}
