package com.zalrelia.core;

import java.util.List;

/**
 * The layout of an MS43 monitor checksum: the starting low and high words of the sum and the
 * address ranges summed (see {@link Checksums#computeChecksum}).
 */
public final class MonitorSpec {

    /** Starting value of the low 16 bits. */
    public final int mask;

    /** Starting value of the high 16 bits. */
    public final int expected;

    public final List ranges;

    public MonitorSpec(int mask, int expected, List ranges) {
        this.mask = mask;
        this.expected = expected;
        this.ranges = ranges;
    }
}
