/*
 * Carries out one map-editor command picked by an integer code, so a single class can act as the
 * callback for many buttons and menu entries. Each instance binds a MapEditor and a code, and
 * invoke() switches on the code to read and change that editor's selection, values, flags,
 * preferences and views. Some commands finish at once. Others build an AlertDialog and hand the
 * editor plus shared holder objects to listener classes, which do the real work when the user
 * confirms. Codes 1, 12 and 27 return data to the caller. Every other code returns Unit.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import base.AxisTriple;
import base.FailureResult;
import base.LazyValue;

import collect.ArrayLists;
import collect.ListAppend;
import collect.ListOps;
import collect.MapSizing;
import collect.MutableLists;
import collect.NoItems;
import collect.Sizes;

import functions.ResultAction;

import app.tasks.TextHelper;
import app.tasks.ValueTask;

import ranges.IndexRange;
import ranges.StepRange;
import ranges.StepRangeIterator;

import refs.DoubleHolder;
import refs.IntHolder;
import refs.ObjectHolder;

import text.DoubleParser;
import text.TextChecks;

import com.zalrelia.MainActivity;
import com.zalrelia.core.XdfAxis;
import com.zalrelia.core.Channel;
import com.zalrelia.core.ChannelCatalog;
import com.zalrelia.core.ColumnRules;
import com.zalrelia.core.DataSource;
import com.zalrelia.core.FrameRecorder;
import com.zalrelia.core.Ds2Logger$Mode;
import com.zalrelia.core.LiveFeed$Source;
import com.zalrelia.core.GridModel;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.core.XdfFile;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance is immutable, holding only the editor and the command code, so one instance can be
 * reused as a listener and will run the same command every time.
 */
public final class MapEditorAction implements ResultAction {
    /**
     * The command selector for invoke(). Values 0 to 28 pick a case, and any other value falls to
     * the default branch, which toggles live updating.
     */
    public final int action;
    /**
     * The editor every command reads and changes. All state a command touches lives here, in its
     * activity's preferences, or in static recorder and catalog objects.
     */
    public final MapEditor editor;

    /**
     * No argument is checked. A null editor fails with an exception only when invoke() runs,
     * because every case reads the editor.
     */
    public MapEditorAction(MapEditor editor, int action) {
        this.action = action;
        this.editor = editor;
    }

    /**
     * Most commands return Unit.INSTANCE. Code 1 returns a flip preference key, code 12 the
     * byte ranges that fit the current data, and code 27 the overlap pairs, each of which may be
     * NoItems.
     */
    @Override
    public final Object invoke() {
        // The code is read once into a local, and each case takes its own local reference to the
        // editor.
        int action = this.action;
        // Eight is Android's View.GONE. Case 25 uses it to hide the plot view.
        int gone = 8;
        // Only case 27 assigns this. It stays null there when the map has no XDF definition or the
        // lookup throws.
        List overlaps = null;
        switch (action) {
            case 0:
                {
                    MapEditor editor = this.editor;
                    GridModel model = editor.model;
                    MainActivity activity = editor.activity;
                    ViewFactory ui = editor.ui;
                    // Rows held on the editor win. Only when logRows is null does the command fall
                    // back to the frames the recorder has collected so far.
                    List rows = editor.logRows;
                    if (rows == null) {
                        LiveFeed$Source feedSource = FrameRecorder.source;
                        rows = FrameRecorder.snapshotFrames();
                    }
                    boolean noLambdaChannels;
                    // The labelled block sets noLambdaChannels to false as soon as one row has
                    // either lambda-control key. Otherwise, including when rows is empty, control
                    // falls out to the line that sets it to true. For example, rows [{RPM}, {RPM,
                    // LAMCTRL2}] give false.
                    scan: {
                        if (!rows.isEmpty()) {
                            for (Map row : (List<Map>) rows) {
                                if (!row.containsKey("LAMCTRL1") && !row.containsKey("LAMCTRL2")) {
                                    continue;
                                }
                                noLambdaChannels = false;
                                break scan;
                            }
                        }
                        noLambdaChannels = true;
                    }
                    // The mode stored with logRows is used only when those rows are present. Live
                    // frames are judged by the editor's current mode.
                    Ds2Logger$Mode mode = editor.logRows != null ? editor.logMode : editor.currentMode();
                    // In STOCK mode only the message is shown. No dialog is built and the command
                    // returns Unit.
                    if (mode == Ds2Logger$Mode.STOCK) {
                        activity.showMessage("Needs MS43X logging",
                                "Correcting VE needs the AFR target and closed-loop flags, which only the MS43X firmware logs.");
                    } else {
                        // The defaults of 10 samples and 15 percent apply when the preferences
                        // hold no value. Both numbers are passed unchanged to every row builder,
                        // the watcher and the preview.
                        int minSamples = activity.getPrefs().getInt("veMinSamples", 10);
                        int maxChangePct = activity.getPrefs().getInt("veMaxChangePct", 15);
                        // Holder objects let the fuel row, sample row, cell fields, text watcher,
                        // preview and Apply listener all read and change the same source, values,
                        // selection, scope and row bounds after this method has returned.
                        ObjectHolder source = new ObjectHolder();
                        Object parsed;
                        try {
                            String name = activity.getPrefs().getString("veSource", "AUTO");
                            // valueOf throws for a name that is not a constant, and any Throwable
                            // is wrapped in a FailureResult. The next lines then fall back to
                            // AUTO, so a stored name of "FOO" behaves like AUTO.
                            parsed = MapEditor$VeSource.valueOf(name);
                        } catch (Throwable e) {
                            parsed = new FailureResult(e);
                        }
                        MapEditor$VeSource fallback = MapEditor$VeSource.AUTO;
                        source.value = parsed instanceof FailureResult ? fallback : parsed;
                        // Starts from MapEditor.copyValues(editor.values), not the editor's array
                        // itself. This holder is what the preview and the Apply listener receive.
                        ObjectHolder values = new ObjectHolder();
                        values.value = MapEditor.copyValues(editor.values);
                        IntHolder selected = new IntHolder();
                        // The preview is created before any row is built because every builder and
                        // the watcher get it to refresh. It is added to the panel only at the end,
                        // so it sits below the controls.
                        TextView preview = ViewFactory.styledText(ui, "", 13.5F, ThemeColors.textPrimary, 8);
                        ObjectHolder scope = new ObjectHolder();
                        // With more than one cell selected the dialog starts scoped to the
                        // selection. Otherwise it starts on the whole map.
                        scope.value = editor.selectionCount() > 1 ? MapEditor$VeScope.SEL : MapEditor$VeScope.ALL;
                        XdfAxis yAxis = model.yAxis;
                        String units;
                        // Blank or missing Y-axis units become the empty string. The units label
                        // next to the To field is added only when this is non-empty.
                        if (yAxis != null) {
                            units = yAxis.units;
                            if (TextChecks.isBlank(units)) {
                                units = null;
                            }
                            if (units == null) {
                                units = "";
                            }
                        } else {
                            units = "";
                        }
                        // The row-range option is offered only when the map has more than one row
                        // and the editor has a secondary table.
                        boolean hasRows = model.rowCount() > 1 && editor.secondaryTable != null;
                        DoubleHolder rowsLo = new DoubleHolder();
                        // The lower bound comes from the stored text if it parses as a double,
                        // else 100.0. For example, a stored "abc" yields 100.0.
                        String loText = activity.getPrefs().getString("veRowsLo", null);
                        Double loValue;
                        double lo;
                        if (loText != null && (loValue = DoubleParser.parseOrNull(loText)) != null) {
                            lo = loValue;
                        } else {
                            lo = 100.0;
                        }
                        rowsLo.value = lo;
                        DoubleHolder rowsHi = new DoubleHolder();
                        String hiText = activity.getPrefs().getString("veRowsHi", null);
                        Double hiValue;
                        double hi;
                        // The upper bound uses the stored text if it parses. Otherwise it uses
                        // ListOps.fallbackValue(editor.fallbackHi) when that is non-null, and only
                        // then 250.0. The assignment inside the condition fills hiValue for the
                        // else branch.
                        if ((hiText == null || (hiValue = DoubleParser.parseOrNull(hiText)) == null)
                                && (hiValue = ListOps.fallbackValue(editor.fallbackHi)) == null) {
                            hi = 250.0;
                        } else {
                            hi = hiValue;
                        }
                        rowsHi.value = hi;
                        ViewGroup panel = ui.newPanel(20, 8);
                        panel.addView(ViewFactory.label(ui, "Fuel error from"));
                        TextFitLinearLayout fuelRow = ui.newRow();
                        // The fuel and sample builders get the same holders and values as the cell
                        // fields, so a choice in any row can update the shared state and the
                        // preview text.
                        MapEditor.buildFuelRow(minSamples, maxChangePct, preview, mode, editor, fuelRow, units, rows, rowsLo,
                                rowsHi, selected, source, values, scope, noLambdaChannels);
                        panel.addView(fuelRow);
                        TextView samplesLabel = ViewFactory.label(ui, "Samples");
                        samplesLabel.setPadding(0, ui.dp(12), 0, 0);
                        panel.addView(samplesLabel);
                        TextFitLinearLayout sampleRow = ui.newRow();
                        MapEditor.buildSampleRow(minSamples, maxChangePct, preview, mode, editor, sampleRow, units, rows, rowsLo,
                                rowsHi, selected, source, values, scope, noLambdaChannels);
                        HorizontalScrollView sampleScroll = new HorizontalScrollView(activity);
                        sampleScroll.addView(sampleRow);
                        panel.addView(sampleScroll);
                        TextView cellsLabel = ViewFactory.label(ui, "Cells to correct");
                        cellsLabel.setPadding(0, ui.dp(12), 0, 0);
                        panel.addView(cellsLabel);
                        TextFitLinearLayout scopeRow = ui.newRow();
                        TextFitLinearLayout rangeRow = ui.newRow();
                        // The From and To fields start from the resolved bounds. For example, with
                        // no stored bounds and no fallback they show the formatted 100.0 and
                        // 250.0.
                        EditText fromField = ui.editField("From", MapEditor.formatValue(rowsLo.value), true);
                        EditText toField = ui.editField("To", MapEditor.formatValue(rowsHi.value), true);
                        rangeRow.addView(fromField, ui.weightedParams(1.0F, 8));
                        TextView toLabel = ViewFactory.styledText(ui, "to", 14.0F, ThemeColors.textSecondary, 8);
                        toLabel.setPadding(0, 0, ui.dp(8), 0);
                        rangeRow.addView(toLabel);
                        rangeRow.addView(toField, ui.weightedParams(1.0F, 6));
                        if (units.length() > 0) {
                            rangeRow.addView(ViewFactory.styledText(ui, units, 14.0F, ThemeColors.textSecondary, 8));
                        }
                        // One watcher listens to both fields, so editing either bound updates
                        // rowsLo and rowsHi through the same object, which also holds everything
                        // needed to refresh the preview.
                        VeRowsWatcher watcher = new VeRowsWatcher(fromField, toField, editor, rowsLo, rowsHi, scope, rows,
                                source, noLambdaChannels, mode, values, selected, minSamples, maxChangePct, units, preview);
                        fromField.addTextChangedListener(watcher);
                        toField.addTextChangedListener(watcher);
                        // Receives both scopeRow and rangeRow, so the scope buttons and the range
                        // fields are wired together before either row is added to the panel.
                        MapEditor.bindCellFields(scopeRow, rangeRow, scope, hasRows, editor, units, rows, source,
                                noLambdaChannels, mode, values, selected, minSamples, maxChangePct, rowsLo, rowsHi, preview);
                        panel.addView(scopeRow);
                        panel.addView(rangeRow, ui.wrapParams(6));
                        // The tip appears only when at most one cell is selected, which is the
                        // same test that made the scope start as ALL.
                        if (editor.selectionCount() <= 1) {
                            TextView tip = ViewFactory.styledText(ui,
                                    "Tip: select an area of the map first, then tap Correct VE to change only those cells.",
                                    12.0F, ThemeColors.textSecondary, 8);
                            tip.setPadding(0, ui.dp(4), 0, 0);
                            panel.addView(tip);
                        }
                        preview.setPadding(0, ui.dp(10), 0, 0);
                        panel.addView(preview);
                        // Fills the preview once for the starting choices. After this, only the
                        // builders' controls and the watcher update it.
                        MapEditor.refreshPreview(editor, rows, source, noLambdaChannels, mode, values, selected, minSamples,
                                maxChangePct, scope, units, rowsLo, rowsHi, preview);
                        AlertDialog.Builder builder = TextHelper.titledAlertBuilder(activity, "Correct VE from log");
                        ScrollView scroll = new ScrollView(activity);
                        scroll.addView(panel);
                        // The panel is wrapped in a ScrollView so a tall dialog stays reachable on
                        // short screens. Cancel has no listener, so closing the dialog leaves the
                        // editor untouched. Only Apply, through VeCorrectionConfirmListener, acts
                        // on the held values and selection.
                        builder.setView(scroll)
                                .setPositiveButton("Apply", new VeCorrectionConfirmListener(editor, selected, rows, source,
                                        noLambdaChannels, preview, values))
                                .setNegativeButton("Cancel", null).show();
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 1:
                {
                    MapEditor editor = this.editor;
                    String xName = MapEditor.axisName(editor, "x");
                    String yName = MapEditor.axisName(editor, "y");
                    // The key depends on both axis names being non-blank. For example, x "RPM" and
                    // y "Load" give "flipAxes:RPM|Load", while a blank name on either axis gives
                    // "flip:" plus the map title.
                    return !TextChecks.isBlank(xName) && !TextChecks.isBlank(yName)
                            ? TextHelper.concat4("flipAxes:", xName, "|", yName)
                            : TextHelper.concat2("flip:", editor.model.title);
                }
            case 2:
                {
                    MapEditor editor = this.editor;
                    // A locked editor ignores the command without any message. The prompt starts
                    // at 0.0 and also receives editor.lastValue, and callback code 1 handles the
                    // entered number.
                    if (!editor.isLocked()) {
                        GridUpdateCallback callback = new GridUpdateCallback(editor, 1);
                        editor.promptValue("Add to selected cells (use - to subtract)", 0.0, editor.lastValue, callback);
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 3:
                {
                    MapEditor editor = this.editor;
                    if (!editor.isLocked()) {
                        // Same guard and prompt as the add command, but callback code 5 handles
                        // the entered percentage.
                        GridUpdateCallback callback = new GridUpdateCallback(editor, 5);
                        editor.promptValue("Change selected cells by % (e.g. 5 or -3)", 0.0, editor.lastValue, callback);
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 4:
                {
                    MapEditor editor = this.editor;
                    // Inverts the editor's all-maps flip state.
                    editor.setAllFlipped(!editor.isAllFlipped());
                    break;
                }
            case 5:
                {
                    MapEditor editor = this.editor;
                    // Passes the current all-flipped state back to setAllFlipped unchanged.
                    editor.setAllFlipped(editor.isAllFlipped());
                    break;
                }
            case 6:
                {
                    MapEditor editor = this.editor;
                    // Both the selected rows and the selected columns must number at least two, so
                    // a single row or column only sets the status message.
                    if (ListOps.count(editor.selectionRows()) >= 2 && ListOps.count(editor.selectionCols()) >= 2) {
                        int rowStart = editor.selectionRows().first;
                        int rowEnd = editor.selectionRows().last;
                        int colStart = editor.selectionCols().first;
                        int colEnd = editor.selectionCols().last;
                        double[][] values = editor.values;
                        // Only the four corner cells of the selection are read here. For example,
                        // rows 2 to 5 and columns 1 to 3 pass values[2][1], values[2][3],
                        // values[5][1] and values[5][3] to MatrixFiller together with the bounds.
                        double[] topRow = values[rowStart];
                        double topLeft = topRow[colStart];
                        double topRight = topRow[colEnd];
                        double[] bottomRow = values[rowEnd];
                        double bottomLeft = bottomRow[colStart];
                        double bottomRight = bottomRow[colEnd];
                        // Goes through runAction rather than editing values directly, so the
                        // change is applied the same way as the editor's other actions.
                        editor.runAction(new MatrixFiller(editor, rowStart, rowEnd, colStart, colEnd, topLeft, topRight,
                                bottomLeft, bottomRight));
                    } else {
                        editor.setStatus("Select a block at least 2\u00d72 first");
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 7:
                {
                    MapEditor editor = this.editor;
                    editor.runAction(new GridUpdateCallback(editor, 4));
                    break;
                }
            case 8:
                this.editor.reloadGrid();
                break;
            case 9:
                {
                    MapEditor editor = this.editor;
                    int rowCount = ListOps.count(editor.selectionRows());
                    // Builds a fresh rows-by-columns array offset by the selection's first row and
                    // column. For example, a selection of rows 3 to 4 and columns 0 to 2 gives a
                    // 2×3 array where copied[1][2] is values[4][2].
                    double[][] copied = new double[rowCount][];
                    for (int row = 0; row < rowCount; row++) {
                        int colCount = ListOps.count(editor.selectionCols());
                        double[] cells = new double[colCount];
                        for (int col = 0; col < colCount; col++) {
                            cells[col] = editor.values[editor.selectionRows().first + row][editor.selectionCols().first + col];
                        }
                        copied[row] = cells;
                    }
                    // The previous copy is replaced. Paste (case 10) reads only this field, so a
                    // later copy overwrites what will be pasted.
                    editor.copiedCells = copied;
                    editor.setStatus("Copied " + editor.selectionCount() + " cells");
                    break;
                }
            case 10:
                {
                    MapEditor editor = this.editor;
                    double[][] copied = editor.copiedCells;
                    // With nothing copied yet, only a status message is shown. Otherwise
                    // MatrixCopier receives the copied block and the editor through runAction.
                    if (copied == null) {
                        editor.setStatus("Copy some cells first");
                    } else {
                        editor.runAction(new MatrixCopier(copied, editor));
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 11:
                {
                    MapEditor editor = this.editor;
                    NoItems none = NoItems.INSTANCE;
                    GridModel model = editor.model;
                    DataSource dataSource = editor.dataSource;
                    // A reset is skipped without any message while an edit is pending or the
                    // editor is locked.
                    if (!editor.hasPendingEdit() && !editor.isLocked()) {
                        boolean wholeMap;
                        // Whole-map mode needs the selection to cover every row and every column.
                        // Only then can axes be offered for reverting too.
                        if (ListOps.count(editor.selectionRows()) == model.rowCount()
                                && ListOps.count(editor.selectionCols()) == model.columnCount()) {
                            wholeMap = true;
                        } else {
                            wholeMap = false;
                        }
                        XdfFile xdf = model.xdfFile;
                        if (wholeMap && xdf != null) {
                            // Pairs each axis with its point count: columns for X, rows for Y. The
                            // counts are passed to axisRange and overlappingTables.
                            Iterable axes = ArrayLists.listOf(new AxisTriple[]{
                                    new AxisTriple("x", model.xAxis, model.columnCount()),
                                    new AxisTriple("y", model.yAxis, model.rowCount())});
                            ArrayList tables = new ArrayList<>();
                            for (AxisTriple triple : (Iterable<AxisTriple>) axes) {
                                XdfAxis axis = (XdfAxis) triple.axis;
                                int count = ((Number) triple.index).intValue();
                                // The byte range the axis occupies in the data source. A null
                                // range, or one that is an empty collection, skips straight to the
                                // empty result.
                                kotlin.ranges.IntRange range = xdf.axisRange(dataSource, axis, count);
                                List found;
                                collectTables: {
                                    unchanged: {
                                        if (range != null && (!((Object) range instanceof Collection) || !((Collection) (Object) range).isEmpty())) {
                                            // Only an axis whose bytes differ from the original file needs reverting.
                                            Iterator iterator = range.iterator();
                                            int index;
                                            // Walks the range until it finds an index inside both
                                            // the current bytes and the snapshot where the two
                                            // differ. Indices outside either array, or with equal
                                            // bytes, are skipped. Running out of indices breaks to
                                            // the empty result, so only an axis with a changed
                                            // byte reaches overlappingTables.
                                            do {
                                                kotlin.collections.IntIterator steps = (kotlin.collections.IntIterator) iterator;
                                                if (!steps.hasNext()) {
                                                    break unchanged;
                                                }
                                                index = steps.nextInt();
                                            } while (index < 0 || index >= dataSource.getBytes().length
                                                    || index >= dataSource.snapshot().length
                                                    || dataSource.getBytes()[index] == dataSource.snapshot()[index]);
                                            // The tables returned for a changed axis are gathered
                                            // into one list. Two axes can report the same table,
                                            // which the distinct step below handles.
                                            found = xdf.overlappingTables(dataSource, model, axis, count);
                                            break collectTables;
                                        }
                                    }
                                    // An unchanged, missing or empty axis adds nothing to the
                                    // list.
                                    found = none;
                                }
                                ListAppend.addAll(found, tables);
                            }
                            // Duplicates are removed so a table shared by both axes is described
                            // once in the message.
                            List distinct = ListOps.distinct(tables);
                            // When some tables are found the method returns after showing the
                            // three-way dialog. Its buttons carry ResetClickListener codes 0 and
                            // 1, and the ResetTask below is never queued from this path.
                            if (!distinct.isEmpty()) {
                                new AlertDialog.Builder(editor.activity).setTitle("Revert the axis too?")
                                        .setMessage("Reverting the whole map also puts its axis numbers back to the original file."
                                        + MapEditor.describeAxes(distinct) + "\n\nKeep axes = only the cells go back.")
                                        .setPositiveButton("Revert axis too", new ResetClickListener(editor, 0))
                                        .setNegativeButton("Keep axes", new ResetClickListener(editor, 1))
                                        .setNeutralButton("Cancel", null)
                                        .show();
                                return kotlin.Unit.INSTANCE;
                            }
                        }
                        // Reached for a partial selection, a map without an XDF, or when no
                        // changed axis reports tables. The reset runs after the editor's
                        // confirmation step, with wholeMap passed along.
                        editor.confirmThen(new ResetTask(editor, wholeMap, 1));
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 12:
                {
                    MapEditor editor = this.editor;
                    GridModel model = editor.model;
                    DataSource dataSource = editor.dataSource;
                    XdfFile xdf = model.xdfFile;
                    Object result;
                    // Without an XDF definition the caller gets the empty NoItems list rather than
                    // null.
                    if (xdf == null) {
                        result = NoItems.INSTANCE;
                    } else {
                        // The list always has three slots, in this order: the table's own range,
                        // the X axis range and the Y axis range. Any of them may be null.
                        ArrayList ranges = MutableLists.arrayListOf(new kotlin.ranges.IntRange[]{XdfFile.tableRange(dataSource, model),
                                xdf.axisRange(dataSource, model.xAxis, model.columnCount()),
                                xdf.axisRange(dataSource, model.yAxis, model.rowCount())});
                        ArrayList inBounds = new ArrayList<>();
                        int size = ranges.size();
                        int index = 0;
                        while (index < size) {
                            Object item = ranges.get(index);
                            index++;
                            kotlin.ranges.IntRange range = (kotlin.ranges.IntRange) item;
                            // Keeps only non-null ranges that start at or after 0 and end before
                            // the byte array's length. For example, with 512 bytes a range
                            // 500..520 is dropped, because 520 is not below 512.
                            if (range != null && range.getFirst() >= 0 && range.getLast() < dataSource.getBytes().length) {
                                inBounds.add(item);
                            }
                        }
                        result = inBounds;
                    }
                    return result;
                }
            case 13:
                {
                    MapEditor editor = this.editor;
                    // Selects the whole grid. For example, a 16-row, 12-column map gives rows 0 to
                    // 15 and columns 0 to 11.
                    editor.selRowStart = 0;
                    editor.selColStart = 0;
                    GridModel model = editor.model;
                    editor.selRowEnd = model.rowCount() - 1;
                    editor.selColEnd = model.columnCount() - 1;
                    editor.refreshViews();
                    break;
                }
            case 14:
                {
                    MapEditor editor = this.editor;
                    MainActivity activity = editor.activity;
                    SharedPreferences preferences = activity.getPrefs();
                    LazyValue prefKey = editor.prefKey;
                    // The preference key comes from the editor's lazy prefKey, and a missing value
                    // counts as false, so the first toggle stores true.
                    boolean enabled = !preferences.getBoolean((String) prefKey.getValue(), false);
                    // SharedPreferences.apply() writes in the background. The new value is already
                    // held in memory, so the refresh below sees it.
                    activity.getPrefs().edit().putBoolean((String) prefKey.getValue(), enabled).apply();
                    HeatmapView grid = editor.grid;
                    // The heatmap is reset before the refresh so it redraws under the new setting.
                    // updateLiveFlag gets true here, unlike the per-map toggle below, which passes
                    // false.
                    grid.reset();
                    editor.refreshViews();
                    editor.updateLiveFlag(true);
                    break;
                }
            case 15:
                {
                    MapEditor editor = this.editor;
                    boolean flipped = !editor.isFlipped();
                    // Stores the inverse of isFlipped() under a key built from the map title, so
                    // the setting belongs to this one map. Two maps with the same title share it.
                    editor.activity.getPrefs().edit().putBoolean("flipOne:" + editor.model.title, flipped).apply();
                    HeatmapView grid = editor.grid;
                    grid.reset();
                    editor.refreshViews();
                    editor.updateLiveFlag(false);
                    break;
                }
            case 16:
                this.editor.showLivePanel();
                break;
            case 17:
                {
                    MapEditor editor = this.editor;
                    // A held live snapshot means the editor is showing frozen or loaded data. The
                    // first branch drops the snapshot, the log rows and the buffer, marks the
                    // editor dirty and rebuilds from the current session.
                    if (editor.liveSnapshot != null) {
                        editor.liveSnapshot = null;
                        editor.logRows = null;
                        editor.liveBuffer = null;
                        editor.dirty = true;
                        editor.rebuildLive();
                        editor.setStatus("Back to this session's live data");
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(editor.activity).setTitle("Clear history?");
                        LiveFeed$Source feedSource = FrameRecorder.source;
                        // The message shows the recorder's queued frame count at the moment the
                        // dialog opens. Clearing happens only through ResetClickListener code 2.
                        builder.setMessage("Throws away the " + FrameRecorder.queuedFrameCount()
                                + " live samples collected so far (for every history table) and starts fresh.")
                                .setPositiveButton("Clear", new ResetClickListener(editor, 2))
                                .setNegativeButton("Cancel", null).show();
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 18:
                {
                    MapEditor editor = this.editor;
                    GridModel model = editor.model;
                    Ds2Logger$Mode mode = editor.currentMode();
                    ViewFactory ui = editor.ui;
                    ViewGroup panel = ui.newPanel(20, 8);
                    panel.addView(ViewFactory.styledText(ui,
                            TextHelper.concat3("Each axis follows a log channel (like TunerPro's DA links). The dot and the history tables use these. Picked for ",
                            mode == Ds2Logger$Mode.STOCK ? "stock firmware" : "MS43X", " logging."), 13.5F,
                            ThemeColors.textSecondary, 8));
                    List defaults = ChannelCatalog.channels;
                    // MS43X mode lists ColumnRules.channels, and every other mode lists the lazily
                    // built ms40Ids. Channels marked as flags are filtered out, so they cannot be
                    // chosen as an axis source.
                    Iterable channels = mode == Ds2Logger$Mode.MS43X ? ColumnRules.channels
                            : (List) ChannelCatalog.ms40Ids.getValue();
                    ArrayList selectable = new ArrayList<>();
                    for (Object item : channels) {
                        if (!((Channel) item).isFlag) {
                            selectable.add(item);
                        }
                    }
                    // The map is sized from the channel count but never below 16. LinkedHashMap
                    // keeps insertion order, and a repeated channel id keeps its first position
                    // while the later channel replaces the stored value.
                    int capacity = MapSizing.capacityFor(Sizes.sizeOf(selectable));
                    int initialCapacity = capacity < 16 ? 16 : capacity;
                    LinkedHashMap byId = new LinkedHashMap<>(initialCapacity);
                    int size = selectable.size();
                    int index = 0;
                    while (index < size) {
                        Object item = selectable.get(index);
                        index++;
                        byId.put(((Channel) item).channelId, item);
                    }
                    // The preferred order puts known ids first, in the order the catalog gives
                    // them. Ids with no matching channel are skipped.
                    Iterable order = mode == Ds2Logger$Mode.MS43X ? ChannelCatalog.shortNames
                            : ChannelCatalog.placeholders;
                    ArrayList preferred = new ArrayList<>();
                    for (String id : (Iterable<String>) order) {
                        Channel channel = (Channel) byId.get(id);
                        if (channel != null) {
                            preferred.add(channel);
                        }
                    }
                    // Every channel not already placed is appended in its original order, so each
                    // selectable channel appears once in the final list.
                    ArrayList others = new ArrayList<>();
                    int selectableSize = selectable.size();
                    int otherIndex = 0;
                    while (otherIndex < selectableSize) {
                        Object item = selectable.get(otherIndex);
                        otherIndex++;
                        if (!preferred.contains((Channel) item)) {
                            others.add(item);
                        }
                    }
                    ArrayList ordered = ListOps.plus(preferred, others);
                    ArrayList entries = new ArrayList<>(Sizes.sizeOf(ordered));
                    int orderedSize = ordered.size();
                    int entryIndex = 0;
                    while (entryIndex < orderedSize) {
                        Object item = ordered.get(entryIndex);
                        entryIndex++;
                        Channel channel = (Channel) item;
                        String id = channel.channelId;
                        String title = channel.title;
                        String unit = channel.unit;
                        // A non-blank unit is added in parentheses. For example, title "Engine
                        // speed" with unit "rpm" becomes "Engine speed (rpm)".
                        if (!TextChecks.isBlank(unit)) {
                            title = TextHelper.join4(title, " (", unit, ")");
                        }
                        TextHelper.addEntry(id, title, entries);
                    }
                    for (String axisKey : (List<String>) ArrayLists.listOf(new String[]{"x", "y"})) {
                        // An axis with one or fewer points gets no picker. A map with one row and
                        // one column therefore shows only the intro text and the Done button.
                        if (axisKey.equals("x") && model.columnCount() <= 1 || axisKey.equals("y") && model.rowCount() <= 1) {
                            continue;
                        }
                        XdfFile xdf = model.xdfFile;
                        String axisTitle;
                        if (xdf != null) {
                            try {
                                // Any exception while describing the axis is caught, and the
                                // generic "Columns" or "Rows" title is used instead, just as when
                                // the map has no XDF.
                                axisTitle = ChannelCatalog.describeAxis(xdf, model, axisKey);
                            } catch (Exception e) {
                                axisTitle = null;
                            }
                        } else {
                            axisTitle = null;
                        }
                        if (axisTitle == null) {
                            if (axisKey.equals("x")) {
                                axisTitle = "Columns";
                            } else {
                                axisTitle = "Rows";
                            }
                        }
                        panel.addView(ViewFactory.label(ui,
                                (axisKey.equals("x") ? "Columns (X)" : "Rows (Y)") + ": " + axisTitle));
                        // The button's label shows the channel currently linked for this axis and
                        // mode. The listener receives the same button so it can update that label
                        // after a choice. It also receives the entry list and the XDF, which may
                        // be null.
                        GrowButton button = ui.button(editor.labelFor(editor.axisChannel(axisKey, mode), mode),
                                ThemeColors.accentBlue, new ValueTask(25));
                        AxisLinkListener listener = new AxisLinkListener(editor, xdf, mode, entries, axisKey, button);
                        View view = button;
                        view.setOnClickListener(listener);
                        panel.addView(view);
                    }
                    // Closing with Done runs ResetClickListener code 3. Dismissing the dialog any
                    // other way runs no listener.
                    new AlertDialog.Builder(editor.activity).setTitle("Axis links").setView(panel)
                            .setPositiveButton("Done", new ResetClickListener(editor, 3)).show();
                    break;
                }
            case 19:
                this.editor.activity.shareTune();
                break;
            case 20:
                {
                    MapEditor editor = this.editor;
                    // Switching back from the plot makes the grid VISIBLE (0), hides the plot as
                    // GONE (8) and refreshes. The grid is reset in both cases.
                    if (editor.plotShown) {
                        editor.plotShown = false;
                        View gridView = editor.grid;
                        gridView.setVisibility(0);
                        View plotView = editor.plot;
                        plotView.setVisibility(8);
                        editor.refreshViews();
                    }
                    HeatmapView grid = editor.grid;
                    grid.reset();
                    break;
                }
            case 21:
                {
                    MapEditor editor = this.editor;
                    double step = editor.stepSize;
                    // The prompt shows the current step and also receives editor.snapStep(step).
                    // Callback code 3 handles the entered value.
                    editor.promptValue("Step for \u2212 / +", step, editor.snapStep(step), new GridUpdateCallback(editor, 3));
                    break;
                }
            case 22:
                {
                    MapEditor editor = this.editor;
                    // Undo runs only with a non-empty undo stack, no pending edit and an unlocked
                    // editor. It applies the newest entry with the flag true, and ListMover code 0
                    // gets that entry to move afterwards.
                    if (!editor.undoStack().isEmpty() && !editor.hasPendingEdit() && !editor.isLocked()) {
                        EditEntry entry = (EditEntry) editor.undoStack().last();
                        editor.applyHistory(entry, true, new ListMover(editor, entry, 0));
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 23:
                {
                    MapEditor editor = this.editor;
                    if (!editor.redoStack().isEmpty() && !editor.hasPendingEdit() && !editor.isLocked()) {
                        // Mirrors undo: it takes the newest redo entry, applies it with the flag
                        // false, and hands it to ListMover code 1.
                        EditEntry entry = (EditEntry) editor.redoStack().last();
                        editor.applyHistory(entry, false, new ListMover(editor, entry, 1));
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 24:
                {
                    MapEditor editor = this.editor;
                    // Inverts the header display, then refreshes so the grid redraws with or
                    // without headers.
                    editor.showHeaders = !editor.showHeaders;
                    editor.refreshViews();
                    break;
                }
            case 25:
                {
                    MapEditor editor = this.editor;
                    boolean wasShown = editor.plotShown;
                    editor.plotShown = !wasShown;
                    View gridView = editor.grid;
                    // Swaps the two views. For example, when the plot was hidden the grid becomes
                    // GONE (8) and the plot VISIBLE (0), and the next call reverses it.
                    gridView.setVisibility(!wasShown ? 8 : 0);
                    View plotView = editor.plot;
                    plotView.setVisibility(editor.plotShown ? 0 : gone);
                    editor.refreshViews();
                    break;
                }
            case 26:
                {
                    MapEditor editor = this.editor;
                    boolean wasOn = editor.historyOn;
                    editor.historyOn = !wasOn;
                    // Either way the status line's message clears, so it shows the selection (and the
                    // value collected). Turning history off clears the collected history and its title;
                    // turning it on collects the chosen value (or the named or default one) again, as
                    // open() does.
                    editor.status = "";
                    if (wasOn) {
                        editor.history.clear();
                        editor.historyTitle = "";
                    } else {
                        editor.open();
                        editor.rebuildLive();
                    }
                    // Both branches end with a refresh, so the status, history and title changes
                    // above reach the screen together.
                    editor.refreshViews();
                    break;
                }
            case 27:
                {
                    MapEditor editor = this.editor;
                    try {
                        GridModel model = editor.model;
                        XdfFile xdf = model.xdfFile;
                        // Without an XDF definition no lookup happens and overlaps stays null.
                        if (xdf != null) {
                            overlaps = xdf.overlapPairs(editor.dataSource, model);
                        }
                    } catch (Exception e) {
                        // An unreadable definition just means no overlaps are shown.
                    }
                    // Callers always get a list: the overlap pairs, or the empty NoItems when
                    // there is no definition or the lookup threw.
                    return overlaps == null ? NoItems.INSTANCE : overlaps;
                }
            case 28:
                // Passes true to the editor's display refresh.
                this.editor.refreshDisplay(true);
                break;
            default:
                {
                    MapEditor editor = this.editor;
                    // Any code not handled above first leaves the plot view and shows the grid. In
                    // this branch the views are refreshed only when live updating stops.
                    if (editor.plotShown) {
                        editor.plotShown = false;
                        View gridView = editor.grid;
                        gridView.setVisibility(0);
                        View plotView = editor.plot;
                        plotView.setVisibility(8);
                    }
                    // A three-way toggle. Running live updates are stopped. With no live source
                    // the live panel opens to choose one. Otherwise live updating starts and the
                    // live data is rebuilt.
                    if (editor.liveRunning) {
                        editor.liveRunning = false;
                        editor.refreshViews();
                    } else if (editor.liveSource() == null) {
                        editor.showLivePanel();
                    } else {
                        editor.liveRunning = true;
                        editor.rebuildLive();
                    }
                    return kotlin.Unit.INSTANCE;
                }
        }
        // Commands that break out of the switch end here with Unit.INSTANCE.
        return kotlin.Unit.INSTANCE;
    }
}
