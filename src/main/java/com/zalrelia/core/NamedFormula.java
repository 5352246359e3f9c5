/*
 * Pairs a display name with an ArrayEvaluator and runs it over a series of timestamps. It returns
 * the evaluator's values with any non-finite one replaced by NaN, and toString gives just the
 * name.
 */
package com.zalrelia.core;

import callbacks.ResultCallback;
import collections.Exceptions;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.List;

public final class NamedFormula {
    /**
     * Nine function names, in a fixed order.
     */
    public static final List FUNCTION_NAMES = Exceptions.listOf(new String[]{"abs", "min", "max", "sqrt", "round", "clamp", "if", "prev", "smooth"});

    public final String name;
    public final ArrayEvaluator formula;

    public NamedFormula(String name, ArrayEvaluator formula) {
        this.name = name;
        this.formula = formula;
    }

    public final double[] evaluate(long[] times, ResultCallback callback) {
        Intrinsics.checkNotNullParameter(times, "times");
        RegionLoader value = new RegionLoader(times, callback);
        double[] evaluate = this.formula.evaluate(value);
        // Works on a copy, so the evaluator's own array is left unchanged.
        double[] values = Arrays.copyOf(evaluate, evaluate.length);
        Intrinsics.checkNotNullExpressionValue(values, "copyOf(...)");
        // Non-finite results become NaN.
        for (int i = 0; i < values.length; i++) {
            double it = values[i];
            // NaN fails the <= test and stays NaN, and either infinity exceeds MAX_VALUE, so a
            // value such as 1.0/0 becomes NaN.
            if (!(Math.abs(it) <= Double.MAX_VALUE)) {
                values[i] = Double.NaN;
            }
        }
        return values;
    }

    public final String toString() {
        return this.name;
    }
}
