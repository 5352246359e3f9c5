/*
 * Maps each CutFlash$Kind ordinal to a small case number for switch statements: RECOVERY to 1, ASK
 * to 2, and any other ordinal to 0.
 */
package com.zalrelia.pages;

import com.zalrelia.core.CutFlash$Kind;

public abstract class CutFlashKindMap {
    public static final int[] $SwitchMap$com$zalrelia$core$CutFlash$Kind;

    static {
        int[] array = new int[CutFlash$Kind.values().length];
        // If a constant is missing when this runs, NoSuchFieldError is swallowed and its slot
        // keeps the default 0.
        try {
            array[CutFlash$Kind.RECOVERY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            array[CutFlash$Kind.ASK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$core$CutFlash$Kind = array;
    }
}
