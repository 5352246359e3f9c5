package com.zalrelia.core;

import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Small callbacks selected by [kind]: no-op stage progress listeners (three arguments) and
 * conversions of a value according to its unit string (two arguments).
 */
public final class ConversionFunction implements Function3, Function2, c.b_2 {
    /**
     * Kinds 3 to 8 pick a unit conversion; every other kind falls to the no-op two-argument
     * callback.
     */
    public final int kind;

    public ConversionFunction(int kind) {
        this.kind = kind;
    }

    /** Stage progress listener (stage, done, total) that ignores its arguments. */
    @Override
    public Object invoke(Object stage, Object done, Object total) {
        // Returns Unit whatever the kind.
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object value, Object unit) {
        switch (kind) {
            case 3: {
                // Fahrenheit -> Celsius
                double v = (Double) value;
                String u = (String) unit;
                // 212 in Fahrenheit gives 100; any other unit returns the value unchanged.
                return w.g_2.B(u, "f", false) ? (v - 32) / 1.8 : v;
            }
            case 4: {
                // Ratio -> percent unless already in percent
                double v = (Double) value;
                String u = (String) unit;
                // Here a matching unit is left alone and every other is converted: 1.25 becomes
                // 25.
                return !w.g_2.B(u, "%", false) ? (v - 1) * 100 : v;
            }
            case 5: {
                // mph -> km/h
                double v = (Double) value;
                String u = (String) unit;
                return w.g_2.B(u, "mph", false) ? v * 1.609344 : v;
            }
            case 6: {
                // g/s -> kg/h
                double v = (Double) value;
                String u = (String) unit;
                return w.g_2.B(u, "g/s", false) ? v * 3.6 : v;
            }
            case 7: {
                // hPa, mbar or kPa -> inHg
                double v = (Double) value;
                String u = (String) unit;
                if (w.g_2.B(u, "hpa", false) || w.g_2.B(u, "mbar", false)) {
                    // 1013 hPa gives about 29.91 inHg; kPa uses ten times the factor.
                    v *= 0.02953;
                } else if (w.g_2.B(u, "kpa", false)) {
                    v *= 0.2953;
                }
                return v;
            }
            case 8:
                // Unchanged
                return (Double) value;
            default: {
                // (Integer, Integer) callback that only reads SharedSets.items
                Set<?> ignored = com.zalrelia.MainActivity.sharedSet;
                return Unit.INSTANCE;
            }
        }
    }
}
