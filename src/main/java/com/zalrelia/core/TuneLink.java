package com.zalrelia.core;

import ranges.IntProgression;

/**
 * One link of an MS41 tune's checksum chain: the bytes it covers (its checksum word last) and
 * whether the stored checksum matched.
 */
public final class TuneLink {

    public final IntProgression range;

    /** True when the stored checksum equals the computed one. */
    public final boolean inverted;

    public TuneLink(IntProgression range, boolean inverted) {
        this.range = range;
        this.inverted = inverted;
    }
}
