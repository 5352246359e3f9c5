/*
 * Maps a firmware id to a Firmware constant by its leading characters, testing three prefixes in
 * turn and falling back to UNKNOWN; a null id is rejected first.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;

public final class FirmwareCompanion {
    public static Firmware fromId(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        if (strings.PathUtils.startsWith(id, "ca430069", false)) {
            return Firmware.MS430069;
        }
        if (strings.PathUtils.startsWith(id, "ca43X001", false)) {
            return Firmware.MS43X001;
        }
        if (strings.PathUtils.startsWith(id, "ca0110C6", false)) {
            return Firmware.MS42_0110C6;
        }
        return Firmware.UNKNOWN;
    }
}
