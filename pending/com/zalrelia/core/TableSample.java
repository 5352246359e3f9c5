package com.zalrelia.core;

/**
 * A table read for one patch: its cells, the value the patch's offset comes to on them, and the
 * base value the offset is taken from (null when the patch has no base table).
 */
public final class TableSample {
    public final double[] cells;
    public final double value;
    public final Double reference;

    public TableSample(double[] cells, double value, Double reference) {
        this.cells = cells;
        this.value = value;
        this.reference = reference;
    }
}
