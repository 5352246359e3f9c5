package com.zalrelia.core;

import java.util.ArrayList;

/**
 * One full-throttle pull found in a log: its time span, what triggered it, the segments it covers and
 * the extremes of the channels worth reporting. A statistic is null when the log lacks its channel.
 */
public final class PullRecord {
    /** What started the pull: pedal, throttle or rpm. */
    public final PullFinder.Source source;
    public final long startMs;
    public final long endMs;
    /** The gear segments the pull runs through, in time order. */
    public final ArrayList segments;
    public final Double rpmFrom;
    public final Double rpmTo;
    public final Double afrMin;
    public final Double afrMax;
    public final Double knockMax;
    public final Double iatMax;
    public final Double timingMin;
    public final Double timingMax;
    public final Double peakBoost;
    public final Double speedMax;

    public PullRecord(PullFinder.Source source, long startMs, long endMs, ArrayList segments, Double rpmFrom, Double rpmTo,
            Double afrMin, Double afrMax, Double knockMax, Double iatMax, Double timingMin, Double timingMax,
            Double peakBoost, Double speedMax) {
        this.source = source;
        this.startMs = startMs;
        this.endMs = endMs;
        this.segments = segments;
        this.rpmFrom = rpmFrom;
        this.rpmTo = rpmTo;
        this.afrMin = afrMin;
        this.afrMax = afrMax;
        this.knockMax = knockMax;
        this.iatMax = iatMax;
        this.timingMin = timingMin;
        this.timingMax = timingMax;
        this.peakBoost = peakBoost;
        this.speedMax = speedMax;
    }

    /** Length of the pull in milliseconds. */
    public long durationMs() {
        return endMs - startMs;
    }
}
