/*
 * Gives the PARAM_116K and FULL_1024K layouts case numbers 1 and 2, indexed by ordinal, and leaves
 * other layouts at 0.
 */
package com.zalrelia.core;

/** Switch table for {@link Ms45File.Layout}. */
public abstract class Ms45LayoutMapHolder {
    public static final int[] $SwitchMap$com$zalrelia$core$Ms45File$Layout;

    static {
        int[] is = new int[Ms45File$Layout.values().length];
        // A NoSuchFieldError here skips only this entry.
        try {
            is[Ms45File$Layout.PARAM_116K.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[Ms45File$Layout.FULL_1024K.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$zalrelia$core$Ms45File$Layout = is;
    }
}
