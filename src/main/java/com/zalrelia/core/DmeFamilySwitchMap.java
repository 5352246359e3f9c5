/*
 * Gives each DmeFamily constant a fixed case number from 1 to 7, indexed by ordinal, built once
 * when the class loads so a switch can look up a constant's case.
 */
package com.zalrelia.core;

/** Ordinal table for switching over {@link DmeFamily}. */
public abstract class DmeFamilySwitchMap {
    public static final int[] $SwitchMap$com$zalrelia$core$DmeFamily;

    static {
        // Sized by values() so every ordinal is a valid index; slots left unset read 0.
        int[] ordinals = new int[DmeFamily.values().length];
        try {
            // Each catch skips a constant that is absent at run time, leaving its slot at 0.
            ordinals[DmeFamily.MS42.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[DmeFamily.MS43.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[DmeFamily.MS45.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[DmeFamily.MSS54.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[DmeFamily.MSS54HP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[DmeFamily.MS41.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[DmeFamily.UNKNOWN.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$core$DmeFamily = ordinals;
    }
}
