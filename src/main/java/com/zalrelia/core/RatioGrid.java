package com.zalrelia.core;

/**
 * Where FuelRatioEstimator's log-ratio histogram starts: an rpm per km/h of 10, below any top gear
 * (about 20 rpm per km/h) at the lowest speed factor it fits (0.75).
 */
public final class RatioGrid {
    public static final double logOrigin = Math.log(10.0);

    private RatioGrid() {
    }
}
