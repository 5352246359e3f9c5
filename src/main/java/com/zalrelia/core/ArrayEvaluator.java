/*
 * Abstract step that turns a RegionLoader into an array of doubles.
 */
package com.zalrelia.core;

public abstract class ArrayEvaluator {
    public abstract double[] evaluate(RegionLoader loader);
}
