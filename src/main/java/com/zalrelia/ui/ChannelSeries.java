package com.zalrelia.ui;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One channel of a log ready to draw: its values as floats, how they are labelled, coloured and
 * formatted, the vertical range to plot them in, and a pyramid of min/max/sum/count summaries so long
 * logs can be drawn one bin per pixel. Summary level i (list index i) holds bins of 2^(i+1) samples.
 */
public final class ChannelSeries {
    public final String id;
    /** The same value as id, under the name callers use as a map key. */
    public final String key;
    public final String label;
    /** The same value as label. */
    public final String name;
    public final String unit;
    /** Decimals shown by format. */
    public final int decimals;
    public final int color;
    /** The same value as color, read by the compare overlay to see whether a cached trace is still current. */
    public final int axis;
    /** One value per sample; NaN where the sample has none. */
    public final float[] values;
    /** The vertical range the trace is plotted in (the data range with some padding). */
    public final float rangeLow;
    public final float rangeHigh;
    /** Smallest and largest value in values. */
    public final float bottomValue;
    public final float topValue;
    /** True for on/off and integer channels, drawn as steps rather than lines. */
    public final boolean stepped;
    /** The same value as stepped. */
    public final boolean style;
    /** Optional text drawn after the name in the legend; empty when there is none. */
    public String detail = "";

    public final ArrayList<float[]> levelMins = new ArrayList<>();
    public final ArrayList<float[]> levelMaxs = new ArrayList<>();
    public final ArrayList<float[]> levelSums = new ArrayList<>();
    public final ArrayList<int[]> levelCounts = new ArrayList<>();

    public ChannelSeries(String id, String label, String unit, int decimals, int color, float[] values,
            float rangeLow, float rangeHigh, float bottomValue, float topValue, boolean stepped) {
        this.id = id;
        this.key = id;
        this.label = label;
        this.name = label;
        this.unit = unit;
        this.decimals = decimals;
        this.color = color;
        this.axis = color;
        this.values = values;
        this.rangeLow = rangeLow;
        this.rangeHigh = rangeHigh;
        this.bottomValue = bottomValue;
        this.topValue = topValue;
        this.stepped = stepped;
        this.style = stepped;
        buildLevels();
    }

    /**
     * Fills the summary pyramid. Each level halves the bin count of the one below, until a level has a
     * single bin. NaN samples are left out of a bin; a bin with no samples has count 0 and NaN min/max.
     */
    private void buildLevels() {
        int n = values.length;
        for (int level = 1; n > 1; level++) {
            int binSize = 1 << level;
            int bins = (n + binSize - 1) / binSize;
            float[] mins = new float[bins];
            float[] maxs = new float[bins];
            float[] sums = new float[bins];
            int[] counts = new int[bins];
            for (int b = 0; b < bins; b++) {
                float lo = Float.NaN;
                float hi = Float.NaN;
                float sum = 0.0f;
                int count = 0;
                int end = Math.min(n, (b + 1) * binSize);
                for (int i = b * binSize; i < end; i++) {
                    float v = values[i];
                    if (Float.isNaN(v)) {
                        continue;
                    }
                    lo = count == 0 || v < lo ? v : lo;
                    hi = count == 0 || v > hi ? v : hi;
                    sum += v;
                    count++;
                }
                mins[b] = lo;
                maxs[b] = hi;
                sums[b] = sum;
                counts[b] = count;
            }
            levelMins.add(mins);
            levelMaxs.add(maxs);
            levelSums.add(sums);
            levelCounts.add(counts);
            if (bins == 1) {
                break;
            }
        }
    }

    /** Number of summary levels. */
    public int levelCount() {
        return levelMins.size();
    }

    /** The value with this series' decimals, e.g. 13.456 with 2 decimals gives "13.46"; NaN gives "--". */
    public String format(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return "--";
        }
        return String.format(Locale.US, "%." + Math.max(0, decimals) + "f", value);
    }
}
