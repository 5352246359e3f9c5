/*
 * Immutable holder for a formula string together with its variable and constant lists.
 */
package com.zalrelia.core;

import java.util.List;

/** A formula expression with its variable and constant lists. */
public final class Formula {
    public final String formula;
    public final List variables;
    public final List constants;

    /**
     * When no constants are given, e.z.a is used as the constant list.
     */
    public Formula(String formula, List variables) {
        this(formula, variables, e.z.a);
    }

    public Formula(String formula, List variables, List constants) {
        this.formula = formula;
        this.variables = variables;
        this.constants = constants;
    }
}
