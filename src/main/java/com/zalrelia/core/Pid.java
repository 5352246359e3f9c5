package com.zalrelia.core;

/**
 * One DS2 freeze-frame field of an EngineDataSet: value = factor × raw + offset in unit; sourceKey
 * names a state table (e.g. "engine_state") when the raw byte is a state.
 */
public final class Pid {
    public final String name;
    public final String unit;
    public final double factor;
    public final double offset;
    public final String sourceKey;

    public Pid(String name, String unit, double factor, double offset, String sourceKey) {
        this.name = name;
        this.unit = unit;
        this.factor = factor;
        this.offset = offset;
        this.sourceKey = sourceKey;
    }
}
