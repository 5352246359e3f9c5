/*
 * Holds an integer offset and a flag saying whether it is subtracted, as a value with field-wise
 * equality, hashing and text form.
 */
package com.zalrelia.core;

/** An XDF base offset and whether it is subtracted. */
public final class XdfBaseOffset {
    public final int offset;
    public final boolean subtract;

    public XdfBaseOffset(int offset, boolean subtract) {
        this.offset = offset;
        this.subtract = subtract;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XdfBaseOffset)) {
            return false;
        }
        XdfBaseOffset other = (XdfBaseOffset) o;
        if (offset != other.offset) {
            return false;
        }
        return subtract == other.subtract;
    }

    @Override
    public final int hashCode() {
        // Offset hash times 31 plus the Boolean hash, so offset 0 gives 1237 when subtract is
        // false and 1231 when it is true.
        int result = Integer.hashCode(offset) * 31;
        return Boolean.hashCode(subtract) + result;
    }

    @Override
    public final String toString() {
        return "XdfBaseOffset(offset=" + offset + ", subtract=" + subtract + ")";
    }
}
