/*
 * Builds two lookup arrays once, when the class is initialised. They turn the ordinal of a
 * CutFlash$Kind or Mss54Flasher$Stage constant into a small case number. For Kind, RECOVERY maps
 * to 1 and ASK to 2. For Stage, CHECKS through DONE map to 1 through 11 in the listed order.
 */
package com.zalrelia.pages;

import com.zalrelia.core.CutFlash$Kind;
import com.zalrelia.core.Mss54Flasher$Stage;

/** Switch tables over {@code CutFlash$Kind} and {@code Mss54Flasher$Stage}. */
public abstract class FlasherEnumMaps {
    public static final int[] $SwitchMap$com$zalrelia$core$CutFlash$Kind;
    public static final int[] $SwitchMap$com$zalrelia$core$Mss54Flasher$Stage;

    static {
        // Sized from values(), so every ordinal has a slot. Any constant not listed keeps 0, which
        // matches none of the numbered cases.
        int[] kindMap = new int[CutFlash$Kind.values().length];
        try {
            kindMap[CutFlash$Kind.RECOVERY.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            kindMap[CutFlash$Kind.ASK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$zalrelia$core$CutFlash$Kind = kindMap;
        int[] stageMap = new int[Mss54Flasher$Stage.values().length];
        try {
            stageMap[Mss54Flasher$Stage.CHECKS.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            stageMap[Mss54Flasher$Stage.BACKUP.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            stageMap[Mss54Flasher$Stage.BATTERY.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            stageMap[Mss54Flasher$Stage.UNLOCK.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            stageMap[Mss54Flasher$Stage.PREPARE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            stageMap[Mss54Flasher$Stage.ERASE.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            stageMap[Mss54Flasher$Stage.FINALIZE.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            stageMap[Mss54Flasher$Stage.WRITE.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            stageMap[Mss54Flasher$Stage.VERIFY.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            stageMap[Mss54Flasher$Stage.SELF_CHECK.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            stageMap[Mss54Flasher$Stage.DONE.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$zalrelia$core$Mss54Flasher$Stage = stageMap;
    }
}
