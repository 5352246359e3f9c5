/*
 * Maps each Ds2Family.Gate.Kind ordinal to a case number from 1 to 4 (MS4X, READ_ONLY, UNKNOWN,
 * NO_ANSWER), so a switch can branch on a plain int.
 */
package com.zalrelia.pages;

import com.zalrelia.core.Ds2Family;

/** Ordinal lookup table for switches over the DS2 gate kind. */
public abstract class Ds2GateSwitchMaps {
    public static final int[] $SwitchMap$com$zalrelia$core$Ds2Family$Gate$Kind;

    static {
        // Sized by values().length, so any constant not listed below still gets a slot, left at 0;
        // a listed constant absent at runtime is skipped by its catch.
        int[] kinds = new int[Ds2Family.Gate.Kind.values().length];
        try {
            kinds[Ds2Family.Gate.Kind.MS4X.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            kinds[Ds2Family.Gate.Kind.READ_ONLY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            kinds[Ds2Family.Gate.Kind.UNKNOWN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            kinds[Ds2Family.Gate.Kind.NO_ANSWER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$zalrelia$core$Ds2Family$Gate$Kind = kinds;
    }
}
