/*
 * Validates the vehicle and wideband setup entered in the form and, only if it passes, writes it
 * to the activity's SharedPreferences and confirms with a toast. invoke returns true when saved
 * and false otherwise. Text fields are read at call time, while the Ref fields carry the current
 * picker choices. Checks run in a fixed order: wideband points, final drive, tire size, then gear
 * ratios. The first failure stops with a message or field error before any editor is opened, so a
 * failed check writes nothing. A save stores the car, the vehicle fields, a timestamp and the live
 * wideband settings, in that order.
 */
package com.zalrelia.pages;

import android.content.SharedPreferences;
import android.text.Editable;
import android.widget.EditText;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.GearboxProfiles;
import com.zalrelia.core.SpeedCalibration;
import com.zalrelia.core.WidebandCalibration;
import com.zalrelia.core.WidebandInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class SaveSetupAction implements Function0 {
    /**
     * Chosen wideband calibration index; the same value is saved as wbCal and named in the toast.
     */
    public final Ref.IntRef wbCal;
    public final EditText wbV0Input;
    public final EditText wbV1Input;
    public final MainScreen page;
    /**
     * The gearbox choice: "OFF" skips every vehicle check and "CUSTOM" turns on the gear ratio
     * check. It is stored as the gearbox string.
     */
    public final Ref.ObjectRef gearbox;
    public final EditText finalDrive;
    public final EditText tireWidth;
    public final EditText tireAspect;
    public final EditText tireRim;
    public final EditText gearshiftRatios;
    public final Ref.IntRef wbInput;
    public final Ref.IntRef fuel;
    public final Ref.BooleanRef imperial;
    public final q.n_2 clBoost;
    public final EditText wbA0Input;
    public final EditText wbA1Input;
    public final EditText wbTrimInput;
    public final EditText redlineInput;
    /**
     * The car to store as JSON under dynoCar; null removes that entry.
     */
    public final Ref.ObjectRef dynoCar;

    public SaveSetupAction(Ref.IntRef wbCal, EditText wbV0Input, EditText wbV1Input, MainScreen page,
            Ref.ObjectRef gearbox, EditText finalDrive, EditText tireWidth, EditText tireAspect, EditText tireRim,
            EditText gearshiftRatios, Ref.IntRef wbInput, Ref.IntRef fuel, Ref.BooleanRef imperial,
            q.n_2 clBoost, EditText wbA0Input, EditText wbA1Input, EditText wbTrimInput,
            EditText redlineInput, Ref.ObjectRef dynoCar) {
        this.wbCal = wbCal;
        this.wbV0Input = wbV0Input;
        this.wbV1Input = wbV1Input;
        this.page = page;
        this.gearbox = gearbox;
        this.finalDrive = finalDrive;
        this.tireWidth = tireWidth;
        this.tireAspect = tireAspect;
        this.tireRim = tireRim;
        this.gearshiftRatios = gearshiftRatios;
        this.wbInput = wbInput;
        this.fuel = fuel;
        this.imperial = imperial;
        this.clBoost = clBoost;
        this.wbA0Input = wbA0Input;
        this.wbA1Input = wbA1Input;
        this.wbTrimInput = wbTrimInput;
        this.redlineInput = redlineInput;
        this.dynoCar = dynoCar;
    }

    @Override
    public final Object invoke() {
        MainScreen page = this.page;
        MainActivity activity = page.activity;
        Ref.IntRef wbCal = this.wbCal;
        // 99 marks a custom two-point wideband calibration
        int customCal = wbCal.element == 99 ? 1 : 0;
        // When parseFloatOrNull gives null, the points default to 0 and 5, which differ, so two
        // blank fields pass the check below.
        Float v0 = MainScreen.parseFloatOrNull(this.wbV0Input);
        float wbV0;
        if (v0 != null) {
            wbV0 = v0;
        } else {
            wbV0 = 0.0F;
        }
        Float v1 = MainScreen.parseFloatOrNull(wbV1Input);
        float wbV1;
        if (v1 != null) {
            wbV1 = v1;
        } else {
            wbV1 = 5.0F;
        }
        boolean saved;
        // For a custom calibration, the only refusal is two equal voltages, e.g. 0.5 and 0.5; any
        // other calibration skips this test.
        if (customCal == 0 || wbV0 != wbV1) {
            Ref.ObjectRef gearbox = this.gearbox;
            boolean gearboxOff = Intrinsics.areEqual(gearbox.element, "OFF");
            EditText finalDrive = this.finalDrive;
            EditText tireWidth = this.tireWidth;
            EditText tireAspect = this.tireAspect;
            EditText tireRim = this.tireRim;
            EditText gearRatios = gearshiftRatios;
            // With the gearbox OFF, none of the final drive, tire or ratio checks run and the
            // fields are saved as typed.
            if (!gearboxOff) {
                Number ratio = w.m_2.q(w.o.y(w.g_2.e0(finalDrive.getText().toString()).toString(), ',', '.'));
                int finalDriveOk;
                if (ratio != null) {
                    double ratioValue = ratio.doubleValue();
                    // Final drive ratios from 1.5 to 6.5 inclusive are accepted; e.g. 3.38 passes
                    // and 7.0 fails.
                    if (1.5 <= ratioValue && ratioValue <= 6.5) {
                        finalDriveOk = 1;
                    } else {
                        finalDriveOk = 0;
                    }
                } else {
                    finalDriveOk = 0;
                }
                // Each tire part becomes an Integer or null through w.n_2.s, and a null part fails
                // the tire check.
                Integer width = w.n_2.s(w.g_2.e0(tireWidth.getText().toString()).toString());
                Integer aspect = w.n_2.s(w.g_2.e0(tireAspect.getText().toString()).toString());
                Integer rim = w.n_2.s(w.g_2.e0(tireRim.getText().toString()).toString());
                int tireOk;
                if (width != null && aspect != null && rim != null) {
                    int widthValue = width;
                    // Width 125 to 355, aspect 20 to 85 and rim 13 to 24 are accepted. The
                    // combined size text must also give a diameter through parseTireDiameter.
                    if (125 <= widthValue && widthValue < 356) {
                        int aspectValue = aspect;
                        if (20 <= aspectValue && aspectValue < 86) {
                            int rimValue = rim;
                            if (13 <= rimValue && rimValue < 25) {
                                List profiles = GearboxProfiles.GEARBOX_PROFILES;
                                if (GearboxProfiles.parseTireDiameter(MainScreen.buildTireSizeText(tireWidth, tireAspect, tireRim)) != null) {
                                    tireOk = 1;
                                } else {
                                    tireOk = 0;
                                }
                            } else {
                                tireOk = 0;
                            }
                        } else {
                            tireOk = 0;
                        }
                    } else {
                        tireOk = 0;
                    }
                } else {
                    tireOk = 0;
                }
                List profileTable = GearboxProfiles.GEARBOX_PROFILES;
                // parseGearRatios runs for every gearbox, but its result only matters for CUSTOM.
                double[] ratios = GearboxProfiles.parseGearRatios(gearRatios.getText().toString());
                Object gearboxName = gearbox.element;
                int ratiosOk;
                check: {
                    // Ratios are checked only for a CUSTOM gearbox; any other profile passes this
                    // test.
                    if (Intrinsics.areEqual(gearboxName, "CUSTOM")) {
                        invalid: {
                            // Fewer than 3 ratios is invalid.
                            if (ratios.length >= 3) {
                                // pair each ratio with the next one
                                Iterator iterator = e.o.I0(ratios).iterator();
                                Collection pairs;
                                if (!iterator.hasNext()) {
                                    pairs = EmptyList.INSTANCE;
                                } else {
                                    ArrayList list = new ArrayList<>();
                                    Object previous = iterator.next();
                                    while (iterator.hasNext()) {
                                        Object next = iterator.next();
                                        list.add(new Pair(previous, next));
                                        previous = next;
                                    }
                                    pairs = list;
                                }
                                if (pairs.isEmpty()) {
                                    ratiosOk = 1;
                                    break check;
                                }
                                // every gear must be shorter than the one before
                                for (Pair pair : (Collection<Pair>) pairs) {
                                    double lower = ((Number) pair.getFirst()).doubleValue();
                                    if (((Number) pair.getSecond()).doubleValue() < lower) {
                                        continue;
                                    }
                                    break invalid;
                                }
                                ratiosOk = 1;
                                break check;
                            }
                        }
                        ratiosOk = 0;
                    } else {
                        ratiosOk = 1;
                    }
                }
                // Errors are raised in this order, so each save attempt marks only the first
                // failing field.
                if (finalDriveOk == 0) {
                    finalDrive.setError("Diff ratio like 3.38 (it's on the diff tag)");
                    saved = false;
                    return saved;
                }
                if (tireOk == 0) {
                    // point at the first tire field that is out of range
                    EditText badField = tireWidth;
                    if (width != null) {
                        int widthValue = width;
                        if (125 <= widthValue && widthValue < 356) {
                            if (aspect != null) {
                                int aspectValue = aspect;
                                if (20 <= aspectValue && aspectValue < 86) {
                                    badField = tireRim;
                                } else {
                                    badField = tireAspect;
                                }
                            } else {
                                badField = tireAspect;
                            }
                        }
                    }
                    badField.setError("Like 255 / 35 R 18");
                    badField.requestFocus();
                    saved = false;
                    return saved;
                }
                if (ratiosOk == 0) {
                    gearRatios.setError("At least 3 ratios, 1st first, each smaller than the one before, with a dot: 4.35 2.50 1.66 1.23 1.00");
                    saved = false;
                    return saved;
                }
            }
            SharedPreferences.Editor editor = activity.getPrefs().edit();
            DynoCar car = (DynoCar) dynoCar.element;
            // Without a car, the old dynoCar entry is removed instead of being overwritten.
            if (car == null || editor.putString("dynoCar", car.toJson()) == null) {
                editor.remove("dynoCar");
            }
            editor.apply();
            SharedPreferences.Editor vehicleEditor = activity.getPrefs().edit().putString("gearbox", (String) gearbox.element)
                    .putString("finalDrive", w.g_2.e0(finalDrive.getText().toString()).toString());
            Editable widthText = tireWidth.getText();
            Intrinsics.checkNotNullExpressionValue(widthText, "getText(...)");
            // tireSize is stored as an empty string when w.g_2.M holds for the width text, and
            // otherwise as the combined text from buildTireSizeText.
            vehicleEditor.putString("tireSize", w.g_2.M(widthText) ? "" : MainScreen.buildTireSizeText(tireWidth, tireAspect, tireRim))
                    .putString("gearRatios", w.g_2.e0(gearRatios.getText().toString()).toString()).apply();
            List calibrationKeys = SpeedCalibration.calibrationKeys;
            SharedPreferences prefs = activity.getPrefs();
            Intrinsics.checkNotNullExpressionValue(prefs, "<get-prefs>(...)");
            // a stored speed calibration no longer matches the changed vehicle setup
            if (prefs.contains("speedK")
                    && !Intrinsics.areEqual(prefs.getString("speedKSig", null), SpeedCalibration.getSignature(prefs))) {
                SpeedCalibration.clearCalibration(prefs);
            }
            SharedPreferences stampPrefs = activity.getPrefs();
            Intrinsics.checkNotNullExpressionValue(stampPrefs, "<get-prefs>(...)");
            stampPrefs.edit().putLong("setupSavedAt", System.currentTimeMillis()).apply();
            SharedPreferences.Editor liveEditor = activity.getPrefs().edit();
            Ref.IntRef wbInput = this.wbInput;
            // The live wideband settings go into one editor chain, committed together by the apply
            // at its end.
            SharedPreferences.Editor withV0 = liveEditor.putInt("wbInput", wbInput.element).putInt("wbCal", wbCal.element)
                    .putInt("fuel", fuel.element).putBoolean("imperial", imperial.element)
                    .putString("clBoost", (String) clBoost.b).putFloat("wbV0", wbV0);
            Float a0Value = MainScreen.parseFloatOrNull(wbA0Input);
            // Fallbacks when a field doesn't parse: wbA0 10, wbA1 20, wbTrim 0 before n.o.e with
            // -5 and 5, and redline 6500. A parsed redline goes through n.o.f with 3000 and 9000.
            SharedPreferences.Editor withV1 = withV0.putFloat("wbA0", a0Value != null ? a0Value.floatValue() : 10.0F)
                    .putFloat("wbV1", wbV1);
            Float a1Value = MainScreen.parseFloatOrNull(wbA1Input);
            SharedPreferences.Editor withA1 = withV1.putFloat("wbA1", a1Value != null ? a1Value.floatValue() : 20.0F);
            Float trimValue = MainScreen.parseFloatOrNull(wbTrimInput);
            SharedPreferences.Editor withTrim = withA1.putFloat("wbTrim",
                    n.o.e(trimValue != null ? trimValue.floatValue() : 0.0F, -5.0F, 5.0F));
            Integer redline = w.n_2.s(w.g_2.e0(redlineInput.getText().toString()).toString());
            withTrim.putInt("redline", redline != null ? n.o.f(redline.intValue(), 3000, 9000) : 6500).apply();
            // Refreshes only after every editor above has been applied.
            page.refresh();
            // The toast names the wideband input, plus the preset name when wbCal is inside the
            // presets list and "custom" otherwise, as for 99. An index outside
            // WidebandInput.values() would throw here.
            String label = WidebandInput.values()[wbInput.element].getLabel();
            int calIndex = wbCal.element;
            String calName;
            if (calIndex >= 0) {
                List presets = WidebandCalibration.presets;
                if (calIndex < presets.size()) {
                    calName = ((WidebandCalibration) presets.get(wbCal.element)).name;
                } else {
                    calName = "custom";
                }
            } else {
                calName = "custom";
            }
            // The trim is read back from prefs, so the toast shows the stored value rather than
            // the raw field text.
            float trim = activity.getPrefs().getFloat("wbTrim", 0.0F);
            activity.showToast(new StringBuilder("Live setup saved: wideband ").append(label).append(", ").append(calName)
                    .append(", trim ").append(trim).toString());
            saved = true;
        } else {
            // Nothing is stored in this case.
            activity.showMessage("Check the wideband points", "The two voltages must differ.");
            saved = false;
        }
        return saved;
    }
}
