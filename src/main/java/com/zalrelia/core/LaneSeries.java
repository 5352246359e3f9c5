package com.zalrelia.core;

import java.util.Map;

/**
 * One lane of a binned XY plot: the raw value of every sample and, per x bin, how many samples fell
 * in it with their mean and most common value.
 */
public final class LaneSeries {
    /** The lane's value at every sample; NaN where the sample has none. */
    public final double[] values;
    /** Number of samples per bin. */
    public final int[] counts;
    /** Mean value per bin; NaN for empty bins. */
    public final double[] means;
    /** Most common value per bin, used for categorical lanes; NaN for empty bins. */
    public final double[] modes;
    /** Smallest and largest finite value in values; NaN when there is none. */
    public final double min;
    public final double max;
    /** True when the values are states (gear, flags) rather than a continuous quantity. */
    public final boolean categorical;
    /** Per label index, a Pair of the per-bin means (double[]) and per-bin counts (int[]) of that label's samples. */
    public final Map byLabel;

    public LaneSeries(double[] values, int[] counts, double[] means, double[] modes, double min, double max,
            boolean categorical, Map byLabel) {
        this.values = values;
        this.counts = counts;
        this.means = means;
        this.modes = modes;
        this.min = min;
        this.max = max;
        this.categorical = categorical;
        this.byLabel = byLabel;
    }
}
