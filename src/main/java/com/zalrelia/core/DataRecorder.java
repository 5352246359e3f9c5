package com.zalrelia.core;

public final class DataRecorder {
    public final int index;
    public final int width;
    public final String label;
    public final double min;
    public final double max;
    public final double offset;
    public final double scale;
    /** The same value as index, under the name the MS45 live logger reads. */
    public final int localId;

    public DataRecorder(int i, int i2, String str, double d, double d2, double d3, int i3) {
        // Bit 0x20 of the mask selects the default offset 0; bit 0x40 selects scale 1.0 instead of 0.1.
        if ((i3 & 32) != 0) {
            d3 = 0.0d;
        }
        // Scale never comes from a parameter. Mask 0 gives scale 0.1 and keeps d3; mask 0x60 gives
        // offset 0.0 and scale 1.0.
        double d4 = 0.1d;
        if ((i3 & 64) != 0) {
            d4 = 1.0d;
        }
        this.index = i;
        this.localId = i;
        this.width = i2;
        this.label = str;
        this.min = d;
        this.max = d2;
        this.offset = d3;
        this.scale = d4;
    }
}
