/*
 * Immutable description of one gauge: its range, readout precision, optional warning and red
 * thresholds, and optional alternate units. Equality, hashing and toString are value-based over
 * the fields, and doubles are compared with Double.compare. The ten-argument constructor turns a
 * flags mask into defaults before delegating to the full constructor. copy builds a new spec that
 * keeps or replaces selected fields under a mask.
 */
package com.zalrelia.ui;

/**
 * @property decimals Decimal places of the readout.
 * @property warnLow Warning/redline thresholds in the gauge's unit.
 * @property vacUnit Optional alternate unit label (e.g. "inHg").
 * @property vacScale Scale factor for [vacUnit].
 */
public final class GaugeSpec {
    public final String title;

    public final String unit;

    public final double min;

    public final double max;

    public final int decimals;

    public final Double warnLow;

    public final Double warnHigh;

    public final Double redFrom;

    public final String vacUnit;

    public final double vacScale;

    public final String posUnit;

    /**
     * Rejects a null title or unit; every other reference parameter may be null.
     */
    public GaugeSpec(String title, String unit, double min, double max, int decimals,
                     Double warnLow, Double warnHigh, Double redFrom, String vacUnit, double vacScale, String posUnit) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(unit, "unit");
        this.title = title;
        this.unit = unit;
        this.min = min;
        this.max = max;
        this.decimals = decimals;
        this.warnLow = warnLow;
        this.warnHigh = warnHigh;
        this.redFrom = redFrom;
        this.vacUnit = vacUnit;
        this.vacScale = vacScale;
        this.posUnit = posUnit;
    }

    /**
     * A set flag bit replaces the matching argument with a default: 16 gives decimals 0; 32, 64
     * and 128 give null warnLow, warnHigh and redFrom; 1024 gives vacScale 1.0. vacUnit is "inHg"
     * unless bit 512 is set, in which case it is null, and posUnit is always null. Example: flags
     * 528 (16 + 512) yields decimals 0 and no vacUnit, with the passed thresholds and scale.
     */
    public GaugeSpec(String title, String unit, double min, double max, int decimals, Double warnLow, Double warnHigh, Double redFrom, double vacScale, int flags) {
        this(title, unit, min, max, (flags & 16) != 0 ? 0 : decimals, (flags & 32) != 0 ? null : warnLow, (flags & 64) != 0 ? null : warnHigh, (flags & 128) != 0 ? null : redFrom, (flags & 512) == 0 ? "inHg" : null, (flags & 1024) != 0 ? 1.0 : vacScale, null);
    }

    @Override
    public boolean equals(Object object) {
        if (this != object) {
            if (object instanceof GaugeSpec) {
                var other = (GaugeSpec) object;
                // Double.compare treats two NaN values as equal and tells 0.0 from -0.0, unlike
                // ==; boxed thresholds and strings go through null-safe areEqual. A title mismatch
                // returns false before any other field is read.
                return kotlin.jvm.internal.Intrinsics.areEqual(this.title, other.title)
                        ? kotlin.jvm.internal.Intrinsics.areEqual(this.unit, other.unit) && Double.compare(this.min, other.min) == 0 && Double.compare(this.max, other.max) == 0 && this.decimals == other.decimals && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.warnLow, other.warnLow) && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.warnHigh, other.warnHigh) && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.redFrom, other.redFrom) && kotlin.jvm.internal.Intrinsics.areEqual(this.vacUnit, other.vacUnit) && Double.compare(this.vacScale, other.vacScale) == 0 && kotlin.jvm.internal.Intrinsics.areEqual(this.posUnit, other.posUnit)
                        : false;
            }

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int current = b.f_2.c(this.title.hashCode() * 31, 31, this.unit);
        current = b.f_2.a(this.min, current, 31);
        current = b.f_2.a(this.max, current, 31);
        current = b.f_2.b(this.decimals, current, 31);
        var it = this.warnLow;
        // Each nullable field adds 0 when null, which matches equals treating two nulls as equal.
        current += it == null ? 0 : it.hashCode();
        current *= 31;
        var it2 = this.warnHigh;
        current += it2 == null ? 0 : it2.hashCode();
        var it3 = this.redFrom;
        current = (current * 31 + (it3 == null ? 0 : it3.hashCode())) * 961;
        var it4 = this.vacUnit;
        current = (current + (it4 == null ? 0 : it4.hashCode())) * 31;
        current = b.f_2.a(this.vacScale, current, 31);
        var it5 = this.posUnit;
        return current + (it5 == null ? 0 : it5.hashCode());
    }

    @Override
    public String toString() {
        var builder = b.f_2.t("GaugeSpec(title=", this.title, ", unit=", this.unit, ", min=");
        builder = builder.append(this.min).append(", max=").append(this.max);
        builder = builder.append(", decimals=").append(this.decimals).append(", warnLow=").append(this.warnLow).append(", warnHigh=").append(this.warnHigh);
        builder = builder.append(", redFrom=").append(this.redFrom).append(", majorStep=null").append(", vacUnit=").append(this.vacUnit);
        builder = builder.append(", vacScale=").append(this.vacScale).append(", posUnit=").append(this.posUnit);
        return builder.append(")").toString();
    }

    /**
     * Copy of [spec]: a set bit in [mask] keeps the spec's own value, a clear
     * bit takes the given one (for the title, "Peak boost").
     */
    public static GaugeSpec copy(GaugeSpec spec, String unit, double min, double max, Double redFrom, String posUnit, int mask) {
        // Bits 1, 2, 4, 8, 128 and 2048 choose title, unit, min, max, redFrom and posUnit.
        // decimals, both warnings, vacUnit and vacScale always come from spec. Example: mask 2061
        // (1 + 4 + 8 + 2048) keeps title, min, max and posUnit and takes the passed unit and
        // redFrom.
        var title = (mask & 1) != 0 ? spec.title : "Peak boost";
        unit = (mask & 2) != 0 ? spec.unit : unit;
        min = (mask & 4) != 0 ? spec.min : min;
        max = (mask & 8) != 0 ? spec.max : max;
        var decimals = spec.decimals;
        var warnLow = spec.warnLow;
        var warnHigh = spec.warnHigh;
        redFrom = (mask & 128) != 0 ? spec.redFrom : redFrom;
        var vacUnit = spec.vacUnit;
        var vacScale = spec.vacScale;
        posUnit = (mask & 2048) != 0 ? spec.posUnit : posUnit;
        return new GaugeSpec(title, unit, min, max, decimals, warnLow, warnHigh, redFrom, vacUnit, vacScale, posUnit);
    }
}
