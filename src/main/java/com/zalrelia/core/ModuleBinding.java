package com.zalrelia.core;

/** Whether a module is in a tune: active when the tune carries it. */
public final class ModuleBinding {
    public final boolean active;

    public ModuleBinding(boolean active) {
        this.active = active;
    }
}
