package com.zalrelia.core;

/** The DME a flash is for: its BMW part number and the unit key read from its key region. */
public final class UnitDescriptor {
    /** The BMW part number, e.g. "1429861". */
    public final String name;
    /** Identifies this very unit; pending-flash notes and backups are filed under it. */
    public final String unitKey;

    public UnitDescriptor(String name, String unitKey) {
        this.name = name;
        this.unitKey = unitKey;
    }
}
