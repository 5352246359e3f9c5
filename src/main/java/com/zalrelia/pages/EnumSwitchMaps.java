/*
 * Builds three int tables once, in the static initializer, so that switches over Ds2Logger$Source,
 * Ds2Family.Gate.Kind and DashCluster.BoostUnit can index by ordinal() and branch on a small case
 * number. Each array is sized by its enum's values().length, so every ordinal is a valid index,
 * and any constant not listed keeps the default 0.
 */
package com.zalrelia.pages;

import com.zalrelia.core.Ds2Family;
import com.zalrelia.core.Ds2Logger$Source;
import com.zalrelia.ui.DashCluster;

// Ordinal lookup tables for enum switches.
public abstract class EnumSwitchMaps {
    /**
     * Maps MSS54_STATUS to 1, MS41_STATUS to 2, MS42X_BLOCK to 3, MS42_RAM to 4 and MS45_DDLI to
     * 5, by ordinal.
     */
    public static final int[] $SwitchMap$com$zalrelia$core$Ds2Logger$Source;
    public static final int[] $SwitchMap$com$zalrelia$core$Ds2Family$Gate$Kind;
    public static final int[] $SwitchMap$com$zalrelia$ui$DashCluster$BoostUnit;

    static {
        int[] sourceMap = new int[Ds2Logger$Source.values().length];
        try {
            // If this constant is absent when the code runs, the NoSuchFieldError is swallowed and
            // the entry stays 0, so class initialization still completes. Every try block below
            // works the same way.
            sourceMap[Ds2Logger$Source.MSS54_STATUS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sourceMap[Ds2Logger$Source.MS41_STATUS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            sourceMap[Ds2Logger$Source.MS42X_BLOCK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            sourceMap[Ds2Logger$Source.MS42_RAM.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            sourceMap[Ds2Logger$Source.MS45_DDLI.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // The local array is assigned to the final field only after all of its entries are set.
        $SwitchMap$com$zalrelia$core$Ds2Logger$Source = sourceMap;
        int[] gateMap = new int[Ds2Family.Gate.Kind.values().length];
        try {
            gateMap[Ds2Family.Gate.Kind.MS4X.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            gateMap[Ds2Family.Gate.Kind.READ_ONLY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            gateMap[Ds2Family.Gate.Kind.UNKNOWN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            gateMap[Ds2Family.Gate.Kind.NO_ANSWER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$core$Ds2Family$Gate$Kind = gateMap;
        int[] boostMap = new int[DashCluster.BoostUnit.values().length];
        try {
            boostMap[DashCluster.BoostUnit.PSI.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            boostMap[DashCluster.BoostUnit.BAR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$ui$DashCluster$BoostUnit = boostMap;
    }
}
