package com.zalrelia.core;

public final class TimestampDeltas extends ArrayEvaluator {
    public static final TimestampDeltas INSTANCE = new TimestampDeltas();

    // Seconds elapsed since the previous sample; the first sample has none.
    @Override
    public double[] evaluate(RegionLoader ctx) {
        int n = ctx.count;
        double[] out = new double[n];
        for (int i = 0; i < n; i++) {
            // Timestamps are divided by 1000, so 1500 followed by 2750 gives 1.25. When n is 0 the
            // result is an empty array.
            out[i] = (i == 0) ? Double.NaN : (java.lang.Double.valueOf(((long[]) ctx.boundaries)[i] - ((long[]) ctx.boundaries)[i - 1]).doubleValue() / 1000.0);
        }
        return out;
    }
}
