package com.zalrelia.core;

import java.util.List;

/**
 * An XDF item listed by name under its categories, e.g. a constant.
 */
public interface FlagSource {

    /** Name the item is listed under. */
    String name();

    /** The item's title in the definition file. */
    String title();

    /** The categories the item belongs to. */
    List categories();
}
