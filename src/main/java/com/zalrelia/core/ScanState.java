/*
 * Bundles the mutable working state of a scan tied to one vehicle setup, and callers read and
 * write its public fields directly. The constructor fixes the tolerance and seeds the starting
 * values. isSettled judges the two side sums and counts, and restart begins a new run for a gear
 * while leaving accumulated sums, peaks and counts intact.
 */
package com.zalrelia.core;

import collections.CellDeque;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

/** Mutable scan state seeded from a vehicle setup. */
public final class ScanState {

    public double scale;
    public double rate;
    public double drift;
    public double lowPeak;
    public double highPeak;
    public double offset;
    public double avg;
    public double avgSq;
    public int count;
    public double leftSum;
    public double rightSum;
    public final int[] counts;
    public double lastTime;
    public Double hold;
    public Double lastRaw;
    public Double lastFiltered;
    public boolean armed;
    public boolean locked;
    public Integer gear;
    public final CellDeque window;
    public double slope;
    public boolean ready;
    public double accum;
    public final ArrayList pending;
    public Integer pendingGear;
    public double[] sampleBuffer;
    public double[] samples;
    public boolean flagged;
    public final double tolerance;
    public final VehicleSetup source;
    public Double ceiling;
    public Boolean valid;
    public Double target;
    public Integer targetGear;
    public Double pendingValue;

    public ScanState(VehicleSetup source) {
        Intrinsics.checkNotNullParameter(source, "s");
        this.source = source;
        // The tolerance is 0.12 when source.auto is set and 0.08 otherwise, fixed for the object's
        // life.
        this.tolerance = source.auto ? 0.12 : 0.08;
        this.scale = 1.0;
        // The peaks and lastTime start at -1e9, so any real value compares above them.
        this.lowPeak = -1.0E9d;
        this.highPeak = -1.0E9d;
        this.lastTime = -1.0E9d;
        this.window = new CellDeque();
        this.pending = new ArrayList();
        this.counts = new int[2];
    }

    public final boolean isSettled() {
        double left = this.leftSum;
        double total = left + this.rightSum;
        // The test is negated so that a NaN total also returns false. Example: left 2 and right 4
        // give total 6 and side 1, so the answer depends on counts[1] >= 3; a tie also picks side
        // 1.
        if (!(total > 5.0d)) {
            return false;
        }
        int side = left <= this.rightSum ? 1 : 0;
        return this.counts[side] >= 3;
    }

    public final void restart(double now, double value, int gearIndex) {
        this.gear = Integer.valueOf(gearIndex);
        this.pendingGear = null;
        this.lastTime = now;
        this.window.clear();
        this.window.addLast(new double[] { now, value });
        this.pending.clear();
        this.sampleBuffer = null;
        this.samples = null;
        this.flagged = false;
    }
}
