package com.zalrelia.ui;

import android.graphics.RadialGradient;

/** A cached hub gradient of the cluster, keyed by position, radius and hub scale. */
public final class GlowEntry {
    public final float x;
    public final float y;
    public final float radius;
    public final float scale;
    public final RadialGradient gradient;

    public GlowEntry(float x, float y, float radius, float scale, RadialGradient gradient) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.scale = scale;
        this.gradient = gradient;
    }
}
