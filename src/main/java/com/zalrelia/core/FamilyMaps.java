/*
 * Builds ordinal-indexed lookup arrays that give DmeFamily.MS42 case 1, MS43 case 2 and
 * Ms45Variant.UNKNOWN case 1, leaving 0 in every other slot.
 */
package com.zalrelia.core;

// Switch tables for DmeFamily and Ms45Variant
public abstract class FamilyMaps {
    public static final int[] $SwitchMap$com$zalrelia$core$DmeFamily;
    public static final int[] $SwitchMap$com$zalrelia$core$Ms45Variant;

    static {
        int[] familyMap = new int[DmeFamily.values().length];
        // Each slot is set in its own try, so a constant missing at run time only leaves that slot
        // at 0.
        try {
            familyMap[DmeFamily.MS42.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            familyMap[DmeFamily.MS43.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$zalrelia$core$DmeFamily = familyMap;
        int[] variantMap = new int[Ms45Variant.values().length];
        try {
            variantMap[Ms45Variant.UNKNOWN.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$zalrelia$core$Ms45Variant = variantMap;
    }
}
