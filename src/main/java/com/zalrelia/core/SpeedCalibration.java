/*
 * Keeps a speed correction factor in SharedPreferences that is tied to the vehicle configuration
 * it was fitted for. A stored factor is read back only when the config string saved with it still
 * matches the current one and the factor lies in range. A new fit replaces the stored one only if
 * its confidence is high enough and better than the previous one. Log import checks the file's
 * location and its record in a capped history, then feeds speed and rpm samples to
 * FuelRatioEstimator and saves the fit. Each write is mirrored into the active vehicle through
 * VehicleStore.saveVehicle.
 */
package com.zalrelia.core;

import android.content.SharedPreferences;

import app.tasks.FunctionDispatcher;
import app.tasks.TextHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public abstract class SpeedCalibration {
    public static final double logEight = Math.log(8.0d);
    public static final List calibrationKeys = e.o.n0(new String[]{"speedK", "speedKConf", "speedKN", ""});

    /**
     * Returns 1.0 when no valid factor is stored or when the stored factor is within 0.02 of 1.
     * For example, a stored 1.015 gives 1.0, while 1.03 is returned as is.
     */
    public static double getSpeedFactor(SharedPreferences prefs) {
        Number f = getStoredSpeedK(prefs);
        if (f != null) {
            double k = f.doubleValue();
            if (!(Math.abs(k - 1.0d) <= 0.02d)) {
                return k;
            }
        }
        return 1.0d;
    }

    /**
     * Rejects a null fit and any fit with confidence below 0.5. When a valid factor is already
     * stored, the new confidence must also beat the stored one by more than 0.005.
     */
    public static boolean saveCalibration(SharedPreferences prefs, FitResult fitResult) {
        if (fitResult != null && !(fitResult.confidence < 0.5d)) {
            if (getStoredSpeedK(prefs) != null) {
                Double f = getStoredSpeedK(prefs);
                double previousConf = 0.0d;
                if (f != null) {
                    try {
                        // If the confidence was stored under another type, previousConf stays 0.
                        previousConf = prefs.getFloat("speedKConf", 0.0f);
                    } catch (ClassCastException e) {
                    }
                }
                // A stored confidence of 0.80 needs a new confidence above 0.805, so an equal or
                // slightly better fit leaves the stored values unchanged.
                if (fitResult.confidence <= 0.005d + previousConf) {
                    return false;
                }
            }
            // Saves the factor, confidence, sample count and current config string in one editor.
            // Writing the config string here is what lets getStoredSpeedK accept the factor later.
            prefs.edit().putFloat("speedK", (float) fitResult.kFactor).putFloat("speedKConf", (float) fitResult.confidence).putInt("speedKN", fitResult.samples).putString("", getVehicleConfigKey(prefs)).apply();
            String s = VehicleStore.getActiveVehicleName(prefs);
            if (s != null) {
                VehicleStore.saveVehicle(prefs, s);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false when the log is null, lies outside baseDirectory, fails its history check, or
     * when no vehicle setup loads. Otherwise it returns whether the effective factor changed.
     */
    public static boolean importCalibrationLog(SharedPreferences prefs, long[] startTimes, List snapshots, File logFile, File baseDirectory) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(startTimes, "times");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(snapshots, "frames");
        if (logFile != null) {
            try {
                File parentFile = logFile.getParentFile();
                // Canonical paths resolve relative parts and links before the compare. Any I/O
                // error here is caught below and gives false.
                if (!kotlin.jvm.internal.Intrinsics.areEqual(parentFile != null ? parentFile.getCanonicalPath() : null, baseDirectory.getCanonicalPath())) {
                    return false;
                }
                ArrayList history = getHistory(prefs);
                String matchedLine = null;
                // Walks from the end of the history, so the newest matching entry for this file
                // name wins.
                ListIterator iterator = history.listIterator(history.size());
                while (iterator.hasPrevious()) {
                    Object previous = iterator.previous();
                    String line = (String) previous;
                    String fileName = logFile.getName();
                    if (w.o.A(line, fileName + "", false)) {
                        matchedLine = line;
                        break;
                    }
                }
                if (matchedLine != null) {
                    List parts = w.g_2.U(matchedLine, new char[0], 6);
                    // The entry must have at least three parts, part 2 must not be "imported" and
                    // must equal the current signature, and part 1 must equal the file's current
                    // length in bytes.
                    if (parts.size() < 3 || kotlin.jvm.internal.Intrinsics.areEqual(parts.get(2), "imported") || !kotlin.jvm.internal.Intrinsics.areEqual(parts.get(1), String.valueOf(logFile.length())) || !kotlin.jvm.internal.Intrinsics.areEqual(parts.get(2), getSignature(prefs))) {
                        return false;
                    }
                } else {
                    // When the file has no history entry, it is accepted only if it was modified
                    // after a positive setupSavedAt time.
                    long savedAt = prefs.getLong("setupSavedAt", 0L);
                    if (savedAt <= 0 || logFile.lastModified() <= savedAt) {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
            VehicleSetup currentSetup = GearboxProfiles.loadConfig(prefs, false);
            if (currentSetup == null) {
                return false;
            }
            double previousK = getSpeedFactor(prefs);
            FuelRatioEstimator estimator = new FuelRatioEstimator();
            // Pairs times and snapshots by index up to the shorter list. Snapshots lacking a speed
            // or rpm value are skipped.
            int n = Math.min(startTimes.length, snapshots.size());
            for (int i = 0; i < n; i++) {
                Map snapshot = (Map) snapshots.get(i);
                Double speed = (Double) snapshot.get("");
                if (speed == null) {
                    speed = (Double) snapshot.get("");
                }
                if (speed != null) {
                    double speedValue = speed.doubleValue();
                    Double rpm = (Double) snapshot.get("");
                    if (rpm == null) {
                        rpm = (Double) snapshot.get("");
                    }
                    if (rpm != null) {
                        estimator.addSample(startTimes[i], speedValue, rpm.doubleValue());
                    }
                }
            }
            FitResult fitResult = estimator.estimate(currentSetup);
            saveCalibration(prefs, fitResult);
            // Compares effective factors, not raw ones. If no factor was stored and the new fit is
            // 1.01, both sides read 1.0 and the result is false even though the fit was saved.
            return getSpeedFactor(prefs) != previousK;
        }
        return false;
    }

    /**
     * Combines the active vehicle name (empty when none is set), "#" and the config key through
     * TextHelper.concatThree. importCalibrationLog compares part 2 of a history entry against this
     * value.
     */
    public static String getSignature(SharedPreferences prefs) {
        String activeVehicleName = VehicleStore.getActiveVehicleName(prefs);
        if (activeVehicleName == null) {
            activeVehicleName = "";
        }
        return TextHelper.concatThree(activeVehicleName, "#", getVehicleConfigKey(prefs));
    }

    /**
     * A missing stored string is treated as empty. Zero-length pieces are dropped, and the caller
     * gets a new mutable list.
     */
    public static ArrayList getHistory(SharedPreferences prefs) {
        String stored = prefs.getString("", "");
        String historyRaw = stored != null ? stored : "";
        Iterable lines = w.g_2.U(historyRaw, new char[0], 6);
        ArrayList out = new ArrayList();
        Iterator it = lines.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            if (((String) element).length() > 0) {
                out.add(element);
            }
        }
        return out;
    }

    /**
     * Builds the entry from the file name, its current length and info, then stores it as the
     * newest history entry.
     */
    public static void addHistoryEntry(SharedPreferences prefs, File logFile, String info) {
        String fileName = logFile.getName();
        long length = logFile.length();
        StringBuilder output = new StringBuilder();
        output.append(fileName).append("").append(length);
        output.append("").append(info);
        String entry = w.o.y(output.toString(), '\n', ' ');
        ArrayList history = getHistory(prefs);
        ArrayList filtered = new ArrayList();
        // Drops existing entries that match this file name under the same test
        // importCalibrationLog uses, so adding the file again replaces its older entry.
        for (Object element : history) {
            String line = (String) element;
            String currentName = logFile.getName();
            if (!w.o.A(line, currentName + "", false)) {
                filtered.add(element);
            }
        }
        ArrayList updated = e.q_2.T0(filtered, entry);
        int size = updated.size();
        // Keep only the most recent 400 entries.
        List capped;
        // With 401 entries, j runs from 1 to 400, which drops the oldest entry and keeps the
        // newest 400 in order.
        if (400 >= size) {
            capped = e.q_2.c1(updated);
        } else {
            ArrayList tail = new ArrayList(400);
            for (int j = size - 400; j < size; j++) {
                tail.add(updated.get(j));
            }
            capped = tail;
        }
        prefs.edit().putString("", e.q_2.K0(capped, "\n", null, null, null, 62)).apply();
    }

    /**
     * Writes nothing unless at least one calibration key is present. In that case every key is
     * removed in a single editor and the active vehicle is saved again, and the method returns
     * after the first key it finds.
     */
    public static void clearCalibration(SharedPreferences prefs) {
        List keys = calibrationKeys;
        if (keys != null && keys.isEmpty()) {
            return;
        }
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (prefs.contains(key)) {
                SharedPreferences.Editor editor = prefs.edit();
                Iterator keyIterator = keys.iterator();
                while (keyIterator.hasNext()) {
                    editor.remove((String) keyIterator.next());
                }
                editor.apply();
                String s = VehicleStore.getActiveVehicleName(prefs);
                if (s != null) {
                    VehicleStore.saveVehicle(prefs, s);
                    return;
                }
                return;
            }
        }
    }

    public static String getVehicleConfigKey(SharedPreferences prefs) {
        // A stored factor is accepted only while this string equals the one saved with it, so any
        // change in the inputs it is built from makes the stored factor unreadable.
        List keys = e.o.n0(new String[]{"gearbox", "gearRatios", "finalDrive", "tireSize"});
        String keyStr = e.q_2.K0(keys, "|", null, null, new FunctionDispatcher(4, prefs), 30);
        return keyStr;
    }

    /**
     * Returns null when no factor is stored, when the saved config string differs from the current
     * one, when the value is out of range, or when a stored value has the wrong type.
     */
    public static Double getStoredSpeedK(SharedPreferences prefs) {
        try {
            if (prefs.contains("speedK")) {
                String storedKey = prefs.getString("", null);
                if (kotlin.jvm.internal.Intrinsics.areEqual(storedKey, getVehicleConfigKey(prefs))) {
                    double kFactorDouble = prefs.getFloat("speedK", 1.0f);
                    Double explicitK = Double.valueOf(kFactorDouble);
                    // The bounds are inclusive. For example, 1.35 is accepted and 1.4 gives null.
                    if (0.75d <= kFactorDouble && kFactorDouble <= 1.35d) {
                        return explicitK;
                    }
                }
            }
            return null;
        } catch (ClassCastException e) {
            return null;
        }
    }
}
