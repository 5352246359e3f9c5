package com.zalrelia.core;

/**
 * One freeze-frame value of a stored fault: its name, the scaled value and unit, and a text that
 * replaces the number when the value is a state.
 */
public final class Freeze {
    public final String name;
    public final double value;
    public final String unit;
    public final String text;

    public Freeze(String name, double value, String unit, String text) {
        this.name = name;
        this.value = value;
        this.unit = unit;
        this.text = text;
    }

    @Override
    public String toString() {
        return text != null ? name + ": " + text : name + ": " + value + " " + unit;
    }
}
