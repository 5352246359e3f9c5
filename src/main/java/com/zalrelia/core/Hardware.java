/*
 * Holds one DME hardware entry in final fields and compares it field by field. equals uses
 * null-tolerant comparison on all five fields, and hashCode folds the same five together with
 * multiplier 31, so equal entries hash alike. ranges is a raw List compared with List.equals, so
 * it is compared element by element in order.
 */
package com.zalrelia.core;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/** DME hardware entry: number, variant, compat, address ranges and the source it came from. */
public final class Hardware {
    public final String number;
    public final String variant;
    public final String compat;
    public final List ranges;
    public final String source;
    public Hardware(String number, String variant, String compat, String source, List ranges) {
        this.number = number;
        this.variant = variant;
        this.compat = compat;
        this.ranges = ranges;
        this.source = source;
    }
    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Hardware)) return false;
        Hardware that = (Hardware) o;
        if (!Intrinsics.areEqual(number, that.number)) return false;
        if (!Intrinsics.areEqual(variant, that.variant)) return false;
        if (!Intrinsics.areEqual(compat, that.compat)) return false;
        if (!Intrinsics.areEqual(ranges, that.ranges)) return false;
        if (!Intrinsics.areEqual(source, that.source)) return false;
        return true;
    }
    @Override public final int hashCode() {
        // Each field's hashCode is called directly, so hashing needs all five fields non-null even
        // though equals accepts nulls.
        int result = number.hashCode();
        result = 31 * result + variant.hashCode();
        result = 31 * result + compat.hashCode();
        result = 31 * result + ranges.hashCode();
        result = 31 * result + source.hashCode();
        return result;
    }
    @Override public final String toString() {
        return "Hardware(number=" + number + ", variant=" + variant + ", compat=" + compat + ", ranges=" + ranges + ", source=" + source + ")";
    }
}
