/*
 * Gives KwpMode.KWP2000S case 1 and BMW_FAST case 2, indexed by ordinal, and leaves any other
 * ordinal at 0.
 */
package com.zalrelia.core;

/** Switch table for {@link KwpMode}. */
public abstract class ChartState {
    public static final int[] $SwitchMap$com$zalrelia$core$KwpMode;

    static {
        int[] is = new int[KwpMode.values().length];
        // If a constant is missing at run time, its NoSuchFieldError is caught, so later entries
        // are still set.
        try {
            is[KwpMode.KWP2000S.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[KwpMode.BMW_FAST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$core$KwpMode = is;
    }
}
