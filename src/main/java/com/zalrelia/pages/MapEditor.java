package com.zalrelia.pages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tasks.FormulaParser;
import app.tasks.UiActionTask;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Channel;
import com.zalrelia.core.ChannelCatalog;
import com.zalrelia.core.ChannelSpec;
import com.zalrelia.core.ColumnRules;
import com.zalrelia.core.DataSource;
import com.zalrelia.core.Ds2Logger$Mode;
import com.zalrelia.core.FrameRecorder;
import com.zalrelia.core.GridModel;
import com.zalrelia.core.LiveFeed$Source;
import com.zalrelia.core.RunningStats;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.core.XdfAxis;
import com.zalrelia.core.XdfFile;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;

import base.LazyValue;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import lastXdf.IntSteps;
import ranges.IndexRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Full-screen editor for one map of the loaded tune. It shows the cells as a {@link HeatmapView}
 * (or as lines in a {@link GraphView}), keeps a selection, edits through
 * {@link AdaptationFlags} (kind 16) with undo and redo of the tune bytes, traces the live
 * position from the logger, collects per-cell history of one channel, and builds the "Correct VE
 * from log" controls. Toolbar commands are {@link MapEditorAction} codes. The page's root view is
 * {@link #root}, shown in a full-screen dialog by {@link #show()}.
 */
public final class MapEditor {

    /** Editors currently open; the dismiss handler counts it down. */
    public static int openCount;
    /** Editors holding the screen orientation; MainScreen only releases it at 0. */
    public static int orientationLocks;
    /** 0 while no editor holds the orientation, 1 while one does. */
    public static int orientationMode;
    /** Index of the "Automatic" entry in an axis-link list (the entry shown first). */
    public static final int defaultIndex = 0;
    /** Largest pinch zoom of the grid, in percent. */
    public static final int zoomLimit = 240;

    public final MainActivity activity;
    public final MainActivity host;
    public final ViewFactory ui;
    public final ViewFactory factory;
    public final ViewFactory views;
    public final GridModel model;
    public final GridModel gridModel;
    public final DataSource dataSource;
    /** Same tune as {@link #dataSource}; the edit path writes cells through it. */
    public final DataSource key;
    public final String label;
    public final Back back;
    /** Told when the editor closes, so the page that opened it can redraw. */
    public final p.a_2 refresher;
    /** Preference key of the "hide live dot" switch of this map (command 14). */
    public final LazyValue prefKey;
    /** Receives logger frames while the editor is open. */
    public final GridUpdateCallback listener;

    public final HeatmapView grid;
    public final View gridView;
    public final GraphView plot;
    public final Dims size = new Dims();
    public final Dims axes = size;
    public LinearLayout root;
    public TextView statusView;
    public TextView stepButton;
    public LinearLayout toolbar;
    public Dialog dialog;

    /** Current cell values, [row][column]. */
    public double[][] values;
    /** Values when the editor opened; diff mode compares against these. */
    public final double[][] baseline;
    /** Values in the original (unedited) file. */
    public final double[][] originalRows;
    /** Aliases of {@link #values} for the drawing and edit helpers; re-pointed on every refresh. */
    public double[][] editedRows;
    public double[][] mapData;
    public double[][] cells;
    public double[][] gridValues;
    public double[][] copiedCells;
    public double[][] valuesBefore;
    public byte[] editBefore;

    public ArrayList xValues;
    public ArrayList yValues;
    public ArrayList origX;
    public ArrayList origY;
    /** Labels along a row (the x axis) and along a column (the y axis). */
    public List<String> rowLabels;
    public List<String> colLabels;
    public List<String> labels;
    public int decimals;
    public int precision;
    public double minStep;
    public double stepSize;
    public double offsetStep;
    public double lastValue;
    public Double fallbackHi;
    public Object secondaryTable;
    public List axisPairList;

    public int selRowStart;
    public int selRowEnd;
    public int selColStart;
    public int selColEnd;
    public int selRow;
    public int selCol;
    public int anchorRow;
    public int anchorCol;
    public int cursorRow;
    public int cursorCol;
    private int appliedAnchorRow = -1;
    private int appliedAnchorCol = -1;
    private int appliedCursorRow = -1;
    private int appliedCursorCol = -1;
    public int selectedColumn;
    public int startRow0;
    public int startCol0;
    public int startRow1;
    public int startCol1;
    public final Set<Long> highlighted = new HashSet<>();

    public final e.n_2 undoList = new e.n_2();
    public final e.n_2 redoList = new e.n_2();
    public int editVersion;
    public boolean changed;
    public boolean dirty;
    public boolean userConfirmed;
    public boolean enabled = true;

    public boolean showHeaders = true;
    public boolean plotShown;
    public boolean graph;
    public boolean diffMode;

    /** History: one channel collected per cell from live frames or a log. */
    public boolean historyOn;
    public String historyTitle = "";
    public String histChannelId;
    public Channel channel;
    public MapEditor$Stat stat = MapEditor$Stat.AVG;
    public final ArrayList history = new ArrayList();
    public FormulaParser parser;
    public FormulaParser formula;
    public boolean parserReady;
    public final IdentityHashMap<RunningStats, Double> lastSeen = new IdentityHashMap<>();

    /** Live trace: recent positions as fractional (column, row) pairs. */
    public final e.n_2 samples = new e.n_2();
    public final e.n_2 liveTrail = samples;
    public boolean trace = true;
    public boolean tracing = true;
    public boolean armed;
    public boolean liveEnabled;
    public boolean liveMode;
    public boolean liveRunning;
    public boolean running;
    public Object liveSnapshot;
    public List liveBuffer;
    public Object pendingTrace;
    public Object pendingView;
    public long lastUpdateMillis;
    public String status = "";
    public final Map<String, String> cache = new HashMap<>();

    public List logRows;
    public Ds2Logger$Mode logMode;
    public List logFrames;
    public List logColumns;
    public String logName;
    public String logHeader;
    public boolean logStale;
    public boolean logLoaded;
    public String sessionLabel;
    public String sessionNote;
    public String sessionTag;

    /**
     * Opens on map of source. label names the history channel of a preset (open() starts the history on it);
     * back restores a selection and history setup saved by the "History" jump. defaultsMask is
     * the Kotlin default-argument mask of the call (bit 3 = no label, bit 4 = no back).
     */
    public MapEditor(MainActivity owner, GridModel map, DataSource source, String label, Back back,
                     p.a_2 onChange, int defaultsMask) {
        this.activity = owner;
        this.host = owner;
        this.ui = owner.getUi();
        this.factory = ui;
        this.views = ui;
        this.model = map;
        this.gridModel = map;
        this.dataSource = source;
        this.key = source;
        this.label = (defaultsMask & 8) != 0 ? null : label;
        this.back = (defaultsMask & 16) != 0 ? null : back;
        this.refresher = onChange;
        this.prefKey = new LazyValue(() -> "traceOff:" + map.title);
        this.listener = new GridUpdateCallback(this, 0);
        double[][] read = map.readValues(source);
        this.values = read != null ? read : emptyGrid(map.rowCount(), map.colCount());
        this.baseline = copyGrid(values);
        double[][] original = null;
        try {
            TuneData2 originalFile = new TuneData2(source.snapshot());
            original = map.readValues(originalFile);
            this.origX = map.xValues(originalFile);
            this.origY = map.yValues(originalFile);
        } catch (RuntimeException e) {
            // A file whose original bytes can't be laid out the same way has no original values.
        }
        this.originalRows = original != null && original.length == values.length ? original : copyGrid(values);
        this.decimals = map.decimals;
        this.precision = Math.max(0, Math.min(4, map.decimals));
        this.minStep = computeMinStep();
        this.stepSize = minStep > 0.0 ? snapStep(Math.pow(10, -precision)) : Math.pow(10, -precision);
        this.offsetStep = stepSize;
        loadAxes();
        this.selRowEnd = 0;
        this.selColEnd = 0;
        this.grid = new HeatmapView(this, owner);
        this.gridView = grid;
        this.plot = new GraphView(this, owner);
        if (this.back != null) {
            Back b = this.back;
            selRowStart = clamp(b.sr0, rows());
            selColStart = clamp(b.sc0, columns());
            selRowEnd = clamp(b.sr1, rows());
            selColEnd = clamp(b.sc1, columns());
            plotShown = b.graph;
            trace = tracing = b.trace;
            try {
                stat = MapEditor$Stat.valueOf(b.stat);
            } catch (RuntimeException e) {
                stat = MapEditor$Stat.AVG;
            }
            if (b.history) {
                setName(b.histZ);
            }
        }
        anchorRow = appliedAnchorRow = selRowStart;
        anchorCol = appliedAnchorCol = selColStart;
        cursorRow = appliedCursorRow = selRowEnd;
        cursorCol = appliedCursorCol = selColEnd;
        updateLiveFlag(false);
        syncAliases();
    }

    /** Row and column counts of the shown map; rows() = yCount(), columns() = xCount(). */
    public final class Dims {
        public int rows() { return values.length; }
        public int columns() { return values.length == 0 ? 0 : values[0].length; }
        public int xCount() { return columns(); }
        public int yCount() { return rows(); }
    }

    // ----- opening and layout -----

    /**
     * Opens the editor with history on, collecting the chosen value, else the named or default one
     * (history presets; History turns it on again in an open editor).
     */
    public void open() {
        setName(histChannelId != null ? histChannelId : label != null ? label : defaultHistoryChannel());
        show();
    }

    /** Builds the full-screen dialog (once) and shows it. */
    public void show() {
        if (dialog != null) {
            dialog.show();
            return;
        }
        ResizeNotifyLayout layout = new ResizeNotifyLayout(this, activity, 0);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ThemeColors.surfaceDeep);
        layout.setOnApplyWindowInsetsListener(new InsetsPadder(this));
        root = layout;

        TextFitLinearLayout header = ui.horizontalLayout();
        String title = model.title;
        header.addView(ui.headerText(title, 17.0f, ThemeColors.textPrimary, true), ui.weightParams(1.0f, 0));
        TextView close = ui.headerText("\u2715", 22.0f, ThemeColors.textSecondary, true);
        close.setPadding(ui.dp(14), ui.dp(2), ui.dp(8), ui.dp(2));
        close.setContentDescription("Close");
        close.setOnClickListener(v -> {
            if (dialog != null) dialog.dismiss();
        });
        header.addView(close);
        layout.addView(header);

        statusView = ui.textView("", 12.5f, ThemeColors.textSecondary, false);
        layout.addView(statusView);

        toolbar = ui.verticalLayout(0, 0);
        TextFitLinearLayout edits = ui.horizontalLayout();
        addTool(edits, "\u21b6 Undo", 22);
        addTool(edits, "\u21b7 Redo", 23);
        edits.addView(ui.button("\u2212", ThemeColors.accentBlue, new ZoneActions(this, 0)));
        edits.addView(ui.button("+", ThemeColors.accentBlue, new ZoneActions(this, 2)));
        GrowButton step = ui.button("Step " + formatStep(stepSize, decimalsFor(stepSize)), ThemeColors.textSecondary,
                command(21));
        stepButton = step;
        edits.addView(step);
        addTool(edits, "+ Add", 2);
        addTool(edits, "%", 3);
        addTool(edits, "Fill", 6);
        for (boolean byRow : new boolean[]{true, false}) {
            edits.addView(ui.button(byRow ? "Line rows" : "Line cols", ThemeColors.accentBlue, () -> {
                if ((byRow ? selColEnd - selColStart : selRowEnd - selRowStart) < 1) {
                    setStatus(byRow ? "Select 2 columns or more first" : "Select 2 rows or more first");
                } else {
                    runAction(new InterpolateFunction(byRow, this));
                }
                return Unit.INSTANCE;
            }));
        }
        edits.addView(ui.button("Set", ThemeColors.accentBlue, () -> {
            if (!refuseLockedEdit()) promptValue("Set selected cells to", 0.0, lastValue, new GridUpdateCallback(this, 2));
            return Unit.INSTANCE;
        }));
        addTool(edits, "Smooth", 7);
        addTool(edits, "Copy", 9);
        addTool(edits, "Paste", 10);
        addTool(edits, "All", 13);
        addTool(edits, "Reset", 11);
        HorizontalScrollView editScroll = new HorizontalScrollView(activity);
        editScroll.addView(edits);
        toolbar.addView(editScroll);

        TextFitLinearLayout viewRow = ui.horizontalLayout();
        addTool(viewRow, "Flip", 15);
        addTool(viewRow, "Flip all", 4);
        addTool(viewRow, "Headers", 24);
        addTool(viewRow, "Graph", 25);
        viewRow.addView(ui.button("Diff", ThemeColors.accentBlue, () -> {
            diffMode = !diffMode;
            refresh();
            return Unit.INSTANCE;
        }));
        viewRow.addView(ui.button("X axis", ThemeColors.accentBlue, () -> {
            editAxisValue("x");
            return Unit.INSTANCE;
        }));
        viewRow.addView(ui.button("Y axis", ThemeColors.accentBlue, () -> {
            editAxisValue("y");
            return Unit.INSTANCE;
        }));
        addTool(viewRow, "History", 26);
        addTool(viewRow, "Clear history", 17);
        // To Live/Logs; Next comes back to this map with its selection and history (Back).
        viewRow.addView(ui.button("Logs", ThemeColors.accentBlue, () -> {
            new AdaptationFlags(this, dialog, 15).a();
            return Unit.INSTANCE;
        }));
        viewRow.addView(ui.button("Live", ThemeColors.secondaryOrange, command(-1)));
        addTool(viewRow, "Live dot", 14);
        addTool(viewRow, "Links", 18);
        addTool(viewRow, "Correct VE", 0);
        addTool(viewRow, "Share", 19);
        HorizontalScrollView viewScroll = new HorizontalScrollView(activity);
        viewScroll.addView(viewRow);
        toolbar.addView(viewScroll);
        layout.addView(toolbar);

        FrameLayout body = new FrameLayout(activity);
        body.addView(grid, new FrameLayout.LayoutParams(-1, -1));
        body.addView(plot, new FrameLayout.LayoutParams(-1, -1));
        grid.setVisibility(plotShown ? View.GONE : View.VISIBLE);
        plot.setVisibility(plotShown ? View.VISIBLE : View.GONE);
        layout.addView(body, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        Dialog d = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        d.setContentView(layout);
        int previousOrientation = activity.getRequestedOrientation();
        DialogDismissHandler onClose = new DialogDismissHandler(this, false, previousOrientation);
        d.setOnDismissListener(di -> {
            orientationLocks = Math.max(0, orientationLocks - 1);
            if (orientationLocks == 0) {
                orientationMode = 0;
            }
            running = false;
            liveRunning = false;
            dialog = null;
            onClose.onDismiss(di);
        });
        // The orientation is held while the editor is open, so a rotation can't rebuild the page
        // under it. 14 is SCREEN_ORIENTATION_LOCKED.
        activity.setRequestedOrientation(14);
        orientationLocks++;
        orientationMode = 1;
        openCount++;
        FrameRecorder.listeners.addIfAbsent(listener);
        activity.getPrefs().edit().putString("openMap", model.title).putInt("openMapTries", 0).apply();
        running = true;
        dialog = d;
        d.show();
        if (historyOn) {
            rebuildLive();
        }
        refreshViews();
    }

    private void addTool(ViewGroup row, String text, int code) {
        row.addView(ui.button(text, ThemeColors.accentBlue, command(code)));
    }

    /** A toolbar action running one {@link MapEditorAction} command. */
    private Function0<Unit> command(int code) {
        return () -> {
            new MapEditorAction(this, code).invoke();
            return Unit.INSTANCE;
        };
    }

    /**
     * Whether the editor is wider than tall (ThresholdRunnable). The tools show either way; where a
     * row of them is wider than the screen, it scrolls sideways.
     */
    public void setEnabled(boolean on) {
        enabled = on;
    }

    /** The UI factory; also takes the before-edit snapshot that beginEdit/pushUndo use. */
    public ViewFactory viewFactory() {
        editBefore = dataSource.getBytes().clone();
        valuesBefore = copyGrid(values);
        return ui;
    }

    // ----- reading the map -----

    private void loadAxes() {
        try {
            xValues = model.xValues(dataSource);
            yValues = model.yValues(dataSource);
            rowLabels = model.xLabels(dataSource);
            colLabels = model.yLabels(dataSource);
        } catch (RuntimeException e) {
            xValues = null;
            yValues = null;
            rowLabels = indexLabels(columns());
            colLabels = indexLabels(rows());
        }
        labels = rowLabels;
        if (yValues != null && !yValues.isEmpty()) {
            fallbackHi = ((Number) yValues.get(yValues.size() - 1)).doubleValue();
        }
        XdfAxis y = model.yAxis;
        XdfFile file = model.xdfFile;
        secondaryTable = y != null && y.linkId != null && file != null ? file.tableAt(y.linkId) : null;
        axisPairList = null;
    }

    private static List<String> indexLabels(int n) {
        ArrayList<String> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            out.add(String.valueOf(i));
        }
        return out;
    }

    /** Smallest change one raw step of the cell storage makes, or 0 when it isn't linear. */
    private double computeMinStep() {
        try {
            XdfFile file = model.xdfFile;
            if (file == null) return 0.0;
            d.b_2 fit = model.equation.linearFit(file.resolveChannels(dataSource, model.equation));
            return fit == null ? 0.0 : Math.abs(((Number) fit.a).doubleValue());
        } catch (RuntimeException e) {
            return 0.0;
        }
    }

    /** Reads the cells and axes back from the tune and redraws. */
    public void reloadGrid() {
        double[][] read = model.readValues(dataSource);
        if (read != null) {
            values = read;
        }
        loadAxes();
        refreshViews();
    }

    private int rows() { return values.length; }

    private int columns() { return values.length == 0 ? 0 : values[0].length; }

    private static int clamp(int v, int n) { return Math.max(0, Math.min(n - 1, v)); }

    private static double[][] emptyGrid(int rows, int cols) {
        double[][] out = new double[rows][cols];
        for (double[] row : out) java.util.Arrays.fill(row, Double.NaN);
        return out;
    }

    private void syncAliases() {
        editedRows = values;
        mapData = values;
        cells = values;
        gridValues = values;
        startRow0 = selRowStart;
        startCol0 = selColStart;
        startRow1 = selRowEnd;
        startCol1 = selColEnd;
        selectedColumn = selColStart;
        graph = plotShown;
        parserReady = historyOn && parser != null;
        liveMode = historyOn && armed;
    }

    // ----- refresh -----

    /** Applies a changed anchor/cursor to the selection, then redraws grid, plot and status. */
    public void refresh() {
        if (anchorRow != appliedAnchorRow || anchorCol != appliedAnchorCol
                || cursorRow != appliedCursorRow || cursorCol != appliedCursorCol) {
            selRowStart = clamp(Math.min(anchorRow, cursorRow), rows());
            selRowEnd = clamp(Math.max(anchorRow, cursorRow), rows());
            selColStart = clamp(Math.min(anchorCol, cursorCol), columns());
            selColEnd = clamp(Math.max(anchorCol, cursorCol), columns());
            appliedAnchorRow = anchorRow;
            appliedAnchorCol = anchorCol;
            appliedCursorRow = cursorRow;
            appliedCursorCol = cursorCol;
            status = "";
        }
        syncAliases();
        if (statusView != null) {
            statusView.setText(status != null && !status.isEmpty() ? status : summary());
        }
        grid.invalidate();
        plot.invalidate();
    }

    /** Redraws after a structural change: visibility of grid/plot, headers and the step label. */
    public void refreshViews() {
        grid.setVisibility(plotShown ? View.GONE : View.VISIBLE);
        plot.setVisibility(plotShown ? View.VISIBLE : View.GONE);
        if (stepButton != null) {
            stepButton.setText("Step " + formatStep(stepSize, decimalsFor(stepSize)));
        }
        if (statusView != null) {
            statusView.setVisibility(showHeaders ? View.VISIBLE : View.GONE);
        }
        refresh();
    }

    /** Redraw after a log was loaded: the history is rebuilt from its frames. */
    public void redraw() {
        logRows = logFrames;
        sessionLabel = logName;
        sessionNote = logHeader;
        armed = false;
        if (!historyOn) {
            setName(histChannelId != null ? histChannelId : defaultHistoryChannel());
        }
        rebuildLive();
    }

    private String summary() {
        StringBuilder sb = new StringBuilder();
        sb.append(selectionCount()).append(selectionCount() == 1 ? " cell" : " cells");
        if (selectionCount() == 1) {
            double v = values[selRowStart][selColStart];
            sb.append(" \u00b7 ").append(format(v, precision));
            double base = originalRows[selRowStart][selColStart];
            if (Math.abs(v - base) > 1e-9) {
                sb.append(" (file ").append(format(base, precision)).append(")");
            }
        }
        if (historyOn) {
            sb.append(" \u00b7 history: ").append(historyTitle).append(" ").append(stat.getLabel().toLowerCase(Locale.US));
        }
        if (!undoList.isEmpty()) {
            sb.append(" \u00b7 ").append(undoList.size()).append(" edits");
        }
        return sb.toString();
    }

    public void setStatus(String text) {
        status = text == null ? "" : text;
        refresh();
    }

    public void showStatus(String text) {
        setStatus(text);
    }

    public void resetZoom() {
        grid.reset();
    }

    // ----- selection -----

    /** Called while box-selecting: selRow/selCol (model coordinates) is the new drag corner. */
    public void onSelectionChanged() {
        cursorRow = clamp(selRow, rows());
        cursorCol = clamp(selCol, columns());
        refresh();
    }

    /** Clears the selection: drops the marked cells and shrinks the selection to the cursor cell. */
    public void clear() {
        highlighted.clear();
        anchorRow = cursorRow;
        anchorCol = cursorCol;
        refresh();
    }

    public boolean isHighlighted(int row, int col) {
        return highlighted.contains(((long) row << 32) | (col & 0xffffffffL));
    }

    /** Long press on a header: extends the selection to column (axis "x") or row ("y") index. */
    public static void extendSelection(MapEditor ed, String axis, int index) {
        if ("x".equals(axis)) {
            ed.anchorRow = 0;
            ed.cursorRow = ed.rows() - 1;
            ed.anchorCol = index >= ed.selColStart ? ed.selColStart : ed.selColEnd;
            ed.cursorCol = index;
        } else {
            ed.anchorCol = 0;
            ed.cursorCol = ed.columns() - 1;
            ed.anchorRow = index >= ed.selRowStart ? ed.selRowStart : ed.selRowEnd;
            ed.cursorRow = index;
        }
        ed.refresh();
    }

    public IndexRange selectionRows() { return new IndexRange(selRowStart, selRowEnd, 1); }

    public IndexRange selectionCols() { return new IndexRange(selColStart, selColEnd, 1); }

    public IndexRange rowRange() { return selectionRows(); }

    public IndexRange columnRange() { return selectionCols(); }

    public IntSteps colRange() { return new IntSteps(selColStart, selColEnd, 1); }

    public IntSteps rowSteps() { return new IntSteps(selRowStart, selRowEnd, 1); }

    /** Selected rows (the first index of the value array). */
    public t.b_2 outerSelection() { return new t.b_2(selRowStart, selRowEnd, 1); }

    /** Selected columns (the second index of the value array). */
    public t.b_2 innerSelection() { return new t.b_2(selColStart, selColEnd, 1); }

    public t.b_2 selectedRange() { return outerSelection(); }

    public t.b_2 xRange() { return innerSelection(); }

    public t.b_2 yRange() { return outerSelection(); }

    public int selectionCount() {
        return (selRowEnd - selRowStart + 1) * (selColEnd - selColStart + 1);
    }

    public int selectedRow() { return selRowStart; }

    // ----- flipping -----

    /** Whether this table is flipped on its own ("flipOne:" preference, command 15). */
    public boolean isFlipped() {
        return activity.getPrefs().getBoolean("flipOne:" + model.title, false);
    }

    /** Whether every table with these axes is flipped (key from command 1). */
    public boolean isAllFlipped() {
        return activity.getPrefs().getBoolean((String) new MapEditorAction(this, 1).invoke(), false);
    }

    public void setAllFlipped(boolean flipped) {
        activity.getPrefs().edit().putBoolean((String) new MapEditorAction(this, 1).invoke(), flipped).apply();
        grid.reset();
        refreshViews();
    }

    /** Rows are drawn as columns when exactly one of the two flips is on. */
    public boolean isTransposed() {
        return isAllFlipped() != isFlipped();
    }

    public boolean swapped() {
        return isTransposed();
    }

    // ----- formatting -----

    public static String format(double v, int decimals) {
        if (Double.isNaN(v)) return "\u2014";
        return String.format(Locale.US, "%." + Math.max(0, Math.min(8, decimals)) + "f", v);
    }

    /** Value with as many decimals as it needs, up to 4. */
    public static String formatValue(double v) {
        for (int d = 0; d < 4; d++) {
            if (Math.abs(v * Math.pow(10, d) - Math.rint(v * Math.pow(10, d))) < 1e-9) {
                return format(v, d);
            }
        }
        return format(v, 4);
    }

    public static String formatValue(double v, int decimals) {
        return format(v, decimals);
    }

    public static String formatStep(double step, int decimals) {
        return format(step, decimals);
    }

    /** Rounded text for an axis value; used by RoundingMapper. */
    public static String roundTo(Double v, int decimals) {
        return format(v, decimals);
    }

    /** Decimals needed to show v exactly, at least the map's own, at most 6. */
    public int decimalsFor(double v) {
        for (int d = Math.max(0, precision); d < 6; d++) {
            double scaled = v * Math.pow(10, d);
            if (Math.abs(scaled - Math.rint(scaled)) < 1e-6) return d;
        }
        return 6;
    }

    /** step rounded to a whole number of the map's smallest steps (at least one). */
    public double snapStep(double step) {
        if (minStep <= 0.0) return step;
        return Math.max(minStep, Math.rint(step / minStep) * minStep);
    }

    /** "min – max" of the map's limits. */
    public String limitLabel() {
        String lo = model.min != null ? formatValue(model.min, precision) : "\u2014";
        String hi = model.max != null ? formatValue(model.max, precision) : "\u2014";
        return lo + " \u2013 " + hi;
    }

    public RoundingMapper roundingFor(XdfAxis axis) {
        return new RoundingMapper(this, axis.decimals != null ? axis.decimals : precision);
    }

    /** Heat colour from blue (0) through green and yellow to red (1). */
    public static int colorFor(MapEditor ed, float t) {
        float f = Math.max(0f, Math.min(1f, Float.isNaN(t) ? 0.5f : t));
        float hue = (1f - f) * 230f;
        return android.graphics.Color.HSVToColor(new float[]{hue, 0.72f, ed.diffMode ? 0.55f : 0.78f});
    }

    /** Row colour of the line plot: blends the accent blue into orange from 0 to 1. */
    public static int tint(MapEditor ed, float t) {
        float f = Math.max(0f, Math.min(1f, t));
        int a = ThemeColors.accentBlue;
        int b = ThemeColors.secondaryOrange;
        int r = (int) (((a >> 16) & 255) * (1 - f) + ((b >> 16) & 255) * f);
        int g = (int) (((a >> 8) & 255) * (1 - f) + ((b >> 8) & 255) * f);
        int bl = (int) ((a & 255) * (1 - f) + (b & 255) * f);
        return 0xFF000000 | r << 16 | g << 8 | bl;
    }

    // ----- grid copies -----

    public static double[][] copyGrid(double[][] src) {
        double[][] out = new double[src.length][];
        for (int i = 0; i < src.length; i++) out[i] = src[i].clone();
        return out;
    }

    public static Object copyValues(double[][] src) {
        return copyGrid(src);
    }

    // ----- editing, undo and redo -----

    /** Edits are refused while history values are shown or the map has no definition file. */
    public boolean isLocked() {
        return historyOn || model.xdfFile == null;
    }

    /** Says on the status line why the map can't be edited; true then. */
    private boolean refuseLockedEdit() {
        if (!isLocked()) return false;
        setStatus(historyOn ? "Turn History off to edit the map" : "This map can't be written");
        return true;
    }

    public boolean hasPendingEdit() {
        return pendingView != null;
    }

    public e.n_2 undoStack() { return undoList; }

    public e.n_2 redoStack() { return redoList; }

    public int historyVersion() { return editVersion; }

    /** Runs an edit on a copy of the values through AdaptationFlags kind 16 (limits, undo). */
    public void runAction(Object edit) {
        if (refuseLockedEdit()) return;
        p.l_2 fn = edit instanceof p.l_2 ? (p.l_2) edit : m -> ((Function1) edit).invoke(m);
        new AdaptationFlags(this, fn, 16).a();
    }

    /** Runs the edit after the current touch has been handled. */
    public void runLater(LambdaAction edit) {
        grid.post(() -> runAction(edit));
    }

    /** Puts the tune back to the snapshot taken by viewFactory() (a refused edit). */
    public void beginEdit(ViewFactory env) {
        if (editBefore != null) {
            byte[] live = dataSource.getBytes();
            System.arraycopy(editBefore, 0, live, 0, Math.min(live.length, editBefore.length));
        }
        if (valuesBefore != null) {
            values = copyGrid(valuesBefore);
        }
        syncAliases();
    }

    /** The edit changed other maps' axes too: their labels here are read again. */
    public void commitEdit() {
        loadAxes();
        changed = true;
    }

    /**
     * Records the edit since the last viewFactory() snapshot as one undo step; the status line shows
     * the selection again.
     */
    public void pushUndo(ViewFactory env) {
        byte[] before = editBefore != null ? editBefore : dataSource.getBytes().clone();
        undoList.addLast(new EditEntry(before, dataSource.getBytes().clone(), selectionCount() + " cells"));
        redoList.clear();
        editVersion++;
        changed = true;
        dirty = true;
        editBefore = null;
        valuesBefore = null;
        status = "";
    }

    /** Applies an undo (before bytes) or redo (after bytes) step; done moves it to the other stack. */
    public void applyHistory(EditEntry entry, boolean undo, Object done) {
        commitEdit(entry, this, undo ? entry.before : entry.after, (Function0) done);
    }

    /**
     * Puts bytes (entry's before bytes to undo it, its after bytes to redo it) in the tune, runs
     * onDone and redraws. DialogClickAction2 4 runs it from a dialog's button.
     */
    public static void commitEdit(EditEntry entry, MapEditor ed, byte[] bytes, Function0 onDone) {
        byte[] live = ed.dataSource.getBytes();
        System.arraycopy(bytes, 0, live, 0, Math.min(live.length, bytes.length));
        ed.editVersion++;
        ed.changed = true;
        if (onDone != null) {
            onDone.invoke();
        }
        ed.reloadGrid();
        ed.setStatus((bytes == entry.before ? "Undone: " : "Redone: ") + entry.label);
    }

    /** Runs a reset step (a MapEditorAction or MapEditorStep) and redraws. */
    public void applyEdit(Object step) {
        if (step instanceof Function0) {
            ((Function0) step).invoke();
        } else if (step instanceof Runnable) {
            ((Runnable) step).run();
        }
        refreshViews();
    }

    /**
     * Writes new axis values (index to value) as one undo step; shared is the number of other maps
     * that use the same axis. False when nothing could be written.
     */
    public boolean applyEdit(String axisKey, XdfAxis axis, Map edits, int shared) {
        viewFactory();
        List values = "x".equals(axisKey) ? xValues : yValues;
        int size = values != null ? values.size() : 0;
        int written = 0;
        for (Object o : edits.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            int index = ((Number) e.getKey()).intValue();
            if (index >= 0 && index < size && writeAxis(axis, index, ((Number) e.getValue()).doubleValue())) {
                written++;
            }
        }
        if (written == 0) {
            setStatus("The axis couldn't be written");
            return false;
        }
        pushUndo(ui);
        loadAxes();
        activity.logMessage(model.title + ": " + axisKey + " axis, " + written + " value" + (written == 1 ? "" : "s") + " changed"
                + (shared > 0 ? " (shared with " + shared + " other map" + (shared == 1 ? "" : "s") + ")" : ""));
        setStatus(written + " axis value" + (written == 1 ? "" : "s") + " changed");
        refreshViews();
        return true;
    }

    /**
     * "X axis" / "Y axis": the axis value at the selection (AxisEditClickListener2 keeps it between
     * its neighbours), or "Whole axis" for every value (AxisEditClickListener).
     */
    public void editAxisValue(String axisKey) {
        XdfAxis axis = "x".equals(axisKey) ? model.xAxis : model.yAxis;
        List list = "x".equals(axisKey) ? xValues : yValues;
        XdfFile file = model.xdfFile;
        if (axis == null || list == null || list.isEmpty() || file == null || file.axisError(axis) != null || isLocked()) return;
        int index = Math.min(list.size() - 1, "x".equals(axisKey) ? selColStart : selRowStart);
        Double prev = index > 0 ? ((Number) list.get(index - 1)).doubleValue() : null;
        Double next = index + 1 < list.size() ? ((Number) list.get(index + 1)).doubleValue() : null;
        boolean ascending = ((Number) list.get(list.size() - 1)).doubleValue() >= ((Number) list.get(0)).doubleValue();
        double value = ((Number) list.get(index)).doubleValue();
        RoundingMapper rounding = roundingFor(axis);
        EditText input = ui.editField("Value", (String) rounding.b(value), true);
        LinearLayout box = ui.verticalLayout(20, 8);
        box.addView(input);
        new AlertDialog.Builder(activity).setTitle(("x".equals(axisKey) ? "Column " : "Row ") + (index + 1) + " of the axis")
                .setView(box)
                .setPositiveButton("OK", new AxisEditClickListener2(input, rounding, value, ascending ? prev : next,
                        ascending ? next : prev, this, axisKey, axis, index,
                        file.overlappingTables(dataSource, model, axis, list.size())))
                .setNeutralButton("Whole axis", new AxisEditClickListener(this, axisKey, index))
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void showToast(String text) {
        activity.showToast(text);
    }

    private boolean writeAxis(XdfAxis axis, int index, double v) {
        XdfFile file = model.xdfFile;
        if (file == null || axis.data == null || axis.data.address == null || !Double.isFinite(v)) return false;
        int cell = axis.data.minorStrideBits > 0 ? axis.data.minorStrideBits / 8 : axis.data.sizeBytes();
        Integer address = file.readValue(dataSource, axis.data.address + index * cell, axis.data.sizeBytes());
        if (address == null) return false;
        TuneUtil.writeValue(dataSource, address, axis.data, axis.equation,
                v, file.resolveChannels(dataSource, axis.equation));
        return true;
    }

    /** Whether value index of axis ("x" or "y") differs from the original file. */
    public boolean isChanged(int index, String axisKey) {
        List now = "x".equals(axisKey) ? xValues : yValues;
        List was = "x".equals(axisKey) ? origX : origY;
        if (now == null || was == null || index < 0 || index >= now.size() || index >= was.size()) return false;
        return Math.abs(((Number) now.get(index)).doubleValue() - ((Number) was.get(index)).doubleValue()) > 1e-9;
    }

    /** Header warning: the axis value at index is out of order with its neighbours. */
    public boolean isAlert(int index, String axisKey) {
        List list = "x".equals(axisKey) ? xValues : yValues;
        if (list == null || list.size() < 2 || index < 0 || index >= list.size()) return false;
        boolean ascending = ((Number) list.get(list.size() - 1)).doubleValue() >= ((Number) list.get(0)).doubleValue();
        double v = ((Number) list.get(index)).doubleValue();
        if (index > 0) {
            double prev = ((Number) list.get(index - 1)).doubleValue();
            if (ascending ? v <= prev : v >= prev) return true;
        }
        if (index + 1 < list.size()) {
            double next = ((Number) list.get(index + 1)).doubleValue();
            return ascending ? v >= next : v <= next;
        }
        return false;
    }

    /** Maps whose axes this map's cells feed (command 27), read once per open. */
    public List axisPairs() {
        if (axisPairList == null) {
            axisPairList = (List) new MapEditorAction(this, 27).invoke();
        }
        return axisPairList;
    }

    /** The maps, one "• name" line each (ValueFormatter 8). */
    private static String titles(List tables) {
        return e.q_2.K0(tables, "\n", null, null, new ValueFormatter(8), 30);
    }

    /** Text naming the maps that use these axis numbers too, or "" when none do. */
    public static String overlapNote(List overlaps) {
        if (overlaps == null || overlaps.isEmpty()) return "";
        return "\n\nThese numbers are also the axis of:\n" + titles(overlaps);
    }

    /** Text naming the maps whose axes would be reverted with this one. */
    public static String describeAxes(List tables) {
        if (tables == null || tables.isEmpty()) return "";
        return "\n\nThe axis is shared with:\n" + titles(tables);
    }

    /** Asks before running a reset task. */
    public void confirmThen(Object task) {
        userConfirmed = false;
        String what = selectionCount() == rows() * columns() ? "the whole map" : selectionCount() + " selected cells";
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle("Reset?")
                .setMessage("Puts " + what + " back to the original file. Undo brings your values back.")
                .setNegativeButton("Cancel", null);
        if (task instanceof p.a_2) {
            b.setPositiveButton("Reset", new DialogActionListener2(this, task, 7));
        } else {
            b.setPositiveButton("Reset", (d, w) -> {
                userConfirmed = true;
                if (task instanceof Function0) ((Function0) task).invoke();
            });
        }
        b.show();
    }

    /** Done of the axis links: the history is collected again along the links set; the map's values stay. */
    public void restoreOriginal() {
        restart();
    }

    /** Reverts the whole map to the original file; with withAxes its axis values too. */
    public void refreshDisplay(boolean withAxes) {
        viewFactory();
        for (int r = 0; r < rows() && r < originalRows.length; r++) {
            for (int c = 0; c < columns(); c++) {
                model.writeValue(dataSource, r, c, originalRows[r][c]);
            }
        }
        if (withAxes) {
            revertAxis(model.xAxis, origX);
            revertAxis(model.yAxis, origY);
        }
        pushUndo(ui);
        reloadGrid();
        setStatus(withAxes ? "Map and axes back to the original file" : "Map back to the original file");
    }

    private void revertAxis(XdfAxis axis, List original) {
        if (axis == null || original == null) return;
        for (int i = 0; i < original.size(); i++) {
            writeAxis(axis, i, ((Number) original.get(i)).doubleValue());
        }
    }

    /** Asks for a number; suggestion gets its own button. onValue receives the Double. */
    public void promptValue(String title, double initial, double suggestion, Object onValue) {
        EditText input = ui.editField("Value", initial == 0.0 ? "" : formatValue(initial), true);
        LinearLayout box = ui.verticalLayout(20, 8);
        box.addView(input);
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(title).setView(box)
                .setPositiveButton("OK", (d, w) -> {
                    pendingView = null;
                    Double v = parseNumber(input.getText().toString());
                    if (v == null) {
                        setStatus("Not a number");
                    } else {
                        deliver(onValue, v);
                    }
                })
                .setNegativeButton("Cancel", null);
        if (!Double.isNaN(suggestion) && suggestion != 0.0 && suggestion != initial) {
            b.setNeutralButton("Use " + formatValue(suggestion), (d, w) -> {
                pendingView = null;
                deliver(onValue, suggestion);
            });
        }
        AlertDialog dlg = b.show();
        pendingView = dlg;
        dlg.setOnDismissListener(d -> pendingView = null);
    }

    private void deliver(Object onValue, double v) {
        lastValue = v;
        if (onValue instanceof Function1) {
            ((Function1) onValue).invoke(v);
        }
    }

    private static Double parseNumber(String text) {
        try {
            String t = text.trim().replace(',', '.');
            return t.isEmpty() ? null : Double.valueOf(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ----- axis links and channels -----

    public Ds2Logger$Mode currentMode() {
        Ds2Logger$Mode mode = FrameRecorder.lastMode != null ? FrameRecorder.lastMode : FrameRecorder.mode;
        return mode != null ? mode : Ds2Logger$Mode.MS43X;
    }

    /** Name of an axis ("x" or "y") for the shared flip key: its units, or "" without an axis. */
    public static String axisName(MapEditor ed, String axisKey) {
        XdfAxis axis = "x".equals(axisKey) ? ed.model.xAxis : ed.model.yAxis;
        return axis == null || axis.units == null ? "" : axis.units.trim().toLowerCase(Locale.US);
    }

    /** Preference key of the log channel chosen for an axis ("x"/"y") in a logging mode. */
    public String prefKey(String axisKey, Ds2Logger$Mode mode) {
        return "axisLink:" + model.title + ":" + axisKey + ":" + mode.name();
    }

    /** The stored choice: null = automatic, "-" = not traced, else a channel id. */
    public String selectedValue(String axisKey, Ds2Logger$Mode mode) {
        return activity.getPrefs().getString(prefKey(axisKey, mode), null);
    }

    /** Button text for a stored choice. */
    public String describe(String choice, Ds2Logger$Mode mode) {
        if (choice == null) return "Automatic";
        if ("-".equals(choice)) return "Not traced";
        return formatChannel(choice, mode);
    }

    /** Channel id that drives an axis, or null when the axis isn't traced. */
    public String axisChannel(String axisKey, Ds2Logger$Mode mode) {
        String choice = selectedValue(axisKey, mode);
        if ("-".equals(choice)) return null;
        return choice != null ? choice : autoChannel(axisKey, mode);
    }

    /** The channel an axis follows by default, found from the axis units (cached). */
    private String autoChannel(String axisKey, Ds2Logger$Mode mode) {
        String cacheKey = axisKey + ":" + mode.name();
        if (cache.containsKey(cacheKey)) return cache.get(cacheKey);
        String id = null;
        XdfAxis axis = "x".equals(axisKey) ? model.xAxis : "y".equals(axisKey) ? model.yAxis : null;
        if (axis != null && axis.units != null) {
            ChannelSpec spec = ChannelCatalog.lookupChannel(axis.units);
            if (spec != null) {
                id = mode == Ds2Logger$Mode.MS43X ? spec.ms43Name : spec.otherName;
                if ("@load".equals(id)) {
                    id = (String) ChannelCatalog.classifyLoad(model.title).a;
                }
                if (id != null && id.isEmpty()) id = null;
            }
        }
        cache.put(cacheKey, id);
        return id;
    }

    public String labelFor(String channelId, Ds2Logger$Mode mode) {
        return channelId == null ? "Not traced" : formatChannel(channelId, mode);
    }

    /** Identity of a set of samples: where they came from, how many, and their first/last frame. */
    public String labelFor(List samplesList) {
        String from = sessionLabel != null ? sessionLabel : "live";
        int n = samplesList.size();
        int first = n > 0 ? String.valueOf(samplesList.get(0)).hashCode() : 0;
        int last = n > 0 ? String.valueOf(samplesList.get(n - 1)).hashCode() : 0;
        return from + ":" + n + ":" + Integer.toHexString(first) + Integer.toHexString(last);
    }

    /** Preference key of the last VE correction applied to this map ("label|version"). */
    public String prefsKey() {
        return "veApplied:" + model.title;
    }

    public String formatChannel(String channelId, Ds2Logger$Mode mode) {
        if (channelId == null) return "none";
        Channel c = channelById(channelId, mode);
        if (c == null) return channelId;
        return c.unit != null && !c.unit.trim().isEmpty() ? c.title + " (" + c.unit + ")" : c.title;
    }

    public String describeChannel(String axisKey, Ds2Logger$Mode mode) {
        return formatChannel(axisChannel(axisKey, mode), mode);
    }

    /** "Title value" of an axis position for the trace status line. */
    public static String formatAxis(MapEditor ed, Ds2Logger$Mode mode, String axisKey, double value) {
        String id = ed.axisChannel(axisKey, mode);
        Channel c = id != null ? ed.channelById(id, mode) : null;
        String name = c != null ? c.title : ("x".equals(axisKey) ? "X" : "Y");
        return name + " " + format(value, c != null ? Math.max(0, Math.min(3, c.decimals)) : ed.precision);
    }

    /** Channel with this id in the logging mode's channel list, or null. */
    public Channel channelById(String id, Ds2Logger$Mode mode) {
        for (Object o : channelList(mode)) {
            Channel c = (Channel) o;
            if (id.equals(c.channelId)) return c;
        }
        return null;
    }

    private static List channelList(Ds2Logger$Mode mode) {
        return mode == Ds2Logger$Mode.STOCK ? (List) ChannelCatalog.ms40Ids.getValue() : (List) ColumnRules.channels;
    }

    /** The channel whose history a cell shows. */
    public Channel channelAt(int row, int col) {
        return channel;
    }

    /** Raw (x, y) axis-channel values of a frame, or null when one of them is missing. */
    public d.b_2 lookupValues(Map frame, Ds2Logger$Mode mode) {
        Double x = axisValue(frame, "x", mode, xValues);
        Double y = axisValue(frame, "y", mode, yValues);
        return x == null || y == null ? null : new d.b_2(x, y);
    }

    private Double axisValue(Map frame, String axisKey, Ds2Logger$Mode mode, List axisValues) {
        if (axisValues != null && axisValues.size() <= 1) {
            return axisValues.isEmpty() ? 0.0 : ((Number) axisValues.get(0)).doubleValue();
        }
        String id = axisChannel(axisKey, mode);
        Object v = id == null ? null : frame.get(id);
        return v instanceof Number ? ((Number) v).doubleValue() : null;
    }

    /** Rebuilds the axis links after a change and starts over on the current data. */
    public void restart() {
        cache.clear();
        samples.clear();
        rebuildLive();
    }

    // ----- history and live -----

    public MapEditor$Stat stat() { return stat; }

    public MapEditor$Stat statKind() { return stat; }

    /** Id of the channel collected into the history, or null. */
    public String histogramZero() { return histChannelId; }

    public void setStat(MapEditor$Stat s) {
        stat = s != null ? s : MapEditor$Stat.AVG;
    }

    /** Chooses the history channel; null turns the history off. */
    public void setName(String id) {
        histChannelId = id;
        historyOn = id != null;
        channel = id != null ? channelById(id, currentMode()) : null;
        historyTitle = channel != null ? channel.title : id != null ? id : "";
        resetStats();
    }

    /** Starts or stops recording live frames into the history (TraceUpdater records while armed). */
    public void setRecording(boolean on) {
        armed = on;
        syncAliases();
    }

    /** Turns the live trace (dot and status line) on or off. */
    public void setFlag(boolean on) {
        trace = on;
        tracing = on;
        updateLiveFlag(false);
    }

    /** The value History collects when none is chosen or named: stock logging's own STFT id (HistoryPresets). */
    private String defaultHistoryChannel() {
        return currentMode() == Ds2Logger$Mode.MS43X ? "AFR" : "S_E13";
    }

    private List axisList(List axisValues, int n) {
        if (axisValues != null && axisValues.size() == n) return axisValues;
        ArrayList out = new ArrayList(n);
        for (int i = 0; i < n; i++) out.add((double) i);
        return out;
    }

    /** Starts the per-cell statistics over. */
    private void resetStats() {
        history.clear();
        lastSeen.clear();
        if (historyOn) {
            parser = new FormulaParser(axisList(xValues, columns()), axisList(yValues, rows()));
            formula = parser;
        } else {
            parser = null;
        }
        syncAliases();
    }

    private static int nearest(List axisValues, double v) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < axisValues.size(); i++) {
            double d = Math.abs(((Number) axisValues.get(i)).doubleValue() - v);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    /** Adds one frame to the history: its channel value goes into the nearest cell. */
    public void recordFrom(Map frame) {
        if (!historyOn || parser == null || histChannelId == null) return;
        Object raw = frame.get(histChannelId);
        if (!(raw instanceof Number)) return;
        d.b_2 pos = lookupValues(frame, logRows != null && logMode != null ? logMode : currentMode());
        if (pos == null) return;
        List xs = (List) parser.input;
        List ys = (List) parser.context;
        int row = nearest(ys, ((Number) pos.b).doubleValue());
        int col = nearest(xs, ((Number) pos.a).doubleValue());
        RunningStats s = ((RunningStats[][]) parser.state)[row][col];
        double v = ((Number) raw).doubleValue();
        s.count++;
        s.sum += v;
        s.sumsq = (Double.isNaN(s.sumsq) ? 0.0 : s.sumsq) + v * v;
        s.min = s.count == 1 || Double.isNaN(s.min) ? v : Math.min(s.min, v);
        s.max = s.count == 1 || Double.isNaN(s.max) ? v : Math.max(s.max, v);
        lastSeen.put(s, v);
        history.add(frame);
        dirty = true;
    }

    /** The statistic picked with setStat for one cell, NaN when the cell has no samples. */
    public static double value(MapEditor ed, RunningStats s) {
        if (s == null || s.count == 0) return Double.NaN;
        switch (ed.stat) {
            case LAST: {
                Double last = ed.lastSeen.get(s);
                return last != null ? last : Double.NaN;
            }
            case MIN: return s.min;
            case MAX: return s.max;
            case COUNT: return s.count;
            default: return s.average();
        }
    }

    /** Current live source, or null when the logger isn't feeding frames. */
    public LiveFeed$Source liveSource() {
        LiveFeed$Source s = FrameRecorder.source;
        return s == null || s == LiveFeed$Source.NONE ? null : s;
    }

    /** Rebuilds the history from the loaded log, a kept buffer or the recorder's frames. */
    public void rebuildLive() {
        resetStats();
        List rowsToUse;
        if (logRows != null) {
            rowsToUse = logRows;
        } else if (liveBuffer != null) {
            rowsToUse = liveBuffer;
        } else {
            rowsToUse = FrameRecorder.snapshotFrames();
        }
        for (Object frame : rowsToUse) {
            if (frame instanceof Map) recordFrom((Map) frame);
        }
        armed = logRows == null && liveRunning;
        dirty = false;
        refresh();
    }

    /** Recomputes whether the live dot is drawn; announce puts the new state in the status line. */
    public void updateLiveFlag(boolean announce) {
        boolean hidden = activity.getPrefs().getBoolean((String) prefKey.getValue(), false);
        liveEnabled = tracing && !hidden;
        if (announce) {
            setStatus(liveEnabled ? "Live dot on" : "Live dot off");
        } else {
            refresh();
        }
    }

    /** Dialog choosing what the history collects: channel, statistic, trace, live or a log. */
    public void showLivePanel() {
        Ds2Logger$Mode mode = currentMode();
        LinearLayout panel = ui.verticalLayout(20, 8);
        panel.addView(ui.textView("Value to collect in each cell", 13.0f, ThemeColors.textSecondary, false));
        q.n_2 nameRef = new q.n_2();
        nameRef.b = histChannelId != null ? histChannelId : defaultHistoryChannel();
        ArrayList choices = new ArrayList();
        for (Object o : channelList(mode)) {
            if (!((Channel) o).isFlag) choices.add(o);
        }
        LinearLayout list = ui.verticalLayout(0, 0);
        refreshChannels(list, choices, this, nameRef);
        ScrollView listScroll = new ScrollView(activity);
        listScroll.addView(list);
        panel.addView(listScroll, new LinearLayout.LayoutParams(-1, ui.dp(220)));
        panel.addView(ui.textView("Show", 13.0f, ThemeColors.textSecondary, false), ui.marginParams(10));
        q.n_2 statRef = new q.n_2();
        statRef.b = stat;
        TextFitLinearLayout statRow = ui.horizontalLayout();
        applyStat(statRow, this, statRef);
        panel.addView(statRow);
        panel.addView(ui.textView("Live dot and status", 13.0f, ThemeColors.textSecondary, false), ui.marginParams(10));
        q.j_2 flag = new q.j_2();
        flag.a = tracing;
        TextFitLinearLayout flagRow = ui.horizontalLayout();
        refreshToggle(flagRow, this, flag);
        panel.addView(flagRow);
        pendingTrace = panel;
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(panel);
        AlertDialog dlg = new AlertDialog.Builder(activity).setTitle("History")
                .setView(scroll)
                .setPositiveButton("Use live data", (d, w) -> {
                    logRows = null;
                    sessionLabel = null;
                    liveRunning = true;
                    armed = true;
                    confirmStat(d, w, nameRef, statRef, flag, 0);
                    rebuildLive();
                })
                .setNeutralButton("From a log\u2026", (d, w) -> confirmStat(d, w, nameRef, statRef, flag, 1))
                .setNegativeButton("Cancel", null)
                .show();
        dlg.setOnDismissListener(d -> pendingTrace = null);
    }

    /** Hands the chosen settings to ConfirmStatClickListener (mode 0 live, 1 log). */
    private void confirmStat(DialogInterface d, int which, q.n_2 nameRef, q.n_2 statRef, q.j_2 flag, int mode) {
        Ref.ObjectRef name = new Ref.ObjectRef();
        name.element = nameRef.b;
        Ref.ObjectRef chosenStat = new Ref.ObjectRef();
        chosenStat.element = statRef.b;
        Ref.BooleanRef on = new Ref.BooleanRef();
        on.element = flag.a;
        new ConfirmStatClickListener(this, name, chosenStat, on, mode).onClick(d, which);
    }

    /** Fills list with one row per channel; the chosen one (selected.b) is marked. */
    public static void refreshChannels(LinearLayout list, ArrayList channels, MapEditor ed, q.n_2 selected) {
        list.removeAllViews();
        for (Object o : channels) {
            Channel c = (Channel) o;
            boolean on = c.channelId.equals(selected.b);
            TextView row = ed.ui.textView((on ? "\u25cf " : "   ") + c.title
                    + (c.unit != null && !c.unit.trim().isEmpty() ? " (" + c.unit + ")" : ""), 14.0f,
                    on ? ThemeColors.secondaryOrange : ThemeColors.textPrimary, false);
            row.setPadding(ed.ui.dp(4), ed.ui.dp(8), ed.ui.dp(4), ed.ui.dp(8));
            UiActionTask pick = new UiActionTask(selected, c, list, channels, ed);
            row.setOnClickListener(v -> pick.a());
            list.addView(row);
        }
    }

    /** One button per statistic; the chosen one (statRef.b) is filled. */
    public static void applyStat(TextFitLinearLayout row, MapEditor ed, q.n_2 statRef) {
        row.removeAllViews();
        for (MapEditor$Stat s : MapEditor$Stat.values()) {
            row.addView(ed.ui.choice(s.getLabel(), statRef.b == s, ThemeColors.accentBlue, 1.0f,
                    new DialogActionTask(s, statRef, row, ed, 0)));
        }
    }

    /** On / Off buttons for a flag; the current state is filled. */
    public static void refreshToggle(TextFitLinearLayout row, MapEditor ed, q.j_2 flag) {
        row.removeAllViews();
        row.addView(ed.ui.choice("On", flag.a, ThemeColors.accentBlue, 1.0f, new FlagToggleAction(flag, row, ed, 0)));
        row.addView(ed.ui.choice("Off", !flag.a, ThemeColors.accentBlue, 1.0f, new FlagToggleAction(flag, row, ed, 1)));
    }

    // ----- VE correction (command 0) -----

    private static Object refGet(Object ref) {
        if (ref instanceof q.n_2 && ((q.n_2) ref).b != null) return ((q.n_2) ref).b;
        if (ref instanceof app.runtime.Ref && ((app.runtime.Ref) ref).value != null) return ((app.runtime.Ref) ref).value;
        if (ref instanceof q.ObjectRef) return ((q.ObjectRef) ref).element;
        return null;
    }

    /** Writes every field the holder types read, so all views of one holder agree. */
    private static void refSet(Object ref, Object v) {
        if (ref instanceof q.n_2) ((q.n_2) ref).b = v;
        if (ref instanceof q.ObjectRef) ((q.ObjectRef) ref).element = v;
        if (ref instanceof app.runtime.Ref) ((app.runtime.Ref) ref).value = v;
    }

    private static void intSet(Object holder, int v) {
        if (holder instanceof refs.IntHolder) ((refs.IntHolder) holder).value = v;
        if (holder instanceof q.m_2) ((q.m_2) holder).a = v;
        if (holder instanceof runtime.IntRef) {
            ((runtime.IntRef) holder).element = v;
            ((runtime.IntRef) holder).value = v;
        }
    }

    private static double doubleGet(Object holder) {
        if (holder instanceof refs.DoubleHolder) return ((refs.DoubleHolder) holder).value;
        if (holder instanceof q.k_2) return ((q.k_2) holder).a;
        return Double.NaN;
    }

    /** Result of one VE pass: the corrected grid and what went into it. */
    private static final class VeResult {
        double[][] out;
        int cells;
        int used;
        double biggestPct;
    }

    private static Double num(Map row, String k) {
        Object v = row.get(k);
        return v instanceof Number ? ((Number) v).doubleValue() : null;
    }

    /**
     * Fuel error factor of one frame (measured / wanted fuel), or null when the frame can't be
     * used. Wideband: AFR / AFR target (or lambda / lambda target). Trims: 1 + (short + long
     * trim) / 100, only in closed loop.
     */
    private static Double fuelFactor(Map row, MapEditor$VeSource source, boolean noLambda) {
        Double afr = num(row, "AFR");
        Double target = num(row, "AFTARGET");
        if (afr == null || target == null) {
            afr = num(row, "LAMBDA");
            target = num(row, "LAMBDA_TGT");
        }
        boolean haveWideband = afr != null && target != null && afr > 0 && target > 0;
        if (source == MapEditor$VeSource.AFR || source == MapEditor$VeSource.AUTO && haveWideband) {
            return haveWideband ? afr / target : null;
        }
        Double stft = num(row, "LAM1");
        if (stft == null) return null;
        Double ltft = num(row, "TIADFAC1");
        boolean closed;
        if (noLambda) {
            // Without loop flags, a trim that moves at all means the loop is closed.
            closed = stft != 0.0;
        } else {
            Double flag = num(row, "LAMCTRL1");
            Double flag2 = num(row, "LAMCTRL2");
            closed = flag != null && flag > 0.5 || flag2 != null && flag2 > 0.5;
        }
        if (!closed) return null;
        return 1.0 + (stft + (ltft != null ? ltft : 0.0)) / 100.0;
    }

    private static VeResult computeVe(MapEditor ed, List rows, MapEditor$VeSource source, boolean noLambda,
                                      Ds2Logger$Mode mode, MapEditor$VeScope scope, double lo, double hi,
                                      int minSamples, int maxPct) {
        int nr = ed.rows();
        int nc = ed.columns();
        double[][] sum = new double[nr][nc];
        int[][] count = new int[nr][nc];
        VeResult res = new VeResult();
        List xs = ed.axisList(ed.xValues, nc);
        List ys = ed.axisList(ed.yValues, nr);
        for (Object o : rows) {
            if (!(o instanceof Map)) continue;
            Map row = (Map) o;
            Double factor = fuelFactor(row, source, noLambda);
            d.b_2 pos = ed.lookupValues(row, mode);
            if (factor == null || pos == null || !Double.isFinite(factor)) continue;
            int r = nearest(ys, ((Number) pos.b).doubleValue());
            int c = nearest(xs, ((Number) pos.a).doubleValue());
            sum[r][c] += factor;
            count[r][c]++;
            res.used++;
        }
        double[][] out = copyGrid(ed.values);
        double cap = maxPct / 100.0;
        for (int r = 0; r < nr; r++) {
            double yv = ((Number) ys.get(r)).doubleValue();
            for (int c = 0; c < nc; c++) {
                boolean inScope = scope == MapEditor$VeScope.SEL
                        ? r >= ed.selRowStart && r <= ed.selRowEnd && c >= ed.selColStart && c <= ed.selColEnd
                        : scope != MapEditor$VeScope.ROWS || yv >= Math.min(lo, hi) && yv <= Math.max(lo, hi);
                if (!inScope || count[r][c] < Math.max(1, minSamples) || Double.isNaN(out[r][c])) continue;
                double f = sum[r][c] / count[r][c];
                f = Math.max(1.0 - cap, Math.min(1.0 + cap, f));
                double next = out[r][c] * f;
                if (Math.abs(next - out[r][c]) > 1e-9) {
                    out[r][c] = next;
                    res.cells++;
                    res.biggestPct = Math.max(res.biggestPct, Math.abs(f - 1.0) * 100.0);
                }
            }
        }
        res.out = out;
        return res;
    }

    /** Works out the correction for the current choices and shows it in preview. */
    public static void refreshPreview(MapEditor ed, List rows, runtime.Ref source, boolean noLambda, Ds2Logger$Mode mode,
                                      runtime.Ref values, Object selected, int minSamples, int maxPct, runtime.Ref scope,
                                      String units, Object lo, Object hi, TextView preview) {
        MapEditor$VeSource src = refGet(source) instanceof MapEditor$VeSource
                ? (MapEditor$VeSource) refGet(source) : MapEditor$VeSource.AUTO;
        MapEditor$VeScope sc = refGet(scope) instanceof MapEditor$VeScope
                ? (MapEditor$VeScope) refGet(scope) : MapEditor$VeScope.ALL;
        VeResult res = computeVe(ed, rows, src, noLambda, mode, sc, doubleGet(lo), doubleGet(hi), minSamples, maxPct);
        refSet(values, res.out);
        intSet(selected, res.cells);
        String text;
        if (rows.isEmpty()) {
            text = "No samples yet. Log a drive (or load a log) first.";
        } else if (res.cells == 0) {
            text = "Nothing to change: no cell in range has " + minSamples + " usable samples. "
                    + res.used + " of " + rows.size() + " samples were usable.";
        } else {
            text = "Changes " + res.cells + " cell" + (res.cells == 1 ? "" : "s") + ", at most "
                    + format(res.biggestPct, 1) + "% (limit " + maxPct + "%). From " + res.used + " of "
                    + rows.size() + " samples.";
        }
        preview.setText(text);
    }

    /** Same as refreshPreview, in the order the VE source buttons pass it. */
    public static void refreshEditor(MapEditor ed, List rows, refs.Ref source, boolean noLambda, Ds2Logger$Mode mode,
                                     refs.Ref values, Object selected, int minSamples, int maxPct, refs.Ref scope,
                                     String units, Object lo, Object hi, TextView preview) {
        refreshPreview(ed, rows, source, noLambda, mode, values, selected, minSamples, maxPct, scope, units, lo, hi, preview);
    }

    /** Same as refreshPreview; called when the load-range fields change. */
    public static void updateRowScope(MapEditor ed, List rows, refs.Ref source, boolean noLambda, Ds2Logger$Mode mode,
                                      refs.Ref values, Object selected, int minSamples, int maxPct, refs.Ref scope,
                                      String units, Object lo, Object hi, TextView preview) {
        refreshPreview(ed, rows, source, noLambda, mode, values, selected, minSamples, maxPct, scope, units, lo, hi, preview);
    }

    /** (Re)fills the "Fuel error from" row: one button per VE source, the chosen one filled. */
    public static void applyVeSource(int minSamples, int maxPct, TextView preview, Ds2Logger$Mode mode, MapEditor ed,
                                     TextFitLinearLayout row, String units, List rows, Object lo, Object hi,
                                     Object selected, refs.Ref source, refs.Ref values, refs.Ref scope,
                                     boolean noLambda) {
        row.removeAllViews();
        Object current = refGet(source);
        for (MapEditor$VeSource s : MapEditor$VeSource.values()) {
            Function0 pick;
            if (source instanceof q.n_2 && values instanceof q.n_2 && scope instanceof q.n_2
                    && selected instanceof q.m_2 && lo instanceof q.k_2 && hi instanceof q.k_2) {
                pick = new SaveAndRefreshAction2((q.n_2) source, s, ed, row, rows, noLambda, mode, (q.n_2) values,
                        (q.m_2) selected, minSamples, maxPct, (q.n_2) scope, units, (q.k_2) lo, (q.k_2) hi, preview);
            } else {
                pick = () -> {
                    refSet(source, s);
                    ed.activity.getPrefs().edit().putString("veSource", s.name()).apply();
                    applyVeSource(minSamples, maxPct, preview, mode, ed, row, units, rows, lo, hi, selected, source,
                            values, scope, noLambda);
                    refreshEditor(ed, rows, source, noLambda, mode, values, selected, minSamples, maxPct, scope, units,
                            lo, hi, preview);
                    return Unit.INSTANCE;
                };
            }
            row.addView(ed.ui.choice(s.getLabel(), s == current, ThemeColors.accentBlue, 1.0f, pick));
        }
    }

    /** Builds the "Fuel error from" row (see applyVeSource). */
    public static void buildFuelRow(int minSamples, int maxPct, TextView preview, Ds2Logger$Mode mode, MapEditor ed,
                                    TextFitLinearLayout row, String units, List rows, Object lo, Object hi,
                                    Object selected, refs.Ref source, refs.Ref values, refs.Ref scope,
                                    boolean noLambda) {
        applyVeSource(minSamples, maxPct, preview, mode, ed, row, units, rows, lo, hi, selected, source, values, scope,
                noLambda);
    }

    /** The "Samples" row: how many frames there are, how many are usable and where they came from. */
    public static void buildSampleRow(int minSamples, int maxPct, TextView preview, Ds2Logger$Mode mode, MapEditor ed,
                                      TextFitLinearLayout row, String units, List rows, Object lo, Object hi,
                                      Object selected, refs.Ref source, refs.Ref values, refs.Ref scope,
                                      boolean noLambda) {
        row.removeAllViews();
        MapEditor$VeSource src = refGet(source) instanceof MapEditor$VeSource
                ? (MapEditor$VeSource) refGet(source) : MapEditor$VeSource.AUTO;
        int usable = 0;
        int placed = 0;
        for (Object o : rows) {
            if (!(o instanceof Map)) continue;
            if (fuelFactor((Map) o, src, noLambda) != null) {
                usable++;
                if (ed.lookupValues((Map) o, mode) != null) placed++;
            }
        }
        String from = ed.sessionLabel != null ? ed.sessionLabel : ed.logRows != null ? "log" : "this session";
        String[] chips = {rows.size() + " samples", usable + " usable", placed + " on the map",
                noLambda ? "loop guessed from trims" : "loop flags", "min " + minSamples + " per cell", from};
        for (String chip : chips) {
            TextView t = ed.ui.textView(chip, 12.5f, ThemeColors.textPrimary, false);
            t.setPadding(ed.ui.dp(8), ed.ui.dp(4), ed.ui.dp(8), ed.ui.dp(4));
            t.setBackground(ed.ui.rounded(ThemeColors.surfaceRaised, ed.ui.dp(10), null, 1));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.rightMargin = ed.ui.dp(6);
            row.addView(t, lp);
        }
    }

    /** The "Cells to correct" buttons; the load-range row shows only for the ROWS scope. */
    public static void bindCellFields(TextFitLinearLayout scopeRow, TextFitLinearLayout rangeRow, runtime.Ref scope,
                                      boolean hasRows, MapEditor ed, String units, List rows, runtime.Ref source,
                                      boolean noLambda, Ds2Logger$Mode mode, runtime.Ref values, refs.IntHolder selected,
                                      int minSamples, int maxPct, refs.DoubleHolder lo, refs.DoubleHolder hi, TextView preview) {
        scopeRow.removeAllViews();
        Object current = refGet(scope);
        for (MapEditor$VeScope s : MapEditor$VeScope.values()) {
            if (s == MapEditor$VeScope.ROWS && !hasRows) continue;
            PageRefreshAction pick = new PageRefreshAction(scope, s, scopeRow, rangeRow, ed, rows, source, noLambda, mode,
                    values, selected, minSamples, maxPct, units, lo, hi, preview, hasRows);
            scopeRow.addView(ed.ui.choice(s.getLabel(), s == current, ThemeColors.accentBlue, 1.0f, pick));
        }
        rangeRow.setVisibility(current == MapEditor$VeScope.ROWS ? View.VISIBLE : View.GONE);
    }

    /** Writes the corrected grid (count cells change) as one undo step and remembers the samples. */
    public static void applyCorrection(MapEditor ed, List samplesUsed, int count, double[][] corrected) {
        if (corrected == null || count == 0) return;
        ed.runAction((p.l_2) m -> {
            double[][] target = (double[][]) m;
            for (int r = 0; r < target.length && r < corrected.length; r++) {
                System.arraycopy(corrected[r], 0, target[r], 0, Math.min(target[r].length, corrected[r].length));
            }
            return Unit.INSTANCE;
        });
        ed.activity.getPrefs().edit()
                .putString(ed.prefsKey(), ed.labelFor(samplesUsed) + "|" + ed.historyVersion()).apply();
    }

    /** "Apply anyway" after the repeat warning: same as applyCorrection. */
    public static void applyMatrix(MapEditor ed, List samplesUsed, int count, double[][] corrected) {
        applyCorrection(ed, samplesUsed, count, corrected);
    }
}
