/*
 * Describes a table by its name, description and a list of items.
 */
package com.zalrelia.core;

import java.util.List;

public interface TableSpec {
    String name();
    String description();
    List items();
}
