/*
 * Evaluates a two-operand node by evaluating both child expressions with the same input value and
 * variable map, then combining the two results according to the operator character.
 */
package com.zalrelia.core;

import java.util.Map;

/** Binary arithmetic node; any operator other than + - * / is exponentiation. */
public final class BinaryExpression extends Expression {

    public final char operator;

    public final Expression left;

    public final Expression right;

    public BinaryExpression(char operator, Expression left, Expression right) {
        super();
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    @Override
    public double evaluate(double value, Map<String, Double> variables) {
        double a = left.evaluate(value, variables);
        double b = right.evaluate(value, variables);
        switch (operator) {
            case '+': return a + b;
            case '-': return a - b;
            case '*': return a * b;
            case '/': return a / b;
            // Any other operator character falls through to Math.pow, so operands 2 and 3 give
            // 8.0.
            default: return Math.pow(a, b);
        }
    }
}
