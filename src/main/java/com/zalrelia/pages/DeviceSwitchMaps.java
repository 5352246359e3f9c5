/*
 * Lookup tables that map enum ordinals to case numbers for switches over Ds2Flasher$Mode and
 * CutFlash$Kind: PARTIAL_CAL and RECOVERY map to 1, FULL and ASK map to 2, and any other constant
 * stays 0.
 */
package com.zalrelia.pages;

import com.zalrelia.core.CutFlash$Kind;
import com.zalrelia.core.Ds2Flasher$Mode;

public abstract class DeviceSwitchMaps {
    public static final int[] $SwitchMap$com$zalrelia$core$Ds2Flasher$Mode;
    public static final int[] $SwitchMap$com$zalrelia$core$CutFlash$Kind;

    static {
        int[] iArr = new int[Ds2Flasher$Mode.values().length];
        try {
            // Each entry has its own try, so a constant missing at runtime throws
            // NoSuchFieldError, which is swallowed; that slot stays 0 and the remaining entries
            // are still filled.
            iArr[Ds2Flasher$Mode.PARTIAL_CAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[Ds2Flasher$Mode.FULL.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        $SwitchMap$com$zalrelia$core$Ds2Flasher$Mode = iArr;
        int[] iArr2 = new int[CutFlash$Kind.values().length];
        try {
            iArr2[CutFlash$Kind.RECOVERY.ordinal()] = 1;
        } catch (NoSuchFieldError e3) {
        }
        try {
            iArr2[CutFlash$Kind.ASK.ordinal()] = 2;
        } catch (NoSuchFieldError e4) {
        }
        $SwitchMap$com$zalrelia$core$CutFlash$Kind = iArr2;
    }
}
