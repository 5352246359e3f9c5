package com.zalrelia.pages;

import android.app.AlertDialog;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.tasks.AsyncJob;
import app.tasks.DialogClickListener;
import app.tasks.UiTask;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DataSource;
import com.zalrelia.core.Firmware;
import com.zalrelia.core.GridModel;
import com.zalrelia.core.ModPresets;
import com.zalrelia.core.Ms41Ecu;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.Ms45Variant;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.PerformanceLimits;
import com.zalrelia.core.ReadFailure;
import com.zalrelia.core.Toggle;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneParam;
import com.zalrelia.core.TuneSummary;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.core.XdfConstant;
import com.zalrelia.core.XdfFile;
import com.zalrelia.core.XdfFlag;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;
import com.zalrelia.ui.Tone;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

/**
 * The Tune page (page 1, MainActivity.getTunePage()). It shows the open tune, its "Your tune"
 * summary against stock, the tuning modules, the tune's own settings and switches, and "Every
 * map &amp; setting": the maps, settings and flags of the loaded XDF. It loads the built-in XDF for
 * the open tune (or the one the user picked) and saves, shares and opens maps of the tune.
 * {@link #root} (also {@link #getView()}) is the view MainActivity shows.
 */
public final class FileLoader {
    /** Tabs of the XDF list, picked with {@link #selectedKey}. */
    static final String TAB_MAPS = "maps";
    static final String TAB_SETTINGS = "settings";
    static final String TAB_FLAGS = "flags";
    /** Rows listed at most per tab; the search narrows longer lists. */
    static final int MAX_ROWS = 150;

    public final MainActivity activity;
    public final ViewFactory viewFactory;
    /** Same factory as {@link #viewFactory}. */
    public final ViewFactory ui;
    /** The page's view: a ScrollView holding every section. */
    public final ScrollView root;
    public final LinearLayout content;
    public final TextView titleText;
    /** "Your software is older than the maps" notice for MS45 tunes. */
    public final LinearLayout noticeBox;
    public final TextView summaryText;
    public final TuningModulesPanel modules;
    /** Settings (TuneParam sliders) and switches (Toggle) of the open tune. */
    public final LinearLayout settingsBox;
    /** The settings in {@link #settingsBox}, with their engine filter. */
    public final EngineFilterPanel settings = new EngineFilterPanel(this);
    public final TextFitLinearLayout actionRow;
    /** The "Every map & setting" section; pages scroll to it. */
    public LinearLayout xdfBox;
    /** Status line of the XDF: loaded, loading, failed. */
    public TextView xdfInfo;
    public final LinearLayout xdfButtons;
    public final TextFitLinearLayout tabRow;
    public final TextFitLinearLayout categoryRow;
    public final EditText searchField;
    public final LinearLayout listBox;

    /** XDF list tab: {@link #TAB_MAPS}, {@link #TAB_SETTINGS} or {@link #TAB_FLAGS}. */
    public String selectedKey = TAB_MAPS;
    /** Category filter of the XDF list; null shows every category. */
    public String selectedCategory;
    /** The map whose editor is open; its row is highlighted until the editor closes. */
    public Object pendingSelection;
    /** Scroll position to go back to after the map editor closes; -1 for none. */
    public int scrollTarget = -1;
    /** Scroll position when a tab was picked; -1 when there was no ScrollView. */
    public int savedScrollY = -1;
    /** True while an XDF is read from a Uri (picked, or remembered from last time). */
    public boolean loading;
    /** Asset name of the built-in XDF being loaded now; null when none is loading. */
    public String pendingName;
    /** Why the last built-in XDF load failed; null after a success or a retry. */
    public String errorText;
    /** The tune the last built-in XDF load was started for; cleared once it is applied. */
    public Object pending;
    /** A tune that waits for its built-in XDF while another load is running. */
    public Object pendingLoad;
    /** (tune, XDF) pair the "Your tune" summary is being worked out for. */
    public d.Pair pendingPair;
    /** The last summary shown; null when it must be worked out again. */
    public TuneSummary summary;
    /** M3 image and XDF the user confirmed as matching (editing allowed despite the check). */
    public MssImage image;
    public XdfFile xdf;
    /** The MS45 software notice was closed for this tune. */
    public boolean noticeDismissed;

    public FileLoader(MainActivity activity) {
        this.activity = activity;
        this.viewFactory = activity.getUi();
        this.ui = this.viewFactory;
        ViewFactory f = this.viewFactory;
        this.root = new ScrollView(activity);
        this.content = f.column(16, 12);
        this.root.addView(this.content);

        this.titleText = f.label("", 14.0f, ThemeColors.textSecondary, false);
        this.content.addView(this.titleText);
        this.noticeBox = f.column(0, 0);
        this.content.addView(this.noticeBox, f.marginParams(8));
        this.summaryText = f.label("", 13.5f, ThemeColors.textPrimary, false);
        this.summaryText.setVisibility(View.GONE);
        this.content.addView(this.summaryText, f.marginParams(8));

        this.actionRow = f.row();
        this.actionRow.addView(f.button("💾  Save", ThemeColors.accentBlue, new TuneRefresher(this, 7)), f.weighted(1.0f, 6));
        this.actionRow.addView(f.button("Share", ThemeColors.accentBlue, new TuneRefresher(this, 8)), f.weighted(1.0f, 0));
        this.content.addView(this.actionRow, f.marginParams(10));

        this.modules = new TuningModulesPanel(activity, new TuneRefresher(this, 9), new TuneRefresher(this, 10));
        this.content.addView(this.modules.root, f.marginParams(12));
        // "Engine & DME swaps" and "Optimize my tune" (Pro) sit on the Tune tab too.
        this.content.addView(new SwapsDialog(activity).content, f.marginParams(12));

        this.settingsBox = f.column(0, 0);
        this.content.addView(this.settingsBox, f.marginParams(12));

        LinearLayout box = f.column(0, 0);
        box.addView(f.createSectionHeader("Every map & setting"));
        TextView info = f.label("", 13.0f, ThemeColors.textSecondary, false);
        box.addView(info, f.marginParams(4));
        this.xdfButtons = f.column(0, 0);
        box.addView(this.xdfButtons, f.marginParams(6));
        this.tabRow = f.row();
        box.addView(this.tabRow, f.marginParams(8));
        this.categoryRow = f.row();
        box.addView(this.categoryRow, f.marginParams(4));
        this.searchField = f.createEditText("Search maps and settings", "", false);
        // Kind 3 of TextWatcherAdapter redraws the list on every edit.
        this.searchField.addTextChangedListener(new TextWatcherAdapter(3, this));
        box.addView(this.searchField, f.marginParams(6));
        this.listBox = f.column(0, 0);
        box.addView(this.listBox, f.marginParams(6));
        this.xdfBox = box;
        this.xdfInfo = info;
        this.content.addView(box, f.marginParams(16));
    }

    /** The view MainActivity shows for this page. */
    public View getView() {
        return this.root;
    }

    // ---- the open tune --------------------------------------------------------------------

    /** The MS45 read or file that is open, when nothing is connected. */
    public Ms45Tune getTune() {
        return this.activity.connection == null ? ReadReports.activeDme : null;
    }

    /** Same as {@link #getTune()}. */
    public Ms45Tune currentTune() {
        return getTune();
    }

    /** Same as {@link #getTune()}. */
    public Ms45Tune loadedTune() {
        return getTune();
    }

    /** Same as {@link #getTune()}. */
    public Ms45Tune currentMs45() {
        return getTune();
    }

    /** The MS41 image that is open, when no DME tune and no MS45 tune is. */
    public Ms41Ecu getMs41Image() {
        return this.activity.connection == null && getTune() == null ? ReadReports.currentRead : null;
    }

    /** Same as {@link #getMs41Image()}. */
    public Ms41Ecu currentImage() {
        return getMs41Image();
    }

    /** The M3 (MSS54) image that is open, when no other tune is. */
    public MssImage getM3Image() {
        return this.activity.connection == null && getTune() == null && getMs41Image() == null
                ? TuneUtil.loadedTune : null;
    }

    /** Same as {@link #getM3Image()}. */
    public MssImage currentMss54() {
        return getM3Image();
    }

    /** The open tune in the order DME tune, MS45, MS41, M3; null when none is open. */
    public DataSource currentSource() {
        TuneData2 tune = this.activity.connection;
        if (tune != null) {
            return tune;
        }
        Ms45Tune ms45 = getTune();
        if (ms45 != null) {
            return ms45;
        }
        Ms41Ecu ms41 = getMs41Image();
        if (ms41 != null) {
            return ms41;
        }
        return getM3Image();
    }

    /** What the page works on, for callbacks that ask for it: the open tune, or null. */
    public Object getState() {
        return currentSource();
    }

    /** Built-in XDF asset for a DME tune, e.g. "MS430069_64K"; null for unknown software. */
    public String xdfNameFor(TuneData2 tune) {
        Firmware firmware = tune.getFirmware();
        if (firmware == null || firmware == Firmware.UNKNOWN) {
            return null;
        }
        return firmware.name() + "_" + (tune.getPartialSize() / 1024) + "K";
    }

    /** Built-in XDF asset for whatever is open, with the same names UiUpdateTask kind 7 checks. */
    String builtInXdfName() {
        TuneData2 tune = this.activity.connection;
        if (tune != null) {
            return xdfNameFor(tune);
        }
        Ms45Tune ms45 = getTune();
        if (ms45 != null) {
            return ReadReports.variantLabel(ms45);
        }
        Ms41Ecu ms41 = getMs41Image();
        if (ms41 != null) {
            return ms41.xdfKey();
        }
        MssImage m3 = getM3Image();
        if (m3 != null) {
            String version = m3.getKnownId();
            return version == null ? null : "MSS54_" + version + "_" + (m3.fullRead ? "512K" : "32K");
        }
        return null;
    }

    /**
     * Why a DME tune is a bad read that must not be edited, from the marks its file name carries
     * (see ReadFailure); null for a good read or a tune that isn't the open one.
     */
    public String checkMismatch(TuneData2 tune) {
        String name = tune == this.activity.connection ? this.activity.tuneFileName : null;
        if (name == null) {
            return null;
        }
        if (name.contains("_INCOMPLETE")) {
            return "This read is INCOMPLETE: parts of it couldn't be read off the DME and are just FF. It can't be edited. Read the car again.";
        }
        if (name.contains("_BADREAD")) {
            return "This read is BAD: the DME gave different bytes for the same place. It can't be edited. Read the car again.";
        }
        return ReadFailure.describeBadRead(name);
    }

    /**
     * Why the open tune can't be changed now, or null: a bad read, or an M3 image with an XDF
     * that isn't its built-in one and that the user hasn't confirmed.
     */
    public String blockReason() {
        TuneData2 tune = this.activity.connection;
        if (tune != null) {
            return checkMismatch(tune);
        }
        Ms41Ecu ms41 = getMs41Image();
        if (ms41 != null) {
            return ReadReports.checksumProblem(ms41, ReadReports.currentName);
        }
        MssImage m3 = getM3Image();
        XdfFile loaded = this.activity.transport;
        if (m3 != null && loaded != null && !isBuiltInXdf() && !(this.image == m3 && this.xdf == loaded)) {
            return "The XDF that's loaded (" + this.activity.deviceName + ") isn't the one made for "
                    + m3.idText.trim() + ", so its maps may sit somewhere else in this tune. Confirm it matches under \"Every map & setting\" to edit.";
        }
        return null;
    }

    /** Same as {@link #blockReason()}. */
    public String lockMessage() {
        return blockReason();
    }

    public void showBlockedMessage() {
        String reason = blockReason();
        if (reason != null) {
            this.activity.showMessage("Can't change this tune", reason);
        }
    }

    /** Name of the XDF being loaded, or null; Kotlin reads it as loadedXdf. */
    public String getLoadedXdf() {
        return this.pendingName;
    }

    /** Kotlin reads it as xdfLoadError. */
    public String getXdfLoadError() {
        return this.errorText;
    }

    boolean isBuiltInXdf() {
        String name = builtInXdfName();
        return this.activity.getPrefs().getBoolean("xdfAuto", true) && name != null
                && name.equals(this.activity.deviceName);
    }

    // ---- redraws ---------------------------------------------------------------------------

    /** Redraws every section from the current tune and XDF. */
    public void render() {
        updateTitle();
        refreshNotice();
        buildSettings();
        refreshXdfUi();
        refreshSummary();
    }

    /** Same as {@link #render()}. */
    public void refreshPage() {
        render();
    }

    /** Same as {@link #render()}. */
    public void refreshView() {
        render();
    }

    /** Same as {@link #render()}. */
    public void refreshViews() {
        render();
    }

    /** Same as {@link #render()}; used after the map editor's confirmation of an XDF. */
    public void rebuild() {
        render();
    }

    /** The tune changed on disk or in memory (saved, a load-sensor switch): work everything out again. */
    public void refresh() {
        clearState();
        render();
    }

    /** Same as {@link #refresh()}; used after a save. */
    public void finish() {
        refresh();
    }

    /** The open tune was closed or the car disconnected. */
    public void reset() {
        clearState();
        clearSelection();
        this.pending = null;
        this.pendingLoad = null;
        this.noticeDismissed = false;
        this.image = null;
        this.xdf = null;
        render();
    }

    /** Forgets what was worked out from the tune's bytes, so it is worked out again. */
    public void clearState() {
        this.summary = null;
        this.pendingPair = null;
    }

    /** Forgets the category filter and the highlighted map (the XDF changed). */
    public void clearSelection() {
        this.selectedCategory = null;
        this.pendingSelection = null;
    }

    /** Back to the maps tab with an empty search. */
    public void resetSelection() {
        this.selectedKey = TAB_MAPS;
        if (this.searchField.getText().length() > 0) {
            this.searchField.setText("");
        }
    }

    /** Closes the MS45 software notice. */
    public void dismiss() {
        this.noticeDismissed = true;
        refreshNotice();
    }

    /** A setting was written from its slider: summary and modules follow the new bytes. */
    public void refreshPanel() {
        clearState();
        refreshSummary();
        this.modules.refresh();
    }

    /** A flag or switch was written: as refreshPanel, and the XDF list shows the new values. */
    public void onValueChanged() {
        refreshPanel();
        refreshSelection();
    }

    /** Redraws the flag rows (after a refused change put a switch back). */
    public void refreshFlags() {
        refreshSelection();
    }

    /** Redraws the tune's switches (after a refused change put one back). */
    public void refreshToggles() {
        buildSettings();
    }

    /** A new XDF was applied: summary and modules are worked out against it. */
    public void notifyLoaded() {
        clearState();
        refreshXdfUi();
        refreshSummary();
    }

    public void updateTitle() {
        TuneData2 tune = this.activity.connection;
        Ms45Tune ms45 = getTune();
        Ms41Ecu ms41 = getMs41Image();
        MssImage m3 = getM3Image();
        String text;
        if (tune != null) {
            text = tune.getDescription() + " · " + this.activity.tuneFileName;
        } else if (ms45 != null) {
            text = ms45.describe() + " · " + ReadReports.binFileName;
        } else if (ms41 != null) {
            text = ReadReports.describeRead(ms41);
        } else if (m3 != null) {
            text = "MSS54 " + m3.describe() + " · " + TuneUtil.defaultText;
        } else {
            text = "No tune open. Read your DME or open a .bin on the Read tab.";
        }
        this.titleText.setText(text);
    }

    /** Shows the MS45 notice when the tune's software is older than the one the maps follow. */
    void refreshNotice() {
        this.noticeBox.removeAllViews();
        Ms45Tune ms45 = getTune();
        if (ms45 == null || this.noticeDismissed || ms45.variant == Ms45Variant.UNKNOWN) {
            return;
        }
        String target = ms45.variant.getSupportedVersion();
        if (target.length() == 0 || ms45.softwareId.contains(target)) {
            return;
        }
        ViewFactory f = this.viewFactory;
        this.noticeBox.addView(f.label("Your " + ms45.variant.getLabel() + " runs " + ms45.softwareId.trim()
                + "; the maps follow " + target + ".", 13.5f, ThemeColors.cautionAmber, true));
        TextFitLinearLayout row = f.row();
        row.addView(f.button("Update to " + target, ThemeColors.accentBlue, new TuneRefresher(this, 0)), f.weighted(1.0f, 6));
        row.addView(f.button("Not now", ThemeColors.textSecondary, new TuneRefresher(this, 4)), f.weighted(1.0f, 0));
        this.noticeBox.addView(row, f.marginParams(6));
    }

    // ---- "Your tune" summary ---------------------------------------------------------------

    /**
     * Shows the last summary, or works it out on a background thread (UiUpdateTask kind 8, whose
     * result comes back through UiTask kind 24 only while pendingPair still matches).
     */
    public void refreshSummary() {
        DataSource source = currentSource();
        XdfFile loaded = this.activity.transport;
        if (source == null || loaded == null) {
            this.pendingPair = null;
            this.summaryText.setVisibility(View.GONE);
            return;
        }
        d.Pair pair = new d.Pair(source, loaded);
        if (this.summary != null && pair.equals(this.pendingPair)) {
            showSummary(this.summary, null);
            return;
        }
        if (pair.equals(this.pendingPair)) {
            return;
        }
        this.pendingPair = pair;
        this.summary = null;
        this.summaryText.setVisibility(View.GONE);
        new Thread(new UiUpdateTask(source, loaded, this, pair, 8), "tune-summary").start();
    }

    /** Shows a summary, or error when it couldn't be worked out. */
    public void showSummary(TuneSummary tuneSummary, String error) {
        String text;
        if (tuneSummary != null) {
            String detail = tuneSummary.detail;
            text = "Your tune: " + tuneSummary.describe() + (detail != null ? " (" + detail + ")" : "");
        } else if (error != null) {
            text = "Couldn't compare with stock: " + error;
        } else {
            this.summaryText.setVisibility(View.GONE);
            return;
        }
        this.summaryText.setText(text);
        this.summaryText.setVisibility(View.VISIBLE);
    }

    // ---- settings and switches of the tune --------------------------------------------------

    /** Sliders for the tune's limits and switches for its presets (DME tunes only), by engine. */
    void buildSettings() {
        this.settings.reload();
        this.settings.redraw();
    }

    /** A switch is on when every one of its bytes holds the mod's value. */
    static boolean isOn(TuneData2 tune, Toggle toggle) {
        if (toggle.edits.isEmpty()) {
            return false;
        }
        for (Object item : toggle.edits) {
            com.zalrelia.core.ByteEdit edit = (com.zalrelia.core.ByteEdit) item;
            if (tune.readByte(edit.offset) != edit.onValue) {
                return false;
            }
        }
        return true;
    }

    /** One slider: title, value and a SeekBar in steps of param.step from param.min. */
    void addParamRow(TuneParam param, TuneData2 tune) {
        ViewFactory f = this.viewFactory;
        TextFitLinearLayout row = f.row();
        row.addView(f.label(param.title, 14.0f, ThemeColors.textPrimary, true));
        TextView value = f.label("", 14.0f, ThemeColors.accentBlue, true);
        row.addView(value);
        this.settingsBox.addView(row, f.marginParams(8));
        SeekBar bar = new SeekBar(this.activity);
        bar.setMax((int) Math.round((param.max - param.min) / param.step));
        q.j_2 busy = new q.j_2();
        q.j_2 tracking = new q.j_2();
        q.m_2 saved = new q.m_2();
        double current = param.readValue(tune);
        saved.a = progressOf(param, current);
        bar.setProgress(saved.a);
        showValue(value, param, current);
        // The delayed apply is skipped while dragging (tracking) or while a warning is open (busy).
        SeekProgressRunnable delayed = new SeekProgressRunnable(tracking, busy, bar, saved, this, param, tune, value);
        bar.setOnSeekBarChangeListener(new SliderChangeListener(busy, tracking, delayed, param, value, saved, this, tune, bar));
        this.settingsBox.addView(bar);
    }

    static int progressOf(TuneParam param, double value) {
        int max = (int) Math.round((param.max - param.min) / param.step);
        int progress = (int) Math.round((value - param.min) / param.step);
        return Math.max(0, Math.min(max, progress));
    }

    /** Value text of a setting: whole numbers for steps of 1 or more, else one decimal. */
    static String formatParam(TuneParam param, double value) {
        String number = param.step >= 1.0 ? String.valueOf(Math.round(value))
                : String.format(Locale.US, "%.1f", value);
        return param.unit == null || param.unit.isEmpty() ? number : number + " " + param.unit;
    }

    public static void showValue(TextView label, TuneParam param, double value) {
        label.setText(formatParam(param, value));
    }

    /** Same as {@link #showValue}. */
    public static void showParamValue(TextView label, TuneParam param, double value) {
        showValue(label, param, value);
    }

    /** Same as {@link #showValue}. */
    public static void updateLabel(TextView label, TuneParam param, double value) {
        showValue(label, param, value);
    }

    /** Same as {@link #commitValue}; run by the delayed apply of a slider. */
    public static void applyProgress(q.j_2 busy, q.m_2 saved, FileLoader loader, TuneParam param,
                                     TuneData2 tune, SeekBar bar, TextView label, int progress) {
        commitValue(busy, saved, loader, param, tune, bar, label, progress);
    }

    /**
     * Writes the slider's value into the tune. Nothing happens while busy (a warning is open).
     * A blocked tune puts the slider back. Raising a setting that has a warning asks first; Cancel
     * puts the slider back to saved (DialogClickHandler4 kind 2).
     */
    public static void commitValue(q.j_2 busy, q.m_2 saved, FileLoader loader, TuneParam param,
                                   TuneData2 tune, SeekBar bar, TextView label, int progress) {
        if (busy.a) {
            return;
        }
        double value = Math.min(param.min + progress * param.step, param.max);
        if (loader.blockReason() != null) {
            bar.setProgress(saved.a);
            showValue(label, param, param.readValue(tune));
            loader.showBlockedMessage();
            return;
        }
        if (param.warning != null && value > param.readValue(tune)) {
            busy.a = true;
            new AlertDialog.Builder(loader.activity).setTitle("Heads up").setMessage(param.warning)
                    .setPositiveButton("Set " + formatParam(param, value), (dialog, which) -> {
                        busy.a = false;
                        writeParam(loader, param, tune, value);
                        saved.a = progress;
                        showValue(label, param, param.readValue(tune));
                    })
                    .setNegativeButton("Cancel", new DialogClickHandler4(busy, bar, saved, param, tune, label, 2))
                    .setCancelable(false).show();
            return;
        }
        writeParam(loader, param, tune, value);
        saved.a = progress;
        showValue(label, param, param.readValue(tune));
    }

    /** Same conversion as TuneSetClickListener: clamp, toRaw, one byte at every offset. */
    static void writeParam(FileLoader loader, TuneParam param, TuneData2 tune, double value) {
        double clamped = Math.max(param.min, Math.min(param.max, value));
        int raw = ((Number) param.toRaw.invoke(Double.valueOf(clamped))).intValue();
        raw = Math.max(0, Math.min(255, raw));
        for (Object offset : param.offsets) {
            tune.writeByte(((Number) offset).intValue(), raw);
        }
        loader.activity.logMessage(param.title + " set to " + formatParam(param, param.readValue(tune)));
        loader.refreshPanel();
    }

    // ---- XDF: loading -----------------------------------------------------------------------

    /** Back to the built-in XDF: forget the picked one and load the one made for this tune. */
    public void reload() {
        this.activity.getPrefs().edit().putBoolean("xdfAuto", true).remove("xdfUri").apply();
        this.activity.transport = null;
        this.activity.deviceName = null;
        this.errorText = null;
        this.pending = null;
        this.pendingName = null;
        clearState();
        clearSelection();
        refreshXdfUi();
        refreshSummary();
    }

    /**
     * Starts what the open tune needs: the built-in XDF (UiTask kind 22 on a thread) while
     * xdfAuto is on, else the XDF remembered from last time (AsyncJob mode 3).
     */
    void loadXdfIfNeeded() {
        DataSource source = currentSource();
        if (source == null) {
            return;
        }
        if (!this.activity.getPrefs().getBoolean("xdfAuto", true)) {
            String saved = this.activity.getPrefs().getString("xdfUri", null);
            if (saved != null && this.activity.transport == null && !this.loading) {
                this.loading = true;
                new Thread(new AsyncJob(this, Uri.parse(saved), false, true, 3), "xdf-saved").start();
            }
            return;
        }
        String name = builtInXdfName();
        if (name == null) {
            // Software with no built-in XDF: the one of the tune before doesn't fit this one.
            this.activity.transport = null;
            this.activity.deviceName = null;
            return;
        }
        if (name.equals(this.pendingName)
                || (this.activity.transport != null && name.equals(this.activity.deviceName))) {
            return;
        }
        if (this.pendingName != null) {
            this.pendingLoad = source;
            return;
        }
        // A failed load is not retried on its own; "Back to built-in" clears errorText.
        if (this.errorText != null && this.pending == source) {
            return;
        }
        this.pendingLoad = null;
        this.pendingName = name;
        this.errorText = null;
        this.pending = source;
        new Thread(new UiTask(this, name, name, 22), "xdf-auto").start();
    }

    /** Picks the XDF status text from the load state. */
    public void updateXdfLabel() {
        XdfFile loaded = this.activity.transport;
        if (this.loading) {
            ViewFactory.setStatus(this.xdfInfo, "Reading the XDF…", Tone.BUSY);
        } else if (this.errorText != null) {
            ViewFactory.setStatus(this.xdfInfo, "Couldn't load the maps (" + this.errorText + "). Tap \"Back to built-in\" to retry.", Tone.BAD);
        } else if (this.pendingName != null) {
            ViewFactory.setStatus(this.xdfInfo, "Loading the maps for your software…", Tone.BUSY);
        } else if (loaded != null) {
            ViewFactory.setStatus(this.xdfInfo, this.activity.deviceName + ": " + loaded.tables.size() + " maps, "
                    + loaded.constants.size() + " settings, " + loaded.flags.size() + " flags", Tone.OK);
        } else if (currentSource() == null) {
            ViewFactory.setStatus(this.xdfInfo, "Open a tune to see its maps.", Tone.QUIET);
        } else {
            ViewFactory.setStatus(this.xdfInfo, "No maps for this software yet. Load an XDF for it.", Tone.WARN);
        }
    }

    /**
     * Status, buttons and list of "Every map &amp; setting", and the modules panel, which shows the
     * load's state too; starts a load the tune needs.
     */
    public void refreshXdfUi() {
        loadXdfIfNeeded();
        updateXdfLabel();
        ViewFactory f = this.viewFactory;
        this.xdfButtons.removeAllViews();
        TextFitLinearLayout row = f.row();
        row.addView(f.button("Load an XDF…", ThemeColors.accentBlue, new TuneRefresher(this, 3)), f.weighted(1.0f, 6));
        if (!this.activity.getPrefs().getBoolean("xdfAuto", true) || this.errorText != null) {
            row.addView(f.button("Back to built-in", ThemeColors.accentBlue, new TuneRefresher(this, 6)), f.weighted(1.0f, 6));
        }
        if (getTune() != null) {
            row.addView(f.button("MS45V items", ThemeColors.accentBlue, new TuneRefresher(this, 5)), f.weighted(1.0f, 6));
        }
        this.xdfButtons.addView(row);
        XdfFile loaded = this.activity.transport;
        DataSource source = currentSource();
        MssImage m3 = getM3Image();
        if (m3 != null && loaded != null && blockReason() != null) {
            this.xdfButtons.addView(f.button("This XDF matches my tune", ThemeColors.cautionAmber, () -> {
                confirmXdf(m3);
                return Unit.INSTANCE;
            }), f.marginParams(6));
        }
        if (loaded != null && source != null) {
            ArrayList<d.b_2> common = new ArrayList<>();
            for (GridModel table : loaded.tables) {
                if (table.title.startsWith("ip_map_ve_")) {
                    common.add(new d.b_2(table.description.isEmpty() ? table.title : table.description, table));
                }
            }
            if (!common.isEmpty()) {
                View button = f.button("Common maps", ThemeColors.accentBlue, () -> Unit.INSTANCE);
                button.setOnClickListener(new DialogClickListener(this, common, source, 7));
                this.xdfButtons.addView(button, f.marginParams(6));
            }
        }
        refreshSelection();
        this.modules.refresh();
    }

    /** Asks before allowing edits of an M3 image with an XDF that isn't its built-in one. */
    void confirmXdf(MssImage m3) {
        new AlertDialog.Builder(this.activity).setTitle("Edit with this XDF?")
                .setMessage("Only say yes when " + this.activity.deviceName + " was made for " + m3.idText.trim()
                        + ". A wrong XDF writes into the wrong places of the tune.")
                .setPositiveButton("It matches", new DialogActionListener2(this, m3, 13))
                .setNegativeButton("Cancel", null).show();
    }

    // ---- XDF: the list ----------------------------------------------------------------------

    /** Redraws tabs, category chips and rows of the XDF list. */
    public void refreshSelection() {
        ViewFactory f = this.viewFactory;
        this.tabRow.removeAllViews();
        this.categoryRow.removeAllViews();
        this.listBox.removeAllViews();
        XdfFile loaded = this.activity.transport;
        DataSource source = currentSource();
        if (loaded == null || source == null) {
            this.searchField.setVisibility(View.GONE);
            return;
        }
        this.searchField.setVisibility(View.VISIBLE);
        addTab(TAB_MAPS, "Maps (" + loaded.tables.size() + ")");
        addTab(TAB_SETTINGS, "Settings (" + loaded.constants.size() + ")");
        addTab(TAB_FLAGS, "Flags (" + loaded.flags.size() + ")");

        List<?> items = TAB_SETTINGS.equals(this.selectedKey) ? loaded.constants
                : TAB_FLAGS.equals(this.selectedKey) ? loaded.flags : loaded.tables;
        LinkedHashSet<String> categories = new LinkedHashSet<>();
        for (Object item : items) {
            for (Object category : categoriesOf(item)) {
                categories.add(String.valueOf(category));
            }
        }
        for (String category : categories) {
            boolean on = category.equals(this.selectedCategory);
            this.categoryRow.addView(f.chip(category, on, ThemeColors.accentBlue, 0.0f, () -> {
                this.selectedCategory = on ? null : category;
                refreshSelection();
                return Unit.INSTANCE;
            }));
        }

        String search = this.searchField.getText().toString().trim().toLowerCase(Locale.ROOT);
        int shown = 0;
        int matching = 0;
        for (Object item : items) {
            if (this.selectedCategory != null && !containsCategory(item, this.selectedCategory)) {
                continue;
            }
            String title = titleOf(item);
            String name = nameOf(item);
            if (!search.isEmpty() && !title.toLowerCase(Locale.ROOT).contains(search)
                    && !name.toLowerCase(Locale.ROOT).contains(search)) {
                continue;
            }
            matching++;
            if (shown < MAX_ROWS) {
                this.listBox.addView(buildRow(item, source), f.marginParams(4));
                shown++;
            }
        }
        if (matching > shown) {
            this.listBox.addView(f.label((matching - shown) + " more: search to narrow the list.", 12.5f,
                    ThemeColors.textSecondary, false), f.marginParams(6));
        } else if (matching == 0) {
            this.listBox.addView(f.label("Nothing matches.", 12.5f, ThemeColors.textSecondary, false), f.marginParams(6));
        }
    }

    /** One tab chip; MultiActionClickListener kind 7 selects it and scrolls back to the list. */
    void addTab(String key, String label) {
        MultiActionClickListener pick = new MultiActionClickListener(this, key, 7);
        this.tabRow.addView(this.viewFactory.chip(label, key.equals(this.selectedKey), ThemeColors.accentBlue, 1.0f, () -> {
            pick.onClick(this.tabRow);
            return Unit.INSTANCE;
        }));
    }

    static List<?> categoriesOf(Object item) {
        if (item instanceof GridModel) {
            return ((GridModel) item).categories;
        }
        if (item instanceof XdfConstant) {
            return ((XdfConstant) item).categories;
        }
        return new ArrayList<>();
    }

    static boolean containsCategory(Object item, String category) {
        for (Object c : categoriesOf(item)) {
            if (category.equals(String.valueOf(c))) {
                return true;
            }
        }
        return false;
    }

    static String titleOf(Object item) {
        if (item instanceof GridModel) {
            return ((GridModel) item).title;
        }
        if (item instanceof XdfConstant) {
            return ((XdfConstant) item).title;
        }
        return ((XdfFlag) item).title;
    }

    /** The readable name where the XDF has one, else the title. */
    static String nameOf(Object item) {
        String name = null;
        if (item instanceof GridModel) {
            name = ((GridModel) item).description;
        } else if (item instanceof XdfConstant) {
            name = ((XdfConstant) item).description;
        }
        return name == null || name.isEmpty() ? titleOf(item) : name;
    }

    View buildRow(Object item, DataSource source) {
        ViewFactory f = this.viewFactory;
        if (item instanceof XdfFlag) {
            XdfFlag flag = (XdfFlag) item;
            Switch sw = f.createSwitch(ThemeColors.accentBlue, flag.title, Boolean.TRUE.equals(flag.read(source)));
            sw.setOnCheckedChangeListener(new CheckedChangeHandler(this, flag, source, 1));
            return sw;
        }
        LinearLayout row = f.column(8, 6);
        row.addView(f.label(nameOf(item), 14.5f, ThemeColors.textPrimary, true));
        if (item instanceof GridModel) {
            GridModel map = (GridModel) item;
            row.addView(f.label(map.title + " · " + map.columnCount() + "×" + map.rowCount(), 11.5f,
                    ThemeColors.textSecondary, false));
            if (map == this.pendingSelection) {
                row.setBackgroundColor(ThemeColors.surfaceRaised);
            }
            row.setOnClickListener(v -> openMap(source, map));
        } else {
            XdfConstant constant = (XdfConstant) item;
            Double value = constant.evaluate(source);
            row.addView(f.label(constant.title + " · " + formatConstant(constant, value), 11.5f,
                    ThemeColors.textSecondary, false));
            row.setOnClickListener(v -> editConstant(source, constant));
        }
        return row;
    }

    static String formatConstant(XdfConstant constant, Double value) {
        if (value == null) {
            return "not in this tune";
        }
        String number = String.format(Locale.US, "%." + Math.max(0, Math.min(constant.decimals, 8)) + "f", value);
        return constant.units == null || constant.units.isEmpty() ? number : number + " " + constant.units;
    }

    /** Asks for a new value of an XDF setting and writes it (within its min / max). */
    void editConstant(DataSource source, XdfConstant constant) {
        if (blockReason() != null) {
            showBlockedMessage();
            return;
        }
        Double current = constant.evaluate(source);
        EditText input = this.viewFactory.createEditText(nameOf(constant),
                current == null ? "" : formatConstant(constant, current).split(" ")[0], false);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        new AlertDialog.Builder(this.activity).setTitle(nameOf(constant)).setView(input)
                .setPositiveButton("Set", (dialog, which) -> {
                    double value;
                    try {
                        value = Double.parseDouble(input.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        this.activity.showMessage("Not a number", "Type a number such as 12.5.");
                        return;
                    }
                    if ((constant.min != null && value < constant.min) || (constant.max != null && value > constant.max)) {
                        this.activity.showMessage("Out of range", nameOf(constant) + " goes from " + constant.min + " to " + constant.max + ".");
                        return;
                    }
                    if (constant.setValue(source, value)) {
                        this.activity.logMessage(nameOf(constant) + " set to " + formatConstant(constant, constant.evaluate(source)));
                        onValueChanged();
                    } else {
                        this.activity.showMessage("Can't set that", nameOf(constant) + " isn't stored in this tune.");
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    /**
     * Opens a map in the editor. The row stays highlighted and the scroll position is kept until
     * the editor closes (TuneRefresher kind 11 redraws and scrolls back).
     */
    public void openMap(DataSource source, GridModel map) {
        this.pendingSelection = map;
        this.scrollTarget = this.root.getScrollY();
        // Mask 24: label (bit 3) and back record (bit 4) take their defaults.
        new MapEditor(this.activity, map, source, null, null, new TuneRefresher(this, 11), 24).show();
    }
}
