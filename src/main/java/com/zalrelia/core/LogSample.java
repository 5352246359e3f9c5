/*
 * Pairs a millisecond timestamp with a raw byte block and bases equality, hashing and text output
 * on both.
 */
package com.zalrelia.core;

import java.util.Arrays;

public final class LogSample {
    public final long timeMs;
    public final byte[] block;

    public LogSample(long timeMs, byte[] block) {
        this.timeMs = timeMs;
        this.block = block;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LogSample)) {
            return false;
        }
        LogSample logSample = (LogSample) obj;
        if (this.timeMs != logSample.timeMs) {
            return false;
        }
        // The arrays go through Object.equals, so two samples are equal only when they share the
        // same array instance. Equal contents in separate arrays do not match.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.block, logSample.block);
    }

    @Override
    public final int hashCode() {
        // The hash is content-based, so equal samples, which always share one array, always hash
        // alike.
        return Arrays.hashCode(this.block) + (Long.hashCode(this.timeMs) * 31);
    }

    @Override
    public final String toString() {
        // Arrays.toString prints each byte as a signed decimal, so 0xFF appears as -1.
        return "Sample(timeMs=" + this.timeMs + ", block=" + Arrays.toString(this.block) + ")";
    }
}
