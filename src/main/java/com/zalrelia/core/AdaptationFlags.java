/*
 * Holds two per-family settings, a boolean and a set of supported codes. The static table maps
 * "MS43" to an instance with isMs43 true and "MS42" to one with it false. Both take the
 * one-argument constructor's default codes 1, 2, 3, 29, 30 and 31.
 */
package com.zalrelia.core;

import java.util.Set;

/**
 * Per-family adaptation flags, keyed by family name in {@link #byFamily}.
 */
public final class AdaptationFlags {

    public static final Object byFamily;

    public final boolean isMs43;

    public final Set supportedCodes;

    static {
        d.b_2[] entries = new d.b_2[2];
        entries[0] = new d.b_2("MS43", new AdaptationFlags(true));
        entries[1] = new d.b_2("MS42", new AdaptationFlags(false));
        byFamily = e.e0.q0(entries);
    }

    public AdaptationFlags(boolean isMs43) {
        this(isMs43, e.j0.n0(new Integer[]{Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(29),
                Integer.valueOf(30), Integer.valueOf(31)}));
    }

    public AdaptationFlags(boolean isMs43, Set supportedCodes) {
        this.isMs43 = isMs43;
        this.supportedCodes = supportedCodes;
    }
}
