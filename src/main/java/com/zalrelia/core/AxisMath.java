package com.zalrelia.core;

import collections.ArrayLists;
import collections.Collections2;
import app.tasks.ValueTask;
import lazy.LazyValue;
import text.PathUtils;
import text.Strings;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Number formatting, axis ticks and log channel lookup for graphs. */
public abstract class AxisMath {
    /** log channel names to look for, in order of preference. */
    public static final List<String> nKeys = ArrayLists.listOf(new String[]{"N", "S_P8"});
    public static final List<String> pvsKeys = ArrayLists.listOf(new String[]{"PVS", "S_P96"});
    public static final List<String> gearKeys = ArrayLists.listOf(new String[]{"GEARC", "GEAR"});

    public static final LazyValue cache = new LazyValue(new ValueTask(12));

    public static String format(double value, int decimals) {
        // NaN is shown as an en dash.
        if (Double.isNaN(value)) return "\u2013";

        // Locale.US keeps the decimal mark a dot, and negative decimals count as zero.
        String s = String.format(Locale.US, "%." + Math.max(0, decimals) + "f", value);
        if (PathUtils.startsWith(s, "-", false)) {
            String digits = Strings.drop(1, s);
            int i = 0;
            for (; i < digits.length(); i++) {
                char c = digits.charAt(i);
                if (c != '0' && c != '.') break;
            }
            // a negative zero is shown without its sign
            if (i == digits.length()) s = digits;
        }
        return s;
    }

    public static String findNKey(LogDefinition log) {
        // This returns the first key of the list the log has, or null when it has none.
        return nKeys.stream().filter(log.getKeys()::contains).findFirst().orElse(null);
    }

    public static String findGearKey(LogDefinition log) {
        return gearKeys.stream().filter(log.getKeys()::contains).findFirst().orElse(null);
    }

    public static String findPvsKey(LogDefinition log) {
        return pvsKeys.stream().filter(log.getKeys()::contains).findFirst().orElse(null);
    }

    /** the value of 1, 2, 2.5, 5 or 10 times a power of ten nearest to range. */
    public static double niceStep(double range) {
        // A non-positive or non-finite range gives a step of 1.
        if (range <= 0 || Double.isNaN(range) || Double.isInfinite(range)) return 1d;
        double pow = Math.pow(10d, Math.floor(Math.log10(range))), m = range / pow;
        // Nearness is measured on a log scale, so m = 3.3 picks 2.5. On a tie the earlier
        // candidate stays.
        double best = 1d, bestDelta = Math.abs(Math.log(m / best));
        for (double c : new double[]{2, 2.5, 5, 10}) {
            double delta = Math.abs(Math.log(m / c));
            if (Double.compare(bestDelta, delta) > 0) {
                best = c;
                bestDelta = delta;
            }
        }
        return best * pow;
    }

    /** the smallest value of 1, 2, 2.5, 5 or 10 times a power of ten not below range. */
    public static double niceCeiling(double range) {
        if (range <= 0 || Double.isNaN(range) || Double.isInfinite(range)) return 1d;
        double pow = Math.pow(10d, Math.floor(Math.log10(range))), m = range / pow;
        // A range of 37 gives pow 10 and m 3.7, so the result is 50.
        return m <= 1 ? pow : m <= 2 ? 2 * pow : m <= 2.5 ? 2.5 * pow : m <= 5 ? 5 * pow : 10 * pow;
    }

    /** tick values between min and max, at most 12 of them. */
    public static double[] tickValues(double min, double max, int maxTicks) {
        // An empty or reversed range or a NaN bound gives no ticks.
        if (max <= min || Double.isNaN(max) || Double.isNaN(min)) return new double[0];
        // A maxTicks below 1 counts as 1. For min 0, max 37 and 5 ticks, 7.4 rounds up to a step
        // of 10, giving 0, 10, 20 and 30.
        double step = niceCeiling((max - min) / Math.max(1, maxTicks));
        ArrayList<Double> v = new ArrayList<>();
        // The slack keeps a min lying on a step from moving one step up.
        double t = Math.ceil(min / step - 1e-9) * step;
        // The slack lets max itself be a tick, and there are at most 12 ticks whatever maxTicks
        // is.
        for (; t <= max + Math.abs(step) * 1e-6 && v.size() < 12; t += step)
            v.add(Math.abs(t) < Math.abs(step) * 1e-9 ? 0d : t);
        return Collections2.toDoubleArray(v);
    }

    /** the number of decimals a value with the given step needs, capped at min. */
    public static int decimalsFor(double step, int min) {
        double pow = Math.pow(10d, Math.floor(Math.log10(step)));
        // A 2.5 step needs one more decimal, so 0.25 gives 2 decimals. A step of 10 or more never
        // does.
        boolean halfStep = Math.abs(step / pow - 2.5d) < 1e-6 && step < 10;
        int n = step >= 0.999999999 ? 0 : step >= 0.099999999 ? 1 : step >= 0.009999999 ? 2 : 3;
        return Math.min(n + (halfStep ? 1 : 0), Math.max(0, min));
    }
}
