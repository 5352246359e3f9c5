/*
 * Turns a Double reading of a ChannelDefinition into a colour int, in one of two modes fixed by
 * which constructor built the object. Variant 0 builds a blue-white-red scale around zero, scaled
 * by the channel's min and max. Variant 1 chooses the ClusterView's colorNormal, colorOrange or
 * colorRed by comparing the reading against the channel's lowLimit and highLimit.
 */
package com.zalrelia.ui;

import android.graphics.Color;

import p.l_2;

public final class ZoneColorMapper implements l_2 {
    public final int variant;
    public final ChannelDefinition ignitionTracking;
    public final ClusterView warnLow;

    public ZoneColorMapper(ChannelDefinition channelDefinition, ClusterView clusterView) {
        // Only the argument order selects the mode: (ChannelDefinition, ClusterView) gives variant
        // 1 and the reverse order gives variant 0.
        this.variant = 1;
        this.ignitionTracking = channelDefinition;
        this.warnLow = clusterView;
    }

    public ZoneColorMapper(ClusterView clusterView, ChannelDefinition channelDefinition) {
        this.variant = 0;
        this.warnLow = clusterView;
        this.ignitionTracking = channelDefinition;
    }

    @Override // p.l_2
    public final Object b(Object obj) {
        switch (this.variant) {
            case 0: {
                // Blue below zero, near-white around zero, red above zero
                double doubleValue = (Double) obj;
                this.warnLow.getClass();
                ChannelDefinition channelDefinition2 = this.ignitionTracking;
                // The near-white band is ±1.8% of the channel span, so min -20 and max 30 give
                // ±0.9.
                double d3 = (channelDefinition2.max - channelDefinition2.min) * 0.018d;
                if (doubleValue < 0.0d - d3) {
                    // Hue 205 with a brightness input of 0.65 at min rising to 0.95 at zero; min
                    // -20 and value -10 give 0.8, which goes through n.o.e with 0.5 and 1.0.
                    float f = (float) ((((doubleValue - channelDefinition2.min) / (0.0d - channelDefinition2.min)) * 0.3d) + 0.65d);
                    return Integer.valueOf(Color.HSVToColor(new float[]{205.0f, 0.85f, n.o.e(f, 0.5f, 1.0f)}));
                } else if (doubleValue < d3 + 0.0d) {
                    return (Integer) Color.parseColor("#F2F2F2");
                } else {
                    // Hue 8 at full brightness, with a saturation input of 0.55 at zero rising to
                    // 1.0 at max; max 30 and value 15 give 0.775.
                    float f2 = (float) ((((doubleValue - 0.0d) / (channelDefinition2.max - 0.0d)) * 0.45d) + 0.55d);
                    return Integer.valueOf(Color.HSVToColor(new float[]{8.0f, n.o.e(f2, 0.5f, 1.0f), 1.0f}));
                }
            }
            default: {
                double doubleValue2 = (Double) obj;
                ChannelDefinition channelDefinition3 = this.ignitionTracking;
                Double lowLimit = channelDefinition3.lowLimit;
                // A missing limit becomes max + 1, so readings up to max stay below it and never
                // reach colorOrange or colorRed through that limit.
                double d = lowLimit != null ? lowLimit.doubleValue() : channelDefinition3.max + 1;
                Double highLimit = channelDefinition3.highLimit;
                double d2 = highLimit != null ? highLimit.doubleValue() : 1 + channelDefinition3.max;
                ClusterView clusterView = this.warnLow;
                // With lowLimit 90 and highLimit 110, a reading of 89 gives colorNormal, 95 gives
                // colorOrange, and 110 gives colorRed.
                if (doubleValue2 < d) {
                    return Integer.valueOf(clusterView.colorNormal);
                }
                return doubleValue2 < d2 ? Integer.valueOf(clusterView.colorOrange) : Integer.valueOf(clusterView.colorRed);
            }
        }
    }
}
