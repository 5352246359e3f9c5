/*
 * Twenty-one small UI actions sit behind one p.a_2 implementation, and an integer code fixed at
 * construction picks which one runs. Each call to a() switches on that code, casts the stored
 * target and argument to the types that branch expects, and runs it. The branches dismiss dialogs
 * before running follow-up actions, update pages and dialogs, write an edit back into a map grid
 * with limit, stored-value and axis-order checks, and load a tune file by inspecting its bytes.
 * Beyond its three final fields the instance holds no state, so a() can be called more than once.
 * If the code does not match the runtime types of target and argument, the chosen branch fails
 * with a ClassCastException.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.tasks.ActionRunnable3;
import app.tasks.DmeInfo;
import app.tasks.TextHelper;
import app.tasks.UiTask;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.EngineFilter;
import com.zalrelia.core.GridModel;
import com.zalrelia.core.Payload;
import com.zalrelia.core.Sheet;
import com.zalrelia.core.Skin;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneFileInspector;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.Reading;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.Tone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AdaptationFlags implements p.a_2 {
    /**
     * Branch selector read by a(). Values 0 to 19 pick a numbered case. Every other value,
     * negatives included, falls to the default branch, which replaces the engine filter.
     */
    public final int call;
    /**
     * Receiver of the action. Each branch casts it to its own type, so its meaning depends
     * entirely on call.
     */
    public final Object target;
    /**
     * Second operand, also cast per branch. For codes 6, 9 and 14 it supplies the follow-up that
     * runs after the dialog held by target is dismissed.
     */
    public final Object argument;

    /**
     * Runs the branch for call and returns kotlin.Unit.INSTANCE when it finishes. Branches that
     * find an unset holder throw instead of returning.
     */
    @Override
    public final Object a() {
        switch (this.call) {
            case 0: {
                Dialog dialog = (AlertDialog) this.target;
                DiagnosticsPage page = (DiagnosticsPage) this.argument;
                dialog.dismiss();
                page.showFaultCodes(false);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                DynoCarDialog dialog = (DynoCarDialog) this.target;
                String value = (String) this.argument;
                // Swaps dialog.car for the instance returned by DynoCar.copy, which is given
                // value. buildForm then runs so the form reflects the replacement instead of the
                // old car.
                dialog.car = DynoCar.copy(dialog.car, null, null, null, false, null, false, 0.0, value, null, null, 1919);
                dialog.buildForm();
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                Dialog dialog = (Dialog) this.target;
                DynoPullPanel panel = (DynoPullPanel) this.argument;
                dialog.dismiss();
                MainActivity activity = panel.activity;
                // The dialog is closed first, then the log picker opens with the dyno title. Its
                // callback is an ActionFunction built around a new DynoHelper for the same
                // activity.
                MainActivity.showLogPicker(activity, "Virtual dyno: pick a log", null, new ActionFunction(0, new DynoHelper(activity, 4)), 14);
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                DynoHelper helper = (DynoHelper) this.target;
                q.n_2 ref = (q.n_2) this.argument;
                // ref.b is read as the Sheet to draw and is handed to both the renderer and the
                // background task.
                Sheet sheet = (Sheet) ref.b;
                MainActivity activity = (MainActivity) helper.host;
                Bitmap bitmap;
                try {
                    int[] palette = Reading.brightColors;
                    // Rendering happens on the calling thread. Any Throwable it raises is shown
                    // under "Couldn't make the picture", using toString() when the Throwable has
                    // no message, and the branch returns without starting the background work.
                    bitmap = TuneUtil.renderToBitmap(activity, new LambdaAction(helper, sheet, 3));
                } catch (Throwable th) {
                    String text = th.getMessage();
                    activity.showMessage("Couldn't make the picture", (text == null ? th.toString() : text));
                    return kotlin.Unit.INSTANCE;
                }
                // A thread is started only once a bitmap exists; it runs a UiTask holding the
                // helper, sheet and bitmap. The thread is started and not joined, so a() returns
                // at once.
                new Thread(new UiTask(helper, sheet, bitmap, 11)).start();
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                Dialog dialog = (Dialog) this.target;
                DynoHelper helper = (DynoHelper) this.argument;
                dialog.dismiss();
                // The dialog is dismissed before the dyno history is opened from the helper.
                helper.showDynoHistory();
                return kotlin.Unit.INSTANCE;
            }
            case 5: {
                FlashPage page = (FlashPage) this.target;
                DmeInfo info = (DmeInfo) this.argument;
                // The page is marked busy before the flash start is recorded. When info is null,
                // the part number passed along is null too.
                page.busy = true;
                page.activity.recordFlashStart("DS2", info != null ? info.partNumber : null);
                return kotlin.Unit.INSTANCE;
            }
            case 6: {
                q.n_2 ref = (q.n_2) this.target;
                p.a_2 action = (p.a_2) this.argument;
                Object obj = ref.b;
                if (obj == null) {
                    // ref.b holds the dialog. If it is still null, Intrinsics throws
                    // UninitializedPropertyAccessException naming "dlg", and the throw null after
                    // it is never reached. The follow-up action runs only after dismiss has
                    // returned.
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                ((AlertDialog) obj).dismiss();
                action.a();
                return kotlin.Unit.INSTANCE;
            }
            case 7: {
                MainScreen screen = (MainScreen) this.target;
                View cluster = (ClusterView) this.argument;
                // While the screen is in editing mode the tap is swallowed. Otherwise performClick
                // forwards it to the cluster view's own click handling.
                if (!screen.editing) {
                    cluster.performClick();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 8: {
                ((MainScreen) this.target).showSkinDialog((Skin) this.argument);
                return kotlin.Unit.INSTANCE;
            }
            case 9: {
                q.n_2 ref = (q.n_2) this.target;
                DialogActionTask dialogActionTask = (DialogActionTask) this.argument;
                Object obj2 = ref.b;
                // Same dismiss-then-run pattern as code 6, with a DialogActionTask as the
                // follow-up.
                if (obj2 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                ((AlertDialog) obj2).dismiss();
                dialogActionTask.a();
                return kotlin.Unit.INSTANCE;
            }
            case 10: {
                q.n_2 ref = (q.n_2) this.target;
                LabelUpdateTask labelUpdateTask = (LabelUpdateTask) this.argument;
                Object obj3 = ref.b;
                // Here ref.b must hold a p.a_2 under the name "render". It is invoked before
                // labelUpdateTask runs, both on the calling thread.
                if (obj3 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("render");
                    throw null;
                }
                ((p.a_2) obj3).a();
                labelUpdateTask.run();
                return kotlin.Unit.INSTANCE;
            }
            case 11: {
                GrowButton button = (GrowButton) this.target;
                MainScreen screen = (MainScreen) this.argument;
                // The button is enabled and fully opaque only when dataBuffer has content. With an
                // empty buffer it is disabled and drawn at 0.4 alpha.
                button.setEnabled(!screen.dataBuffer.isEmpty());
                button.setAlpha(!screen.dataBuffer.isEmpty() ? 1.0F : 0.4F);
                return kotlin.Unit.INSTANCE;
            }
            case 12: {
                MainScreen screen = (MainScreen) this.target;
                LinearLayout root = (LinearLayout) this.argument;
                // apply() stores gaugesPerRow as 0 asynchronously. The grid rebuild, per-row label
                // update and repopulation below run right away, in that order.
                screen.activity.getPrefs().edit().putInt("gaugesPerRow", 0).apply();
                screen.rebuildGrid();
                screen.updatePerRowText();
                MainScreen.populateGaugesPerRow(root, screen);
                return kotlin.Unit.INSTANCE;
            }
            case 13: {
                Object object = this.target;
                GraphPage page = (GraphPage) object;
                page.openLogFile((File) this.argument);
                return kotlin.Unit.INSTANCE;
            }
            case 14: {
                q.n_2 ref = (q.n_2) this.target;
                MenuItem item = (MenuItem) this.argument;
                Object dlg = ref.b;
                // Same dismiss-then-run pattern, with the follow-up taken from item.action.
                if (dlg == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                ((AlertDialog) dlg).dismiss();
                item.action.a();
                return kotlin.Unit.INSTANCE;
            }
            case 15: {
                MapEditor ed = (MapEditor) this.target;
                Dialog dlg = (Dialog) this.argument;
                GridModel gridModel = ed.model;
                MainActivity activity = ed.activity;
                String rawTitle = gridModel.title;
                String fallBack = gridModel.name();
                // The map name is used instead when w.g_2.M holds for the cleaned title. A cleaned
                // title longer than 34 characters is shortened through c0(32, …) and g0 and then
                // gets "…" appended, so a 40-character title is never shown in full.
                String clean = w.g_2.e0(rawTitle).toString();
                if (!w.g_2.M(clean)) {
                    if (clean.length() > 34) {
                        String woFinalChar = w.g_2.g0(w.g_2.c0(32, clean)).toString();
                        clean = TextHelper.join(woFinalChar, "…");
                    }
                } else {
                    clean = fallBack;
                }
                // The page state is built from the editor's two selection corners, history flag,
                // histogram value, stat kind name, trace and graph. The map name is kept alongside
                // the shortened display title.
                activity.logPage = new Back(fallBack, clean,
                        ed.startRow0, ed.startCol0, ed.startRow1, ed.startCol1,
                        ed.historyOn, ed.histogramZero(), ed.statKind().name(),
                        ed.trace, ed.graph);
                // The next button is refreshed from the new logPage before the dialog closes and
                // showPage switches away.
                activity.updateNextButton();
                dlg.dismiss();
                activity.showPage(3);
                return kotlin.Unit.INSTANCE;
            }
            case 16: {
                MapEditor ed = (MapEditor) this.target;
                // decimals is read once and used for every number formatted in the messages below.
                int decimals = ed.decimals;
                p.l_2 edit = (p.l_2) this.argument;
                MainActivity activity = ed.activity;
                GridModel gridModel = ed.model;
                ViewFactory environment = ed.viewFactory();
                // Two copies of the current grid are taken. makeCopy1 stays as the before
                // snapshot, and makeCopy2 is handed to edit.b. Any cell where the two differ
                // afterwards counts as one the edit asked to change.
                double[][] makeCopy1 = MapEditor.copyGrid(ed.values);
                double[][] makeCopy2 = MapEditor.copyGrid(ed.values);

                edit.b(makeCopy2);

                // Axes of other maps that this map feeds, each with the direction it must keep.
                Collection objs;
                if (ed.axisPairs().isEmpty()) {
                    objs = e.z.a;
                } else {
                    Iterable list = ed.axisPairs();
                    ArrayList pairs = new ArrayList<>();
                    for (kotlin.Pair axisPair : (Iterable<kotlin.Pair>) list) {
                        GridModel m = (GridModel) axisPair.getFirst();
                        Iterable names = (List) axisPair.getSecond();
                        ArrayList destination = new ArrayList<>();
                        for (String name : (Iterable<String>) names) {
                            ActionRunnable3 axisProvider = new ActionRunnable3(name, m, ed, 12);
                            List axis = (List) axisProvider.a();
                            // The direction comes from comparing L0 and G0 of the axis. A null
                            // axis, or one with fewer than two entries, counts as ascending, as
                            // does any axis where L0 is not below G0.
                            boolean ascending;
                            if (axis != null && (axis.size() >= 2 && !(((Number) e.q_2.L0(axis)).doubleValue()
                                    >= ((Number) e.q_2.G0(axis)).doubleValue()))) {
                                ascending = false;
                            } else {
                                ascending = true;
                            }
                            d.b_2 others = null;
                            if (axis != null) {
                                boolean ordered = true;
                                // Each element must lie strictly beyond the one before it in that
                                // direction. Equal neighbours break the order, so 1000, 2000, 2000
                                // is not ordered.
                                t.b_2 indices = n.o.o(1, axis.size());
                                if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                                    Iterator iterator = indices.iterator();
                                    while (true) {
                                        t.c_2 progression = (t.c_2) iterator;
                                        if (!progression.c) {
                                            break;
                                        }
                                        int i = progression.nextInt();
                                        double current = ((Number) axis.get(i)).doubleValue();
                                        double previous = ((Number) axis.get(i - 1)).doubleValue();
                                        if (ascending ? !(current > previous) : !(current < previous)) {
                                            ordered = false;
                                            break;
                                        }
                                    }
                                }
                                // Only axes that are strictly ordered before the edit are kept,
                                // each paired with its direction and the provider that re-reads
                                // it. Axes already out of order are not checked after the write.
                                if (ordered) {
                                    others = new d.b_2(Boolean.valueOf(ascending), axisProvider);
                                }
                            }
                            // A null axis, or one already out of order, is never added.
                            if (others != null) {
                                destination.add(others);
                            }
                        }
                        e.w_2.x0(destination, pairs);
                    }
                    objs = pairs;
                }

                // Holds each cell that writeValue accepted, keyed by a d.b_2 of row and column,
                // with the value that was sent.
                HashMap map = new HashMap<>();
                int rows = gridModel.rowCount();
                int changed = 0;
                int clamped = 0;
                for (int r = 0; r < rows; r++) {
                    int columns = gridModel.columnCount();
                    for (int s = 0; s < columns; s++) {
                        double realValue = makeCopy2[r][s];
                        double oldValue = makeCopy1[r][s];
                        if (realValue != oldValue) {
                            // Clamp to the map's limits, but never past a value that was already outside them.
                            Number minValue = gridModel.min;
                            // With min 0 and max 100, an old value of 120 and a requested 150 give
                            // u = 120, so 150 becomes 120 and counts as clamped. A NaN old value
                            // leaves the limits unchanged.
                            if (minValue != null) {
                                double l = minValue.doubleValue();
                                if (!Double.isNaN(oldValue)) {
                                    l = Math.min(l, oldValue);
                                }
                                realValue = Math.max(l, realValue);
                            }
                            Number maxValue = gridModel.max;
                            if (maxValue != null) {
                                double u = maxValue.doubleValue();
                                if (!Double.isNaN(oldValue)) {
                                    u = Math.max(u, oldValue);
                                }
                                realValue = Math.min(u, realValue);
                            }
                            // A clamp is counted whenever the value sent differs from the one
                            // requested, even if writeValue then refuses it.
                            if (realValue != makeCopy2[r][s]) {
                                clamped++;
                            }
                            // writeValue's result decides whether the cell counts as changed and
                            // is remembered for the stored-value check. Refused writes are skipped
                            // without a message.
                            if (ed.model.writeValue(ed.key, r, s, realValue)) {
                                changed++;
                                map.put(new d.b_2(r, s), realValue);
                            }
                        }
                    }
                }

                if (changed != 0) {
                    // The grid is re-read so the checks below see what was actually stored. If
                    // readValues returns null, the previous ed.values array stays.
                    double[][] physics = gridModel.readValues(ed.key);
                    ed.values = physics == null ? ed.values : physics;
                    // The stored-value and axis checks run only when other maps use this one as an
                    // axis. Otherwise the write stands without either check.
                    if (!ed.axisPairs().isEmpty()) {
                        ArrayList derivedValues = new ArrayList<>();
                        for (double[] row : makeCopy1) {
                            e.w_2.x0(e.o.m0(row), derivedValues);
                        }
                        ArrayList finiteValues = new ArrayList<>();
                        for (Object value : derivedValues) {
                            // Only finite values are kept. Infinities fail this comparison, and
                            // NaN fails every comparison, so neither affects the span.
                            if (Math.abs(((Number) value).doubleValue()) <= Double.MAX_VALUE) {
                                finiteValues.add(value);
                            }
                        }
                        Double maxOrNull = e.q_2.O0(finiteValues);
                        double highestIfChanged = maxOrNull != null ? maxOrNull.doubleValue() : 0.0;
                        Double minOrNull = e.q_2.Q0(finiteValues);
                        // widestSpan is O0 minus Q0 over those finite values, each taken as 0 when
                        // null. A grid with no finite values therefore gives 0.
                        double widestSpan = highestIfChanged - (minOrNull != null ? minOrNull.doubleValue() : 0.0);

                        // First cell whose stored value differs noticeably from the one asked for.
                        Iterable entries = map.entrySet();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
                        Map.Entry entry = null;
                        for (Object candidate : entries) {
                            Map.Entry current = (Map.Entry) candidate;
                            kotlin.jvm.internal.Intrinsics.checkNotNull(current);
                            Object key = current.getKey();
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(key, "component1(...)");
                            d.b_2 cell = (d.b_2) key;
                            Object value = current.getValue();
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, "component2(...)");
                            Double wanted = (Double) value;
                            // The tolerance is the larger of 2% of the wanted value and widestSpan
                            // / 500. Asking for 50 on a grid spanning 1000 allows 2.0, so a stored
                            // 51.5 passes and 52.5 fails. Entries come from a HashMap, so the
                            // reported cell follows hash order, not row order.
                            if (Math.abs(ed.values[((Number) cell.a).intValue()][((Number) cell.b).intValue()]
                                    - wanted.doubleValue()) > Math.max(Math.abs(wanted.doubleValue()) * 0.02, widestSpan / 500.0)) {
                                entry = current;
                                break;
                            }
                        }

                        // Whether any axis fed by this map is no longer strictly ordered.
                        boolean axisBroken = false;
                        axes:
                        for (Object candidate : objs) {
                            d.b_2 pair = (d.b_2) candidate;
                            boolean increasing = (Boolean) pair.a;
                            // Each kept axis is re-read through its provider after the write.
                            // Leaving the inner loop early, or getting a null axis back, sets
                            // axisBroken; an axis with no indices to check counts as fine.
                            List axis = (List) ((p.a_2) pair.b).a();
                            if (axis != null) {
                                t.b_2 indices = n.o.o(1, axis.size());
                                if (indices instanceof Collection && ((Collection) indices).isEmpty()) {
                                    continue;
                                }
                                Iterator iterator = indices.iterator();
                                while (true) {
                                    t.c_2 progression = (t.c_2) iterator;
                                    if (!progression.c) {
                                        continue axes;
                                    }
                                    int i = progression.nextInt();
                                    double current = ((Number) axis.get(i)).doubleValue();
                                    double previous = ((Number) axis.get(i - 1)).doubleValue();
                                    if (increasing ? !(current > previous) : !(current < previous)) {
                                        break;
                                    }
                                }
                            }
                            axisBroken = true;
                            break;
                        }

                        // On either failure the editor goes through beginEdit and refresh. The
                        // branch then returns before commitEdit, pushUndo or any log entry.
                        if (entry != null || axisBroken) {
                            Double row;
                            if (entry != null) {
                                row = ed.values[((Number) ((d.b_2) entry.getKey()).a).intValue()][((Number) ((d.b_2) entry.getKey()).b)
                                        .intValue()];
                            } else {
                                row = null;
                            }
                            ed.beginEdit(environment);
                            ed.refresh();
                            String message;
                            if (entry != null) {
                                Object cellReal = entry.getValue();
                                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(cellReal, "<get-value>(...)");
                                // The message names the requested value and the value read back
                                // from that cell, both formatted with decimals.
                                String wantedText = MapEditor.formatValue(((Number) cellReal).doubleValue(), decimals);
                                kotlin.jvm.internal.Intrinsics.checkNotNull(row);
                                message = TextHelper.join4(wantedText, " can't be stored here (closest it can hold is ",
                                        MapEditor.formatValue(row, decimals), "). Nothing was changed.");
                            } else {
                                message = "Other maps use these numbers as an axis, and they'd be out of order (or two the same). Nothing was changed.";
                            }
                            activity.showMessage("Couldn't store that", message);
                            return kotlin.Unit.INSTANCE;
                        }
                        // Reached only when every accepted cell is within tolerance and every kept
                        // axis is still strictly ordered.
                        ed.commitEdit();
                    }

                    int rowCount = gridModel.rowCount();
                    int diff = 0;
                    for (int j = 0; j < rowCount; j++) {
                        int columnCount = gridModel.columnCount();
                        for (int k = 0; k < columnCount; k++) {
                            // Counts cells whose stored value differs from the before snapshot.
                            // Double.equals treats NaN as equal to NaN and 0.0 as different from
                            // -0.0, so a NaN cell left as NaN is not counted.
                            if (!Double.valueOf(ed.values[j][k]).equals(makeCopy1[j][k])) {
                                diff++;
                            }
                        }
                    }

                    // When nothing changed, the status says why: the limit if any value was
                    // clamped, otherwise the smallest step when minStep is positive, otherwise "No
                    // change". minStep is formatted with at least zero decimals.
                    if (diff == 0) {
                        String message2;
                        if (clamped > 0) {
                            message2 = TextHelper.join3("Already at the limit (", ed.limitLabel(), ")");
                        } else {
                            double minStep = ed.minStep;
                            message2 = minStep > 0.0
                                    ? "Too small: this map's smallest step is ".concat(MapEditor.formatValue(minStep, Math.max(decimals, 0)))
                                    : "No change";
                        }
                        ed.showStatus(message2);
                        ed.refresh();
                    } else {
                        // An undo step is pushed only when at least one stored cell differs from
                        // the snapshot.
                        ed.pushUndo(environment);
                        String mapName = gridModel.name();
                        String plural = "s";
                        // With diff 3, clamped 1 and axis pairs present, the log reads "name:
                        // edited 3 cells, 1 held at the map's limit (…)" followed by the joinCount
                        // text. A single edited cell drops the "s".
                        activity.logMessage(mapName + ": edited " + diff + " cell" + (diff == 1 ? "" : "s")
                                + (clamped > 0 ? ", " + clamped + " held at the map's limit (" + ed.limitLabel() + ")" : "")
                                + (!ed.axisPairs().isEmpty() ? TextHelper.joinCount(" (axis of ", ed.axisPairs().size(), " other maps)") : ""));
                        if (clamped > 0) {
                            // Toast duration 1 is Toast.LENGTH_LONG, and the toast appears only
                            // when something was clamped.
                            Toast.makeText(activity,
                                    clamped + " cell" + (clamped == 1 ? "" : plural) + " held at the map's limit (" + ed.limitLabel()
                                    + ") instead of the value you asked for", 1).show();
                        }
                        ed.refresh();
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 17: {
                Ms41FlashPages pages = (Ms41FlashPages) this.target;
                pages.showPowerStep((Payload) this.argument);
                return kotlin.Unit.INSTANCE;
            }
            case 18: {
                M3FlashPage page = (M3FlashPage) this.target;
                String str = (String) this.argument;
                // checkInProgress is set before the start is recorded, and str is passed on as
                // given.
                page.checkInProgress = true;
                page.activity.recordFlashStart("MSS54", str);
                return kotlin.Unit.INSTANCE;
            }
            case 19: {
                ConnectTunePage page = (ConnectTunePage) this.target;
                Uri fromFile = Uri.fromFile((File) this.argument);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fromFile, "fromFile(...)");
                ViewFactory ui = page.ui;
                MainActivity activity = page.activity;
                File file = null;
                String scheme = fromFile.getScheme();
                // Uri.fromFile yields a file URI, so cacheFile becomes a File for its path. A null
                // path leaves cacheFile null.
                if (kotlin.jvm.internal.Intrinsics.areEqual(scheme, "file")) {
                    String path = fromFile.getPath();
                    if (path != null) {
                        file = new File(path);
                    }
                }
                activity.cacheFile = file;
                try {
                    // checkNotNull throws if the resolver returns no stream, and that lands in the
                    // outer catch like any other failure.
                    InputStream stream = activity.getContentResolver().openInputStream(fromFile);
                    kotlin.jvm.internal.Intrinsics.checkNotNull(stream);
                    // Stays null when the file grows past the 4 MiB read limit.
                    byte[] data = null;
                    try {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Reads in 64 KiB chunks and checks the running size after each write.
                        // Because the test is at most 4194304, a file of exactly 4194304 bytes
                        // still reaches end of stream and is accepted, while 4194305 bytes is
                        // rejected.
                        byte[] buffer = new byte[65536];
                        do {
                            int read = stream.read(buffer);
                            if (read < 0) {
                                data = byteArrayOutputStream.toByteArray();
                                break;
                            }
                            byteArrayOutputStream.write(buffer, 0, read);
                        } while (byteArrayOutputStream.size() <= 4194304);
                    } catch (Throwable th) {
                        // On a read failure, closeFinally gets the stream and the Throwable before
                        // the Throwable is rethrown to the outer catch. On the normal path the
                        // stream is closed right after the loop.
                        TuneUtil.closeFinally(stream, th);
                        throw th;
                    }
                    stream.close();
                    if (data == null) {
                        TextView textView = page.fileText;
                        if (textView == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("fileText");
                            throw null;
                        }
                        ui.getClass();
                        ViewFactory.setStatus(textView, "That file is too big to be a DME read.", Tone.WARN);
                        return kotlin.Unit.INSTANCE;
                    }
                    q.n_2 inspectorCompanion = TuneFileInspector.companion;
                    // Order matters here. A software ID record is checked first, then
                    // detectMs41Tune, and only then the size test, so a file matching both earlier
                    // tests goes to openMss54Tune.
                    d.b_2 record = TuneFileInspector.findSoftwareIdRecord(data);
                    if ((record != null ? (String) record.a : null) != null) {
                        page.openMss54Tune(fromFile, data);
                        return kotlin.Unit.INSTANCE;
                    }
                    if (TuneFileInspector.detectMs41Tune(data) != null) {
                        page.openMs41Tune(fromFile, data);
                        return kotlin.Unit.INSTANCE;
                    }
                    // Files of 118784 or 1048576 bytes go to openMs45Tune. Every other size is
                    // parsed by TuneUtil.openTuneFile, and "tune.bin" is used as the name when the
                    // URI gives none.
                    if (data.length != 118784 && data.length != 1048576) {
                        q.n_2 tuneCompanion = TuneData2.companion;
                        TuneData2 tune = TuneUtil.openTuneFile(data);
                        String fileName = activity.getFileNameFromUri(fromFile);
                        if (fileName == null) {
                            fileName = "tune.bin";
                        }
                        // The report cache is reset before the new session is installed. The load
                        // is then logged with its byte count and calibration ID, and the page and
                        // cluster are updated.
                        ReadReports.resetCache();
                        activity.setSession(tune, fileName);
                        activity.logMessage("Opened " + fileName + " (" + data.length + " bytes, " + tune.calibrationId + ")");
                        page.showLoadedFile(tune, fileName);
                        page.refreshCluster();
                        return kotlin.Unit.INSTANCE;
                    }
                    page.openMs45Tune(fromFile, data);
                } catch (Throwable th) {
                    TextView textView = page.fileText;
                    if (textView == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("fileText");
                        throw null;
                    }
                    String message = th.getMessage();
                    ui.getClass();
                    ViewFactory.setStatus(textView, "Couldn't open that file: ".concat(message == null ? "unknown problem" : message), Tone.WARN);
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                // Reached for any call value not matched above. The new filter is stored, then
                // reload runs before redraw.
                EngineFilterPanel panel = (EngineFilterPanel) this.target;
                panel.filter = (EngineFilter) this.argument;
                panel.reload();
                panel.redraw();
                return kotlin.Unit.INSTANCE;
            }
        }
    }

    /**
     * Parameters arrive as target, argument, then call, which is not the order of the fields.
     */
    public AdaptationFlags(Object obj, Object obj2, int i) {
        this.call = i;
        this.target = obj;
        this.argument = obj2;
    }
}
