/*
 * Runs one of the gauge screen's actions against a MainScreen, picked by the integer given at
 * construction, so one class serves many different buttons and callbacks. Each call to a()
 * switches on that index. Playback cases move lastChangeTime and then call updatePlayback, and
 * dialog cases build and show an AlertDialog. The live-data case either pauses, stops, or starts a
 * session, passing a new instance with index 28 to requestConnection as one of its callbacks.
 * Every case changes the shared page fields directly and returns kotlin.Unit, and any exception is
 * rethrown unchecked.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.tasks.ClickTask;
import app.tasks.DmeInfo;
import app.tasks.TextHelper;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Candidate;
import com.zalrelia.core.Channel;
import com.zalrelia.core.ColumnRules;
import com.zalrelia.core.Skin;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.FrameRecorder;
import com.zalrelia.core.GridModel;
import com.zalrelia.core.HistoryPreset;
import com.zalrelia.core.HistoryPresets;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.SkinLayoutKt;
import com.zalrelia.core.TableSpec;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.core.XdfFile;
import com.zalrelia.core.Ds2Logger$Mode;
import com.zalrelia.core.LiveFeed$Source;
import com.zalrelia.core.StatusLive$Kind;
import com.zalrelia.ui.GaugeTheme;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemePalette;
import com.zalrelia.ui.Tone;
import com.zalrelia.ui.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Actions of the gauge / live data screen, picked by index. */
public final class GaugeActionTask implements p.a_2 {
    /**
     * Index selecting the branch in a(). Values 0 to 28 have their own cases; any other value
     * falls into the default, which rewinds playback to zero exactly like case 1.
     */
    public final int action;
    public final MainScreen page;

    public GaugeActionTask(MainScreen page, int action) {
        this.action = action;
        this.page = page;
    }

    /**
     * Runs the selected branch on every call, not just once, so a task built with a playback index
     * can be reused for repeated taps.
     */
    @Override
    public final Object a() {
        // The JSON parsing below throws a checked exception the interface can't declare.
        try {
            int which = this.action;
            switch (which) {
                // Replaces the channel list with the default layout for the current mode label and
                // mode. It persists that list before rebuilding the grid, so the views match what
                // was saved.
                case 0:
                    page.clearFault();
                    page.channels = MainScreen.gaugeLayoutFor(page.modeLabel(), page.currentMode);
                    page.saveLayout();
                    page.rebuildGrid();
                    Toast.makeText(page.activity, "Gauges reset", 0).show();
                    break;
                // Jumps playback back to position zero.
                case 1:
                    page.lastChangeTime = 0L;
                    page.updatePlayback();
                    break;
                // Rewinds 5000 ms, clamped at zero: at position 3000 the raw result is -2000, so
                // the position becomes 0.
                case 2: {
                    long back = page.lastChangeTime - 5000;
                    page.lastChangeTime = back >= 0L ? back : 0L;
                    page.updatePlayback();
                    break;
                }
                case 3:
                    page.togglePlay();
                    break;
                // Skips ahead 5000 ms but never past the value from getStartTime. With no loaded
                // log the position stays put and only the redraw happens. Example: position 8000
                // with a limit of 10000 gives 13000, which is clamped to 10000.
                case 4: {
                    LogDefinition l1 = page.playback;
                    if (l1 != null) {
                        long ahead = page.lastChangeTime + 5000;
                        long end = l1.getStartTime();
                        page.lastChangeTime = ahead > end ? end : ahead;
                    }
                    page.updatePlayback();
                    break;
                }
                // Stores the smooth-playback preference first, because refreshSpeedRow and
                // updatePlayback run after it.
                case 5:
                    page.activity.getPrefs().edit().putBoolean("playSmooth", true).apply();
                    page.refreshSpeedRow();
                    page.updatePlayback();
                    break;
                case 6:
                    page.activity.getPrefs().edit().putBoolean("playSmooth", false).apply();
                    page.refreshSpeedRow();
                    page.updatePlayback();
                    break;
                case 7:
                    page.setGraphMode(false);
                    break;
                // Sets the requested orientation to -1 only when no cluster settings are open and
                // the map editor's orientation mode is 0, then returns at once.
                case 8:
                    if (page.clusterSettings == null && MapEditor.orientationMode == 0) {
                        page.activity.setRequestedOrientation(-1);
                    }
                    return kotlin.Unit.INSTANCE;
                case 9:
                    page.setGraphMode(true);
                    break;
                case 10:
                    page.activity.getTunePage().reload();
                    break;
                // Starts or stops live data, and does nothing while the page is already live.
                case 11: {
                    if (page.live) break;
                    MainActivity activity = page.activity;
                    DmeInfo info = activity.currentLink;
                    // Refuse live data for a connected DME that isn't supported or not allowed.
                    checkDme: {
                        if (info != null) {
                            // The detected code is preferred; the reported code is only the
                            // fallback when detection gives null.
                            String code = info.detectedDme();
                            if (code == null) code = info.reportedDme();
                            if (code != null) {
                                // The key derived from the code picks the kind. MS41.1 and MS41.0
                                // share one kind, MSS54 has its own, and any other key gives null.
                                String dmeKey = w.g_2.e0(code).toString();
                                StatusLive$Kind kind;
                                switch (dmeKey) {
                                    case "MS41.1":
                                        kind = StatusLive$Kind.MS41;
                                        break;
                                    case "MS41.0":
                                        kind = StatusLive$Kind.MS41;
                                        break;
                                    case "MSS54":
                                        kind = StatusLive$Kind.MSS54;
                                        break;
                                    default:
                                        kind = null;
                                        break;
                                }
                                String name;
                                // An unknown kind always refuses with a not-available message. A
                                // known kind passes only when the activity has live-data access,
                                // and otherwise gets a beta message. Either refusal logs, tells
                                // the user and returns before any request is made.
                                if (kind == null) {
                                    name = TextHelper.concat("Live data isn't available for the ", AppState.displayType(code), " yet.");
                                } else {
                                    if (activity.hasLiveDataAccess()) {
                                        break checkDme;
                                    }
                                    name = AppState.betaMessage(code, "Live data");
                                }
                                activity.logMessage("Live data refused: " + code + " connected");
                                page.showMessage(name + " Nothing was sent. Another car now? Tap Connect first.");
                                return kotlin.Unit.INSTANCE;
                            }
                        }
                    }

                    // Clears the channel map and cache before any of the three paths below, so old
                    // values don't survive a restart or a stop.
                    page.channelMap = null;
                    page.cache.clear();
                    // Already running with nothing busy: the page is only marked paused and shows
                    // a busy status, and no new connection is requested.
                    if (page.running && !MainActivity.busy && !page.activity.running) {
                        page.paused = true;
                        TextView status = page.statusText;
                        if (status == null) {
                            // Throws rather than continuing when the status view was never
                            // initialised.
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }

                        ViewFactory.setStatusText(status, "Starting…", Tone.BUSY);
                    } else if (page.activity.isBusy2()) {
                        boolean hadSession = page.pendingCount > 0;
                        page.activity.showBusyToast();
                        page.pendingCount = 0;
                        page.showAll = true;
                        if (hadSession) {
                            page.setStatusMessage(true, "Connection lost · live data stopped");
                            // Only without a playback log are liveValues reset and a session
                            // opened.
                            if (page.playback == null) {
                                page.liveValues = e.a0.a;
                                page.openSession();
                            }
                        } else {
                            page.setStatusMessage(false, null);
                        }
                        // Logging is turned back on only when recording is active and the page
                        // isn't dirty.
                        if (page.recording && !page.dirty) {
                            page.setLoggingActive(true);
                        }
                        page.refreshLayout();
                    } else {
                        // Start path: a loaded playback log is first switched to its graph view.
                        if (page.playback != null) {
                            page.showGraphLog();
                        }
                        if (page.pendingCount == 0 && page.statusText2 != null) {
                            page.setStatusMessage(false, null);
                        }
                        // Counters and sample rate are reset before running is set, so the first
                        // samples are counted from zero.
                        page.showAll = false;
                        page.handler.removeCallbacks(page.binder);
                        page.live = true;
                        page.gaugeCount = 0;
                        page.sampleRate = 0.0;
                        page.refreshLayout();
                        page.running = true;
                        // The GaugeActionTask passed here has index 28, whose branch clears
                        // running again.
                        MainActivity.requestConnection(page.activity, new SliderSpec(page, 8), new GaugeActionTask(page, 28), new SliderSpec(page, 0), 2);
                    }
                    break;
                }
                case 12:
                    if (page.live) {
                        page.restartLogging();
                    } else {
                        page.postStatusUpdate();
                    }
                    return kotlin.Unit.INSTANCE;
                // Restarts logging while live, otherwise posts a status update.
                case 13:
                    page.showGaugeChannelDialog(null, false);
                    break;
                case 14:
                    page.startRecording();
                    break;
                case 15:
                    page.showSetupDialog();
                    break;
                // Colour dialog: base keeps the theme that was active when it opened, so Cancel
                // and outside taps can restore it. themeRef starts with its b field set to that
                // same theme and is handed to the swatch renderer and the Save listener.
                case 16: {
                    MainActivity activity = page.activity;
                    GaugeTheme base = ThemePalette.currentTheme;
                    q.n_2 themeRef = new q.n_2();
                    themeRef.b = base;
                    ViewFactory noColors = page.viewFactory;
                    LinearLayout outer = noColors.createVerticalGroup(20, 6);
                    TextFitLinearLayout preview = noColors.createTextFitLayout();
                    preview.setGravity(17);
                    MainScreen.buildGaugePreview(preview, page);
                    LinearLayout.LayoutParams lp = noColors.createLayoutParams(0);
                    lp.bottomMargin = noColors.dp(8);
                    outer.addView(preview, lp);
                    outer.addView(ViewFactory.createCaption(noColors, "Used by the gauges here and the digital cluster.", 12.5F, ThemeColors.textSecondary, 8));
                    LinearLayout swatches = noColors.createVerticalGroup(0, 0);
                    LinearLayout customs = noColors.createVerticalGroup(0, 0);
                    // ClickTask receives render itself, the two containers, themeRef and the
                    // preview, and is stored in render.b.
                    q.n_2 render = new q.n_2();
                    render.b = new ClickTask(swatches, customs, themeRef, page, render, preview, 5);
                    outer.addView(ViewFactory.createHeader(noColors, "Presets"));
                    outer.addView(swatches);
                    TextView customHeading = ViewFactory.createHeader(noColors, "Custom · tap a colour to change it");
                    customHeading.setPadding(0, noColors.dp(16), 0, 0);
                    outer.addView(customHeading);
                    outer.addView(customs);
                    // Invoked once here so the preset swatches and custom rows are filled before
                    // the dialog is shown.
                    Object rerender = render.b;
                    if (rerender == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("render");
                        throw null;
                    }
                    ((p.Action) rerender).invoke();
                    AlertDialog.Builder builder = (new AlertDialog.Builder(activity)).setTitle("Gauge colours");
                    ScrollView scroll = new ScrollView(activity);
                    scroll.addView(outer);
                    // Cancelling the dialog goes to PageCancelListener kind 1, whose default
                    // branch reapplies base.
                    builder.setView(scroll)
                            .setPositiveButton("Save", new DialogActionListener2(page, themeRef, 5))
                            .setNegativeButton("Cancel", new DialogClickAction(2, base))
                            .setNeutralButton("Reset", new DialogClickAction(3, page))
                            .setOnCancelListener(new PageCancelListener(1, base))
                            .show();
                    break;
                }
                case 17:
                    page.showDialog();
                    break;
                case 18:
                    // Logging is restarted first when the page is busy, then the log picker opens.
                    if (page.isBusy()) {
                        page.restartLogging();
                    }
                    MainActivity.showLogPicker(page.activity, null, null, new SliderSpec(page, 1), 15);
                    break;
                case 19:
                    MainActivity.showLogPicker(page.activity, "Share logs · tap to pick", new SliderSpec(page, 9), new SliderSpec(page, 10), 2);
                    break;
                case 20: {
                    MainActivity activity = page.activity;
                    XdfFile api = activity.transport;
                    TuneData2 fc = activity.connection;
                    if (api == null || fc == null) {
                        activity.showMessage("Open a tune first", "History tables are drawn on your own maps (their RPM / load axes). Read the tune off the car or open a .bin on the Read tab, let the Tune tab load its maps, then come back.");
                        return kotlin.Unit.INSTANCE;
                    }

                    // Uses the recorder's last mode while a live feed source is active, otherwise
                    // the page's current mode.
                    Ds2Logger$Mode modex = FrameRecorder.source != LiveFeed$Source.NONE ? FrameRecorder.lastMode : page.currentMode;
                    List presets = HistoryPresets.presets;
                    ArrayList matches = new ArrayList();

                    for (HistoryPreset preset : (Iterable<HistoryPreset>) presets) {
                        d.e_2 match = null;
                        // A preset matches only if its map title is found as a GridModel that
                        // resolves against the loaded tune data. Its Z sensor for the mode must
                        // also be among the loggable channel ids.
                        TableSpec spec = api.findByTitle(preset.mapTitle);
                        GridModel grid;
                        if (spec instanceof GridModel) {
                            grid = (GridModel) spec;
                        } else {
                            grid = null;
                        }

                        if (grid != null && grid.resolve(fc) != null) {
                            // The preset's Z sensor for this logging mode, if that mode can log it.
                            String sensor;
                            pickSensor: {
                                // MS43X mode takes the preset's MS43X sensor. Other modes take the
                                // stock sensor, and a null stock sensor leaves the block with
                                // sensor still null.
                                if (modex == Ds2Logger$Mode.MS43X) {
                                    sensor = preset.zMs43x;
                                } else {
                                    sensor = preset.zStock;
                                    if (sensor == null) {
                                        break pickSensor;
                                    }
                                }

                                List avail;
                                // In MS43X mode the channel ids come from ColumnRules.channels;
                                // otherwise they come from TuneUtil.buildSensorList.
                                if (modex == Ds2Logger$Mode.MS43X) {
                                    Iterable channels = ColumnRules.channels;
                                    ArrayList ids = new ArrayList(e.s.v0(channels));
                                    for (Channel channel : (Iterable<Channel>) channels) {
                                        ids.add(channel.channelId);
                                    }
                                    avail = ids;
                                } else {
                                    ArrayList sensors = TuneUtil.buildSensorList();
                                    ArrayList ids = new ArrayList(e.s.v0(sensors));
                                    int count = sensors.size();

                                    for (int index = 0; index < count; ++index) {
                                        Channel channel = (Channel) sensors.get(index);
                                        ids.add(channel.channelId);
                                    }
                                    avail = ids;
                                }
                                // A sensor the mode can't log drops this preset.
                                if (!avail.contains(sensor)) {
                                    sensor = null;
                                }
                            }

                            if (sensor != null) {
                                match = new d.e_2(preset, grid, sensor);
                            }
                        }

                        if (match != null) {
                            matches.add(match);
                        }
                    }

                    // With no match at all, a message is shown instead of the list dialog.
                    if (matches.isEmpty()) {
                        page.activity.showMessage("No history tables for this setup", "None of the history tables fit the maps in this XDF / logging mode. Open any map on the Tune tab and use History there.");
                        return kotlin.Unit.INSTANCE;
                    }

                    int samples = FrameRecorder.queuedFrameCount();
                    ArrayList labels = new ArrayList(e.s.v0(matches));

                    // Each item shows the preset name and the map title on two lines. Item
                    // positions line up with matches, which the click listener receives.
                    for (d.e_2 match : (List<d.e_2>) matches) {
                        HistoryPreset preset = (HistoryPreset) match.a;
                        GridModel grid = (GridModel) match.b;
                        labels.add(preset.name + "\n" + grid.title);
                    }

                    String[] items = (String[]) labels.toArray(new String[0]);
                    (new AlertDialog.Builder(page.activity))
                            .setTitle("History tables  ·  " + samples + " live samples so far")
                            .setItems(items, new DialogActionListener2(matches, page, 4))
                            .setNegativeButton("Close", null)
                            .show();
                    return kotlin.Unit.INSTANCE;
                }
                // Gauges-per-row dialog. Its rows are filled by populateGaugesPerRow, and Done
                // only closes it.
                case 21: {
                    ViewFactory factory = page.viewFactory;
                    LinearLayout group = factory.createVerticalGroup(20, 8);
                    LinearLayout columns = factory.createVerticalGroup(0, 0);
                    MainScreen.populateGaugesPerRow(columns, page);
                    group.addView(columns);
                    AlertDialog shown = (new AlertDialog.Builder(page.activity)).setTitle("Gauges per row").setView(group).setPositiveButton("Done", null).show();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(shown, "show(...)");
                    break;
                }
                case 22: {
                    // Works only while a cluster skin is open. It takes the last entry from
                    // dataBuffer, parses it into skinConfig, keeps the text in lastError and saves
                    // it to prefs. Then both listeners are notified. An empty buffer changes
                    // nothing, and a parse failure reaches the catch below.
                    if (page.clusterSkin != null) {
                        e.n_2 dataBuffer = page.dataBuffer;
                        String snapshot = (String) (dataBuffer.isEmpty() ? null : dataBuffer.removeLast());
                        if (snapshot != null) {
                            page.skinConfig = SkinLayoutKt.fromJson(new JSONObject(snapshot));
                            page.lastError = snapshot;
                            SharedPreferences prefs = page.activity.getPrefs();
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(prefs, "<get-prefs>(...)");
                            DynoHelper config = page.skinConfig;
                            kotlin.jvm.internal.Intrinsics.checkNotNull(config);
                            SkinLayoutKt.saveLayout(prefs, config, (com.zalrelia.core.SkinLayout$Preset) null);
                            page.modeChangeListener.a();
                            page.clusterState.a();
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 23: {
                    // Adds a cluster page when both a config and a skin exist.
                    DynoHelper config = page.skinConfig;
                    if (config != null) {
                        ArrayList pages = (ArrayList) config.context;
                        Skin skin = page.clusterSkin;
                        if (skin != null) {
                            // The anchor's id decides where the new page goes; a null anchor gives
                            // a null key.
                            Candidate anchor = (Candidate) e.q_2.M0(pages);
                            String anchorKey = anchor != null ? anchor.id : null;
                            Candidate added;
                            // At most 7 pages; the new one goes right after the anchor page.
                            if (pages.size() < 7) {
                                int found = -1;
                                int count = pages.size();
                                for (int index = 0; index < count; index++) {
                                    if (kotlin.jvm.internal.Intrinsics.areEqual(((Candidate) pages.get(index)).id, anchorKey)) {
                                        found = index;
                                        break;
                                    }
                                }

                                // Example: with pages a, b, c and anchor id b, found is 1 and
                                // insertAt is 2. When no id matches, the page is appended. With
                                // seven pages already present, nothing is added or redrawn.
                                int insertAt = found < 0 ? pages.size() : found + 1;
                                // The new page gets a name generated with prefix c and an empty
                                // list.
                                added = new Candidate(config.nextChannelName("c", e.z.a), new ArrayList());
                                pages.add(insertAt, added);
                            } else {
                                added = null;
                            }

                            if (added != null) {
                                page.renderSkinEditor(skin, null);
                            }
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 24: {
                    Skin skin = page.clusterSkin;
                    if (skin != null) {
                        page.showSkinDialog(skin);
                    }
                    return kotlin.Unit.INSTANCE;
                }
                // Same 5000 ms rewind, clamped at zero, as case 2.
                case 25: {
                    long back = page.lastChangeTime - 5000;
                    page.lastChangeTime = back >= 0L ? back : 0L;
                    page.updatePlayback();
                    break;
                }
                // Same clamped 5000 ms skip as case 4.
                case 26: {
                    LogDefinition l1 = page.playback;
                    if (l1 != null) {
                        long ahead = page.lastChangeTime + 5000;
                        long end = l1.getStartTime();
                        page.lastChangeTime = ahead > end ? end : ahead;
                    }
                    page.updatePlayback();
                    break;
                }
                case 27:
                    page.showGraphLog();
                    break;
                // Callback passed from case 11. It clears running, then posts ControlBinder index
                // 6 to the UI thread.
                case 28:
                    page.running = false;
                    page.activity.runOnUiThread(new ControlBinder(page, 6));
                    break;
                default:
                    page.lastChangeTime = 0L;
                    page.updatePlayback();
                    break;
            }

            return kotlin.Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Rethrows the original throwable as it is, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
