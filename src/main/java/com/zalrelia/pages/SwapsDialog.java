/*
 * Builds the intro panel and the dialogs for engine and DME swaps and for rebuilding a tune around
 * new parts. The constructor lays out the intro text and two buttons and sets default choices.
 * showTuneDialog fills in choices from the loaded tune, then shows an AlertDialog whose empty
 * layout goes to a SheetShowListener. fillSwapSection and fillOptimizeSection stack numbered
 * sections through addSection, and the dialog's positive button is enabled only once the choices
 * it needs are set. The public selection fields are the state that click handlers and these
 * builders share. checkBoost and the loaders keep parsed reference files in lazy caches.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DataBlock;
import com.zalrelia.core.Firmware;
import com.zalrelia.core.MeasurementHolder;
import com.zalrelia.core.Ms42TuneFile;
import com.zalrelia.core.StockTuneChecker;
import com.zalrelia.core.SwapSet;
import com.zalrelia.core.Swaps.Cam;
import com.zalrelia.core.Swaps.Engine;
import com.zalrelia.core.Swaps.Maf;
import com.zalrelia.core.Swaps.Manifold;
import com.zalrelia.core.TuneAnalyzer;
import com.zalrelia.core.TuneBuilder;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.core.XdfFile;
import com.zalrelia.pages.SwapsView$Dme;
import com.zalrelia.pages.SwapsView$Original;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.tasks.MultiLambda;
import app.tasks.SettingTask;
import app.tasks.SwapSectionBuilder;
import app.tasks.TextHelper;

/**
 * Builds the "Engine & DME swaps" and "Optimize my tune" dialogs: the DME, engine, car and
 * part pickers, and the check that refuses to build from a tune set up for boost.
 */
public final class SwapsDialog {

    /**
     * Later methods read the loaded tune (connection), transport, Pro status, assets and logging
     * from this activity.
     */
    public final MainActivity activity;
    /**
     * Taken from the activity once, so every view built here comes from the same factory.
     */
    public final ViewFactory ui;

    public SwapsDialog(MainActivity activity) {
        this.activity = activity;
        this.ui = activity.getUi();
        // Intro column that the constructor fills with the description, the Pro note and the two
        // entry buttons.
        this.content = ui.paddedColumn(0, 0);
        // The keys include "E46" and "E46_Compact", the same strings that selectedEngine defaults
        // to or is set to by showTuneDialog.
        this.dmeOptions = e.o.n0(new d.b_2[]{
            new d.b_2("E46", "E46 3 Series"),
            new d.b_2("E46_Compact", "E46 Compact"),
            new d.b_2("E39", "E39 5 Series"),
            new d.b_2("E53", "E53 X5"),
            new d.b_2("E36Z3", "Z3 (E36/7)"),
            new d.b_2("E36", "E36 (swap)")
        });
        // The keys "US" and "EU4" match the values that showTuneDialog writes to selectedRegion.
        this.regionOptions = e.o.n0(new d.b_2[]{new d.b_2("US", "US / Canada"), new d.b_2("EU4", "Europe")});
        // Defaults are the same DME, an E46, US region, small MAF, 237 cc injectors and the
        // standard cam. manifold stays null so that fillPartsSection works out which manifold to
        // mark.
        this.originalEcu = SwapsView$Original.SAME;
        this.selectedEngine = "E46";
        this.selectedRegion = "US";
        this.maf = Maf.SMALL;
        this.injectorSize = 237;
        this.cam = Cam.STD;

        this.content.addView(ViewFactory.bodyText(this.ui, "Swapped an engine or a DME, or just put parts from another engine on yours (a B30 cam, manifold, injectors or air flow meter on a B25)? Pick the DME, the engine that's in the car and the parts on it, and VaneWorks builds the tune for it from BMW's stock tunes. \uD83E\uDDEA Beta: log the first drive.", 13.5f, ThemeColors.textSecondary, 8));
        this.content.addView(this.ui.label("\u2B50 Part of VaneWorks Pro. Look through it for free, building the tune needs Pro.", 12.5f, ThemeColors.cautionAmber, true), this.ui.marginParams(6));
        // Both entry points use OptimizeTask and differ only in the last argument: 0 for the build
        // button and 1 for the optimize link. The handler below uses 2.
        View buildButton = this.ui.actionButton("\uD83D\uDD27  Build a swap or parts tune", ThemeColors.secondaryOrange, 52, new OptimizeTask(this, 0));
        buildButton.setLayoutParams(this.ui.marginParams(10));
        this.content.addView(buildButton);
        View optimizeLink = this.ui.linkButton("\u2699  Optimize my tune for my parts", ThemeColors.primaryOrange, new OptimizeTask(this, 1));
        optimizeLink.setLayoutParams(this.ui.marginParams(8));
        this.content.addView(optimizeLink);

        // Built once per instance around OptimizeTask mode 2, so callers share one handler.
        this.dialogHandler = new d.d_2(new OptimizeTask(this, 2));
    }

    public final LinearLayout content;
    public final List dmeOptions;
    public final List regionOptions;

    /**
     * Set to SAME by the constructor. buildFlashNotes switches on it and throws for any value
     * other than MS42, MS45 or SAME.
     */
    public SwapsView$Original originalEcu;
    public int injectorSize;
    public String selectedEngine;
    public String selectedRegion;
    public Maf maf;
    public Cam cam;
    public Manifold manifold;
    /**
     * When manifold is still null, true makes fillPartsSection mark the B30 manifold.
     */
    public boolean useB30Manifold;
    /**
     * Read by fillOptimizeSection and passed to its first section's builder.
     */
    public SwapSet tune;
    /**
     * Null until picked, or until showTuneDialog guesses it from the loaded tune. The engine and
     * car sections stay dimmed while it is null.
     */
    public SwapsView$Dme originalDme;
    /**
     * Null means no engine is chosen yet. The optimize dialog then dims its parts section, leaves
     * out the flash notes and disables the positive button.
     */
    public Engine engine;
    /**
     * Cache filled by getStockTune on first use.
     */
    public XdfFile stockTune;
    /**
     * Cache filled by getStockCals. It holds only the files that loaded without an exception.
     */
    public ArrayList stockCals;
    /**
     * Cache filled by checkBoost, and only when a tune with MS43X001 firmware is checked.
     */
    public XdfFile ms43Tune;
    public final d.d_2 dialogHandler;

    /**
     * Only the two stock sizes get fixed labels. Any other value, for example 300, becomes "about
     * ", 300 and " cc (not a stock size)".
     */
    public static String describeInjectorSize(int cc) {
        if (cc == 237) return "237 cc (B22 / B25 / B28)";
        if (cc == 254) return "254 cc (M54B30)";
        return TextHelper.concatThree("about ", cc, " cc (not a stock size)");
    }

    /**
     * Every view is added with the same weightParams(1.0f, 4), so each view in a row gets the same
     * weight.
     */
    public static final TextFitLinearLayout createWrapRow(SwapsDialog swaps, View... views) {
        TextFitLinearLayout wrap = swaps.ui.newWrapRow();
        for (View view : views) {
            wrap.addView(view, swaps.ui.weightParams(1.0f, 4));
        }
        return wrap;
    }

    // Wiring and setup notes for the chosen original DME, shown before flashing.
    public static final TextView buildFlashNotes(SwapsDialog swaps) {
        ViewFactory ui = swaps.ui;
        String engineSpecific;
        // Each supported DME gets its own wiring and EWS notes. An unhandled enum value reaches
        // the default branch and throws instead of returning an empty note.
        switch (swaps.originalEcu) {
            case MS42:
                engineSpecific = "\u2022 M54 drive-by-wire throttle and M54 pedal (MS43 can't read the M52TU pedal)\n\u2022 Pedal wires to X60004 pins 7, 8, 9, 12, 13, 14\n\u2022 Oil pressure / oil level / charge light / reverse signals the MS42 passed to the cluster need jumpers in the harness\n\u2022 US cars: de-pin X60002 pin 12\n\u2022 EWS: sync the MS43 to the car \u0028Tools \u203a EWS sync\u0029 or use the EWS delete on a full 512K file";
                break;
            case MS45:
                engineSpecific = "\u2022 MS43 engine harness \u002812517513554\u0029, MS43 O2 / transmission harness, coil harness changes\n\u2022 Manifold air temp sensor \u002813621739510\u0029 and a non-BSD alternator regulator \u002812317559183\u0029\n\u2022 MS45.1 \u0028US\u0029 cars: swap the front wideband O2 sensors for MS43 narrowband \u002811781742050\u0029\n\u2022 Oil pressure light needs wiring\n\u2022 EWS: E46 MS45 cars are EWS3: sync the MS43 to the car or use the EWS delete";
                break;
            case SAME:
                engineSpecific = "\u2022 MAF and injectors: tell the app exactly what's on the engine \u0028above\u0029\n\u2022 Your car's speedo and top speed come from the tune that's loaded now, if it's a 430069 tune. Emissions settings are BMW stock for the car\n\u2022 EWS: unchanged, it's the same DME";
                break;
            default:
                throw new d.a_2();
        }
        // The reset-adaptations line is added after whichever note the switch chose.
        TextView text = ViewFactory.bodyText(ui, engineSpecific.concat("\n\u2022 After flashing: Reset adaptations, then drive and check the fuel trims and VANOS in a log"), 12.5f, ThemeColors.textPrimary, 8);
        text.setPadding(ui.dp(12), ui.dp(10), ui.dp(12), ui.dp(10));
        // Keeps cautionAmber's RGB and replaces its alpha with 40 in dark mode or 22 otherwise.
        // For example, 40 of 255 is about 16% opacity, which gives a faint tint.
        text.setBackground(ViewFactory.roundedBackground(swaps.ui, (ThemeColors.cautionAmber & 0x00FFFFFF) | (ThemeColors.darkMode ? 40 : 22) << 24, 12, null, 12));
        return text;
    }

    // Returns why the swap or optimize tune can't be built from this tune, or null when it can.
    public final String checkBoost(TuneData2 tune, boolean forOptimize) {
        MainActivity activity = this.activity;
        // Returning null means buildable, so with no tune, or an MS42 file, there is nothing to
        // refuse.
        if (tune == null || tune instanceof Ms42TuneFile) return null;
        MeasurementHolder measurements;
        try {
            XdfFile ms43Tune;
            // The MS43 definition is read and parsed only for MS43X001 firmware, then kept in
            // ms43Tune so later checks skip the asset. Other firmware passes null.
            if (tune.getFirmware() != Firmware.MS43X001) {
                ms43Tune = null;
            } else {
                XdfFile cachedMs43 = this.ms43Tune;
                if (cachedMs43 == null) {
                    byte[] assetBytes = activity.readAssetBytes("xdf/MS43X001_64K.xdf");
                    cachedMs43 = TuneUtil.parseXdf(TuneUtil.decodeUtf8(assetBytes));
                    this.ms43Tune = cachedMs43;
                }
                ms43Tune = cachedMs43;
            }
            // The stock definition and stock cals are loaded lazily here as well. The cached stock
            // check is only asked for when the activity has a transport, otherwise null is passed.
            measurements = TuneAnalyzer.measure(tune, getStockTune(), getStockCals(), ms43Tune,
                activity.transport != null ? StockTuneChecker.getCached(tune, activity.transport) : null);
        } catch (Exception ex) {
            activity.logMessage("Boost check couldn't read the tune, not building: " + ex);
            return "VaneWorks couldn't check whether this tune is set up for boost, so it won't build from it. Open your car's own tune again and try once more.";
        }
        // No measured values means nothing looks like boost, so the build is allowed.
        if (((Collection) measurements.values).isEmpty()) return null;
        // The log line names the mode that refused and carries the measured values.
        activity.logMessage((forOptimize ? "Optimize" : "Swaps") + ": the tune looks set up for boost or big injectors, not building (" + e.q_2.K0((Iterable) measurements.values, "; ", null, null, null, 62) + ")");
        // flagged selects the big-injectors-or-boost wording, otherwise the boost-only wording. In
        // each case forOptimize picks between the Optimize and Swaps text.
        if (measurements.flagged) {
            return forOptimize
                ? "Your tune looks set up for big injectors or boost. Optimize and Swaps build a tune for a naturally aspirated engine on stock injectors, and flashing it here could run lean or knock. Tune it by hand under Every map & setting."
                : "Your tune looks set up for big injectors or boost. Swaps build a tune for a naturally aspirated engine on stock injectors, and flashing it here could run lean or knock. For big injectors or a boosted swap, tune it by hand for the new engine under Every map & setting.";
        }
        return forOptimize
            ? "Your tune looks set up for boost. Optimize and Swaps build a tune for a naturally aspirated engine, and flashing it on a boosted engine would run lean and knock. Tune boost changes by hand under Every map & setting."
            : "Your tune looks set up for boost. Swaps build a tune for a naturally aspirated engine, and flashing it on a boosted engine would run lean and knock. For a boosted engine swap, the boost tune has to be rebuilt by hand for the new engine, under Every map & setting.";
    }

    // Fills in the DME, car and region from the loaded tune, then opens the swaps or optimize dialog.
    public final void showTuneDialog(boolean startOnOptimize) {
        MainActivity activity = this.activity;
        // With no loaded tune, the earlier selections or the constructor defaults stay as they
        // are.
        TuneData2 tune = activity.connection;
        if (tune != null) {
            // The DME is guessed only while still null, so a user's own pick survives reopening.
            // An MS42 file gives MS42, a version that passes the "ca43" test gives MS43, and
            // anything else leaves it null.
            if (this.originalDme == null) {
                this.originalDme = tune instanceof Ms42TuneFile
                    ? SwapsView$Dme.MS42
                    : (w.o.A(tune.getVersion(), "ca43", true) ? SwapsView$Dme.MS43 : null);
            }
            // Only non-MS42 tunes that pass the "430069" test take their car and region from the
            // closest stock cal. When no cal matches, the selections are left alone.
            if (!(tune instanceof Ms42TuneFile)
                && w.g_2.B(tune.getVersion(), "430069", false)) {
                DataBlock stockCal = TuneBuilder.closestStockTune(tune, getStockCals());
                if (stockCal != null) {
                    String calKey = stockCal.key;
                    // A cal key that passes the "_Compact_" test gives "E46_Compact". Otherwise
                    // the engine key is derived from the cal key around its first '_'.
                    this.selectedEngine = w.g_2.B(calKey, "_Compact_", false)
                        ? "E46_Compact"
                        : w.g_2.Z(calKey, '_', calKey);
                    // Keys that pass the "_US" test select US, and all others select EU4.
                    this.selectedRegion = w.g_2.B(calKey, "_US", false) ? "US" : "EU4";
                }
            }
        }
        LinearLayout dialogLayout = this.ui.paddedColumn(20, 6);
        // The holder keeps the dialog in its field b so the show listener and section builders can
        // reach it. dialog.getButton is used later for the positive button.
        q.n_2 dialogRef = new q.n_2();
        String primaryActionLabel = startOnOptimize ? "Optimize my tune" : "Build the tune";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setTitle(startOnOptimize ? "\u2699 Optimize my tune" : "\uD83D\uDD27 Engine & DME swaps");
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(dialogLayout);
        // Both buttons get null listeners here. Without Pro, the positive label is prefixed with a
        // star.
        AlertDialog dialog = builder.setView(scrollView)
            .setPositiveButton(!activity.isProActive() ? "\u2B50 ".concat(primaryActionLabel) : primaryActionLabel, null)
            .setNegativeButton("Close", null)
            .create();
        // Must be set before the listener is attached and show is called, because the code below
        // reads the dialog back from the holder.
        dialogRef.b = dialog;
        // dialogLayout is still empty at this point. It goes to the listener together with this
        // object, the holder and the chosen mode.
        dialog.setOnShowListener(new SheetShowListener(dialogLayout, this, dialogRef, startOnOptimize));
        AlertDialog shown = (AlertDialog) dialogRef.b;
        shown.show();
    }

    /**
     * The first call reads and parses the asset. Later calls return the same cached object.
     */
    public final XdfFile getStockTune() {
        MainActivity activity = this.activity;
        XdfFile cached = this.stockTune;
        if (cached == null) {
            byte[] assetBytes = activity.readAssetBytes("xdf/MS430069_64K.xdf");
            cached = TuneUtil.parseXdf(TuneUtil.decodeUtf8(assetBytes));
            this.stockTune = cached;
        }
        return cached;
    }

    /**
     * Each file under the "stockcal" asset folder becomes one DataBlock. Its key is the file name
     * passed through w.g_2.R with ".gz" and then ".cal", and its bytes come from "stockcal/" plus
     * the name after the ".gz" step.
     */
    public final List getStockCals() {
        try {
            ArrayList cached = this.stockCals;
            if (cached == null) {
                MainActivity activity = this.activity;
                String[] names = activity.getAssets().list("stockcal");
                // A null listing counts as an empty folder, and the empty list is cached like any
                // other.
                if (names == null) names = new String[0];
                ArrayList cals = new ArrayList();
                int index = 0;
                int length = names.length;
                while (index < length) {
                    String nameItem = names[index];
                    DataBlock dataBlock;
                    // A file that fails to load is skipped, so one bad asset doesn't empty the
                    // whole list.
                    try {
                        String stripped = w.g_2.R(nameItem, ".gz");
                        String baseName = w.g_2.R(stripped, ".cal");
                        byte[] assetBytes = activity.readAssetBytes("stockcal/" + stripped);
                        dataBlock = new DataBlock(baseName, assetBytes);
                    } catch (Exception unused) {
                        dataBlock = null;
                    }
                    if (dataBlock != null) {
                        cals.add(dataBlock);
                    }
                    index++;
                }
                // The cache is set only after the loop finishes. If the listing throws, the cache
                // stays null and the next call tries again.
                this.stockCals = cals;
                return cals;
            }
            return cached;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final void fillOptimizeSection(SwapsDialog swaps, LinearLayout content, q.n_2 dialogHolder) {
        // Reads the current tune and engine each time it runs. The parts section, the flash notes
        // and the positive button all depend on whether an engine is set.
        SwapSet swapSet = swaps.tune;
        Engine targetEngine = swaps.engine;
        ViewFactory ui = swaps.ui;
        content.addView(ViewFactory.bodyText(ui, "Kept your engine and changed some parts? This reads your tune and builds it again for the parts on your engine now.", 13.5f, ThemeColors.textSecondary, 8));
        content.addView(addSection(swaps, "1 \u00b7 What your tune is set for", true, new MultiLambda(swapSet, targetEngine, swaps, 16)), ui.marginParams(10));
        TextView warningText = ui.label("\u26A0  This builds a fresh tune from BMW's stock tune for the parts you pick. If your car has a custom tune, those changes are replaced.", 13.5f, ThemeColors.textPrimary, true);
        warningText.setPadding(ui.dp(14), ui.dp(10), ui.dp(14), ui.dp(10));
        // Red tint with alpha 45 in dark mode or 24 otherwise, with an alertRed outline.
        warningText.setBackground(ViewFactory.roundedBackground(ui, (ThemeColors.alertRed & 0x00FFFFFF) | (ThemeColors.darkMode ? 45 : 24) << 24, 14, ThemeColors.alertRed, 8));
        content.addView(warningText, ui.marginParams(10));
        content.addView(addSection(swaps, "2 \u00b7 The parts on your engine now", targetEngine != null, new EditListener(targetEngine, swaps, swapSet, content, dialogHolder)), ui.marginParams(10));

        // In dark mode each channel is raised by 28 and capped at 255. For example, channels 240,
        // 120 and 20 become 255, 148 and 48.
        int secondaryOrangeColor = ThemeColors.secondaryOrange;
        if (ThemeColors.darkMode) {
            int red = Math.min(255, Color.red(secondaryOrangeColor) + 28);
            int green = Math.min(255, Color.green(secondaryOrangeColor) + 28);
            int blue = Math.min(255, Color.blue(secondaryOrangeColor) + 28);
            secondaryOrangeColor = Color.rgb(red, green, blue);
        }
        TextView swapEngineLink = ui.label("Swapped the engine? Use Engine & DME swaps instead  \u203A", 13.5f, secondaryOrangeColor, true);
        swapEngineLink.setMinHeight(ui.dp(44));
        // 16 is Gravity.CENTER_VERTICAL, which centres the text within the 44 dp minimum height.
        swapEngineLink.setGravity(16);
        // A fixed tag, like the "swapdme:" and "part:" tags on the buttons.
        swapEngineLink.setContentDescription("optimize:toSwaps");
        swapEngineLink.setOnClickListener(new MultiActionClickListener(dialogHolder, swaps, 6));
        content.addView(swapEngineLink, ui.marginParams(6));

        if (targetEngine != null) {
            content.addView(ViewFactory.sectionHeader(ui, "Before you flash"), ui.marginParams(4));
            content.addView(buildFlashNotes(swaps), ui.marginParams(2));
        }

        AlertDialog dialog = (AlertDialog) dialogHolder.b;
        // -1 is DialogInterface.BUTTON_POSITIVE. The null check covers a dialog whose buttons
        // haven't been created.
        Button positiveButton = dialog.getButton(-1);
        if (positiveButton != null) {
            positiveButton.setEnabled(targetEngine != null);
        }
    }

    /**
     * Adds one line of the form "label:  value" to the given column.
     */
    public static final void addInfoLine(LinearLayout content, SwapsDialog swaps, String label, String value) {
        ViewFactory ui = swaps.ui;
        content.addView(ViewFactory.bodyText(ui, TextHelper.concatTriple(label, ":  ", value), 13.5f, ThemeColors.textPrimary, 8), ui.marginParams(2));
    }

    public static final void fillSwapSection(SwapsDialog swaps, LinearLayout content, q.n_2 dialogHolder) {
        SwapsView$Dme originalDme = swaps.originalDme;
        ViewFactory ui = swaps.ui;
        content.addView(ui.label("1 \u00b7 The DME in the car", 16.0f, ThemeColors.textPrimary, true));
        // Each element of chunks is a list of DME values and becomes one row of buttons.
        ArrayList chunks = e.q_2.A0(e.o.J0(SwapsView$Dme.values()), 2);
        for (Object chunkItem : chunks) {
            List chunk = (List) chunkItem;
            List buttons = new ArrayList(e.s.v0(chunk));
            for (SwapsView$Dme dme : (Iterable<SwapsView$Dme>) chunk) {
                // DMEs that aren't ready still get a button, labelled " · soon". Picking one dims
                // the engine and car sections.
                String labelSuffix = !dme.getReady() ? " \u00B7 soon" : "";
                View button = swaps.ui.optionButton(TextHelper.concatStrings(dme.getLabel(), labelSuffix), originalDme == dme, ThemeColors.accentBlue, 1.0f, new DialogActionTask(swaps, dme, content, dialogHolder, 16));
                button.setContentDescription("swapdme:" + dme.name());
                buttons.add(button);
            }
            content.addView(createWrapRow(swaps, (Button[]) buttons.toArray(new Button[0])));
        }
        if (originalDme != null) {
            content.addView(ViewFactory.bodyText(ui, originalDme.getSub(), 12.0f, ThemeColors.textSecondary, 8), ui.marginParams(2));
        }
        // The engine section needs a DME that is ready. The car section and the positive button
        // also need an engine.
        boolean engineSpecified = originalDme != null && originalDme.getReady();
        content.addView(addSection(swaps, "2 \u00b7 The engine you have or swapped in", engineSpecified, new SwapSectionBuilder(engineSpecified, swaps, originalDme, content, dialogHolder)), ui.marginParams(10));
        boolean carSpecified = engineSpecified && swaps.engine != null;
        content.addView(addSection(swaps, "3 \u00b7 The car", carSpecified, new SectionBuilder(content, swaps, dialogHolder, carSpecified)), ui.marginParams(10));

        AlertDialog dialog = (AlertDialog) dialogHolder.b;
        Button positiveButton = dialog.getButton(-1);
        if (positiveButton != null) {
            positiveButton.setEnabled(carSpecified);
        }
    }

    // Builds the air flow meter, injector, intake manifold and intake cam button rows.
    public static final void fillPartsSection(LinearLayout parent, SwapsDialog swaps, Engine engine, p.a_2 refresh) {
        // Each row marks the button that matches the current value on swaps. Clicks go to
        // ChoiceAction or SettingTask along with refresh.
        ViewFactory ui = swaps.ui;
        View injectorHeader = ViewFactory.sectionHeader(ui, "Air flow meter");
        parent.addView(injectorHeader);
        Maf[] mafs = Maf.values();
        ArrayList mafButtons = new ArrayList(mafs.length);
        for (Maf maf : mafs) {
            View mafButton = swaps.ui.optionButton(maf.getLabel(), swaps.maf == maf, ThemeColors.alertRed, 1.0f, new ChoiceAction(swaps, maf, refresh, 15));
            mafButton.setContentDescription("part:maf:" + maf.name());
            mafButtons.add(mafButton);
        }
        parent.addView(createWrapRow(swaps, (Button[]) mafButtons.toArray(new Button[0])));

        View injectorSectionHeader = ViewFactory.sectionHeader(ui, "Injectors");
        parent.addView(injectorSectionHeader);
        // Only 237 and 254 cc are offered, so any other stored size leaves no injector button
        // marked.
        List injectorSizeList = e.o.n0(new Integer[]{237, 254});
        ArrayList injectorButtons = new ArrayList(e.s.v0(injectorSizeList));
        for (Object injectorSize : injectorSizeList) {
            int injectorCc = ((Number) injectorSize).intValue();
            View injectorButton = swaps.ui.optionButton(describeInjectorSize(injectorCc), swaps.injectorSize == injectorCc, ThemeColors.alertRed, 1.0f, new SettingTask(swaps, injectorCc, refresh, 2));
            injectorButton.setContentDescription("part:inj:" + injectorCc);
            injectorButtons.add(injectorButton);
        }
        parent.addView(createWrapRow(swaps, (Button[]) injectorButtons.toArray(new Button[0])));

        View manifoldHeader = ViewFactory.sectionHeader(ui, "Intake manifold");
        parent.addView(manifoldHeader);
        // The marking falls back without writing to swaps.manifold. For example, a null manifold
        // with engine M54B30 marks B30 even when useB30Manifold is false, while any other engine
        // marks SMALL unless that flag is true.
        Manifold selectedManifold = swaps.manifold;
        if (selectedManifold == null) {
            selectedManifold = !swaps.useB30Manifold && engine != Engine.M54B30 ? Manifold.SMALL : Manifold.B30;
        }
        Manifold[] manifolds = Manifold.values();
        ArrayList manifoldButtons = new ArrayList(manifolds.length);
        for (Manifold manifold : manifolds) {
            View manifoldButton = swaps.ui.optionButton(manifold.getLabel(), selectedManifold == manifold, ThemeColors.alertRed, 1.0f, new ChoiceAction(swaps, manifold, refresh, 16));
            manifoldButton.setContentDescription("part:manifold:" + manifold.name());
            manifoldButtons.add(manifoldButton);
        }
        parent.addView(createWrapRow(swaps, (Button[]) manifoldButtons.toArray(new Button[0])));
        parent.addView(ViewFactory.bodyText(ui, "On MS43 the throttle is always the M54 drive-by-wire one. A cable throttle body only works with an MS42.", 11.5f, ThemeColors.textSecondary, 8), ui.marginParams(2));

        View camHeader = ViewFactory.sectionHeader(ui, "Intake cam");
        parent.addView(camHeader);
        Cam[] cams = Cam.values();
        ArrayList camButtons = new ArrayList(cams.length);
        for (Cam cam : cams) {
            // B30 is labelled "M54B30 / ZHP", and every other cam shares the M52TU label.
            String camLabel = cam == Cam.B30 ? "M54B30 / ZHP" : "M52TU / B22 / B25";
            View camButton = swaps.ui.optionButton(camLabel, swaps.cam == cam, ThemeColors.alertRed, 1.0f, new ChoiceAction(swaps, cam, refresh, 17));
            camButton.setContentDescription("part:cam:" + cam.name());
            camButtons.add(camButton);
        }
        parent.addView(createWrapRow(swaps, (Button[]) camButtons.toArray(new Button[0])));
        parent.addView(ViewFactory.bodyText(ui, "ZHP cams go with M54B30: BMW's own ZHP tune has the same cam, VANOS, fuel and timing numbers as the regular 330i. What the ZHP tune adds is a 6800 rpm limit and a higher top speed. Both are in the tuning modules (Rev limiter, Top speed limit).", 11.5f, ThemeColors.textSecondary, 8), ui.marginParams(2));
    }

    /**
     * Enabled sections get the raised surface and a 2-wide orange border. Disabled ones get the
     * alternate surface, a 1-wide border and reduced alpha. The builder runs after the title is
     * added, so its views come below it.
     */
    public static final LinearLayout addSection(SwapsDialog swaps, String title, boolean enabled, p.l_2 content) {
        LinearLayout column = swaps.ui.newColumn();
        ViewFactory ui = swaps.ui;
        column.setBackground(ui.outlineBackground(enabled ? ThemeColors.surfaceRaised : ThemeColors.surfaceAlt, 16, enabled ? ThemeColors.secondaryOrange : ThemeColors.borderColor, enabled ? 2 : 1));
        // Sections that can't be used yet are dimmed.
        column.setAlpha(enabled ? 1.0f : 0.45f);
        column.addView(ui.label(title, 16.0f, ThemeColors.textPrimary, true));
        content.b(column);
        return column;
    }

    // Rethrows the asset listing's checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so the original throwable is thrown as it is.
        throw (T) thrown;
    }
}
