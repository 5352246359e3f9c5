/*
 * Evaluates two child evaluators on the same RegionLoader and merges their outputs element by
 * element with CsvLogParser.evalOperator, using formula as the operator, into a fresh array of
 * regionLoader.count values.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;

// Combines two evaluated curves point by point with the operator in formula
public final class CurveCombiner extends ArrayEvaluator {
    public final String formula;
    public final ArrayEvaluator left;
    public final ArrayEvaluator right;

    public CurveCombiner(String str, ArrayEvaluator arrayEvaluator, ArrayEvaluator arrayEvaluator2) {
        super();
        // Only the two child evaluators are null-checked; formula is stored as given.
        Intrinsics.checkNotNullParameter(arrayEvaluator, "a");
        Intrinsics.checkNotNullParameter(arrayEvaluator2, "b");
        this.formula = str;
        this.left = arrayEvaluator;
        this.right = arrayEvaluator2;
    }

    @Override
    public final double[] evaluate(RegionLoader regionLoader) {
        double[] dArrEvaluate = this.left.evaluate(regionLoader);
        double[] dArrEvaluate2 = this.right.evaluate(regionLoader);
        // Both child arrays must hold at least count entries, or indexing throws.
        int i = regionLoader.count;
        double[] dArr = new double[i];
        for (int i2 = 0; i2 < i; i2++) {
            dArr[i2] = CsvLogParser.evalOperator(this.formula, dArrEvaluate[i2], dArrEvaluate2[i2]);
        }
        return dArr;
    }
}
