/*
 * Leaf node of an expression tree. Its evaluate either negates another ValueFunction or reads a
 * named variable, and which one is fixed by the constructor used.
 */
package com.zalrelia.core;

import java.util.Map;

public final class ExprTerm extends Expression {

    /** 0 negates the wrapped expression, 1 reads a named variable ("X" is the input value). */
    public final int kind;

    public final Object operand;

    public ExprTerm(ValueFunction expression) {
        this.kind = 0;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(expression, "a");
        this.operand = expression;
    }

    /**
     * For kind 1, the name "X" returns d2 itself and any other name is looked up in map. A missing
     * entry gives 0.0, so reading "RPM" from an empty map returns 0.0 instead of failing.
     */
    @Override
    public final double evaluate(double d2, Map map) {
        switch (this.kind) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "v");
                return -((ValueFunction) this.operand).evaluate(d2, map);
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "v");
                String str = (String) this.operand;
                if (kotlin.jvm.internal.Intrinsics.areEqual(str, "X")) {
                    return d2;
                }
                Double d3 = (Double) map.get(str);
                return d3 != null ? d3.doubleValue() : 0.0d;
        }
    }

    public ExprTerm(String unit) {
        this.kind = 1;
        this.operand = unit;
    }
}
