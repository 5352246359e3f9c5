/*
 * An immutable value that holds a time span in milliseconds, optional start and end speeds and an
 * optional gear. Equality and hashing both cover all five fields and treat null fields
 * consistently.
 */
package com.zalrelia.core;

public final class Segment {
    public final long startMs;
    public final long endMs;
    public final Double startSpeed;
    public final Double endSpeed;
    public final Integer gear;

    public Segment(long startMs, long endMs, Double startSpeed, Double endSpeed, Integer gear) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.startSpeed = startSpeed;
        this.endSpeed = endSpeed;
        this.gear = gear;
    }

    /**
     * The two primitive times are compared first, and each boxed field is then compared
     * null-safely, so two null speeds or gears count as equal.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Segment)) {
            return false;
        }
        Segment segment = (Segment) other;
        if (this.startMs != segment.startMs) {
            return false;
        }
        if (this.endMs != segment.endMs) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) this.startSpeed, segment.startSpeed)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) this.endSpeed, segment.endSpeed)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.gear, segment.gear)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the usual multiply-by-31 chain in field order, with a null field adding 0, so
        // objects that are equal under equals always hash the same.
        int result = Long.hashCode(this.startMs) * 31;
        int result2 = (result + Long.hashCode(this.endMs)) * 31;
        Double d = this.startSpeed;
        int result3 = (result2 + (d == null ? 0 : d.hashCode())) * 31;
        Double d2 = this.endSpeed;
        int result4 = (result3 + (d2 == null ? 0 : d2.hashCode())) * 31;
        Integer num = this.gear;
        return result4 + (num != null ? num.hashCode() : 0);
    }

    @Override
    public final String toString() {
        long start = this.startMs;
        long end = this.endMs;
        Double startValue = this.startSpeed;
        Double endValue = this.endSpeed;
        Integer gearValue = this.gear;
        StringBuilder output = new StringBuilder();
        output.append("Segment(startMs=").append(start).append(", endMs=").append(end).append("");
        output.append(startValue).append("").append(endValue).append(", gear=").append(gearValue).append(")");
        return output.toString();
    }
}
