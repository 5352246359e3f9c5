/*
 * Saves and restores vehicle profiles, each a name plus a JSON snapshot of the settings listed in
 * settingTypes, kept as one JSON array under "vehicles" with the current profile's name under
 * "vehicleActive". saveVehicle snapshots live preferences through readSettingsJson and writes back
 * through writeVehicles; applyVehicle copies a snapshot into preferences; listVehiclesJson builds
 * short summaries through buildVehicleSummary. Every read path goes through loadVehicles.
 */
package com.zalrelia.core;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import base.SettingSpec;
import base.UnmatchedBranchException;
import collect.CollectionOps;
import collect.CollectionSizes;
import collect.EmptyItems;
import collect.MapBuilders;
import kotlin.jvm.internal.Intrinsics;
import ranges.MathUtils;
import strings.PathUtils;
import strings.Strings;
import support.CarParser;

/**
 * Vehicle profiles: named snapshots of the whole setup, stored in
 * SharedPreferences. Capped at 30 profiles; load is defensive.
 */
public abstract class VehicleStore {
    /**
     * Every key a profile captures or restores, with the type used to read and write it; keys
     * outside this map are neither saved nor cleared by applyVehicle. Insertion order fixes the
     * key order in snapshots, and a new key's type must match how it is stored, or
     * readSettingsJson skips it.
     */
    public static final LinkedHashMap<String, VehicleProfiles$T> settingTypes = MapBuilders.linkedMapOf(
            new SettingSpec("wbInput", VehicleProfiles$T.INT),
            new SettingSpec("wbCal", VehicleProfiles$T.INT),
            new SettingSpec("wbV0", VehicleProfiles$T.FLOAT),
            new SettingSpec("wbA0", VehicleProfiles$T.FLOAT),
            new SettingSpec("wbV1", VehicleProfiles$T.FLOAT),
            new SettingSpec("wbA1", VehicleProfiles$T.FLOAT),
            new SettingSpec("wbTrim", VehicleProfiles$T.FLOAT),
            new SettingSpec("fuel", VehicleProfiles$T.INT),
            new SettingSpec("imperial", VehicleProfiles$T.BOOL),
            new SettingSpec("clBoost", VehicleProfiles$T.STR),
            new SettingSpec("redline", VehicleProfiles$T.INT),
            new SettingSpec("shiftLight", VehicleProfiles$T.BOOL),
            new SettingSpec("gearbox", VehicleProfiles$T.STR),
            new SettingSpec("finalDrive", VehicleProfiles$T.STR),
            new SettingSpec("tireSize", VehicleProfiles$T.STR),
            new SettingSpec("gearRatios", VehicleProfiles$T.STR),
            new SettingSpec("dynoCar", VehicleProfiles$T.STR),
            new SettingSpec("speedK", VehicleProfiles$T.FLOAT),
            new SettingSpec("speedKConf", VehicleProfiles$T.FLOAT),
            new SettingSpec("speedKN", VehicleProfiles$T.INT),
            new SettingSpec("speedKSig", VehicleProfiles$T.STR),
            new SettingSpec("clGauges", VehicleProfiles$T.STR),
            new SettingSpec("clGaugesPreset", VehicleProfiles$T.STR)
    );

    /**
     * Returns the stored active name only while a profile with exactly that name exists, using
     * Intrinsics.areEqual rather than the PathUtils.sameText match findVehicle uses; a missing
     * key, an empty list or a stale name all give null.
     */
    public static String getActiveVehicleName(SharedPreferences p) {
        String active = p.getString("vehicleActive", null);
        if (active == null) return null;
        List<NamedJson> vs = loadVehicles(p);
        if (vs.isEmpty()) return null;
        for (NamedJson v : vs) {
            if (Intrinsics.areEqual(v.name, active)) return active;
        }
        return null;
    }

    /**
     * Trims the lookup name, then returns the first stored profile that PathUtils.sameText
     * accepts, or null.
     */
    public static NamedJson findVehicle(SharedPreferences p, String name) {
        name = Strings.trim(name).toString();
        for (NamedJson v : loadVehicles(p)) {
            if (PathUtils.sameText(v.name, name)) return v;
        }
        return null;
    }

    /**
     * Parses the stored array on every call; an absent key reads as an empty array, and any
     * exception while parsing returns the empty list instead of throwing.
     */
    public static List<NamedJson> loadVehicles(SharedPreferences p) {
        try {
            String raw = p.getString("vehicles", "[]");
            JSONArray arr = new JSONArray(raw != null ? raw : "[]");
            ArrayList<NamedJson> out = new ArrayList<>();
            MathUtils.until(0, arr.length()).forEach(i -> {
                NamedJson v = null;
                JSONObject o = arr.optJSONObject(i);
                if (o != null) {
                    String nm = Strings.trim(o.optString("name")).toString();
                    // Names are trimmed and blank ones dropped, so an entry named "  " never
                    // becomes a profile.
                    if (!nm.isEmpty()) {
                        JSONObject obj = o.optJSONObject("s");
                        // A missing or non-object "s" becomes an empty snapshot, which
                        // applyVehicle turns into removal of every registered key.
                        v = new NamedJson(nm, obj != null ? obj : new JSONObject());
                    }
                }
                if (v != null) out.add(v);
            });
            return out;
        } catch (Exception ignored) {
            return (List) EmptyItems.INSTANCE;
        }
    }

    /**
     * Returns false without touching preferences when no profile matches; otherwise each
     * registered key is overwritten from the snapshot or removed, so the result mirrors the
     * snapshot instead of merging with current values.
     */
    public static boolean applyVehicle(SharedPreferences p, String name) {
        NamedJson v = findVehicle(p, name);
        if (v == null) return false;
        JSONObject s = v.payload;
        SharedPreferences.Editor e = p.edit();
        for (Map.Entry<String, VehicleProfiles$T> e2 : settingTypes.entrySet()) {
            String k2 = e2.getKey();
            VehicleProfiles$T t = e2.getValue();
            if (!s.has(k2)) {
                e.remove(k2);
                continue;
            }
            switch (t) {
                case INT:
                    // org.json opt getters fall back to a default such as 0, NaN or false when a
                    // stored value has the wrong type, so that default is written instead of
                    // failing.
                    e.putInt(k2, s.optInt(k2));
                    break;
                case FLOAT:
                    e.putFloat(k2, (float) s.optDouble(k2));
                    break;
                case BOOL:
                    e.putBoolean(k2, s.optBoolean(k2));
                    break;
                case STR:
                    e.putString(k2, s.optString(k2));
                    break;
                default:
                    throw new UnmatchedBranchException();
            }
        }
        // The active marker takes the stored spelling of the name, not the caller's, and the same
        // editor records the apply time; apply writes asynchronously.
        e.putString("vehicleActive", v.name).putLong("setupSavedAt", System.currentTimeMillis()).apply();
        return true;
    }

    /**
     * Builds a compact summary with short keys n, car, mods, gb, fd, tire, wb and on, each added
     * only when its source setting is present and non-empty. Text is clipped: name and each mod
     * name to 40 chars, at most 20 mods, final drive to 10 and tire size to 20. Exceptions are
     * rethrown unchecked.
     */
    public static final JSONObject buildVehicleSummary(String name, JSONObject s, boolean active) {
        try {
            String str;
            JSONObject o = new JSONObject();
            o.put("n", Strings.take(40, name));
            List catalog = DynoCar.chassisModels;
            String car = s.optString("dynoCar");
            // An empty dynoCar is passed as null; when parsing yields null, car and mods are left
            // out.
            DynoCar cfg = app.tasks.FlashHelpers.parseVehicleConfig(car.length() <= 0 ? null : car);
            if (cfg != null) {
                o.put("car", cfg.describe());
                Iterable<Mod> iter = cfg.mods;
                ArrayList arr = new ArrayList<>(CollectionSizes.sizeOrDefault(iter));
                for (Mod m : iter) {
                    arr.add(Strings.take(40, m.name));
                }
                o.put("mods", new JSONArray(CollectionOps.take(arr, 20)));
            }
            String sbx = s.optString("gearbox");
            // An empty gearbox or the value "OFF" means no gb key.
            if (sbx.length() <= 0 || sbx.equals("OFF")) {
                str = null;
            } else {
                str = sbx;
            }
            if (str != null) {
                Iterator<Gearbox> it = GearboxProfiles.GEARBOX_PROFILES.iterator();
                Gearbox gearbox = null;
                while (it.hasNext()) {
                    Gearbox next = it.next();
                    if (Intrinsics.areEqual(next.id, str)) {
                        gearbox = next;
                        break;
                    }
                }
                String gearboxName;
                // An id not found in GEARBOX_PROFILES, or a profile with a null name, is shown as
                // "Custom ratios".
                if (gearbox == null || (gearboxName = gearbox.name) == null) {
                    gearboxName = "Custom ratios";
                }
                o.put("gb", gearboxName);
            }
            String fd = s.optString("finalDrive");
            if (fd.length() <= 0) {
                fd = null;
            }
            if (fd != null) {
                o.put("fd", Strings.take(10, fd));
            }
            String ts = s.optString("tireSize");
            if (ts.length() <= 0) {
                ts = null;
            }
            if (ts != null) {
                o.put("tire", Strings.take(20, ts));
            }
            if (s.has("wbCal")) {
                // wbCal is an index into PRESETS; an out-of-range index gives "Custom", and a
                // preset name such as "Foo (bar)" is cut to "Foo".
                WidebandCalibration wideCal = (WidebandCalibration) CollectionOps.getOrNull(WidebandCalibration.PRESETS, s.optInt("wbCal"));
                o.put("wb", wideCal != null ? Strings.substringBefore(wideCal.name, " (") : "Custom");
            }
            // "on" appears only for the active profile; the others omit it rather than storing
            // false.
            if (active) {
                o.put("on", true);
            }
            return o;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Snapshots the current preferences as a profile and makes it active. The name is trimmed and
     * cut to 40 chars, and an empty result returns false. Any profile matching by sameText is
     * dropped first, so resaving replaces it and moves it to the end.
     */
    public static boolean saveVehicle(SharedPreferences p, String name) {
        String nm = Strings.take(40, Strings.trim(name).toString());
        if (nm.length() == 0) return false;
        Iterable<NamedJson> existing = loadVehicles(p);
        ArrayList<NamedJson> kept = new ArrayList<>();
        for (NamedJson element : existing) {
            NamedJson namedJson = element;
            if (!PathUtils.sameText(namedJson.name, nm)) {
                kept.add(element);
            }
        }
        ArrayList<NamedJson> vs = kept;
        // The cap is checked after the same-named entry is dropped: with 30 stored, overwriting
        // one leaves 29 and succeeds, while a new name returns false without writing.
        if (vs.size() >= 30) return false;
        writeVehicles(p, CollectionOps.plus(vs, new NamedJson(nm, readSettingsJson(p))), nm);
        return true;
    }

    /**
     * Summarizes the first 12 profiles in stored order; because saveVehicle appends, the latest
     * saves fall outside the 12 once there are more. Only a name exactly equal to the active one
     * is flagged on.
     */
    public static String listVehiclesJson(SharedPreferences p) {
        String active = getActiveVehicleName(p);
        List<NamedJson> recent = CollectionOps.take(loadVehicles(p), 12);
        ArrayList summaries = new ArrayList(CollectionSizes.sizeOrDefault(recent));
        for (NamedJson it : recent) {
            summaries.add(buildVehicleSummary(it.name, it.payload, Intrinsics.areEqual(it.name, active)));
        }
        List arr = summaries;
        // With no stored profiles, the live settings appear as one active "(not saved)" entry, but
        // only when dynoCar or gearbox is set; otherwise the result is "[]".
        if (arr.isEmpty()) {
            JSONObject pre = readSettingsJson(p);
            List arrayOf = null;
            if (!pre.has("dynoCar") && !pre.has("gearbox")) {
                pre = null;
            }
            if (pre != null) {
                arrayOf = TuneUtil.singleList(buildVehicleSummary("(not saved)", pre, true));
            }
            if (arrayOf == null) {
                arrayOf = (List) EmptyItems.INSTANCE;
            }
            arr = arrayOf;
        }
        String jSONArray = new JSONArray(arr).toString();
        return jSONArray;
    }

    /**
     * Snapshots only keys present in preferences, each read with its settingTypes type. A key
     * stored under another type makes the getter throw ClassCastException, caught per key, so just
     * that setting is left out.
     */
    public static JSONObject readSettingsJson(SharedPreferences p) {
        try {
            String str;
            JSONObject o = new JSONObject();
            for (Map.Entry<String, VehicleProfiles$T> e : settingTypes.entrySet()) {
                String k = e.getKey();
                VehicleProfiles$T t = e.getValue();
                if (p.contains(k)) {
                    try {
                        switch (t) {
                            case INT:
                                o.put(k, p.getInt(k, 0));
                                break;
                            case FLOAT:
                                // The float is widened to double for JSON; applyVehicle narrows it
                                // back.
                                o.put(k, (double) p.getFloat(k, 0.0f));
                                break;
                            case BOOL:
                                o.put(k, p.getBoolean(k, false));
                                break;
                            case STR:
                                String strD = p.getString(k, "");
                                JSONObject jSONObject = o;
                                // A null string is saved as an empty string so the key stays in
                                // the snapshot and applyVehicle does not remove it.
                                if (strD == null) {
                                    str = "";
                                } else {
                                    str = strD;
                                }
                                jSONObject.put(k, str);
                                break;
                            default:
                                throw new UnmatchedBranchException();
                        }
                    } catch (ClassCastException ignored) {
                    }
                }
            }
            return o;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Rewrites the whole array as {name, s} objects; the array and the active marker share one
     * editor and one apply, and a null active name removes the marker.
     */
    public static void writeVehicles(SharedPreferences p, ArrayList<NamedJson> vs, String active) {
        try {
            JSONArray a = new JSONArray();
            for (NamedJson v : vs) {
                a.put(new JSONObject().put("name", v.name).put("s", v.payload));
            }
            SharedPreferences.Editor e = p.edit().putString("vehicles", a.toString());
            if (active == null) {
                e.remove("vehicleActive");
            } else {
                e.putString("vehicleActive", active);
            }
            e.apply();
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    private static <E extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws E {
        // The cast to E is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw rethrowUnchecked(...) to end
        // the branch.
        throw (E) thrown;
    }
}
