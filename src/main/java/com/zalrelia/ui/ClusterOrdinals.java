/*
 * Fills two int arrays once, when the class loads, each indexed by an enum's ordinal. Slots BIG_L
 * to SMALL_R get case numbers 1 to 4, and boost units PSI, BAR and KPA get 1 to 3, so code can
 * branch on a plain int per constant.
 */
package com.zalrelia.ui;

import com.zalrelia.core.ClusterGauges$Slot;

/**
 * Holds two ordinal-to-case tables, one for ClusterGauges$Slot and one for DashCluster.BoostUnit.
 * Missing constants leave 0 instead of breaking class initialisation.
 */
public abstract class ClusterOrdinals {
    public static final int[] $SwitchMap$com$zalrelia$core$ClusterGauges$Slot;
    public static final int[] $SwitchMap$com$zalrelia$ui$DashCluster$BoostUnit;

    static {
        // The array is sized from values(), so every ordinal has an entry, and any constant not
        // listed below keeps 0, which matches none of the assigned case numbers.
        int[] is = new int[ClusterGauges$Slot.values().length];
        try {
            // Each assignment sits in its own try, so a constant that fails to resolve only skips
            // its own entry and the rest are still filled.
            is[ClusterGauges$Slot.BIG_L.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[ClusterGauges$Slot.BIG_R.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[ClusterGauges$Slot.SMALL_L.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[ClusterGauges$Slot.SMALL_R.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$core$ClusterGauges$Slot = is;
        // Sized from DashCluster.BoostUnit.values() in the same way, so any unit other than PSI,
        // BAR and KPA stays at 0.
        int[] is1 = new int[DashCluster.BoostUnit.values().length];
        try {
            is1[DashCluster.BoostUnit.PSI.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is1[DashCluster.BoostUnit.BAR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is1[DashCluster.BoostUnit.KPA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$ui$DashCluster$BoostUnit = is1;
    }
}
