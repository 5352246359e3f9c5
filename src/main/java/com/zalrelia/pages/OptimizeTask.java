/*
 * Runs one of three actions for a SwapsDialog, chosen by kind, and each one reads or writes that
 * dialog's shared fields. Kind 0 clears the analyzed tune and calls showTuneDialog(false). Kind 1
 * walks the connected tune through a chain of checks, and any failing check stops it with a
 * message. When w.g_2.B(version, "430069", false) is true, kind 1 fills the dialog's engine, MAF,
 * injector size, cam, manifold, engine and region picks from TuneBuilder.analyze, then calls
 * showTuneDialog(true). Any other kind opens two bundled module files from assets and gathers what
 * ModChecker.parseModules returns for each.
 */
package com.zalrelia.pages;

import app.tasks.TextHelper;
import com.zalrelia.MainActivity;
import com.zalrelia.core.DmeDetector;
import com.zalrelia.core.Ms42TuneFile;
import com.zalrelia.core.ModChecker;
import com.zalrelia.core.SwapSet;
import com.zalrelia.core.TuneBuilder;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.Swaps;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Actions of the swaps dialog: reset it, optimize the loaded tune, or load the bundled module lists.
public final class OptimizeTask implements p.a_2 {
    /**
     * 0 resets, 1 runs the optimize flow, and every other value loads the module lists.
     */
    public final int kind;
    public final SwapsDialog state;

    public OptimizeTask(SwapsDialog swapsDialog, int i) {
        this.kind = i;
        this.state = swapsDialog;
    }

    /**
     * Kinds 0 and 1 return kotlin.Unit.INSTANCE. The default returns the combined parsed module entries.
     */
    @Override
    public final Object a() {
        SwapSet swapSet;
        int kind = this.kind;
        Number number = null;
        SwapsDialog state = this.state;
        switch (kind) {
            case 0:
                // The tune is cleared before showTuneDialog(false) runs, so the dialog reopens
                // with no analysis result held.
                state.tune = null;
                state.showTuneDialog(false);
                return kotlin.Unit.INSTANCE;
            case 1:
                MainActivity activity = state.activity;
                TuneData2 tuneData2 = activity.connection;
                // The checks run in a fixed order, and the first one to fail shows its message and
                // ends the action. The order is: no tune loaded, then an Ms42TuneFile, then any
                // non-null problem text from checkBoost.
                if (tuneData2 == null) {
                    activity.showMessage("Optimize my tune", "Read your car's tune first (Read tab), or open a backup of it. Your speedo and top speed come from it.");
                } else {
                    if (tuneData2 instanceof Ms42TuneFile) {
                        activity.showMessage("Optimize my tune", "MS42 tunes are coming next. The tables are being checked one by one against the stock tunes first.");
                    } else {
                        String checkBoost = state.checkBoost(tuneData2, true);
                        if (checkBoost != null) {
                            activity.showMessage("Optimize my tune", checkBoost);
                        } else {
                            // If this is true, the tune is analyzed and the dialog opens. If
                            // false, the user gets one of two explanations built from the tune's
                            // version.
                            if (w.g_2.B(tuneData2.getVersion(), "430069", false)) {
                                state.originalDme = SwapsView$Dme.MS43;
                                state.originalEcu = SwapsView$Original.SAME;
                                // A failing analysis is logged and turned into a null result
                                // instead of being thrown. The dialog below still opens, with
                                // engine and manifold cleared.
                                try {
                                    List features = TuneBuilder.features;
                                    swapSet = TuneBuilder.analyze(state.getStockTune(), state.getStockCals(), tuneData2);
                                } catch (Exception ex) {
                                    activity.logMessage("Optimize: couldn't read the tune: " + ex);
                                    swapSet = null;
                                }
                                state.tune = swapSet;
                                // Earlier picks are reset first, so nothing from a previous
                                // analysis survives when the new result has no engine.
                                state.engine = null;
                                state.manifold = null;
                                state.useB30Manifold = false;
                                if (swapSet != null) {
                                    Swaps.Engine engine = swapSet.engine;
                                    // The detected engine seeds MAF, injector size and cam. The
                                    // next block can then override each of these from the result's
                                    // own fields.
                                    if (engine != null) {
                                        state.engine = engine;
                                        state.maf = engine.getMaf();
                                        state.injectorSize = engine.getInjCc();
                                        state.cam = engine.getCam();
                                        state.useB30Manifold = false;
                                        state.manifold = null;
                                    }
                                }
                                if (swapSet != null) {
                                    Swaps.Maf maf = swapSet.maf;
                                    if (maf != null) {
                                        state.maf = maf;
                                    }
                                    // Only codes 237 and 254 are taken as an injector size,
                                    // because number stays null for any other code. For example, a
                                    // code of 237 sets injectorSize to 237, while a code of 200
                                    // keeps the value from engine.getInjCc().
                                    Number codeValue = swapSet.code;
                                    if (codeValue != null) {
                                        int intValue = codeValue.intValue();
                                        if (intValue == 237 || intValue == 254) {
                                            number = codeValue;
                                        }
                                        if (number != null) {
                                            state.injectorSize = number.intValue();
                                        }
                                    }
                                    Swaps.Cam cam = swapSet.cam;
                                    if (cam != null) {
                                        state.cam = cam;
                                    }
                                    // Unlike MAF and cam, manifold is copied even when it is null.
                                    state.manifold = swapSet.manifold;
                                    String calibration = swapSet.calibration;
                                    if (calibration != null) {
                                        state.selectedEngine = calibration;
                                    }
                                    String variant = swapSet.variant;
                                    if (variant != null) {
                                        state.selectedRegion = variant;
                                    }
                                }
                                // This runs whether or not analysis succeeded, so a failed
                                // analysis still ends in the dialog, with the reset state.
                                state.showTuneDialog(true);
                            } else {
                                String id = tuneData2.getVersion();
                                // Throws if the tune reports no version, before any string work is
                                // done on it.
                                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "softwareId");
                                // shortId is the name the user sees in both messages below. It
                                // comes from id via w.g_2.Q with "ca", then w.g_2.R with ".DAT".
                                String shortId = w.g_2.R(w.g_2.Q(id, "ca"), ".DAT");
                                if (w.g_2.B(shortId, "43X", true)) {
                                    activity.showMessage("Optimize my tune", TextHelper.appendTwoStrings("This tune runs MS43X (", shortId, "). Optimize my tune works on stock 430069 tunes only for now, so it can't build one for MS43X yet. Keep MS43X on your DME: don't change its software for this. You can still tune it by hand under \"Every map & setting\" and with the tuning modules."));
                                } else {
                                    // This update-first reason survives only when three things
                                    // hold: isMs43SoftwareId(id) is true, n.o.a finds a regex
                                    // match, and that match is neither "430069" nor accepted by
                                    // w.o.A with "43X". Every other path switches to the
                                    // stock-only wording.
                                    String reason = ". Optimize works on 430069 tunes: update the DME to 430069 first (⬆ Update to 430069 on the Read tab).";
                                    Set<String> set = DmeDetector.ms42PartNumbers;
                                    if (DmeDetector.isMs43SoftwareId(id)) {
                                        // The pattern needs "43", then a digit or X, then three
                                        // digits. So both "430066" and "43X001" match.
                                        Pattern pattern = Pattern.compile("43[0-9X]\\d{3}");
                                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                                        Matcher matcher = pattern.matcher(id);
                                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                                        w.d_2 match = n.o.a(matcher, 0, id);
                                        if (match != null) {
                                            String found = match.b();
                                            if (found.equals("430069") || w.o.A(found, "43X", false)) {
                                                reason = ". Optimize my tune works on stock 430069 tunes only for now.";
                                            }
                                        } else {
                                            reason = ". Optimize my tune works on stock 430069 tunes only for now.";
                                        }
                                    } else {
                                        reason = ". Optimize my tune works on stock 430069 tunes only for now.";
                                    }
                                    activity.showMessage("Optimize my tune", TextHelper.appendTwoStrings("This tune is software ", shortId, reason));
                                }
                            }
                        }
                    }
                }
                return kotlin.Unit.INSTANCE;
            default:
                MainActivity activity2 = state.activity;
                // Both files are read in this order from the modules folder of the app's assets,
                // and their results go into one list.
                Iterable<String> names = e.o.n0(new String[]{"30_patchlist.json", "25_immobilizer.json"});
                ArrayList entries = new ArrayList();
                for (String fileName : names) {
                    Iterable modules;
                    try {
                        ModChecker modChecker = ModChecker.instance;
                        // try-with-resources closes the stream even when reading or parsing
                        // throws.
                        try (InputStream stream = activity2.getAssets().open("modules/" + fileName)) {
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(stream, "open(...)");
                            Charset UTF_8 = w.a_2.a;
                            modules = ModChecker.parseModules(n.o.k(new BufferedReader(new InputStreamReader(stream, UTF_8), 8192)));
                        }
                    } catch (Exception ex) {
                        activity2.logMessage("Swaps: couldn't read " + fileName + ": " + ex);
                        modules = e.z.a;
                    }
                    e.w_2.x0(modules, entries);
                }
                return entries;
        }
    }
}
