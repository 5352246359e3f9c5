package com.zalrelia.core;

/**
 * A retired module a tune still carries: active when it can be switched off here, else label
 * says why not (null when the reason is that there is no stock tune to put it back from).
 */
public final class RetiredCheck {
    public final ModuleDefinition module;
    public final boolean active;
    public final String label;

    public RetiredCheck(ModuleDefinition module, boolean active, String label) {
        this.module = module;
        this.active = active;
        this.label = label;
    }
}
