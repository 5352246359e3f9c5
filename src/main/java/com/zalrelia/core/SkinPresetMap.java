/*
 * Builds a table from each SkinLayout$Preset ordinal to a case number: STREET 1, DRIFT 2, DRAG 3.
 */
package com.zalrelia.core;

/** Ordinal lookup for switches over SkinLayout.Preset. */
public abstract class SkinPresetMap {
    public static final int[] $SwitchMap$com$zalrelia$core$SkinLayout$Preset;

    static {
        int[] ordinals = new int[SkinLayout$Preset.values().length];
        // Each constant is guarded separately, so one missing at run time is skipped and its entry
        // stays 0.
        try {
            ordinals[SkinLayout$Preset.STREET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[SkinLayout$Preset.DRIFT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[SkinLayout$Preset.DRAG.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$core$SkinLayout$Preset = ordinals;
    }
}
