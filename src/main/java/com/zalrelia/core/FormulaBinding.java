/*
 * Immutable pairing of a ParamSpec with a formula string.
 */
package com.zalrelia.core;

public final class FormulaBinding {
    public final String formula;
    public final ParamSpec parameter;

    public FormulaBinding(ParamSpec parameter, String formula) {
        this.parameter = parameter;
        this.formula = formula;
    }
}
