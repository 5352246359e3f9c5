/*
 * Builds two ordinal-indexed tables that turn Firmware and Ms45Variant constants into small case
 * numbers for switch statements; ordinals not listed stay 0.
 */
package com.zalrelia.core;

/** Ordinal lookup tables for switches over [Firmware] and [Ms45Variant]. */
public abstract class FirmwareSwitchMaps {
    public static final int[] $SwitchMap$com$zalrelia$core$Firmware;
    public static final int[] $SwitchMap$com$zalrelia$core$Ms45Variant;

    static {
        // Sized to the current enum so every ordinal indexes in range; each try swallows
        // NoSuchFieldError, so a constant absent at run time just leaves its slot 0.
        int[] firmwareMap = new int[Firmware.values().length];
        try {
            firmwareMap[Firmware.MS43X001.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            firmwareMap[Firmware.MS430069.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            firmwareMap[Firmware.MS42_0110C6.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$zalrelia$core$Firmware = firmwareMap;
        // Here MS45_0 maps to 1 and MS45_1 to 2, the reverse of Ms45SwitchMaps, so the two tables
        // are not interchangeable.
        int[] variantMap = new int[Ms45Variant.values().length];
        try {
            variantMap[Ms45Variant.MS45_0.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            variantMap[Ms45Variant.MS45_1.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$zalrelia$core$Ms45Variant = variantMap;
    }
}
