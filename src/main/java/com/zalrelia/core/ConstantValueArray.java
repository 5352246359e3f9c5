package com.zalrelia.core;

/** An [ArrayEvaluator] that produces the same value for every element. */
public final class ConstantValueArray extends ArrayEvaluator {
    public final double value;

    public ConstantValueArray(double d) {
        this.value = d;
    }

    /**
     * Returns a new array of data.length copies of value. A length of 0 gives an empty array.
     */
    @Override
    public final double[] evaluate(final RegionLoader data) {
        int length = data.count;
        double[] values = new double[length];
        for (int i = 0; i < length; i++) {
            values[i] = this.value;
        }
        return values;
    }
}
