/*
 * Evaluation ignores both the double argument and the map, so it returns the stored value for any
 * input.
 */
package com.zalrelia.core;

import java.util.Map;

/** Numeric literal leaf. */
public final class NumberExpression extends Expression {
    public final double value;

    public NumberExpression(double value) {
        this.value = value;
    }

    @Override
    public final double evaluate(double d, Map v) {
        return this.value;
    }
}
