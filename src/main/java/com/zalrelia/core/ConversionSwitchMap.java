/*
 * Gives each LogPlayback$Companion$Conv constant a fixed case number from 1 to 7, indexed by the
 * constant's ordinal, so a switch over a conversion can branch on a small integer.
 */
package com.zalrelia.core;

public abstract /* synthetic */ class ConversionSwitchMap {
    public static final /* synthetic */ int[] $SwitchMap$com$zalrelia$core$LogPlayback$Companion$Conv;

    static {
        // Sized by the run-time constant count; a constant named below but missing at run time
        // throws NoSuchFieldError, which is swallowed, and any unlisted constant keeps slot value
        // 0.
        int[] iArr = new int[LogPlayback$Companion$Conv.values().length];
        try {
            iArr[LogPlayback$Companion$Conv.TEMP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[LogPlayback$Companion$Conv.PSI.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            iArr[LogPlayback$Companion$Conv.KPA.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            iArr[LogPlayback$Companion$Conv.SPEED.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            iArr[LogPlayback$Companion$Conv.AFR.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            iArr[LogPlayback$Companion$Conv.MAF.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            iArr[LogPlayback$Companion$Conv.NONE.ordinal()] = 7;
        } catch (NoSuchFieldError e7) {
        }
        $SwitchMap$com$zalrelia$core$LogPlayback$Companion$Conv = iArr;
    }
}
