/*
 * Groups a name, a numeric value and the SkinLayoutSpec items passed as varargs, keeping that
 * array as passed.
 */
package com.zalrelia.core;

public final class NamedChoice {
    public final String name;
    public final double value;
    public final SkinLayoutSpec[] items;

    public NamedChoice(String name, double value, SkinLayoutSpec... items) {
        this.name = name;
        this.value = value;
        this.items = items;
    }
}
