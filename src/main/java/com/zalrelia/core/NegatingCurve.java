/*
 * Wraps another ArrayEvaluator and flips the sign of its output, producing one value per
 * regionLoader.count entry.
 */
package com.zalrelia.core;

/** Evaluates the inner curve and negates every value. */
public final class NegatingCurve extends ArrayEvaluator {
    public final ArrayEvaluator inner;

    public NegatingCurve(ArrayEvaluator arrayEvaluator) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(arrayEvaluator, "a");
        this.inner = arrayEvaluator;
    }

    @Override
    public final double[] evaluate(RegionLoader regionLoader) {
        double[] values = this.inner.evaluate(regionLoader);
        // The output length comes from regionLoader.count, so inner must return at least that many
        // values; for example, {1.5, -2} with count 2 gives {-1.5, 2}.
        int length = regionLoader.count;
        double[] negated = new double[length];
        for (int i = 0; i < length; i++) {
            negated[i] = -values[i];
        }
        return negated;
    }
}
