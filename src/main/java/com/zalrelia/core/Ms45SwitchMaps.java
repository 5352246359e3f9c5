/*
 * Builds one table mapping Ms45Variant ordinals to case numbers, MS45_1 to 1 and MS45_0 to 2;
 * other ordinals, and constants missing at run time, stay 0.
 */
package com.zalrelia.core;

/** Ordinal lookup table for switches over [Ms45Variant]. */
public abstract class Ms45SwitchMaps {
    public static final int[] $SwitchMap$com$zalrelia$core$Ms45Variant;

    static {
        int[] variantMap = new int[Ms45Variant.values().length];
        try {
            variantMap[Ms45Variant.MS45_1.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            variantMap[Ms45Variant.MS45_0.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$zalrelia$core$Ms45Variant = variantMap;
    }
}
