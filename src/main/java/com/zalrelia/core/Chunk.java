/*
 * Pairs a block of bytes with its dmeAddr address as a small value type.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

public final class Chunk {

    public final int dmeAddr;
    public final byte[] data;

    /**
     * Takes data before dmeAddr, and keeps the caller's array itself, so later writes to that
     * array show through.
     */
    public Chunk(byte[] data, int dmeAddr) {
        this.dmeAddr = dmeAddr;
        this.data = data;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Chunk)) return false;
        Chunk c = (Chunk) other;
        if (this.dmeAddr != c.dmeAddr) return false;
        // areEqual falls back to the array's own equals, which is identity, so chunks with equal
        // bytes in different arrays are unequal, while hashCode is built from the contents.
        return Intrinsics.areEqual(this.data, c.data);
    }

    public int hashCode() {
        int m = Integer.hashCode(this.dmeAddr) * 31;
        return m + Arrays.hashCode(this.data);
    }

    public String toString() {
        String d = Arrays.toString(this.data);
        return "Chunk(dmeAddr=" + this.dmeAddr + ", data=" + d + ")";
    }
}
