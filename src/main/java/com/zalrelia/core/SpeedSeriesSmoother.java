/*
 * Prepares logged speed data for display in two passes. expandRawKeys reverses earlier smoothing
 * by moving the values kept under ~raw: keys back onto their channels, so smoothSeries always
 * starts from logged samples and does not smooth an already smoothed series. For logs whose tag is
 * null, smoothSeries then either caps speeds above 255 (no vehicle setup) or runs every row
 * through GearboxProfiles.applyGearEstimate (with a setup). Finally it ramps stepped VS, VS_MPH
 * and S_P9 values between steps and saves the originals under ~raw: keys. Rows are copied before
 * they change, and a LogDefinition is rebuilt only when something changed.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;

import app.tasks.FlashHelpers;
import app.tasks.TextHelper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Speed channel cleanup, virtual RPM and step smoothing for logs.
 */
public abstract class SpeedSeriesSmoother {

    /** Speed channels whose steps get smoothed. */
    public static final List SPEED_KEYS = e.o.n0(new String[]{"VS", "VS_MPH", "S_P9"});

    /** Returns p with ~raw:X channels swapped in as the primary value. */
    public static LogDefinition expandRawKeys(LogDefinition p) {
        Intrinsics.checkNotNullParameter(p, "p");
        List frames = p.frames;
        // The scan stops at the first frame with any ~raw: key, and from there every row is
        // rebuilt; if no frame has one, p itself is returned without copying.
        for (Map frame : (List<Map>) frames) {
            for (Object key : frame.keySet()) {
                if (w.o.A((String) key, "~raw:", false)) {
                    String name = p.name;
                    Ds2Logger$Mode mode = p.mode;
                    long[] times = p.times;
                    ArrayList restoredRows = new ArrayList<>(e.s.v0(frames));
                    for (Map row : (List<Map>) frames) {
                        boolean hasRaw = false;
                        for (Object rowKey : row.keySet()) {
                            if (w.o.A((String) rowKey, "~raw:", false)) {
                                hasRaw = true;
                                break;
                            }
                        }
                        // Rows without raw keys go into the result as the same map objects; only
                        // rows that have them are copied.
                        if (hasRaw) {
                            Map copy = FlashHelpers.copyMap(row);
                            ArrayList rawKeys = new ArrayList<>();
                            for (Object copyKey : copy.keySet()) {
                                if (w.o.A((String) copyKey, "~raw:", false)) {
                                    rawKeys.add(copyKey);
                                }
                            }
                            int rawCount = rawKeys.size();
                            for (int i = 0; i < rawCount; i++) {
                                copy.remove((String) rawKeys.get(i));
                            }
                            // Every value must be a Number, and each is stored back as a double.
                            for (Map.Entry entry : (Set<Map.Entry>) row.entrySet()) {
                                String entryKey = (String) entry.getKey();
                                double value = ((Number) entry.getValue()).doubleValue();
                                if (!w.o.A(entryKey, "~raw:", false)) {
                                    copy.put(entryKey, value);
                                }
                            }
                            // This pass runs after the plain keys are written, so a raw value
                            // overwrites the smoothed value of its channel: VS=37.5 with
                            // ~raw:VS=40 becomes VS=40.
                            for (Map.Entry entry : (Set<Map.Entry>) row.entrySet()) {
                                String entryKey = (String) entry.getKey();
                                double value = ((Number) entry.getValue()).doubleValue();
                                if (w.o.A(entryKey, "~raw:", false)) {
                                    copy.put(w.g_2.Q(entryKey, "~raw:"), value);
                                }
                            }
                            row = copy;
                        }
                        restoredRows.add(row);
                    }
                    List extra = p.extra;
                    String tag = p.tag;
                    return new LogDefinition(name, mode, times, restoredRows, extra, tag);
                }
            }
        }
        return p;
    }

    /** Clamps bogus speed values or adds virtual RPM, then smooths stepped speed channels. */
    public static LogDefinition smoothSeries(LogDefinition p, VehicleSetup setup) {
        Intrinsics.checkNotNullParameter(p, "p");
        // Raw values are restored first so that capping, the gear estimate and smoothing all work
        // on logged samples.
        LogDefinition expanded = expandRawKeys(p);
        Double cap = 255.0;
        List frames = expanded.frames;
        // Logs with a tag skip both the speed cap and the gear estimate and go straight to
        // smoothing.
        if (expanded.tag == null) {
            if (setup == null) {
                boolean overCap = false;
                for (Map frame : (List<Map>) frames) {
                    // VS takes priority, S_P9 is read only when VS is absent, and a row with
                    // neither counts as speed 0.
                    Double vs = (Double) frame.get("VS");
                    double speed;
                    if (vs != null) {
                        speed = vs;
                    } else {
                        Double sp9 = (Double) frame.get("S_P9");
                        speed = sp9 != null ? sp9.doubleValue() : 0.0;
                    }
                    if (speed > 255.0) {
                        overCap = true;
                        break;
                    }
                }
                // The first scan stops at any speed over 255; only then are all rows checked again
                // and the offending ones copied and capped. This pass also caps NaN, but NaN alone
                // never starts it.
                if (overCap) {
                    String name = expanded.name;
                    Ds2Logger$Mode mode = expanded.mode;
                    long[] times = expanded.times;
                    ArrayList clampedRows = new ArrayList<>(e.s.v0(frames));
                    for (Map frame : (List<Map>) frames) {
                        Double speedValue = (Double) frame.get("VS");
                        double speed;
                        if (speedValue == null && (speedValue = (Double) frame.get("S_P9")) == null) {
                            speed = 0.0;
                        } else {
                            speed = speedValue;
                        }
                        // Values above 255 (or NaN) are clamped to the sensor's maximum.
                        if (!(speed <= 255.0)) {
                            // Only channels the row already has are written, so capping adds no
                            // keys.
                            frame = FlashHelpers.copyMap(frame);
                            if (frame.containsKey("VS")) {
                                frame.put("VS", cap);
                            }
                            if (frame.containsKey("VS_MPH")) {
                                frame.put("VS_MPH", 158.449605);
                            }
                            if (frame.containsKey("S_P9")) {
                                frame.put("S_P9", cap);
                            }
                        }
                        clampedRows.add(frame);
                    }
                    List extra = expanded.extra;
                    String tag = expanded.tag;
                    expanded = new LogDefinition(name, mode, times, clampedRows, extra, tag);
                }
            } else {
                for (Map frame : (List<Map>) frames) {
                    // Runs only if some frame has N or S_P8 and also VS or S_P9. Once one is
                    // found, every row, matching or not, goes through applyGearEstimate with a
                    // single ScanState built from setup, and the outer loop stops after the
                    // rebuild.
                    if (!frame.containsKey("N") && !frame.containsKey("S_P8")
                            || !frame.containsKey("VS") && !frame.containsKey("S_P9")) {
                        continue;
                    }
                    ScanState model = new ScanState(setup);
                    String name = expanded.name;
                    Ds2Logger$Mode mode = expanded.mode;
                    long[] times = expanded.times;
                    ArrayList rpmRows = new ArrayList<>(e.s.v0(frames));
                    Iterator iterator = frames.iterator();
                    int i = 0;
                    while (iterator.hasNext()) {
                        Map row = (Map) iterator.next();
                        AbstractMap copy = FlashHelpers.copyMap(row);
                        long[] rowTimes = expanded.times;
                        // Each row's time comes from times, or from 50 ms times its index when
                        // times is shorter, so row 10 then gets 500.
                        rpmRows.add(GearboxProfiles.applyGearEstimate(copy, model, i >= 0 && i < rowTimes.length ? rowTimes[i] : 50L * i));
                        i++;
                    }
                    List extra = expanded.extra;
                    String tag = expanded.tag;
                    expanded = new LogDefinition(name, mode, times, rpmRows, extra, tag);
                    break;
                }
            }
        }
        // Expanded again on the rebuilt log; when that log has no ~raw: keys the same object comes
        // back.
        LogDefinition restored = expandRawKeys(expanded);
        List rows = restored.frames;
        int size = rows.size();
        // Logs with fewer than three rows are returned without smoothing.
        if (size >= 3) {
            List smoothedRows = null;
            for (String key : (List<String>) SpeedSeriesSmoother.SPEED_KEYS) {
                double[] values = new double[size];
                for (int i = 0; i < size; i++) {
                    Double value = (Double) ((Map) rows.get(i)).get(key);
                    // A missing channel reads as NaN, which marks the sample as not valid and
                    // leaves it unsmoothed.
                    values[i] = value != null ? value.doubleValue() : Double.NaN;
                }
                long[] times = restored.times;
                t.b_2 indices = e.o.v0(values);
                ArrayList valid = new ArrayList<>();
                Iterator iterator = indices.iterator();
                while (iterator.hasNext()) {
                    Object index = iterator.next();
                    if (!Double.isNaN(values[((Number) index).intValue()])) {
                        valid.add(index);
                    }
                }
                double[] smoothed;
                // A channel with fewer than three valid samples is left alone.
                if (valid.size() < 3) {
                    smoothed = null;
                } else {
                    // Indices where the value changes from the previous valid sample.
                    ArrayList steps = new ArrayList<>();
                    steps.add(valid.get(0));
                    int validCount = valid.size();
                    for (int i = 1; i < validCount; i++) {
                        if (values[((Number) valid.get(i)).intValue()] != values[((Number) valid.get(i - 1)).intValue()]) {
                            steps.add(valid.get(i));
                        }
                    }
                    int changes = steps.size() - 1;
                    // Only smooth channels that hold each value for several samples.
                    if (changes >= 2 && !((double) valid.size() / changes < 4.0)) {
                        int lastValid = ((Number) e.q_2.L0(valid)).intValue();
                        // The last valid index closes the final segment, so samples after the last
                        // change are covered too; their target equals their start value, so they
                        // stay flat.
                        if (((Number) e.q_2.L0(steps)).intValue() != lastValid) {
                            steps.add(Integer.valueOf(lastValid));
                        }
                        smoothed = Arrays.copyOf(values, size);
                        int segments = steps.size() - 1;
                        int step = 0;
                        // Each segment leaves the sample at its end index untouched, so step
                        // values are kept and only the samples before a change move.
                        while (step < segments) {
                            int from = ((Number) steps.get(step)).intValue();
                            step++;
                            int to = ((Number) steps.get(step)).intValue();
                            double end = to < times.length ? times[to] : 50L * to;
                            // Ramp into the next value over at most the last 1200 ms before it.
                            double start = Math.max(from < times.length ? times[from] : 50L * from, end - 1200.0);
                            for (int k = from; k < to; k++) {
                                if (!Double.isNaN(values[k])) {
                                    // Example with 50 ms rows: from=0 at 0 ms, to=5 at 250 ms,
                                    // values 0 and 5; start is max(0, 250-1200)=0, so row 2 at 100
                                    // ms gets fraction 0.4 and value 2. When end is not after
                                    // start, the fraction is 0 and the sample keeps the base
                                    // value.
                                    double fraction = end > start ? n.o.d(((k < times.length ? times[k] : 50L * k) - start) / (end - start), 0.0, 1.0) : 0.0;
                                    double base = values[from];
                                    smoothed[k] = (values[to] - base) * fraction + base;
                                }
                            }
                        }
                    } else {
                        smoothed = null;
                    }
                }
                if (smoothed != null) {
                    // Rows are copied once, for the first channel that gets smoothed; later
                    // channels write into the same copies.
                    if (smoothedRows == null) {
                        ArrayList copies = new ArrayList<>(e.s.v0(rows));
                        Iterator rowIterator = rows.iterator();
                        while (rowIterator.hasNext()) {
                            copies.add(FlashHelpers.copyMap((Map) rowIterator.next()));
                        }
                        smoothedRows = e.q_2.e1(copies);
                    }
                    for (int i = 0; i < size; i++) {
                        if (!Double.isNaN(values[i])) {
                            ((Map) smoothedRows.get(i)).put(TextHelper.concat("~raw:", key), values[i]);
                            ((Map) smoothedRows.get(i)).put(key, smoothed[i]);
                        }
                    }
                }
            }
            if (smoothedRows != null) {
                return new LogDefinition(restored.name, restored.mode, restored.times, smoothedRows, restored.extra, restored.tag);
            }
            // With nothing smoothed, the log from the second expansion is what comes back,
            // whichever return is reached.
            if (expanded != restored) {
                expanded = null;
            }
            if (expanded != null) {
                return expanded;
            }
        }
        return restored;
    }
}
