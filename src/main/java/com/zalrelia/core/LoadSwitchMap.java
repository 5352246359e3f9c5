/*
 * Builds, once when the class loads, an ordinal-indexed table that gives MAF case 1, MAP_WITH_MAF
 * case 2 and MAP_ONLY case 3. Any other ordinal stays 0, and a constant missing at runtime is
 * skipped.
 */
package com.zalrelia.core;

// Maps Ms45vCal.Load constants to the case indices used by switch statements.
public abstract class LoadSwitchMap {
    public static final int[] $SwitchMap$com$zalrelia$core$Ms45vCal$Load;

    static {
        int[] map = new int[Ms45vCal.Load.values().length];
        try {
            map[Ms45vCal.Load.MAF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Ms45vCal.Load.MAP_WITH_MAF.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[Ms45vCal.Load.MAP_ONLY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$core$Ms45vCal$Load = map;
    }
}
