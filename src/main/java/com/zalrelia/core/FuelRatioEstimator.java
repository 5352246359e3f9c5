/*
 * Builds a weighted histogram of ln(rpm / airMgStroke) from steady stretches of samples, then fits
 * one multiplier K that lines those ratios up with a vehicle's gear ratios. addSample keeps a
 * short time window, admits only stretches where both inputs hold still, and adds time-based
 * weight to one log-ratio bin. estimate scores K values over 0.75..1.35, refines the best one and
 * rates its confidence. reset empties all of this shared state, and every public entry point locks
 * the instance, so sampling and fitting do not interleave.
 */
package com.zalrelia.core;

import collections.CellDeque;
import numeric.MathUtils;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** Online estimator for best-fit ratio factor K. Push steady-state samples, then estimate(). */
public final class FuelRatioEstimator {

    /**
     * These are the log-space bin width (about 0.5% of ratio per bin), the top ratio the histogram
     * covers, the window length and largest allowed sample gap in seconds, the minimum window span
     * before a sample counts, and the weight total that triggers halving.
     */
    private static final double STRIDE = 0.005;
    private static final double RANGE = 260.0;
    private static final double HISTORY = 1.5;
    private static final double DWELL = 1.0;
    private static final double CAP = 1500.0;

    /* Log-ratio histogram, one bin per STRIDE starting at RatioGrid.logOrigin. */
    public final double[] histogram = new double[(int) ((Math.log(RANGE) - RatioGrid.logOrigin) / STRIDE) + 2];
    public final CellDeque window = new CellDeque();
    public double lastTime = Double.NaN;
    public double totalWeight;
    public double sampleCount;

    /**
     * A linear scan finds the index i that minimizes |x - offset - sorted[i]|, so the array's
     * order does not matter. Ties keep the earlier index, and an empty array yields 0.
     */
    public static final int nearestIndex(double[] sorted, double x, double offset) {
        int best = 0;
        double bestDist = Double.MAX_VALUE;
        int n = sorted.length;
        for (int i = 0; i < n; i++) {
            double d = Math.abs(x - offset - sorted[i]);
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /* ── Online sampling ────────────────────────────────────────────── */

    public synchronized void reset() {
        Arrays.fill(histogram, 0, histogram.length, 0.0);
        window.clear();
        lastTime = Double.NaN;
        totalWeight = 0.0;
        sampleCount = 0.0;
    }

    /** Add one sample for the current driving moment (time in ms). */
    public synchronized void addSample(long timeMs, double rpm, double airMgStroke) {
        double now = timeMs / 1000.0;
        // dt is 0 for the first sample after reset. A backward step or a gap over HISTORY drops
        // the window, but the new sample still starts a fresh one.
        double dt = Double.isNaN(lastTime) ? 0.0 : now - lastTime;
        if (dt < 0 || dt > HISTORY) {
            window.clear();
        }
        lastTime = now;
        // lastTime advances even for a NaN sample, so the next valid sample measures its gap from
        // this one.
        if (Double.isNaN(rpm) || Double.isNaN(airMgStroke)) {
            window.clear();
            return;
        }
        window.addLast(new double[] { now, rpm, airMgStroke });
        while (window.getSize() > 1 && now - ((double[]) window.first())[0] > HISTORY) {
            window.removeFirst();
        }
        // Nothing is counted until the window spans DWELL, so after any clearing of the window it
        // takes at least one second of clean samples.
        if (now - ((double[]) window.first())[0] < DWELL) {
            return;
        }

        /* Steady-state gates. */
        double minRpm = Double.MAX_VALUE;
        double maxRpm = 0.0;
        double minAir = Double.MAX_VALUE;
        double maxAir = 0.0;
        double sumRpm = 0.0;
        double sumAir = 0.0;
        Iterator iterator = window.iterator();
        while (iterator.hasNext()) {
            double[] s = (double[]) iterator.next();
            minRpm = Math.min(minRpm, s[1]);
            maxRpm = Math.max(maxRpm, s[1]);
            minAir = Math.min(minAir, s[2]);
            maxAir = Math.max(maxAir, s[2]);
            sumRpm += s[1];
            sumAir += s[2];
        }
        sumRpm /= window.getSize();
        sumAir /= window.getSize();
        // These are the steadiness gates. With mean rpm 3000 and mean air 40, for example, rpm may
        // spread by 120 and air by max(2.5, 2.0) = 2.5.
        if (minAir < 25 || minRpm < 1200 || maxRpm > 8500) return;
        if (maxRpm - minRpm > 0.04 * sumRpm || maxAir - minAir > Math.max(2.5, 0.05 * sumAir)) return;

        int bin = (int) ((Math.log(sumRpm / sumAir) - RatioGrid.logOrigin) / STRIDE);
        if (bin < 0 || bin >= histogram.length) return;

        // Weight is the time since the previous sample, clamped to 0.02..0.5 s, so neither a burst
        // of fast samples nor one long gap dominates.
        double weight = Math.min(dt, 0.5);
        if (weight < 0.02) {
            weight = 0.02;
        }
        histogram[bin] += weight;
        totalWeight += weight;
        sampleCount += 1;
        // Halving keeps the histogram's shape and the weight-to-count ratio, while older data
        // fades by half each time the cap is passed.
        if (totalWeight > CAP) {
            /* Halve all weights once the total passes the cap. */
            for (int i = 0, n = histogram.length; i < n; i++) {
                histogram[i] *= 0.5;
            }
            totalWeight *= 0.5;
            sampleCount *= 0.5;
        }
    }

    /* ── Best-fit estimate ────────────────────────────────────────────── */

    /**
     * Returns the best-fit K with a 0..1 confidence, or null when there's too
     * little data.
     */
    public synchronized FitResult estimate(VehicleSetup s) {
        Intrinsics.checkNotNullParameter(s, "s");
        if (!s.isUsable() || totalWeight < 10) return null;

        // Each gear's predicted log ratio is ln(ratio × finalDrive / factor), with factor =
        // tireMm·π/1e6·60. The fit seeks one log offset ln K that slides these onto the histogram
        // peaks.
        double factor = s.tireMm * Math.PI / 1e6 * 60.0;
        int ratios = s.ratios.length;
        double[] logRatio = new double[ratios];
        for (int i = 0; i < ratios; i++) {
            logRatio[i] = Math.log(s.ratios[i] * s.finalDrive / factor);
        }
        double tol = s.auto ? 0.06 : 0.04;

        List<double[]> pts = new ArrayList<>();
        for (int i = 0, n = histogram.length; i < n; i++) {
            if (histogram[i] > 0) {
                pts.add(new double[] { (i + 0.5) * STRIDE + RatioGrid.logOrigin, histogram[i] });
            }
        }
        if (pts.isEmpty()) return null;

        /* Coarse vote: score every K on the grid by weighted alignment of the histogram mass. */
        int gridN = MathUtils.roundToInt((1.35 - 0.75) / 0.0025) + 1;
        double[] gridV = new double[gridN];
        for (int j = 0; j < gridN; j++) {
            gridV[j] = 0.75 + j * 0.0025;
        }
        double[] score = new double[gridN];
        for (int j = 0; j < gridN; j++) {
            double lu = Math.log(gridV[j]);
            double sum = 0;
            for (double[] o : pts) {
                int g = nearestIndex(logRatio, o[0], lu);
                // Each bin scores through a parabolic kernel. A residual of 0.02 at tol 0.04 gives
                // rr 0.5 and adds 0.75 of the bin's weight; residuals at or beyond tol add
                // nothing.
                double rr = Math.abs(o[0] - lu - logRatio[g]) / tol;
                if (rr < 1) {
                    sum += o[1] * (1 - rr * rr);
                }
            }
            score[j] = sum;
        }
        int best = 0;
        for (int j = 0; j < gridN; j++) {
            if (score[j] > score[best]) best = j;
        }
        if (score[best] <= 0) return null;
        /* Second-best peak away from the winner → how unique the match is. */
        double second = 0;
        for (int j = 0; j < gridN; j++) {
            // The runner-up must sit more than 0.05 away in K itself, so the winner's own
            // shoulders do not count as rivals.
            if (Math.abs(gridV[j] - gridV[best]) > 0.05 && score[j] > second) second = score[j];
        }

        /* Refit the offset as the weighted mean of in-gate residuals, three passes. */
        double offset = Math.log(gridV[best]);
        // Each pass re-matches bins to gears at the current offset and takes the weighted mean of
        // their residuals as the new offset. If no bin is in range, the offset stays put.
        for (int it = 0; it < 3; it++) {
            double numer = 0;
            double denom = 0;
            for (double[] o : pts) {
                int g = nearestIndex(logRatio, o[0], offset);
                double r = o[0] - logRatio[g];
                if (Math.abs(r - offset) < tol) {
                    numer += o[1] * r;
                    denom += o[1];
                }
            }
            if (denom > 0) {
                offset = numer / denom;
            }
        }

        /* Per-ratio support at the converged K. */
        double[] perRatio = new double[ratios];
        double aligned = 0;
        for (double[] o : pts) {
            int g = nearestIndex(logRatio, o[0], offset);
            double r = o[0] - offset - logRatio[g];
            if (Math.abs(r) < tol) {
                perRatio[g] += o[1];
                aligned += o[1];
            }
        }
        int distinct = 0;
        for (int i = 0; i < ratios; i++) {
            if (perRatio[i] >= 4) distinct++;
        }
        if (distinct < 2) return null;

        // Scales the sample count by the aligned share of weight. For example, 200 samples with 60
        // of 150 weight aligned give 80.
        int supportCount = MathUtils.roundToInt(sampleCount * aligned / totalWeight);
        // The refined offset may leave the grid, so K is clamped back to 0.75..1.35.
        double kFactor = MathUtils.clamp(Math.exp(offset), 0.75, 1.35);
        double alignedFraction = aligned / totalWeight;

        double margin = MathUtils.clamp(1 - second / score[best], 0, 1);
        // Example: margin 0.5, aligned fraction 0.3, two gears and aligned weight 10 give 0.75 ×
        // 0.5 × 0.85 × 0.5 ≈ 0.16.
        double conf = (0.5 + 0.5 * margin)
                * Math.min(1.0, alignedFraction / 0.6)
                * (distinct >= 3 ? 1.0 : 0.85)
                * Math.min(1.0, Math.sqrt(aligned / 40.0));
        return new FitResult(kFactor, conf, supportCount, distinct);
    }
}
