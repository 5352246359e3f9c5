/*
 * Gives the LinkFraming values DS2, KWP and BMW_FAST case numbers 1, 2 and 3, indexed by ordinal,
 * and leaves any other ordinal at 0.
 */
package com.zalrelia.core;

/** Switch table for {@link LinkFraming}. */
public abstract class LinkFramingMap {
    public static final int[] $SwitchMap$com$zalrelia$core$LinkFraming;

    static {
        int[] is = new int[LinkFraming.values().length];
        // Each store has its own guard, so one missing constant leaves the rest set.
        try {
            is[LinkFraming.DS2.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[LinkFraming.KWP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[LinkFraming.BMW_FAST.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$core$LinkFraming = is;
    }
}
