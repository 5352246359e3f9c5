/*
 * Builds, once at class load, a table from each LogCompare.How ordinal to a case number: PEDAL 1,
 * RPM 2, START 3.
 */
package com.zalrelia.core;

/** Case numbers of the LogCompare.How constants for switches over them. */
public abstract class LogCompareSwitchMap {
    public static final int[] $SwitchMap$com$zalrelia$core$LogCompare$How;

    static {
        // A constant missing at run time throws NoSuchFieldError; its slot stays 0, matching no
        // case.
        int[] cases = new int[LogCompare.How.values().length];
        try {
            cases[LogCompare.How.PEDAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cases[LogCompare.How.RPM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            cases[LogCompare.How.START.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$core$LogCompare$How = cases;
    }
}
