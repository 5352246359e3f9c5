/*
 * Fills, once at class load, an array indexed by LogXYView$Mode ordinal that maps READ to 1 and
 * PINCH to 2, leaving any other mode at 0.
 */
package com.zalrelia.ui;

public abstract class LogXYModeOrdinals {
    public static final int[] $SwitchMap$com$zalrelia$ui$LogXYView$Mode;

    static {
        int[] is = new int[LogXYView$Mode.values().length];
        try {
            is[LogXYView$Mode.READ.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[LogXYView$Mode.PINCH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$ui$LogXYView$Mode = is;
    }
}
