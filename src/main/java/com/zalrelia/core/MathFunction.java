/*
 * Evaluates a named function call in an expression tree: every argument is evaluated first with
 * the same d and map, in list order, and then the name picks the operation. Names are matched
 * case-sensitively.
 */
package com.zalrelia.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class MathFunction extends Expression {
    public final String name;
    public final ArrayList<ValueFunction> args;

    public MathFunction(String str, ArrayList<ValueFunction> arrayList) {
        this.name = str;
        this.args = arrayList;
    }

    @Override
    public final double evaluate(double d, Map map) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "v");
        ArrayList<ValueFunction> arrayList = this.args;
        ArrayList arrayList2 = new ArrayList(e.s.v0(arrayList));
        Iterator<ValueFunction> it = arrayList.iterator();
        while (it.hasNext()) {
            // Every argument is evaluated even when the chosen function reads only the first one.
            arrayList2.add(Double.valueOf((double) it.next().evaluate(d, map)));
        }
        String str = this.name;
        switch (str) {
            case "ABS":
                return Math.abs(((Number) arrayList2.get(0)).doubleValue());
            case "CEIL":
                return Math.ceil(((Number) arrayList2.get(0)).doubleValue());
            case "EXP":
                return Math.exp(((Number) arrayList2.get(0)).doubleValue());
            case "FLOOR":
                return Math.floor(((Number) arrayList2.get(0)).doubleValue());
            // INT rounds down like FLOOR, so INT(-2.5) gives -3, not -2.
            case "INT":
                return Math.floor(((Number) arrayList2.get(0)).doubleValue());
            case "LN":
                return Math.log(((Number) arrayList2.get(0)).doubleValue());
            // LOG is the natural logarithm, the same as LN; base 10 needs LOG10.
            case "LOG":
                return Math.log(((Number) arrayList2.get(0)).doubleValue());
            case "LOG10":
                return Math.log10(((Number) arrayList2.get(0)).doubleValue());
            case "MAX":
                return e.q_2.P0(arrayList2);
            case "MIN":
                return e.q_2.R0(arrayList2);
            // Math.round rounds halves upward, so ROUND(2.5) is 3 and ROUND(-2.5) is -2.
            case "ROUND":
                return (double) Math.round(((Number) arrayList2.get(0)).doubleValue());
            case "SQR":
                return Math.sqrt(((Number) arrayList2.get(0)).doubleValue());
            case "SQRT":
                return Math.sqrt(((Number) arrayList2.get(0)).doubleValue());
            // This needs at least two arguments; with fewer, get(1) throws
            // IndexOutOfBoundsException, and an empty argument list fails the same way in the
            // single-argument cases above.
            default:
                // Any other name raises the first argument to the power of the second.
                return Math.pow(((Number) arrayList2.get(0)).doubleValue(), ((Number) arrayList2.get(1)).doubleValue());
        }
    }
}
