/*
 * Value holder for one extra reading: a fixed range, formatting fields and vacuum settings, with
 * value as the only mutable field. equals, hashCode and toString cover every field, value
 * included.
 */
package com.zalrelia.ui;

/**
 * Secondary reading of a gauge: label, unit, range, precision and the current value.
 */
public final class SubReading {
    public final String label, unit;
    public final double min, max;
    public final int decimals;
    /**
     * Starts null, meaning no reading yet. Because hashCode reads this field, an instance's hash
     * changes when value is set, so it should not be changed while the instance is a key in a
     * hash-based collection.
     */
    public Double value = null;
    /**
     * vacUnit and tiny may be null; equals and hashCode treat null as a valid value.
     */
    public final String vacUnit;
    public final double vacScale;
    public final String tiny;

    public SubReading(
            final String label,
            final String unit,
            final double min,
            final double max,
            final int decimals,
            final String vacUnit,
            final double vacScale,
            final String tiny
    ) {
        this.label = label;
        this.unit = unit;
        this.min = min;
        this.max = max;
        this.decimals = decimals;
        this.vacUnit = vacUnit;
        this.vacScale = vacScale;
        this.tiny = tiny;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof SubReading)) return false;
        final SubReading subReading = (SubReading) o;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.label, subReading.label)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.unit, subReading.unit)) return false;
        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode below.
        if (Double.compare(this.min, subReading.min) != 0) return false;
        if (Double.compare(this.max, subReading.max) != 0) return false;
        if (this.decimals != subReading.decimals) return false;
        // Intrinsics.areEqual accepts nulls, so two readings that both lack a value compare equal.
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) this.value, subReading.value)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.vacUnit, subReading.vacUnit)) return false;
        if (Double.compare(this.vacScale, subReading.vacScale) != 0) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.tiny, subReading.tiny)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // label and unit are dereferenced without a null check, so both must be non-null; the
        // nullable fields contribute 0.
        int result = this.label.hashCode();
        result = 31 * result + this.unit.hashCode();
        result = 31 * result + Double.hashCode(this.min);
        result = 31 * result + Double.hashCode(this.max);
        // Standard 31-multiplier chain, with the fields in the same order as in equals.
        result = 31 * result + this.decimals;
        result = 31 * result + (this.value == null ? 0 : this.value.hashCode());
        result = 31 * result + (this.vacUnit == null ? 0 : this.vacUnit.hashCode());
        result = 31 * result + Double.hashCode(this.vacScale);
        result = 31 * result + (this.tiny == null ? 0 : this.tiny.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "SubReading(label="
                + this.label
                + ", unit="
                + this.unit
                + ", min="
                + this.min
                + ", max="
                + this.max
                + ", decimals="
                + this.decimals
                + ", value="
                + this.value
                + ", vacUnit="
                + this.vacUnit
                + ", vacScale="
                + this.vacScale
                + ", tiny="
                + this.tiny
                + ")";
    }
}
