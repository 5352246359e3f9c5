/*
 * Holds a curve's values, a scale and an optional offset; values keeps the caller's array itself,
 * so later writes to that array show through.
 */
package com.zalrelia.core;

public final class CurveData {
    public final double[] values;
    public final double scale;
    public final Double offset;

    public CurveData(double[] base, double scale, Double offset) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(base, "base");
        this.values = base;
        this.scale = scale;
        this.offset = offset;
    }
}
