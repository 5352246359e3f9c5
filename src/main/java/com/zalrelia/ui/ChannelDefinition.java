/*
 * Holds the settings of one channel: its name, min and max, step, offset, an int flag, optional
 * lowLimit and highLimit, a lastValue that starts as NaN, and a mapper function, all as mutable
 * public fields.
 */
package com.zalrelia.ui;

import com.zalrelia.pages.ValueConverter;
import p.l_2;

public final class ChannelDefinition {
    public Double value;
    public String name;
    public double max;
    public double min;
    public double step;
    public double offset;
    public int flag;
    public Double lowLimit;
    public Double highLimit;
    /**
     * 0.0/0.0 is NaN, so lastValue compares unequal to any reading, itself included, until it is
     * assigned.
     */
    public double lastValue = 0.0d / 0.0;
    public kotlin.jvm.functions.Function1 mapper = new ValueConverter(4);

    public ChannelDefinition(String str, double d, double d2, double d3, double d4, Double d5, Double d6, int i) {
        // Bits 0x20, 0x40 and 0x80 of i select the defaults for flag, lowLimit and highLimit
        int i2 = (i & 32) != 0 ? 0 : 1;
        // No flag argument is taken: bit 0x20 set gives flag 0 and clear gives 1, while bit 0x40
        // set discards d5 so lowLimit is null; for example, i = 0x60 yields flag 0 and no
        // lowLimit.
        Double d7 = (i & 64) != 0 ? null : d5;
        this.name = str;
        this.min = d;
        this.max = d2;
        this.step = d3;
        this.offset = d4;
        this.flag = i2;
        this.lowLimit = d7;
        // Bit 0x80 works the same way for d6, so with it set highLimit is null whatever d6 holds.
        this.highLimit = (i & 128) == 0 ? d6 : null;
    }
}
