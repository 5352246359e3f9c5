package com.zalrelia.ui;

/** The Y range of one X-Y plot lane, with its tick values and their labels. */
public final class AxisTicks {
    public final double lo;
    public final double hi;
    public final double[] values;
    public final String[] labels;

    public AxisTicks(double lo, double hi, double[] values, String[] labels) {
        this.lo = lo;
        this.hi = hi;
        this.values = values;
        this.labels = labels;
    }
}
