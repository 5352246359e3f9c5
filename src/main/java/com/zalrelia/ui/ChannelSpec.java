package com.zalrelia.ui;

import android.graphics.Shader;

/**
 * One value cell of the cluster's data rows: which live value it shows, how it is labelled and
 * formatted, and where its bar turns to the warning and red colours. The gradient fields cache the
 * bar shader built for the last geometry, so it is rebuilt only when that changes.
 */
public final class ChannelSpec {
    /** Key of the value in the live info map. */
    public final String key;
    public final String label;
    public final String unit;
    /** Bar range. */
    public final double min;
    public final double max;
    public final int decimals;
    /** Fractions of the bar (0..1) where the warning and red colours start. */
    public final float warnFraction;
    public final float redFraction;

    /** Cached bar shader and the left, width, warn and red values it was built for. */
    public Shader gradient;
    public float gradientLeft;
    public float gradientWidth;
    public float gradientWarn;
    public float gradientRed;

    public ChannelSpec(String key, String label, String unit, double min, double max, int decimals,
            float warnFraction, float redFraction) {
        this.key = key;
        this.label = label;
        this.unit = unit;
        this.min = min;
        this.max = max;
        this.decimals = decimals;
        this.warnFraction = warnFraction;
        this.redFraction = redFraction;
    }
}
