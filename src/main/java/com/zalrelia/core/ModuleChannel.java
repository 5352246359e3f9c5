package com.zalrelia.core;

/** One map or setting a module changes, by its title in the definition file. */
public final class ModuleChannel {
    public final String name;

    public ModuleChannel(String name) {
        this.name = name;
    }
}
