/*
 * Pairs a non-null label with an optional actual and expected integer. isMatch is true only when
 * both values are present and equal. toString renders the pair as four-digit hex joined by "=" or
 * "≠", or as "not found" when either value is missing.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;
import java.util.Arrays;

public final class HexPair {
    public final String label;
    public final Integer actual;
    public final Integer expected;

    public HexPair(String name, Integer actual, Integer expected) {
        // Rejecting a null name here lets hashCode call label.hashCode() without a check.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        this.label = name;
        this.actual = actual;
        this.expected = expected;
    }

    /**
     * A missing actual or expected value counts as a mismatch, including the case where both are
     * missing.
     */
    public final boolean isMatch() {
        Integer actualValue = this.actual;
        if (actualValue != null) {
            int intValue = actualValue.intValue();
            Integer expectedValue = this.expected;
            if (expectedValue != null && intValue == expectedValue.intValue()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HexPair)) {
            return false;
        }
        HexPair hexPair = (HexPair) obj;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.label, hexPair.label)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.actual, hexPair.actual)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.expected, hexPair.expected);
    }

    @Override
    public final int hashCode() {
        int hashCode = this.label.hashCode() * 31;
        Integer actualValue = this.actual;
        int i = 0;
        // Null members contribute 0, giving (label·31 + actual)·31 + expected.
        int hashCode2 = (hashCode + (actualValue == null ? 0 : actualValue.hashCode())) * 31;
        Integer expectedValue = this.expected;
        if (expectedValue != null) {
            i = expectedValue.hashCode();
        }
        return hashCode2 + i;
    }

    @Override
    public final String toString() {
        String text;
        if (this.actual == null || this.expected == null) {
            text = "not found";
        } else {
            Object[] args = new Object[]{this.actual, isMatch() ? "=" : "\u2260", this.expected};
            // %04X pads to four digits, so 0x1A on both sides gives "001A = 001A". Larger values
            // print more digits, and a negative value such as -1 prints as FFFFFFFF.
            text = String.format("%04X %s %04X", Arrays.copyOf(args, args.length));
        }
        return TextHelper.concatThree(this.label, ": ", text);
    }
}
