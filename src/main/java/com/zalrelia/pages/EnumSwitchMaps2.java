/*
 * Builds lookup tables that map the ordinals of Ms45vCal.Load and TuneBase.Status to fixed case
 * numbers starting at 1. The tables are filled once in the static initializer, so a switch can
 * branch on the table entry instead of on the ordinal itself.
 */
package com.zalrelia.pages;

import com.zalrelia.core.Ms45vCal;
import com.zalrelia.core.TuneBase;

public abstract class EnumSwitchMaps2 {
    public static final int[] $SwitchMap$com$zalrelia$core$Ms45vCal$Load;
    public static final int[] $SwitchMap$com$zalrelia$core$TuneBase$Status;

    static {
        int[] is = new int[Ms45vCal.Load.values().length];
        // A constant missing at run time throws NoSuchFieldError, which is caught. Its slot then
        // stays 0 and matches no case.
        try {
            is[Ms45vCal.Load.MAF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            is[Ms45vCal.Load.MAP_WITH_MAF.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            is[Ms45vCal.Load.MAP_ONLY.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            is[Ms45vCal.Load.ALPHA_N.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            is[Ms45vCal.Load.OTHER.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$zalrelia$core$Ms45vCal$Load = is;
        int[] is1 = new int[TuneBase.Status.values().length];
        try {
            is1[TuneBase.Status.STOCK.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            is1[TuneBase.Status.TUNED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$zalrelia$core$TuneBase$Status = is1;
    }
}
