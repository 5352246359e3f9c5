package com.zalrelia.core;

/** Equal-width bins over a numeric axis: count bins of width from start. */
public final class BinAxis {
    public final double start;
    public final double width;
    public final int count;

    public BinAxis(double start, double width, int count) {
        this.start = start;
        this.width = width;
        this.count = count;
    }

    /** The bin holding v; values outside the axis fall into the first or last bin. */
    public int indexOf(double v) {
        int i = (int) Math.floor((v - start) / width);
        return Math.max(0, Math.min(count - 1, i));
    }

    /** The middle of bin i. */
    public double centerOf(int i) {
        return start + (i + 0.5) * width;
    }

    /** The axis value plotted for bin i: its middle. */
    public double valueAt(int i) {
        return centerOf(i);
    }
}
