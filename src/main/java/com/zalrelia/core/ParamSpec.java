/*
 * Plain holder for one parameter: its name, unit, description and list of options, all set once at
 * construction.
 */
package com.zalrelia.core;

import java.util.List;

public final class ParamSpec {
    public final String name;
    public final String unit;
    public final String description;
    public final List options;
    public ParamSpec(String s, String name, String unit, String description, List options) {
        this.name = name;
        this.unit = unit;
        this.description = description;
        this.options = options;
    }
}
