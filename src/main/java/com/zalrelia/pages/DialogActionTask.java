/*
 * Runs one of many small UI actions when a() is called, the action being picked by the integer
 * kind, and every branch returns kotlin.Unit.INSTANCE. The constructors store up to four arguments
 * in untyped fields, and a() casts them back to the types its branch expects, so the kind and the
 * slot each argument lands in must agree or a ClassCastException follows at run time. Branches
 * start background work from the diagnostics page, show freeze-frame and confirmation dialogs,
 * save graph formulas, reorder gauges, toggle cluster preferences, rebuild swap sections and
 * switch the ECU load sensor.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tasks.DialogClickHandler;
import app.tasks.TextHelper;
import app.tasks.UiTask;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DataSource;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Sheet;
import com.zalrelia.core.Fault;
import com.zalrelia.core.FormulaBinding;
import com.zalrelia.core.Freeze;
import com.zalrelia.core.MathDef;
import com.zalrelia.core.ModuleDefinition;
import com.zalrelia.core.Ms45LoadRulesKt;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.Ms45vCal;
import com.zalrelia.core.ParamSpec;
import com.zalrelia.core.Skin;
import com.zalrelia.core.Swaps;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.core.XdfFile;
import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The four argument fields are Object so that one class can serve every branch; which type each
 * holds depends entirely on kind.
 */
public final class DialogActionTask implements p.a_2 {
    /**
     * Selects the branch of a(); it is final, so a task performs the same action every time it
     * runs.
     */
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Object fourthArg;

    /**
     * Fixes kind at 17, which has no case of its own and so runs the default branch, the
     * load-sensor switch; arguments are stored in the order given.
     */
    public DialogActionTask(Ms45vCal.Load firstArg, Ms45vCal.Load secondArg, FileLoader thirdArg, Ms45Tune fourthArg) {
        this.kind = 17;
        List allowedLoads = Ms45LoadRulesKt.ALLOWED_LOADS;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    /**
     * Fixes kind at 10, the branch that sets skin_e46_color to system and rebuilds the cluster
     * settings.
     */
    public DialogActionTask(MainScreen firstArg, Skin skin, LinearLayout secondArg, p.a_2 thirdArg, ClusterView fourthArg) {
        this.kind = 10;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    /**
     * Parameters are named after the field they fill, so the fourth argument goes into firstArg
     * and the first into secondArg; cases 14 to 16 read the fields in that layout.
     */
    public DialogActionTask(SwapsDialog secondArg, Enum thirdArg, LinearLayout fourthArg, q.n_2 firstArg, int n) {
        this.kind = n;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    /**
     * Stores the arguments in the order given, under any kind n.
     */
    public DialogActionTask(Object firstArg, Object secondArg, Object thirdArg, Object fourthArg, int n) {
        this.kind = n;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    /**
     * Rotates its arguments: the first goes to secondArg, the second to thirdArg and the third, a
     * q.n_2, to firstArg. Java picks this overload over the all-Object one whenever the third
     * argument's static type is q.n_2, so a call written as (a, b, ref, d, n) reads ref back from
     * firstArg.
     */
    public DialogActionTask(Object firstArg, Object secondArg, q.n_2 thirdArg, Object fourthArg, int n) {
        this.kind = n;
        this.secondArg = firstArg;
        this.thirdArg = secondArg;
        this.firstArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    /**
     * Swaps the first two arguments: the first goes to secondArg and the q.n_2 to firstArg, while
     * the third and fourth keep their places.
     */
    public DialogActionTask(Object firstArg, q.n_2 secondArg, KeyEvent.Callback thirdArg, Object fourthArg, int n) {
        this.kind = n;
        this.secondArg = firstArg;
        this.firstArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    /**
     * Dispatches on kind; a kind with no case, including 17, falls to the default branch, which
     * casts all four fields as the load-sensor switch expects.
     */
    @Override
    public final Object a() {
        int mode = this.kind;
        // noId and largestId serve only case 6, as the fallback and the running maximum of saved
        // math ids.
        int noId = 0;
        Integer largestId = null;
        switch (mode) {
            case 0: {
                q.n_2 firstArg = (q.n_2) this.firstArg;
                MapEditor$Stat secondArg = (MapEditor$Stat) this.secondArg;
                TextFitLinearLayout thirdArg = (TextFitLinearLayout) this.thirdArg;
                MapEditor fourthArg = (MapEditor) this.fourthArg;
                // The stat is stored into firstArg's b field before the call so that applyStat
                // receives firstArg already carrying it.
                firstArg.b = secondArg;
                MapEditor.applyStat(thirdArg, fourthArg, firstArg);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                DiagnosticsPage page = (DiagnosticsPage) this.firstArg;
                p.l_2 onDone = (p.l_2) this.secondArg;
                p.a_2 onStartup = (p.a_2) this.thirdArg;
                p.l_2 fourthArg2 = (p.l_2) this.fourthArg;
                // When MainActivity.busy is set, the failure goes to onDone as an IOException, and
                // no thread is started and the dashboard is left unchanged.
                if (MainActivity.busy) {
                    onDone.b(new IOException("Busy. Wait for the current read/flash to finish."));
                    return kotlin.Unit.INSTANCE;
                }
                // The flag is raised here, on the calling thread and before the worker starts, so
                // a second request made meanwhile is refused by the check above; this branch does
                // not clear it.
                MainActivity.busy = true;
                // Stop the dashboard if it is running and note that it was
                MainScreen dashboard = page.activity.getDashboardPage();
                boolean resume;
                if (!dashboard.running) {
                    resume = false;
                } else {
                    dashboard.resumeAfterBusy = true;
                    dashboard.running = false;
                    dashboard.stop();
                    resume = true;
                }
                // One new q.j_2 instance is passed to both ViewTask and AsyncTask, so both hold
                // the same object; resume passes on whether the dashboard was stopped here.
                q.j_2 holder = new q.j_2();
                ViewTask runTask = new ViewTask(page, resume, holder, onStartup, 0);
                // AsyncTask runs on a new thread, so a() returns before that work finishes.
                new Thread(new AsyncTask(page, onDone, runTask, holder, fourthArg2, 0)).start();
                return kotlin.Unit.INSTANCE;
            }
            // Same busy guard and dashboard stop as case 1, but the thirdArg field here holds a
            // DialogOptions passed to CableWaiter, and PageTask3 gets only the resume flag.
            case 2: {
                DiagnosticsPage page = (DiagnosticsPage) this.firstArg;
                p.l_2 onDone2 = (p.l_2) this.secondArg;
                DialogOptions secondArg = (DialogOptions) this.thirdArg;
                p.l_2 fourthArg3 = (p.l_2) this.fourthArg;
                if (MainActivity.busy) {
                    onDone2.b(new IOException("Busy. Wait for the current read/flash to finish."));
                    return kotlin.Unit.INSTANCE;
                }
                MainActivity.busy = true;
                // Stop the dashboard if it is running and note that it was
                MainScreen dashboard = page.activity.getDashboardPage();
                boolean resume;
                if (!dashboard.running) {
                    resume = false;
                } else {
                    dashboard.resumeAfterBusy = true;
                    dashboard.running = false;
                    dashboard.stop();
                    resume = true;
                }
                PageTask3 task = new PageTask3(page, resume, 0);
                new Thread(new CableWaiter(page, onDone2, task, secondArg, fourthArg3, 0)).start();
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                DiagnosticsPage page = (DiagnosticsPage) this.firstArg;
                ViewFactory factory = page.viewFactory;
                Fault thirdArg = (Fault) this.secondArg;
                AlertDialog fourthArg = (AlertDialog) this.thirdArg;
                // The Live data button is offered only when fourthArg is null; any non-null String
                // hides it.
                boolean showLiveData = ((String) this.fourthArg) == null;
                MainActivity token = page.activity;
                ViewGroup card = factory.createCard(20, 6);
                TextView title = factory.createTitle(
                        thirdArg.displayText(),
                        15.0f, ThemeColors.textPrimary, true
                );
                title.setPadding(0, 0, 0, factory.dp(6));
                card.addView(title);

                card.addView(ViewFactory.createText(
                        factory,
                        "What the engine was doing when this code was stored:",
                        13.5f,
                        ThemeColors.textSecondary,
                        8
                ));

                // An empty freeze list shows a placeholder line; the loop below then adds no rows.
                ArrayList frames = thirdArg.freeze;
                if (frames.isEmpty()) {
                    card.addView(ViewFactory.createText(
                            factory, "No freeze frame stored for this code.", 14.0f,
                            ThemeColors.textPrimary, 8
                    ));
                }
                Iterator iterator = frames.iterator();
                while (iterator.hasNext()) {
                    Freeze freezeValue = (Freeze) iterator.next();
                    TextFitLinearLayout row = factory.createRow();
                    row.setPadding(0, factory.dp(8), 0, factory.dp(8));

                    String name = freezeValue.name;
                    double valueValue = freezeValue.value;
                    String textValue = freezeValue.text;

                    row.addView(
                            ViewFactory.createText(factory, name, 15.0f, ThemeColors.textPrimary, 8),
                            new LinearLayout.LayoutParams(0, -2, 1.0f)
                    );
                    // Large values are shown without decimals
                    int decimals = (Math.abs(valueValue) >= 100.0 ? 0 : 1);
                    TextView value = new TextView(token);
                    // Stored text wins over the number. Otherwise the value is formatted with its
                    // unit: for 123.4 with unit kPa the pattern gives 123 kPa, and 12.34 gives
                    // 12.3 kPa; -150 also gets 0 decimals because of Math.abs. String.format uses
                    // the default locale, so the decimal separator follows the device setting.
                    value.setText(
                            textValue != null
                                    ? textValue
                                    : w.g_2.e0(String.format(
                                    "%." + decimals + "f %s",
                                    Arrays.copyOf(new Object[]{valueValue, freezeValue.unit}, 2)
                            )).toString()
                    );
                    // Text rows use 15sp in the unit font and numeric rows 18sp in the accent
                    // font; both are orange.
                    value.setTextSize(textValue != null ? 15.0f : 18.0f);
                    value.setTypeface(
                            textValue != null ? GaugeFonts.unitFont : GaugeFonts.accentFont
                    );
                    value.setTextColor(ThemeColors.secondaryOrange);

                    row.addView(value);
                    card.addView(row);
                }

                // The age line appears only when hoursAgo is set, rounded to one decimal, so 12.34
                // shows as 12.3; count is joined into the pattern as text.
                Number hoursAgoValue = thirdArg.hoursAgo;
                if (hoursAgoValue != null) {
                    card.addView(ViewFactory.createText(
                            factory,
                            String.format(
                                    "Happened %.1f engine hours ago, seen " + thirdArg.count + "\u00d7.",
                                    Arrays.copyOf(new Object[]{hoursAgoValue.doubleValue()}, 1)
                            ),
                            13.0f,
                            ThemeColors.textSecondary,
                            8
                    ));
                }

                AlertDialog.Builder builder = TextHelper.titledAlertBuilder(
                        page.activity, "Freeze frame"
                );
                // Wrapping the card in a ScrollView keeps long freeze lists reachable inside the
                // dialog.
                ScrollView scroll = new ScrollView(page.activity);
                scroll.addView(card);

                // OK has no listener, so it only closes the dialog.
                AlertDialog.Builder action = builder
                        .setView(scroll)
                        .setPositiveButton("OK", null);

                if (showLiveData) {
                    action.setNeutralButton("Live data", new DialogClickHandler(fourthArg, page, thirdArg));
                }
                action.show();
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                DynoHelper dyno = (DynoHelper) this.secondArg;
                q.n_2 sheetRef = (q.n_2) this.firstArg;
                Dialog sheetDialog = (Dialog) this.thirdArg;
                p.a_2 onDeleted = (p.a_2) this.fourthArg;
                // The sheet title comes from sheetRef's b field, cast to Sheet; Delete hands
                // sheetRef, the sheet's dialog and onDeleted to DialogClickHandler mode 2, and
                // Keep only closes.
                new AlertDialog.Builder((MainActivity) dyno.context)
                        .setTitle("Delete this dyno sheet?")
                        .setMessage(((Sheet) sheetRef.b).title)
                        .setPositiveButton("Delete", new DialogClickHandler(sheetRef, sheetDialog, onDeleted, 2))
                        .setNegativeButton("Keep", null)
                        .show();
                return kotlin.Unit.INSTANCE;
            }
            case 5: {
                // Delegates to DynoHelper.populateHistory with the fields cast in order.
                DynoHelper.populateHistory((LinearLayout) this.firstArg, (DynoHelper) this.secondArg,
                        (LinkedHashSet) this.thirdArg, (GrowButton) this.fourthArg);
                return kotlin.Unit.INSTANCE;
            }
            case 6: {
                q.n_2 dialog = (q.n_2) this.firstArg;
                DynoHelper dyno = (DynoHelper) this.secondArg;
                FormulaBinding header = (FormulaBinding) this.thirdArg;
                StageProgressListener listener = (StageProgressListener) this.fourthArg;
                // The dialog in dialog.b must be set; an unset one throws the
                // uninitialized-property exception named dlg before anything is saved.
                AlertDialog alertDialog = (AlertDialog) dialog.b;
                if (alertDialog == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                alertDialog.dismiss();
                // The graphMath preference, null when never stored, is parsed; the result's a
                // field is taken as savedMax and its b field is iterated as MathDef entries.
                String graphMathJson = ((MainActivity) dyno.context)
                        .getPrefs().getString("graphMath", null);
                d.b_2 parsed = TuneUtil.parseGraphMath(graphMathJson);
                int savedMax = ((Number) parsed.a).intValue();
                // Highest math id among the saved definitions
                Iterator iterator = ((List) parsed.b).iterator();
                if (iterator.hasNext()) {
                    largestId = ((MathDef) iterator.next()).mathId;
                    while (iterator.hasNext()) {
                        Integer candidateId = ((MathDef) iterator.next()).mathId;
                        if (((Comparable) largestId).compareTo(candidateId) < 0) {
                            largestId = candidateId;
                        }
                    }
                }
                // The new id is one past the highest saved id, but never below savedMax. For
                // example, savedMax 5 and ids 2 and 7 give max(5, 8) = 8; with no saved
                // definitions largestId stays null and noId gives max(savedMax, 1).
                int mathId = Math.max(savedMax, (largestId != null ? largestId.intValue() : noId) + 1);
                ParamSpec spec = header.parameter;
                MathDef def = new MathDef(
                        spec.name, mathId, spec.unit, header.formula
                );
                dyno.saveGraphMath(e.q_2.T0(dyno.loadGraphMath(), def), mathId + 1);
                listener.c(def.key(), e.b0.a);
                return kotlin.Unit.INSTANCE;
            }
            case 7: {
                p.l_2 pickPosition = (p.l_2) this.secondArg;
                MainScreen recordHandler = (MainScreen) this.thirdArg;
                q.n_2 dialogRef = (q.n_2) this.firstArg;
                GaugeSlot gauge = (GaugeSlot) this.fourthArg;
                // The gauge is found by identity (==), not equals, so only this exact GaugeSlot
                // object matches; idx ends at -1 when it is absent.
                Iterator it = recordHandler.channels.iterator();
                int idx = 0;
                while (true) {
                    if (!it.hasNext()) {
                        idx = -1;
                        break;
                    }
                    if ((GaugeSlot) it.next() == gauge) break;
                    idx++;
                }
                // A gauge no longer in channels just closes the dialog without asking for a
                // position.
                if (idx < 0) {
                    q.n_2 dlg0 = dialogRef;
                    if (dlg0.b == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                        throw null;
                    }
                    ((AlertDialog) dlg0.b).dismiss();
                    return kotlin.Unit.INSTANCE;
                }

                // pickPosition.b is called with the current index, and its Number result, together
                // with 0 and size - 1, goes through n.o.f to give newIdx.
                Number slotNum = (Number) pickPosition.b(idx);
                int newIdx = n.o.f(slotNum.intValue(), 0, recordHandler.channels.size() - 1);
                // Remove-then-insert moves the gauge: for channels [A, B, C, D] with B at 1 and
                // newIdx 3, removing gives [A, C, D] and add(3, B) gives [A, C, D, B]. The layout
                // is saved before the grid is rebuilt, and when the position is unchanged neither
                // runs.
                if (newIdx != idx) {
                    recordHandler.channels.remove(idx);
                    recordHandler.channels.add(newIdx, gauge);
                    recordHandler.saveLayout();
                    recordHandler.rebuildGrid();
                }

                // The dialog is closed whether or not the gauge moved.
                q.n_2 dlg = dialogRef;
                if (dlg.b == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                ((AlertDialog) dlg.b).dismiss();
                return kotlin.Unit.INSTANCE;
            }
            case 8: {
                q.n_2 commit = (q.n_2) this.firstArg;
                MainScreen slider = (MainScreen) this.secondArg;
                TextView dialog = (TextView) this.thirdArg;
                TextView flag = (TextView) this.fourthArg;
                if (commit.b == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("commit");
                    throw null;
                }
                // commit.b is called as a p.a_2 and its Boolean result decides the rest; the
                // rename dialog opens only on true, with a LabelUpdateTask (mode 1) over the two
                // TextViews.
                if (((Boolean) ((p.a_2) commit.b).a()).booleanValue()) {
                    LabelUpdateTask prompt = new LabelUpdateTask(slider, dialog, flag, 1);
                    slider.showRenameDialog(null, prompt);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 9: {
                EditText zero = (EditText) this.firstArg;
                String bottom = (String) this.secondArg;
                TextFitLinearLayout top = (TextFitLinearLayout) this.thirdArg;
                MainScreen handler = (MainScreen) this.fourthArg;
                // The text is set before the presets are refilled, so fillRatioPresets is given
                // the EditText already holding the new value.
                zero.setText(bottom);
                MainScreen.fillRatioPresets(top, zero, handler);
                return kotlin.Unit.INSTANCE;
            }
            case 10: {
                MainScreen prefs = (MainScreen) this.firstArg;
                LinearLayout zero2 = (LinearLayout) this.secondArg;
                p.a_2 secondArg2 = (p.a_2) this.thirdArg;
                ClusterView fourthArg6 = (ClusterView) this.fourthArg;
                // SharedPreferences.apply updates the in-memory value at once, so any read of
                // skin_e46_color after this line returns system even though the disk write is
                // asynchronous.
                prefs.activity.getPrefs().edit().putString("skin_e46_color", "system").apply();
                prefs.modeChangeListener.a();
                MainScreen.populateClusterSettings(zero2, prefs, fourthArg6, secondArg2);
                return kotlin.Unit.INSTANCE;
            }
            case 11: {
                MainScreen target = (MainScreen) this.secondArg;
                q.n_2 dialog = (q.n_2) this.firstArg;
                ClusterView sections = (ClusterView) this.thirdArg;
                UiTask row = (UiTask) this.fourthArg;
                MainActivity token3 = target.activity;
                Handler handler = target.handler;
                SharedPreferences prefs = token3.getPrefs();
                // The stored flag is inverted; an unset preference counts as true, so the first
                // toggle turns it off. Because apply updates memory at once, the label read back
                // below matches the new value.
                boolean enabled = !prefs.getBoolean("shiftLight", true);
                token3.getPrefs().edit().putBoolean("shiftLight", enabled).apply();
                if (dialog.b == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("shiftBtn");
                    throw null;
                }
                ((Button) dialog.b).setText(
                        token3.getPrefs().getBoolean("shiftLight", true)
                                ? "\uD83D\uDCA1 Shift on" : "\uD83D\uDCA1 Shift off"
                );
                if (dialog.b == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("shiftBtn");
                    throw null;
                }
                ((Button) dialog.b).setAlpha(enabled ? 1.0f : 0.7f);
                sections.setShiftLight(enabled);
                sections.invalidate();
                target.modeChangeListener.a();
                // Removing row before posting it restarts a single 4-second delay instead of
                // queueing another run for each tap.
                handler.removeCallbacks(row);
                handler.postDelayed(row, 4000L);
                return kotlin.Unit.INSTANCE;
            }
            case 12: {
                MainScreen ecuSoftware = (MainScreen) this.secondArg;
                UiTask selector = (UiTask) this.thirdArg;
                q.n_2 bugFixTitle = (q.n_2) this.firstArg;
                q.n_2 bugFixButton = (q.n_2) this.fourthArg;
                ecuSoftware.startRecording();
                Handler backup = ecuSoftware.handler;
                // startRecording runs first; a UiTask (mode 19) over the two q.n_2 fields is
                // posted 250 ms later.
                backup.postDelayed(
                        new UiTask(
                                bugFixTitle,
                                ecuSoftware,
                                bugFixButton,
                                19
                        ),
                        250L
                );
                // As in case 11, selector's 4-second delay is restarted rather than stacked.
                backup.removeCallbacks(selector);
                backup.postDelayed(selector, 4000L);
                return kotlin.Unit.INSTANCE;
            }
            case 13: {
                TuningModulesPanel moduleRef = (TuningModulesPanel) this.firstArg;
                ModuleDefinition module = (ModuleDefinition) this.secondArg;
                DataSource dataSource = (DataSource) this.thirdArg;
                XdfFile xdfFile = (XdfFile) this.fourthArg;
                // Only shows the confirmation; the restore runs in DialogClickAction2 (mode 5)
                // when Put back is pressed, and Cancel only closes.
                new AlertDialog.Builder(moduleRef.activity)
                        .setTitle(module.title)
                        .setMessage(
                                "Puts every value this module changes back to what the file had when you opened it."
                        )
                        .setPositiveButton(
                                "Put back",
                                new DialogClickAction2(module, dataSource, xdfFile, moduleRef, 5)
                        )
                        .setNegativeButton("Cancel", null)
                        .show();
                return kotlin.Unit.INSTANCE;
            }
            case 14: {
                SwapsDialog dialogSub = (SwapsDialog) this.secondArg;
                SwapsView$Original original = (SwapsView$Original) this.thirdArg;
                LinearLayout content = (LinearLayout) this.fourthArg;
                q.n_2 dialogRef = (q.n_2) this.firstArg;
                // Cases 14 to 16 each store one choice on the SwapsDialog, clear content and
                // rebuild the swap section, so fillSwapSection always starts from an empty layout.
                dialogSub.originalEcu = original;
                content.removeAllViews();
                SwapsDialog.fillSwapSection(dialogSub, content, dialogRef);
                return kotlin.Unit.INSTANCE;
            }
            case 15: {
                SwapsDialog dialogSub = (SwapsDialog) this.secondArg;
                Swaps.Engine engine = (Swaps.Engine) this.thirdArg;
                LinearLayout content = (LinearLayout) this.fourthArg;
                q.n_2 dialogRef = (q.n_2) this.firstArg;
                // Picking an engine reloads MAF, injector size and cam from it and clears the B30
                // manifold choice, so settings from the previous engine do not carry over.
                dialogSub.engine = engine;
                dialogSub.maf = engine.getMaf();
                dialogSub.injectorSize = engine.getInjCc();
                dialogSub.cam = engine.getCam();
                dialogSub.useB30Manifold = false;
                dialogSub.manifold = null;
                content.removeAllViews();
                SwapsDialog.fillSwapSection(dialogSub, content, dialogRef);
                return kotlin.Unit.INSTANCE;
            }
            case 16: {
                SwapsDialog dialogSub = (SwapsDialog) this.secondArg;
                SwapsView$Dme temp = (SwapsView$Dme) this.thirdArg;
                LinearLayout content = (LinearLayout) this.fourthArg;
                q.n_2 dialogRef = (q.n_2) this.firstArg;
                dialogSub.originalDme = temp;
                content.removeAllViews();
                SwapsDialog.fillSwapSection(dialogSub, content, dialogRef);
                return kotlin.Unit.INSTANCE;
            }
            // Asks to switch the load sensor; nothing happens when selectedLabel equals label or
            // is not in ALLOWED_LOADS.
            default: {
                Ms45vCal.Load selectedLabel = (Ms45vCal.Load) this.firstArg;
                Ms45vCal.Load label = (Ms45vCal.Load) this.secondArg;
                List allowedLoads = Ms45LoadRulesKt.ALLOWED_LOADS;
                FileLoader fileLoader = (FileLoader) this.thirdArg;
                MainActivity activity = fileLoader.activity;
                Ms45Tune ms45Tune = (Ms45Tune) this.fourthArg;
                if (
                    selectedLabel != label &&
                    Ms45LoadRulesKt.ALLOWED_LOADS.contains(selectedLabel)
                ) {
                    // Any load sensor other than the MAF needs registration
                    if (
                        selectedLabel == Ms45vCal.Load.MAF ||
                        activity.hasRegistration()
                    ) {
                        // A non-null reason from checkLoadAllowed blocks the switch and is shown
                        // to the user; null lets the switch go on to confirmation.
                        String reason = Ms45LoadRulesKt.checkLoadAllowed(
                                ms45Tune, selectedLabel
                        );
                        if (reason != null) {
                            activity.showMessage(
                                    "Can't switch to " + selectedLabel.getLabel(), reason
                            );
                            return kotlin.Unit.INSTANCE;
                        }
                        // Each supported load gets its own trade-off text; a load in ALLOWED_LOADS
                        // other than MAP_ONLY, MAP_WITH_MAF and MAF returns without any dialog.
                        String tradeOffs;
                        switch (selectedLabel) {
                            case MAP_ONLY:
                                tradeOffs =
                                        "The engine runs on the MAP sensor only, so the MAF can be "
                                                + "unplugged or removed.\n\n"
                                                + "There's no backup: if the MAP sensor or its wiring "
                                                + "goes bad, the fuel goes wrong with it.";
                                break;
                            case MAP_WITH_MAF:
                                tradeOffs =
                                        "The engine gets its airflow from the MAP sensor (X60004.15) "
                                                + "through the VE table. Keep the MAF plugged in.\n\n"
                                                + "The MAP sensor table has to match your sensor and the VE "
                                                + "table has to be right, or the fuel will be wrong. Check "
                                                + "AFR on a wideband before driving hard.";
                                break;
                            case MAF:
                                tradeOffs = "Back to the MAF for airflow, like stock.";
                                break;
                            default:
                                return kotlin.Unit.INSTANCE;
                        }
                        // Nothing changes until Set it is pressed; DialogClickHandler mode 12 then
                        // receives the loader, the tune and the chosen load.
                        new AlertDialog.Builder(activity)
                                .setTitle("Set load sensor to " + selectedLabel.getLabel() + "?")
                                .setMessage(tradeOffs)
                                .setPositiveButton(
                                        "Set it",
                                        new DialogClickHandler(fileLoader, ms45Tune, selectedLabel, 12)
                                )
                                .setNegativeButton("Cancel", null)
                                .show();
                    } else {
                        // Reached only for a non-MAF load while hasRegistration() is false.
                        activity.showRegistrationKeyDialog();
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
