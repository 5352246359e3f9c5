package com.zalrelia.core;

import java.util.List;

/**
 * One checksum of a tune image: the value stored in the file, the value computed over its
 * ranges, and the ranges themselves.
 */
public final class ChecksumResult {

    /** Name of the checksum block, e.g. "Program CRC". */
    public final String name;

    /** Value stored in the file. */
    public final int stored;

    /** Value computed from the covered bytes; -1 when it could not be computed. */
    public final int computed;

    /** The covered address ranges, in the order they are summed. */
    public final List ranges;

    /** The block the result belongs to, named as in {@link #name}; listed when the check fails. */
    public final String block;

    public ChecksumResult(String name, int stored, int computed, List ranges) {
        this.name = name;
        this.stored = stored;
        this.computed = computed;
        this.ranges = ranges;
        this.block = name;
    }

    /** True when a checksum was computed and the file holds the same value. */
    public final boolean isValid() {
        return computed != -1 && stored == computed;
    }
}
