package com.zalrelia.core;

/**
 * One MS45 freeze-frame field of the DtcCatalog: value = scale × raw + offset (raw signed when
 * signed is set), or the raw bits under mask, or a state text looked up in the named table.
 */
public final class FreezeField {
    public final String name;
    public final String unit;
    public final double scale;
    public final double offset;
    public final boolean signed;
    public final Integer mask;
    public final String table;

    public FreezeField(String name, String unit, double scale, double offset, boolean signed, Integer mask, String table) {
        this.name = name;
        this.unit = unit;
        this.scale = scale;
        this.offset = offset;
        this.signed = signed;
        this.mask = mask;
        this.table = table;
    }
}
