/*
 * Maps each SmoothMode constant's ordinal to a case number from 1 to 3 (AUTO, FULL, SAVER) for
 * switch statements. Any other slot stays 0, and a constant missing at run time is skipped through
 * its NoSuchFieldError catch instead of failing class loading.
 */
package com.zalrelia.core;

public abstract class SmoothModeMap {
    public static final int[] $SwitchMap$com$zalrelia$core$SmoothMode;

    static {
        int[] map = new int[SmoothMode.values().length];
        try {
            map[SmoothMode.AUTO.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[SmoothMode.FULL.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            map[SmoothMode.SAVER.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$zalrelia$core$SmoothMode = map;
    }
}
