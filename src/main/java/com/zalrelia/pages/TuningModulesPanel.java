/*
 * Builds and runs the collapsible tuning-modules section for whichever tune is loaded. A header
 * row opens a container of cards built by buildModuleCard: a slider, a list of choices, or an
 * on/off switch for each module. Slider edits go through the static helpers below, which format
 * values, tint warnings and confirm the new value in a dialog, then hand it on to listener
 * objects. An applied change runs tuneRefresher.execute and then refresh, which only sets
 * needsRefresh while the section is closed. Keep-shape state per module sits in the shared
 * touchedKeys and keptShapeKeys sets, and slider state shared by listeners travels in small
 * mutable holders (progress, barRef, handled).
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ModChoice;
import com.zalrelia.core.DataSource;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.Firmware;
import com.zalrelia.core.GridModel;
import com.zalrelia.core.ModChecker;
import com.zalrelia.core.ModSlider;
import com.zalrelia.core.ModState;
import com.zalrelia.core.ModuleDefinition;
import com.zalrelia.core.Ms41Ecu;
import com.zalrelia.core.Ms42TuneFile;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.Ms45Variant;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.Cell;
import com.zalrelia.core.StockTuneChecker;
import com.zalrelia.core.TableContext;
import com.zalrelia.core.CurveData;
import com.zalrelia.core.TuneSummary;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.Measurement2;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.core.XdfConstant;
import com.zalrelia.core.XdfFile;
import com.zalrelia.core.XdfFlag;
import com.zalrelia.core.XdfPatch;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import app.tasks.MultiLambda;
import app.tasks.UiTask;

public final class TuningModulesPanel {
    /**
     * Module ids that can be switched on without registration; checkRegistered skips the register
     * prompt for any id in this set.
     */
    public static final Set FREE_MODULE_IDS = TuneUtil.singleSet("ews_delete");
    public final MainActivity activity;
    public final TuneRefresher tuneRefresher;
    public final TuneRefresher tuneListener;
    public final ViewFactory viewFactory;
    public final LinearLayout root;
    public final TextFitLinearLayout headerRow;
    public final TextFitLinearLayout footerRow;
    public final TextView hintText;
    /**
     * Read from preference key "modSource"; a null stored string falls back to "both".
     */
    public String modSource;
    public final LinearLayout footerContainer;
    public final TextView summaryText;
    public final TextView keyHint;
    public final LinearLayout emptyState;
    public String filter;
    /**
     * Each loader wraps a PageTask2 with its own index (2 to 5). updateHeader uses the size of
     * this loader's list only when StockTuneChecker.whenReady gives no cached count.
     */
    public final d.d_2 moduleCountLoader;
    public final d.d_2 tuneNameLoader;
    public final d.d_2 headerLoader;
    public final d.d_2 statusLoader;
    /**
     * Whether the module container is shown. setOpen stores it under preference key "modsOpen",
     * and while it is false, refresh only sets needsRefresh.
     */
    public boolean modsOpen;
    public final TextFitLinearLayout toggleRow;
    public final TextView toggleLabel;
    public final TextView toggleHint;
    public final LinearLayout modulesContainer;
    /**
     * Starts true so the first open fills the section; refresh sets it again whenever it runs
     * while closed, and setOpen calls refresh when opening with it set.
     */
    public boolean needsRefresh;
    /**
     * Ids of modules whose slider got a new, allowed value while keep-shape was possible;
     * refreshKeepShape shows the keep-shape area only for these ids.
     */
    public final HashSet touchedKeys;
    /**
     * Ids for which the tune's own shape is kept; isKeepingShape counts an id only when the module
     * can keep shape at all.
     */
    public final HashSet keptShapeKeys;

    public TuningModulesPanel(MainActivity activity, TuneRefresher tuneRefresher, TuneRefresher tuneListener) {
        this.activity = activity;
        this.tuneRefresher = tuneRefresher;
        this.tuneListener = tuneListener;
        this.viewFactory = activity.getUi();
        // Views are built first and attached to root in a fixed order near the end of the
        // constructor; updateHeader must run last because it touches modulesContainer, toggleLabel
        // and toggleHint.
        this.root = viewFactory.column(0, 0);
        TextFitLinearLayout chipRow = viewFactory.row();
        chipRow.setPadding(0, viewFactory.dp(8), 0, viewFactory.dp(4));
        this.headerRow = chipRow;
        TextFitLinearLayout footer = viewFactory.row();
        footer.setPadding(0, viewFactory.dp(6), 0, 0);
        this.footerRow = footer;
        this.hintText = ViewFactory.label$default(viewFactory, "", 12.5f, ThemeColors.textSecondary, 8);
        // getString may hand back null even with a default, so the null check keeps modSource
        // non-null.
        String string = activity.getPrefs().getString("modSource", "both");
        this.modSource = string == null ? "both" : string;
        this.footerContainer = viewFactory.column(0, 0);
        this.summaryText = ViewFactory.label$default(viewFactory, "", 14.0f, 0, 12);
        TextView keyView = viewFactory.label("🔑 Part of a registration key. Look through them free; turning one on needs a key.", 12.5f, ThemeColors.cautionAmber, true);
        // Visibility 8 is View.GONE, so the key hint starts hidden and takes no space.
        keyView.setVisibility(8);
        keyView.setPadding(0, viewFactory.dp(8), 0, viewFactory.dp(2));
        this.keyHint = keyView;
        LinearLayout empty = viewFactory.column(0, 0);
        empty.setPadding(viewFactory.dp(14), viewFactory.dp(14), viewFactory.dp(14), viewFactory.dp(14));
        // The box keeps the accent colour's RGB (mask 0xFFFFFF) and puts 30 or 16 in the alpha
        // byte for dark or light mode, so it shows as a faint tint of the accent.
        empty.setBackground(ViewFactory.roundedBackground$default(viewFactory, ((ThemeColors.darkMode ? 30 : 16) << 24) | (ThemeColors.accentBlue & 16777215), 16, null, 12));
        empty.addView(viewFactory.label("No bin loaded", 16.0f, ThemeColors.textPrimary, true));
        TextView emptyText = ViewFactory.label$default(viewFactory, "The modules change the tune you have open, so there's nothing to change yet. Read your DME or open a .bin file first, then come back here.", 13.5f, ThemeColors.textSecondary, 8);
        empty.addView(emptyText, viewFactory.marginParams(4));
        // The empty-state button runs PageTask2 with index 0.
        View openButton = viewFactory.button("📂  Open a .bin on the Read tab", ThemeColors.accentBlue, 46, (kotlin.jvm.functions.Function0) new PageTask2(this, 0));
        LinearLayout.LayoutParams buttonParams = viewFactory.marginParams(12);
        // Height is set after marginParams so the layout params carry the same 46dp height that
        // was passed to the button.
        buttonParams.height = viewFactory.dp(46);
        openButton.setLayoutParams(buttonParams);
        empty.addView(openButton);
        this.emptyState = empty;
        this.filter = "All";
        // Loaders run PageTask2 indexes 2 to 5; the wrapping is done once here and reused on every
        // header update.
        this.moduleCountLoader = new d.d_2(new PageTask2(this, 2));
        this.tuneNameLoader = new d.d_2(new PageTask2(this, 3));
        this.headerLoader = new d.d_2(new PageTask2(this, 4));
        this.statusLoader = new d.d_2(new PageTask2(this, 5));
        // Restores the open/closed state from the last session; updateHeader at the end of the
        // constructor applies it to the views.
        this.modsOpen = activity.getPrefs().getBoolean("modsOpen", false);
        TextFitLinearLayout toggle = viewFactory.row();
        toggle.setPadding(viewFactory.dp(14), viewFactory.dp(12), viewFactory.dp(12), viewFactory.dp(12));
        // Ripple colour is the accent RGB with alpha 0x3C (1006632960 = 0x3C000000), drawn over a
        // rounded fill whose alpha is 36 in dark mode or 22 in light mode.
        toggle.setBackground(new RippleDrawable(ColorStateList.valueOf((ThemeColors.accentBlue & 16777215) | 1006632960), ViewFactory.roundedBackground$default(viewFactory, ((ThemeColors.darkMode ? 36 : 22) << 24) | (ThemeColors.accentBlue & 16777215), 16, null, 12), null));
        toggle.setClickable(true);
        // A tap anywhere on the header row goes to ViewClickHandler with kind 1.
        toggle.setOnClickListener(new ViewClickHandler(1, this));
        this.toggleRow = toggle;
        this.toggleLabel = this.viewFactory.label("", 15.5f, ThemeColors.textPrimary, true);
        this.toggleHint = this.viewFactory.label("", 15.0f, ThemeColors.accentBlue, true);
        this.modulesContainer = this.viewFactory.column(0, 0);
        this.needsRefresh = true;
        this.touchedKeys = new HashSet();
        this.keptShapeKeys = new HashSet();
        // The label gets width 0 with weight 1 so it takes all spare width and pushes the
        // open/close hint to the right edge; -2 is WRAP_CONTENT.
        this.toggleRow.addView(this.toggleLabel, new LinearLayout.LayoutParams(0, -2, 1.0f));
        this.toggleRow.addView(this.toggleHint);
        this.root.addView(this.toggleRow, this.viewFactory.marginParams(6));
        // Children of the container in order: empty state, key hint, footer row, hint text,
        // scrolling chip row, summary, footer container and close button. All of them hide
        // together when modsOpen is false.
        this.modulesContainer.addView(this.emptyState, this.viewFactory.marginParams(8));
        this.modulesContainer.addView(this.keyHint);
        this.modulesContainer.addView(this.footerRow);
        this.modulesContainer.addView(this.hintText);
        // The chip row sits in a HorizontalScrollView with no scroll bar, so a long chip row
        // scrolls sideways instead of wrapping or squeezing.
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(activity);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.addView(this.headerRow);
        modulesContainer.addView(horizontalScrollView);
        this.modulesContainer.addView(this.summaryText);
        this.modulesContainer.addView(this.footerContainer);
        // The close button runs PageTask2 with index 6.
        View closeButton = this.viewFactory.textButton("▴  Close tuning modules", ThemeColors.accentBlue, (kotlin.jvm.functions.Function0) new PageTask2(this, 6));
        closeButton.setLayoutParams(this.viewFactory.marginParams(12));
        this.modulesContainer.addView(closeButton);
        this.root.addView(this.modulesContainer);
        updateHeader();
    }

    /**
     * Runs when a slider step is committed. Unless handled is set, it either puts the view back on
     * the committed step progress.a or opens a confirmation dialog for the value at newProgress.
     * force skips the no-change check, so a value equal to the current step still reaches the
     * dialog.
     */
    public static final void showConfirmDialog(q.j_2 handled, q.m_2 progress, TuningModulesPanel panel,
            ModuleDefinition module, DataSource tune, XdfFile xdf, boolean canKeepShape, String unit, q.n_2 barRef,
            TextView valueView, int initialProgress, boolean tuneChanged, Double tuneValue, String shapeText,
            boolean outOfRange, boolean shaped, double offset, ModSlider slider, boolean exactSteps,
            LinearLayout keepShapeLayout, TextView shapeNoteView, q.n_2 shapeWarningRef, q.n_2 switchRef,
            int newProgress, boolean force) {
        if (handled.a) {
            return;
        }
        // Same step as already committed: nothing to confirm, so only the bar, text and tint are
        // redrawn from progress.a.
        if (!force && newProgress == progress.a) {
            updateSliderView(barRef, progress, valueView, initialProgress, tuneChanged, tuneValue, shapeText, unit,
                    outOfRange, shaped, offset, slider, exactSteps, module, tune, xdf);
            return;
        }
        // canSetValue can show the registration prompt through checkRegistered and return false;
        // the slider then goes back to the committed step and no dialog opens.
        boolean allowed = panel.canSetValue(module, tune, xdf, valueAt(slider, newProgress));
        ViewFactory viewFactory = panel.viewFactory;
        String title = module.title;
        if (!allowed) {
            updateSliderView(barRef, progress, valueView, initialProgress, tuneChanged, tuneValue, shapeText, unit,
                    outOfRange, shaped, offset, slider, exactSteps, module, tune, xdf);
            return;
        }
        double value = valueAt(slider, newProgress);
        // The value text and tint show the picked value while the dialog is up, before anything is
        // written to the tune.
        updateValueText(valueView, unit, offset, slider, exactSteps, barRef, module, tune, xdf, tuneChanged, value);
        // Moving a shape-keepable slider marks its module as touched, so refreshKeepShape can now
        // show the keep-shape switch and note on the card.
        if (canKeepShape) {
            panel.touchedKeys.add(module.id);
            refreshKeepShape(keepShapeLayout, panel, module, shapeNoteView, shapeWarningRef, canKeepShape, tune, xdf,
                    slider, unit, exactSteps, value);
        }
        // The replaced maps feed both the message body and the label of the positive button.
        List replaced = ModChecker.replacedMaps(module, tune, xdf);
        String conflict = tuneConflictWarning(value, tune, module, xdf, tuneChanged);
        // The red warning style (stop sign in the title, danger button text) is used when the
        // value passes the safe limit or clashes with what the tune already has.
        boolean warn = exceedsSafeLimit(module, tune, xdf, value) || conflict != null;
        // Set before the dialog shows so that slider events arriving meanwhile return early. The
        // dialog can't be cancelled, so only its two button listeners continue from here.
        handled.a = true;
        // Example with warn: title "🛑 <title>: 7200 rpm", where the number is value + offset,
        // formatted at the slider's step.
        AlertDialog.Builder builder = new AlertDialog.Builder(panel.activity)
                .setTitle(warn ? "\ud83d\uded1 " + title + ": " + formatValue(exactSteps, value + offset, slider.step) + " " + unit : title)
                .setMessage(buildConfirmMessage(module, value, unit, slider, conflict, warn, replaced, shapeText, offset,
                        exactSteps, progress, initialProgress, tuneChanged, tuneValue, outOfRange, shaped, tune, xdf,
                        canKeepShape, panel))
                .setPositiveButton(warn ? slider.dangerButton
                        : !isKeepingShape(canKeepShape, panel, module) && (!replaced.isEmpty() || shapeText != null)
                        ? "Replace and set" : "Set",
                        new TuneApplyClickListener(handled, newProgress, panel, module, tune, xdf, progress, unit,
                                tuneChanged, slider, barRef, valueView, initialProgress, tuneValue, shapeText, outOfRange,
                                shaped, offset, exactSteps, canKeepShape))
                .setNegativeButton("Cancel", new ConfirmClickListener2(handled, barRef, progress, valueView,
                        initialProgress, tuneChanged, tuneValue, shapeText, unit, outOfRange, shaped, offset, slider,
                        exactSteps, module, tune, xdf))
                .setCancelable(false);
        // With keep-shape possible, the dialog also carries its own switch. Its change listener is
        // attached only after show() because the listener needs the dialog, presumably to rewrite
        // its message.
        if (canKeepShape) {
            boolean keeping = isKeepingShape(canKeepShape, panel, module);
            Switch keepSwitch = viewFactory.switchView(ThemeColors.accentBlue, "Keep my tune's shape", keeping);
            // A content description separate from the card switch's "keep_shape" tells the two
            // switches apart.
            keepSwitch.setContentDescription("keep_shape_dialog");
            ViewGroup group = viewFactory.column(20, 4);
            group.addView(keepSwitch);
            builder.setView(group);
            AlertDialog dialog = builder.show();
            keepSwitch.setOnCheckedChangeListener(new PageSetCheckListener(panel, module, switchRef, value, dialog,
                    keepShapeLayout, shapeNoteView, shapeWarningRef, canKeepShape, tune, xdf, slider, unit, exactSteps,
                    conflict, warn, replaced, shapeText, offset, progress, initialProgress, tuneChanged, tuneValue,
                    outOfRange, shaped));
            return;
        }
        builder.show();
    }

    /**
     * Puts the dialog text together in a fixed order: question with target and current value,
     * safe-limit warning, tune conflict, module warning, then either the keep-shape note or the
     * list of maps to be flattened, and last the own-shape notice.
     */
    public static final String buildConfirmMessage(ModuleDefinition module, double value, String unit,
            ModSlider slider, String conflict, boolean warn, List replaced, String shapeText, double offset,
            boolean exactSteps, q.m_2 progress, int initialProgress, boolean tuneChanged, Double tuneValue,
            boolean outOfRange, boolean shaped, DataSource tune, XdfFile xdf, boolean canKeepShape,
            TuningModulesPanel panel) {
        String title = module.title;
        String target = formatValue(exactSteps, value + offset, slider.step);
        String overWarning = slider.danger;
        String now = describeValue(progress, initialProgress, tuneChanged, tuneValue, shapeText, unit, outOfRange,
                shaped, offset, slider, exactSteps);
        // Example: "Set Idle speed to 750 rpm?\n(now: 700 rpm)". The "now" part comes from
        // describeValue, so at the starting step it can say "your shape, …" or "Your tune".
        StringBuilder sb = new StringBuilder("Set " + title + " to " + target + " " + unit + "?\n(now: " + now + ")");
        // The safe-limit text is added only when the slider defines a danger text; a plain limit
        // breach with no text adds nothing here.
        if (exceedsSafeLimit(module, tune, xdf, value) && overWarning != null) {
            sb.append("\n\n\ud83d\uded1 ".concat(overWarning));
        }
        if (conflict != null) {
            // The stop-sign icon appears once: when the safe-limit line already has it, the
            // conflict text follows without one.
            sb.append(exceedsSafeLimit(module, tune, xdf, value) && overWarning != null
                    ? "\n\n".concat(conflict) : "\n\n\ud83d\uded1 ".concat(conflict));
        }
        // The module's general warning is left out when a red warning is already shown, so the
        // dialog carries one level of alarm.
        if (!warn) {
            String warning = module.warning;
            if (warning != null) {
                sb.append("\n\n\u26a0 ".concat(warning));
            }
        }
        // Keeping shape and flattening exclude each other: the keep-shape note replaces the list
        // of maps that would be overwritten.
        if (isKeepingShape(canKeepShape, panel, module)) {
            sb.append("\n\n" + keepShapeNote(module, tune, xdf, slider, unit, exactSteps, value));
        } else if (!replaced.isEmpty()) {
            // "map" becomes "maps" for more than one entry, and each name comes from
            // ValueFormatter mode 12, joined one per line.
            sb.append("\n\nThis replaces the whole map" + (replaced.size() == 1 ? "" : "s")
                    + " below with this one value:\n"
                    + e.q_2.K0(replaced, "\n", null, null, new ValueFormatter(12), 30)
                    + "\nYour tune's own shape there will be gone. \"Put back\" on this card brings back the values the file had when you opened it.");
        }
        // Added whether or not the list above was shown, whenever the tune has its own shape here.
        if (shapeText != null) {
            sb.append("\n\nYour tune has its own shape here (" + shapeText
                    + "). This sets one flat offset from BMW stock instead, and your shape there will be gone. \"Put back\" on this card brings it back.");
        }
        return sb.toString();
    }

    /**
     * Opens a dialog where the user can type a value. The hint gives the allowed range with offset
     * applied, the field starts at the bar's current value, and "Next" passes the text and all
     * slider state to RangeInputListener. Returns at once while handled is set.
     */
    public static final void showEntryDialog(q.j_2 handled, TuningModulesPanel panel, String unit, ModSlider slider,
            q.n_2 barRef, ModuleDefinition module, double offset, boolean exactSteps, String allowedText,
            int maxProgress, List tableValues, q.m_2 progress, TextView valueView, int initialProgress,
            boolean tuneChanged, Double tuneValue, String shapeText, boolean outOfRange, boolean shaped,
            DataSource tune, XdfFile xdf, boolean canKeepShape, LinearLayout keepShapeLayout, TextView shapeNoteView,
            q.n_2 shapeWarningRef, q.n_2 switchRef) {
        ViewFactory viewFactory = panel.viewFactory;
        if (handled.a) {
            return;
        }
        double min = slider.min;
        double step = slider.step;
        String hint = unit + "  (" + formatValue(exactSteps, min + offset, step) + " \u2013 "
                + formatValue(exactSteps, slider.max + offset, step) + ")";
        SeekBar bar = (SeekBar) barRef.b;
        // The start value comes from the SeekBar's live position rather than progress.a, so it
        // matches what the bar shows right now.
        EditText input = viewFactory.numberInput(hint,
                formatValue(exactSteps, valueAt(slider, bar.getProgress()) + offset, step), true);
        AlertDialog.Builder builder = new AlertDialog.Builder(panel.activity).setTitle(module.title);
        ViewGroup group = viewFactory.column(20, 8);
        group.addView(input);
        group.addView(ViewFactory.label$default(viewFactory, "Snaps to the nearest " + formatValue(exactSteps, step, step)
                + " " + unit + ". Allowed: " + allowedText + ".", 12.5f, ThemeColors.textSecondary, 8));
        // A null negative listener just closes the dialog, leaving slider and tune as they were.
        Dialog dialog = builder.setView(group)
                .setPositiveButton("Next", new RangeInputListener(input, offset, slider, panel, module, unit, maxProgress,
                        tableValues, barRef, exactSteps, progress, valueView, initialProgress, tuneChanged, tuneValue,
                        shapeText, outOfRange, shaped, tune, xdf, handled, canKeepShape, keepShapeLayout, shapeNoteView,
                        shapeWarningRef, switchRef))
                .setNegativeButton("Cancel", null).show();
        // Focus and select-all let the first keystroke replace the old number; soft input mode 5
        // (SOFT_INPUT_STATE_ALWAYS_VISIBLE) brings up the keyboard, and getWindow can be null,
        // hence the check.
        input.requestFocus();
        input.selectAll();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(5);
        }
    }

    /**
     * Turns a step index into a slider value as min + progress × step, capped at max but not
     * floored at min. Example: min 0, step 0.5, max 3.2 gives 3.0 at index 6, and an index of 7
     * would give 3.5, capped to 3.2.
     */
    public static final double valueAt(ModSlider slider, int progress) {
        double min = slider.min;
        return Math.min(progress * slider.step + min, slider.max);
    }

    /**
     * Switches an on/off module through ModChecker first, then reports the resulting state: ON,
     * the tune's own values back when maps were replaced, BMW stock when the module restores
     * stock, or back to the file. It names the table_rescale case, where rounding can leave a cell
     * one step off.
     */
    public static final void toggleModule(ModuleDefinition module, DataSource tune, XdfFile xdf, boolean enabled,
            TuningModulesPanel panel, List replaced) {
        ModChecker.INSTANCE.setEnabled(module, tune, xdf, enabled);
        MainActivity mainActivity = panel.activity;
        String title = module.title;
        String state;
        if (enabled) {
            state = "ON";
        } else if (!replaced.isEmpty()) {
            state = "OFF (your tune's own values back)";
        } else if (ModChecker.restoresStock(module, tune)) {
            state = "OFF (BMW stock)";
        } else {
            // Only the module's edits that apply to this tune's software id are checked for a
            // rescaled table; the first match is enough.
            ArrayList patches = ModChecker.patchesFor(ModChecker.softwareId(tune), (List) module.edits);
            state = "OFF (back to how the file was)";
            for (int index = 0; index < patches.size(); index++) {
                if (((Cell) patches.get(index)).kind.equals("table_rescale")) {
                    state = "OFF (program back to stock, table scaled back: a cell can be one step off from before)";
                    break;
                }
            }
        }
        // After the message, tuneRefresher.execute runs before refresh so the cards are rebuilt
        // against the updated tune.
        mainActivity.showMessage(title + ": " + state);
        panel.tuneRefresher.execute();
        panel.refresh();
    }

    /**
     * Adds one small bold pill to a chip row, with a 6dp right margin between pills. Colours are
     * ARGB ints, for example -1 is opaque white.
     */
    public static final void addChip(TextFitLinearLayout chips, TuningModulesPanel panel, String text, int background,
            int textColor) {
        TextView textView = new TextView(panel.activity);
        textView.setText(text);
        textView.setTextSize(11.5f);
        textView.setTypeface(GaugeFonts.bold);
        textView.setTextColor(textColor);
        ViewFactory viewFactory = panel.viewFactory;
        textView.setPadding(viewFactory.dp(8), viewFactory.dp(2), viewFactory.dp(8), viewFactory.dp(2));
        textView.setBackground(ViewFactory.roundedBackground$default(viewFactory, background, 10, null, 12));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.rightMargin = viewFactory.dp(6);
        chips.addView(textView, layoutParams);
    }

    /**
     * Writes the chosen option's edits into the tune, shows the option label, then refreshes like
     * toggleModule.
     */
    public static final void applyChoice(ModChoice choice, DataSource tune, XdfFile xdf, TuningModulesPanel panel,
            ModuleDefinition module) {
        ModChecker.applyPatches((List) choice.edits, tune, xdf);
        panel.activity.showMessage(module.title + ": " + choice.label);
        panel.tuneRefresher.execute();
        panel.refresh();
    }

    /**
     * True when a module lists firmware MS43X001 but not MS430069. Such cards get an orange
     * outline and an "MS43X" chip.
     */
    public static boolean isMs43x(ModuleDefinition module) {
        return module.firmwares.contains("MS43X001") && !module.firmwares.contains("MS430069");
    }

    /**
     * Returns a warning text when the tune's value was changed and the new value moves away from
     * it in the slider's unsafe direction, otherwise null. It asks for a slider module with a
     * "safer" direction and a readable tune value; any missing piece gives null.
     */
    public static final String tuneConflictWarning(double value, DataSource tune, ModuleDefinition module,
            XdfFile xdf, boolean tuneChanged) {
        if (!tuneChanged) {
            return null;
        }
        ModChecker checker = ModChecker.INSTANCE;
        ModSlider slider = module.slider;
        if (slider == null || !module.type.equals("slider")) {
            return null;
        }
        String direction = slider.safer;
        if (direction == null) {
            return null;
        }
        Measurement2 range = checker.tuneValue(module, tune, xdf);
        if (range == null) {
            return null;
        }
        // The value to compare with is the single marker if there is one. Otherwise it is the low
        // end for "down" and the high end for any other direction, which is the edge closest to an
        // unsafe move.
        boolean down = direction.equals("down");
        Double single = range.marker;
        double tuneHas;
        if (single != null) {
            tuneHas = single;
        } else if (down) {
            tuneHas = range.low;
        } else {
            tuneHas = range.high;
        }
        // Example with safer "down": the tune has 6800, and 7000 > 6800 + 1e-6 is a conflict while
        // 6700 is not. The small tolerance stops rounding noise from warning.
        if (!(down ? value > tuneHas + 1e-06 : value < tuneHas - 1e-06)) {
            return null;
        }
        Cell primary = ModChecker.primaryPatch(module, tune);
        // The neutral point is 1.0 for a table_scale patch (multiplier) and 0.0 otherwise (offset
        // from stock). A tune past neutral on the safe side means the tuner moved it on purpose.
        double neutral = Objects.equals(primary != null ? primary.kind : null, "table_scale") ? 1.0 : 0.0;
        if (down ? tuneHas < neutral - 1e-06 : tuneHas > neutral + 1e-06) {
            Double stock = checker.stockValue(module, tune, xdf);
            // Rev limits lowered below a known stock value get an rpm-specific text; timing pulled
            // with no stock value gets a degree text using the negated offset, for example -2
            // becomes "2° less timing".
            if (stock != null && ModChecker.unit(module).equals("rpm") && down) {
                return "Your tune has a rev limit of " + checker.formatTuneValue(tuneHas, tune, module, xdf, false)
                        + " rpm, under BMW stock (" + ModChecker.formatNumber(stock)
                        + " rpm). Setting this raises it. Only do this if you know why the tuner lowered it.";
            }
            if (stock == null && w.o.A(ModChecker.unit(module), "\u00b0", false) && down) {
                return "Your tune has " + ModChecker.formatNumber(-tuneHas)
                        + "\u00b0 less timing than BMW stock. Setting this adds timing back. Only do this if you know why the tuner pulled it.";
            }
            return "Your tune is " + (down ? "lower" : "higher") + " than BMW stock here ("
                    + checker.formatTuneValue(tuneHas, tune, module, xdf, true) + "). Setting this moves it "
                    + (down ? "up" : "down") + ". Only do this if you know why the tuner changed it.";
        }
        // The tune sits on the unsafe side of neutral, so the value goes past what the tune
        // allows. The upward case passes the text through w.o.z with "less than".
        String message = "This is more than your tune has (" + checker.formatTuneValue(tuneHas, tune, module, xdf, true)
                + "). Only do this if you know your engine can take it.";
        if (down) {
            return message;
        }
        return w.o.z(message, "more than", "less than");
    }

    /**
     * Puts the bar back on the committed step progress.a and redraws its text and tint;
     * showConfirmDialog calls it when a step is unchanged or not allowed.
     */
    public static final void updateSliderView(q.n_2 barRef, q.m_2 progress, TextView valueView, int initialProgress,
            boolean tuneChanged, Double tuneValue, String shapeText, String unit, boolean outOfRange, boolean shaped,
            double offset, ModSlider slider, boolean exactSteps, ModuleDefinition module, DataSource tune,
            XdfFile xdf) {
        ((SeekBar) barRef.b).setProgress(progress.a);
        valueView.setText(describeValue(progress, initialProgress, tuneChanged, tuneValue, shapeText, unit, outOfRange,
                shaped, offset, slider, exactSteps));
        applyTint(valueView, barRef, module, tune, xdf, tuneChanged, valueAt(slider, progress.a));
    }

    /**
     * True when value is above the slider's dangerAbove limit by more than 1e-9. With
     * dangerOverOpened, a stock value above that limit raises the threshold to stock. Example:
     * limit 7000, stock 7200, so 7100 passes and 7300 is flagged.
     */
    public static final boolean exceedsSafeLimit(ModuleDefinition module, DataSource tune, XdfFile xdf, double value) {
        ModChecker checker = ModChecker.INSTANCE;
        ModSlider slider = module.slider;
        if (slider != null) {
            Double safeMax = slider.dangerAbove;
            if (safeMax != null) {
                double limit = safeMax;
                Double stock;
                if (slider.dangerOverOpened) {
                    // Stock is read from the constant named by defaultFrom and converted to
                    // display units. If that read gives nothing, the module's current value in the
                    // stock image is used instead.
                    Number raw = StockTuneChecker.INSTANCE.readConstant(tune, xdf, slider.defaultFrom);
                    if (raw != null) {
                        stock = slider.toDisplay(raw.doubleValue());
                    } else {
                        stock = checker.currentValue(module, ModChecker.stockImage(tune), xdf);
                    }
                } else {
                    stock = null;
                }
                if (value > Math.max(limit, stock != null ? stock.doubleValue() : limit) + 1e-09) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Formats a slider value for display. Steps of 1 or more skip all decimal handling. Smaller
     * steps get one decimal (step ≥ 0.1) or two; with exactSteps the search below may raise this
     * up to 3. Example, not exact: step 0.05 and value 1.234 give "1.23".
     */
    public static final String formatValue(boolean exactSteps, double value, double step) {
        if (step >= 1.0) {
            return String.valueOf(n.o.l(value));
        }
        int decimals = step >= 0.1 ? 1 : 2;
        if (!exactSteps) {
            return String.format("%." + decimals + "f", Arrays.copyOf(new Object[]{Double.valueOf(value)}, 1));
        }
        // Fewest decimals (up to 3) that show the step exactly, then trailing zeros trimmed.
        Iterator iterator = new t.d_2(decimals, 3, 1).iterator();
        Object places;
        double scaled;
        do {
            t.c_2 progression = (t.c_2) iterator;
            if (!progression.c) {
                places = null;
                break;
            }
            places = progression.next();
            scaled = Math.pow(10.0, ((Number) places).intValue()) * step;
        } while (!(Math.abs(scaled - Math.round(scaled)) < 1e-09));
        // If no count up to 3 shows the step exactly, 3 digits are used. Example: step 0.25 starts
        // at 1 decimal, 10 × 0.25 = 2.5 is not whole but 100 × 0.25 = 25 is, so 2 digits; 1.5
        // prints "1.50", then trims to "1.5".
        Integer found = (Integer) places;
        int digits = found != null ? found.intValue() : 3;
        String text;
        // Trimming stops at the base decimal count, so with step 0.25 "2.00" only shortens to
        // "2.0".
        for (text = String.format(Locale.US, "%." + digits + "f", Arrays.copyOf(new Object[]{Double.valueOf(value)}, 1));
                w.g_2.C(text, '.') && text.length() - w.g_2.J(text, '.', 0, 6) - 1 > decimals && w.g_2.F(text, '0');
                text = w.g_2.E(1, text)) {
        }
        return text;
    }

    /**
     * Describes what keeping the shape does: every cell shifts by the gap between the new value
     * and the shape reference. With no reference the gap is 0, so it reads "nothing moves".
     * Example: reference 10, value 12, step 0.5 gives "+2…" plus the unit.
     */
    public static final String keepShapeNote(ModuleDefinition module, DataSource tune, XdfFile xdf, ModSlider slider,
            String unit, boolean exactSteps, double value) {
        Double reference = ModChecker.INSTANCE.shapeReference(module, tune, xdf);
        double delta = value - (reference != null ? reference.doubleValue() : value);
        double abs = Math.abs(delta);
        double step = slider.step;
        // A gap under half a step counts as no change, matching the step grid the slider can
        // reach.
        String change = abs < step / 2 ? "no change"
                : (delta > 0.0 ? "+" : "-") + formatValue(exactSteps, Math.abs(delta), step) + " " + unit;
        if (Math.abs(delta) < step / 2) {
            return "Keeping your tune's shape: nothing moves.";
        }
        return "Keeping your tune's shape: every cell moves by " + change + ".";
    }

    /**
     * Keeping shape needs both: the module can keep shape, and its id is in keptShapeKeys. A
     * leftover id does nothing when canKeepShape is false.
     */
    public static final boolean isKeepingShape(boolean canKeepShape, TuningModulesPanel panel,
            ModuleDefinition module) {
        return canKeepShape && panel.keptShapeKeys.contains(module.id);
    }

    /**
     * Shows the plain formatted value with offset and unit, with no "your tune" wording, and
     * retints the bar for the same value.
     */
    public static final void updateValueText(TextView valueView, String unit, double offset, ModSlider slider,
            boolean exactSteps, q.n_2 barRef, ModuleDefinition module, DataSource tune, XdfFile xdf,
            boolean tuneChanged, double value) {
        valueView.setText(formatValue(exactSteps, offset + value, slider.step) + " " + unit);
        applyTint(valueView, barRef, module, tune, xdf, tuneChanged, value);
    }

    /**
     * At the starting step it describes what the tune has. A changed tune with no single value but
     * a shape range reads "your shape, <range>". Any other step shows the slider value plus offset
     * and unit.
     */
    public static final String describeValue(q.m_2 progress, int initialProgress, boolean tuneChanged,
            Double tuneValue, String shapeText, String unit, boolean outOfRange, boolean shaped, double offset,
            ModSlider slider, boolean exactSteps) {
        int current = progress.a;
        if (current == initialProgress) {
            if (tuneChanged && tuneValue == null && shapeText != null) {
                return "your shape, ".concat(shapeText);
            }
            return describeTarget(tuneValue, tuneChanged, unit, outOfRange, shaped, offset, slider, exactSteps);
        }
        return formatValue(exactSteps, valueAt(slider, current) + offset, slider.step) + " " + unit;
    }

    /**
     * Red when the value breaks the safe limit or clashes with the tune, otherwise accent blue.
     * Text, bar progress and thumb share the colour.
     */
    public static final void applyTint(TextView valueView, q.n_2 barRef, ModuleDefinition module, DataSource tune,
            XdfFile xdf, boolean tuneChanged, double value) {
        int color;
        if (!exceedsSafeLimit(module, tune, xdf, value)
                && tuneConflictWarning(value, tune, module, xdf, tuneChanged) == null) {
            color = ThemeColors.accentBlue;
        } else {
            color = ThemeColors.alertRed;
        }
        valueView.setTextColor(color);
        SeekBar bar = (SeekBar) barRef.b;
        // The bar may not be built yet.
        if (bar == null) {
            return;
        }
        bar.setProgressTintList(ColorStateList.valueOf(color));
        bar.setThumbTintList(ColorStateList.valueOf(color));
    }

    /**
     * Syncs the keep-shape area with the panel sets. The switch area shows only after the module
     * was touched, the note only while keeping shape, and the own-shape warning only while not
     * keeping it.
     */
    public static final void refreshKeepShape(LinearLayout keepShapeLayout, TuningModulesPanel panel,
            ModuleDefinition module, TextView shapeNoteView, q.n_2 shapeWarningRef, boolean canKeepShape,
            DataSource tune, XdfFile xdf, ModSlider slider, String unit, boolean exactSteps, double value) {
        boolean touched = panel.touchedKeys.contains(module.id);
        keepShapeLayout.setVisibility(touched ? 0 : 8);
        shapeNoteView.setVisibility(isKeepingShape(canKeepShape, panel, module) ? 0 : 8);
        if (isKeepingShape(canKeepShape, panel, module)) {
            shapeNoteView.setText(keepShapeNote(module, tune, xdf, slider, unit, exactSteps, value));
        }
        // The warning view exists only on cards that built a shape note; otherwise the holder is
        // empty.
        View warning = (TextView) shapeWarningRef.b;
        if (warning != null) {
            warning.setVisibility(!isKeepingShape(canKeepShape, panel, module) ? 0 : 8);
        }
    }

    /**
     * Text for the slider's starting position. A changed tune with no single value reads "Your
     * tune", and an unchanged tune with no value shows "-- unit". An unchanged value outside the
     * range or over uneven cells gets " (custom)".
     */
    public static final String describeTarget(Double tuneValue, boolean tuneChanged, String unit, boolean outOfRange,
            boolean shaped, double offset, ModSlider slider, boolean exactSteps) {
        if (tuneValue == null) {
            if (tuneChanged) {
                return "Your tune";
            }
            return "-- " + unit;
        }
        if (tuneChanged) {
            double shown = tuneValue + offset;
            String text = formatValue(exactSteps, shown, slider.step);
            // For a changed tune the formatted text is parsed back. If it doesn't equal value +
            // offset within 1e-9, a three-decimal form passed through w.g_2.h0 is shown instead,
            // so a tuned value between steps isn't shown as a step value.
            Double parsed = w.m_2.q(text);
            return (!(Math.abs((parsed != null ? parsed.doubleValue() : Double.NaN) - shown) < 1e-09)
                    ? w.g_2.h0(w.g_2.h0(String.format(Locale.US, "%.3f",
                    Arrays.copyOf(new Object[]{Double.valueOf(shown)}, 1)), '0'), '.') : text) + " " + unit;
        }
        return formatValue(exactSteps, tuneValue + offset, slider.step) + " " + unit
                + (!outOfRange && !shaped ? "" : " (custom)");
    }

    /**
     * Applies modsOpen to the container and the hint arrow, then chooses the header label.
     * Unsupported software wins over everything, then the open state, then whether a tune is
     * loaded, and last the module count.
     */
    public final void updateHeader() {
        this.modulesContainer.setVisibility(this.modsOpen ? 0 : 8);
        this.toggleHint.setText(this.modsOpen ? "Close \u25b4" : "Open \u25be");
        // A count is taken from StockTuneChecker when it has one ready; otherwise the
        // moduleCountLoader list size is used.
        Integer cached = (Integer) StockTuneChecker.whenReady(new PageTask2(this, 1));
        int count = cached != null ? cached.intValue() : ((List) this.moduleCountLoader.a()).size();
        String unsupported = this.unsupportedName();
        // Example: an MS41 image whose software is unsupported gives "No tuning modules for MS41
        // <id>", while an unsupported MS42 gives "🛠  MS42 <cal id> tuning modules are on the way".
        String label = unsupported != null && this.ms41Image() != null ? "No tuning modules for ".concat(unsupported)
                : unsupported != null ? "\ud83d\udee0  " + unsupported + " tuning modules are on the way"
                : this.modsOpen ? "Tuning modules"
                : this.currentTune() == null ? "Show tuning modules (no bin loaded)"
                : "Show " + count + " tuning modules";
        this.toggleLabel.setText(label);
    }

    /**
     * Returns a display name for a loaded tune whose software has no modules, or null when it is
     * supported or nothing is loaded. A live connection is checked first, then the active DME,
     * then the MS41 image, then the MSS54 image.
     */
    public final String unsupportedName() {
        TuneData2 connected = this.activity.connection;
        if (connected != null) {
            String connectedName;
            if (connected instanceof Ms42TuneFile) {
                Ms42TuneFile ms42 = (Ms42TuneFile) connected;
                // Only MS42 files not on firmware 0110C6 count as unsupported here; the
                // calibration id is appended and the result passed through w.g_2.e0.
                if (!ms42.isFirmware0110C6()) {
                    String version = ms42.calId;
                    connectedName = w.g_2.e0("MS42 ".concat(version == null ? "" : version)).toString();
                } else {
                    connectedName = null;
                }
            } else if (connected.firmware() == Firmware.UNKNOWN && w.o.A(connected.partNumber(), "ca4300", true)) {
                // For a connection with unknown firmware whose part number passes the "ca4300"
                // test, the name is the six characters from index 2.
                connectedName = connected.partNumber().substring(2, 8);
            } else {
                connectedName = null;
            }
            if (connectedName != null) {
                return connectedName;
            }
        }
        // The active DME counts only without a live connection, and only when ModChecker reports
        // "?" as its software id.
        Ms45Tune ms45 = this.activity.connection == null ? AppState.activeDme : null;
        if (ms45 != null) {
            if (!Objects.equals(ModChecker.softwareId(ms45), "?")) {
                ms45 = null;
            }
            if (ms45 != null) {
                Ms45Variant variant = ms45.variant;
                if (variant == Ms45Variant.UNKNOWN) {
                    return "MS45";
                }
                String label = variant.getLabel();
                // The software part comes from the stored software id via w.g_2.D and c0; when
                // that is empty the word "software" takes its place.
                String software = w.g_2.c0(5, w.g_2.D(7, ms45.softwareId));
                return label + " " + String.valueOf(software.length() == 0 ? "software" : software);
            }
        }
        Ms41Ecu ms41 = this.ms41Image();
        String ms41Name;
        if (ms41 != null) {
            if (!Objects.equals(ModChecker.softwareId(ms41), "?")) {
                ms41 = null;
            }
            ms41Name = ms41 != null ? "MS41 " + ms41.tuneId : null;
        } else {
            ms41Name = null;
        }
        // The MSS54 image is checked only when no MS41 name was found, and also needs the "?"
        // software id.
        if (ms41Name == null) {
            MssImage mss = this.mssImage();
            if (mss != null) {
                if (!Objects.equals(ModChecker.softwareId(mss), "?")) {
                    mss = null;
                }
                if (mss != null) {
                    return "MSS54 ".concat(mss.readId());
                }
            }
            return null;
        }
        return ms41Name;
    }

    /**
     * Builds one module card: title, chips, summary, then either a lock notice or the controls.
     * Type "slider" gets a value row, seek bar and notes, "choice" gets one row per option, and
     * any other type gets an on/off switch. Slider and choice cards end with an optional "Put
     * back" button.
     */
    public final LinearLayout buildModuleCard(ModuleDefinition module, String lockReason, DataSource tune,
            XdfFile xdf) {
        ViewFactory viewFactory = this.viewFactory;
        LinearLayout card = viewFactory.card();
        boolean ms43x = isMs43x(module);
        String type = module.type;
        if (ms43x) {
            card.setBackground(viewFactory.outlinedBackground(ThemeColors.surfaceAlt, 16, ThemeColors.primaryOrange, 2));
        }
        ViewGroup titleRow = viewFactory.row();
        titleRow.addView(viewFactory.label(module.title, 16.5f, ThemeColors.textPrimary, true),
                new LinearLayout.LayoutParams(0, -2, 1.0f));
        card.addView(titleRow);
        TextFitLinearLayout chips = viewFactory.row();
        if (ms43x) {
            addChip(chips, this, "MS43X", ThemeColors.primaryOrange, -1);
        }
        if (module.engine.equals("forced")) {
            addChip(chips, this, "Boosted cars", (ThemeColors.accentBlue & 16777215) | 1006632960, ThemeColors.textPrimary);
        }
        if (chips.getChildCount() > 0) {
            LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(-2, -2);
            chipParams.topMargin = viewFactory.dp(2);
            chipParams.bottomMargin = viewFactory.dp(2);
            card.addView(chips, chipParams);
        }
        card.addView(ViewFactory.label$default(viewFactory, module.summary, 13.0f, ThemeColors.textSecondary, 8));
        // A locked card shows its reason, is dimmed to 75% opacity and gets no controls at all.
        if (lockReason != null) {
            TextView lockView = viewFactory.label("\ud83d\udd12 ".concat(lockReason), 13.5f, ThemeColors.cautionAmber, true);
            lockView.setPadding(0, viewFactory.dp(4), 0, 0);
            card.addView(lockView);
            card.setAlpha(0.75f);
            return card;
        }
        ModChecker checker = ModChecker.INSTANCE;
        // Lists the module's tables this tune changed; ValueFormatter mode 10 turns each into text
        // for the comma list.
        List changed = checker.changedTables(module, tune, xdf);
        if (!changed.isEmpty()) {
            String names = e.q_2.K0(changed, ", ", null, null, new ValueFormatter(10), 30);
            TextView changedView = viewFactory.label("Your tune changed "
                    + (changed.size() == 1 ? "this table" : "these tables") + ": " + names, 13.0f, ThemeColors.cautionAmber, true);
            changedView.setPadding(0, viewFactory.dp(4), 0, 0);
            card.addView(changedView);
        }
        MainActivity mainActivity = this.activity;
        if (type.equals("slider")) {
            // Bounds come from ModChecker.sliderFor for this tune, while moduleSlider is the
            // module's own definition, used for targets and unit conversion.
            ModSlider slider = ModChecker.sliderFor(module, tune, xdf);
            ModSlider moduleSlider = module.slider;
            double max = slider.max;
            double min = slider.min;
            double step = slider.step;
            boolean unchanged = checker.changedTables(module, tune, xdf).isEmpty();
            boolean tuneChanged = !unchanged;
            // A tune value range is fetched only when the tune changed the module's tables;
            // shapeText is set only when that range has no single marker.
            Measurement2 range = !unchanged ? checker.tuneValue(module, tune, xdf) : null;
            String shapeText = null;
            if (!unchanged) {
                Measurement2 shape = checker.tuneValue(module, tune, xdf);
                if (shape != null && shape.marker == null && type.equals("slider")) {
                    shapeText = checker.formatTuneValue(shape.low, tune, module, xdf, false) + " to "
                            + checker.formatTuneValue(shape.high, tune, module, xdf, true);
                }
            }
            // Whether decimals are picked exactly (see formatValue) depends on the module id
            // passing the "ms41_" test.
            boolean exactSteps = w.o.A(module.id, "ms41_", false);
            Double stock = checker.stockValue(module, tune, xdf);
            // When a stock value is known, slider values are offsets shown as stock + offset in
            // the module's unit; otherwise they are shown as they are in the slider's own unit.
            double offset = stock != null ? stock : 0.0;
            String unit = offset == 0.0 ? slider.unit : ModChecker.unit(module);
            Double tuneValue = checker.currentValue(module, tune, xdf);
            // tableValues gathers the values the tune already holds across the slider's targets,
            // to judge whether they vary; it starts as e.z.a.
            List tableValues = e.z.a;
            if (moduleSlider != null) {
                List patches = moduleSlider.targets;
                boolean hasTableOffset = false;
                for (Object candidate : patches) {
                    if (ModChecker.isTableOffset((Cell) candidate)) {
                        hasTableOffset = true;
                        break;
                    }
                }
                // Table-offset sliders on a changed tune read each offset table with tableContext.
                // Single-valued tables add one value, others add their low and high ends.
                if (hasTableOffset && !checker.changedTables(module, tune, xdf).isEmpty()) {
                    // Offsets read from the tune's own tables.
                    TableContext context = checker.tableContext(module, tune, xdf);
                    if (context != null) {
                        ArrayList candidates = ModChecker.sliderPatchesFor(module, ModChecker.softwareId(tune));
                        ArrayList offsets = new ArrayList<>();
                        for (int index = 0; index < candidates.size(); index++) {
                            Cell patch = (Cell) candidates.get(index);
                            // Patches with an unlessOn setting are skipped, so tables governed by
                            // another module don't count.
                            if (ModChecker.isTableOffset(patch) && patch.unlessOn == null) {
                                offsets.add(patch);
                            }
                        }
                        ArrayList values = new ArrayList<>();
                        for (int index = 0; index < offsets.size(); index++) {
                            Cell patch = (Cell) offsets.get(index);
                            Object element = ModChecker.findElement(xdf, patch);
                            GridModel grid = element instanceof GridModel ? (GridModel) element : null;
                            Iterable found = e.z.a;
                            if (grid != null) {
                                d.b_2 table = checker.readTable(module, patch, grid, xdf, context);
                                if (table != null) {
                                    double[] cells = (double[]) table.a;
                                    if (cells != null) {
                                        Measurement2 cellRange = ModChecker.tableRange(module, patch, grid, tune, cells);
                                        if (cellRange != null) {
                                            Number single = cellRange.marker;
                                            if (single != null) {
                                                found = TuneUtil.singleList(single.doubleValue());
                                            } else {
                                                found = e.o.n0(new Double[]{cellRange.low, cellRange.high});
                                            }
                                        }
                                    }
                                }
                            }
                            e.w_2.x0(found, values);
                        }
                        tableValues = values;
                    }
                } else {
                    // Other sliders gather values by element type: constants, sampled offset
                    // tables, listed cells, or filled rows.
                    ArrayList collected = new ArrayList<>();
                    ArrayList sliderPatches = ModChecker.patchesFor(ModChecker.softwareId(tune), patches);
                    for (int index = 0; index < sliderPatches.size(); index++) {
                        Cell patch = (Cell) sliderPatches.get(index);
                        Object element = ModChecker.findElement(xdf, patch);
                        String kind = patch.kind;
                        if (element instanceof XdfConstant) {
                            Number number = ((XdfConstant) element).evaluate(tune);
                            if (number != null) {
                                // A constant's raw value minus its base offset is converted to
                                // display units, so it compares with slider values.
                                collected.add(Double.valueOf(moduleSlider.toDisplay(number.doubleValue()
                                        - ModChecker.baseOffset(tune, patch, xdf))));
                            }
                        } else if (element instanceof GridModel) {
                            if (ModChecker.isTableOffset(patch)) {
                                if (patch.unlessOn == null) {
                                    CurveData sample = checker.sampleTable(patch, (GridModel) element, tune,
                                            e.q_2.D0(e.q_2.S0(TuneUtil.singleList(ModChecker.patchValue(patch)),
                                                    ModChecker.stepValues(moduleSlider))), null);
                                    if (sample != null) {
                                        collected.add(Double.valueOf(sample.scale));
                                    }
                                }
                            } else if (patch.rows != null) {
                                ArrayList cells = ModChecker.cellValues(patch, (GridModel) element, tune);
                                if (cells != null) {
                                    e.w_2.x0(cells, collected);
                                }
                            } else if (kind.equals("table_fill") || kind.equals("table_set_rows")) {
                                ArrayList cells = ModChecker.tableCells(patch, (GridModel) element, tune);
                                if (cells != null) {
                                    e.w_2.x0(cells, collected);
                                }
                            }
                        }
                    }
                    // NaN entries are dropped so the max/min spread check below can't be poisoned
                    // by unreadable cells.
                    ArrayList valid = new ArrayList<>();
                    for (int index = 0; index < collected.size(); index++) {
                        Object entry = collected.get(index);
                        if (!Double.isNaN(((Number) entry).doubleValue())) {
                            valid.add(entry);
                        }
                    }
                    tableValues = valid;
                }
            }
            // Example: range 0 to 10 and a tune value of 12 is out of range; the 1e-9 tolerance
            // keeps a value of exactly 10 inside.
            boolean outOfRange = tuneValue != null && (tuneValue < min - 1e-09 || tuneValue > max + 1e-09);
            boolean shaped;
            // Uneven values count as shaped only for an unchanged tune, when the spread is at
            // least half a step. Example, step 0.5: values 1.0 to 1.2 are flat, 1.0 to 1.3 are
            // shaped.
            if (unchanged && !tableValues.isEmpty()) {
                Double highest = e.q_2.O0(tableValues);
                double top = highest;
                Double lowest = e.q_2.Q0(tableValues);
                shaped = top - lowest >= step / 2;
            } else {
                shaped = false;
            }
            boolean canKeepShape = ModChecker.INSTANCE.canKeepShape(module, tune, xdf);
            // The starting value is, in order, the current value, the middle of the tune's range,
            // the neutral point (1.0 for table_scale, else 0.0) for a changed tune, or min.
            double start;
            if (tuneValue != null) {
                start = tuneValue;
            } else if (range != null) {
                start = (range.low + range.high) / 2;
            } else if (!unchanged) {
                start = 0.0;
                for (Object candidate : slider.targets) {
                    if (((Cell) candidate).kind.equals("table_scale")) {
                        start = 1.0;
                        break;
                    }
                }
            } else {
                start = min;
            }
            double clamped = n.o.d(start, slider.min, slider.max);
            // Number of whole steps in the range; 1e-9 absorbs float error so 3.0 / 0.5 stays 6. A
            // max below min would give a negative count, so it is floored at 0.
            int maxProgress = (int) Math.floor((max - min) / step + 1e-09);
            if (maxProgress < 0) {
                maxProgress = 0;
            }
            // The start is clamped to the slider bounds, turned into a step index, and kept within
            // 0..maxProgress. Example: min 0, step 0.5, start 3.2 gives about 6.4 steps before
            // rounding.
            int initialProgress = n.o.f(n.o.l((clamped - min) / step), 0, maxProgress);
            // These holders are shared by every listener on this card: progress is the committed
            // step, handled blocks reentry, tracking goes to the commit and seek listeners, barRef
            // and the other refs are filled in later.
            q.m_2 progress = new q.m_2();
            progress.a = initialProgress;
            q.j_2 handled = new q.j_2();
            q.j_2 tracking = new q.j_2();
            ViewGroup valueRow = viewFactory.row();
            TextView valueView = ViewFactory.label$default(viewFactory, "", 22.0f, ThemeColors.accentBlue, 8);
            valueView.setTypeface(GaugeFonts.display);
            valueRow.addView(valueView, new LinearLayout.LayoutParams(0, -2, 1.0f));
            q.n_2 barRef = new q.n_2();
            LinearLayout keepShapeLayout = viewFactory.column(0, 0);
            keepShapeLayout.setVisibility(8);
            TextView shapeNoteView = viewFactory.label("", 12.5f, ThemeColors.cautionAmber, true);
            q.n_2 switchRef = new q.n_2();
            q.n_2 shapeWarningRef = new q.n_2();
            // Range labels use stock + bound, so for an offset slider they show absolute values.
            double low = min + offset;
            String lowText = formatValue(exactSteps, low, step);
            double high = max + offset;
            String rangeText = lowText + " \u2013 " + formatValue(exactSteps, high, step) + " " + unit;
            // ProgressApplier gets the full slider state and is passed to the seek-bar listener
            // below.
            ProgressApplier commit = new ProgressApplier(tracking, handled, barRef, progress, this, module, tune, xdf,
                    canKeepShape, unit, valueView, initialProgress, tuneChanged, tuneValue, shapeText, outOfRange,
                    shaped, offset, slider, exactSteps, keepShapeLayout, shapeNoteView, shapeWarningRef, switchRef);
            // The Type button and a tap on the value text get listener objects built from the same
            // arguments as showEntryDialog.
            View typeButton = viewFactory.textButton("\u270e Type", ThemeColors.accentBlue,
                    new DeferredRedrawAction(handled, this, unit, slider, barRef, module, offset, exactSteps,
                            rangeText, maxProgress, tableValues, progress, valueView, initialProgress, tuneChanged,
                            tuneValue, shapeText, outOfRange, shaped, tune, xdf, canKeepShape, keepShapeLayout,
                            shapeNoteView, shapeWarningRef, switchRef));
            int buttonHeight = viewFactory.dp(40);
            typeButton.setLayoutParams(new LinearLayout.LayoutParams(-2, buttonHeight));
            typeButton.setPadding(viewFactory.dp(14), 0, viewFactory.dp(14), 0);
            valueRow.addView(typeButton);
            valueView.setOnClickListener(new ActionClickListener(handled, this, unit, slider, barRef, module, offset,
                    exactSteps, rangeText, maxProgress, tableValues, progress, valueView, initialProgress, tuneChanged,
                    tuneValue, shapeText, outOfRange, shaped, tune, xdf, canKeepShape, keepShapeLayout, shapeNoteView,
                    shapeWarningRef, switchRef));
            valueView.setText(describeTarget(tuneValue, tuneChanged, unit, outOfRange, shaped, offset, slider, exactSteps));
            card.addView(valueRow, viewFactory.marginParams(4));
            // Notes for a changed tune: a single value past the module's limits says which bound
            // applies, and a shaped tune says setting flattens it. An unchanged tune instead gets
            // the out-of-range or uneven-cells note.
            if (!unchanged) {
                String note = null;
                if (type.equals("slider") && moduleSlider != null) {
                    Measurement2 current = checker.tuneValue(module, tune, xdf);
                    if (current != null) {
                        Double single = current.marker;
                        if (single != null) {
                            double value = single;
                            ModSlider limits = ModChecker.sliderFor(module, tune, xdf);
                            double lowest = limits.min;
                            boolean below = value < lowest - 1e-09;
                            double limit = limits.max;
                            boolean above = value > limit + 1e-09;
                            if (above || below) {
                                // limit starts as max and becomes min when the value is only below
                                // the range, so the message names the bound actually crossed.
                                if (!above) {
                                    limit = lowest;
                                }
                                if (!below) {
                                    note = "Your tune has " + checker.formatTuneValue(value, tune, module, xdf, true)
                                            + ", past this module's limit ("
                                            + checker.formatTuneValue(limit, tune, module, xdf, true)
                                            + "). Moving the slider sets it inside the limit.";
                                } else {
                                    String base;
                                    if (checker.stockValue(module, tune, xdf) == null
                                            && w.o.A(ModChecker.unit(module), "\u00b0", false)) {
                                        base = "Your tune has " + ModChecker.formatNumber(-value)
                                                + "\u00b0 less timing than BMW stock (below this module's range).";
                                    } else {
                                        base = "Your tune has " + checker.formatTuneValue(value, tune, module, xdf, true)
                                                + ", below this module's range ("
                                                + checker.formatTuneValue(limit, tune, module, xdf, true) + ").";
                                    }
                                    note = base + " Moving the slider sets it inside the range.";
                                }
                            }
                        } else {
                            note = "Your tune has its own shape here ("
                                    + checker.formatTuneValue(current.low, tune, module, xdf, false) + " to "
                                    + checker.formatTuneValue(current.high, tune, module, xdf, true)
                                    + "). Setting the slider makes it one flat offset from BMW stock.";
                        }
                    }
                }
                if (note != null) {
                    card.addView(viewFactory.label(note, 12.5f, ThemeColors.cautionAmber, true));
                }
            } else if (tuneValue != null && outOfRange) {
                card.addView(viewFactory.label("Your tune has " + formatValue(exactSteps, tuneValue.doubleValue() + offset, step)
                        + " " + unit + ", outside this slider's range (" + rangeText
                        + "). The slider sits at the nearest end; moving it replaces your value.", 12.5f,
                        ThemeColors.cautionAmber, true));
            } else if (shaped) {
                Collection replaced = ModChecker.replacedMaps(module, tune, xdf);
                Double lowest = e.q_2.Q0(tableValues);
                double lowValue = lowest != null ? lowest : 0.0;
                Double highest = e.q_2.O0(tableValues);
                double highValue = highest != null ? highest : 0.0;
                d.e_2 stats = ModChecker.shapeStats(module, tune, xdf);
                String note;
                if (!replaced.isEmpty()) {
                    // When whole maps would be replaced, shapeStats gives the range and cell count
                    // if available; otherwise the collected tableValues stand in.
                    String from = formatValue(exactSteps, (stats != null ? ((Number) stats.a).doubleValue() : lowValue) + offset, step);
                    String to = formatValue(exactSteps, (stats != null ? ((Number) stats.b).doubleValue() : highValue) + offset, step);
                    int cells = stats != null ? ((Number) stats.c).intValue() : tableValues.size();
                    note = "Your tune has a shaped map here (" + from + " \u2013 " + to + " " + unit + " across "
                            + cells + " cells). Setting the slider makes it one flat value.";
                } else {
                    note = "Your tune has different values here (" + formatValue(exactSteps, lowValue + offset, step)
                            + " \u2013 " + formatValue(exactSteps, highValue + offset, step) + " " + unit
                            + "). Setting the slider makes them all the same.";
                }
                TextView noteView = viewFactory.label(note, 12.5f, ThemeColors.cautionAmber, true);
                card.addView(noteView);
                // Stored so refreshKeepShape can hide this warning while the tune's shape is being
                // kept.
                shapeWarningRef.b = noteView;
            }
            if (canKeepShape) {
                boolean keeping = isKeepingShape(canKeepShape, this, module);
                Switch keepSwitch = viewFactory.switchView(ThemeColors.accentBlue, "Keep my tune's shape", keeping);
                keepSwitch.setContentDescription("keep_shape");
                keepSwitch.setOnCheckedChangeListener(new ChannelToggleListener(this, module, barRef, slider,
                        keepShapeLayout, shapeNoteView, shapeWarningRef, canKeepShape, tune, xdf, unit, exactSteps));
                switchRef.b = keepSwitch;
                keepShapeLayout.addView(keepSwitch);
                keepShapeLayout.addView(shapeNoteView);
                card.addView(keepShapeLayout, viewFactory.marginParams(2));
                // Run once at build time with the starting value so visibility matches the panel
                // sets, and before the bar exists, which is why applyTint tolerates a null bar.
                refreshKeepShape(keepShapeLayout, this, module, shapeNoteView, shapeWarningRef, canKeepShape, tune, xdf,
                        slider, unit, exactSteps, valueAt(slider, initialProgress));
            }
            SeekBar bar = new SeekBar(mainActivity);
            bar.setMax(maxProgress);
            bar.setProgress(initialProgress);
            bar.setProgressTintList(ColorStateList.valueOf(ThemeColors.accentBlue));
            bar.setThumbTintList(ColorStateList.valueOf(ThemeColors.accentBlue));
            bar.setOnSeekBarChangeListener(new CompareSeekBarListener(handled, canKeepShape, this, module, tracking,
                    commit, slider, valueView, unit, offset, exactSteps, barRef, tune, xdf, tuneChanged,
                    keepShapeLayout, shapeNoteView, shapeWarningRef, progress, initialProgress, tuneValue, shapeText,
                    outOfRange, shaped, switchRef));
            // The holder is filled before applyTint and before any listener can fire, so later
            // updates reach this bar.
            barRef.b = bar;
            card.addView((SeekBar) barRef.b, viewFactory.marginParams(2));
            applyTint(valueView, barRef, module, tune, xdf, tuneChanged, valueAt(slider, initialProgress));
            ViewGroup scaleRow = viewFactory.row();
            scaleRow.addView(ViewFactory.label$default(viewFactory, String.valueOf(formatValue(exactSteps, low, step)),
                    11.5f, ThemeColors.textSecondary, 8), new LinearLayout.LayoutParams(0, -2, 1.0f));
            TextView highView = ViewFactory.label$default(viewFactory, formatValue(exactSteps, high, step) + " " + unit,
                    11.5f, ThemeColors.textSecondary, 8);
            // 8388613 is Gravity.END, so the high label sits at the right end, under the bar's
            // end.
            highView.setGravity(8388613);
            scaleRow.addView(highView);
            card.addView(scaleRow);
            addPutBack(card, module, tune, xdf);
            return card;
        }
        if (type.equals("choice")) {
            // A negative selected index means no option matches the tune; every row is then
            // unselected and the custom-values note is added.
            int selected = ModChecker.selectedChoice(module, tune, xdf);
            Iterator iterator = ((Iterable) module.choices).iterator();
            int index = 0;
            while (iterator.hasNext()) {
                ModChoice choice = (ModChoice) iterator.next();
                boolean chosen = index == selected;
                TextFitLinearLayout option = viewFactory.row();
                option.setPadding(viewFactory.dp(14), viewFactory.dp(11), viewFactory.dp(12), viewFactory.dp(11));
                ColorStateList ripple = ColorStateList.valueOf((ThemeColors.accentBlue & 16777215) | 1006632960);
                GradientDrawable drawable;
                if (chosen) {
                    drawable = ViewFactory.roundedBackground$default(viewFactory, ThemeColors.accentBlue, 14, null, 12);
                } else {
                    drawable = ViewFactory.roundedBackground$default(viewFactory,
                            (ThemeColors.textPrimary & 16777215) | ((ThemeColors.darkMode ? 18 : 12) << 24), 14, null, 12);
                }
                option.setBackground(new RippleDrawable(ripple, drawable, null));
                option.setClickable(true);
                // ProfileClickListener gets whether this row is chosen, the previously selected
                // index, and what it needs to apply the option.
                option.setOnClickListener(new ProfileClickListener(chosen, choice, selected, module, this, tune, xdf));
                TextView optionText = new TextView(mainActivity);
                optionText.setText(choice.label);
                optionText.setTextSize(15.0f);
                optionText.setTypeface(chosen ? GaugeFonts.bold : GaugeFonts.regular);
                // -1 is opaque white text on the filled accent background of the chosen row.
                optionText.setTextColor(chosen ? -1 : ThemeColors.textPrimary);
                option.addView(optionText, new LinearLayout.LayoutParams(0, -2, 1.0f));
                if (chosen) {
                    TextView checkMark = new TextView(mainActivity);
                    checkMark.setText("\u2713");
                    checkMark.setTextSize(18.0f);
                    checkMark.setTypeface(GaugeFonts.bold);
                    checkMark.setTextColor(-1);
                    option.addView(checkMark);
                }
                card.addView(option, viewFactory.marginParams(6));
                index++;
            }
            if (selected < 0) {
                String customText = module.customText;
                TextView customView = viewFactory.label(customText == null ? "Your tune has its own values here." : customText,
                        12.5f, ThemeColors.cautionAmber, true);
                customView.setPadding(0, viewFactory.dp(6), 0, 0);
                card.addView(customView);
            }
            // With leaveCustomFree, when the stock image also matches no option, the card ends
            // without a "Put back" button.
            if (module.leaveCustomFree) {
                if (ModChecker.selectedChoice(module, StockTuneChecker.stockOf(tune), xdf) < 0) {
                    return card;
                }
            }
            addPutBack(card, module, tune, xdf);
            return card;
        }
        // On/off module: checked when ON or ALREADY, and disabled when ALREADY, so the tune's own
        // built-in setting can't be switched off here.
        ModState state = checker.state(module, tune, xdf);
        Switch toggle = new Switch(mainActivity);
        toggle.setChecked(state == ModState.ON || state == ModState.ALREADY);
        toggle.setEnabled(state != ModState.ALREADY);
        // Each pair of arrays maps the checked state first, then the empty default state, to a
        // colour; the checked track is the accent RGB with alpha 0x78.
        int[][] thumbStates = {{android.R.attr.state_checked}, new int[0]};
        int[] thumbColors = {ThemeColors.accentBlue, ThemeColors.darkMode ? ThemeColors.textSecondary : -1};
        toggle.setThumbTintList(new ColorStateList(thumbStates, thumbColors));
        int[][] trackStates = {{android.R.attr.state_checked}, new int[0]};
        int[] trackColors = {(ThemeColors.accentBlue & 16777215) | 0x78000000, ThemeColors.borderColor};
        toggle.setTrackTintList(new ColorStateList(trackStates, trackColors));
        titleRow.addView(toggle);
        switch (state) {
            case ALREADY:
                card.addView(viewFactory.label("\u2714 Already on in this tune", 13.5f, ThemeColors.okGreen, true));
                break;
            case CUSTOM:
                card.addView(viewFactory.label("Your tune has custom values here. Switching on sets the module's values.",
                        12.5f, ThemeColors.cautionAmber, true));
                break;
            default:
                break;
        }
        // Collects other module ids named in unlessOn by this module's edits, keeps each id once,
        // then keeps those switched on in the tune. Their titles, if any, go into a note.
        ArrayList sharedIds = new ArrayList<>();
        Iterator patchIterator = ((Iterable) module.edits).iterator();
        while (patchIterator.hasNext()) {
            String sharedId = ((Cell) patchIterator.next()).unlessOn;
            if (sharedId != null) {
                sharedIds.add(sharedId);
            }
        }
        Iterable distinctIds = e.q_2.D0(sharedIds);
        ArrayList activeIds = new ArrayList<>();
        for (Object id : distinctIds) {
            if (ModChecker.INSTANCE.isModuleOn(tune, xdf, (String) id)) {
                activeIds.add(id);
            }
        }
        ArrayList titles = new ArrayList<>();
        for (int index = 0; index < activeIds.size(); index++) {
            String id = (String) activeIds.get(index);
            ModuleDefinition other = (ModuleDefinition) ModChecker.modulesById.get(id);
            String otherTitle = other != null ? other.title : null;
            if (otherTitle != null) {
                titles.add(otherTitle);
            }
        }
        if (titles.isEmpty()) {
            titles = null;
        }
        if (titles != null) {
            card.addView(ViewFactory.label$default(viewFactory, "Shares a setting with "
                    + e.q_2.K0(titles, null, null, null, new ValueFormatter(11), 31)
                    + ", which is on: that one decides it.", 12.5f, ThemeColors.textSecondary, 8));
        }
        // The listener also gets the list of changed tables computed near the top of this method.
        toggle.setOnCheckedChangeListener(new ToggleListener(this, module, tune, xdf, changed));
        return card;
    }

    /**
     * The loaded image is offered only with no live connection and no active DME, and only when
     * its variant is "MSS54".
     */
    public final MssImage mssImage() {
        if (this.activity.connection == null && AppState.activeDme == null) {
            MssImage image = TuneUtil.loadedTune;
            if (image != null && Objects.equals(image.variant, "MSS54")) {
                return image;
            }
        }
        return null;
    }

    /**
     * The last MS41 read counts only while there is neither a live connection nor an active DME.
     */
    public final Ms41Ecu ms41Image() {
        if (this.activity.connection == null && AppState.activeDme == null) {
            return AppState.currentRead;
        }
        return null;
    }

    /**
     * Picks the tune that modules act on, in fixed priority: live connection, active DME, last
     * MS41 read, then the MSS54 image. It returns null when none exist.
     */
    public final DataSource currentTune() {
        TuneData2 connected = this.activity.connection;
        if (connected != null) {
            return connected;
        }
        Ms45Tune ms45 = AppState.activeDme;
        if (ms45 != null) {
            return ms45;
        }
        Ms41Ecu ms41 = AppState.currentRead;
        if (ms41 != null) {
            return ms41;
        }
        return this.mssImage();
    }

    /**
     * Unregistered users may turn on only FREE_MODULE_IDS; any other module brings up the register
     * prompt and returns false.
     */
    public final boolean checkRegistered(ModuleDefinition moduleDefinition) {
        if (!this.activity.isRegistered() && !FREE_MODULE_IDS.contains(moduleDefinition.id)) {
            this.activity.showRegisterPrompt();
            return false;
        }
        return true;
    }

    // Moving back toward the file's own value needs no registration key.
    public final boolean canSetValue(ModuleDefinition moduleDefinition, DataSource dataSource, XdfFile xdfFile,
            double value) {
        // Finds the value the file starts from: the patch value of a table-offset target titled
        // defaultFrom, or the constant of that title read from the tune. Example with base 0:
        // current 4 lets 2 through free, but 5 or -1 need registration.
        ModChecker checker = ModChecker.INSTANCE;
        ModSlider slider = moduleDefinition.slider;
        Double base = null;
        if (slider != null) {
            String constantId = slider.defaultFrom;
            Cell match = null;
            for (Object candidate : slider.targets) {
                Cell patch = (Cell) candidate;
                if (patch.title.equals(constantId) && ModChecker.isTableOffset(patch)) {
                    match = patch;
                    break;
                }
            }
            if (match != null) {
                base = ModChecker.patchValue(match);
            } else {
                ArrayList constants = xdfFile.constants;
                for (int index = 0; index < constants.size(); index++) {
                    if (((XdfConstant) constants.get(index)).title.equals(constantId)) {
                        Number number = StockTuneChecker.INSTANCE.readConstant(dataSource, xdfFile, constantId);
                        if (number != null) {
                            base = slider.toDisplay(number.doubleValue());
                        }
                        break;
                    }
                }
            }
        }
        if (base != null) {
            double baseValue = base;
            double delta = value - baseValue;
            if (Math.abs(delta) < 1e-09) {
                return true;
            }
            Double current = checker.currentValue(moduleDefinition, dataSource, xdfFile);
            if (current != null) {
                double currentDelta = current - baseValue;
                // Free when the move goes the same way from base as the current value but less
                // far; a same-sign product and a smaller size mean the new value is closer to
                // base.
                if (delta * currentDelta >= 0.0 && Math.abs(delta) < Math.abs(currentDelta) - 1e-09) {
                    return true;
                }
            }
        }
        return this.checkRegistered(moduleDefinition);
    }

    /**
     * Adds one "Put back" button if any of the module's applicable patches differs between the
     * tune and its baseline. The baseline falls back to the stock image. The loop returns after
     * the first difference, so at most one button is added.
     */
    public final void addPutBack(LinearLayout card, ModuleDefinition module, DataSource tune, XdfFile xdf) {
        ModChecker checker = ModChecker.INSTANCE;
        String type = module.type;
        Object patches;
        // Sliders compare their targets, choices compare the edits of every option together, and
        // other modules compare their edit list.
        if (type.equals("slider")) {
            ModSlider slider = module.slider;
            patches = slider != null ? slider.targets : e.z.a;
        } else if (type.equals("choice")) {
            ArrayList all = new ArrayList<>();
            Iterator iterator = ((Iterable) module.choices).iterator();
            while (iterator.hasNext()) {
                e.w_2.x0((Iterable) ((ModChoice) iterator.next()).edits, all);
            }
            patches = all;
        } else {
            patches = module.edits;
        }
        DataSource baseline = checker.baseline(module, tune, xdf);
        if (baseline == null) {
            baseline = ModChecker.stockImage(tune);
        }
        ArrayList applicable = ModChecker.patchesFor(ModChecker.softwareId(tune), (List) patches);
        for (int index = 0; index < applicable.size(); index++) {
            Cell patch = (Cell) applicable.get(index);
            Object element = ModChecker.findElement(xdf, patch);
            if (element instanceof XdfConstant) {
                XdfConstant constant = (XdfConstant) element;
                Double now = constant.evaluate(tune);
                Double before = constant.evaluate(baseline);
                // Two missing values count as equal; one missing and one present count as
                // different.
                if (now == null ? before == null : before != null && now.doubleValue() == before.doubleValue()) {
                    continue;
                }
            } else if (element instanceof XdfFlag) {
                XdfFlag flag = (XdfFlag) element;
                if (Objects.equals(flag.read(tune), flag.read(baseline))) {
                    continue;
                }
            } else if (element instanceof XdfPatch) {
                // Byte patches compare the tune and baseline byte by byte over the patch length
                // from the resolved address; an unresolved address counts as unchanged.
                XdfPatch bytePatch = (XdfPatch) element;
                Number address = ModChecker.resolveAddress(tune, bytePatch.address);
                boolean differs = false;
                if (address != null) {
                    int start = address.intValue();
                    int length = bytePatch.bytes.length;
                    for (int position = 0; position < length; position++) {
                        byte[] current = tune.bytes();
                        int at = start + position;
                        if (current[at] != baseline.bytes()[at]) {
                            differs = true;
                            break;
                        }
                    }
                }
                if (!differs) {
                    continue;
                }
            } else {
                // Elements of any other type are skipped; tables that can't be read on either side
                // count as unchanged.
                if (!(element instanceof GridModel)) {
                    continue;
                }
                GridModel grid = (GridModel) element;
                ArrayList now = ModChecker.tableCells(patch, grid, tune);
                ArrayList before = ModChecker.tableCells(patch, grid, baseline);
                if (now == null || before == null || now.equals(before)) {
                    continue;
                }
            }
            int color = ThemeColors.textSecondary;
            DialogActionTask action = new DialogActionTask(this, module, tune, xdf, 13);
            ViewFactory viewFactory = this.viewFactory;
            View putBack = viewFactory.textButton("\u21b6  Put back (as the file was when opened)", color, action);
            putBack.setLayoutParams(viewFactory.marginParams(8));
            card.addView(putBack);
            return;
        }
    }

    /**
     * While closed, only marks needsRefresh and updates the header. When open with a tune and
     * definition loaded, a stock-keyed tune with no cached summary gets it built on a "tunebase"
     * thread. The rest goes through StockTuneChecker.whenReady with PageTask2 index 7.
     */
    public final void refresh() {
        if (!this.modsOpen) {
            this.needsRefresh = true;
            this.updateHeader();
            return;
        }
        DataSource tune = this.currentTune();
        XdfFile xdf = this.activity.transport;
        if (tune != null && xdf != null) {
            if (StockTuneChecker.stockKey(tune) != null && StockTuneChecker.cachedSummary(tune, xdf) == null) {
                MultiLambda onSummary = new MultiLambda(this, tune, xdf, 12);
                TuneSummary summary = StockTuneChecker.cachedSummary(tune, xdf);
                if (summary != null) {
                    onSummary.invoke(summary);
                } else {
                    new Thread(new UiTask(onSummary, tune, xdf, 7), "tunebase").start();
                }
            }
        }
        StockTuneChecker.whenReady(new PageTask2(this, 7));
    }

    /**
     * Stores the new state in preferences and refreshes first if an update waited while closed, so
     * the cards are current before updateHeader shows the container. Closing also posts
     * PageTextRunnable kind 3 to the toggle row.
     */
    public final void setOpen(boolean open) {
        this.modsOpen = open;
        this.activity.getPrefs().edit().putBoolean("modsOpen", open).apply();
        if (open && this.needsRefresh) {
            this.refresh();
        }
        this.updateHeader();
        if (!open) {
            PageTextRunnable pageTextRunnable = new PageTextRunnable(3, this);
            this.toggleRow.post(pageTextRunnable);
        }
    }
}
