/*
 * Immutable holder for a single boolean flag.
 */
package com.zalrelia.core;

public final class FlagHolder {
    public final boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
