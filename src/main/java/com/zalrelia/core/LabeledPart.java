/*
 * An immutable pair of an integer index and a text label, with equality and hashing over both
 * fields.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;

public final class LabeledPart {

    public final int index;
    public final String label;

    public LabeledPart(int index, String label) {
        this.index = index;
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LabeledPart)) return false;
        LabeledPart that = (LabeledPart) o;
        return index == that.index && Intrinsics.areEqual(label, that.label);
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(index);
        // This calls label.hashCode() directly, so hashing needs a non-null label even though
        // equals accepts null labels.
        result = 31 * result + label.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Part(index=" + index + ", label=" + label + ")";
    }
}
