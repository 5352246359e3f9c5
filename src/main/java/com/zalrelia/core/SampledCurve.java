/*
 * Immutable holder for an axis descriptor, a sample array and a count.
 */
package com.zalrelia.core;

public final class SampledCurve {
    public final ParameterDescriptor axis;
    public final double[] samples;
    /**
     * The count is stored apart from the array and is not checked against samples.length.
     */
    public final int count;

    public SampledCurve(ParameterDescriptor axis, double[] samples, int count) {
        this.axis = axis;
        this.samples = samples;
        this.count = count;
    }
}
