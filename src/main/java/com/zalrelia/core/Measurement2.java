/*
 * Holds an optional marker and two doubles, low and high, set once at construction.
 */
package com.zalrelia.core;

public final class Measurement2 {
    public final Double marker;
    public final double low;
    public final double high;

    public Measurement2(Double marker, double low, double high) {
        this.marker = marker;
        this.low = low;
        this.high = high;
    }
}
