package com.zalrelia.core;

/**
 * Result of fitting the speed-to-rpm correction factor from logged gear samples.
 */
public final class FitResult {

    /** The fitted correction factor K. */
    public final double kFactor;

    /** How far the fit can be trusted, from 0 to 1. */
    public final double confidence;

    /** Number of samples that supported the fit. */
    public final int samples;

    /** Number of distinct gears the samples came from. */
    public final int gears;

    public FitResult(double kFactor, double confidence, int samples, int gears) {
        this.kFactor = kFactor;
        this.confidence = confidence;
        this.samples = samples;
        this.gears = gears;
    }
}
