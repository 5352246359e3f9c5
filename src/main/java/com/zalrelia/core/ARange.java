/*
 * Holds a start address and length as a value: two ranges are equal only when both ints match,
 * hashCode combines them as addrA * 31 + len, and toString prints both fields.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;

/** An address range: a start address and a length. */
public final class ARange {

    public final int addrA;
    public final int len;

    public ARange(final int addrA, final int len) {
        this.addrA = addrA;
        this.len = len;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ARange)) {
            return false;
        }
        final ARange other = (ARange) o;
        if (addrA != other.addrA) {
            return false;
        }
        return len == other.len;
    }

    @Override
    public final int hashCode() {
        // For example addrA 2 and len 5 give 2 * 31 + 5 = 67.
        final int result = Integer.hashCode(addrA) * 31;
        return Integer.hashCode(len) + result;
    }

    @Override
    public final String toString() {
        return TextHelper.joinTwoInts(addrA, len, "ARange(addrA=", ", len=", ")");
    }

}
