/*
 * Produces one of two results from a log's frames. Kind 0 gives the set of every channel key seen.
 * Any other kind gives a smoothed copy of the frames, using the parallel timestamp array. Three
 * passes run in order: despiking plus a weighted average on the engine channels, monotone cubic
 * interpolation on the speed channels, and then VS_MPH taken from the smoothed VS.
 */
package com.zalrelia.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.functions.Function0;

/** Derived views over a log's frames, selected by [kind]. */
public final class RowSmoother implements Function0 {
    public final int kind;
    public final LogDefinition telemetry;

    public RowSmoother(LogDefinition telemetry, int kind) {
        this.kind = kind;
        this.telemetry = telemetry;
    }

    /**
     * Kind 0: every key seen in any frame. Otherwise a smoothed copy of the frames: median of 3 and a
     * time-bounded 1-2-3-2-1 weighted average on the engine channels, monotone cubic interpolation
     * between value changes of the speed channels, and VS_MPH derived from VS.
     */
    @Override
    public final Object invoke() {
        if (kind == 0) {
            Set<Object> keys = new HashSet<>();
            for (Object frame : telemetry.frames) keys.addAll(((Map<?, ?>) frame).keySet());
            return keys;
        }
        List<Map<String, Double>> rows = telemetry.frames;
        long[] times = telemetry.times;
        int m = rows.size();
        List<Map<String, Double>> out = new ArrayList<Map<String, Double>>(rows.size());
        // Copies each frame so the source maps stay untouched and every pass reads raw values
        // rather than earlier output.
        for (Object it : rows) out.add(new LinkedHashMap<>((Map<String, Double>) it));
        for (String k : Arrays.asList("N", "S_P8", "MAP", "MAPREQ", "BOOST",
                "BOOST_TGT", "TPS", "PVS", "IGAAVG", "MAF", "TIAVG", "TIBANK1", "TIBANK2",
                "INJDC", "TQITQR")) {
            double[] raw = new double[m];
            boolean any = false;
            for (int i = 0; i < m; i++) {
                Double value = rows.get(i).get(k);
                // A missing reading becomes NaN, and a channel absent from every frame gets no
                // entry at all.
                raw[i] = value != null ? value : Double.NaN;
                any |= value != null;
            }
            if (!any) continue;
            double[] s = new double[m];
            for (int i = 0; i < m; i++) {
                // Takes the median of three by clamping the next value between the previous and
                // current ones, so 5, 9, 6 gives 6. End frames and frames beside a gap keep their
                // raw value.
                if (i == 0 || i == m - 1) s[i] = raw[i]; else if (Double.isNaN(raw[i-1])
                    || Double.isNaN(raw[i]) || Double.isNaN(raw[i+1])) s[i] = raw[i];
                else { double lo = Math.min(raw[i-1], raw[i]), hi = Math.max(raw[i-1], raw[i]);
                    s[i] = Math.max(lo, Math.min(hi, raw[i+1])); }
            }
            double[] weights = {1, 2, 3, 2, 1};
            for (int i = 0; i < m; i++) {
                if (Double.isNaN(s[i])) continue;
                double num = 0, den = 0;
                for (int j = -2; j <= 2; j++) {
                    int p = i + j;
                    // Neighbours that are missing or more than 400 ms away are dropped, and den
                    // sums only the weights used. For 10, 20, 30 the result is 140 / 7 = 20, and
                    // frame i always counts, so den is at least 3.
                    if (p < 0 || p >= m || Double.isNaN(s[p]) || Math.abs(times[p] - times[i]) > 400) continue;
                    num += s[p] * weights[j + 2]; den += weights[j + 2];
                }
                out.get(i).put(k, num / den);
            }
        }
        for (String k : Arrays.asList("VS", "S_P9")) {
            List<Double> xs = new ArrayList<>(); List<Double> ys = new ArrayList<>(); List<Integer> src = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                Double v = rows.get(i).get(k); if (v == null) continue;
                // Keeps knots only where the value changes, so a run of equal readings adds a
                // single knot.
                if (!ys.isEmpty() && ys.get(ys.size() - 1).doubleValue() == v) continue;
                // Hold the previous value until shortly before a change that follows a long gap
                if (!ys.isEmpty() && times[i] - xs.get(xs.size() - 1) > 1500) {
                    xs.add(times[i] - 1000.0); ys.add(ys.get(ys.size() - 1)); src.add(-1);
                }
                xs.add((double) times[i]); ys.add(v); src.add(i);
            }
            int n = ys.size(); if (n < 2) continue;
            double[] delta = new double[n - 1], tan = new double[n];
            // Secant slopes, with the gap floored at 1 ms so equal timestamps never divide by
            // zero.
            for (int i = 0; i < n - 1; i++) { delta[i] = (ys.get(i + 1) - ys.get(i)) / Math.max(1.0, xs.get(i + 1) - xs.get(i)); }
            tan[0] = delta[0]; tan[n - 1] = delta[n - 2];
            for (int i = 1; i < n - 1; i++) {
                double h0 = xs.get(i) - xs.get(i - 1), h1 = xs.get(i + 1) - xs.get(i);
                double w1 = 2 * h1 + h0, w2 = 2 * h0 + h1;
                // Uses a zero tangent where the slopes change sign or one is flat, and otherwise
                // their width-weighted harmonic mean, which keeps each segment monotone.
                tan[i] = delta[i-1] * delta[i] <= 0 ? 0 : (w1 + w2) / (w2 / delta[i] + w1 / delta[i-1]);
            }
            if (delta[0] * tan[0] <= 0) tan[0] = 0; else if (Math.abs(tan[0]) > 3 * Math.abs(delta[0])) tan[0] = 3 * delta[0];
            if (delta[n-2] * tan[n-1] <= 0) tan[n-1] = 0; else if (Math.abs(tan[n-1]) > 3 * Math.abs(delta[n-2])) tan[n-1] = 3 * delta[n-2];
            int seg = 0;
            for (int i = 0; i < rows.size(); i++) {
                // Only frames that carry the channel and lie strictly inside the knot range are
                // rewritten. The forward-only seg pointer relies on times being non-decreasing.
                if (rows.get(i).get(k) == null || times[i] <= xs.get(0) || times[i] >= xs.get(n - 1)) continue;
                while (seg < n - 2 && times[i] > xs.get(seg + 1)) seg++;
                // Frames inside segments wider than 3000 ms keep their copied values.
                if (xs.get(seg + 1) - xs.get(seg) > 3000) continue;
                // Hermite basis at u in (0, 1], with tangents scaled by the segment width. At u =
                // 0.5 the four weights are 0.5, 0.125, 0.5 and -0.125.
                double u = (times[i] - xs.get(seg)) / (xs.get(seg + 1) - xs.get(seg)), u2 = u * u, u3 = u2 * u;
                out.get(i).put(k, (2 * u3 - 3 * u2 + 1) * ys.get(seg) + (u3 - 2 * u2 + u) * (xs.get(seg + 1) - xs.get(seg)) * tan[seg] + (-2 * u3 + 3 * u2) * ys.get(seg + 1) + (u3 - u2) * (xs.get(seg + 1) - xs.get(seg)) * tan[seg + 1]);
            }
        }
        // Runs after interpolation, so VS_MPH follows the smoothed VS, and 100 becomes 62.1371.
        for (Map<String, Double> f : out) { Double vs = f.get("VS"); if (vs != null) f.put("VS_MPH", vs * 0.621371); }
        return out;
    }
}
