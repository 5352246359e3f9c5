/*
 * Builds, once at class load, a table from each Ds2Logger$Source ordinal to a case number:
 * MS42X_BLOCK 1, MS42_RAM 2, MS45_DDLI 3, MSS54_STATUS 4, MS41_STATUS 5.
 */
package com.zalrelia.core;

/** Case numbers of the Ds2Logger.Source constants for switches over them. */
public abstract class SourceSwitchMap {
    public static final int[] $SwitchMap$com$zalrelia$core$Ds2Logger$Source;

    static {
        // Sized by the constant count at run time, so an unlisted constant keeps case 0, and a
        // listed one that is missing is skipped by its catch.
        int[] cases = new int[Ds2Logger$Source.values().length];
        try {
            cases[Ds2Logger$Source.MS42X_BLOCK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cases[Ds2Logger$Source.MS42_RAM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            cases[Ds2Logger$Source.MS45_DDLI.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            cases[Ds2Logger$Source.MSS54_STATUS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            cases[Ds2Logger$Source.MS41_STATUS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$core$Ds2Logger$Source = cases;
    }
}
