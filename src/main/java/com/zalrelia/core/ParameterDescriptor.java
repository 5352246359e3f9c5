/*
 * Immutable description of a parameter: identifiers, display text, unit, decimals, width,
 * signedness, a p.l_2 converter and coefficients, all stored as given. The coefficients array is
 * kept by reference, so later changes to it by the caller show through.
 */
package com.zalrelia.core;

public final class ParameterDescriptor {
    public final p.l_2 convert;
    public final double[] coefficients;
    public final int decimals;
    public final String group;
    public final String id;
    public final String name;
    public final boolean signed;
    public final String title;
    public final String unit;
    public final int width;

    public ParameterDescriptor(String id, String name, String title, String group, String unit, int decimals, int width, boolean signed, p.l_2 convert, double[] coefficients) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.group = group;
        this.unit = unit;
        this.decimals = decimals;
        this.width = width;
        this.signed = signed;
        this.convert = convert;
        this.coefficients = coefficients;
    }
}
