/*
 * Immutable record of frame-timing measurements, an int frame count and four doubles, compared,
 * hashed and printed field by field.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;

/** Frame-pacing summary: frame count, average frame time, janky fraction, paint and target times. */
public final class FrameStats {
    public final int frames;
    public final double avgMs;
    public final double jankyFrac;
    public final double paintMs;
    public final double targetMs;

    /**
     * Positional arguments: frames, avgMs, jankyFrac, paintMs, targetMs; no field is validated.
     */
    public FrameStats(int i, double d, double d2, double d3, double d4) {
        this.frames = i;
        this.avgMs = d;
        this.jankyFrac = d2;
        this.paintMs = d3;
        this.targetMs = d4;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FrameStats)) {
            return false;
        }
        FrameStats frameStats = (FrameStats) obj;
        if (this.frames != frameStats.frames) {
            return false;
        }
        // Double.compare is used instead of ==, so two NaN values count as equal and 0.0 differs
        // from -0.0, which keeps equals consistent with Double.hashCode.
        if (Double.compare(this.avgMs, frameStats.avgMs) != 0) {
            return false;
        }
        if (Double.compare(this.jankyFrac, frameStats.jankyFrac) != 0) {
            return false;
        }
        if (Double.compare(this.paintMs, frameStats.paintMs) != 0) {
            return false;
        }
        if (Double.compare(this.targetMs, frameStats.targetMs) == 0) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // Chains the fields in declaration order through TextHelper.hashDouble with multiplier 31
        // and adds targetMs last, so hashing covers exactly the fields equals compares.
        return Double.hashCode(this.targetMs) + TextHelper.hashDouble(this.paintMs, TextHelper.hashDouble(this.jankyFrac, TextHelper.hashDouble(this.avgMs, Integer.hashCode(this.frames) * 31, 31), 31), 31);
    }

    public final String toString() {
        return "FrameStats(frames=" + this.frames + ", avgMs=" + this.avgMs + ", jankyFrac=" + this.jankyFrac
                + ", paintMs=" + this.paintMs + ", targetMs=" + this.targetMs + ")";
    }
}
