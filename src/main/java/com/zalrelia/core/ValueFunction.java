package com.zalrelia.core;

import java.util.Map;

/**
 * A node of a parsed formula (ExprTerm, MathFunction and the binary and number nodes, all through
 * Expression; ExprParser.parse builds them). The whole tree is evaluated for one input value x and
 * a set of named variables.
 */
public abstract class ValueFunction {

    /** Value of this node for the input x, reading other channels from vars by name. */
    public abstract double evaluate(double x, Map<String, Double> vars);
}
