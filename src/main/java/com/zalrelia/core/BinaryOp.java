package com.zalrelia.core;

import common.CarParser;

/** A binary operation on two expressions; NaN for an unknown operator or a division by zero. */
public final class BinaryOp extends CarParser {
    public final char op;
    public final CarParser a, b;

    public BinaryOp(char op, CarParser a, CarParser b) {
        super();
        this.op = op;
        this.a = a;
        this.b = b;
    }

    @Override
    public final double evaluate(double x) {
        // Both sides are evaluated before the operator is checked.
        double av = a.evaluate(x), bv = b.evaluate(x);
        switch (op) {
            default: return Double.NaN;
            case '+': return av + bv;
            case '-': return av - bv;
            case '*': return av * bv;
            // A zero divisor gives NaN, not an infinity.
            case '/': return bv == 0.0d ? Double.NaN : av / bv;
            case '^': return Math.pow(av, bv);
            // Both values are truncated to long before the bitwise and, so 6.9 & 3 gives 6 & 3 =
            // 2.
            case '&': return (long) av & (long) bv;
        }
    }
}
