/*
 * Wraps a values list and a flagged bit. The defaults constructor picks measured and delegates to
 * the main one.
 */
package com.zalrelia.core;

public final class MeasurementHolder {
    public final Object values;
    public final boolean flagged;

    public MeasurementHolder(java.util.List values, java.util.LinkedHashMap measured, int defaults) {
        // When bit 2 of defaults is set, measured becomes e.a0.a. Flagged is always false here,
        // and a null measured throws.
        this(values, (defaults & 2) != 0 ? e.a0.a : measured, false);
    }

    public MeasurementHolder(java.util.List values, java.util.Map measured, boolean flagged) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(measured, "measured");
        this.values = values;
        this.flagged = flagged;
    }
}
