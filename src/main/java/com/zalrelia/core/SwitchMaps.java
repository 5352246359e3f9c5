/*
 * Maps enum ordinals to case numbers for switches on Firmware and ModState: MS430069 and ON give
 * 1, MS43X001 and CUSTOM give 2, and all other constants give 0. Each NoSuchFieldError is ignored
 * so a constant absent at runtime does not stop the other entries from being set.
 */
package com.zalrelia.core;

public abstract class SwitchMaps {
    public static final int[] $SwitchMap$com$zalrelia$core$Firmware;
    public static final int[] $SwitchMap$com$zalrelia$core$ModState;

    static {
        int[] firmwareMap = new int[Firmware.values().length];
        try {
            firmwareMap[Firmware.MS430069.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            firmwareMap[Firmware.MS43X001.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$zalrelia$core$Firmware = firmwareMap;
        int[] modStateMap = new int[ModState.values().length];
        try {
            modStateMap[ModState.ON.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            modStateMap[ModState.CUSTOM.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$zalrelia$core$ModState = modStateMap;
    }
}
