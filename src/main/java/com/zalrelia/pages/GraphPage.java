/*
 * Loads a recorded log, works out which of its channels have data, and turns the shown channels
 * into coloured ChannelSeries that LogGraphView draws. Around the graph it keeps a legend, pin
 * chips, marks, playback and a second-run comparison held in ChartState. loadLog resets all
 * per-log state, refreshTraces feeds the graph, and rebuildLayout moves the same long-lived views
 * into either a wide side-by-side layout or a narrow scrolling one. Channel choice, pins, marks
 * and the stacked flag are saved in SharedPreferences per logger mode or per log file, and each
 * change goes through pushHistory so it can be undone. The legend readouts look their series up in
 * graphView.getTraces(), so traces must be set before legend rows are built.
 */
package com.zalrelia.pages;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Channel;
import com.zalrelia.core.ColumnRules;
import com.zalrelia.core.ChannelSets;
import com.zalrelia.core.Ds2Logger$Mode;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.ChannelSeries;
import com.zalrelia.ui.FileComparator;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.LogGraphView;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;
import com.zalrelia.ui.ThemeColors2;
import com.zalrelia.ui.WrapLayout;

import app.tasks.DialogClickListener;
import app.tasks.PaddedScrollView;
import app.tasks.ShareHelper;
import app.tasks.StorageManager;
import app.tasks.ValueTask;
import common.ValueMapper;
import app.tasks.ViewUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The constructor creates every view once and wires its listener there; later layout passes only
 * move these views between containers, so their styling and listeners carry over from one rebuild
 * to the next.
 */
public final class GraphPage {

    public final MainActivity activity;
    public final MainScreen owner;
    public final ViewFactory ui;
    public final FrameLayout root;
    public final Handler mainHandler;
    /**
     * A single chart view serves both layouts; rebuildLayout detaches it and re-adds it to
     * whichever container the current screen shape needs.
     */
    public final LogGraphView graphView;

    /* ---- data ---- */
    public LogDefinition log;
    /**
     * Source file of the loaded log. It is null when a log arrives without a file, and then
     * markerKey returns null and marks are not saved.
     */
    public File logFile;
    /**
     * Logger mode of the current log. It selects the channel catalogue, the default channel sets
     * and the suffix of every per-mode preference key; it stays MS43X until a log is loaded.
     */
    public Ds2Logger$Mode mode;
    /**
     * Iterated by findChannel as a collection of Channel objects. loadLog replaces it with the
     * channels that have data in the log, followed by the computed math channels.
     */
    public Object channelSource;
    /**
     * Ids drawn on the graph, in the order their traces and legend rows are built;
     * saveChannelPrefs stores them per mode.
     */
    public final ArrayList<String> shownChannels;
    /**
     * Ids shown as chips in the pin bar. It may hold ids the current log lacks; refreshPinned
     * hides those without removing them, so they come back for a log that has them.
     */
    public final ArrayList<String> pinnedChannels;
    /**
     * Built series per channel id. buildTrace reuses an entry only while its colour still equals
     * colorFor, and checkUnitChange empties the map when units change.
     */
    public final HashMap<String, ChannelSeries> traceCache;
    public final DynoHelper logCache;
    /**
     * Palette slot index per channel id, not the colour itself; colorFor maps it through
     * ThemeColors2.chartPalette. loadLog does not clear it, so a channel keeps its slot from one
     * log to the next.
     */
    public final HashMap<String, Integer> channelColors;
    /**
     * Cursor positions of the marks, in the same units as graphView.getCursor(). loadLog reloads
     * them per log file and saveMarks writes them back.
     */
    public ArrayList<Double> marks;
    /**
     * The last seen "imperial/boostUnit" key used by checkUnitChange to notice a unit switch; null
     * until the first check.
     */
    public String unitKey;
    /**
     * Set once a log load has been asked for, so restoreLastLog tries the saved last log only on
     * its first call.
     */
    public boolean logRequested;
    public boolean needsRefresh;

    /* ---- playback ---- */
    public boolean playing;
    /**
     * Playback rate multiplier; its text on the speed button comes from formatMultiplier.
     */
    public double playbackSpeed;
    /**
     * Uptime in milliseconds when playback last started, set by togglePlayback.
     */
    public long playStartMillis;

    /* ---- undo ---- */
    public final ArrayList<StateChange> undoStack;
    /**
     * State after the latest recorded change. pushHistory compares new states against it to skip
     * no-op changes, and pushes it when the state moves on.
     */
    public UndoState lastSnapshot;
    /**
     * While true, pushHistory records nothing.
     */
    public boolean historyPaused;

    /* ---- layout ---- */
    public final TextView logInfoView;
    public final TextView channelsButton;
    public final TextView toolsButton;
    public final TextFitLinearLayout pinBar;
    public final HorizontalScrollView pinScroll;
    public final TextView jumpStartButton;
    public final TextView playButton;
    public final TextView speedButton;
    public final TextView fitButton;
    public final TextView prevSampleButton;
    public final TextView nextSampleButton;
    public final TextView markButton;
    public final TextView prevMarkButton;
    public final TextView nextMarkButton;
    public final TextView clearMarksButton;
    public final TextView undoButton;
    public final WrapLayout zoomBar;
    public final TextView markCountView;
    public final TextView cursorView;
    public final TextView overlayButton;
    public final TextView stackedButton;
    public final TextFitLinearLayout modeToggle;
    public final LinearLayout channelRows;
    public final ScrollView channelScroll;
    public final AutoHeightScrollView traceArea;
    public final TextFitLinearLayout navRow;
    public final TextFitLinearLayout narrowControls;
    public final LinearLayout emptyStateLayout;
    public final PaddedScrollView contentView;
    public final ArrayList<ChannelRow> legendRows;
    /**
     * True when legend rows have separate Now, Min, Max and Avg columns. rebuildLayout sets it
     * false in the wide layout, and in the narrow layout true only from 400dp of screen width.
     */
    public boolean wideLegend;
    /**
     * Zoom factors from a quarter to eight times, fixed in the constructor.
     */
    public final List zoomSteps;
    /**
     * Bar that receives the log info, Channels, Tools and pin bar in the wide layout, kept so
     * loadLog and restoreLastLog can rebuild with it. If it is null, those views are left out of
     * the wide layout.
     */
    public LinearLayout rootLayout;
    public final ChartState compareController;
    public final ScrollAnimationRunnable playTick;
    /**
     * Map from channel id to preferred palette slot, built in the constructor and read by
     * colorFor.
     */
    public final Object channelSlots;

    public GraphPage(MainActivity mainActivity, MainScreen dashboardPage) {
        this.activity = mainActivity;
        this.owner = dashboardPage;
        this.ui = mainActivity.getUi();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.root = new FrameLayout(mainActivity);
        // Default mode until a log is loaded; it picks the preference suffix and the default
        // channel lists before any log exists.
        this.mode = Ds2Logger$Mode.MS43X;
        // Placeholder channel list until loadLog supplies the log's channels; findChannel iterates
        // whatever is here.
        this.channelSource = e.z.a;
        this.shownChannels = new ArrayList<>();
        this.pinnedChannels = new ArrayList<>();
        this.traceCache = new HashMap<>();
        // Provides precomputed math channel values to buildTrace and computes the math channels in
        // loadLog.
        this.logCache = new DynoHelper(mainActivity, 5);
        this.channelColors = new HashMap<>();
        this.playbackSpeed = 1.0d;
        this.graphView = new LogGraphView(mainActivity);
        // The comparison controller gets this page, the owner and a callback. rebuildLayout later
        // places its rootLayout next to the graph and the readouts read its second run.
        this.compareController = new ChartState(mainActivity, this, dashboardPage, new ModelCallback(this, 2));
        this.logInfoView = new TextView(mainActivity);
        this.channelsButton = makeButton("☰  Channels", "Channels", new PageAction2(this, 0));
        this.toolsButton = makeButton("✦  Tools", "Analysis tools: compare logs, vs RPM, math channels, pulls, share", new PageAction2(this, 1));
        this.pinBar = ui.newColumn();
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(mainActivity);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.addView(pinBar);
        this.pinScroll = horizontalScrollView;
        this.jumpStartButton = makeButton("⏮", "Jump to start", new PageAction2(this, 2));
        // The play button is styled here rather than through makeButton because updatePlayButton
        // replaces its text, size, description and round background on every state change.
        TextView textView = new TextView(mainActivity);
        textView.setGravity(17);
        textView.setTextSize(14.0f);
        textView.setTextColor(-1);
        textView.setTypeface(GaugeFonts.titleFont);
        textView.setClickable(true);
        textView.setOnClickListener(new LogMenuClickListener(this, 0));
        this.playButton = textView;
        this.speedButton = makeButton("1×", "Playback speed", new PageAction2(this, 3));
        this.fitButton = makeButton("Fit", "Show the whole log", new PageAction2(this, 4));
        // Step buttons move the cursor by one sample back (-1) or forward (+1).
        this.prevSampleButton = makeStepButton("‹", -1, "Previous sample");
        this.nextSampleButton = makeStepButton("›", 1, "Next sample");
        // A tap on the mark button runs a page action, and a long press goes to LongClickHandler.
        TextView markView = makeButton("⚑ Mark", "Mark this point (tap a mark again to remove it, hold for the list)", new PageAction2(this, 5));
        markView.setOnLongClickListener(new LongClickHandler(2, this));
        this.markButton = markView;
        this.prevMarkButton = makeButton("⚑◂", "Previous mark", new PageAction2(this, 6));
        this.nextMarkButton = makeButton("▸⚑", "Next mark", new PageAction2(this, 14));
        this.clearMarksButton = makeButton("✕⚑", "Clear all marks", new PageAction2(this, 19));
        this.undoButton = makeButton("↶ Undo", "Undo the last change", new PageAction2(this, 20));
        this.zoomBar = new WrapLayout(mainActivity);
        TextView textView2 = new TextView(mainActivity);
        textView2.setTextSize(12.5f);
        textView2.setTextColor(ThemeColors.textSecondary);
        textView2.setMaxLines(1);
        textView2.setGravity(8388629);
        this.markCountView = textView2;
        TextView textView3 = new TextView(mainActivity);
        textView3.setTextSize(13.0f);
        textView3.setTypeface(GaugeFonts.boldFont);
        // Tabular figures keep each digit the same width, so the time readout does not shift
        // sideways as digits change.
        textView3.setFontFeatureSettings("tnum");
        textView3.setMaxLines(2);
        textView3.setGravity(8388629);
        this.cursorView = textView3;
        this.overlayButton = makeTextButton("Overlay", new PageAction2(this, 21));
        this.stackedButton = makeTextButton("Stacked", new PageAction2(this, 22));
        TextFitLinearLayout toggle = ui.newColumn();
        toggle.setPadding(ui.dp(2), ui.dp(2), ui.dp(2), ui.dp(2));
        // The segmented toggle sits on an alternate surface with rounded corners; it gets a border
        // only in light mode.
        toggle.setBackground(ViewFactory.roundedDrawable(ui, ThemeColors.surfaceAlt, 10, ThemeColors.darkMode ? null : Integer.valueOf(ThemeColors.borderColor), 8));
        toggle.addView(overlayButton, new LinearLayout.LayoutParams(0, -1, 1.0f));
        toggle.addView(stackedButton, new LinearLayout.LayoutParams(0, -1, 1.0f));
        this.modeToggle = toggle;
        LinearLayout rows = ui.newRow(0, 0);
        rows.setPadding(ui.dp(12), ui.dp(8), ui.dp(12), ui.dp(10));
        rows.setBackground(ViewFactory.roundedDrawable(ui, ThemeColors.surfaceRaised, 14, ThemeColors.darkMode ? Integer.valueOf(ThemeColors.borderColor) : null, 8));
        this.channelRows = rows;
        ScrollView scrollView = new ScrollView(mainActivity);
        scrollView.setFillViewport(false);
        scrollView.setVerticalScrollBarEnabled(false);
        this.channelScroll = scrollView;
        AutoHeightScrollView graphScrollView = new AutoHeightScrollView(this, mainActivity);
        graphScrollView.setVerticalScrollBarEnabled(false);
        this.traceArea = graphScrollView;
        this.navRow = ui.newColumn();
        this.narrowControls = ui.newColumn();
        this.emptyStateLayout = ui.newRow(0, 0);
        this.contentView = mainActivity.wrapInCard(this.emptyStateLayout, 760);
        this.legendRows = new ArrayList<>();
        this.wideLegend = true;
        this.logInfoView.setPadding(ui.dp(12), ui.dp(6), ui.dp(12), ui.dp(6));
        this.logInfoView.setEllipsize(TextUtils.TruncateAt.END);
        // The ripple is textPrimary's RGB with a fixed low alpha byte, drawn over a rounded raised
        // surface that has a border only in dark mode.
        this.logInfoView.setBackground(new RippleDrawable(ColorStateList.valueOf((ThemeColors.textPrimary & 16777215) | 503316480), ViewFactory.roundedDrawable(ui, ThemeColors.surfaceRaised, 12, ThemeColors.darkMode ? Integer.valueOf(ThemeColors.borderColor) : null, 8), null));
        this.logInfoView.setClickable(true);
        this.logInfoView.setOnClickListener(new LogMenuClickListener(this, 1));
        this.logInfoView.setGravity(16);
        this.logInfoView.setContentDescription("Log file");
        graphView.setListener(new ViewFactory(this));
        // Restores the stacked or overlay choice that setStacked saved.
        graphView.setStacked(mainActivity.getPrefs().getBoolean("graphStacked", false));
        speedButton.setText(formatMultiplier(playbackSpeed));
        updateStackedToggle();
        updatePlayButton();
        // Before any log is loaded, root holds only the empty-state card built here.
        buildEmptyState();
        root.addView(contentView);
        marks = new ArrayList<>();
        // Preferred palette slot per channel id; channels sharing a slot are alternatives of each other
        this.channelSlots = e.e0.q0(new d.b_2[]{new d.b_2("N", 0), new d.b_2("S_P8", 0), new d.b_2("PVS", 1), new d.b_2("S_P96", 1), new d.b_2("MAP", 2), new d.b_2("BOOST", 2), new d.b_2("S_E234", 2), new d.b_2("AFR", 3), new d.b_2("LAMBDA", 3), new d.b_2("AFTARGET", 4), new d.b_2("IGAAVG", 5), new d.b_2("S_P10", 5), new d.b_2("MAF", 6), new d.b_2("S_P12", 6), new d.b_2("KNKMIN", 7), new d.b_2("S_E27", 7), new d.b_2("IGAKNKAVG", 7), new d.b_2("TIA", 8), new d.b_2("S_P11", 8), new d.b_2("TPS", 9), new d.b_2("S_P13", 9), new d.b_2("INJDC", 10), new d.b_2("BOOST_TGT", 11), new d.b_2("MAPREQ", 11), new d.b_2("VS", 11), new d.b_2("VS_MPH", 11), new d.b_2("S_P9", 11)});
        this.undoStack = new ArrayList<>();
        // Zoom factors in increasing order.
        this.zoomSteps = e.o.n0(new Double[]{0.25d, 0.5d, 1.0d, 2.0d, 4.0d, 8.0d});
        // Posted on mainHandler by togglePlayback while playing.
        this.playTick = new ScrollAnimationRunnable(1, this);
    }

    /**
     * Speeds below 1 keep their decimals, and all others are cut to a whole number: 0.25 gives
     * "0.25×", 2.0 gives "2×", and 1.5 would also give "1×".
     */
    public static String formatMultiplier(double speed) {
        return (speed < 1.0d ? String.valueOf(speed) : String.valueOf((int) speed)) + "×";
    }

    // Darkens a colour in light mode so it stays readable on a light background
    public static int readableColor(int color) {
        if (ThemeColors.darkMode) {
            return color;
        }
        // Uses the standard luma weights. The scale brings any colour brighter than half luma down
        // to half: yellow (255,255,0) has luma 225.9, so the scale is 0.5/0.886 ≈ 0.564 and the
        // result is (143,143,0). Darker colours get a scale above 1, which min caps at 1; black
        // divides to infinity, which also caps at 1.
        double red = Color.red(color) * 0.299d;
        double luma = Color.green(color) * 0.587d + red;
        float scale = (float) Math.min(1.0d, 0.5d / ((Color.blue(color) * 0.114d + luma) / 255));
        return Color.rgb((int) (Color.red(color) * scale), (int) (Color.green(color) * scale), (int) (Color.blue(color) * scale));
    }

    /**
     * Fills zoomBar with the sample-step and mark buttons at height i dp, then the mark counter,
     * which takes the remaining width by weight. Both layouts call it after rebuildLayout has
     * emptied the bar.
     */
    public static final void addControlButtons(GraphPage graphPage, int i) {
        ViewGroup bar = graphPage.zoomBar;
        ViewFactory viewFactory = graphPage.ui;
        // Step buttons are 46dp wide; the next-sample button has a wider 10dp gap that separates
        // it from the mark group.
        bar.addView(graphPage.prevSampleButton, buttonParams(graphPage, i, viewFactory.dp(46), 6));
        bar.addView(graphPage.nextSampleButton, buttonParams(graphPage, i, viewFactory.dp(46), 10));
        TextView textView2 = graphPage.markButton;
        bar.addView(textView2, buttonParams(graphPage, i, -2, 6));
        bar.addView(graphPage.prevMarkButton, buttonParams(graphPage, i, -2, 6));
        bar.addView(graphPage.nextMarkButton, buttonParams(graphPage, i, -2, 6));
        bar.addView(graphPage.clearMarksButton, buttonParams(graphPage, i, -2, 0));
        TextView textView3 = graphPage.markCountView;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        layoutParams.leftMargin = viewFactory.dp(6);
        bar.addView(textView3, layoutParams);
        // Minimum widths are the rounded-up text width of the longest label each view shows, plus
        // padding ("⚑ Unmark" and a two-digit "mark 88 of 88"). This keeps the bar from resizing
        // when Mark changes to Unmark or the count changes.
        int ceil = (int) (float) Math.ceil(textView2.getPaint().measureText("⚑ Unmark"));
        textView2.setMinWidth(textView2.getPaddingRight() + textView2.getPaddingLeft() + ceil);
        int ceil2 = (int) (float) Math.ceil(textView3.getPaint().measureText("mark 88 of 88"));
        textView3.setMinWidth(textView3.getPaddingRight() + textView3.getPaddingLeft() + ceil2);
    }

    /**
     * Width i2 is already in pixels (or -2 to wrap content), height i and right margin i3 are in
     * dp. For example, (34, dp(46), 6) gives a 46dp-wide, 34dp-tall button with 6dp after it.
     */
    public static final LinearLayout.LayoutParams buttonParams(GraphPage graphPage, int i, int i2, int i3) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(i2, graphPage.ui.dp(i));
        layoutParams.rightMargin = graphPage.ui.dp(i3);
        return layoutParams;
    }

    /**
     * Both sizes are already in pixels; only the 6dp right margin is converted.
     */
    public static LinearLayout.LayoutParams spacedParams(GraphPage graphPage, int i, int i2) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(i, i2);
        layoutParams.rightMargin = graphPage.ui.dp(6);
        return layoutParams;
    }

    /**
     * Outlined pill button in colour i. The RGB of i is combined with alpha 0x33 for the ripple
     * and 0x96 for a 1px border over a clear fill. Clicks go to DialogClickListener, which also
     * receives ref and editText.
     */
    public static final TextView makeActionButton(GraphPage graphPage, q.n_2 ref, EditText editText, String str, int i, p.a_2 action) {
        TextView textView = new TextView(graphPage.activity);
        textView.setText(str);
        textView.setTextSize(13.5f);
        textView.setTypeface(GaugeFonts.titleFont);
        textView.setTextColor(i);
        textView.setGravity(17);
        textView.setMaxLines(1);
        textView.setPadding(graphPage.ui.dp(12), 0, graphPage.ui.dp(12), 0);
        textView.setContentDescription(str);
        int i2 = i & 16777215;
        textView.setBackground(new RippleDrawable(ColorStateList.valueOf(855638016 | i2), graphPage.ui.outlinedDrawable(0, 15, i2 | 0x96000000, 1), null));
        textView.setClickable(true);
        textView.setOnClickListener(new DialogClickListener(action, ref, editText, 6));
        return textView;
    }

    /**
     * Adds a right-aligned 52dp value cell to the row and returns it for ChannelRow; the width
     * matches the 52dp Min, Max and Avg header cells that refreshChannelRows creates.
     */
    public static final TextView makeValueView(GraphPage graphPage, TextFitLinearLayout textFitLinearLayout) {
        TextView textView = new TextView(graphPage.activity);
        textView.setTextSize(12.5f);
        textView.setTypeface(GaugeFonts.boldFont);
        textView.setFontFeatureSettings("tnum");
        textView.setTextColor(ThemeColors.textSecondary);
        textView.setGravity(8388613);
        textView.setMaxLines(1);
        textFitLinearLayout.addView(textView, new LinearLayout.LayoutParams(graphPage.ui.dp(52), -2));
        return textView;
    }

    /**
     * Upper-cases the title with Locale.ROOT so the result does not depend on the device language.
     * An i of 0 makes the cell take the remaining width by weight, and any other value is a fixed
     * width in dp; z right-aligns the cell for numeric columns.
     */
    public static final TextView makeHeaderCell(GraphPage graphPage, TextFitLinearLayout textFitLinearLayout, String str, int i, boolean z) {
        TextView textView = new TextView(graphPage.activity);
        textView.setText(str.toUpperCase(Locale.ROOT));
        textView.setTextSize(10.5f);
        textView.setLetterSpacing(0.08f);
        textView.setTypeface(GaugeFonts.titleFont);
        textView.setTextColor(ThemeColors.textSecondary);
        textView.setMaxLines(1);
        textView.setGravity(z ? 8388613 : 8388611);
        textFitLinearLayout.addView(textView, i == 0 ? new LinearLayout.LayoutParams(0, -2, 1.0f) : new LinearLayout.LayoutParams(graphPage.ui.dp(i), -2));
        return textView;
    }

    /**
     * The cursor counts as on a mark when it is within 1.0 of it, and the first such mark in list
     * order wins. Marks [1000, 5000] with cursor 5000.4 give "mark 2 of 2" and an Unmark button;
     * cursor 3000 gives "2 marks"; a single mark away from the cursor gives "1 mark". With no
     * marks the label is empty and the clear button is hidden.
     */
    public final void updateMarkStatus() {
        double cursor = this.graphView.getCursor();
        ArrayList<Double> arrayList = this.marks;
        int size = arrayList.size();
        int index = 0;
        int position = 0;
        while (true) {
            if (position >= size) {
                // No mark lies near the cursor.
                index = -1;
                break;
            }
            Object next = arrayList.get(position);
            position++;
            if (Math.abs(((Number) next).doubleValue() - cursor) < 1.0d) {
                break;
            }
            index++;
        }
        String string = "";
        if (!this.marks.isEmpty()) {
            if (index >= 0) {
                string = "mark " + (index + 1) + " of " + this.marks.size();
            } else {
                int count = this.marks.size();
                if (this.marks.size() != 1) {
                    string = "s";
                }
                string = count + " mark" + string;
            }
        }
        this.markCountView.setText(string);
        this.markButton.setText(index >= 0 ? "⚑ Unmark" : "⚑ Mark");
        this.clearMarksButton.setVisibility(this.marks.isEmpty() ? 8 : 0);
    }

    /**
     * Styles the overlay and stacked segments from graphView.getStacked(). The active one gets a
     * raised rounded background, primary text and the title font, plus 1dp elevation in light mode
     * only; the inactive one has no background and secondary text.
     */
    public final void updateStackedToggle() {
        d.b_2[] pairs = new d.b_2[2];
        pairs[0] = new d.b_2(this.overlayButton, !this.graphView.getStacked());
        pairs[1] = new d.b_2(this.stackedButton, this.graphView.getStacked());
        ViewFactory viewFactory = this.ui;
        for (d.b_2 pair : (List<d.b_2>) e.o.n0(pairs)) {
            TextView textView = (TextView) pair.a;
            boolean booleanValue = (Boolean) pair.b;
            GradientDrawable roundedDrawable = null;
            if (booleanValue) {
                roundedDrawable = ViewFactory.roundedDrawable(viewFactory, ThemeColors.darkMode ? ThemeColors.borderColor : ThemeColors.surfaceRaised, 8, null, 12);
            }
            textView.setBackground(roundedDrawable);
            textView.setElevation(booleanValue && !ThemeColors.darkMode ? viewFactory.dpFloat(1.0f) : 0.0f);
            textView.setTextColor(booleanValue ? ThemeColors.textPrimary : ThemeColors.textSecondary);
            textView.setTypeface(booleanValue ? GaugeFonts.titleFont : GaugeFonts.labelFont);
        }
    }

    /**
     * While playing it shows a smaller pause glyph on an orange circle, and while paused a play
     * glyph on green. The background is rebuilt on each call because its fill colour changes.
     */
    public final void updatePlayButton() {
        TextView textView = this.playButton;
        String str = this.playing ? "❚❚" : "▶";
        textView.setText(str);
        textView.setTextSize(this.playing ? 11.0f : 13.0f);
        textView.setContentDescription(this.playing ? "Pause" : "Play");
        ColorStateList valueOf = ColorStateList.valueOf(872415231);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(1);
        gradientDrawable.setColor(this.playing ? ThemeColors.secondaryOrange : ThemeColors.okGreen);
        textView.setBackground(new RippleDrawable(valueOf, gradientDrawable, null));
    }

    /**
     * Dims the undo button to 45% when the stack is empty; only its alpha changes.
     */
    public final void updateUndoAlpha() {
        this.undoButton.setAlpha(this.undoStack.isEmpty() ? 0.45f : 1.0f);
    }

    /**
     * Writes shown and pinned ids under keys suffixed with the mode name, the same keys optionList
     * reads in loadLog, then records an undo step labelled "channels".
     */
    public final void saveChannelPrefs() {
        this.activity.getPrefs().edit().putString("graphShown_" + this.mode.name(), e.q_2.K0(this.shownChannels, ",", null, null, null, 62)).putString("graphPins_" + this.mode.name(), e.q_2.K0(this.pinnedChannels, ",", null, null, null, 62)).apply();
        pushHistory("channels");
    }

    /**
     * Pushes the marks to the graph and the status line, records an undo step, then stores them
     * under markerKey. An empty list removes the key, so loadLog finds no saved marks; without a
     * log file nothing is stored.
     */
    public final void saveMarks() {
        e.v_2.w0(this.marks);
        this.graphView.setMarkers(this.marks);
        updateMarkStatus();
        pushHistory("marks");
        String markerKey = markerKey();
        if (markerKey != null) {
            SharedPreferences.Editor edit = this.activity.getPrefs().edit();
            if (this.marks.isEmpty()) {
                edit.remove(markerKey);
            } else {
                edit.putString(markerKey, e.q_2.K0(this.marks, ",", null, null, new ValueFormatter(7), 30));
            }
            edit.apply();
        }
    }

    /**
     * Text-only segment for the overlay/stacked toggle; updateStackedToggle sets its colours, font
     * and background.
     */
    public final TextView makeTextButton(String str, p.a_2 action) {
        TextView textView = new TextView(this.activity);
        textView.setText(str);
        textView.setTextSize(13.0f);
        textView.setTypeface(GaugeFonts.titleFont);
        textView.setGravity(17);
        textView.setMaxLines(1);
        textView.setPadding(this.ui.dp(4), 0, this.ui.dp(4), 0);
        textView.setClickable(true);
        textView.setSingleLine(true);
        textView.setOnClickListener(new ActionClickListener2(4, action));
        return textView;
    }

    /**
     * Applies, saves and styles the mode, then records an undo step named after the new mode.
     * pushHistory adds no entry if the stacked flag already had this value.
     */
    public final void setStacked(boolean z) {
        this.graphView.setStacked(z);
        this.activity.getPrefs().edit().putBoolean("graphStacked", z).apply();
        updateStackedToggle();
        pushHistory(z ? "stacked" : "overlay");
    }

    /**
     * Short labels for well-known channel ids, shared by series, legend rows and pin chips;
     * several ids share a label, such as VS and VS_MPH for "Speed". Other ids fall back to the
     * channel's title and then to the raw id, so a non-null id never yields null.
     */
    public final String labelFor(String id) {
        switch (id) {
            case "IGAAVG":
                return "Timing";
            case "KNKMIN":
                return "Knock";
            case "LAMBDA":
                return "Lambda";
            case "MAFMES":
                return "Load";
            case "MAPREQ":
                return "MAP target";
            case "S_E234":
                return "MAP";
            case "TQITQR":
                return "Torque";
            case "VS_MPH":
                return "Speed";
            case "N":
                return "RPM";
            case "VB":
                return "Battery";
            case "VS":
                return "Speed";
            case "AFR":
                return "AFR";
            case "MAF":
                return "MAF";
            case "MAP":
                return "MAP";
            case "PVS":
                return "Pedal";
            case "TCO":
                return "Coolant";
            case "TIA":
                return "IAT";
            case "TPS":
                return "Throttle";
            case "BCDC":
                return "Boost duty";
            case "LAM1":
                return "Trim B1";
            case "LAM2":
                return "Trim B2";
            case "S_P2":
                return "Coolant";
            case "S_P4":
                return "Oil temp";
            case "S_P8":
                return "RPM";
            case "S_P9":
                return "Speed";
            case "TOIL":
                return "Oil temp";
            case "BOOST":
                return "Boost";
            case "INJDC":
                return "Inj duty";
            case "S_E13":
                return "Trim B1";
            case "S_E27":
                return "Knock";
            case "S_P10":
                return "Timing cyl 1";
            case "S_P11":
                return "IAT";
            case "S_P12":
                return "MAF";
            case "S_P13":
                return "Throttle";
            case "S_P17":
                return "Battery";
            case "S_P96":
                return "Pedal";
            case "S_P99":
                return "Inj time";
            case "TIAVG":
                return "Inj time";
            case "IGAKNKAVG":
                return "Knock avg";
            case "BOOST_TGT":
                return "Boost target";
            case "AFTARGET":
                return "AFR target";
            default:
                break;
        }
        // Reached only for ids without a fixed label; findChannel searches the current log's
        // channels.
        Channel channel = findChannel(id);
        if (channel != null) {
            String label = channel.title;
            if (label != null) {
                return label;
            }
        }
        return id;
    }

    /**
     * Builds a ‹ or › button for stepping the cursor by step samples. The click listener from
     * makeButton is cleared so only the touch listener reacts; it shares ref, the step and the
     * view with the RepeatingRefresher.
     */
    public final TextView makeStepButton(String str, int step, String description) {
        TextView textView = makeButton(str, description, new ValueTask(22));
        textView.setTextSize(1, 24.0f);
        textView.setTypeface(GaugeFonts.symbolFont);
        textView.setPadding(0, 0, 0, this.ui.dp(4));
        textView.setIncludeFontPadding(false);
        q.m_2 ref = new q.m_2();
        RepeatingRefresher repeater = new RepeatingRefresher(this, step, ref, textView);
        textView.setOnClickListener(null);
        textView.setOnTouchListener(new LongPressTouchListener(ref, this, step, textView, repeater));
        return textView;
    }

    /**
     * Adds the id if it is hidden and removes it if it is shown, then saves and redraws.
     * refreshTraces runs before refreshChannelRows because the legend readouts look their series
     * up in graphView.getTraces() and skip ids not found there.
     */
    public final void toggleChannel(String str) {
        if (shownChannels.contains(str)) {
            shownChannels.remove(str);
        } else {
            shownChannels.add(str);
        }
        saveChannelPrefs();
        refreshTraces();
        refreshPinned();
        refreshChannelRows();
    }

    /**
     * Does nothing without a log. Starting playback at or past the log's end first rewinds the
     * cursor to 0. Queued playTick callbacks are removed before any new post, so a toggle never
     * leaves an old tick queued next to a new one; pausing only removes it.
     */
    public final void togglePlayback() {
        LogDefinition logDefinition = this.log;
        if (logDefinition != null) {
            boolean z = !this.playing;
            this.playing = z;
            if (z && this.graphView.getCursor() >= logDefinition.getDuration()) {
                this.graphView.moveCursor(0.0d, false);
            }
            this.graphView.setPlaying(this.playing);
            updatePlayButton();
            this.mainHandler.removeCallbacks(this.playTick);
            if (this.playing) {
                this.playStartMillis = SystemClock.uptimeMillis();
                this.graphView.followCursor();
                this.mainHandler.post(this.playTick);
            }
        }
    }

    /**
     * Standard rounded toolbar button: primary text on a raised surface, a border only in dark
     * mode, and a ripple in textPrimary at low alpha. str2 becomes the content description.
     */
    public final TextView makeButton(String str, String str2, p.a_2 action) {
        TextView textView = new TextView(this.activity);
        textView.setText(str);
        textView.setTextSize(14.0f);
        textView.setTypeface(GaugeFonts.titleFont);
        textView.setTextColor(ThemeColors.textPrimary);
        textView.setGravity(17);
        textView.setMaxLines(1);
        textView.setPadding(this.ui.dp(12), 0, this.ui.dp(12), 0);
        textView.setContentDescription(str2);
        textView.setBackground(new RippleDrawable(ColorStateList.valueOf((ThemeColors.textPrimary & 16777215) | 503316480), ViewFactory.roundedDrawable(this.ui, ThemeColors.surfaceRaised, 10, ThemeColors.darkMode ? Integer.valueOf(ThemeColors.borderColor) : null, 8), null));
        textView.setClickable(true);
        textView.setOnClickListener(new ActionClickListener2(3, action));
        return textView;
    }

    /**
     * Returns the cached series while its colour still matches; otherwise rebuilds it from the
     * log. Returns null when no log is loaded or the id is not in channelSource. checkUnitChange
     * runs first so that a unit switch empties the cache before the lookup.
     */
    public final ChannelSeries buildTrace(String str) {
        checkUnitChange();
        HashMap<String, ChannelSeries> cache = this.traceCache;
        ChannelSeries channelSeries = cache.get(str);
        if (channelSeries != null && channelSeries.color == colorFor(str)) {
            return channelSeries;
        }
        LogDefinition logDefinition = this.log;
        if (logDefinition == null) {
            return null;
        }
        List list = logDefinition.frames;
        Channel findChannel = findChannel(str);
        if (findChannel == null) {
            return null;
        }
        boolean z = findChannel.isFlag;
        d.e_2 unit = unitFor(findChannel);
        String str2 = (String) unit.a;
        int iIntValue = ((Number) unit.b).intValue();
        p.l_2 converter = (p.l_2) unit.c;
        float[] fArr = new float[list.size()];
        // Math channels come precomputed from logCache, and an index past their array reads as
        // NaN. Other channels are read frame by frame from the frame map, where an absent key
        // becomes NaN.
        double[] mathValues = this.logCache.getMathValues(str);
        int size = list.size();
        float f = Float.POSITIVE_INFINITY;
        float f2 = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < size; i++) {
            double dDoubleValue = Double.NaN;
            if (mathValues != null) {
                if (i >= 0 && i < mathValues.length) {
                    dDoubleValue = mathValues[i];
                }
            } else {
                Double d2 = (Double) ((Map) list.get(i)).get(str);
                if (d2 != null) {
                    dDoubleValue = d2;
                }
            }
            // NaN and infinities fail this test, so only finite raw values are converted. The
            // converted float is tested again because a large double can overflow to float
            // infinity.
            if (Math.abs(dDoubleValue) <= Double.MAX_VALUE) {
                float fFloatValue = (float) ((Number) converter.b(dDoubleValue)).doubleValue();
                if (Math.abs(fFloatValue) <= Float.MAX_VALUE) {
                    fArr[i] = fFloatValue;
                    if (fFloatValue < f) {
                        f = fFloatValue;
                    }
                    if (fFloatValue > f2) {
                        f2 = fFloatValue;
                    }
                } else {
                    fArr[i] = Float.NaN;
                }
            } else {
                fArr[i] = Float.NaN;
            }
        }
        // No finite sample at all, so the range falls back to 0..1.
        if (f > f2) {
            f = 0.0f;
            f2 = 1.0f;
        }
        float low;
        float high;
        // Flag channels get a fixed range from −0.1 to 1.1.
        if (z) {
            low = -0.1f;
            high = 1.1f;
        } else {
            // Other channels are padded by 5% of their span: 10..30 becomes 9..31. A flat trace
            // (span under 1e-6) is padded by the larger of 1 and 10% of its value, so a constant
            // 200 gives 180..220 and a constant 0 gives −1..1.
            float f4 = f2 - f;
            float fMax;
            if (f4 < 1.0E-6f) {
                fMax = Math.max(1.0f, Math.abs(f2) * 0.1f);
            } else {
                fMax = f4 * 0.05f;
            }
            high = fMax + f2;
            low = f - fMax;
        }
        boolean z2;
        // Flags and ids in ChannelSets.integerChannels are shown with 0 decimals; other channels
        // use the decimals from unitFor.
        if (!z) {
            z2 = ChannelSets.integerChannels.contains(str);
        } else {
            z2 = true;
        }
        // The series keeps both the padded display range and the raw min and max, and is cached
        // under its id.
        ChannelSeries channelSeries2 = new ChannelSeries(str, labelFor(str), str2, z2 ? 0 : iIntValue, colorFor(str), fArr, low, high, f, f2, z2);
        cache.put(str, channelSeries2);
        return channelSeries2;
    }

    /**
     * Builds a key from the imperial flag and the boost unit (clBoost, defaulting to PSI when
     * imperial and BAR otherwise), such as "true/PSI". The first call only records the key and
     * returns false. A later change clears traceCache and the compare offset cache and returns
     * true, so callers rebuild their traces.
     */
    public final boolean checkUnitChange() {
        MainActivity mainActivity = this.activity;
        boolean imperial = mainActivity.getPrefs().getBoolean("imperial", true);
        String boostUnit = mainActivity.getPrefs().getString("clBoost", null);
        if (boostUnit == null) {
            if (mainActivity.getPrefs().getBoolean("imperial", true)) {
                boostUnit = "PSI";
            } else {
                boostUnit = "BAR";
            }
        }
        String str = imperial + "/" + boostUnit;
        if (!str.equals(this.unitKey)) {
            boolean z = this.unitKey != null;
            this.unitKey = str;
            if (z) {
                this.traceCache.clear();
                this.compareController.offsetCache.clear();
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the long-lived views into the arrangement for the current screen. linearLayout is the
     * bar that receives the log info, Channels, Tools and pin bar in the wide layout, and it is
     * remembered in rootLayout.
     */
    public final void rebuildLayout(LinearLayout linearLayout) {
        this.rootLayout = linearLayout;
        // Each reused view is removed from its current parent first, because Android refuses to
        // add a view that already has one.
        Iterator it = e.o.n0(new View[]{this.logInfoView, this.channelsButton, this.toolsButton, this.pinScroll, this.graphView, this.jumpStartButton, this.playButton, this.speedButton, this.fitButton, this.cursorView, this.modeToggle, this.channelScroll, this.contentView, this.navRow, this.narrowControls, this.channelRows, this.traceArea, this.prevSampleButton, this.nextSampleButton, this.markButton, this.prevMarkButton, this.nextMarkButton, this.clearMarksButton, this.undoButton, this.markCountView, this.zoomBar}).iterator();
        while (it.hasNext()) {
            View view = (View) it.next();
            ViewParent parent = view.getParent();
            ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }
        // The containers are emptied too, so children added on an earlier pass do not linger.
        this.traceArea.removeAllViews();
        this.channelScroll.removeAllViews();
        this.navRow.removeAllViews();
        this.narrowControls.removeAllViews();
        this.zoomBar.removeAllViews();
        this.root.removeAllViews();
        LogDefinition logDefinition = this.log;
        // Without a log, only the empty-state card is shown and nothing else is built.
        if (logDefinition == null) {
            buildEmptyState();
            this.root.addView(this.contentView);
            return;
        }
        int i = this.activity.getResources().getConfiguration().screenWidthDp;
        if (isWideLayout()) {
            if (linearLayout != null) {
                this.logInfoView.setMinHeight(0);
                this.logInfoView.setMaxLines(1);
                // The log name stays on one line and is capped at 240dp on screens at least 800dp
                // wide, 170dp otherwise.
                this.logInfoView.setMaxWidth(this.ui.dp(i >= 800 ? 240 : 170));
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, this.ui.dp(36));
                layoutParams2.leftMargin = this.ui.dp(8);
                linearLayout.addView(this.logInfoView, layoutParams2);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, this.ui.dp(36));
                layoutParams3.leftMargin = this.ui.dp(8);
                linearLayout.addView(this.channelsButton, layoutParams3);
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, this.ui.dp(36));
                layoutParams4.leftMargin = this.ui.dp(8);
                linearLayout.addView(this.toolsButton, layoutParams4);
                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(0, this.ui.dp(36), 1.0f);
                layoutParams5.leftMargin = this.ui.dp(8);
                linearLayout.addView(this.pinScroll, layoutParams5);
            }
            // Wide layout: the graph fills the left side by weight, and a side column on the right
            // holds the controls, cursor time, zoom bar, mode toggle and scrolling legend.
            TextFitLinearLayout textFitLinearLayoutNewColumn = this.ui.newColumn();
            textFitLinearLayoutNewColumn.setGravity(48);
            textFitLinearLayoutNewColumn.setPadding(this.ui.dp(12), 0, this.ui.dp(12), this.ui.dp(8));
            textFitLinearLayoutNewColumn.addView(this.graphView, new LinearLayout.LayoutParams(0, -1, 1.0f));
            LinearLayout linearLayoutNewRow = this.ui.newRow(0, 0);
            linearLayoutNewRow.setPadding(this.ui.dp(10), 0, 0, 0);
            this.narrowControls.addView(this.jumpStartButton, spacedParams(this, this.ui.dp(40), this.ui.dp(34)));
            this.narrowControls.addView(this.playButton, spacedParams(this, this.ui.dp(34), this.ui.dp(34)));
            this.narrowControls.addView(this.speedButton, spacedParams(this, -2, this.ui.dp(34)));
            this.narrowControls.addView(this.fitButton, spacedParams(this, -2, this.ui.dp(34)));
            LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-2, this.ui.dp(34));
            layoutParams6.rightMargin = this.ui.dp(0);
            this.narrowControls.addView(this.undoButton, layoutParams6);
            linearLayoutNewRow.addView(this.narrowControls, this.ui.marginParams(0));
            linearLayoutNewRow.addView(this.cursorView, this.ui.marginParams(4));
            addControlButtons(this, 34);
            linearLayoutNewRow.addView(this.zoomBar, this.ui.marginParams(8));
            // Measure the controls without the mark counter so the side panel fits them
            int iMakeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
            // A spec with mode 0 (UNSPECIFIED) lets each row report its natural width.
            this.narrowControls.measure(iMakeMeasureSpec, iMakeMeasureSpec);
            this.markCountView.setVisibility(8);
            this.zoomBar.measure(iMakeMeasureSpec, iMakeMeasureSpec);
            this.markCountView.setVisibility(0);
            // Side panel width is at least min(320dp, 36% of the screen), and otherwise the widest
            // control row plus 12dp, capped at 45% of the screen. On a 1000px screen at density 1,
            // a 380px zoom bar gives max(320, min(392, 450)) = 392px, and a 200px bar gives 320px.
            float widthPixels = this.activity.getResources().getDisplayMetrics().widthPixels;
            int iMin = Math.min(this.ui.dp(320), (int) (0.36f * widthPixels));
            int iMax = Math.max(this.narrowControls.getMeasuredWidth(), this.zoomBar.getMeasuredWidth());
            int iDp2 = Math.max(iMin, Math.min(this.ui.dp(12) + iMax, (int) (widthPixels * 0.45f)));
            LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, this.ui.dp(32));
            layoutParams7.topMargin = this.ui.dp(8);
            linearLayoutNewRow.addView(this.modeToggle, layoutParams7);
            this.channelScroll.addView(this.channelRows);
            LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(-1, 0, 1.0f);
            layoutParams8.topMargin = this.ui.dp(8);
            linearLayoutNewRow.addView(this.channelScroll, layoutParams8);
            textFitLinearLayoutNewColumn.addView(linearLayoutNewRow, new LinearLayout.LayoutParams(iDp2, -1));
            this.root.addView(textFitLinearLayoutNewColumn, new FrameLayout.LayoutParams(-1, -1));
            // The side panel legend always uses compact rows.
            this.wideLegend = false;
        } else {
            // Narrow layout: everything stacks in one column inside the scrolling traceArea, with
            // the graph at a fixed 260dp height.
            LinearLayout linearLayoutNewRow2 = this.ui.newRow(0, 0);
            linearLayoutNewRow2.setPadding(this.ui.dp(14), 0, this.ui.dp(14), this.ui.dp(10));
            TextFitLinearLayout textFitLinearLayoutNewColumn2 = this.ui.newColumn();
            this.logInfoView.setMaxWidth(Integer.MAX_VALUE);
            this.logInfoView.setMaxLines(3);
            this.logInfoView.setMinHeight(this.ui.dp(44));
            LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(0, -2, 1.0f);
            layoutParams10.rightMargin = this.ui.dp(8);
            textFitLinearLayoutNewColumn2.addView(this.logInfoView, layoutParams10);
            textFitLinearLayoutNewColumn2.addView(this.channelsButton, new LinearLayout.LayoutParams(-2, this.ui.dp(44)));
            LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(-2, this.ui.dp(44));
            layoutParams11.leftMargin = this.ui.dp(8);
            textFitLinearLayoutNewColumn2.addView(this.toolsButton, layoutParams11);
            linearLayoutNewRow2.addView(textFitLinearLayoutNewColumn2, this.ui.marginParams(0));
            this.navRow.addView(this.pinScroll, new LinearLayout.LayoutParams(0, this.ui.dp(32), 1.0f));
            // The mode toggle is 140dp wide on screens from 400dp up and 134dp below that.
            LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(this.ui.dp(i >= 400 ? 140 : 134), this.ui.dp(32));
            layoutParams12.leftMargin = this.ui.dp(8);
            this.navRow.addView(this.modeToggle, layoutParams12);
            linearLayoutNewRow2.addView(this.navRow, this.ui.marginParams(10));
            LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(-1, this.ui.dp(260));
            layoutParams13.topMargin = this.ui.dp(10);
            linearLayoutNewRow2.addView(this.graphView, layoutParams13);
            this.narrowControls.addView(this.jumpStartButton, spacedParams(this, this.ui.dp(44), this.ui.dp(36)));
            this.narrowControls.addView(this.playButton, spacedParams(this, this.ui.dp(36), this.ui.dp(36)));
            this.narrowControls.addView(this.speedButton, spacedParams(this, -2, this.ui.dp(36)));
            this.narrowControls.addView(this.fitButton, spacedParams(this, -2, this.ui.dp(36)));
            LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(-2, this.ui.dp(36));
            layoutParams14.rightMargin = this.ui.dp(0);
            this.narrowControls.addView(this.undoButton, layoutParams14);
            LinearLayout.LayoutParams layoutParams15 = new LinearLayout.LayoutParams(0, -2, 1.0f);
            layoutParams15.leftMargin = this.ui.dp(8);
            this.narrowControls.addView(this.cursorView, layoutParams15);
            linearLayoutNewRow2.addView(this.narrowControls, this.ui.marginParams(10));
            addControlButtons(this, 36);
            linearLayoutNewRow2.addView(this.zoomBar, this.ui.marginParams(8));
            linearLayoutNewRow2.addView(this.channelRows, this.ui.marginParams(10));
            this.traceArea.addView(linearLayoutNewRow2);
            this.root.addView(this.traceArea, new FrameLayout.LayoutParams(-1, -1));
            // Separate Min, Max and Avg columns appear only when the screen is at least 400dp
            // wide.
            this.wideLegend = i >= 400;
        }
        // The compare panel goes right after the zoom bar in the wide layout and right after the
        // graph in the narrow one. It is always detached first and added back only while a second
        // run is loaded.
        View viewB = this.graphView;
        if (isWideLayout()) {
            viewB = this.zoomBar;
        }
        ChartState comparePanel = this.compareController;
        View panelView = comparePanel.rootLayout;
        ViewParent parent2 = panelView.getParent();
        ViewGroup viewGroup2 = parent2 instanceof ViewGroup ? (ViewGroup) parent2 : null;
        if (viewGroup2 != null) {
            viewGroup2.removeView(panelView);
        }
        if (comparePanel.secondRun != null) {
            ViewParent parent3 = viewB.getParent();
            // The panel is inserted only when the anchor's parent is a LinearLayout.
            ViewGroup viewGroup3 = parent3 instanceof LinearLayout ? (LinearLayout) parent3 : null;
            if (viewGroup3 != null) {
                viewGroup3.addView(panelView, viewGroup3.indexOfChild(viewB) + 1, comparePanel.uiFactory.marginParams(8));
                TextView textView = comparePanel.statusView;
                LogDefinition logDefinition3 = comparePanel.secondRun;
                if (logDefinition3 != null) {
                    // Status text: a spacer, then "Comparing: " in secondary colour, then the
                    // second run's name in primary colour.
                    SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder();
                    comparePanel.appendSpacer(spannableStringBuilder2, ThemeColors.textPrimary);
                    int iLength = spannableStringBuilder2.length();
                    spannableStringBuilder2.append("Comparing: ");
                    spannableStringBuilder2.setSpan(new ForegroundColorSpan(ThemeColors.textSecondary), iLength, spannableStringBuilder2.length(), 33);
                    int iLength2 = spannableStringBuilder2.length();
                    spannableStringBuilder2.append(w.g_2.b0(logDefinition3.name, '.'));
                    spannableStringBuilder2.setSpan(new ForegroundColorSpan(ThemeColors.textPrimary), iLength2, spannableStringBuilder2.length(), 33);
                    textView.setTypeface(GaugeFonts.titleFont);
                    textView.setText(spannableStringBuilder2);
                    comparePanel.updateOffsetText();
                }
            }
        }
        updatePlayButton();
        long duration = logDefinition.getDuration();
        List list = logDefinition.frames;
        // Samples per second from the frame count and the millisecond duration, so 6000 frames
        // over 300000 ms gives 20 Hz. A zero duration yields 0 instead of dividing by zero.
        double sampleRate = duration > 0L ? list.size() * 1000.0d / logDefinition.getDuration() : 0.0d;
        String strStripExtension = w.g_2.b0(logDefinition.name, '.');
        SpannableStringBuilder spannableStringBuilder3 = new SpannableStringBuilder(strStripExtension);
        spannableStringBuilder3.setSpan(ViewUtils.createTypefaceSpan(GaugeFonts.titleFont), 0, spannableStringBuilder3.length(), 33);
        spannableStringBuilder3.setSpan(new ForegroundColorSpan(ThemeColors.textPrimary), 0, spannableStringBuilder3.length(), 33);
        int iLength3 = spannableStringBuilder3.length();
        // A ▾ in secondary colour follows the name; tapping logInfoView goes to
        // LogMenuClickListener.
        spannableStringBuilder3.append("  ▾");
        spannableStringBuilder3.setSpan(new ForegroundColorSpan(ThemeColors.textSecondary), iLength3, spannableStringBuilder3.length(), 33);
        // The narrow layout adds a second, smaller line with the duration, sample count and rate;
        // the wide layout shows the name line only.
        if (!isWideLayout()) {
            int iLength4 = spannableStringBuilder3.length();
            String strFormatTime = TuneUtil.formatTime(logDefinition.getDuration(), false);
            int size = list.size();
            String rateText = String.format("%.0f", Arrays.copyOf(new Object[]{Double.valueOf(sampleRate)}, 1));
            spannableStringBuilder3.append("\n" + strFormatTime + "  ·  " + size + " samples  ·  " + rateText + " Hz");
            spannableStringBuilder3.setSpan(new ForegroundColorSpan(ThemeColors.textSecondary), iLength4, spannableStringBuilder3.length(), 33);
            spannableStringBuilder3.setSpan(new RelativeSizeSpan(0.84f), iLength4, spannableStringBuilder3.length(), 33);
        }
        this.logInfoView.setText(spannableStringBuilder3);
        this.logInfoView.setTextSize(14.5f);
        this.logInfoView.setTypeface(GaugeFonts.labelFont);
        this.logInfoView.setLineSpacing(0.0f, 1.0f);
        // Pins and the legend are rebuilt last, after wideLegend has been set for this
        // arrangement, because refreshChannelRows chooses its row shape from it.
        refreshPinned();
        refreshChannelRows();
    }

    /**
     * Linear search of channelSource by channelId that returns the first match or null.
     * channelSource must be iterable and hold only Channel objects, or the cast fails.
     */
    public final Channel findChannel(String str) {
        Object next;
        Iterator it = ((Iterable) this.channelSource).iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (str.equals(((Channel) next).channelId)) {
                break;
            }
        }
        return (Channel) next;
    }

    /** Same as findChannel, under the name the channel search list uses. */
    public final Channel channelFor(String str) { return findChannel(str); }

    /**
     * Undo history is kept as snapshots of the shown, pinned, marks and stacked state. The first
     * call after a reset only stores a baseline. Later calls push the previous snapshot with label
     * str when anything differs, and do nothing when the state is unchanged. After loadLog's
     * "open" baseline, toggling a channel pushes the opened state labelled "channels". Past 60
     * entries the oldest is dropped.
     */
    public final void pushHistory(String str) {
        // No history is kept while paused or without a log.
        if (this.historyPaused || this.log == null) {
            return;
        }
        List shown = e.q_2.c1(this.shownChannels);
        List pinned = e.q_2.c1(this.pinnedChannels);
        List markList = e.q_2.c1(this.marks);
        boolean stacked = this.graphView.getStacked();
        UndoState undoState = new UndoState(shown, pinned, markList, stacked);
        UndoState undoState2 = this.lastSnapshot;
        if (undoState2 == null) {
            this.lastSnapshot = undoState;
            updateUndoAlpha();
            return;
        }
        // Identical state, so no entry is added and repeated saves of the same state leave the
        // stack alone.
        if (undoState2.shown.equals(shown) && undoState2.pinned.equals(pinned) && undoState2.marks.equals(markList) && undoState2.stacked == stacked) {
            return;
        }
        this.undoStack.add(new StateChange(undoState2, str));
        if (this.undoStack.size() > 60) {
            this.undoStack.remove(0);
        }
        this.lastSnapshot = undoState;
        updateUndoAlpha();
    }

    /**
     * Does nothing when there are no marks. Otherwise saveMarks records an undo step before the
     * toast appears, which is what lets the toast promise that Undo restores them; 3 marks read
     * "Cleared 3 marks" and 1 reads "Cleared 1 mark".
     */
    public final void clearMarks() {
        if (this.marks.isEmpty()) {
            return;
        }
        int size = this.marks.size();
        this.marks.clear();
        saveMarks();
        Toast.makeText(this.activity, "Cleared " + size + " mark" + (size == 1 ? "" : "s") + " · ↶ Undo brings them back", 0).show();
    }

    /**
     * Returns the palette colour for a channel and assigns a slot the first time one is asked for.
     * A channel keeps its channelSlots entry unless another shown channel holds that slot.
     * Otherwise it takes the lowest slot that no shown channel uses and that channelSlots does not
     * reserve; failing that, the lowest slot unused by shown channels; failing that, the map size
     * modulo the palette length. The slot is stored in channelColors, so later calls return the
     * same colour.
     */
    public final int colorFor(String str) {
        int[] palette = ThemeColors2.chartPalette;
        HashMap<String, Integer> map = this.channelColors;
        Integer slot = map.get(str);
        if (slot == null) {
            Integer preferred = (Integer) ((Map) this.channelSlots).get(str);
            ArrayList<String> arrayList = this.shownChannels;
            int index;
            choose:
            {
                // Keep the channel's fixed slot unless another shown channel already holds it
                if (preferred != null) {
                    int preferredIndex = preferred;
                    if (!arrayList.isEmpty()) {
                        int size = arrayList.size();
                        int i = 0;
                        while (i < size) {
                            String other = arrayList.get(i);
                            i++;
                            if (!other.equals(str)) {
                                Integer used = map.get(other);
                                if (used == null || used != preferredIndex) {
                                    continue;
                                }
                                preferred = null;
                                break;
                            }
                        }
                    }
                    if (preferred != null) {
                        index = preferred;
                        break choose;
                    }
                }
                // Fallback search. TCO has no preferred slot, so with slots 0 to 11 reserved it
                // takes the first index from 12 up that no shown channel uses, as long as the
                // palette has that many entries.
                ArrayList<Integer> usedList = new ArrayList<>();
                int size = arrayList.size();
                int i = 0;
                while (i < size) {
                    Integer used = map.get(arrayList.get(i));
                    i++;
                    if (used != null) {
                        usedList.add(used);
                    }
                }
                Set usedSet = e.q_2.g1(usedList);
                Integer free = null;
                for (int candidate = 0; candidate < palette.length; candidate++) {
                    if (!usedSet.contains(candidate) && !((Map) this.channelSlots).values().contains(candidate)) {
                        free = candidate;
                        break;
                    }
                }
                if (free != null) {
                    index = free;
                } else {
                    Integer unused = null;
                    for (int candidate = 0; candidate < palette.length; candidate++) {
                        if (!usedSet.contains(candidate)) {
                            unused = candidate;
                            break;
                        }
                    }
                    index = unused != null ? unused : map.size() % palette.length;
                }
            }
            slot = index;
            map.put(str, slot);
        }
        // A stored slot beyond the palette length still maps into the palette through the modulo.
        return palette[slot % palette.length];
    }

    /**
     * Default pins when none are saved. For MS43X the pressure channel is MAP if any frame
     * contains it and BOOST otherwise; other modes use a fixed set of ids.
     */
    public final List defaultChannels() {
        if (this.mode == Ds2Logger$Mode.MS43X) {
            LogDefinition logDefinition = this.log;
            String pressureKey = "MAP";
            if (logDefinition != null) {
                List list = logDefinition.frames;
                if (list != null) {
                    boolean hasMap = false;
                    for (Object frame : list) {
                        if (((Map) frame).containsKey("MAP")) {
                            hasMap = true;
                            break;
                        }
                    }
                    if (!hasMap) {
                        pressureKey = "BOOST";
                    }
                }
            }
            return e.r_2.o0(new String[]{"N", "PVS", pressureKey, "AFR", "MAF"});
        }
        return e.r_2.o0(new String[]{"S_P8", "S_P96", "S_E234", "AFR", "S_P12"});
    }

    /**
     * Returns (unit, decimals, converter) for display. With imperial on, °C channels switch to °F
     * with 0 decimals. Boost and boost target follow clBoost, defaulting from imperial as
     * checkUnitChange does: KPA gives kPa with 0 decimals, BAR gives bar with 2, and anything else
     * psi with 1.
     */
    public final d.e_2 unitFor(Channel channel) {
        String str = channel.channelId;
        int i = channel.decimals;
        String str2 = channel.unit;
        // The w.o.A test against "MATH_" runs first, so those channels keep their own unit and
        // decimals without any temperature or boost handling.
        if (w.o.A(str, "MATH_", false)) {
            return new d.e_2(str2, i, new ValueMapper(29));
        }
        MainActivity mainActivity = this.activity;
        if (!"BOOST".equals(str) && !"BOOST_TGT".equals(str)) {
            if (mainActivity.getPrefs().getBoolean("imperial", true) && "°C".equals(str2)) {
                return new d.e_2("°F", 0, new ValueFormatter(6));
            }
            return new d.e_2(str2, i, new ValueMapper(29));
        }
        String str3 = mainActivity.getPrefs().getString("clBoost", null);
        if (str3 == null) {
            if (mainActivity.getPrefs().getBoolean("imperial", true)) {
                str3 = "PSI";
            } else {
                str3 = "BAR";
            }
        }
        if (str3.equals("KPA")) {
            return new d.e_2("kPa", 0, new ValueFormatter(4));
        }
        if (str3.equals("BAR")) {
            return new d.e_2("bar", 2, new ValueFormatter(5));
        }
        return new d.e_2("psi", 1, new ValueMapper(29));
    }

    /**
     * Wide means landscape and at least 560dp wide: 800×400 qualifies, 500×300 does not, and a
     * 600×700 portrait screen does not either.
     */
    public final boolean isWideLayout() {
        Configuration configuration = this.activity.getResources().getConfiguration();
        int i = configuration.screenWidthDp;
        return i > configuration.screenHeightDp && i >= 560;
    }

    /**
     * Moves to the next mark when i > 0 and to the previous one otherwise, stopping playback
     * first. Marks within 0.5 of the cursor are passed over, so repeated taps move on instead of
     * landing on the current mark. With marks [10, 20, 30] and the cursor at 20, forward gives 30
     * and back gives 10.
     */
    public final void jumpToMark(int i) {
        if (this.marks.isEmpty()) {
            Toast.makeText(this.activity, "No marks yet. Tap ⚑ Mark to mark the cursor's point.", 0).show();
            return;
        }
        if (this.playing) {
            togglePlayback();
        }
        double cursor = this.graphView.getCursor();
        Object found = null;
        double target;
        if (i > 0) {
            ArrayList<Double> list = this.marks;
            int size = list.size();
            int position = 0;
            while (position < size) {
                Object next = list.get(position);
                position++;
                // Takes the first mark in list order that lies more than 0.5 past the cursor.
                if (((Number) next).doubleValue() > cursor + 0.5d) {
                    found = next;
                    break;
                }
            }
            Double mark = (Double) found;
            // Past the last mark, wrap around to the first
            target = mark == null ? ((Number) e.q_2.G0(this.marks)).doubleValue() : mark;
        } else {
            ArrayList<Double> list = this.marks;
            // The backward search walks the list from its end.
            ListIterator iterator = list.listIterator(list.size());
            while (iterator.hasPrevious()) {
                Object previous = iterator.previous();
                if (((Number) previous).doubleValue() < cursor - 0.5d) {
                    found = previous;
                    break;
                }
            }
            Double mark = (Double) found;
            // Before the first mark, wrap around to the last
            target = mark == null ? ((Number) e.q_2.L0(this.marks)).doubleValue() : mark;
        }
        this.graphView.moveCursor(target, true);
        this.graphView.centerCursorIfHidden();
    }

    /**
     * Makes logDefinition the current log and resets everything derived from the previous one; d1
     * goes straight to graphView.setTimes along with the log's times.
     */
    public final void loadLog(LogDefinition logDefinition, File file, double d1) {
        List list = logDefinition.frames;
        Ds2Logger$Mode logMode = logDefinition.mode;
        if (this.playing) {
            // Playback and comparison stop, and the graph, legend and cache are cleared before the
            // log reference changes.
            togglePlayback();
        }
        this.compareController.clear();
        List fallback = e.z.a;
        this.graphView.setTraces(fallback);
        this.legendRows.clear();
        this.channelRows.removeAllViews();
        this.log = logDefinition;
        this.logFile = file;
        this.mode = logMode;
        this.logRequested = true;
        MainActivity mainActivity = this.activity;
        SharedPreferences.Editor editorEdit = mainActivity.getPrefs().edit();
        // Remembers the file for restoreLastLog; a log without a file clears the saved path.
        if (file != null) {
            editorEdit.putString("graphLastLog", file.getPath());
        } else {
            editorEdit.remove("graphLastLog");
        }
        editorEdit.apply();
        this.traceCache.clear();
        // Gathers ids from every frame, since a channel may appear in only some frames.
        HashSet hashSet = new HashSet<>();
        for (Map frame : (List<Map>) list) {
            hashSet.addAll(frame.keySet());
        }
        // The mode's catalogue plus the log's extra channels, kept only when the log has data for
        // them; GEAR is always left out.
        ArrayList listS0 = e.q_2.S0(logMode == Ds2Logger$Mode.MS43X ? ColumnRules.channels : TuneUtil.buildSensorList(), logDefinition.extra);
        ArrayList arrayList = new ArrayList<>();
        int size = listS0.size();
        int i = 0;
        while (i < size) {
            Object obj = listS0.get(i);
            i++;
            Channel channel = (Channel) obj;
            if (hashSet.contains(channel.channelId) && !"GEAR".equals(channel.channelId)) {
                arrayList.add(obj);
            }
        }
        // channelSource already holds the raw channels while computeMathChannels runs with the
        // callback, and is then replaced by raw plus math channels.
        this.channelSource = arrayList;
        ModelCallback callback = new ModelCallback(this, 0);
        ArrayList withMath = e.q_2.S0(arrayList, this.logCache.computeMathChannels(logDefinition, arrayList, callback));
        this.channelSource = withMath;
        // The id set of all usable channels, used below to drop saved shown ids this log lacks.
        ArrayList ids = new ArrayList<>(e.s.v0(withMath));
        int size1 = withMath.size();
        int i2 = 0;
        while (i2 < size1) {
            Object obj = withMath.get(i2);
            i2++;
            ids.add(((Channel) obj).channelId);
        }
        Set setG1 = e.q_2.g1(ids);
        String strConcatStrings = "graphDefaults2_" + this.mode.name();
        if (!mainActivity.getPrefs().getBoolean(strConcatStrings, false)) {
            // One-time cleanup: drop saved selections that only match the old built-in defaults
            Ds2Logger$Mode mode2 = this.mode;
            Ds2Logger$Mode mode3 = Ds2Logger$Mode.MS43X;
            Set oldShownDefaults = mode2 == mode3
                    ? e.j0.n0(new String[]{"N", "BOOST", "AFR", "AFTARGET", "IGAAVG", "KNKMIN", "PVS", "TPS", "TIA"})
                    : e.j0.n0(new String[]{"S_P8", "S_E234", "AFR", "S_P10", "S_E27", "S_P96", "S_P11"});
            Set oldPinDefaults = this.mode == mode3
                    ? e.j0.n0(new String[]{"N", "BOOST", "BOOST_TGT", "AFR", "AFTARGET", "IGAAVG", "KNKMIN", "PVS", "TPS", "TIA", "INJDC", "TCO", "VS_MPH", "VS", "MAF"})
                    : e.j0.n0(new String[]{"S_P8", "S_E234", "AFR", "S_P10", "S_E27", "S_P96", "S_P13", "S_P11", "S_P2", "S_P9", "S_P12", "S_E13"});
            SharedPreferences.Editor editorEdit2 = mainActivity.getPrefs().edit();
            Set savedShown = e.q_2.g1(optionList("graphShown", fallback));
            // A saved shown list is removed only when it has at least 5 ids, all from the old
            // default set. N, BOOST, AFR, PVS, TPS is removed, while the same list plus MAF is
            // kept.
            if (savedShown.size() >= 5 && oldShownDefaults.containsAll(savedShown)) {
                editorEdit2.remove("graphShown_" + this.mode.name());
            }
            String string = mainActivity.getPrefs().getString("graphPins_" + this.mode.name(), null);
            Set savedPins;
            if (string != null) {
                Iterable parts = w.g_2.U(string, new char[]{','}, 6);
                ArrayList nonBlank = new ArrayList<>();
                for (Object part : parts) {
                    if (!w.g_2.M((String) part)) {
                        nonBlank.add(part);
                    }
                }
                savedPins = e.q_2.g1(nonBlank);
            } else {
                savedPins = null;
            }
            // Saved pins follow the same rule with a threshold of 11 ids.
            if (savedPins != null && savedPins.size() >= 11 && oldPinDefaults.containsAll(savedPins)) {
                editorEdit2.remove("graphPins_" + this.mode.name());
            }
            // The flag is stored so this cleanup runs once per mode.
            editorEdit2.putBoolean(strConcatStrings, true).apply();
        }
        // Shown ids come from preferences, or the fallback, filtered to ids this log has. Pins are
        // not filtered here; refreshPinned hides unknown ones.
        this.shownChannels.clear();
        ArrayList known = new ArrayList<>();
        for (Object id : (Iterable) optionList("graphShown", fallback)) {
            if (setG1.contains((String) id)) {
                known.add(id);
            }
        }
        this.shownChannels.addAll(e.q_2.D0(known));
        this.pinnedChannels.clear();
        this.pinnedChannels.addAll(e.q_2.D0(optionList("graphPins", defaultChannels())));
        this.graphView.setTimes(logDefinition.times, d1);
        // Saved marks for this exact file; entries that w.m_2.q cannot parse are skipped. Without
        // a saved entry or a file, the fallback list seeds marks.
        String strMarkerKey = markerKey();
        if (strMarkerKey != null) {
            String string2 = mainActivity.getPrefs().getString(strMarkerKey, null);
            ArrayList parsed;
            if (string2 != null) {
                Iterable parts = w.g_2.U(string2, new char[]{','}, 6);
                parsed = new ArrayList<>();
                for (String part : (Iterable<String>) parts) {
                    Double value = w.m_2.q(part);
                    if (value != null) {
                        parsed.add(value);
                    }
                }
            } else {
                parsed = null;
            }
            if (parsed != null) {
                fallback = parsed;
            }
        }
        e.v_2.w0(this.marks = new ArrayList<Double>(fallback));
        this.graphView.setMarkers(this.marks);
        updateMarkStatus();
        // Traces are set before rebuildLayout, whose legend readouts look series up in
        // graphView.getTraces().
        refreshTraces();
        mainActivity.logMessage("Graph: " + logDefinition.name + " (" + list.size() + " samples, " + ((List) this.channelSource).size() + " channels)");
        rebuildLayout(this.rootLayout);
        // Undo history restarts with the new log. pushHistory("open") stores a baseline without
        // adding an entry, so the undo button starts dimmed.
        this.undoStack.clear();
        this.lastSnapshot = null;
        updateUndoAlpha();
        pushHistory("open");
    }

    /**
     * Reads the list saved under str plus the mode suffix. When the key exists, its entries
     * replace list completely even if none survive the blank filter, so an emptied selection stays
     * empty; without the key, list is returned as given.
     */
    public final List optionList(String str, List list) {
        String string = this.activity.getPrefs().getString(str + "_" + this.mode.name(), null);
        if (string != null) {
            Iterable parts = w.g_2.U(string, new char[]{','}, 6);
            ArrayList nonBlank = new ArrayList<>();
            list = nonBlank;
            for (Object part : parts) {
                if (!w.g_2.M((String) part)) {
                    nonBlank.add(part);
                }
            }
        }
        return list;
    }

    /**
     * Marks are keyed by file name and byte length. A file rewritten with a new size starts
     * without marks, and two same-named files of different sizes keep separate marks; without a
     * file the key is null.
     */
    public final String markerKey() {
        File file = this.logFile;
        if (file == null) {
            return null;
        }
        return "graphMarks_" + file.getName() + "_" + file.length();
    }

    /**
     * On the first call with no log, loads the last opened log if its saved path still names a
     * file; logRequested stops later calls from retrying. Every call then rebuilds traces after a
     * unit change (when a log is loaded), rebuilds the layout and refreshes the readouts.
     */
    public final void restoreLastLog() {
        if (this.log == null && !this.logRequested) {
            this.logRequested = true;
            File file = null;
            String string = this.activity.getPrefs().getString("graphLastLog", null);
            if (string != null) {
                File candidate = new File(string);
                if (candidate.isFile()) {
                    file = candidate;
                }
                if (file != null) {
                    this.owner.loadLogFile(file, new GraphLoadCallback(this, file, 0));
                }
            }
        }
        if (this.log != null && checkUnitChange()) {
            refreshTraces();
        }
        rebuildLayout(this.rootLayout);
        updateCursorReadout();
        updateDeltaReadouts();
    }

    /**
     * Loads a chosen file through owner; the result goes to GraphLoadCallback with variant 1,
     * while restoreLastLog uses variant 0.
     */
    public final void openLogFile(File file) {
        this.owner.loadLogFile(file, new GraphLoadCallback(this, file, 1));
    }

    /**
     * First resolves colour clashes among shown channels. The first channel to use a slot keeps
     * it, and a later one with the same slot has its entry removed so colorFor picks again;
     * channels without a slot get one. Then a series is built for each shown id, ids that
     * buildTrace cannot build are skipped, and the list replaces the graph's traces in shown
     * order.
     */
    public final void refreshTraces() {
        HashSet hashSet = new HashSet<>();
        Iterator it = this.shownChannels.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            HashMap<String, Integer> map = this.channelColors;
            Integer num = map.get(str);
            // Two shown channels on the same colour: let the later one pick again
            if (num != null && !hashSet.add(num)) {
                map.remove(str);
            }
            // Covers both a channel that was never coloured and one whose clashing slot was just
            // removed.
            if (num == null || map.get(str) == null) {
                colorFor(str);
                Integer num2 = map.get(str);
                if (num2 != null) {
                    hashSet.add(num2);
                }
            }
        }
        ArrayList<ChannelSeries> arrayList = new ArrayList<>();
        Iterator it2 = this.shownChannels.iterator();
        while (it2.hasNext()) {
            ChannelSeries channelSeriesBuildTrace = buildTrace((String) it2.next());
            if (channelSeriesBuildTrace != null) {
                arrayList.add(channelSeriesBuildTrace);
            }
        }
        this.graphView.setTraces(arrayList);
    }

    /**
     * Rebuilds the legend from shownChannels and records a ChannelRow for each row, which the
     * readout methods fill. Wide rows have a label, a Now value and three 52dp stat cells; narrow
     * rows put the label and value above a one-line min/max/avg summary. Ids without a trace get
     * no row.
     */
    public final void refreshChannelRows() {
        this.channelRows.removeAllViews();
        this.legendRows.clear();
        if (this.log == null) {
            return;
        }
        // Hidden when nothing is shown; the header is still built.
        this.channelRows.setVisibility(this.shownChannels.isEmpty() ? 8 : 0);
        TextFitLinearLayout textFitLinearLayoutNewColumn = this.ui.newColumn();
        textFitLinearLayoutNewColumn.setPadding(0, this.ui.dp(2), 0, this.ui.dp(6));
        makeHeaderCell(this, textFitLinearLayoutNewColumn, "Channel", 0, false);
        if (this.wideLegend) {
            makeHeaderCell(this, textFitLinearLayoutNewColumn, "Now", 84, true);
            makeHeaderCell(this, textFitLinearLayoutNewColumn, "Min", 52, true);
            makeHeaderCell(this, textFitLinearLayoutNewColumn, "Max", 52, true);
            makeHeaderCell(this, textFitLinearLayoutNewColumn, "Avg", 52, true);
        } else {
            makeHeaderCell(this, textFitLinearLayoutNewColumn, "At cursor", 110, true);
        }
        this.channelRows.addView(textFitLinearLayoutNewColumn);
        for (String str : this.shownChannels) {
            ChannelSeries channelSeriesBuildTrace = buildTrace(str);
            if (channelSeriesBuildTrace == null) {
                continue;
            }
            int iReadableColor = readableColor(channelSeriesBuildTrace.color);
            View view = new View(this.activity);
            // Divider in the border colour at alpha 200 in dark mode and fully opaque in light
            // mode.
            view.setBackgroundColor(ThemeColors.borderColor & 16777215 | (ThemeColors.darkMode ? 200 : 255) << 24);
            // At least 1px and about half a dp: at density 3, dp(1) = 3 gives 3/2 + 1 = 2px.
            this.channelRows.addView(view, new LinearLayout.LayoutParams(-1, Math.max(1, this.ui.dp(1) / 2 + 1)));
            TextFitLinearLayout textFitLinearLayoutNewColumn2 = this.ui.newColumn();
            textFitLinearLayoutNewColumn2.setPadding(0, this.ui.dp(7), 0, this.ui.dp(7));
            View view2 = new View(this.activity);
            // The colour bar uses readableColor so it stays visible on light backgrounds; it is
            // 16dp tall in wide rows and 30dp in two-line narrow rows.
            view2.setBackground(ViewFactory.roundedDrawable(this.ui, iReadableColor, 2, null, 12));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.ui.dp(3), this.ui.dp(this.wideLegend ? 16 : 30));
            layoutParams.rightMargin = this.ui.dp(10);
            textFitLinearLayoutNewColumn2.addView(view2, layoutParams);
            TextView textView = new TextView(this.activity);
            textView.setText(channelSeriesBuildTrace.label);
            textView.setTextSize(13.5f);
            textView.setTypeface(GaugeFonts.labelFont);
            textView.setTextColor(ThemeColors.textPrimary);
            textView.setMaxLines(1);
            TextUtils.TruncateAt at = TextUtils.TruncateAt.END;
            textView.setEllipsize(at);
            TextView valueView = new TextView(this.activity);
            valueView.setTextSize(14.0f);
            valueView.setTypeface(GaugeFonts.accentFont);
            valueView.setFontFeatureSettings("tnum");
            valueView.setTextColor(iReadableColor);
            valueView.setGravity(8388613);
            valueView.setMaxLines(1);
            if (this.wideLegend) {
                textFitLinearLayoutNewColumn2.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                textFitLinearLayoutNewColumn2.addView(valueView, new LinearLayout.LayoutParams(this.ui.dp(84), -2));
                // Only wide rows fill min, max and avg. Narrow rows pass null for those and fill
                // summary instead, and the update methods test these nulls to tell the two shapes
                // apart.
                this.legendRows.add(new ChannelRow(str, valueView, makeValueView(this, textFitLinearLayoutNewColumn2), makeValueView(this, textFitLinearLayoutNewColumn2), makeValueView(this, textFitLinearLayoutNewColumn2), null));
            } else {
                LinearLayout linearLayoutNewRow = this.ui.newRow(0, 0);
                TextFitLinearLayout textFitLinearLayoutNewColumn3 = this.ui.newColumn();
                textFitLinearLayoutNewColumn3.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                textFitLinearLayoutNewColumn3.addView(valueView);
                linearLayoutNewRow.addView(textFitLinearLayoutNewColumn3);
                TextView textView2 = new TextView(this.activity);
                textView2.setTextSize(11.5f);
                textView2.setTypeface(GaugeFonts.boldFont);
                textView2.setFontFeatureSettings("tnum");
                textView2.setTextColor(ThemeColors.textSecondary);
                textView2.setMaxLines(1);
                textView2.setEllipsize(at);
                linearLayoutNewRow.addView(textView2);
                textFitLinearLayoutNewColumn2.addView(linearLayoutNewRow, new LinearLayout.LayoutParams(0, -2, 1.0f));
                this.legendRows.add(new ChannelRow(str, valueView, null, null, null, textView2));
            }
            // A long press on a row goes to LongClickHandler2 with that row's id.
            textFitLinearLayoutNewColumn2.setOnLongClickListener(new LongClickHandler2(this, str, 1));
            this.channelRows.addView(textFitLinearLayoutNewColumn2, this.ui.marginParams(0));
        }
        TextView textViewPlainText = ViewFactory.plainText(this.ui, "Min, max and avg are for the part of the log on screen.", 11.5f, ThemeColors.textSecondary, 8);
        textViewPlainText.setPadding(0, this.ui.dp(6), 0, 0);
        this.channelRows.addView(textViewPlainText);
        // Values are filled right away, so new rows are not blank until the cursor moves.
        updateCursorReadout();
        updateDeltaReadouts();
    }

    /**
     * Writes "cursor / duration" into the cursor view and each legend row's value at the cursor.
     * Rows whose id has no series in graphView.getTraces() keep their old text. When a second run
     * is loaded and has a trace for the same id, the value is replaced by main and compared values
     * read from compareState's graph.
     */
    public final void updateCursorReadout() {
        LogDefinition logDefinition = this.log;
        if (logDefinition != null) {
            LogGraphView logGraphView2 = this.graphView;
            String strFormatTime2 = TuneUtil.formatTime(logGraphView2.getCursor(), true);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(strFormatTime2);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ThemeColors.textPrimary), 0, spannableStringBuilder.length(), 33);
            int iLength2 = spannableStringBuilder.length();
            spannableStringBuilder.append(" / ".concat(TuneUtil.formatTime(logDefinition.getDuration(), true)));
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ThemeColors.textSecondary), iLength2, spannableStringBuilder.length(), 33);
            this.cursorView.setText(spannableStringBuilder);
            for (ChannelRow channelRow : this.legendRows) {
                TextView textView3 = channelRow.value;
                ChannelSeries channelSeries = null;
                Iterator<ChannelSeries> it = logGraphView2.getTraces().iterator();
                while (it.hasNext()) {
                    ChannelSeries candidate = it.next();
                    if (candidate.id.equals(channelRow.id)) {
                        channelSeries = candidate;
                        break;
                    }
                }
                if (channelSeries == null) {
                    continue;
                }
                String str = channelSeries.id;
                String str2 = channelSeries.unit;
                float fValueAtTime2 = logGraphView2.valueAtTime(channelSeries, logGraphView2.getCursor());
                String strFormat = channelSeries.format(fValueAtTime2);
                SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(strFormat);
                // The unit is appended smaller, in secondary colour and the label font, unless it
                // is blank or the value is NaN.
                if (!w.g_2.M(str2) && !Float.isNaN(fValueAtTime2)) {
                    int iLength3 = spannableStringBuilder2.length();
                    spannableStringBuilder2.append(" ").append(str2);
                    spannableStringBuilder2.setSpan(new RelativeSizeSpan(0.78f), iLength3, spannableStringBuilder2.length(), 33);
                    spannableStringBuilder2.setSpan(new ForegroundColorSpan(ThemeColors.textSecondary), iLength3, spannableStringBuilder2.length(), 33);
                    spannableStringBuilder2.setSpan(ViewUtils.createTypefaceSpan(GaugeFonts.labelFont), iLength3, spannableStringBuilder2.length(), 33);
                }
                textView3.setText(spannableStringBuilder2);
                // Wide legend rows have separate min/max/avg cells, so the comparison goes on a second line
                boolean twoLines = channelRow.min != null;
                ChartState comparePanel2 = this.compareController;
                LogGraphView logGraphView3 = comparePanel2.compareState.graphView;
                if (comparePanel2.secondRun != null && logGraphView3.getCompareTraces().containsKey(str)) {
                    float fValueAtTime3 = logGraphView3.valueAtTime(channelSeries, logGraphView3.getCursor());
                    float fCompareValueAt = LogGraphView.compareValueAt(logGraphView3, str);
                    // The unit is dropped when it is blank or when both values are NaN.
                    if (w.g_2.M(str2) || Float.isNaN(fValueAtTime3) && Float.isNaN(fCompareValueAt)) {
                        str2 = "";
                    }
                    String strFormat2 = channelSeries.format(fValueAtTime3);
                    SpannableStringBuilder spannableStringBuilder3 = new SpannableStringBuilder(strFormat2);
                    if (twoLines) {
                        if (str2.length() > 0 && !Float.isNaN(fValueAtTime3)) {
                            ChartState.appendSmallLabel(spannableStringBuilder3, str2);
                        }
                        spannableStringBuilder3.append("\n");
                    }
                    int iLength4 = spannableStringBuilder3.length();
                    // Wide rows break before the compared value and shrink it; narrow rows stay on
                    // one line and append the unit once at the end.
                    spannableStringBuilder3.append(twoLines ? "/ " : " / ");
                    comparePanel2.appendSpacer(spannableStringBuilder3, textView3.getCurrentTextColor());
                    spannableStringBuilder3.append(channelSeries.format(fCompareValueAt));
                    spannableStringBuilder3.setSpan(new ForegroundColorSpan(ThemeColors.textSecondary), iLength4, spannableStringBuilder3.length(), 33);
                    if (twoLines) {
                        spannableStringBuilder3.setSpan(new RelativeSizeSpan(0.86f), iLength4, spannableStringBuilder3.length(), 33);
                    } else if (str2.length() > 0) {
                        ChartState.appendSmallLabel(spannableStringBuilder3, str2);
                    }
                    textView3.setMaxLines(twoLines ? 2 : 1);
                    textView3.setText(spannableStringBuilder3);
                }
            }
        }
    }

    /**
     * Fills each legend row with min, max and avg over the visible window from visibleStats, whose
     * result holds them at indexes 0, 1 and 2. With a second run loaded, it also shows the
     * compared run's max minus the main max.
     */
    public final void updateDeltaReadouts() {
        if (this.log != null) {
            for (ChannelRow channelRow : this.legendRows) {
                TextView textView = channelRow.max;
                TextView textView2 = channelRow.summary;
                LogGraphView logGraphView = this.graphView;
                ChannelSeries channelSeries = null;
                Iterator<ChannelSeries> it = logGraphView.getTraces().iterator();
                while (it.hasNext()) {
                    ChannelSeries candidate = it.next();
                    if (candidate.id.equals(channelRow.id)) {
                        channelSeries = candidate;
                        break;
                    }
                }
                if (channelSeries == null) {
                    continue;
                }
                // Narrow rows get one summary line, and wide rows fill their three cells.
                float[] fArrComputeSummary = logGraphView.visibleStats(channelSeries, logGraphView.times, 0.0d);
                if (textView2 != null) {
                    String strFormat = channelSeries.format(fArrComputeSummary[0]);
                    String strFormat2 = channelSeries.format(fArrComputeSummary[1]);
                    String strFormat3 = channelSeries.format(fArrComputeSummary[2]);
                    textView2.setText("min " + strFormat + "   max " + strFormat2 + "   avg " + strFormat3);
                } else {
                    TextView textView3 = channelRow.min;
                    if (textView3 != null) {
                        textView3.setText(channelSeries.format(fArrComputeSummary[0]));
                    }
                    if (textView != null) {
                        textView.setText(channelSeries.format(fArrComputeSummary[1]));
                    }
                    TextView textView4 = channelRow.avg;
                    if (textView4 != null) {
                        textView4.setText(channelSeries.format(fArrComputeSummary[2]));
                    }
                }
                ChartState comparePanel = this.compareController;
                LogGraphView logGraphView2 = comparePanel.compareState.graphView;
                if (comparePanel.secondRun == null) {
                    continue;
                }
                String str = channelSeries.id;
                long[] compareTimes = logGraphView2.compareTimes;
                float[] compareSummary;
                if (compareTimes != null) {
                    ChannelSeries compareSeries = (ChannelSeries) ((Map) logGraphView2.compareTraces).get(str);
                    if (compareSeries != null) {
                        // The compared run does not overlap the visible window
                        if (compareTimes.length == 0 || logGraphView2.viewEnd - logGraphView2.compareOffset < compareTimes[0]
                                || Math.max(0.0d, logGraphView2.viewStart) - logGraphView2.compareOffset > e.o.C0(compareTimes)) {
                            // All three stats become NaN, so the delta below shows "–".
                            compareSummary = new float[]{Float.NaN, Float.NaN, Float.NaN};
                        } else {
                            compareSummary = logGraphView2.visibleStats(compareSeries, compareTimes, logGraphView2.compareOffset);
                        }
                    } else {
                        compareSummary = null;
                    }
                } else {
                    compareSummary = null;
                }
                // No compare series for this id, so the row keeps only its own stats.
                if (compareSummary == null) {
                    continue;
                }
                float[] fArrComputeSummary2 = logGraphView2.visibleStats(channelSeries, logGraphView2.times, 0.0d);
                // Delta is the compared max minus the main max, both taken over the visible
                // window.
                float f = compareSummary[1] - fArrComputeSummary2[1];
                int i = channelSeries.decimals;
                String strFormat4;
                if (!Float.isNaN(f)) {
                    // Formatted to the series' decimals with Locale.US so the separator is always
                    // a dot, which the digit scan below depends on. With 1 decimal, −2.37 becomes
                    // "2.4" and then "−2.4", while 0.04 becomes "0.0" and stays unsigned; a NaN
                    // delta shows "–".
                    String pattern = "%." + i + "f";
                    strFormat4 = String.format(Locale.US, pattern, Arrays.copyOf(new Object[]{Double.valueOf(Math.abs(f))}, 1));
                    // Only sign the delta when it does not round to zero
                    for (int i2 = 0; i2 < strFormat4.length(); i2++) {
                        char cCharAt = strFormat4.charAt(i2);
                        if (cCharAt != '0' && cCharAt != '.') {
                            strFormat4 = (f > 0.0f ? "+" : "−").concat(strFormat4);
                            break;
                        }
                    }
                } else {
                    strFormat4 = "–";
                }
                // Wide rows: the max cell becomes two lines, the main max and then the Δ.
                if (textView != null) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(channelSeries.format(fArrComputeSummary2[1])).append("\n");
                    int iLength = spannableStringBuilder.length();
                    spannableStringBuilder.append("Δ").append(strFormat4);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(ThemeColors.textPrimary), iLength, spannableStringBuilder.length(), 33);
                    spannableStringBuilder.setSpan(new RelativeSizeSpan(0.9f), iLength, spannableStringBuilder.length(), 33);
                    textView.setMaxLines(2);
                    textView.setText(spannableStringBuilder);
                }
                // Narrow rows: the summary gains a second line with the compared max and the Δ,
                // and may now wrap to two lines.
                if (textView2 != null) {
                    String current = textView2.getText().toString();
                    SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(w.g_2.Z(current, '\n', current)).append("\n");
                    comparePanel.appendSpacer(spannableStringBuilder2, ThemeColors.textSecondary);
                    spannableStringBuilder2.append("max " + channelSeries.format(compareSummary[1]) + "   ");
                    int iLength2 = spannableStringBuilder2.length();
                    spannableStringBuilder2.append("Δ " + strFormat4);
                    spannableStringBuilder2.setSpan(new ForegroundColorSpan(ThemeColors.textPrimary), iLength2, spannableStringBuilder2.length(), 33);
                    textView2.setMaxLines(2);
                    textView2.setText(spannableStringBuilder2);
                }
            }
        }
    }

    /**
     * Rebuilds the pin bar from the pinned ids that exist in the current log, in pin order, and
     * shows a hint when there are none. A chip whose channel is shown gets the title font, primary
     * text and a tinted outline (fill alpha 46 in dark mode and 30 in light, border alpha 0xAA). A
     * hidden one gets a faded dot and a plain border.
     */
    public final void refreshPinned() {
        this.pinBar.removeAllViews();
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<String> pinned = this.pinnedChannels;
        int size = pinned.size();
        int i = 0;
        while (i < size) {
            String id = pinned.get(i);
            i++;
            if (findChannel(id) != null) {
                arrayList.add(id);
            }
        }
        if (arrayList.isEmpty()) {
            TextView textViewPlainText = ViewFactory.plainText(this.ui, "Nothing pinned · pin channels in Channels", 12.5f, ThemeColors.textSecondary, 8);
            textViewPlainText.setMaxLines(1);
            this.pinBar.addView(textViewPlainText);
            return;
        }
        for (String str : arrayList) {
            boolean zContains = this.shownChannels.contains(str);
            int color = readableColor(colorFor(str));
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("●  ".concat(labelFor(str)));
            // Only the leading dot takes the channel colour; hidden channels use the same RGB at
            // alpha 0x78.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(zContains ? color : (color & 16777215) | 2013265920), 0, 1, 33);
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.9f), 0, 1, 33);
            TextView textView = new TextView(this.activity);
            textView.setText(spannableStringBuilder);
            textView.setTextSize(13.0f);
            textView.setTypeface(zContains ? GaugeFonts.titleFont : GaugeFonts.labelFont);
            textView.setMaxLines(1);
            textView.setGravity(17);
            textView.setPadding(this.ui.dp(11), 0, this.ui.dp(12), 0);
            textView.setTextColor(zContains ? ThemeColors.textPrimary : ThemeColors.textSecondary);
            GradientDrawable drawable;
            if (zContains) {
                int alpha = ThemeColors.darkMode ? 46 : 30;
                int rgb = color & 16777215;
                drawable = this.ui.outlinedDrawable(alpha << 24 | rgb, 16, rgb | 0xaa000000, 1);
            } else {
                drawable = this.ui.outlinedDrawable(0, 16, ThemeColors.borderColor, 1);
            }
            textView.setBackground(drawable);
            textView.setContentDescription("pin:".concat(str));
            textView.setClickable(true);
            textView.setOnClickListener(new MultiActionClickListener(this, str, 3));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, this.ui.dp(30));
            layoutParams.rightMargin = this.ui.dp(6);
            this.pinBar.addView(textView, layoutParams);
        }
    }

    /**
     * Fills the start card with a button to open a log, a shortcut to the last recorded log if
     * MainScreen.currentLogFile still exists, and a Recent logs list from the logs directory.
     */
    public final void buildEmptyState() {
        this.emptyStateLayout.removeAllViews();
        ViewGroup card = this.ui.card(this.emptyStateLayout, "Graph a log", ThemeColors.okGreen, "See a whole log at once: every channel in its own colour, pinch to zoom, tap anywhere to read the values, and play it back.");
        card.addView(this.ui.actionRow("Open a log (.xdl / .csv)", ThemeColors.okGreen, 54, new PageAction2(this, 7)));
        File file2 = MainScreen.currentLogFile;
        if (file2 != null) {
            if (!file2.isFile()) {
                file2 = null;
            }
            if (file2 != null) {
                card.addView(this.ui.tintedButton("Open the log you just recorded", ThemeColors.accentBlue, new AdaptationFlags(this, file2, 13)));
                ViewGroup linearLayoutNewColumn = this.ui.newColumn();
                TextView nameView = ViewFactory.plainText(this.ui, file2.getName(), 12.5f, ThemeColors.textSecondary, 8);
                nameView.setPadding(this.ui.dp(4), this.ui.dp(2), 0, 0);
                linearLayoutNewColumn.addView(nameView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                linearLayoutNewColumn.addView(ShareHelper.createShareButton(this.activity, file2, false, 28));
                card.addView(linearLayoutNewColumn);
            }
        }
        // listFiles returns null when the directory cannot be read; the fallback collection is
        // used in that case.
        File[] fileArrListFiles = StorageManager.getLogsDir().listFiles();
        Collection collection;
        if (fileArrListFiles != null) {
            ArrayList<File> logFiles = new ArrayList<>();
            collection = logFiles;
            for (File file3 : fileArrListFiles) {
                String name = file3.getName();
                // Case-insensitive .xdl or .csv suffix test. For names shorter than four
                // characters, regionMatches gets a negative offset and returns false, so those
                // names are skipped.
                if (file3.isFile() && (name.regionMatches(true, name.length() - 4, ".xdl", 0, 4) || name.regionMatches(true, name.length() - 4, ".csv", 0, 4))) {
                    logFiles.add(file3);
                }
            }
        } else {
            collection = e.z.a;
        }
        List listY0 = e.q_2.Y0(e.q_2.X0(collection, new FileComparator(0)), 5);
        TextView textViewSectionHeader = ViewFactory.sectionHeader(this.ui, "Recent logs");
        textViewSectionHeader.setPadding(0, this.ui.dp(16), 0, this.ui.dp(2));
        card.addView(textViewSectionHeader);
        // A hint replaces the list when there is nothing to show.
        if (listY0.isEmpty()) {
            card.addView(ViewFactory.plainText(this.ui, "No logs yet. Record one on Live (● Rec), or open one from Drive / another app with the button above.", 13.0f, ThemeColors.textSecondary, 8));
        }
        // A fixed US pattern, so month names do not follow the device language.
        DateFormat dateFormat = new SimpleDateFormat("MMM d, h:mm a", Locale.US);
        for (File file4 : (List<File>) listY0) {
            TextFitLinearLayout linearLayoutNewColumn2 = this.ui.newColumn();
            linearLayoutNewColumn2.setPadding(this.ui.dp(14), this.ui.dp(10), this.ui.dp(8), this.ui.dp(10));
            linearLayoutNewColumn2.setBackground(new RippleDrawable(ColorStateList.valueOf((ThemeColors.okGreen & 16777215) | 855638016), ViewFactory.roundedDrawable(this.ui, ThemeColors.surfaceAlt, 14, null, 12), null));
            linearLayoutNewColumn2.setClickable(true);
            linearLayoutNewColumn2.setOnClickListener(new MultiActionClickListener(this, file4, 4));
            ViewGroup linearLayoutNewRow = this.ui.newRow(0, 0);
            TextView textViewStyledText = this.ui.styledText(w.g_2.b0(file4.getName(), '.'), 15.0f, ThemeColors.textPrimary, true);
            textViewStyledText.setMaxLines(1);
            textViewStyledText.setEllipsize(TextUtils.TruncateAt.END);
            linearLayoutNewRow.addView(textViewStyledText);
            String extension = n.m_2.n0(file4).toUpperCase(Locale.ROOT);
            // Size in whole KB by integer division, never below 1: 500 bytes shows 1 KB and
            // 2,500,000 bytes shows 2441 KB.
            linearLayoutNewRow.addView(ViewFactory.plainText(this.ui, extension + "  ·  " + dateFormat.format(new Date(file4.lastModified())) + "  ·  " + Math.max(1L, file4.length() / 1024) + " KB", 12.5f, ThemeColors.textSecondary, 8));
            linearLayoutNewColumn2.addView(linearLayoutNewRow, new LinearLayout.LayoutParams(0, -2, 1.0f));
            linearLayoutNewColumn2.addView(ShareHelper.createShareButton(this.activity, file4, false, 28));
            card.addView(linearLayoutNewColumn2, this.ui.marginParams(8));
        }
    }
}
