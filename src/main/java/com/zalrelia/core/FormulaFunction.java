/*
 * Turns one function node of a formula tree into an array with one double per row. Each case first
 * evaluates its argument sub-formulas against the same RegionLoader, then combines them row by row
 * into a new array of loader.count elements. NaN marks a missing value: round, clamp, if, smooth,
 * min and max test for it and carry it through, and prev fills its leading rows with it. Only
 * round, prev and smooth read period.
 */
package com.zalrelia.core;

import java.util.ArrayList;
import java.util.List;
import n.o;

/**
 * a built-in function application: min/max (elementwise fold over any number
 * of series), clamp, abs/sqrt/round (elementwise), if(cond, then, else),
 * smooth(x, n) as a centered moving average and prev(x, n) shifting samples by
 * n rows. any other name yields an all-NaN series.
 */
public final class FormulaFunction extends ArrayEvaluator {

    /** function name, matched case-sensitively against lowercase spellings. */
    public final String name;

    /** argument sub-formulas. */
    public final List args;

    /** integer parameter: decimal places of round, shift of prev, window of smooth. */
    public final int period;

    /**
     * Note the argument order: period comes before name and args.
     */
    public FormulaFunction(int period, String name, List args) {
        this.name = name;
        this.args = args;
        this.period = period;
    }

    @Override
    public double[] evaluate(RegionLoader loader) {
        // Every argument array is indexed from 0 to n - 1, so each sub-formula has to return at
        // least loader.count elements.
        int n = loader.count;
        switch (name) {
            case "abs": {
                double[] input = ((ArrayEvaluator) args.get(0)).evaluate(loader);
                double[] result = new double[n];
                for (int i = 0; i < n; i++) {
                    result[i] = Math.abs(input[i]);
                }
                return result;
            }
            case "sqrt": {
                double[] input = ((ArrayEvaluator) args.get(0)).evaluate(loader);
                double[] result = new double[n];
                for (int i = 0; i < n; i++) {
                    result[i] = Math.sqrt(input[i]);
                }
                return result;
            }
            case "round": {
                double[] input = ((ArrayEvaluator) args.get(0)).evaluate(loader);
                // Halves round toward positive infinity: with period 1, 0.25 scales to 2.5 and
                // gives floor(3.0) / 10 = 0.3; with period 0, -2.5 gives floor(-2.0) = -2.
                double factor = Math.pow(10.0, (double) period);
                double[] result = new double[n];
                for (int i = 0; i < n; i++) {
                    result[i] = Double.isNaN(input[i]) ? Double.NaN
                            : Math.floor(input[i] * factor + 0.5) / factor;
                }
                return result;
            }
            case "clamp": {
                double[] value = ((ArrayEvaluator) args.get(0)).evaluate(loader);
                double[] lo = ((ArrayEvaluator) args.get(1)).evaluate(loader);
                double[] hi = ((ArrayEvaluator) args.get(2)).evaluate(loader);
                double[] result = new double[n];
                for (int i = 0; i < n; i++) {
                    double v = value[i];
                    double loBound = lo[i];
                    double hiBound = hi[i];
                    // The two bounds are put in order before they are passed on, so clamp(x, 10,
                    // 0) acts the same as clamp(x, 0, 10).
                    result[i] = (Double.isNaN(v) || Double.isNaN(loBound) || Double.isNaN(hiBound))
                            ? Double.NaN
                            : o.d(v, Math.min(loBound, hiBound), Math.max(loBound, hiBound));
                }
                return result;
            }
            case "prev": {
                double[] input = ((ArrayEvaluator) args.get(0)).evaluate(loader);
                double[] result = new double[n];
                for (int i = 0; i < n; i++) {
                    // Row i takes the value from period rows earlier: with period 2, rows 0 and 1
                    // are NaN and row 5 gets input[3]. A period of 0 copies the input unchanged.
                    result[i] = i >= period ? input[i - period] : Double.NaN;
                }
                return result;
            }
            case "smooth": {
                double[] input = ((ArrayEvaluator) args.get(0)).evaluate(loader);
                // centered moving average over the in-range non-NaN values of each
                // window, the divisor counting only those values; NaN stays NaN.
                // prefix sums keep it linear in the row count.
                double[] sums = new double[n + 1];
                // counts[k] is the number of non-NaN values among the first k rows, so a
                // difference of two entries is the divisor for that window.
                int[] counts = new int[n + 1];
                for (int i = 0; i < n; i++) {
                    boolean invalid = Double.isNaN(input[i]);
                    int present = invalid ? 0 : 1;
                    sums[i + 1] = sums[i] + (invalid ? 0.0 : input[i]);
                    counts[i + 1] = counts[i] + present;
                }
                double[] result = new double[n];
                // The window starts half rows before i, spans period rows and is clipped to [0,
                // n). With period 5, half is 2 and row 3 averages rows 1 to 5, while row 0
                // averages only rows 0 to 2. With period 4, half is 1, so the window runs from i-1
                // to i+2 and leans one row forward.
                int half = (period - 1) / 2;
                for (int i = 0; i < n; i++) {
                    if (Double.isNaN(input[i])) {
                        result[i] = Double.NaN;
                    } else {
                        int from = Math.max(0, i - half);
                        int toExclusive = Math.min(n, i - half + period);
                        // When period is at least 1 the window always contains row i, which is
                        // non-NaN on this branch, so the count difference is at least 1.
                        result[i] = (sums[toExclusive] - sums[from]) / (counts[toExclusive] - counts[from]);
                    }
                }
                return result;
            }
            case "if": {
                double[] condition = ((ArrayEvaluator) args.get(0)).evaluate(loader);
                double[] whenTrue = ((ArrayEvaluator) args.get(1)).evaluate(loader);
                double[] whenFalse = ((ArrayEvaluator) args.get(2)).evaluate(loader);
                double[] result = new double[n];
                for (int i = 0; i < n; i++) {
                    double c = condition[i];
                    // Any condition value other than zero or NaN selects whenTrue. Both branches
                    // were already evaluated in full, whatever the condition.
                    result[i] = Double.isNaN(c) ? Double.NaN : (c != 0.0 ? whenTrue[i] : whenFalse[i]);
                }
                return result;
            }
            case "min":
            case "max": {
                // All arguments are evaluated first. At least one argument is expected, and with
                // exactly one the result equals that argument.
                List evaluated = new ArrayList(args.size());
                for (Object arg : args) {
                    evaluated.add(((ArrayEvaluator) arg).evaluate(loader));
                }
                double[] result = new double[n];
                for (int i = 0; i < n; i++) {
                    double acc = ((double[]) evaluated.get(0))[i];
                    for (int k = 1, size = evaluated.size(); k < size; k++) {
                        double v = ((double[]) evaluated.get(k))[i];
                        // any NaN argument makes the whole element NaN
                        if (Double.isNaN(acc) || Double.isNaN(v)) {
                            acc = Double.NaN;
                        } else {
                            acc = name.equals("min") ? Math.min(acc, v) : Math.max(acc, v);
                        }
                    }
                    result[i] = acc;
                }
                return result;
            }
            default: {
                // unknown function name: every element is NaN
                double[] result = new double[n];
                for (int i = 0; i < n; i++) {
                    result[i] = Double.NaN;
                }
                return result;
            }
        }
    }
}
