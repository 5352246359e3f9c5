/*
 * Turns stored vehicle settings into a VehicleSetup, then uses it on each sample map to work out
 * the engaged gear. loadConfig reads the gearbox id, ratios, final drive and tyre size from
 * SharedPreferences. parseGearRatios and parseTireDiameter turn that text into numbers, and
 * speedFromRpm converts rpm in a gear into km/h. applyGearEstimate reads rpm, speed and an
 * optional CSSTATE switch from the map, updates the ScanState it is given, and returns a map with
 * GEARC and sometimes a rebuilt speed. The same ScanState must be passed for consecutive samples
 * in time order, because shift tracking, timers and hysteresis counters all live in it.
 */
package com.zalrelia.core;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Gearbox presets, parsing of the gear, final drive and tyre settings, and
// detection of the engaged gear from engine rpm against road speed.
public abstract class GearboxProfiles {

    /**
     * Presets searched in order by loadConfig, where the first id equal to the stored "gearbox"
     * value wins. Each ratio array runs from first gear upward, so gear n reads index n - 1.
     */
    public static final List<Gearbox> GEARBOX_PROFILES;

    /**
     * Final drive choices as decimal strings, lowest to highest. loadConfig reads the final drive
     * as free text and never checks it against this list.
     */
    public static final List<String> FINAL_DRIVE_OPTIONS;

    static {
        // Of each Gearbox, loadConfig reads only the id, the ratio array and the trailing flag,
        // which becomes VehicleSetup's auto flag. Only manuals (flag false) get the
        // pull-away-in-first rule in applyGearEstimate.
        List created = e.o.n0(new Gearbox[]{new Gearbox("E46_5MT", "5-speed manual: E46 / E36",
                "323i, 325i, 328i, 330i 5-speeds. The Getrag and ZF 5-speeds are within 2% of each other, so which one you have doesn't change the gear.",
                new double[]{4.22, 2.50, 1.66, 1.23, 1.00}, false),
                new Gearbox("E46_6MT", "6-speed manual: E46 330 ZHP / M3, E90 328i/330i",
                "The 330 / ZHP 6-speed and the M3 6-speed are within 3% of each other, so either one works.",
                new double[]{4.35, 2.496, 1.665, 1.234, 1.00, 0.851}, false),
                new Gearbox("E90_335_6MT", "6-speed manual: E90/E92 335i, 135i",
                "The N54 / N55 6-speed (a stronger box with shorter top gears).",
                new double[]{4.055, 2.396, 1.582, 1.192, 1.00, 0.872}, false),
                new Gearbox("E46_5AT_GM", "5-speed auto: E46 (GM)",
                "GM A5S 360R / 5L40 (tag says GM). Early E46 323i / 328i automatics (1999-2000) and the 325xi / 330xi. The ZF 5-speed has different ratios, so check the tag.",
                new double[]{3.42, 2.21, 1.60, 1.00, 0.75}, true),
                new Gearbox("E46_5AT_ZF", "5-speed auto: E46 (ZF)",
                "ZF 5HP19 (tag says ZF or A5S 325Z). Rear-wheel drive E46 325i / 330i automatics from late 2000 on. The GM 5-speed has different ratios, so check the tag.",
                new double[]{3.665, 1.999, 1.407, 1.00, 0.742}, true),
                new Gearbox("E36_4AT_GM", "4-speed auto: E36 / Z3 (GM)",
                "GM 4L30-E (tag says GM or A4S 270R / 310R): E36 318i, 323i, 325i, 328i (a 1999 328i coupe / convertible is still an E36) and the Z3. Any other car with this box uses the same pick.",
                new double[]{2.40, 1.467, 1.00, 0.723}, true),
                new Gearbox("E90_6AT", "6-speed auto: E90/E92",
                "Every E90-generation automatic, 335i included (the 6HP19 and 6HP21 share their ratios).",
                new double[]{4.171, 2.340, 1.521, 1.143, 0.867, 0.691}, true),
                new Gearbox("F30_8AT", "8-speed auto: F30 2012-2015", "Pre-facelift F30 / F31 automatics.",
                new double[]{4.714, 3.143, 2.106, 1.667, 1.285, 1.000, 0.839, 0.667}, true),
                new Gearbox("F30L_8AT", "8-speed auto: F30 2016-2019 / G20",
                "Facelift (LCI) F30 / F31 and every G20 / G21: same ZF 8-speed ratios from 3rd up, 1st and 2nd within 5%, so one pick covers both.",
                new double[]{5.125, 3.280, 2.158, 1.720, 1.315, 1.000, 0.822, 0.640}, true)});

        GEARBOX_PROFILES = created;

        List finalDriveOptions = e.o.n0(new String[]{"2.93", "3.07", "3.15", "3.23", "3.38", "3.46", "3.62", "3.73", "3.91", "4.10"});
        FINAL_DRIVE_OPTIONS = finalDriveOptions;
    }

    /**
     * GEARC spans 0 to 8: 0 is written when no gear is held, and 8 is the most gears any preset
     * has.
     */
    public static final Channel GEAR_METRIC = new Channel("GEARC", "Gear", "Engine", "",
            0.0, 8.0, 0, null, null, null, false, 1920);

    // Road speed in km/h for an engine rpm in the given gear (tyre diameter in mm).
    public static double speedFromRpm(double rpm, int gear, VehicleSetup s) {
        // rpm over (gear ratio × final drive) gives wheel rpm; times π × diameter gives mm per
        // minute; dividing by 1e6 gives km per minute, and ×60 gives km/h. Example: 3000 rpm,
        // ratio 1.00, final drive 3.46, 634 mm tyre gives 867.05 wheel rpm × 1991.77 mm = 1.727
        // km/min, about 103.6 km/h. gear is 1-based, so 0 or a gear above the ratio count throws
        // an index exception.
        return (rpm / (s.ratios[gear - 1] * s.finalDrive) * 3.141592653589793 * (double) s.tireMm) / 1000000.0 * 60.0;
    }

    /**
     * Returns null whenever any part is missing: gearbox OFF or absent, an unknown preset id,
     * unreadable final drive or tyre size, or a setup that isUsable rejects. The SharedPreferences
     * parameter is named context.
     */
    public static VehicleSetup loadConfig(SharedPreferences context, boolean calibrated) {
        String str = context.getString("gearbox", "OFF");
        if (str == null) str = "OFF";
        // A stored G20_8AT value is read as F30L_8AT, the preset whose label covers the G20.
        if (str.equals("G20_8AT")) str = "F30L_8AT";
        if (str.equals("OFF")) {
            return null;
        }
        List profiles = GEARBOX_PROFILES;
        Object match = null;
        // match is reset to null after each non-matching profile, so it stays non-null only when
        // the loop breaks on an equal id.
        for (Object it : profiles) {
            match = it;
            if (kotlin.jvm.internal.Intrinsics.areEqual(((Gearbox) match).id, str)) {
                break;
            }
            match = null;
        }
        Gearbox profile = (Gearbox) match;
        // CUSTOM is not a preset id, so profile is null on this path and the setup's auto flag
        // ends up false.
        boolean auto = str.equals("CUSTOM");
        double[] gearRatios;
        if (auto) {
            String ratioText = context.getString("gearRatios", "");
            // Custom ratios may come back as an empty array. No length check happens here;
            // acceptance is left to isUsable.
            gearRatios = parseGearRatios(ratioText != null ? ratioText : "");
        } else {
            if (profile == null) {
                return null;
            }
            gearRatios = profile.ratios;
            if (gearRatios == null) {
                return null;
            }
        }
        String driveText = context.getString("finalDrive", "");
        Double drive = w.m_2.q(w.o.y(driveText != null ? driveText : "", ',', '.'));
        // An unreadable final drive ends the load, since every speed and ratio calculation divides
        // by it.
        if (drive == null) {
            return null;
        }
        double finalDrive = drive.doubleValue();
        String tireText = context.getString("tireSize", "");
        Double tireDiameter = parseTireDiameter(tireText != null ? tireText : "");
        if (tireDiameter == null) {
            return null;
        }
        double tireMm = tireDiameter.doubleValue();
        // The calibration factor is folded into the final drive. Because speedFromRpm divides by
        // the final drive, a factor of 1.02 scales every computed speed by 1/1.02, about 0.98.
        // Without calibration the factor is 1.0 and the stored K is null.
        double speedFactor = calibrated ? SpeedCalibration.getSpeedFactor(context) : 1.0;
        VehicleSetup setup = new VehicleSetup(gearRatios, finalDrive * speedFactor, tireMm, profile != null ? profile.auto : false, speedFactor, calibrated ? SpeedCalibration.getStoredSpeedK(context) : null);
        // A setup is only returned if its own isUsable check accepts it.
        if (setup.isUsable()) {
            return setup;
        }
        return null;
    }

    /**
     * Splits the text on runs of commas, semicolons and whitespace, then keeps only pieces that
     * convert to a number between 0.3 and 8.0, in input order. Example: "4.22, 2.50;1.66 9.5"
     * gives 4.22, 2.50 and 1.66, because 9.5 is out of range. A comma is always a separator, so
     * "4,22" becomes the pieces "4" and "22": 4 is kept and 22 is dropped.
     */
    public static double[] parseGearRatios(String s) {
        Pattern separators = Pattern.compile("[,;\\s]+");
        w.g_2.S(0);
        Matcher matcher = separators.matcher(s);
        Iterable parts;
        // With no separator anywhere, the whole text is the single piece.
        if (!matcher.find()) {
            parts = CloseUtils.singleList(s.toString());
        } else {
            ArrayList<String> pieces = new ArrayList<>(10);
            int start = 0;
            do {
                // A leading separator yields an empty first piece; the range filter below decides
                // whether it survives.
                pieces.add(s.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            // The text after the last separator is added after the loop, since the loop only adds
            // pieces that end at a separator.
            pieces.add(s.subSequence(start, s.length()).toString());
            parts = pieces;
        }
        ArrayList accumulator = new ArrayList();
        for (Object it : parts) {
            Double ratio = w.m_2.q(w.o.y((String) it, ',', '.'));
            if (ratio != null) {
                double doubleValue = ratio.doubleValue();
                // Each ratio must lie between 0.3 and 8.0 inclusive, which bounds every kept ratio
                // so later divisions by a ratio never divide by zero.
                if (0.3d <= doubleValue && doubleValue <= 8.0d) {
                    accumulator.add(ratio);
                }
            }
        }
        return e.q_2.a1(accumulator);
    }

    public static Double parseTireDiameter(String s) {
        // Upper-casing with Locale.ROOT lets lowercase input such as "225/45zr17" match the
        // pattern on any device locale.
        String upperCase = w.g_2.e0(s).toString().toUpperCase(Locale.ROOT);
        // Metric size such as 225/45R17: width, aspect ratio and rim diameter in inches
        Pattern tireDiameter = Pattern.compile("(\\d{3})\\s*[/\\-]\\s*(\\d{2})\\s*[- ]?Z?R?F?\\s*[- ]?(\\d{2})");
        Matcher matcher = tireDiameter.matcher(upperCase);
        w.d_2 find = n.o.a(matcher, 0, upperCase);
        if (find != null) {
            // Group 1 is the width in mm, group 2 the aspect percentage and group 3 the rim in
            // inches, so diameter = 2 × width × aspect / 100 + rim × 25.4. Example: 225/45R17
            // gives 202.5 + 431.8 = 634.3 mm. Unlike the plain-number path, this result has no
            // range check.
            return 2.0d * Double.parseDouble((String) ((e.g0) find.a()).get(1)) * Double.parseDouble((String) ((e.g0) find.a()).get(2)) / 100.0d + Double.parseDouble((String) ((e.g0) find.a()).get(3)) * 25.4d;
        }
        // A plain diameter: below 40 it is taken as inches, else as millimetres
        Double it = w.m_2.q(upperCase);
        if (it != null) {
            double doubleValue = it.doubleValue();
            // Example: 25 becomes 635 mm and 650 stays 650. The inch range ends below 40, so 35
            // inches (889 mm) passes while 45 is read as millimetres.
            if (doubleValue < 40.0d) {
                doubleValue *= 25.4d;
            }
            // Values outside 300 to 1200 mm give null. For example, 20 inches is 508 mm and
            // accepted, but 1500 is rejected.
            if (300.0d <= doubleValue && doubleValue <= 1200.0d) {
                return Double.valueOf(doubleValue);
            }
        }
        return null;
    }

    // Adds the detected gear as GEARC and, at the speed signal's 254 km/h
    // ceiling, rebuilds the road speed from rpm in that gear.
    public static Map applyGearEstimate(Map map, ScanState scanState, long timeMs) {
        // Without a ScanState the map is returned untouched and gets no GEARC.
        if (scanState != null) {
            VehicleSetup vehicleSetup = scanState.source;
            // rpm comes from N, falling back to S_P8; speed comes from VS, falling back to S_P9.
            // If either is missing the map comes back unchanged. scanState.source is used below
            // without a null check.
            Double rpmValue = (Double) map.get("N");
            if (rpmValue == null && (rpmValue = (Double) map.get("S_P8")) == null) {
                return map;
            }
            double rpm = rpmValue.doubleValue();
            Double speedValue = (Double) map.get("VS");
            if (speedValue == null) {
                speedValue = (Double) map.get("S_P9");
                if (speedValue == null) {
                    return map;
                }
            }
            double rawSpeed = speedValue.doubleValue();
            // Speed is capped at 255. The original reading is kept in rawSpeed so the end can tell
            // whether any speed key needs rewriting.
            double speed = Math.min(rawSpeed, 255.0);
            Double speedBoxed = speed;
            Double switchValue = (Double) map.get("CSSTATE");
            // CSSTATE of 0.5 or more counts as true. Without it the whole switch section is
            // skipped and the gear comes from rpm and speed alone.
            Boolean switchState = switchValue != null ? switchValue.doubleValue() >= 0.5 : null;
            int[] counts = scanState.counts;
            // The gear from before this sample, compared at the end with the new gear to reset the
            // toggle counts.
            Integer gear = scanState.gear;
            double tolerance = scanState.tolerance;
            ArrayList pending = scanState.pending;
            e.n_2 window = scanState.window;
            // Every timer in ScanState is in seconds from here on.
            double now = timeMs / 1000.0;
            l1:
            {
                if (switchState != null) {
                    Boolean previous = scanState.valid;
                    if (previous != null) {
                        int previousIndex = previous.booleanValue() ? 1 : 0;
                        // Time spent in each switch state decides which state means engaged
                        double elapsed = n.o.d(now - scanState.drift, 0.0, 0.5);
                        // intro collects time spent with the switch true and drift time spent
                        // false. Each step adds at most 0.5 s, so a gap in the samples cannot
                        // swamp the totals.
                        if (previousIndex != 0) {
                            scanState.rightSum += elapsed;
                        } else {
                            scanState.leftSum += elapsed;
                        }
                        if (!previous.equals(switchState)) {
                            Number danger = scanState.hold;
                            if (danger != null) {
                                double sinceToggle = now - danger.doubleValue();
                                // A toggle is counted against the state being left only if the
                                // previous toggle was 0.1 to 3 s ago at 400 rpm or more.
                                if (0.1 <= sinceToggle && sinceToggle <= 3.0 && scanState.slope >= 400.0) {
                                    counts[previousIndex]++;
                                }
                            }
                            scanState.hold = now;
                            scanState.slope = rpm;
                        }
                    }
                    scanState.valid = switchState;
                    scanState.drift = now;
                    boolean engaged = switchState;
                    // Whichever state has held for less total time is taken as engaged. While
                    // intro ≤ drift, including the initial tie, a true switch means engaged.
                    if (!(scanState.rightSum <= scanState.leftSum)) {
                        engaged = !engaged;
                    }
                    if (engaged) {
                        scanState.armed = true;
                        // On the first engaged sample, ceiling stores the start time. accum takes
                        // the rpm from the newest window entry, i.e. the rpm just before engaging,
                        // or the current rpm if the window is empty. targetGear remembers the gear
                        // held at that moment.
                        if (scanState.ceiling == null) {
                            scanState.ceiling = now;
                            Object last;
                            if (window.isEmpty()) {
                                last = null;
                            } else {
                                Object[] elements = window.b_3;
                                int head = window.a;
                                last = elements[window.h(e.r_2.n0(window) + head)];
                            }
                            double[] lastSample = (double[]) last;
                            scanState.accum = lastSample != null ? lastSample[1] : rpm;
                            scanState.targetGear = scanState.gear;
                        }
                    }
                    // While settled and engaged, all shift tracking and sample lists are cleared.
                    // After more than 1 s engaged the gear is forgotten, and break l1 skips
                    // estimation, although GEARC is still written.
                    if (scanState.isSettled()) {
                        if (engaged) {
                            if (speed < 6.0) {
                                scanState.lastRaw = now;
                            }
                            scanState.samples = null;
                            scanState.sampleBuffer = null;
                            scanState.target = null;
                            if (now - scanState.ceiling > 1.0) {
                                scanState.gear = null;
                                scanState.pendingGear = null;
                            }
                            scanState.pendingValue = speedBoxed;
                            window.clear();
                            pending.clear();
                            break l1;
                        }
                        Number ceiling = scanState.ceiling;
                        if (ceiling != null) {
                            // On release, an engagement longer than 1 s leaves no gear; a shorter
                            // one restores the gear held before it. target starts the wait before
                            // rpm is judged.
                            scanState.gear = now - ceiling.doubleValue() > 1.0 ? null : scanState.targetGear;
                            scanState.target = now;
                            scanState.ceiling = null;
                            window.clear();
                        }
                        Number target = scanState.target;
                        if (target != null) {
                            // For 0.2 s after release rpm is still settling, so nothing is
                            // estimated.
                            if (now - target.doubleValue() < 0.2) {
                                break l1;
                            }
                            scanState.target = null;
                            Integer currentGear = scanState.gear;
                            // The gear whose ratio step best explains the rpm change across the shift
                            Integer bestGear;
                            // Needs a known gear and more than 1200 rpm before the shift. Each
                            // gear is scored by how well rpm/accum matches its ratio over the
                            // current ratio, and the current gear itself scores with a step of 1.
                            // Example on the E46 5-speed in 3rd: 4000 before and 2960 after gives
                            // 0.740, while 4th's step 1.23/1.66 = 0.741, so 4th wins.
                            if (currentGear != null && scanState.accum > 1200.0) {
                                double[] ratios = vehicleSetup.ratios;
                                // Each candidate is used as a gear number, so index candidate - 1
                                // reads its ratio.
                                t.c_2 gears = (t.c_2) new t.d_2(1, ratios.length, 1).iterator();
                                Object best;
                                if (!gears.c) {
                                    best = null;
                                } else {
                                    best = gears.next();
                                    if (gears.c) {
                                        int candidate = ((Number) best).intValue();
                                        double bestError = Math.abs(rpm / scanState.accum / (ratios[candidate - 1] / ratios[currentGear.intValue() - 1]) - 1);
                                        do {
                                            Object next = gears.next();
                                            int nextGear = ((Number) next).intValue();
                                            double error = Math.abs(rpm / scanState.accum / (ratios[nextGear - 1] / ratios[currentGear.intValue() - 1]) - 1);
                                            if (Double.compare(bestError, error) > 0) {
                                                bestError = error;
                                                best = next;
                                            }
                                        } while (gears.c);
                                    }
                                }
                                bestGear = (Integer) best;
                            } else {
                                bestGear = null;
                            }
                            if (bestGear != null) {
                                if (currentGear == null || bestGear.intValue() != currentGear.intValue()) {
                                    double[] ratios = vehicleSetup.ratios;
                                    // currentGear is non-null here, because bestGear is only set
                                    // when currentGear was known.
                                    double step = ratios[bestGear.intValue() - 1] / ratios[currentGear.intValue() - 1];
                                    // The best gear is adopted through restart only if its step
                                    // matches within 8%. Otherwise ready is set, which lets the
                                    // next ratio estimate take the gear at once without the repeat
                                    // check.
                                    if (Math.abs(rpm / scanState.accum / step - 1) <= 0.08) {
                                        scanState.restart(now, rpm, bestGear);
                                    } else {
                                        scanState.ready = true;
                                    }
                                } else {
                                    scanState.ready = true;
                                }
                            } else {
                                scanState.ready = true;
                            }
                            // shiftTime holds off ratio estimation for 0.6 s and shift tracking
                            // for 0.8 s.
                            scanState.lastTime = now;
                        }
                    } else if (!engaged) {
                        scanState.ceiling = null;
                    }
                }
                boolean speedUnchanged = kotlin.jvm.internal.Intrinsics.areEqual(speedBoxed, scanState.pendingValue);
                // This branch runs only while driving: at least 600 rpm and at least 6 km/h.
                // Slower or lower-rpm samples take the else branch at the end.
                if (!(rpm < 600.0) && !(speed < 6.0)) {
                    scanState.lastFiltered = null;
                    // A manual that was just stopped pulls away in first
                    if (scanState.gear == null && !vehicleSetup.auto) {
                        Number lastStop = scanState.lastRaw;
                        if (lastStop != null && now - lastStop.doubleValue() < 3.0) {
                            scanState.gear = 1;
                            scanState.flagged = false;
                        }
                    }
                    // The window keeps the last 0.5 s of [time, rpm] pairs, which serves as the
                    // peak and trough history for shift detection.
                    while (!window.isEmpty() && now - ((double[]) window.first())[0] > 0.5) {
                        window.removeFirst();
                    }
                    window.addLast(new double[]{now, rpm});
                    Integer current = scanState.gear;
                    // Shift tracking needs a known gear and at least 0.8 s since the last shift.
                    if (current != null && now - scanState.lastTime > 0.8) {
                        double[] ratios = vehicleSetup.ratios;
                        // Upshift: rpm drops from a peak by about the next gear's ratio step
                        if (current.intValue() < ratios.length) {
                            // The step is below 1 for an upshift. E46 5-speed 2nd→3rd: 1.66/2.50 =
                            // 0.664, accepted between 0.618 and 0.711. From 1st the upper bound is
                            // 1.25× the step.
                            double step = ratios[current.intValue()] / ratios[current.intValue() - 1];
                            double low = step * 0.93;
                            double high = step * (current.intValue() == 1 ? 1.25 : 1.07);
                            double[] upshift = scanState.samples;
                            if (upshift != null) {
                                // While rpm keeps falling by more than 40, the drop from the
                                // stored peak is rechecked against the band. Once rpm holds for
                                // 0.1 s above 1800, the upshift is confirmed.
                                if (rpm < upshift[1] - 40) {
                                    double drop = rpm / scanState.offset;
                                    scanState.samples = low <= drop && drop <= high ? new double[]{now, rpm} : null;
                                } else if (now - upshift[0] >= 0.1 && rpm > 1800.0) {
                                    scanState.restart(now, rpm, current.intValue() + 1);
                                    break l1;
                                }
                            } else if (window.c > 2) {
                                double peak = ((double[]) window.first())[1];
                                for (Object sample : window) {
                                    peak = Math.max(peak, ((double[]) sample)[1]);
                                }
                                // Only a peak above 2500 rpm can start an upshift candidate;
                                // offset stores that peak for the later rechecks.
                                if (peak > 2500.0) {
                                    double drop = rpm / peak;
                                    if (low <= drop && drop <= high) {
                                        scanState.samples = new double[]{now, rpm};
                                        scanState.offset = peak;
                                    }
                                }
                            }
                        }
                        // Downshift: rpm rises from a trough by about the lower gear's ratio step
                        if (current.intValue() > 1) {
                            // The step is above 1 for a downshift. 3rd→2nd: 2.50/1.66 = 1.506,
                            // confirmed between 1.40 and 1.96, while a candidate may start up to
                            // 1.2 × 1.96 = 2.35.
                            double step = ratios[current.intValue() - 2] / ratios[current.intValue() - 1];
                            double low = 0.93 * step;
                            double high = step * 1.3;
                            double[] downshift = scanState.sampleBuffer;
                            if (downshift != null) {
                                // A still-rising rpm keeps the candidate while it stays above the
                                // lower bound. Once rpm holds for 0.1 s, the rise over the stored
                                // trough must be within the upper bound.
                                if (rpm > downshift[1] + 40) {
                                    scanState.sampleBuffer = rpm / scanState.rate >= low ? new double[]{now, rpm} : null;
                                } else if (now - downshift[0] >= 0.1) {
                                    boolean confirmed = rpm / scanState.rate <= high;
                                    scanState.sampleBuffer = null;
                                    if (confirmed) {
                                        scanState.restart(now, rpm, current.intValue() - 1);
                                        break l1;
                                    }
                                }
                            } else if (window.c > 2) {
                                double trough = ((double[]) window.first())[1];
                                for (Object sample : window) {
                                    trough = Math.min(trough, ((double[]) sample)[1]);
                                }
                                double rise = rpm / trough;
                                if (low <= rise && rise <= high * 1.2) {
                                    scanState.sampleBuffer = new double[]{now, rpm};
                                    scanState.rate = trough;
                                }
                            }
                        }
                    }
                    // pending holds the samples since the last speed change; they are averaged to
                    // smooth rpm against a coarse speed reading.
                    pending.add(new double[]{now, rpm});
                    // refreshDue re-estimates when the speed value has been stuck for 1.5 s and
                    // nothing was estimated in the last second.
                    boolean refreshDue = now - scanState.lowPeak > 1.5 && now - scanState.highPeak > 1.0;
                    // Speeds of 254 or more are at the signal's ceiling and cannot give a ratio.
                    if ((!speedUnchanged || refreshDue) && now - scanState.lastTime > 0.6 && speed < 254.0) {
                        ArrayList recent = new ArrayList();
                        for (Object sample : pending) {
                            // Only samples from the last 1.2 s enter the average.
                            if (now - ((double[]) sample)[0] <= 1.2) {
                                recent.add(sample);
                            }
                        }
                        double avgRpm;
                        if (recent.isEmpty()) {
                            avgRpm = rpm;
                        } else {
                            double sum = 0.0;
                            for (Object sample : recent) {
                                sum += ((double[]) sample)[1];
                            }
                            avgRpm = sum / recent.size();
                        }
                        scanState.highPeak = now;
                        double[] ratios = vehicleSetup.ratios;
                        // Gearbox ratio implied by engine rpm over wheel rpm, without the final drive
                        double gearFromRpm = avgRpm / (1E06 * speed / 60.0 / (vehicleSetup.tireMm * 3.141592653589793)) / vehicleSetup.finalDrive;
                        double bestError = Double.MAX_VALUE;
                        int bestIndex = -1;
                        for (int index = 0; index < ratios.length; index++) {
                            double error = Math.abs(gearFromRpm / ratios[index] - 1);
                            if (error < bestError) {
                                bestError = error;
                                bestIndex = index;
                            }
                        }
                        // The nearest ratio counts only if its relative error is within tolerance;
                        // otherwise no gear is detected.
                        Integer detected = bestIndex >= 0 && bestError <= tolerance ? bestIndex + 1 : null;
                        Integer held = scanState.gear;
                        // Learn the speed correction while the detected gear agrees with the held one
                        if (detected != null && held != null && detected.intValue() == held.intValue() && !speedUnchanged && 60.0 <= speed && speed <= 253.0) {
                            // The first fit sets scale directly; later fits blend in at 25%. scale
                            // is used only to rebuild speed at the ceiling.
                            double fit = n.o.d(speed / speedFromRpm(avgRpm, held, vehicleSetup), 0.85, 1.15);
                            scanState.scale = scanState.locked ? fit * 0.25 + scanState.scale * 0.75 : fit;
                            scanState.locked = true;
                        }
                        // Below 1000 rpm a gear that disagrees with the held one is discarded,
                        // because low rpm makes the ratio unreliable.
                        boolean lowRpmMismatch = detected != null && held != null && !detected.equals(held) && avgRpm < 1000.0;
                        if (lowRpmMismatch) {
                            detected = null;
                        }
                        if (!speedUnchanged) {
                            if (detected == null && held != null) {
                                // topGearRpm and heldGearRpm are the rpm this speed would need in
                                // top gear and in the held gear.
                                double topGearRpm = speed / speedFromRpm(1000.0, ratios.length, vehicleSetup) * 1000;
                                double heldGearRpm = speed / speedFromRpm(1000.0, held, vehicleSetup) * 1000;
                                boolean steady;
                                if (!recent.isEmpty()) {
                                    double highest = ((double[]) recent.get(0))[1];
                                    for (Object sample : recent) {
                                        highest = Math.max(highest, ((double[]) sample)[1]);
                                    }
                                    double lowest = ((double[]) recent.get(0))[1];
                                    for (Object sample : recent) {
                                        lowest = Math.min(lowest, ((double[]) sample)[1]);
                                    }
                                    steady = highest - lowest < 150.0;
                                } else {
                                    steady = true;
                                }
                                // Two implausible readings in a row drop the held gear
                                if (!lowRpmMismatch && !(avgRpm < topGearRpm * 0.85)
                                        && (!(avgRpm < 1100.0) || !steady || !(avgRpm < (1 - tolerance - 1.5 / speed) * heldGearRpm))) {
                                    // The miss counter resets unless rpm is a low-rpm mismatch, is
                                    // under 85% of the top-gear rpm, or is steady below 1100 and
                                    // under the held-gear rpm reduced by the tolerance and a
                                    // 1.5/speed margin.
                                    scanState.count = 0;
                                } else if (++scanState.count >= 2) {
                                    scanState.gear = null;
                                    scanState.pendingGear = null;
                                    scanState.flagged = true;
                                    scanState.count = 0;
                                }
                            } else if (detected != null) {
                                scanState.count = 0;
                            }
                        }
                        if (detected != null && scanState.gear == null && scanState.flagged && !scanState.ready) {
                            // After losing the gear, a candidate is taken once it repeats at a matching ratio
                            if (!speedUnchanged) {
                                // ratio is rpm per km/h, so a repeat can be compared without
                                // assuming any gear.
                                double ratio = avgRpm / speed;
                                Integer candidate = scanState.pendingGear;
                                // The allowed ratio difference is the larger of 3% and 1.5/speed;
                                // at 30 km/h that is 5%.
                                boolean repeated = candidate != null && detected.intValue() == candidate.intValue()
                                        && Math.abs(ratio / scanState.avg - 1) < Math.max(0.03, 1.5 / speed);
                                // A repeat is accepted at 1100 rpm or more, or when rpm has moved
                                // at least 150 since the first sighting, so a steady idle-like rpm
                                // does not lock a gear.
                                if (repeated && (avgRpm >= 1100.0 || Math.abs(avgRpm - scanState.avgSq) >= 150.0)) {
                                    scanState.gear = detected;
                                    scanState.pendingGear = null;
                                    scanState.flagged = false;
                                } else if (!repeated) {
                                    scanState.pendingGear = detected;
                                    scanState.avg = ratio;
                                    scanState.avgSq = avgRpm;
                                }
                            }
                        } else if (detected != null) {
                            Integer current2 = scanState.gear;
                            // With ready set, or with no held gear, the detected gear is taken at
                            // once and ready is cleared.
                            if (current2 != null && detected.intValue() != current2.intValue() && !scanState.ready) {
                                // A different gear has to be seen twice before it replaces the held one
                                Integer candidate = scanState.pendingGear;
                                if (candidate == null || detected.intValue() != candidate.intValue()) {
                                    scanState.pendingGear = detected;
                                } else {
                                    scanState.gear = detected;
                                    scanState.pendingGear = null;
                                }
                            } else {
                                scanState.gear = detected;
                                scanState.pendingGear = null;
                                scanState.ready = false;
                                scanState.flagged = false;
                            }
                        }
                    }
                    // A new speed value restarts pending from the current sample, so averages only
                    // ever span a single speed reading.
                    if (!speedUnchanged) {
                        scanState.pendingValue = speedBoxed;
                        scanState.lowPeak = now;
                        pending.clear();
                        pending.add(new double[]{now, rpm});
                    }
                } else {
                    // Below 6 km/h the stop time is noted, and the pull-away rule for manuals uses
                    // it within 3 s.
                    if (speed < 6.0) {
                        scanState.lastRaw = now;
                        scanState.flagged = false;
                        scanState.count = 0;
                    }
                    if (scanState.lastFiltered == null) {
                        scanState.lastFiltered = now;
                    }
                    // A gear survives at most 1 s of low rpm or low speed.
                    if (now - scanState.lastFiltered > 1.0) {
                        scanState.gear = null;
                        scanState.pendingGear = null;
                    }
                    // Shift and average history is dropped, so none of it carries over a stop.
                    window.clear();
                    pending.clear();
                    scanState.pendingValue = speedBoxed;
                    scanState.lowPeak = now;
                    scanState.samples = null;
                    scanState.sampleBuffer = null;
                }
            }
            Integer gear2 = scanState.gear;
            // When the gear changed during this sample, the toggle counts reset only if settled
            // and not armed; armed is cleared either way.
            if (gear != null && gear2 != null && !gear2.equals(gear)) {
                if (scanState.isSettled() && !scanState.armed) {
                    Arrays.fill(counts, 0, counts.length, 0);
                }
                scanState.armed = false;
            }
            Integer gear3 = scanState.gear;
            int shownGear = gear3 != null ? gear3.intValue() : 0;
            Map result;
            // Maps that are neither HashMap nor FloatValueMap are copied into a new HashMap before
            // GEARC is added.
            if (!(map instanceof HashMap) && !(map instanceof FloatValueMap)) {
                result = new HashMap(map);
            } else {
                result = kotlin.jvm.internal.TypeIntrinsics.asMutableMap(map);
            }
            result.put("GEARC", (double) shownGear);
            double shownSpeed = speed;
            // At the 254 km/h ceiling, speed is rebuilt from rpm in the shown gear and scaled by
            // the learned scale, and it only ever replaces a lower reading.
            if (shownGear > 0 && speed >= 254.0) {
                double rebuilt = speedFromRpm(rpm, shownGear, vehicleSetup) * scanState.scale;
                if (rebuilt > speed) {
                    shownSpeed = rebuilt;
                }
            }
            // Only keys already present are rewritten, and VS_MPH gets the km/h value times
            // 0.621371.
            if (shownSpeed != rawSpeed) {
                if (result.containsKey("VS")) {
                    result.put("VS", Double.valueOf(shownSpeed));
                }
                if (result.containsKey("VS_MPH")) {
                    result.put("VS_MPH", Double.valueOf(0.621371d * shownSpeed));
                }
                if (result.containsKey("S_P9")) {
                    result.put("S_P9", Double.valueOf(shownSpeed));
                }
            }
            return result;
        }
        // Reached only when scanState is null.
        return map;
    }
}
