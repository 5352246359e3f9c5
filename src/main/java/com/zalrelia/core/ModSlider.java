/*
 * Describes one adjustable value: its range and step, where its default and targets come from,
 * optional danger and cap settings, and an optional conversion between stored raw numbers and
 * shown numbers. withMax copies a slider with a new upper bound. toDisplay and toRaw translate
 * values only when convert is "afr_ti_raw" and pass them through unchanged otherwise. Equality and
 * hashing cover all fifteen fields.
 */
package com.zalrelia.core;

import java.util.List;

public final class ModSlider {
    public final String unit;
    public final double min;
    public final double max;
    public final double step;
    public final String defaultFrom;
    public final java.util.List targets;
    /**
     * dangerAbove, capColMin and the strings danger, capFrom, convert and safer may be null, and
     * equals and hashCode handle null for each of them.
     */
    public final Double dangerAbove;
    public final String danger;
    public final String capFrom;
    public final Double capColMin;
    public final double capMargin;
    public final String dangerButton;
    public final String convert;
    public final boolean dangerOverOpened;
    public final String safer;

    public ModSlider(String unit, double min, double max, double step, String defaultFrom, java.util.List targets, Double dangerAbove, String danger, String capFrom, Double capColMin, double capMargin, String dangerButton, String convert, boolean dangerOverOpened, String safer) {
        this.unit = unit;
        this.min = min;
        this.max = max;
        this.step = step;
        this.defaultFrom = defaultFrom;
        this.targets = targets;
        this.dangerAbove = dangerAbove;
        this.danger = danger;
        this.capFrom = capFrom;
        this.capColMin = capColMin;
        this.capMargin = capMargin;
        this.dangerButton = dangerButton;
        this.convert = convert;
        this.dangerOverOpened = dangerOverOpened;
        this.safer = safer;
    }

    /**
     * Every field except max is copied. min and step are not re-checked against the new max, so a
     * max below min is kept as given.
     */
    public static ModSlider withMax(ModSlider s, double max) {
        return new ModSlider(s.unit, s.min, max, s.step, s.defaultFrom, s.targets, s.dangerAbove, s.danger, s.capFrom, s.capColMin, s.capMargin, s.dangerButton, s.convert, s.dangerOverOpened, s.safer);
    }

    public double toDisplay(double raw) {
        if (kotlin.jvm.internal.Intrinsics.areEqual(this.convert, "afr_ti_raw")) {
            // The raw value is scaled by 10 and rounded to a whole count before conversion. For
            // example, raw 12.8 gives count 128, then 128 × 0.0039058823 ≈ 0.49995, and (1.5 −
            // 0.49995) × 14.7 ≈ 14.70.
            long r = java.lang.Math.round(raw * 10.0);
            double v = (double) r * 0.0039058823;
            return (1.5 - v) * 14.7;
        }
        // A null or any other convert value leaves the number unchanged, in both directions.
        return raw;
    }

    public double toRaw(double display) {
        if (kotlin.jvm.internal.Intrinsics.areEqual(this.convert, "afr_ti_raw")) {
            // This is the inverse of toDisplay. Display 14.7 gives (1.5 − 1.0) / 0.0039058823 ≈
            // 128.01, which rounds to 128. The count then goes through n.o.g with 0 and 255, and
            // the result is scaled by 0.1, so a returned 128 becomes raw 12.8.
            long r = java.lang.Math.round((1.5 - display / 14.7) / 0.0039058823);
            long r2 = n.o.g(r, 0L, 255L);
            return (double) r2 * 0.1;
        }
        return display;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ModSlider)) return false;
        ModSlider that = (ModSlider) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.unit, that.unit)) return false;
        // Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0,
        // matching Double.hashCode below.
        if (Double.compare(this.min, that.min) != 0) return false;
        if (Double.compare(this.max, that.max) != 0) return false;
        if (Double.compare(this.step, that.step) != 0) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.defaultFrom, that.defaultFrom)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.targets, that.targets)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) this.dangerAbove, that.dangerAbove)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.danger, that.danger)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.capFrom, that.capFrom)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Object) this.capColMin, that.capColMin)) return false;
        if (Double.compare(this.capMargin, that.capMargin) != 0) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.dangerButton, that.dangerButton)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.convert, that.convert)) return false;
        if (this.dangerOverOpened != that.dangerOverOpened) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.safer, that.safer)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // unit, defaultFrom, targets and dangerButton are hashed directly and so must be non-null.
        // The other reference fields add 0 when null.
        int result = this.unit.hashCode();
        result = result * 31 + Double.hashCode(this.min);
        result = result * 31 + Double.hashCode(this.max);
        result = result * 31 + Double.hashCode(this.step);
        result = result * 31 + this.defaultFrom.hashCode();
        result = result * 31 + this.targets.hashCode();
        result = result * 31 + (this.dangerAbove == null ? 0 : this.dangerAbove.hashCode());
        result = result * 31 + (this.danger == null ? 0 : this.danger.hashCode());
        result = result * 31 + (this.capFrom == null ? 0 : this.capFrom.hashCode());
        result = result * 31 + (this.capColMin == null ? 0 : this.capColMin.hashCode());
        result = result * 31 + Double.hashCode(this.capMargin);
        result = result * 31 + this.dangerButton.hashCode();
        result = result * 31 + (this.convert == null ? 0 : this.convert.hashCode());
        result = result * 31 + Boolean.hashCode(this.dangerOverOpened);
        result = result * 31 + (this.safer == null ? 0 : this.safer.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ModSlider(unit=" + this.unit + ", min=" + this.min + ", max=" + this.max + ", step=" + this.step + ", defaultFrom=" + this.defaultFrom + ", targets=" + this.targets + ", dangerAbove=" + this.dangerAbove + ", danger=" + this.danger + ", capFrom=" + this.capFrom + ", capColMin=" + this.capColMin + ", capMargin=" + this.capMargin + ", dangerButton=" + this.dangerButton + ", convert=" + this.convert + ", dangerOverOpened=" + this.dangerOverOpened + ", safer=" + this.safer + ")";
    }
}
