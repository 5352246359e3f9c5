/*
 * Builds a table from each VehicleProfiles$T ordinal to a case number: INT 1, FLOAT 2, BOOL 3, STR
 * 4. Ordinals of any other constant stay 0.
 */
package com.zalrelia.core;

/** Ordinal lookup for switches over VehicleProfiles.T. */
public abstract class ValueTypeMap {
    public static final int[] $SwitchMap$com$zalrelia$core$VehicleProfiles$T;

    static {
        int[] ordinals = new int[VehicleProfiles$T.values().length];
        // Each lookup is guarded separately, so a constant missing at run time only leaves its own
        // entry at 0.
        try {
            ordinals[VehicleProfiles$T.INT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleProfiles$T.FLOAT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleProfiles$T.BOOL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[VehicleProfiles$T.STR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$core$VehicleProfiles$T = ordinals;
    }
}
