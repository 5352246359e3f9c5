package com.zalrelia.pages;

import com.zalrelia.core.TuneUtil;
import com.zalrelia.ui.BaseGaugeView;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.tasks.FunctionAdapter;
import app.tasks.StorageManager;
import app.tasks.UiTask;
import app.tasks.ValueTask;

import com.zalrelia.LogService;
import com.zalrelia.MainActivity;
import com.zalrelia.core.Channel;
import com.zalrelia.core.ChannelEntry;
import com.zalrelia.core.ClusterGauges$Preset;
import com.zalrelia.core.ClusterGauges$Slot;
import com.zalrelia.core.ColumnRules;
import com.zalrelia.core.DmeSession2;
import com.zalrelia.core.Ds2Logger$Mode;
import com.zalrelia.core.Ds2Logger$Source;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.LogWriter;
import com.zalrelia.core.GearboxProfiles;
import com.zalrelia.core.LiveDataLogger;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.ResultMapper;
import com.zalrelia.core.ScanState;
import com.zalrelia.core.Skin;
import com.zalrelia.core.SkinSettings;
import com.zalrelia.core.Candidate;
import com.zalrelia.core.SkinLayout;
import com.zalrelia.core.SkinLayoutKt;
import com.zalrelia.core.VehicleSetup;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.core.WidebandCalibration;
import com.zalrelia.core.WidebandInput;
import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.DashCluster;
import com.zalrelia.ui.GaugeSpec;
import com.zalrelia.ui.GaugeStyle;
import com.zalrelia.ui.GaugeTheme;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.SkinWebView;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;
import com.zalrelia.ui.ThemePalette;
import com.zalrelia.ui.Tone;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The Live page (page 3, also "Logs"): the run bar ("▶ Live" / "■ Stop", record, log name), the
 * status banner, the gauge grid fed by the live-data loop ({@link SliderSpec} case 0), playback of
 * a log on the gauges, and the graph mode ({@link GraphPage}). The view to show is {@link #root}
 * ({@link #getView()}). The run/stop logic itself lives in {@link GaugeActionTask} (11 start,
 * 12 toggle, 28 finished) and {@link LiveStopTask}; this class holds the state they share.
 */
public class MainScreen {

    /** The wideband inputs the setup offers, in {@link WidebandInput} ordinal order (pref {@code wbInput}). */
    public static final List widebandInputs = Arrays.asList(WidebandInput.values());
    /** Channels shown when nothing is chosen yet (stock DS2 rows). */
    public static final List defaultList = Arrays.asList("N", "VS", "TCO", "TIA", "IGAAVG", "VB");
    /** The last log saved or opened on this page; the log menu and the graph offer it. */
    public static File currentLogFile;

    public final MainActivity activity;
    public final ViewFactory viewFactory;
    /** The same factory under the names callers use. */
    public final ViewFactory views;
    public final ViewFactory ui;
    public final ViewFactory uiBuilder;
    public final Handler handler = new Handler(Looper.getMainLooper());

    // ---- view tree ----
    /** The page's root view, shown by MainActivity. */
    public final LinearLayout root;
    /** Status line under the run bar ("Starting…", "Logging stopped: …"). */
    public TextView statusText;
    /** Banner above the grid for connection errors and retries. */
    public ViewGroup faultBanner;
    /** The run bar (run, record, log name, graph). */
    public LinearLayout bottomBar;
    /** Holds the gauge grid, or the graph page in graph mode. */
    public final FrameLayout body;
    /** The gauge grid. */
    public final LinearLayout gridView;
    /** Playback controls (shown while a log plays on the gauges). */
    public final LinearLayout playbackBar;
    public Button runButton;
    public Button recordButton;
    public TextView logNameView;
    public TextView playbackLabel;
    public SeekBar playbackSeek;
    /** The speed row under the playback bar: the playback speed and smooth on / off ({@link #refreshSpeedRow}). */
    public LinearLayout speedRow;

    // ---- live data ----
    /** Live data is wanted (set on ▶ Live, cleared by stop); the loop runs while it is set. */
    public volatile boolean live;
    /** A connection request is under way. */
    public boolean running;
    /** The live loop ended (set false by {@link LiveStopTask}). */
    public boolean liveRunning;
    public boolean paused;
    /** Live data was given up (busy cable or out of retries); no auto-retry until ▶ Live. */
    public boolean showAll;
    /** Samples received since the start; the first is 0. */
    public volatile int gaugeCount;
    /** Retries after a cut-off (up to 10). */
    public int pendingCount;
    public int pendingClear;
    public int droppedSamples;
    public int droppedToasts;
    public double sampleRate;
    /** The newest sample by channel id. */
    public volatile Map liveValues = e.a0.a;
    /** Set while a gauge refresh is posted and not yet run. */
    public final AtomicBoolean busy = new AtomicBoolean();
    public boolean busy2;
    public boolean resumeAfterBusy;
    public LiveDataLogger connectedLogger;
    public Ds2Logger$Source logSource;
    public Ds2Logger$Mode currentMode = Ds2Logger$Mode.STOCK;
    public Ds2Logger$Mode currentSource2;
    public String lastSourceKey;
    public ScanState channelMap;
    public VehicleSetup activeConfig;
    public VehicleSetup gearProfile;
    public VehicleSetup gearSetup;
    /** Channel ids that are known to the DME beyond the layout (logged as S_ stock channels). */
    public final List knownItems = new ArrayList();
    /** Flag channels the user chose to list. */
    public final Set shownFlags = new HashSet();
    /** Gauge ranges and specs already built, by channel id. */
    public final HashMap cache = new HashMap();
    /** Re-requests the connection after a cut-off ({@link LiveStopTask} posts it after 2 s). */
    public final Runnable container = this::requestLive;
    /** Periodic reload while idle. */
    public final Runnable binder = new ControlBinder(this, 5);
    public String statusText2;
    /** A page job in progress (MainActivity's idle check waits while it is set). */
    public java.util.concurrent.Future pendingTask;
    public boolean statusIsError;
    public String lastError;

    // ---- gauges ----
    /** The gauge slots of the grid, in order. */
    public List<GaugeSlot> channels = new ArrayList<>();
    public List<GaugeSlot> pendingItems;
    /** The playback speed (ScrollAnimationRunnable); ActionRunnable3 9 steps it through {@link #PLAY_SPEEDS}. */
    public double gaugeScale = 1.0;
    public static final List PLAY_SPEEDS = Arrays.asList(0.5, 1.0, 2.0, 4.0);
    public boolean editing;
    public AlertDialog openDialog;
    public boolean dirty;

    // ---- recording ----
    public boolean recording;
    /** The first frame after the start fixes the recording's start time. */
    public boolean isRecording;
    public long recordStartMillis;
    public long lastSampleTime;
    public Ds2Logger$Mode logMode;
    public DmeSession2 session;
    public LogWriter logSession;
    /** The recording file (.csv in the recording folder). */
    public File logFile2;
    /** The last recording waiting to be named. */
    public File logFile3;
    /** UiTask 17 of the running live loop: opens the recording file with the loop's mode and channels. */
    public UiTask recordingOpener;

    // ---- playback ----
    public LogDefinition playback;
    /** RowSmoother 1's frames of the played log, made once per log; played while playSmooth is on. */
    public List smoothedFrames;
    public File logFile;
    public boolean playing;
    /** Playback position in ms from the log start. */
    public long lastChangeTime;
    public long playStartTime;
    public double elapsed;

    // ---- graph mode and cluster ----
    public GraphPage graphPage;
    public ClusterView clusterSettings;
    public ClusterView currentCluster;
    public SkinWebView gaugePanel;
    /** The full-screen cluster while it is open. */
    public android.app.Dialog clusterDialog;
    public Skin clusterSkin;
    public DynoHelper skinConfig;
    public ResultMapper activeLayout;
    public final e.n_2 dataBuffer = new e.n_2();
    public p.a_2 modeChangeListener = new ValueTask(23);
    public p.a_2 clusterState = new ValueTask(23);
    public p.a_2 changeListener = new ValueTask(23);
    /** The open cluster panel's refresher (ZoomStep 2), which updatePlayback runs. */
    public p.a_2 lastPrefs = new ValueTask(23);
    public p.a_2 onCalibrationReset = new ValueTask(23);
    /** Refreshes the grid's readings. */
    public final Runnable indexer0 = this::refresh;
    public final Indexer indexer = new Indexer();
    private boolean attached = true;

    /** Hook run by {@link ControlBinder} 0 after a refresh. */
    public final class Indexer {
        /** Re-reads the page counters into the status line. */
        public void update() {
            refreshLogBar();
        }
    }

    public MainScreen(MainActivity activity) {
        this.activity = activity;
        this.viewFactory = activity.getUi();
        this.views = viewFactory;
        this.ui = viewFactory;
        this.uiBuilder = viewFactory;
        SharedPreferences prefs = activity.getPrefs();
        gaugeScale = prefs.getFloat("gaugeScale", 1f);
        activeConfig = GearboxProfiles.loadConfig(prefs, true);
        gearProfile = activeConfig;
        try {
            currentMode = Ds2Logger$Mode.valueOf(prefs.getString("lastMode", "STOCK"));
        } catch (IllegalArgumentException e) {
            currentMode = Ds2Logger$Mode.STOCK;
        }
        shownFlags.addAll(prefs.getStringSet("shownFlags", new HashSet<>()));
        channels = loadLayout(currentMode);

        root = viewFactory.column(8, 6);
        bottomBar = viewFactory.row();
        runButton = viewFactory.createButton("▶ Live", true, ThemeColors.primaryOrange, 1f, () -> {
            new GaugeActionTask(this, live ? 12 : 11).a();
            return kotlin.Unit.INSTANCE;
        });
        recordButton = viewFactory.createButton("● Record", false, ThemeColors.alertRed, 1f, () -> {
            if (recording) endRecording(); else startRecording();
            return kotlin.Unit.INSTANCE;
        });
        Button graphButton = viewFactory.createButton("Logs", false, ThemeColors.secondaryOrange, 1f, () -> {
            setGraphMode(graphPage == null || graphPage.root.getParent() == null);
            return kotlin.Unit.INSTANCE;
        });
        bottomBar.addView(runButton);
        bottomBar.addView(recordButton);
        bottomBar.addView(graphButton);
        bottomBar.addView(viewFactory.createButton("Cluster", false, ThemeColors.secondaryOrange, 1f, () -> {
            new GaugeActionTask(this, 17).a();
            return kotlin.Unit.INSTANCE;
        }));
        bottomBar.addView(viewFactory.createButton("⚙", false, ThemeColors.textSecondary, 0.5f, () -> {
            new GaugeActionTask(this, 15).a();
            return kotlin.Unit.INSTANCE;
        }));
        bottomBar.addView(viewFactory.createButton("Gauges", false, ThemeColors.textSecondary, 1f, () -> {
            showGaugesMenu();
            return kotlin.Unit.INSTANCE;
        }));
        root.addView(bottomBar);
        logNameView = viewFactory.caption("", 12f, ThemeColors.textSecondary);
        logNameView.setOnClickListener(new LogNameClickListener(this, 0));
        root.addView(logNameView);
        android.widget.Switch askName = viewFactory.toggle(ThemeColors.secondaryOrange, "Ask what each log was when saving it", prefs.getBoolean("logAskName", false));
        askName.setOnCheckedChangeListener(new ToggleSettingListener(this, 0));
        root.addView(askName);
        statusText = viewFactory.createTextView("", 13f, ThemeColors.textPrimary, false);
        root.addView(statusText);
        faultBanner = viewFactory.column(10, 6);
        faultBanner.setVisibility(View.GONE);
        root.addView(faultBanner);
        playbackBar = viewFactory.row();
        playbackLabel = viewFactory.caption("", 12f, ThemeColors.textSecondary);
        playbackSeek = new SeekBar(activity);
        playbackSeek.setMax(1000);
        playbackSeek.setOnSeekBarChangeListener(new ProgressSeekListener(this));
        playbackBar.addView(viewFactory.button("⏮ −5 s", ThemeColors.textSecondary, new LogPlaybackAction(this, 0)), viewFactory.weighted(1f, 6));
        playbackBar.addView(viewFactory.button("⏯", ThemeColors.primaryOrange, new LogPlaybackAction(this, 1)), viewFactory.weighted(1f, 6));
        playbackBar.addView(viewFactory.button("+5 s ⏭", ThemeColors.textSecondary, new LogPlaybackAction(this, 2)), viewFactory.weighted(1f, 6));
        playbackBar.addView(viewFactory.button("Graph", ThemeColors.secondaryOrange, new LogPlaybackAction(this, 3)), viewFactory.weighted(1f, 6));
        playbackBar.addView(viewFactory.button("Share", ThemeColors.textSecondary, new LogPlaybackAction(this, 5)), viewFactory.weighted(1f, 6));
        playbackBar.addView(playbackLabel, viewFactory.weighted(1.4f, 0));
        playbackBar.setVisibility(View.GONE);
        root.addView(playbackBar);
        speedRow = viewFactory.row();
        root.addView(speedRow);
        refreshSpeedRow();
        root.addView(playbackSeek);
        body = new FrameLayout(activity);
        gridView = viewFactory.column(0, 0);
        ScrollView scroll = new ScrollView(activity);
        scroll.setOnScrollChangeListener(new ScrollListener(this));
        scroll.addView(gridView);
        body.addView(scroll);
        root.addView(body, new LinearLayout.LayoutParams(-1, 0, 1f));
        rebuildGrid();
        refreshLayout();
    }

    /** The root view MainActivity shows for page 3. */
    public View getView() {
        return root;
    }

    // ================= run / stop =================

    /** Asks MainActivity for the link and runs the live loop on it (also the retry after a cut-off). */
    private void requestLive() {
        if (!live) return;
        // GaugeActionTask 11 ignores a tap while live is set, so it is cleared for the new request.
        live = false;
        new GaugeActionTask(this, 11).a();
    }

    /** Stops live data; the loop sees {@link #live} cleared and ends after its current read. */
    public void restartLogging() {
        live = false;
        handler.removeCallbacks(container);
        pendingCount = 0;
        if (recording) endRecording();
        statusText.setText("");
        setStatusMessage(false, null);
        refreshLayout();
    }

    /** Stops the dashboard (a cable job needs the link); {@link #resumeAfterBusy} says whether to resume. */
    public void stop() {
        restartLogging();
        running = false;
        liveRunning = false;
    }

    /** Live data, a connection request or a recording is under way. */
    public boolean isBusy() {
        return live || running || recording;
    }

    public boolean isLogging() {
        return recording;
    }

    public boolean isRunning() {
        return live;
    }

    public boolean isWaiting() {
        return running && !live;
    }

    public boolean isActive() {
        return live || playback != null;
    }

    /** Posts a layout refresh and the activity's status pill update on the UI thread. */
    public void postStatusUpdate() {
        activity.runOnUiThread(() -> {
            refreshLayout();
            activity.updateStatusPill();
        });
    }

    /** Shows a status line; an error one stays until {@link #pendingClear} samples have passed. */
    public void setStatusMessage(boolean isError, String text) {
        statusText2 = text;
        statusIsError = isError && text != null;
        pendingClear = text != null ? 1 : 0;
        activity.runOnUiThread(this::refreshLayout);
    }

    /** Shows the refusal reason of a {@link LivePage$LiveRefused}. */
    public void showError(String reason) {
        ViewFactory.showStatus(statusText, reason, Tone.WARN);
        activity.showMessage("Live data", reason);
    }

    public void showMessage(String text) {
        activity.showMessage("Live data", text);
    }

    /** Clears the fault banner and any status message. */
    public void clearFault() {
        faultBanner.removeAllViews();
        faultBanner.setVisibility(View.GONE);
        lastError = null;
        statusText2 = null;
        statusIsError = false;
    }

    /** Updates the run bar, the status banner and the playback bar from the state fields. */
    public void refreshLayout() {
        runButton.setText(live ? "■ Stop" : "▶ Live");
        recordButton.setText(recording ? "■ Save log" : "● Record");
        faultBanner.removeAllViews();
        if (statusText2 != null) {
            TextView line = viewFactory.createTextView(statusText2, 13f, statusIsError ? -1 : -16777216, false);
            faultBanner.setBackground(viewFactory.roundedBackground(statusIsError ? ThemeColors.alertRed : ThemeColors.cautionAmber, 10, null, 1));
            faultBanner.addView(line);
            faultBanner.setVisibility(playback == null ? View.VISIBLE : View.GONE);
        } else {
            faultBanner.setVisibility(View.GONE);
        }
        if (live && gaugeCount > 0) {
            ViewFactory.showStatus(statusText, String.format(Locale.US, "Live · %.1f samples/s", sampleRate), Tone.OK);
        } else if (live) {
            ViewFactory.showStatus(statusText, "Starting…", Tone.BUSY);
        }
        playbackBar.setVisibility(playback != null ? View.VISIBLE : View.GONE);
        speedRow.setVisibility(playback != null ? View.VISIBLE : View.GONE);
        playbackSeek.setVisibility(playback != null ? View.VISIBLE : View.GONE);
        changeListener.a();
        refreshLogBar();
    }

    /** Rebuilds the log-name line under the run bar ("Next log: name-N · CSV"). */
    public void refreshLogBar() {
        String prefix = logPrefix();
        logNameView.setText("Next log: " + prefix + "-" + logSuffix(prefix) + " · " + logFormat()
                + (recording ? "  ·  recording " + (gaugeCount) + " samples" : ""));
    }

    /** The grid's values after a sample: called from the live loop for each sample. */
    public void handleLiveValues(Map sample) {
        Double afr = (Double) sample.get("AFR");
        if (afr != null && !Double.isNaN(afr)) dirty = true;
        ClusterView view = clusterSettings;
        if (view != null) activity.runOnUiThread(() -> updateCluster(view, sample));
    }

    /** Refreshes every gauge with {@link #liveValues}. */
    public void refresh() {
        for (int i = 0; i < gridView.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) gridView.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View cell = row.getChildAt(j);
                if (cell.getTag() instanceof GaugeSlot && cell instanceof BaseGaugeView) {
                    String id = ((GaugeSlot) cell.getTag()).channelId;
                    Object v = liveValues.get(id);
                    ((BaseGaugeView) cell).setValue(v instanceof Number ? convertUnits(id, ((Number) v).doubleValue()) : null);
                }
            }
        }
        busy.set(false);
    }

    /** Reloads the layout for the current mode and rebuilds the grid. */
    public void reload() {
        channels = loadLayout(currentMode);
        rebuildGrid();
    }

    /** Rebuilds the views after a source change. */
    public void rebuildViews() {
        rebuildGrid();
        refreshLayout();
    }

    /** Rebuilds the gauge grid from {@link #channels} with the gauges-per-row preference. */
    public void rebuildGrid() {
        // Speed gauges show the channel in the units set up (UnitSwapper 0: VS → VS_MPH, 1: back).
        channels.replaceAll(new UnitSwapper(activity.getPrefs().getBoolean("imperial", true) ? 0 : 1));
        gridView.removeAllViews();
        int perRow = activity.getPrefs().getInt("gaugesPerRow", 2);
        // Auto (0, AdaptationFlags 12): as many gauges as fit the width, each at least as wide as it is tall.
        if (perRow <= 0) perRow = Math.max(1, (int) (activity.getResources().getConfiguration().screenWidthDp / 150));
        LinearLayout row = null;
        for (int i = 0; i < channels.size(); i++) {
            if (i % perRow == 0) {
                row = viewFactory.row();
                gridView.addView(row);
            }
            GaugeSlot slot = channels.get(i);
            BaseGaugeView cell = TuneUtil.createGauge(activity, slot.style, gaugeSpecFor(slot.channelId, null));
            cell.setTag(slot);
            cell.setOnClickListener(new MultiActionClickListener(this, slot, 2));
            row.addView(cell, new LinearLayout.LayoutParams(0, viewFactory.dp(150), 1f));
        }
        refresh();
    }

    public void updatePerRowText() {
        refreshLogBar();
    }

    /** The source the current mode reads from: the logger's mode while connected, else the saved one. */
    public Ds2Logger$Mode resolveSource() {
        LiveDataLogger logger = connectedLogger;
        return logger != null ? logger.mode : currentMode;
    }

    public void resetSource() {
        currentSource2 = resolveSource();
    }

    /** Switches the grid to another logging mode (rows differ between stock and MS43X). */
    public void setLogMode(Ds2Logger$Mode mode) {
        currentMode = mode;
        channels = loadLayout(mode);
        rebuildGrid();
    }

    public String modeLabel() {
        return currentMode == Ds2Logger$Mode.MS43X ? "ms43x" : "stock";
    }

    public List<GaugeSlot> buildChannels(Ds2Logger$Mode mode) {
        return loadLayout(mode);
    }

    /** The saved layout of a mode (pref {@code gauges_<mode>} "id:STYLE,…"), or its default. */
    public ArrayList loadLayout(Ds2Logger$Mode mode) {
        String label = mode == Ds2Logger$Mode.MS43X ? "ms43x" : "stock";
        String saved = activity.getPrefs().getString("gauges_" + label, null);
        if (saved == null || saved.isEmpty()) return gaugeLayoutFor(label, mode);
        ArrayList out = new ArrayList();
        for (String item : saved.split(",")) {
            String[] parts = item.split(":");
            GaugeStyle style = GaugeStyle.ROUND;
            if (parts.length > 1) {
                try { style = GaugeStyle.valueOf(parts[1]); } catch (IllegalArgumentException ignored) { }
            }
            out.add(new GaugeSlot(parts[0], style, parts.length > 2 ? parts[2] : null));
        }
        return out;
    }

    /** The default gauges of a mode. */
    public static ArrayList gaugeLayoutFor(String label, Ds2Logger$Mode mode) {
        // Stock logging names its channels S_<sensor>: engine speed, speed, coolant, intake air, timing, battery.
        List ids = mode == Ds2Logger$Mode.MS43X ? Arrays.asList("N", "VS", "AFR", "BOOST", "TCO", "IGAAVG")
                : Arrays.asList("S_P8", "S_P9", "S_P2", "S_P11", "S_P10", "S_P17");
        ArrayList out = new ArrayList();
        for (Object id : ids) out.add(new GaugeSlot((String) id, GaugeStyle.ROUND, null));
        return out;
    }

    /** Stores {@link #channels} for the current mode ("id:STYLE[:sub]" each, ValueFormatter 0). */
    public void saveLayout() {
        activity.getPrefs().edit().putString("gauges_" + modeLabel(), e.q_2.K0(channels, ",", null, null, new ValueFormatter(0), 6)).apply();
    }

    /** The gauge look a channel gets by default: flags a tile, wide ranges a bar. */
    public static GaugeStyle styleFor(Channel channel) {
        if (channel.isFlag) return GaugeStyle.MINI;
        return channel.max - channel.min > 1000 ? GaugeStyle.ROUND : GaugeStyle.DIGITAL;
    }

    /** The channel definition of an id in the current mode, or null when this mode has no such channel. */
    public Channel createGraphPanel(String id) {
        Iterable all = modeChannels();
        for (Object item : all) {
            Channel c = (Channel) item;
            if (c.channelId.equals(id)) return c;
        }
        return null;
    }

    /** The channel definitions the grid and the pickers offer. */
    public Iterable modeChannels() {
        return currentMode == Ds2Logger$Mode.MS43X ? ColumnRules.channels : TuneUtil.buildSensorList();
    }

    public boolean hasChannel(String id) {
        return createGraphPanel(id) != null;
    }

    public String channelLabel(String id) {
        Channel c = createGraphPanel(id);
        return c != null ? c.title : id;
    }

    public String channelTitle(String id) {
        return channelLabel(id);
    }

    public String displayName(String id) {
        return channelLabel(id);
    }

    /** Converts a value to the unit shown: the cluster's ({@link #shownUnit}). */
    public Double convertUnits(String id, Double value) {
        Channel c = createGraphPanel(id);
        return c != null ? shown(value, c.unit) : value;
    }

    /** The unit the gauges show a unit in: the cluster's, as {@link #showDialog} sets its units up ({@link #clusterUnit}). */
    public String shownUnit(String from) {
        SharedPreferences p = activity.getPrefs();
        boolean imperial = p.getBoolean("imperial", true);
        return unitAmong(from, DashCluster.TempUnit.valueOf(p.getString("clTemp", imperial ? "F" : "C")).getLabel(),
                com.zalrelia.ui.DashCluster$SpeedUnit.valueOf(p.getString("clSpeed", imperial ? "MPH" : "KMH")).getLabel(),
                DashCluster.BoostUnit.valueOf(p.getString("clBoost", imperial ? "PSI" : "BAR").toUpperCase(Locale.ROOT)).getLabel());
    }

    private Double shown(Double value, String from) {
        Double v = value != null && from != null ? SkinLayoutKt.convertUnit(value, from, shownUnit(from)) : null;
        return v != null ? v : value;
    }

    public GaugeSpec buildGaugeSpec(String id) {
        Channel c = createGraphPanel(id);
        if (c == null) return new GaugeSpec(id, "", 0, 100, 0, null, null, null, null, 1.0, null);
        String u = c.unit;
        return new GaugeSpec(c.title, shownUnit(u), shown(c.min, u), shown(c.max, u), c.decimals, shown(c.warnLow, u), shown(c.warnHigh, u), shown(c.redFrom, u), null, 1.0, null);
    }

    public GaugeSpec gaugeSpecFor(String id, ClusterView view) {
        GaugeSpec spec = (GaugeSpec) cache.get(id);
        if (spec == null) {
            spec = buildGaugeSpec(id);
            cache.put(id, spec);
        }
        return spec;
    }

    /** Resolves a skin key ("boost|map") to the first channel this DME has. */
    public String resolveChannel(String key) {
        return SkinLayoutKt.resolveChannel(key, new FunctionAdapter(1, this, MainScreen.class, "skinHas", "skinHas(Ljava/lang/String;)Z", 6));
    }

    public String resolveSkinText(String key) {
        String id = resolveChannel(key);
        return id != null ? id : key;
    }

    /** Whether the skin can show a channel (the FunctionAdapter target). */
    public boolean skinHas(String id) {
        return hasChannel(id);
    }

    // ================= stoich / wideband =================

    /** The stoichiometric AFR of the fuel set up (pref {@code fuel}, an int as SaveSetupAction stores it: 0 petrol 14.7, 1 E85 9.8, 2 E10 14.1). */
    public double getFuelPressure() {
        int fuel = activity.getPrefs().getInt("fuel", 0);
        return fuel == 1 ? 9.8 : fuel == 2 ? 14.1 : 14.7;
    }

    /** The wideband calibration from the setup preferences. */
    public WidebandCalibration getWidebandCalibration() {
        SharedPreferences p = activity.getPrefs();
        int index = p.getInt("wbCal", 0);
        WidebandCalibration cal = index >= 0 && index < WidebandCalibration.PRESETS.size()
                ? WidebandCalibration.PRESETS.get(index)
                : new WidebandCalibration("Custom", p.getFloat("wbV0", 0f), p.getFloat("wbA0", 10f),
                        p.getFloat("wbV1", 5f), p.getFloat("wbA1", 20f));
        float trim = p.getFloat("wbTrim", 0f);
        if (trim == 0f) {
            return cal;
        }
        return new WidebandCalibration(cal.name, cal.lowVoltage, cal.lowAfr + trim, cal.highVoltage, cal.highAfr + trim);
    }

    // ================= recording =================

    /** Starts a recording into the recording folder; the live loop writes rows via UiTask 17. */
    public void startRecording() {
        if (recording) return;
        String prefix = logPrefix();
        logFile2 = new File(StorageManager.getRecordingDir(), "recording_" + prefix + "-" + logSuffix(prefix) + ".csv");
        recording = true;
        isRecording = true;
        dirty = false;
        gaugeCount = 0;
        setLoggingActive(true);
        if (!live) new GaugeActionTask(this, 11).a();
        // The loop already runs (it set connectedLogger after posting its opener): open the file now.
        else if (connectedLogger != null && recordingOpener != null) recordingOpener.run();
        refreshLayout();
    }

    /** Ends the recording as ■ Save log does: LogDialogTask asks to save or discard it; with nothing come in, the empty file goes. */
    public void endRecording() {
        if (gaugeCount == 0) {
            stopRecording();
            logFile2.delete();
            new LogStopper(this, false, 1).run();
        } else new app.tasks.LogDialogTask(this, logFile2, gaugeCount).run();
    }

    /**
     * Ends the recording (LogDialogTask then asks for its name): LogStopper 0 closes its session and,
     * when samples came in, redraws the bar; without samples the callers redraw it themselves.
     */
    public void stopRecording() {
        if (!recording) return;
        recording = false;
        logFile3 = logFile2;
        setLoggingActive(false);
        new LogStopper(this, gaugeCount > 0, 0).run();
    }

    private void closeSession() {
        DmeSession2 s = session;
        session = null;
        if (s != null && s.transport instanceof FileOutputStream) {
            try {
                ((FileOutputStream) s.transport).close();
            } catch (Exception ignored) {
            }
        }
        logSession = null;
    }

    /** Keeps the app alive in the background while logging. */
    public void setLoggingActive(boolean on) {
        LogService.notifier.updateLoggingTag(activity, "log", on);
        refreshLogBar();
    }

    /** A write failure of the recording: reported once on the UI thread. */
    public void onRecordingError(Exception e) {
        recording = false;
        activity.runOnUiThread(new LiveStopTask(this, e, 1));
    }

    /** Opens a fresh session for the next recording (after a stop, nothing is pending). */
    public void openSession() {
        closeSession();
        busy.set(false);
        refresh();
    }

    /** Moves the recording into Logs as {@code name}.csv and bumps the log number of {@code base}. */
    public void saveLog(File file, String name, String base) {
        File dest = new File(StorageManager.getLogsDir(), name + ".csv");
        if (file.renameTo(dest)) {
            currentLogFile = dest;
            SharedPreferences p = activity.getPrefs();
            p.edit().putInt("logNum_" + base, p.getInt("logNum_" + base, 1) + 1).apply();
            Toast.makeText(activity, "Saved " + dest.getName(), Toast.LENGTH_SHORT).show();
        } else {
            activity.showAlert("Log not saved", "Couldn't save " + file.getName() + ": couldn't move the file");
        }
        refreshLogBar();
    }

    /** A log that could not be read (UiUpdateTask 4 → DialogTask 6, loadLogFile). */
    public static void showLogError(MainScreen screen, File file, Throwable error) {
        screen.activity.showAlert("Couldn't open the log", "Couldn't open " + file.getName() + ": " + error.getMessage());
    }

    /** Base of the log name (pref {@code logBase}; default "<app> log"). */
    public String logPrefix() {
        return logBaseName();
    }

    public String logBaseName() {
        String base = activity.getPrefs().getString("logBase", null);
        return base == null || base.isEmpty() ? activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + " log" : base;
    }

    /** The next number for a base name. */
    public String logSuffix(String base) {
        return nextLogNumber(base);
    }

    public String nextLogNumber(String base) {
        return String.valueOf(activity.getPrefs().getInt("logNum_" + base, 1));
    }

    /** CSV, XDL or BOTH (pref {@code logFormat}). */
    public String logFormat() {
        return activity.getPrefs().getString("logFormat", "CSV");
    }

    public String getLogFormat() {
        return logFormat();
    }

    /** Counts a good or failed read; drop percent is kept over the last 40 reads. */
    public static void recordSample(q.m_2 dropCount, boolean[] window, q.m_2 index, q.m_2 percent, MainScreen screen, boolean dropped) {
        int i = index.a % window.length;
        if (window[i]) dropCount.a--;
        window[i] = dropped;
        if (dropped) dropCount.a++;
        index.a = (index.a + 1) % window.length;
        percent.a = dropCount.a * 100 / window.length;
        if (percent.a >= 25 && dropped) screen.setStatusMessage(false, "Weak link · " + percent.a + "% of samples lost");
    }

    // ================= playback =================

    /** Reads a log file in the background and plays it on the gauges (LambdaAction 8). */
    public void loadLogFile(File file) {
        loadLogFile(file, new LambdaAction(this, file, 8));
    }

    /**
     * Reads a log file in the background (UiUpdateTask 4) under a wait dialog; {@code onLoaded} gets
     * the LogDefinition on the UI thread (DialogTask 6, which closes the dialog).
     */
    public void loadLogFile(File file, p.l_2 onLoaded) {
        AlertDialog wait = new AlertDialog.Builder(activity).setMessage("Opening " + file.getName() + "…").setCancelable(false).show();
        new Thread(new UiUpdateTask(this, file, wait, onLoaded::b), "log-read").start();
    }

    /** Opens a log picked elsewhere (recovered logs, ValueHandler 0) in Logs: the graph, not last time's log. */
    public void openLog(File file) {
        currentLogFile = file;
        pageHelper().logRequested = true;
        setGraphMode(true);
        graphPage.openLogFile(file);
    }

    public void loadLog(File file) {
        openLog(file);
    }

    /** Plays a log on the gauges from the start. */
    public void startPlayback(LogDefinition log) {
        if (live) restartLogging();
        // The gauges show the log's channels: its logging mode's rows (as LambdaAction 17 takes it for the map editor).
        if (log.mode != currentMode) setLogMode(log.mode);
        playback = log;
        smoothedFrames = null;
        lastChangeTime = 0L;
        playing = false;
        updatePlayback();
        refreshLayout();
    }

    /** Play/pause; while playing, ScrollAnimationRunnable advances {@link #lastChangeTime}. */
    public void togglePlay() {
        if (playback == null) return;
        playing = !playing;
        if (playing) {
            playStartTime = android.os.SystemClock.uptimeMillis();
            elapsed = 0;
            handler.post(new ScrollAnimationRunnable(0, this));
        }
        updatePlayback();
    }

    /** Shows the sample at {@link #lastChangeTime} on the gauges, the seek bar and the open cluster and its panel. */
    public void updatePlayback() {
        LogDefinition log = playback;
        if (log == null) return;
        long end = Math.max(1L, log.getStartTime());
        playbackSeek.setProgress((int) (lastChangeTime * 1000 / end));
        boolean smooth = activity.getPrefs().getBoolean("playSmooth", true);
        playbackLabel.setText(String.format(Locale.US, "%.1f / %.1f s%s", lastChangeTime / 1000.0, end / 1000.0, smooth ? " · smooth" : ""));
        if (smooth && smoothedFrames == null) smoothedFrames = (List) new com.zalrelia.core.RowSmoother(log, 1).invoke();
        Map sample = sampleAt(log, smooth ? smoothedFrames : log.frames, lastChangeTime);
        if (sample != null) liveValues = sample;
        refresh();
        if (clusterSettings != null) updateCluster(clusterSettings, liveValues);
        lastPrefs.a();
    }

    /** The row at {@code position} ms after the log's first sample (the last row at or before it). */
    private static Map sampleAt(LogDefinition log, List frames, long position) {
        if (log.times.length == 0) return null;
        long target = log.times[0] + position;
        int i = java.util.Arrays.binarySearch(log.times, target);
        if (i < 0) i = Math.max(0, -i - 2);
        return (Map) frames.get(Math.min(i, frames.size() - 1));
    }

    /**
     * Draws the speed row: the playback speed (a tap steps it, ActionRunnable3 9, and it is kept as
     * gaugeScale) and smooth on / off (GaugeActionTask 5 / 6).
     */
    public void refreshSpeedRow() {
        activity.getPrefs().edit().putFloat("gaugeScale", (float) gaugeScale).apply();
        boolean smooth = activity.getPrefs().getBoolean("playSmooth", true);
        speedRow.removeAllViews();
        q.n_2 speed = new q.n_2();
        speed.b = viewFactory.button(formatGaugeScale(this), ThemeColors.textSecondary, () -> {
            new app.tasks.ActionRunnable3(speed, this, PLAY_SPEEDS, 9).a();
            return kotlin.Unit.INSTANCE;
        });
        speedRow.addView((View) speed.b, viewFactory.weighted(1f, 6));
        speedRow.addView(viewFactory.chip(smooth ? "Smooth on" : "Smooth off", smooth, ThemeColors.secondaryOrange, 1f,
                () -> {
                    new GaugeActionTask(this, smooth ? 6 : 5).a();
                    return kotlin.Unit.INSTANCE;
                }));
    }

    /** Shows the playback position on the gauges, and moves the graph cursor there when the graph shows the played log. */
    public void seekSpot() {
        updatePlayback();
        if (graphPage != null && playback != null && graphPage.log == playback) graphPage.graphView.moveCursor(lastChangeTime, false);
    }

    /** Shows the played log in the graph, paused where it stands (LogPlaybackAction 4). */
    public void showGraphLog() {
        new LogPlaybackAction(this, 4).invoke();
    }

    /** The graph page (built on first use). */
    public GraphPage pageHelper() {
        if (graphPage == null) graphPage = new GraphPage(activity, this);
        return graphPage;
    }

    /** Shows the graph (true) or the gauge grid (false) in the page body. */
    public void setGraphMode(boolean on) {
        busy2 = on;
        body.removeAllViews();
        if (on) {
            GraphPage g = pageHelper();
            if (g.root.getParent() != null) ((ViewGroup) g.root.getParent()).removeView(g.root);
            body.addView(g.root);
            g.restoreLastLog();
        } else {
            ScrollView scroll = new ScrollView(activity);
            scroll.setOnScrollChangeListener(new ScrollListener(this));
            if (gridView.getParent() != null) ((ViewGroup) gridView.getParent()).removeView(gridView);
            scroll.addView(gridView);
            body.addView(scroll);
        }
    }

    public void updateMiniBar() {
        refreshLogBar();
    }

    // ================= page lifecycle =================

    public boolean isAttached() {
        return attached && root.getParent() != null;
    }

    /** Takes the page off the screen (before another page or the log picker). */
    public void detach() {
        attached = false;
        if (root.getParent() != null) ((ViewGroup) root.getParent()).removeView(root);
    }

    /** Closes an open dialog over the page. */
    public void dismissOverlay() {
        if (openDialog != null) {
            openDialog.dismiss();
            openDialog = null;
        }
    }

    public boolean isFullscreen() {
        return clusterSettings != null;
    }

    public boolean hasLayoutPanel() {
        return editing;
    }

    /** Called periodically: refreshes the readings. */
    public void updateReadings() {
        refresh();
    }

    // ================= dialogs =================

    /** The "Live setup" dialog (gearbox, dyno car, wideband, units, redline); saved by {@link SaveSetupAction}. */
    public void showSetupDialog() {
        SharedPreferences p = activity.getPrefs();
        LinearLayout form = viewFactory.column(20, 6);
        TextView carTitle = viewFactory.caption("", 15f, ThemeColors.textPrimary);
        TextView carDetail = viewFactory.caption("", 12f, ThemeColors.textSecondary);
        updateVehicleSummary(this, carTitle, carDetail);
        form.addView(carTitle);
        form.addView(carDetail);
        q.n_2 setupRef = new q.n_2();
        q.n_2 commitRef = new q.n_2();
        // The dyno car and the gearbox id as the car dialog (ClickHandler 0) and the gearbox picker hold them.
        q.n_2 carRef = new q.n_2();
        carRef.b = app.tasks.FlashHelpers.parseVehicleConfig(p.getString("dynoCar", null));
        q.n_2 gearPick = new q.n_2();
        gearPick.b = p.getString("gearbox", "OFF");
        View vehicles = viewFactory.button("Vehicles", ThemeColors.secondaryOrange, () -> kotlin.Unit.INSTANCE);
        vehicles.setOnClickListener(new ClickHandler(this, setupRef, commitRef, carTitle, carDetail, 1));
        form.addView(vehicles);
        View car = viewFactory.button("Dyno car", ThemeColors.secondaryOrange, () -> kotlin.Unit.INSTANCE);
        car.setOnClickListener(new ClickHandler(this, carRef, gearPick, carTitle, carDetail, 0));
        form.addView(car);
        String[] tyre = p.getString("tireSize", "").replace(" R", "/").split("/");
        EditText width = field(form, "Tyre width", tyre.length > 0 ? tyre[0] : "");
        EditText aspect = field(form, "Tyre aspect", tyre.length > 1 ? tyre[1] : "");
        EditText rim = field(form, "Rim (inch)", tyre.length > 2 ? tyre[2] : "");
        width.addTextChangedListener(new AutoAdvanceWatcher(3, width, aspect));
        aspect.addTextChangedListener(new AutoAdvanceWatcher(2, aspect, rim));
        EditText finalDrive = field(form, "Final drive", p.getString("finalDrive", ""));
        TextFitLinearLayout drives = viewFactory.row();
        form.addView(drives);
        fillRatioPresets(drives, finalDrive, this);
        TextView gearTitle = viewFactory.caption("", 14f, ThemeColors.textPrimary);
        LinearLayout ratioRow = viewFactory.column(0, 0);
        EditText ratios = field(ratioRow, "Gear ratios (comma separated)", p.getString("gearRatios", ""));
        ArrayList gearboxes = new ArrayList();
        gearboxes.add(new d.b_2("OFF", "Off: no gear, no virtual dyno"));
        for (com.zalrelia.core.Gearbox g : GearboxProfiles.GEARBOX_PROFILES) gearboxes.add(new d.b_2(g.id, g.name));
        gearboxes.add(new d.b_2("CUSTOM", "Custom: type the ratios"));
        View gearButton = viewFactory.button("Gearbox…", ThemeColors.secondaryOrange, () -> kotlin.Unit.INSTANCE);
        gearButton.setOnClickListener(new GearboxDialogListener(this, gearboxes, gearPick, gearTitle, null, width, ratios, ratioRow, new ArrayList()));
        form.addView(gearTitle);
        form.addView(gearButton);
        form.addView(ratioRow);
        // The speed section: how speed is worked out, and a reset of a learnt speed calibration (DialogClickHandler5 3).
        TextView speedLine = viewFactory.caption("", 12f, ThemeColors.textSecondary);
        LinearLayout speedReset = viewFactory.column(0, 0);
        View resetSpeed = viewFactory.button("Reset speed calibration", ThemeColors.textSecondary, () -> kotlin.Unit.INSTANCE);
        resetSpeed.setOnClickListener(new DialogClickHandler5(this, speedLine, speedReset, new q.n_2()));
        speedReset.addView(resetSpeed);
        form.addView(speedLine);
        form.addView(speedReset);
        updateSpeedSection(this, speedLine, speedReset, null);
        updateRatioDisplay(width, ratios, ratioRow, gearTitle, null, gearboxes, null, gearPick);
        kotlin.jvm.internal.Ref.IntRef wbCal = new kotlin.jvm.internal.Ref.IntRef();
        wbCal.element = p.getInt("wbCal", 0);
        kotlin.jvm.internal.Ref.IntRef wbInput = new kotlin.jvm.internal.Ref.IntRef();
        wbInput.element = p.getInt("wbInput", 0);
        kotlin.jvm.internal.Ref.IntRef fuel = new kotlin.jvm.internal.Ref.IntRef();
        fuel.element = p.getInt("fuel", 0);
        kotlin.jvm.internal.Ref.BooleanRef imperial = new kotlin.jvm.internal.Ref.BooleanRef();
        imperial.element = p.getBoolean("imperial", true);
        ArrayList<String> names = new ArrayList<>();
        int[] values = new int[widebandInputs.size()];
        for (int i = 0; i < values.length; i++) {
            names.add(((WidebandInput) widebandInputs.get(i)).getLabel());
            values[i] = i;
        }
        form.addView(viewFactory.caption("Wideband input", 12f, ThemeColors.textSecondary));
        choices(form, names, values, () -> wbInput.element, v -> wbInput.element = v);
        names = new ArrayList<>();
        values = new int[WidebandCalibration.PRESETS.size() + 1];
        for (int i = 0; i < values.length - 1; i++) {
            names.add(WidebandCalibration.PRESETS.get(i).name);
            values[i] = i;
        }
        names.add("Custom: the two points below");
        values[values.length - 1] = 99;
        form.addView(viewFactory.caption("Wideband calibration", 12f, ThemeColors.textSecondary));
        choices(form, names, values, () -> wbCal.element, v -> wbCal.element = v);
        EditText v0 = field(form, "Wideband volts at point 1", String.valueOf(p.getFloat("wbV0", 0f)));
        EditText a0 = field(form, "AFR at point 1", String.valueOf(p.getFloat("wbA0", 10f)));
        EditText v1 = field(form, "Wideband volts at point 2", String.valueOf(p.getFloat("wbV1", 5f)));
        EditText a1 = field(form, "AFR at point 2", String.valueOf(p.getFloat("wbA1", 20f)));
        EditText trim = field(form, "AFR trim (−5..5)", String.valueOf(p.getFloat("wbTrim", 0f)));
        form.addView(viewFactory.caption("Units", 12f, ThemeColors.textSecondary));
        choices(form, Arrays.asList("Metric (km/h, °C)", "Imperial (mph, °F)"), new int[]{0, 1}, () -> imperial.element ? 1 : 0, v -> imperial.element = v == 1);
        form.addView(viewFactory.caption("Boost unit", 12f, ThemeColors.textSecondary));
        q.n_2 clBoost = new q.n_2();
        clBoost.b = p.getString("clBoost", null);
        TextFitLinearLayout boostUnits = viewFactory.row();
        form.addView(boostUnits);
        refreshUnitRow(boostUnits, this, clBoost);
        EditText redline = field(form, "Redline rpm", String.valueOf(p.getInt("redline", 6500)));
        kotlin.jvm.internal.Ref.ObjectRef gearbox = new kotlin.jvm.internal.Ref.ObjectRef();
        kotlin.jvm.internal.Ref.ObjectRef dynoCar = new kotlin.jvm.internal.Ref.ObjectRef();
        SaveSetupAction save = new SaveSetupAction(wbCal, v0, v1, this, gearbox, finalDrive, width, aspect, rim,
                ratios, wbInput, fuel, imperial, clBoost, a0, a1, trim, redline, dynoCar);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(form);
        commitRef.b = (p.a_2) () -> {
            gearbox.element = gearPick.b;
            dynoCar.element = carRef.b;
            Object saved = save.invoke();
            if (Boolean.TRUE.equals(saved)) {
                // The gear setup and the units shown take effect at once.
                activeConfig = gearProfile = GearboxProfiles.loadConfig(p, true);
                cache.clear();
                rebuildGrid();
            }
            return saved;
        };
        openDialog = new AlertDialog.Builder(activity).setTitle("Live setup").setView(scroll)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", null).show();
        setupRef.b = openDialog;
        // The form closes only when the save takes (a refused value keeps it open with its message).
        openDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new app.tasks.DialogClickListener(commitRef, this, setupRef, 4));
    }

    /** A column of chips, the one whose value get gives filled; a tap sets its value and redraws them. */
    private void choices(LinearLayout form, List<String> labels, int[] values, java.util.function.IntSupplier get, java.util.function.IntConsumer set) {
        LinearLayout host = viewFactory.column(0, 0);
        form.addView(host);
        fillChoices(host, labels, values, get, set);
    }

    private void fillChoices(LinearLayout host, List<String> labels, int[] values, java.util.function.IntSupplier get, java.util.function.IntConsumer set) {
        host.removeAllViews();
        for (int i = 0; i < values.length; i++) {
            int v = values[i];
            host.addView(viewFactory.chip(labels.get(i), get.getAsInt() == v, ThemeColors.secondaryOrange, 1f, () -> {
                set.accept(v);
                fillChoices(host, labels, values, get, set);
                return kotlin.Unit.INSTANCE;
            }), new LinearLayout.LayoutParams(-1, -2));
        }
    }

    private EditText field(LinearLayout form, String hint, String value) {
        EditText e = viewFactory.createEditText(hint, value, false);
        form.addView(viewFactory.caption(hint, 12f, ThemeColors.textSecondary));
        form.addView(e);
        return e;
    }

    /**
     * The digital cluster, full screen: the drawn cluster in the units and slots saved for it, or
     * the chosen web skin over it (pref {@code clusterSkin}), fed by the live loop or a played log;
     * its panel (a tap on the cluster shows it) runs live data, edits the gauges and units,
     * plays, steps and seeks the played log at the speed set and closes it.
     */
    public void showDialog() {
        SharedPreferences p = activity.getPrefs();
        boolean imperial = p.getBoolean("imperial", true);
        ClusterView view = new ClusterView(activity);
        view.boostUnit = DashCluster.BoostUnit.valueOf(p.getString("clBoost", imperial ? "PSI" : "BAR").toUpperCase(Locale.ROOT));
        view.speedUnit = com.zalrelia.ui.DashCluster$SpeedUnit.valueOf(p.getString("clSpeed", imperial ? "MPH" : "KMH"));
        view.tempUnit = DashCluster.TempUnit.valueOf(p.getString("clTemp", imperial ? "F" : "C"));
        view.setRedline(p.getInt("redline", 6500));
        view.setShiftLight(p.getBoolean("shiftLight", true));
        Map<ClusterGauges$Slot, String> slots = new java.util.EnumMap<>(ClusterGauges$Preset.STREET.getSlots());
        try {
            JSONObject saved = new JSONObject(p.getString("clGauges", "{}"));
            for (ClusterGauges$Slot slot : ClusterGauges$Slot.values()) if (saved.has(slot.name())) slots.put(slot, saved.getString(slot.name()));
        } catch (org.json.JSONException ignored) {
        }
        view.setGauges(slots);
        view.setOnLongClickListener(new LongClickHandler2(this, view, 0));
        clusterSettings = view;
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(view);
        q.n_2 runRef = new q.n_2();
        q.n_2 recordRef = new q.n_2();
        // The control panel over the cluster (its buttons and the playback controls): a tap on the cluster shows or hides it
        // (LiveToggleClickListener); it hides 4 s after it shows (UiTask 20, which then lays out its buttons and refreshes the
        // controls); a dialog opened from it holds that.
        TextFitLinearLayout panel = viewFactory.row();
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(viewFactory.dp(8), viewFactory.dp(6), viewFactory.dp(8), viewFactory.dp(6));
        panel.setBackground(viewFactory.roundedBackground((ThemeColors.surfaceBase & 0xFFFFFF) | 0xE0000000, 12, null, 0));
        LinearLayout controls = viewFactory.column(0, 0);
        TextView playState = viewFactory.caption("", 13f, ThemeColors.textPrimary);
        TextView playHint = viewFactory.caption("", 12f, ThemeColors.textSecondary);
        TextView playTime = viewFactory.caption("", 13f, ThemeColors.textPrimary);
        TextFitLinearLayout playRow = viewFactory.row();
        playRow.addView(playState, viewFactory.weighted(1f, 6));
        playRow.addView(playHint, viewFactory.weighted(2f, 6));
        playRow.addView(playTime, viewFactory.weighted(1f, 0));
        controls.addView(playRow);
        SeekBar seek = new SeekBar(activity);
        seek.setMax(1000);
        controls.addView(seek);
        q.n_2 layoutRef = new q.n_2();
        q.n_2 controlsRef = new q.n_2();
        q.n_2 rateRef = new q.n_2();
        controlsRef.b = lastPrefs = new ZoomStep(this, controls, panel, playState, playHint, playTime, seek, rateRef);
        UiTask refresher = new UiTask(panel, layoutRef, controlsRef, 20);
        seek.setOnSeekBarChangeListener(new SeekBarListener(this, refresher));
        View.OnClickListener toggle = new LiveToggleClickListener(panel, layoutRef, runRef, this, refresher, controls, playState, playHint, playTime, seek, rateRef, recordRef);
        view.setOnClickListener(toggle);
        TextFitLinearLayout editHint = viewFactory.row();
        editHint.addView(viewFactory.caption("Tap a gauge or a field to change it, + to add one", 13f, ThemeColors.textSecondary));
        Skin skin = SkinLayoutKt.findSkin(p.getString("clusterSkin", null));
        if (skin != null) {
            clusterSkin = skin;
            // While editing, the page's + adds a gauge or an LCD field there (LambdaAction 12), a tap on one edits it (EditListener 0).
            gaugePanel = new SkinWebView(activity, skin, () -> {
                if (!editing) toggle.onClick(view);
                return kotlin.Unit.INSTANCE;
            }, new app.tasks.ValueHandler(activity, 1),
                    new LambdaAction(this, skin, 12), new EditListener(this, refresher, editHint, skin, view));
            frame.addView(gaugePanel);
            modeChangeListener = new app.tasks.ActionRunnable3(this, gaugePanel, skin, view);
        } else {
            modeChangeListener = () -> {
                view.resetState();
                updateCluster(view, liveValues);
                return kotlin.Unit.INSTANCE;
            };
        }
        android.app.Dialog dialog = new android.app.Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The playback buttons under the seek bar: to the start, −5 s, play / pause, +5 s (GaugeActionTask 1-4), the speed
        // (cpSpeed, ActionRunnable3 9), smooth on / off (5 / 6) and the graph (27, over a closed cluster); each refreshes the
        // controls and holds the panel's hide.
        TextFitLinearLayout playButtons = viewFactory.row();
        String[] playLabels = {"⏮", "−5 s", "⏯", "+5 s", formatGaugeScale(this), "Smooth", "Graph"};
        p.a_2[] playTasks = {new GaugeActionTask(this, 1), new GaugeActionTask(this, 2), new GaugeActionTask(this, 3), new GaugeActionTask(this, 4),
                new app.tasks.ActionRunnable3(rateRef, this, PLAY_SPEEDS, 9),
                () -> new GaugeActionTask(this, p.getBoolean("playSmooth", true) ? 6 : 5).a(),
                () -> {
                    dialog.dismiss();
                    return new GaugeActionTask(this, 27).a();
                }};
        for (int i = 0; i < playTasks.length; i++) {
            p.a_2 task = playTasks[i];
            Button button = viewFactory.button(playLabels[i], ThemeColors.textSecondary, () -> {
                task.a();
                if (dialog.isShowing()) {
                    ((p.a_2) controlsRef.b).a();
                    handler.removeCallbacks(refresher);
                    handler.postDelayed(refresher, 4000L);
                }
                return kotlin.Unit.INSTANCE;
            });
            if (i == 4) rateRef.b = button;
            playButtons.addView(button, viewFactory.weighted(1f, 4));
        }
        controls.addView(playButtons);
        LinearLayout column = viewFactory.column(0, 0);
        column.addView(frame, new LinearLayout.LayoutParams(-1, 0, 1f));
        TextFitLinearLayout bar = viewFactory.row();
        TextFitLinearLayout editBar = viewFactory.row();
        // The status banner over the cluster (ActionRunnable3 10: red for errors, amber otherwise, hidden during playback), kept by refreshLayout;
        // it sits under the control panel while that shows (both in one column at the top).
        TextView banner = viewFactory.caption("", 13f, ThemeColors.textPrimary);
        banner.setPadding(viewFactory.dp(12), viewFactory.dp(6), viewFactory.dp(12), viewFactory.dp(6));
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(-2, -2);
        bannerParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        bannerParams.topMargin = viewFactory.dp(12);
        LinearLayout atTop = viewFactory.column(0, 0);
        atTop.addView(banner, bannerParams);
        frame.addView(atTop, new FrameLayout.LayoutParams(-1, -2, android.view.Gravity.TOP));
        changeListener = new app.tasks.ActionRunnable3(this, view, banner, 10);
        changeListener.a();
        runRef.b = viewFactory.growButton(live ? "■ Stop" : "▶ Live", ThemeColors.primaryOrange, 40, () -> {
            if (live) {
                new GearSetupListener(this, runRef, 2).a();
            } else {
                new GaugeActionTask(this, 11).a();
                handler.postDelayed(new UiTask(runRef, this, recordRef, 19), 300L);
            }
            handler.removeCallbacks(refresher);
            handler.postDelayed(refresher, 4000L);
            return kotlin.Unit.INSTANCE;
        });
        bar.addView((View) runRef.b);
        recordRef.b = viewFactory.createButton(recording ? "■ Save log" : "● Record", false, ThemeColors.alertRed, 1f, () -> {
            if (recording) new app.tasks.LogDialogTask(this, logFile2, gaugeCount).run();
            else new DialogActionTask(runRef, this, refresher, recordRef, 12).a();
            return kotlin.Unit.INSTANCE;
        });
        bar.addView((View) recordRef.b);
        bar.addView(viewFactory.createButton("Cluster gauges", false, ThemeColors.secondaryOrange, 1f,
                new DeferredLayoutTask(this, refresher, view, new q.n_2(), new q.n_2(), new q.n_2(), bar, editBar, frame, column, 2)));
        if (skin != null) {
            // Editing the skin in place; the edit bar (Done) replaces the panel meanwhile (the bar is the "grid" it dims).
            bar.addView(viewFactory.createButton("✎ Edit", false, ThemeColors.secondaryOrange, 1f, () -> {
                new app.tasks.PageAction(this, refresher, view, panel, editBar, bar, new runtime.Ref(), 2).perform();
                return kotlin.Unit.INSTANCE;
            }));
        }
        bar.addView(viewFactory.createButton("Cluster units", false, ThemeColors.secondaryOrange, 1f, () -> {
            new app.tasks.ActionRunnable3(this, refresher, view, 11).a();
            return kotlin.Unit.INSTANCE;
        }));
        q.n_2 shiftRef = new q.n_2();
        shiftRef.b = viewFactory.createButton(p.getBoolean("shiftLight", true) ? "💡 Shift on" : "💡 Shift off", false, ThemeColors.textSecondary, 1f,
                new DialogActionTask(this, shiftRef, view, refresher, 11));
        bar.addView((View) shiftRef.b);
        q.n_2 turnRef = new q.n_2();
        turnRef.b = viewFactory.createButton(p.getBoolean("clusterLandscape", true) ? "↻ Landscape" : "↻ Auto", false, ThemeColors.textSecondary, 1f,
                new GearSetupListener(this, turnRef, 3));
        bar.addView((View) turnRef.b);
        bar.addView(viewFactory.createButton("✕", false, ThemeColors.textSecondary, 0.5f, new DismissDialogAction(dialog, 0)));
        kotlin.jvm.internal.Ref.ObjectRef editHolder = new kotlin.jvm.internal.Ref.ObjectRef();
        editBar.addView(editHint, new LinearLayout.LayoutParams(0, -2, 2f));
        if (skin != null) {
            // Undo (GaugeActionTask 22, dimmed while nothing can be undone: AdaptationFlags 11) and a new column (23).
            GrowButton undo = viewFactory.button("↶ Undo", ThemeColors.textSecondary, new GaugeActionTask(this, 22));
            editBar.addView(undo, viewFactory.weighted(1f, 6));
            editBar.addView(viewFactory.button("+ Column", ThemeColors.textSecondary, new GaugeActionTask(this, 23)), viewFactory.weighted(1f, 6));
            clusterState = new AdaptationFlags(undo, this, 11);
        }
        editBar.addView(viewFactory.createButton("Done", true, ThemeColors.primaryOrange, 1f, new ApplyTuneAction(this, panel, editBar, bar, refresher, editHolder, 0)));
        editBar.setVisibility(View.GONE);
        // The buttons in rows that fit the cluster's width (PageAction 3), laid out again when the width changes (DelayedLayoutRunnable).
        ArrayList<View> buttons = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) buttons.add(bar.getChildAt(i));
        bar.setOrientation(LinearLayout.VERTICAL);
        layoutRef.b = (p.a_2) () -> new app.tasks.PageAction(frame, bar, this, buttons, new runtime.IntRef(), new runtime.IntRef(), new runtime.Ref()).perform();
        ((p.a_2) layoutRef.b).a();
        kotlin.jvm.internal.Ref.IntRef columns = new kotlin.jvm.internal.Ref.IntRef(), rows = new kotlin.jvm.internal.Ref.IntRef();
        kotlin.jvm.internal.Ref.ObjectRef laid = new kotlin.jvm.internal.Ref.ObjectRef();
        frame.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft) handler.post(new DelayedLayoutRunnable(right, left, buttons, this, columns, rows, laid, bar));
        });
        panel.addView(bar);
        panel.addView(controls);
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(-1, -2);
        panelParams.setMargins(viewFactory.dp(12), viewFactory.dp(12), viewFactory.dp(12), 0);
        atTop.addView(panel, 0, panelParams);
        ((p.a_2) controlsRef.b).a();
        column.addView(editBar);
        dialog.setContentView(column);
        dialog.setOnDismissListener(new DismissHandler(this, refresher, true, false));
        // Back leaves the editing first, then closes: BackHandler where the platform dispatches back itself (API 33+), the key before.
        ApplyTuneAction leaveEditing = new ApplyTuneAction(this, panel, editBar, bar, refresher, editHolder, 1);
        dialog.setOnKeyListener(new BackKeyListener(this, leaveEditing));
        if (android.os.Build.VERSION.SDK_INT >= 33) new LambdaAction(dialog, new BackHandler(this, leaveEditing, dialog), 14).b(true);
        activity.setRequestedOrientation(p.getBoolean("clusterLandscape", true) ? 6 : 13);
        clusterDialog = dialog;
        dialog.show();
        modeChangeListener.a();
        if (skinConfig != null) lastError = SkinLayoutKt.toJson(skinConfig).toString();
        clusterState.a();
        updateCluster(view, liveValues);
        handler.postDelayed(refresher, 4000L);
        // While the cluster shows, its record button follows the recording (CountdownTask: each second while the panel shows).
        handler.post(new app.tasks.CountdownTask(this, view, panel, recordRef, 1));
    }

    /** The gauges menu (add, reset, per row, colours, history tables, share logs). */
    public void showGaugesMenu() {
        String[] items = {"Add a gauge", "Reset gauges", "Gauges per row", "Gauge colours", "History tables", "Open a log", "Share logs"};
        int[] kinds = {13, 0, 21, 16, 20, 18, 19};
        new AlertDialog.Builder(activity).setTitle("Gauges")
                .setItems(items, (d, which) -> new GaugeActionTask(this, kinds[which]).a())
                .setNegativeButton("Close", null).show();
    }

    /**
     * Picks a channel for a new gauge (slot null), a slot's second reading (sub) or its channel: the
     * mode's channels, narrowed by the search words as they are typed (FilterTextWatcher2).
     */
    public void showGaugeChannelDialog(GaugeSlot slot, boolean sub) {
        ArrayList<Channel> list = new ArrayList<>();
        for (Object o : modeChannels()) list.add((Channel) o);
        LinearLayout column = viewFactory.column(16, 8);
        EditText search = viewFactory.createEditText("Search channels", "", false);
        column.addView(search);
        LinearLayout items = viewFactory.column(0, 0);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(items);
        column.addView(scroll);
        q.n_2 dialogRef = new q.n_2();
        dialogRef.b = new AlertDialog.Builder(activity).setTitle(slot == null ? "Add a gauge" : "Change gauge").setView(column)
                .setNegativeButton("Cancel", null).show();
        search.addTextChangedListener(new FilterTextWatcher2(items, list, this, sub, slot, dialogRef));
        filterGaugeList(items, list, this, sub, slot, dialogRef, "");
    }

    /** A text prompt; {@code onDone} gets the entered name. */
    public void showRenameDialog(String current, p.l_2 onDone) {
        EditText field = viewFactory.createEditText("Name", current == null ? "" : current, false);
        new AlertDialog.Builder(activity).setTitle("Name").setView(field)
                .setPositiveButton("Save", (d, w) -> onDone.b(field.getText().toString().trim()))
                .setNegativeButton("Cancel", null).show();
    }

    /**
     * Names a saved vehicle: with {@code current} null the settings in use are saved as a new
     * vehicle under the typed name, otherwise the vehicle {@code current} is renamed. Then
     * {@code onDone} runs.
     */
    public void showRenameDialog(String current, p.a_2 onDone) {
        EditText field = viewFactory.createEditText("Vehicle name", current == null ? "" : current, false);
        new AlertDialog.Builder(activity).setTitle(current == null ? "Save as a vehicle" : "Rename " + current).setView(field)
                .setPositiveButton("Save", (d, w) -> {
                    String name = field.getText().toString().trim();
                    if (name.isEmpty()) return;
                    SharedPreferences prefs = activity.getPrefs();
                    if (current == null) {
                        if (!com.zalrelia.core.VehicleStore.saveVehicle(prefs, name)) {
                            activity.showMessage("Not saved", "Up to 30 vehicles can be saved. Delete one first.");
                            return;
                        }
                    } else if (!name.equals(current)) {
                        String active = com.zalrelia.core.VehicleStore.getActiveVehicleName(prefs);
                        ArrayList<com.zalrelia.core.NamedJson> renamed = new ArrayList<>();
                        for (com.zalrelia.core.NamedJson v : com.zalrelia.core.VehicleStore.loadVehicles(prefs)) {
                            renamed.add(current.equals(v.name) ? new com.zalrelia.core.NamedJson(name, v.payload) : v);
                        }
                        com.zalrelia.core.VehicleStore.writeVehicles(prefs, renamed, current.equals(active) ? name : active);
                    }
                    onDone.a();
                })
                .setNegativeButton("Cancel", null).show();
    }

    /** Picks a channel by title; {@code onPick} gets the channel id. */
    public void showChannelPicker(String title, String current, boolean allowNone, p.l_2 onPick) {
        pickGaugeChannel(this, title, current, onPick, allowNone ? 1 : 0);
    }

    /** Channel list dialog (mask bit 0: offer "None"). */
    public static void pickGaugeChannel(MainScreen s, String title, String current, p.l_2 onPick, int mask) {
        Iterable all = s.modeChannels();
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        if ((mask & 1) != 0) { ids.add(null); names.add("None"); }
        for (Object o : all) {
            Channel c = (Channel) o;
            ids.add(c.channelId);
            names.add((c.channelId.equals(current) ? "✓ " : "") + c.title);
        }
        new AlertDialog.Builder(s.activity).setTitle(title)
                .setItems(names.toArray(new String[0]), (d, which) -> onPick.b(ids.get(which)))
                .setNegativeButton("Cancel", null).show();
    }

    /** Picks a channel to add ($default bridge: bit 1 = no current one); {@code onAdd} gets its id. */
    public static void showAddDialog$default(MainScreen s, String title, String current, p.l_2 onAdd, int mask) {
        pickGaugeChannel(s, title, (mask & 2) != 0 ? null : current, onAdd, 0);
    }

    // ================= cluster (skin) =================

    /**
     * Shows the cluster with a skin; a preset replaces the layout. The layout is saved (an edit
     * without a preset drops the preset's name), and the layout before it is kept for Undo
     * ({@link #lastError} holds the one last saved; GaugeActionTask 22 takes it back).
     */
    public void applySkin(Skin skin, com.zalrelia.core.SkinLayout$Preset preset) {
        clusterSkin = skin;
        if (preset != null) {
            skinConfig = SkinLayoutKt.buildLayout(preset, new FunctionAdapter(1, this, MainScreen.class, "skinHas", "skinHas(Ljava/lang/String;)Z", 2));
        }
        if (skinConfig != null) {
            String json = SkinLayoutKt.toJson(skinConfig).toString();
            if (lastError != null && !json.equals(lastError)) dataBuffer.addLast(lastError);
            lastError = json;
            SkinLayoutKt.saveLayout(activity.getPrefs(), skinConfig, preset);
        }
        modeChangeListener.a();
        clusterState.a();
    }

    /**
     * Pushes the newest values into a cluster view: the tach, the speed and each slot's signal from
     * the channel the DME has for it, in the cluster's units; a web skin gets them too.
     */
    public void updateCluster(ClusterView view, Map values) {
        p.l_2 has = id -> values.get(id) instanceof Number;
        String rpm = SkinLayoutKt.firstAvailable("rpm", has);
        view.setLiveValue(view.tach, rpm != null ? ((Number) values.get(rpm)).doubleValue() : null);
        String speed = SkinLayoutKt.firstAvailable("speed", has);
        view.setSpeed(speed != null ? toClusterUnit(view, speed, ((Number) values.get(speed)).doubleValue()) : null);
        for (ClusterGauges$Slot slot : ClusterGauges$Slot.values()) {
            String signal = view.shown.get(slot);
            String key = "VOLTS".equals(signal) ? "batt" : "INJDC".equals(signal) ? "inj" : "AFRTGT".equals(signal) ? "afrTarget" : signal.toLowerCase(Locale.ROOT);
            String ch = SkinLayoutKt.firstAvailable(key, has);
            if (ch == null && (Boolean) has.b(signal)) ch = signal;
            Double v = ch != null ? toClusterUnit(view, ch, ((Number) values.get(ch)).doubleValue()) : null;
            view.info.put(signal, v);
            if (view.getDial(slot) != null) view.setLiveValue(view.getDial(slot), v);
        }
        // The gear display shows the estimated gear (GEARC; 0 while it isn't known).
        Object gear = values.get("GEARC");
        view.setGear(gear instanceof Number && ((Number) gear).intValue() > 0 ? String.valueOf(((Number) gear).intValue()) : null);
        view.setHasData(!values.isEmpty());
        view.invalidate();
        if (gaugePanel != null && view == clusterSettings) fillGaugeValues(gaugePanel, view, values, false);
    }

    /** The unit the cluster shows a channel's unit in (°F/°C, mph/km/h, psi/bar/kPa), or the channel's own. */
    public static String clusterUnit(ClusterView view, String from) {
        return unitAmong(from, view.tempUnit.getLabel(), view.speedUnit.getLabel(), view.boostUnit.getLabel());
    }

    /** The one of these units that {@code from} converts to, or {@code from}. */
    private static String unitAmong(String from, String... units) {
        for (String to : units) {
            if (from != null && SkinLayoutKt.convertUnit(0, from, to) != null) return to;
        }
        return from;
    }

    /** The units of the channels by id, as the DME gives their values. */
    private final HashMap<String, String> channelUnits = new HashMap<>();

    /** A channel's value in the cluster's unit. */
    public Double toClusterUnit(ClusterView view, String ch, double value) {
        if (!channelUnits.containsKey(ch)) {
            Channel c = createGraphPanel(ch);
            channelUnits.put(ch, c != null ? c.unit : null);
        }
        String from = channelUnits.get(ch);
        Double v = from != null ? SkinLayoutKt.convertUnit(value, from, clusterUnit(view, from)) : null;
        return v != null ? v : value;
    }

    /** JSON of one gauge for the web skin (channel, label, unit, range) in the cluster's units. */
    public static JSONObject buildGaugeJson(MainScreen s, ClusterView view, String channel, Object settings) throws org.json.JSONException {
        GaugeSpec spec = s.gaugeSpecFor(channel, view);
        String from = spec.unit;
        String unit = clusterUnit(view, from);
        Double min = from != null ? SkinLayoutKt.convertUnit(spec.min, from, unit) : null;
        Double max = from != null ? SkinLayoutKt.convertUnit(spec.max, from, unit) : null;
        return new JSONObject().put("ch", channel).put("label", spec.title).put("unit", unit)
                .put("min", min != null ? min : spec.min).put("max", max != null ? max : spec.max);
    }

    /** Sends the current values to the web skin: by channel, by LCD field and by inner gauge, in the cluster's units. */
    public void fillGaugeValues(SkinWebView web, ClusterView view, Map values, boolean all) {
        JSONObject json = new JSONObject();
        try {
            for (Object k : values.keySet()) {
                Object v = values.get(k);
                if (v instanceof Number) {
                    Double shownValue = toClusterUnit(view, (String) k, ((Number) v).doubleValue());
                    if (!shownValue.isNaN() && !shownValue.isInfinite()) json.put((String) k, shownValue);
                }
            }
            if (skinConfig != null) {
                for (Object o : (ArrayList) skinConfig.state) {
                    ChannelEntry f = (ChannelEntry) o;
                    json.putOpt(f.identifier, json.opt(resolveChannel(f.channelName)));
                }
                for (Object col : (ArrayList) skinConfig.context) {
                    for (Object o : ((Candidate) col).hits) {
                        SkinSettings item = (SkinSettings) o;
                        if (item.note != null) json.putOpt(item.id + ".inner", json.opt(resolveChannel(item.note)));
                    }
                }
            }
        } catch (org.json.JSONException ignored) {
        }
        web.update(json.toString());
    }

    /** "#RRGGBB" of a colour int. */
    public static String toHexColor(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /** The gauge scale button text ("1.0×"). */
    public static String formatGaugeScale(MainScreen s) {
        return String.format(Locale.US, "%.1f×", s.gaugeScale);
    }

    /** A theme with the base hue moved to {@code hue} (0..360). */
    public static GaugeTheme createCustomTheme(MainScreen s, int hue) {
        int glow = Color.HSVToColor(new float[]{hue, 0.9f, 1f});
        int face = Color.HSVToColor(new float[]{hue, 0.85f, 0.16f});
        int needle = Color.HSVToColor(new float[]{(hue + 350) % 360, 0.92f, 1f});
        int readout = Color.HSVToColor(new float[]{hue, 0.7f, 1f});
        return new GaugeTheme("Custom", glow, face, needle, readout);
    }

    /** Applies a gauge theme (the Live page's gauges share it), redraws the preview and (when {@code save}) stores it as the gauge colours. */
    public static void applyGaugeTheme(MainScreen s, ClusterView view, LinearLayout container, Object onDone, GaugeTheme theme, boolean save) {
        ThemePalette.applyTheme(theme);
        if (save) {
            s.activity.getPrefs().edit().putString("gaugeTheme", theme.encode()).apply();
            // The Live page's gauges take the saved colours too, as after the Gauge colours' Save.
            s.rebuildGrid();
        }
        view.refreshTheme();
        view.invalidate();
        if (onDone instanceof p.a_2) ((p.a_2) onDone).a();
    }

    /** Gauge colour preview row (one swatch per theme colour). */
    public static void buildGaugePreview(LinearLayout preview, MainScreen s) {
        preview.removeAllViews();
        GaugeTheme t = ThemePalette.currentTheme;
        for (int c : new int[]{t.glow, t.face, t.needle, t.readout}) {
            View sw = new View(s.activity);
            sw.setBackgroundColor(c);
            preview.addView(sw, new LinearLayout.LayoutParams(s.viewFactory.dp(40), s.viewFactory.dp(24)));
        }
    }

    /** Shows a HSV colour in a swatch and (unless it came from the text) writes its hex. */
    public static void applyColorSwatch(View swatch, q.j_2 syncing, EditText hex, MainScreen s, float[] hsv, boolean fromText) {
        updateColorPreview(swatch, syncing, hex, s, hsv, fromText);
    }

    public static void updateColorPreview(View swatch, q.j_2 syncing, EditText hex, MainScreen s, float[] hsv, boolean fromText) {
        int color = Color.HSVToColor(hsv);
        swatch.setBackgroundColor(color);
        if (!fromText) {
            syncing.a = true;
            hex.setText(toHexColor(color));
            syncing.a = false;
        }
    }

    /** The log button text: "● Record" / "■ Save log"; the holder keeps the button. */
    public static void updateLogButton(MainScreen s, q.n_2 holder) {
        Object b = holder.b;
        if (b instanceof TextView) ((TextView) b).setText(s.recording ? "■ Save log" : "● Record");
    }

    /** The "Next log" preview of the name dialog, and whether "Reset to 1" is offered. */
    public static void updateLogName(EditText input, TextView label, MainScreen s, GrowButton reset, q.j_2 resetFlag) {
        String base = input.getText().toString().trim();
        if (base.isEmpty()) base = s.logBaseName();
        String n = resetFlag.a ? "1" : s.nextLogNumber(base);
        label.setText("Next log: " + base + "-" + n);
        reset.setVisibility(!"1".equals(n) && !resetFlag.a ? View.VISIBLE : View.GONE);
    }

    /** Format chips (CSV / XDL / BOTH) of the name dialog. */
    public static void fillLogFormats(LinearLayout row, MainScreen s, q.n_2 chosen) {
        row.removeAllViews();
        for (String f : new String[]{"CSV", "XDL", "BOTH"}) {
            row.addView(s.viewFactory.chip(f.equals("BOTH") ? "XDL + CSV" : f, f.equals(chosen.b), ThemeColors.secondaryOrange, 1f, () -> {
                chosen.b = f;
                fillLogFormats(row, s, chosen);
                return kotlin.Unit.INSTANCE;
            }));
        }
    }

    /** "Gauges per row" chips: Auto (as many as fit), 1..4. */
    public static void populateGaugesPerRow(LinearLayout host, MainScreen s) {
        host.removeAllViews();
        LinearLayout row = s.viewFactory.row();
        int current = s.activity.getPrefs().getInt("gaugesPerRow", 2);
        row.addView(s.viewFactory.chip("Auto", current == 0, ThemeColors.secondaryOrange, 1f, new AdaptationFlags(s, host, 12)));
        for (int n = 1; n <= 4; n++) {
            row.addView(s.viewFactory.chip(String.valueOf(n), n == current, ThemeColors.secondaryOrange, 1f, new app.tasks.SettingTask(s, n, host, 1)));
        }
        host.addView(row);
    }

    /** Tyre size text "225/45 R17" from the three fields. */
    public static String buildTireSizeText(EditText width, EditText aspect, EditText rim) {
        return width.getText().toString().trim() + "/" + aspect.getText().toString().trim() + " R" + rim.getText().toString().trim();
    }

    /** The field's number, or null when it is empty or not a number (a comma counts as a point). */
    public static Float parseFloatOrNull(EditText field) {
        try {
            return Float.valueOf(field.getText().toString().trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A summary of the vehicle setup: title and detail lines. */
    public static void updateVehicleSummary(MainScreen s, TextView title, TextView detail) {
        SharedPreferences p = s.activity.getPrefs();
        com.zalrelia.core.DynoCar car = app.tasks.FlashHelpers.parseVehicleConfig(p.getString("dynoCar", null));
        title.setText(car != null ? car.describe() : "No dyno car set up");
        q.n_2 gearbox = new q.n_2();
        gearbox.b = p.getString("gearbox", "—");
        d.b_2 named = findRatioInfo(gearbox);
        detail.setText("Gearbox " + (named != null ? named.a : gearbox.b) + " · final drive " + p.getString("finalDrive", "—")
                + " · tyres " + p.getString("tireSize", "—"));
    }

    /**
     * The editor of one cluster gauge (the item {@code key} of {@code layout}): its channel, look,
     * inner small gauge and peak marker, its size and its place. Every change reapplies the skin
     * and rebuilds this editor; "Remove this gauge" (DialogDismissTask2 0) closes it.
     */
    public static void buildGaugeEditor(LinearLayout host, MainScreen s, DynoHelper layout, q.n_2 ref, String key, ClusterView panel, Skin skin) {
        host.removeAllViews();
        SkinSettings item = layout.findChannelById(key);
        Candidate column = layout.findGroupById(key);
        if (item == null || column == null) {
            host.addView(s.viewFactory.caption("Tap a gauge on the cluster to edit it.", 13f, ThemeColors.textSecondary));
            return;
        }
        host.addView(s.viewFactory.caption(s.channelTitle(s.resolveSkinText(item.channel)) + " \u00b7 " + item.look.getLabel(), 15f, ThemeColors.textPrimary));
        LinearLayout what = s.viewFactory.row();
        what.addView(makeButton(s, "Channel\u2026", ThemeColors.primaryOrange, new GaugeToggleAction(s, item, skin, host, layout, ref, key, panel, 0)));
        what.addView(makeButton(s, "Look\u2026", ThemeColors.textSecondary, (kotlin.jvm.functions.Function0) () -> {
            List looks = SkinLayoutKt.looksFor(item.channel);
            String[] names = new String[looks.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = ((SkinLayout.Look) looks.get(i)).getLabel();
            }
            new AlertDialog.Builder(s.activity).setTitle("Look").setItems(names, (dlg, which) ->
                    new WeatherClickListener(item, (SkinLayout.Look) looks.get(which), s, skin, host, layout, ref, key, panel).invoke())
                    .setNegativeButton("Cancel", null).show();
            return kotlin.Unit.INSTANCE;
        }));
        what.addView(makeButton(s, item.enabled ? "Peak \u2713" : "Peak", ThemeColors.textSecondary, new GaugeToggleAction(s, item, skin, host, layout, ref, key, panel, 2)));
        host.addView(what);
        LinearLayout inner = s.viewFactory.row();
        inner.addView(makeButton(s, item.note != null ? "Inner: " + s.resolveSkinText(item.note) : "Inner gauge\u2026", ThemeColors.textSecondary, new GaugeToggleAction(s, item, skin, host, layout, ref, key, panel, 3)));
        if (item.note != null) {
            inner.addView(makeButton(s, "No inner gauge", ThemeColors.textSecondary, new GaugeToggleAction(s, item, skin, host, layout, ref, key, panel, 4)));
        }
        if (item.lo != null || item.hi != null || item.label != null) {
            inner.addView(makeButton(s, "Default scale", ThemeColors.textSecondary, new GaugeToggleAction(s, item, skin, host, layout, ref, key, panel, 1)));
        }
        host.addView(inner);
        LinearLayout size = s.viewFactory.row();
        size.addView(makeButton(s, "Smaller", ThemeColors.textSecondary, new GaugeSizeAdjuster(item, column, s, skin, host, layout, ref, key, panel, 0)));
        size.addView(makeButton(s, "Bigger", ThemeColors.textSecondary, new GaugeSizeAdjuster(item, column, s, skin, host, layout, ref, key, panel, 1)));
        size.addView(makeButton(s, "Narrower", ThemeColors.textSecondary, new ZoomStep(column, s, skin, host, layout, ref, key, panel, 0)));
        size.addView(makeButton(s, "Wider", ThemeColors.textSecondary, new ZoomStep(column, s, skin, host, layout, ref, key, panel, 1)));
        host.addView(size);
        LinearLayout move = s.viewFactory.row();
        move.addView(makeButton(s, "\u2190", ThemeColors.textSecondary, new GearShiftAction(layout, key, s, skin, host, ref, panel, 2)));
        move.addView(makeButton(s, "\u2191", ThemeColors.textSecondary, new GearShiftAction(layout, key, s, skin, host, ref, panel, 3)));
        move.addView(makeButton(s, "\u2193", ThemeColors.textSecondary, new GearShiftAction(layout, key, s, skin, host, ref, panel, 4)));
        move.addView(makeButton(s, "\u2192", ThemeColors.textSecondary, new GearShiftAction(layout, key, s, skin, host, ref, panel, 0)));
        move.addView(makeButton(s, "Own column", ThemeColors.textSecondary, new GearShiftAction(layout, key, s, skin, host, ref, panel, 1)));
        host.addView(move);
        // The buttons of a row share it (weighted, as the first commit's rows place theirs).
        for (LinearLayout row : new LinearLayout[]{what, inner, size, move}) {
            for (int i = 0; i < row.getChildCount(); i++) {
                LinearLayout.LayoutParams lp = s.viewFactory.weighted(1f, i < row.getChildCount() - 1 ? 6 : 0);
                lp.topMargin = s.viewFactory.dp(8);
                row.getChildAt(i).setLayoutParams(lp);
            }
        }
        host.addView(makeButton(s, "Remove this gauge", ThemeColors.textSecondary, new DialogDismissTask2(layout, key, s, skin, ref, 0)));
    }

    public static void refreshGaugeEditor(LinearLayout host, MainScreen s, DynoHelper layout, q.n_2 ref, String key, ClusterView panel, Skin skin) {
        buildGaugeEditor(host, s, layout, ref, key, panel, skin);
    }

    /** Filters the gauge list by the search text in {@code items}. */
    public static void filterGaugeList(LinearLayout host, ArrayList items, MainScreen s, boolean showAll, Object unused) {
        for (int i = 0; i < host.getChildCount(); i++) {
            View v = host.getChildAt(i);
            v.setVisibility(showAll || items.contains(v.getTag()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Refills the gauge picker list with the channels whose title or id holds every word of text.
     * A tap (SaveNameClickListener) adds the channel as a new gauge, or puts it on slot (as its
     * second reading when sub), then closes the dialog held in dialogRef.
     */
    public static void filterGaugeList(LinearLayout host, ArrayList entries, MainScreen s, boolean sub, GaugeSlot slot,
            q.n_2 dialogRef, String text) {
        host.removeAllViews();
        String[] words = text.trim().toLowerCase(Locale.ROOT).split("\\s+");
        for (Object o : entries) {
            Channel c = (Channel) o;
            String haystack = (c.title + " " + c.channelId).toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String word : words) {
                if (!word.isEmpty() && !haystack.contains(word)) {
                    match = false;
                    break;
                }
            }
            if (!match) continue;
            View row = makeButton(s, c.title, ThemeColors.textPrimary, null);
            kotlin.jvm.internal.Ref.ObjectRef dialog = new kotlin.jvm.internal.Ref.ObjectRef();
            dialog.element = dialogRef.b;
            row.setOnClickListener(new SaveNameClickListener(sub, slot, c, s, dialog));
            host.addView(row);
        }
    }

    /** A styled button for the gauge editors. */
    public static View makeButton(MainScreen s, String label, int color, Object action) {
        return s.viewFactory.button(label, color, () -> {
            if (action instanceof p.a_2) ((p.a_2) action).a();
            else if (action instanceof kotlin.jvm.functions.Function0) ((kotlin.jvm.functions.Function0) action).invoke();
            return kotlin.Unit.INSTANCE;
        });
    }

    /** A position button of the gauge editor (DialogActionTask 7); {@code move} maps the slot index to its new index; {@code end}: last in its row. */
    public static View createGaugeLabel(MainScreen s, Object dialogRef, GaugeSlot slot, String label, boolean end, p.l_2 move) {
        View button = s.viewFactory.button(label, ThemeColors.textSecondary, new DialogActionTask(dialogRef, move, s, slot, 7));
        button.setLayoutParams(s.viewFactory.weighted(1f, end ? 0 : 6));
        return button;
    }

    /** Enters or leaves cluster edit mode; shows the edit rows and hides the grid; the panel hides 4 s after the editing ends. */
    public static void setEditingMode(MainScreen s, LinearLayout primary, LinearLayout secondary, LinearLayout grid, UiTask refresher, Object ref, boolean on) {
        s.editing = on;
        primary.setVisibility(on ? View.GONE : View.VISIBLE);
        secondary.setVisibility(on ? View.VISIBLE : View.GONE);
        grid.setAlpha(on ? 0.5f : 1f);
        s.handler.removeCallbacks(refresher);
        if (!on) s.handler.postDelayed(refresher, 4000L);
        // The skin page shows its + and tap-to-edit while editing.
        s.modeChangeListener.a();
    }

    /** Lays the buttons of a cluster edit bar in rows that fit {@code width} px. */
    public static void updateButtonLayout(List buttons, MainScreen s, Object columns, Object rows, Object holder, LinearLayout container, int width) {
        container.removeAllViews();
        int perRow = Math.max(1, width / Math.max(1, s.viewFactory.dp(96)));
        LinearLayout row = null;
        int count = 0;
        for (Object b : buttons) {
            View v = (View) b;
            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
            if (count % perRow == 0) {
                row = s.viewFactory.row();
                container.addView(row);
            }
            row.addView(v, s.viewFactory.weighted(1f, 4));
            count++;
        }
    }

    /** Shows or hides the playback controls and fills their labels. */
    public static void updatePlaybackControls(MainScreen s, LinearLayout controls, LinearLayout panel, TextView status, TextView hint, TextView value, SeekBar rate, q.n_2 rateHolder) {
        boolean on = s.playback != null;
        controls.setVisibility(on ? View.VISIBLE : View.GONE);
        status.setText(on ? (s.playing ? "Playing" : "Paused") : (s.live ? "Live" : "Idle"));
        hint.setText(on ? "Drag to seek" : "Open a log to play it on the gauges");
        value.setText(String.format(Locale.US, "%.1f s%s", s.lastChangeTime / 1000.0, s.activity.getPrefs().getBoolean("playSmooth", true) ? " · smooth" : ""));
        // rateHolder holds the speed button (cpSpeed) of the playback buttons.
        if (rateHolder.b != null) ((TextView) rateHolder.b).setText(formatGaugeScale(s));
        if (on) {
            long end = Math.max(1L, s.playback.getStartTime());
            rate.setProgress((int) (s.lastChangeTime * 1000 / end));
        }
    }

    /** The gearbox for the dyno car dialog (its name and whether it is an automatic) from the gearbox id held in the ref. */
    public static d.b_2 findRatioInfo(q.n_2 ref) {
        Object b = ref.b;
        for (com.zalrelia.core.Gearbox g : GearboxProfiles.GEARBOX_PROFILES) if (g.id.equals(b)) return new d.b_2(g.name, g.auto);
        // Typed ratios, as DynoHelper names them (a custom setup is no automatic).
        if ("CUSTOM".equals(b)) return new d.b_2("Custom ratios", false);
        return b instanceof d.b_2 ? (d.b_2) b : null;
    }

    /** Shows the saved car in the two lines. */
    public static void showCarInfo(Object carRef, MainScreen s, TextView title, TextView detail, Object other) {
        updateVehicleSummary(s, title, detail);
    }

    /** The gearbox line of the setup: the name of the gearbox picked (factors: id to name); the ratio field shows for "CUSTOM". */
    public static void updateRatioDisplay(EditText tyre, EditText custom, LinearLayout customRow, TextView title, TextView speedLine, ArrayList factors, ArrayList volumes, q.n_2 selected) {
        customRow.setVisibility("CUSTOM".equals(selected.b) ? View.VISIBLE : View.GONE);
        title.setText("Gearbox: pick yours");
        for (Object f : factors) if (((d.b_2) f).a.equals(selected.b)) title.setText("Gearbox: " + ((d.b_2) f).b);
    }

    /** The final drive choices as chips (a TextFitLinearLayout row); a tap fills the field and redraws them (DialogActionTask 9). */
    public static void fillRatioPresets(LinearLayout row, EditText field, MainScreen s) {
        row.removeAllViews();
        for (String r : GearboxProfiles.FINAL_DRIVE_OPTIONS) {
            row.addView(s.viewFactory.chip(r, r.equals(field.getText().toString().trim()), ThemeColors.secondaryOrange, 1f, new DialogActionTask(field, r, row, s, 9)));
        }
    }

    /** The speed section of the setup: the gearbox summary and the learnt calibration, whose reset shows while there is one. */
    public static void updateSpeedSection(MainScreen s, TextView line, LinearLayout layout, q.n_2 ref) {
        VehicleSetup v = s.gearProfile;
        Double k = v != null ? v.learnedK : null;
        line.setText((v != null && v.isUsable() ? "Speed from rpm and gear: set up" : "Speed: from the DME (set up the gearbox for gear)")
                + (k != null ? String.format(Locale.US, " · calibrated ×%.3f", k) : ""));
        layout.setVisibility(k != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Unit chips of the cluster (boost, speed, temperature) into {@code container}; the holders keep
     * the units picked (the cluster's when they are not holders yet). A pick is put in its holder
     * by LambdaAction 9, 10 or 11 and saved by {@link DashClusterSave}.
     */
    public static void buildUnitSettings(LinearLayout container, Object boost, MainScreen s, ClusterView view, Object speed, Object temp) {
        container.removeAllViews();
        q.n_2 b = unitRef(boost, view.boostUnit), sp = unitRef(speed, view.speedUnit), t = unitRef(temp, view.tempUnit);
        unitRow(container, s, view, DashCluster.BoostUnit.values(), b, 9, b, sp, t);
        unitRow(container, s, view, com.zalrelia.ui.DashCluster$SpeedUnit.values(), sp, 10, b, sp, t);
        unitRow(container, s, view, DashCluster.TempUnit.values(), t, 11, b, sp, t);
        view.invalidate();
    }

    private static q.n_2 unitRef(Object ref, Object current) {
        if (ref instanceof q.n_2) return (q.n_2) ref;
        q.n_2 r = new q.n_2();
        r.b = current;
        return r;
    }

    private static void unitRow(LinearLayout container, MainScreen s, ClusterView view, Enum[] units, q.n_2 which, int kind,
            q.n_2 boost, q.n_2 speed, q.n_2 temp) {
        LinearLayout row = s.viewFactory.row();
        for (Enum u : units) {
            String label = u instanceof DashCluster.BoostUnit ? ((DashCluster.BoostUnit) u).getLabel()
                    : u instanceof DashCluster.TempUnit ? ((DashCluster.TempUnit) u).getLabel() : ((com.zalrelia.ui.DashCluster$SpeedUnit) u).getLabel();
            DashClusterSave save = new DashClusterSave(new LambdaAction(which, units, kind), u.ordinal(), s, view, boost, speed, temp, container);
            row.addView(s.viewFactory.chip(label, u == which.b, ThemeColors.secondaryOrange, 1f, () -> {
                save.invoke();
                return kotlin.Unit.INSTANCE;
            }));
        }
        container.addView(row);
    }

    public static void refreshUnitPanel(LinearLayout panel, MainScreen s, q.n_2 holder) {
        if (holder.b instanceof ClusterView) buildUnitSettings(panel, null, s, (ClusterView) holder.b, null, null);
    }

    /** The boost unit chips of the Live setup; a tap puts its unit in the holder and redraws them (ConfigureTask 0). */
    public static void refreshUnitRow(LinearLayout panel, MainScreen s, q.n_2 holder) {
        panel.removeAllViews();
        for (DashCluster.BoostUnit u : DashCluster.BoostUnit.values()) {
            panel.addView(s.viewFactory.chip(u.getLabel(), u.name().equals(holder.b), ThemeColors.secondaryOrange, 1f,
                    new ConfigureTask(holder, u.name(), (TextFitLinearLayout) panel, s, 0)));
        }
    }

    /** The cluster settings panel: the skin, the gauges (presets and slots) and the units. */
    public static void populateClusterSettings(LinearLayout host, MainScreen s, ClusterView view, Object onChange) {
        host.removeAllViews();
        LinearLayout skins = s.viewFactory.row();
        String current = s.activity.getPrefs().getString("clusterSkin", "none");
        p.Action reopen = new p.Action() {
            @Override
            public Object run() {
                s.dismissOverlay();
                if (s.clusterDialog != null) s.clusterDialog.dismiss();
                // After the old cluster's dismiss handler has cleared it.
                s.handler.post(s::showDialog);
                return kotlin.Unit.INSTANCE;
            }
        };
        skins.addView(skinChip(s, "Drawn cluster", "none", current, reopen, host, view));
        for (Object o : SkinLayoutKt.skins) skins.addView(skinChip(s, ((Skin) o).name, ((Skin) o).id, current, reopen, host, view));
        host.addView(skins);
        LinearLayout presets = s.viewFactory.column(0, 0);
        buildPresetsPage(presets, s, view);
        host.addView(presets);
        LinearLayout units = s.viewFactory.column(0, 0);
        buildUnitSettings(units, null, s, view, null, null);
        host.addView(units);
        // Colours: a theme, or a hue from the slider; the drawn cluster's are the gauge colours, the web skin keeps its own (skin_e46_color, or "System").
        p.a_2 done = onChange instanceof p.a_2 ? (p.a_2) onChange : null;
        String colour = s.clusterSkin != null ? s.activity.getPrefs().getString("skin_e46_color", "system") : ThemePalette.currentTheme.encode();
        host.addView(s.viewFactory.caption("Colours · or drag for your own hue", 13f, ThemeColors.textSecondary));
        TextFitLinearLayout themes = s.viewFactory.row();
        for (GaugeTheme theme : GaugeTheme.ALL) {
            themes.addView(s.viewFactory.chip(theme.name, theme.encode().equals(colour), theme.glow, 1f, s.clusterSkin != null
                    ? new SkinSelectTask(theme, s, s.clusterSkin, host, done, view) : new SkinSelectTask(theme, s, view, host, done)));
        }
        if (s.clusterSkin != null) {
            themes.addView(s.viewFactory.chip("System", "system".equals(colour), ThemeColors.secondaryOrange, 1f, new DialogActionTask(s, s.clusterSkin, host, done, view)));
        }
        host.addView(themes);
        SeekBar hue = new SeekBar(s.activity);
        hue.setMax(360);
        hue.setOnSeekBarChangeListener(s.clusterSkin != null ? new SkinColorSeekListener(s, s.clusterSkin, host,
                onChange instanceof selectedCategory.Action ? (selectedCategory.Action) onChange : null, view)
                : new VeSliderListener(host, s, view, onChange instanceof functions.ResultAction ? (functions.ResultAction) onChange : null));
        host.addView(hue);
        // How smoothly the cluster draws (UiActionTask 6 keeps the choice under "smoothMode").
        host.addView(s.viewFactory.caption("Smoothness", 13f, ThemeColors.textSecondary));
        TextFitLinearLayout smooth = s.viewFactory.row();
        for (com.zalrelia.core.SmoothMode mode : com.zalrelia.core.SmoothMode.values()) {
            smooth.addView(s.viewFactory.chip(mode.getLabel(), com.zalrelia.ui.ViewInvalidation.frameState.mode == mode, ThemeColors.secondaryOrange, 1f,
                    new app.tasks.UiActionTask(mode, host, s, done, view)));
        }
        host.addView(smooth);
        android.widget.Switch auto = s.viewFactory.toggle(ThemeColors.secondaryOrange, "Open the cluster by itself when the cable is plugged in", s.activity.getPrefs().getBoolean("autoCluster", false));
        auto.setOnCheckedChangeListener(new ToggleSettingListener(s, 1));
        host.addView(auto);
        if (onChange instanceof p.a_2) ((p.a_2) onChange).a();
    }

    private static View skinChip(MainScreen s, String label, String id, String current, p.Action reopen, LinearLayout host, ClusterView view) {
        View chip = s.viewFactory.chip(label, id.equals(current), ThemeColors.secondaryOrange, 1f, () -> kotlin.Unit.INSTANCE);
        app.tasks.ClickTask pick = new app.tasks.ClickTask(id, current, s, reopen, host, view);
        chip.setOnClickListener(v -> pick.invoke());
        return chip;
    }

    /**
     * The cluster's gauges: with a web skin its preset layouts (Street / Drift / Drag), else the
     * drawn cluster's presets and one line per slot; a tap on a slot picks its signal.
     */
    public static void buildPresetsPage(LinearLayout host, MainScreen s, ClusterView view) {
        host.removeAllViews();
        LinearLayout row = s.viewFactory.row();
        host.addView(row);
        if (s.clusterSkin != null) {
            for (com.zalrelia.core.SkinLayout$Preset preset : com.zalrelia.core.SkinLayout$Preset.values()) {
                row.addView(s.viewFactory.chip(preset.name(), false, ThemeColors.secondaryOrange, 1f, () -> {
                    showSkinPresets(s, preset);
                    return kotlin.Unit.INSTANCE;
                }));
            }
            return;
        }
        for (ClusterGauges$Preset preset : ClusterGauges$Preset.values()) {
            View chip = s.viewFactory.chip(preset.getLabel(), preset.getSlots().equals(view.getGauges()), ThemeColors.secondaryOrange, 1f, () -> kotlin.Unit.INSTANCE);
            chip.setOnClickListener(new DialogClickHandler5(s, view, preset, host, 0));
            row.addView(chip);
        }
        String[] names = {"Big left dial", "Big right dial", "Small left dial", "Small right dial", "Left box", "Right box", "Bar 1", "Bar 2", "Bar 3", "Bar 4"};
        for (ClusterGauges$Slot slot : ClusterGauges$Slot.values()) {
            TextView line = s.viewFactory.caption(names[slot.ordinal()] + ": " + ClusterView.slotText(view, slot), 14f, ThemeColors.textPrimary);
            line.setOnClickListener(new DialogClickHandler5(s, view, slot, host, 1));
            host.addView(line);
        }
    }

    public static void fillClusterEditor(LinearLayout host, MainScreen s, ClusterView view) {
        populateClusterSettings(host, s, view, null);
    }

    public static void rebuildLayoutList(LinearLayout host, MainScreen s, ClusterView view) {
        buildPresetsPage(host, s, view);
    }

    /**
     * The skin's preset layouts to take parts from, opened on {@code preset} with all its parts
     * ticked; Apply (DialogClickAction2 2) puts the ticked parts on the skin, all of them as the
     * whole preset.
     */
    public static void showSkinPresets(MainScreen s, com.zalrelia.core.SkinLayout$Preset preset) {
        internal.Ref selected = new internal.Ref();
        selected.b = preset;
        HashSet chosen = new HashSet();
        for (Object part : SkinLayoutKt.describePreset(preset, new FunctionAdapter(1, s, MainScreen.class, "skinHas", "skinHas(Ljava/lang/String;)Z", 7),
                new FunctionAdapter(1, s, MainScreen.class, "skinName", "skinName(Ljava/lang/String;)Ljava/lang/String;", 8))) chosen.add(((com.zalrelia.core.LabeledPart) part).index);
        LinearLayout host = s.viewFactory.column(20, 6);
        fillSkinPresets(host, s, selected, chosen);
        ScrollView scroll = new ScrollView(s.activity);
        scroll.addView(host);
        new AlertDialog.Builder(s.activity).setTitle("Skin presets").setView(scroll)
                .setPositiveButton("Apply", new DialogClickAction2(s, chosen, s.clusterSkin, selected, 2))
                .setNegativeButton("Cancel", null).show();
    }

    /**
     * The preset chips (a tap picks one and clears the ticks: UiActionTask 7), the picked preset's
     * blurb and a tick per part of it ({@code chosen} holds the ticked parts: -1 the LCD strip, else the column).
     */
    public static void fillSkinPresets(LinearLayout host, MainScreen s, q.n_2 selected, HashSet chosen) {
        host.removeAllViews();
        TextFitLinearLayout chips = s.viewFactory.row();
        for (com.zalrelia.core.SkinLayout$Preset preset : com.zalrelia.core.SkinLayout$Preset.values()) {
            chips.addView(s.viewFactory.chip(preset.getLabel(), preset == selected.b, ThemeColors.secondaryOrange, 1f, new app.tasks.UiActionTask(selected, preset, chosen, host, s)));
        }
        host.addView(chips);
        com.zalrelia.core.SkinLayout$Preset picked = (com.zalrelia.core.SkinLayout$Preset) selected.b;
        host.addView(s.viewFactory.caption(picked.getBlurb(), 12f, ThemeColors.textSecondary));
        for (Object o : SkinLayoutKt.describePreset(picked, new FunctionAdapter(1, s, MainScreen.class, "skinHas", "skinHas(Ljava/lang/String;)Z", 7),
                new FunctionAdapter(1, s, MainScreen.class, "skinName", "skinName(Ljava/lang/String;)Ljava/lang/String;", 8))) {
            com.zalrelia.core.LabeledPart part = (com.zalrelia.core.LabeledPart) o;
            android.widget.CheckBox tick = new android.widget.CheckBox(s.activity);
            tick.setText(part.label);
            tick.setChecked(chosen.contains(part.index));
            tick.setOnCheckedChangeListener((box, on) -> {
                if (on) chosen.add(part.index);
                else chosen.remove(part.index);
            });
            host.addView(tick);
        }
    }

    /** Redraws the colour editor's preview after a custom colour (EditListener 2), as a theme's tap does (UiActionTask 4). */
    public static void refreshThemeList(LinearLayout host, MainScreen s) {
        buildGaugePreview(host, s);
    }

    /** After the cluster settings: the cluster is the current one and its panel hides 4 s later (a skin picked there reopens the cluster). */
    public static void applySkinMode(MainScreen s, q.n_2 first, q.n_2 second, q.n_2 third, ClusterView view, TextFitLinearLayout firstRow, TextFitLinearLayout secondRow, FrameLayout frame, UiTask task, LinearLayout container) {
        s.currentCluster = view;
        s.handler.removeCallbacks(task);
        s.handler.postDelayed(task, 4000L);
    }

    /** Opens the skin settings dialog for a cluster. */
    public void showSkinDialog(ClusterView view, p.a_2 then) {
        LinearLayout host = viewFactory.column(20, 6);
        populateClusterSettings(host, this, view, null);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(host);
        openDialog = new AlertDialog.Builder(activity).setTitle("Cluster").setView(scroll)
                .setPositiveButton("Done", (dlg, w) -> { if (then != null) then.a(); }).show();
    }

    /** Renders the editor for a skin's layout. */
    public void renderSkinEditor(Skin skin, Object unused) {
        clusterSkin = skin;
        modeChangeListener.a();
    }

    /** Puts a signal into each cluster slot and stores the assignment (pref {@code clGauges}). */
    public void applyPreset(ClusterView view, String label, Map slots) {
        view.setGauges(new java.util.LinkedHashMap(slots));
        JSONObject json = new JSONObject();
        try {
            for (Object k : slots.keySet()) json.put(((Enum) k).name(), slots.get(k));
        } catch (org.json.JSONException ignored) {
        }
        SharedPreferences.Editor e = activity.getPrefs().edit().putString("clGauges", json.toString());
        if (label != null) e.putString("clGaugesPreset", label);
        e.apply();
        view.invalidate();
    }

    /** Stores the slot map of a gauge panel (a cluster view gets it at once). */
    public void saveGauges(Object panel, String label, Map slots) {
        if (panel instanceof ClusterView) {
            applyPreset((ClusterView) panel, label, slots);
        } else {
            JSONObject json = new JSONObject(slots);
            activity.getPrefs().edit().putString("clGauges", json.toString()).apply();
        }
    }

    /** Picks the signal of one cluster slot (a {@link com.zalrelia.core.LogSignals} id), stores it, then runs {@code after}. */
    public void pickGauge(ClusterView view, ClusterGauges$Slot slot, Object after) {
        List<com.zalrelia.core.SignalDef> all = com.zalrelia.core.LogSignals.catalog;
        String[] names = new String[all.size()];
        for (int i = 0; i < names.length; i++) names[i] = (all.get(i).id.equals(view.shown.get(slot)) ? "✓ " : "") + all.get(i).label;
        new AlertDialog.Builder(activity).setTitle("Cluster gauge").setItems(names, (d, which) -> {
            Map slots = view.getGauges() != null ? new java.util.LinkedHashMap(view.getGauges()) : new java.util.LinkedHashMap();
            slots.put(slot, all.get(which).id);
            applyPreset(view, null, slots);
            updateCluster(view, liveValues);
            if (after instanceof p.a_2) ((p.a_2) after).a();
            else if (after instanceof kotlin.jvm.functions.Function0) ((kotlin.jvm.functions.Function0) after).invoke();
        }).setNegativeButton("Cancel", null).show();
    }

    /** Long press on a cluster slot: change its channel. */
    public void showSlotDialog(ClusterView view, ClusterGauges$Slot slot, p.a_2 after) {
        pickGauge(view, slot, after);
    }

    /** The settings of the active cluster skin. */
    public void showSkinDialog(Skin skin) {
        if (currentCluster != null) showSkinDialog(currentCluster, null);
        else applySkin(skin, null);
    }
}
