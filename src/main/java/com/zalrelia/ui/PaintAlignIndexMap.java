/*
 * Maps Paint.Align ordinals to switch case numbers: CENTER to 1, RIGHT to 2, and other values to
 * 0.
 */
package com.zalrelia.ui;

import android.graphics.Paint;

/** Ordinal lookup table for switches over {@link Paint.Align}. */
public abstract class PaintAlignIndexMap {
    public static final int[] $SwitchMap$android$graphics$Paint$Align;

    static {
        int[] is = new int[Paint.Align.values().length];
        try {
            // A constant missing at run time is skipped.
            is[Paint.Align.CENTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[Paint.Align.RIGHT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$graphics$Paint$Align = is;
    }
}
