package com.zalrelia.core;

import java.util.List;

/**
 * What the boost check found in a tune: one line per sign of boost or big injectors, and whether
 * big injectors are among them.
 */
public final class MeasurementHolder {
    public final List values;
    public final boolean flagged;

    public MeasurementHolder(List values, boolean flagged) {
        this.values = values;
        this.flagged = flagged;
    }
}
