/*
 * Holds the data of one recorded pull in final fields, set once by the constructor. Arrays, lists
 * and the map are stored by reference, so whoever shares them sees any later changes.
 */
package com.zalrelia.pages;

import java.util.List;
import java.util.Map;

/**
 * Data holder for one recorded pull.
 */
public final class PullSummary {
    public final String label;
    public final long startTime;
    public final int count;
    public final long[] times;
    public final List samples;
    public final boolean complete;
    public final List warnings;
    public final double rangeStart;
    public final double rangeEnd;
    public final double rangeStep;
    public final long[] frameTimes;
    public final Map labels;
    public final double totalDistance;

    /**
     * Nothing is checked here: nulls are stored as given, and count is not compared with the
     * lengths of the arrays or lists.
     */
    public PullSummary(String label, long startTime, int count, long[] times, List samples, boolean complete, List warnings, double rangeStart, double rangeEnd, double rangeStep, long[] frameTimes, Map labels, double totalDistance) {
        this.label = label;
        this.startTime = startTime;
        this.count = count;
        this.times = times;
        this.samples = samples;
        this.complete = complete;
        this.warnings = warnings;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.rangeStep = rangeStep;
        this.frameTimes = frameTimes;
        this.labels = labels;
        this.totalDistance = totalDistance;
    }
}
