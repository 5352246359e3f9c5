/*
 * Builds one scrolling card screen for picking a cable or Wi-Fi link, connecting to the engine
 * computer, reading its tune, opening a .bin from the phone, and taking the 430069 software update
 * with an optional carry-over of the old tune. Loaded data lives in shared slots:
 * activity.connection, ReadReports for MS41 and MS45, and TuneUtil for MSS54. Each open method
 * clears the other slots before filling its own, and the display methods check those slots in a
 * fixed order. refreshState rebuilds the link row, cluster, file line and read-button labels from
 * that state. Buttons and dialog choices go to small task and listener objects that hold this page
 * and a number, and the public methods here give them the dialogs, status text and cleanup steps.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tasks.DmeInfo;
import app.tasks.FlashHelpers;
import app.tasks.PaddedScrollView;
import app.tasks.StorageManager;
import app.tasks.UiActionTask;
import app.tasks.ValueTask;

import com.zalrelia.LogService;
import com.zalrelia.MainActivity;
import com.zalrelia.core.DataBlock;
import com.zalrelia.core.DmeDetector;
import com.zalrelia.core.DmeRegistry;
import com.zalrelia.core.DmeSupport$Level;
import com.zalrelia.core.EcuProfile;
import com.zalrelia.core.Firmware;
import com.zalrelia.core.FlashProfile;
import com.zalrelia.core.Dme;
import com.zalrelia.core.GroupKept;
import com.zalrelia.core.KnownStockTunes;
import com.zalrelia.core.MapResult;
import com.zalrelia.core.Ms41;
import com.zalrelia.core.Ms41Identity;
import com.zalrelia.core.Ms41Ecu;
import com.zalrelia.core.Ms41Support;
import com.zalrelia.core.Ms42TuneFile;
import com.zalrelia.core.Ms45Ident;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.NamedStamp;
import com.zalrelia.core.SoftwareInfo;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneItem;
import com.zalrelia.core.TunePort;
import com.zalrelia.core.TuneReport;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.ClusterDisplay;
import com.zalrelia.ui.ClusterStatusView;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;
import com.zalrelia.ui.Tone;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConnectTunePage {
    public final MainActivity activity;
    public final ViewFactory ui;
    public final PaddedScrollView scroller;
    public final ClusterStatusView cluster;
    public final TextFitLinearLayout linkRow;
    public final EditText addressField;
    public final TextView thorNote;
    public final LinearLayout updatePanel;
    public final TextView updateText;
    public final GrowButton readTuneButton;
    public final GrowButton readFullButton;
    /**
     * Holds the two read buttons, "Tune only" and "Full read", so that finishRead can turn both
     * back on in a single loop.
     */
    public final List readButtons;
    public final ProgressBar readProgress;
    public final TextView readStatus;
    public final TextView fileText;
    public final GrowButton infoButton;
    /**
     * Callback object built last in the constructor with this page and number 0; nothing else in
     * this file reads it.
     */
    public final DmeConnectCallback refreshTask;
    public boolean busy;
    /**
     * Wake lock kept through a read; finishRead releases it and sets this field back to null.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Last MS41 program-ID result, written by classifyMs41; updateButtonLabels checks it for
     * MISMATCH to word the status text for an MS41 that didn't confirm.
     */
    public Ms41.Descriptor ms41State;
    public DataBlock selectedCal;
    /** Set when the car for a 430069 update was picked with "carry the tune over" (beta). */
    public boolean carryTuneOver;
    /**
     * Cache for getStockCals; it stays null until the first call and then holds the list for the
     * page's lifetime, even when the list is empty.
     */
    public ArrayList stockCals;

    /**
     * Lays out four sections in order (Connect, DME tools, read from the car, open a .bin) inside
     * one card column and stores the views that later methods update. Every button gets an
     * ActionTask2 holding this page and its own number from 0 to 11: 0 and 1 go to the link
     * toggles, 2 to 11 to the buttons below.
     */
    public ConnectTunePage(MainActivity activity) {
        this.activity = activity;
        ui = activity.getUi();
        LinearLayout col = ui.column(0, 0);
        scroller = activity.wrapInCard(col, 760);
        ClusterStatusView clu = new ClusterStatusView(activity);
        cluster = clu;
        // The cluster gets a 14 dp margin, with side margins cut to 2 dp so it almost fills the
        // card's width.
        LinearLayout.LayoutParams clp = ui.marginParams(14);
        clp.leftMargin = ui.dp(2);
        clp.rightMargin = ui.dp(2);
        col.addView(cluster, clp);
        ViewGroup connect = ui.section(col, "Connect", ThemeColors.accentBlue, "Plug the K+DCAN cable into the OBD port (switch on K-line), ignition ON, engine OFF.");
        TextFitLinearLayout lr = ui.row();
        lr.setPadding(0, ui.dp(10), 0, 0);
        linkRow = lr;
        connect.addView(lr);
        // Fills the address field with the address saved by saveBenchAddress under "benchAddr",
        // falling back to an empty field when the stored value is null.
        String at = activity.getPrefs().getString("benchAddr", "");
        EditText af = ui.input("Adapter address (blank = TuneForge adapter)", at == null ? "" : at, false);
        addressField = af;
        connect.addView(af);
        TextView tn = ViewFactory.text(ui, "Join the adapter's Wi-Fi in Android settings first (TuneForge adapter: TuneForge-XXXX, password ADAPTER_PASSWORD; ignore \"no internet\"). Leave the address blank for a TuneForge adapter. Other adapters (Thor etc.) are untested: if one won't connect, run Probe a Wi-Fi adapter below and send Robin the report with the \uD83D\uDC1B button.", 12.5f, ThemeColors.cautionAmber, 8);
        thorNote = tn;
        connect.addView(tn);
        TextView cs = ViewFactory.text(ui, "", 14.0f, ThemeColors.textSecondary, 8);
        // Visibility 8 is View.GONE, so this status line takes no space until something makes it
        // visible.
        cs.setVisibility(8);
        connect.addView(cs);
        connect.addView(ui.button("Connect & identify DME", ThemeColors.accentBlue, 52, new ActionTask2(this, 2)));
        LinearLayout up = ui.column(0, 0);
        // The update panel starts hidden; only updateUpdateNotice shows it, and only for an MS43
        // whose software isn't 430069.
        up.setVisibility(8);
        updatePanel = up;
        TextView ut = ViewFactory.text(ui, "", 12.5f, ThemeColors.cautionAmber, 8);
        updateText = ut;
        ViewGroup ugp = updatePanel;
        // The update button is added to the panel before its text, so the button sits above the
        // explanation that updateUpdateNotice writes into it.
        View updateButton = ui.button("⬆  Update to 430069 now", ThemeColors.okGreen, 52, new ActionTask2(this, 3));
        updateButton.setLayoutParams(ui.marginParams(8));
        ugp.addView(updateButton);
        ViewGroup upg = updatePanel;
        upg.addView(ut);
        connect.addView(updatePanel);
        View suppBtn = ui.outlineButton("📋  Supported DMEs", ThemeColors.accentBlue, new ActionTask2(this, 4));
        suppBtn.setLayoutParams(ui.marginParams(8));
        connect.addView(suppBtn);
        View probeBtn = ui.outlineButton("📡  Probe a Wi-Fi adapter (Thor etc.)", ThemeColors.cautionAmber, new ActionTask2(this, 5));
        probeBtn.setLayoutParams(ui.marginParams(8));
        connect.addView(probeBtn);
        // This must run after addressField and thorNote are set, because rebuildLinkRow changes
        // their visibility to match the selected link.
        rebuildLinkRow();
        ViewGroup tools = ui.section(col, "DME tools", ThemeColors.alertRed, "Fault codes with freeze frame and live data.");
        View ra = ui.button("Read codes", ThemeColors.alertRed, 50, new ActionTask2(this, 6));
        LinearLayout.LayoutParams rap = ui.marginParams(10);
        // The read-codes button uses its own margin params, so their height is set to 50 dp by
        // hand.
        rap.height = ui.dp(50);
        ra.setLayoutParams(rap);
        tools.addView(ra);
        ViewGroup rcar = ui.section(col, "Read the tune off the car", ThemeColors.gaugeTrack, "Makes a backup of what's on the DME right now. MS41 / MS42 / MS43 / MS45 reads load into the Tune step; M3 (MSS54) reads are shown, read only.");
        TextFitLinearLayout rr = ui.row();
        rr.setPadding(0, ui.dp(14), 0, 0);
        GrowButton tune = ui.button("Tune only", ThemeColors.gaugeTrack, 52, new ActionTask2(this, 7));
        // Both read buttons get weight 1, so they share the row evenly; only the first has the 6
        // dp gap to its right.
        LinearLayout.LayoutParams tu = ui.weightParams(1.0f, 6);
        tu.height = ui.dp(52);
        tune.setLayoutParams(tu);
        GrowButton comp = ui.button("Full read", ThemeColors.gaugeTrack, 52, new ActionTask2(this, 8));
        LinearLayout.LayoutParams co = ui.weightParams(1.0f, 0);
        co.height = ui.dp(52);
        comp.setLayoutParams(co);
        rr.addView(tune);
        rr.addView(comp);
        rcar.addView(rr);
        // The order of this list doesn't matter, because finishRead treats both buttons the same
        // way.
        readButtons = e.o.n0(new GrowButton[] {tune, comp});
        readTuneButton = tune;
        readFullButton = comp;
        ProgressBar prog = ui.progress(ThemeColors.accentBlue);
        // The progress bar stays hidden until a read shows it, and finishRead hides it again.
        prog.setVisibility(8);
        readProgress = prog;
        rcar.addView(prog);
        // This starting text matches the fallback branch of updateButtonLabels, so the line reads
        // the same before and after the first refresh.
        TextView rst = ViewFactory.text(ui, "Connect first to see the sizes for your DME (MS41 24K, MS42 / M3 32K, MS43 64K, MS45 116K tune; 256K to 1 MB full).", 13.0f, ThemeColors.textSecondary, 8);
        readStatus = rst;
        rcar.addView(rst);
        ViewGroup load = ui.section(col, "…or open a .bin", ThemeColors.primaryOrange, "Your saved tunes and backups, or any MS41 / MS42 / MS43 / MS45 / M3 (MSS54) .bin on the phone (Downloads, Google Drive saves, MS4x reads…). M3 files open read only.");
        TextView ft = ViewFactory.text(ui, "No tune loaded.", 14.0f, ThemeColors.textSecondary, 8);
        fileText = ft;
        load.addView(ft);
        load.addView(ui.button("Open .bin file", ThemeColors.primaryOrange, 52, new ActionTask2(this, 9)));
        GrowButton ibtn = ui.outlineButton("Vehicle info", ThemeColors.accentBlue, new ActionTask2(this, 10));
        infoButton = ibtn;
        load.addView(ibtn);
        // Vehicle info starts enabled only when a TuneData2 tune is already loaded; the show
        // methods for the other formats turn it off.
        ViewFactory.setActive(infoButton, activity.connection != null);
        load.addView(ui.outlineButton("Share this tune", ThemeColors.accentBlue, new ActionTask2(this, 11)));
        this.refreshTask = new DmeConnectCallback(this, 0);
    }

    /**
     * Builds the 430069 program image from the car's calibration bytes, the bundled program asset,
     * the stock calibration and an optional MapResult. If building throws, the method only logs
     * and shows a warning, so nothing goes further. On success it saves a copy next to the Backups
     * folder, logs what was carried, and passes the image to confirmReplaceTune together with a
     * UiActionTask that holds the image, file name, calibration name and MapResult.
     */
    public final void startUpdate(byte[] calBytes, DataBlock calData, MapResult migrate) {
        MainActivity mainActivity = this.activity;
        TuneData2 updated;
        try {
            updated = FlashHelpers.buildUpdate(calBytes, mainActivity.readAsset("ms43update/430069_program.bin"), calData.bytes, migrate);
        } catch (Exception e) {
            StringBuilder rs = new StringBuilder("430069 update: build failed: ");
            String message = e.getMessage();
            rs.append(message);
            mainActivity.logMessage(rs.toString());
            TextView textView = this.readStatus;
            StringBuilder rs2 = new StringBuilder("Update stopped, nothing was written: ");
            String message2 = e.getMessage();
            if (message2 == null) {
                message2 = "unknown problem";
            }
            rs2.append(message2);
            String r0 = rs2.toString();
            ViewFactory.setStatus(textView, r0, Tone.WARN);
            return;
        }
        // The calibration name comes from the version string of the car's own calibration bytes
        // and is used in both the saved file name and the log.
        String v43 = new TuneData2(calBytes).getVersion();
        String date = w.g_2.Q(v43, "ca");
        String name = w.g_2.R(date, ".DAT");
        StringBuilder rn = new StringBuilder("430069 update from ");
        rn.append(name);
        // A non-null migrate means the user chose to keep their tune, so the file name gets " +
        // your tune".
        rn.append(migrate != null ? " + your tune" : "");
        rn.append(".bin");
        String sb = rn.toString();
        File out = null;
        // The copy goes into the parent of the Backups directory, with a name made unique so older
        // update images are kept. If saving fails, out stays null and the update still goes on;
        // only the saved path is missing from the log.
        try {
            File dir = StorageManager.getBackupsDir();
            File target = StorageManager.uniqueFile(new File(dir.getParentFile(), sb));
            n.m_2.s0(target, updated.data);
            out = target;
        } catch (Exception ignored) {
        }
        String km = calData.key;
        // Example: a MapResult with 12 carried tables adds ", 12 tune tables carried over"; with
        // no MapResult the text is empty.
        String migrateCount = migrate != null ? ", " + migrate.carried().size() + " tune tables carried over" : "";
        String fileMsg = out != null ? ", saved " + out.getAbsolutePath() : "";
        StringBuilder log = new StringBuilder("430069 update image built from ");
        log.append(name);
        log.append(" for ");
        log.append(km);
        log.append(": car's boot sector (VIN / immobilizer data) carried over, checksums OK");
        log.append(migrateCount);
        log.append(fileMsg);
        mainActivity.logMessage(log.toString());
        // The UiActionTask (code 12) runs only if the user confirms replacing the tune loaded in
        // the app.
        UiActionTask onEntered = new UiActionTask(this, updated, sb, name, migrate, 12);
        mainActivity.confirmReplaceTune(new ValueTask(5), onEntered);
    }

    /**
     * Asks the user to confirm a chosen file as the car's untouched factory tune. The dialog shows
     * the match's name and formatted details, plus a verdict from the catalog's stock-tune check
     * when a catalog is given. "Use this file" passes everything on to DialogClickHandler4. "Pick
     * another" appears only when there is more than one candidate in tunes.
     */
    public final void showOriginalTuneDialog(byte[] orgData, DataBlock cd, byte[] cal, EcuProfile tune, ViewFactory catalog, List tunes, NamedStamp match) {
        // Printable part of the calibration ID in the first 8 bytes
        String label = new String(cal, 0, 8, w.a_2.e);
        // Keeps only characters from '!' to '~' (33 to 126), which drops spaces, control bytes and
        // anything above ASCII. Example: the 8 bytes "AB 12" followed by three zero bytes give the
        // ID "AB12".
        StringBuilder cleaned = new StringBuilder();
        for (int i = 0; i < label.length(); i++) {
            char ch = label.charAt(i);
            if ('!' <= ch && ch < 127) {
                cleaned.append(ch);
            }
        }
        String calId = cleaned.toString();
        // The formatter built with 18 turns the chosen match into the detail line under its name.
        ValueFormatter placement = new ValueFormatter(18);
        KnownStockTunes.Check c;
        try {
            // checkStockTune declares the checked NoSuchAlgorithmException; it is rethrown
            // unchanged through sneakyThrow instead of being wrapped.
            c = catalog != null ? catalog.checkStockTune(match.data) : null;
        } catch (java.security.NoSuchAlgorithmException noDigest) {
            throw sneakyThrow(noDigest);
        }
        // A missing catalog or result maps to -1, so no verdict text is added. Mapped value 1 adds
        // the "matches stock" line and 2 adds the "probably tuned already" warning.
        int i2 = c == null ? -1 : DmeSupportSwitchMaps.$SwitchMap$com$zalrelia$core$KnownStockTunes$Check[c.ordinal()];
        String notice = i2 != 1 ? i2 != 2 ? "" : "\n\n⚠ It isn't BMW's stock tune for calibration " + calId + ": it was probably tuned already. What was changed in it counts as stock and isn't carried." : "\n\n✔ It matches BMW's stock tune for calibration " + calId + ".";
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle("Car's original tune").setMessage(match.name + "\n" + placement.b(match) + "\n\nTuneForge treats this file as the car's untouched BMW tune; changes made before it aren't carried." + notice).setPositiveButton("Use this file", new DialogClickHandler4(this, orgData, cd, cal, match, tune, 1)).setNegativeButton("Cancel", null);
        if (tunes.size() > 1) {
            builder.setNeutralButton("Pick another", new TuneChoiceListener(tunes, match, this, placement, orgData, cd, cal, tune, catalog));
        }
        builder.show();
    }

    /**
     * Cleanup after a read, whatever its result: it tells the log service the "read" tag is now
     * false, drops the wake lock, resets and refreshes the activity, turns both read buttons back
     * on and hides the progress bar.
     */
    public final void finishRead() {
        MainActivity mainActivity = this.activity;
        LogService.notifier.updateLoggingTag(mainActivity, "read", false);
        try {
            PowerManager.WakeLock wakeLock = this.wakeLock;
            if (wakeLock != null) {
                // release() is called only while the lock is still held, because releasing a lock
                // that is no longer held can throw. Any other exception from release is swallowed
                // so the rest of the cleanup still runs.
                if (!wakeLock.isHeld()) {
                    wakeLock = null;
                }
                if (wakeLock != null) {
                    wakeLock.release();
                }
            }
        } catch (Exception ignored) {
        }
        // The field is cleared even when release failed, so the next read starts with a new lock.
        this.wakeLock = null;
        mainActivity.resetThenRefresh();
        Iterator it = this.readButtons.iterator();
        while (it.hasNext()) {
            View button = (View) it.next();
            ViewFactory.setActive(button, true);
        }
        this.readProgress.setVisibility(8);
    }

    // Stock calibrations bundled in the app's assets, loaded once
    public final List getStockCals() {
        // Lists the "stockcal" asset folder and makes a DataBlock from each entry, with a name
        // taken from the asset file name. The result is stored in stockCals, and later calls
        // return that same list.
        try {
            ArrayList cached = this.stockCals;
            if (cached == null) {
                MainActivity mainActivity = this.activity;
                String[] names = mainActivity.getAssets().list("stockcal");
                // A null listing is treated as an empty folder, so the result is then an empty
                // list that is still cached.
                if (names == null) {
                    names = new String[0];
                }
                ArrayList list = new ArrayList<>();
                for (int i = 0; i < names.length; i++) {
                    String name = names[i];
                    DataBlock cal = null;
                    // An entry that can't be read or parsed is skipped, so one bad asset doesn't
                    // stop the rest from loading.
                    try {
                        String base = w.g_2.R(name, ".gz");
                        cal = new DataBlock(w.g_2.R(base, ".cal"), mainActivity.readAsset("stockcal/" + base));
                    } catch (Exception ignored) {
                    }
                    if (cal != null) {
                        list.add(cal);
                    }
                }
                this.stockCals = list;
                return list;
            }
            return cached;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Records the MS41 program-ID result and returns the read layout when the ID agrees with the
     * tune. If the shown link has a different firmware ID from what the identity reports, the link
     * is replaced with a copy that carries the new ID, and the cluster is redrawn on the UI
     * thread. An early MS41.0, a missing answer or a mismatch each throw IllegalStateException
     * with text for the user, and that text states nothing was read.
     */
    public final FlashProfile classifyMs41(Ms41Identity id, DmeInfo current) {
        // This is stored before any exception is thrown, so updateButtonLabels can still word its
        // MS41 text from the failed check.
        this.ms41State = id.descriptor;
        if (current != null && !current.fwId.equals(id.describe())) {
            DmeInfo browser = DmeInfo.withFwId(current, id.describe());
            this.activity.currentLink = browser;
            this.activity.runOnUiThread(new ClusterRunnable(this, 0));
        }
        // The non-flash check comes before the descriptor switch, so an early MS41.0 gets its own
        // message whatever its descriptor is.
        if (id.nonFlash) {
            throw new IllegalStateException("This is an early MS41.0 (the type that can't be flashed). TuneForge can't read that one yet. Nothing was read.");
        }
        switch (id.descriptor) {
            case AGREES:
                return FlashProfile.ms41Layout;
            case NO_ANSWER:
                throw new IllegalStateException("This DME has an MS41 tune, but its program ID didn't answer, so TuneForge won't read it yet. Nothing was read.\n\nCheck the cable and that the ignition is on, then try again.");
            case MISMATCH:
                throw new IllegalStateException("This DME has an MS41 tune, but its program ID doesn't match it, so TuneForge won't read it. Nothing was read.");
            default:
                throw new d.a_2();
        }
    }

    /**
     * Offers to export a read that couldn't be saved to Backups. DialogClickAction2 (code 9) gets
     * the file name and bytes, with null for its second argument.
     */
    public final void showBackupNotSaved(String filename, byte[] bytes) {
        MainActivity mainActivity = this.activity;
        // No dialog is built when the activity reports it is no longer alive.
        if (!mainActivity.isAlive()) {
            return;
        }
        new AlertDialog.Builder(mainActivity).setTitle("Backup not saved").setMessage("The read worked, but TuneForge couldn't save it to the Backups folder. Export a copy now so you don't lose it.").setPositiveButton("Export a copy…", new DialogClickAction2(this, null, filename, bytes, 9)).setNegativeButton("Skip", null).show();
    }

    /**
     * Redraws the whole page from shared state. The file line shows the first filled slot in this
     * order: TuneData2 connection, MS45 image, MSS54 image, MS41 read. With none filled it shows
     * "No tune loaded." and turns off Vehicle info. Labels are refreshed last so they match the
     * current link.
     */
    public final void refreshState() {
        rebuildLinkRow();
        refreshCluster();
        MainActivity mainActivity = this.activity;
        TuneData2 data = mainActivity.connection;
        if (data != null) {
            showLoadedFile(data, mainActivity.tuneFileName);
        } else {
            Ms45Tune ms45Tune = ReadReports.activeDme;
            if (ms45Tune != null) {
                showMs45File();
            } else {
                MssImage mssImage = TuneUtil.loadedTune;
                if (mssImage != null) {
                    showMss54File();
                } else if (ReadReports.currentRead != null) {
                    showCalFile();
                } else {
                    ViewFactory.setStatus(this.fileText, "No tune loaded.", Tone.QUIET);
                    ViewFactory.setActive(this.infoButton, false);
                }
            }
        }
        updateButtonLabels();
    }

    /**
     * Opens an MS41 file: the parsed image and a copy of its bytes go into the ReadReports MS41
     * slots, and the MSS54 slots are cleared. The session gets no TuneData2 and uses the file
     * name. A summary with size, CAL ID and checksum results is logged.
     */
    public final void openMs41Tune(Uri uri, byte[] bytes) {
        Ms41Ecu image = new Ms41Ecu(bytes, null);
        MainActivity mainActivity = this.activity;
        String fileName = mainActivity.getFileNameFromUri(uri);
        // A URI with no resolvable name falls back to "ms41.bin"; this name is used in the
        // session, the cluster and the file line.
        if (fileName == null) {
            fileName = "ms41.bin";
        }
        ReadReports.resetCache();
        // Clearing the MSS54 slots stops refreshState and refreshCluster from showing a previous
        // M3 file, because those methods check the MSS54 slot before the MS41 one.
        TuneUtil.loadedTune = null;
        TuneUtil.buffer = null;
        ReadReports.resetCache();
        ReadReports.currentRead = image;
        ReadReports.currentName = fileName;
        // The bytes are stored as a copy, so later changes to the caller's array don't reach the
        // stored read.
        byte[] copyOf = Arrays.copyOf(bytes, bytes.length);
        ReadReports.currentBytes = copyOf;
        mainActivity.setSession(null, fileName);
        StringBuilder ms41 = new StringBuilder("Opened ");
        ms41.append(fileName);
        ms41.append(" (");
        ms41.append(image.label);
        ms41.append(", ");
        ms41.append(bytes.length);
        ms41.append(" bytes, CAL ID ");
        String str = image.tuneName;
        String label = image.summarizeChecksums();
        ms41.append(str);
        ms41.append("): ");
        ms41.append(label);
        mainActivity.logMessage(ms41.toString());
        showCalFile();
        refreshCluster();
    }

    /**
     * Opens an MS45 file, then tries to attach the companion MPC image that a full read may have
     * saved next to it. After that, the MSS54 and read slots are cleared, the tune and a copy of
     * its data go into the ReadReports MS45 slots, the session is set to the file name, and a
     * summary is logged.
     */
    public final void openMs45Tune(Uri uri, byte[] bytes) {
        Ms45Tune tune = new Ms45Tune(bytes, null);
        String fileName = this.activity.getFileNameFromUri(uri);
        if (fileName == null) {
            fileName = "ms45.bin";
        }
        String path = uri.getPath();
        Object mpc = null;
        File opened = path != null ? new File(path) : null;
        // The companion search needs a real file path, so only file: URIs are kept; a content: URI
        // from a picker skips the search.
        if (opened != null && !Objects.equals(uri.getScheme(), "file")) {
            opened = null;
        }
        if (opened != null && opened.isFile()) {
            // A full read may have its 448 KB MPC image saved next to it
            if (tune.isFull()) {
                // Three names are tried in order, built from the file name's stem: stem_MPC.bin,
                // stem.mpc, then stem_MPC.mpc. For a file called read.bin with stem "read", that
                // means read_MPC.bin comes first.
                File[] files = new File[3];
                String stem = w.g_2.b0(opened.getName(), '.');
                files[0] = new File(opened.getParentFile(), stem.concat("_MPC.bin"));
                files[1] = new File(opened.getParentFile(), stem.concat(".mpc"));
                files[2] = new File(opened.getParentFile(), stem.concat("_MPC.mpc"));
                Iterator it = e.o.n0(files).iterator();
                while (true) {
                    if (it.hasNext()) {
                        Object next = it.next();
                        File file = (File) next;
                        // A candidate counts only if it is a regular file of exactly 458752 bytes
                        // (448 × 1024, the 448 KB MPC size). The first one that fits ends the
                        // loop, even if a later one would also fit.
                        if (file.isFile() && file.length() == 458752) {
                            mpc = next;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // mpc first holds the chosen File and then its bytes; it is set back to null when
                // no file fit or when matchesCompanion rejects the bytes.
                File mpcFile = (File) mpc;
                if (mpcFile != null) {
                    byte[] mpcData = n.m_2.p0(mpcFile);
                    if (tune.matchesCompanion(mpcData)) {
                        mpc = mpcData;
                    } else {
                        mpc = null;
                    }
                } else {
                    mpc = null;
                }
            }
            // For a tune that isn't a full read, mpc is still null here, so no MPC is attached.
            byte[] matched = (byte[]) mpc;
            if (matched != null) {
                tune.setMpc(matched);
                this.activity.logMessage("Found the MPC image next to it");
            }
        }
        TuneUtil.loadedTune = null;
        TuneUtil.buffer = null;
        ReadReports.clearRead();
        ReadReports.activeDme = tune;
        ReadReports.binFileName = fileName;
        byte[] dmeBytes = tune.data;
        // The cached bytes come from the tune's data, not from the raw file, and are null when the
        // tune holds no data.
        ReadReports.cachedBytes = dmeBytes != null ? Arrays.copyOf(dmeBytes, dmeBytes.length) : null;
        // The cached ID is cleared, so nothing from an earlier read stays with this file.
        ReadReports.cachedId = null;
        this.activity.setSession(null, fileName);
        StringBuilder safe = new StringBuilder("Opened ");
        safe.append(fileName);
        safe.append(" (MS45, ");
        safe.append(bytes.length);
        safe.append(" bytes, ");
        String softwareId = tune.softwareId;
        safe.append(softwareId);
        safe.append(")");
        this.activity.logMessage(safe.toString());
        showMs45File();
        refreshCluster();
    }

    /**
     * Opens an M3 (MSS54) file read only. The MS41 and MS45 read slots are cleared, and the image,
     * file name and a copy of its bytes go into the TuneUtil slots. A log line with the variant,
     * size, ID text and checksum summary is written before the file line and cluster are redrawn.
     */
    public final void openMss54Tune(Uri uri, byte[] bytes) {
        MssImage image = new MssImage(bytes);
        MainActivity mainActivity = this.activity;
        String fileName = mainActivity.getFileNameFromUri(uri);
        if (fileName == null) {
            fileName = "mss54.bin";
        }
        ReadReports.resetCache();
        ReadReports.clearRead();
        TuneUtil.loadedTune = image;
        TuneUtil.defaultText = fileName;
        byte[] copyOf = Arrays.copyOf(bytes, bytes.length);
        TuneUtil.buffer = copyOf;
        mainActivity.setSession(null, fileName);
        StringBuilder mss = new StringBuilder("Opened ");
        mss.append(fileName);
        mss.append(" (");
        mss.append(image.variant);
        mss.append(", ");
        mss.append(bytes.length);
        mss.append(" bytes, ");
        String idText = image.idText;
        String str = image.checksumSummary();
        mss.append(idText);
        mss.append("): ");
        mss.append(str);
        mainActivity.logMessage(mss.toString());
        showMss54File();
        refreshCluster();
    }

    /**
     * Saves the typed adapter address first, so the stored preference matches the field before any
     * connect attempt. The PageTask3 (code 3, carrying promptSave) is then handed to runWhenReady,
     * wrapped in a lambda that returns Unit.
     */
    public final void connect(boolean promptSave) {
        saveBenchAddress();
        PageTask3 task = new PageTask3(this, promptSave, 3);
        this.activity.runWhenReady(() -> { task.invoke(); return kotlin.Unit.INSTANCE; });
    }

    /**
     * Fills the status cluster from one of five cases, checked in order: a live MS45 key with a
     * link, then an MS45 file, an MSS54 file or an MS41 file each loaded with no link and no
     * TuneData2, and finally the general link-or-TuneData2-or-nothing view. The link label reads
     * WI-FI when bench mode is on and USB otherwise.
     */
    public final void refreshCluster() {
        // The cluster is final and set in the constructor; this guard covers calls that could
        // arrive while the constructor is still running.
        if (this.cluster == null) {
            return;
        }
        Ms45Ident key = ReadReports.activeKey;
        if (key != null && this.activity.currentLink != null) {
            cluster.setLinkLabel(this.activity.isBenchEnabled() ? "WI-FI" : "USB");
            cluster.setDmeLamp(true);
            cluster.setLinkLamp(true);
            cluster.setState(ClusterDisplay.State.OK);
            String upperCase = key.getModel().toUpperCase(Locale.ROOT);
            cluster.setBig("✔ FOUND " + upperCase);
            String str = key.dataRef;
            if (str == null) {
                str = "";
            }
            // A null or empty data reference gives no F/W tag, not an empty "F/W: " tag.
            if (str.length() <= 0) {
                str = null;
            }
            cluster.setTag(str != null ? "F/W: ".concat(str) : null);
            cluster.setSmall(key.getSummary());
            updateUpdateNotice();
            return;
        }
        final Ms45Tune ms45Tune = ReadReports.activeDme;
        // A file view is used only when there is no live link and no TuneData2, so a connected DME
        // or a loaded TuneData2 tune always wins over a loaded file.
        if (this.activity.currentLink == null && this.activity.connection == null && ms45Tune != null) {
            cluster.setLinkLabel(this.activity.isBenchEnabled() ? "WI-FI" : "USB");
            cluster.setDmeLamp(false);
            cluster.setLinkLamp(false);
            cluster.setState(ClusterDisplay.State.NORMAL);
            // The big line shows the file name after helper calls with 22 and '.', upper-cased
            // with Locale.ROOT so the result doesn't change with the phone's language.
            String upperCase2 = w.g_2.c0(22, w.g_2.b0(ReadReports.binFileName, '.')).toUpperCase(Locale.ROOT);
            cluster.setBig(upperCase2);
            cluster.setTag(null);
            cluster.setSmall(ms45Tune.variant.getLabel() + " · " + ms45Tune.describe() + " loaded");
            return;
        }
        final MssImage mssImage = TuneUtil.loadedTune;
        if (this.activity.currentLink == null && this.activity.connection == null && mssImage != null) {
            cluster.setLinkLabel(this.activity.isBenchEnabled() ? "WI-FI" : "USB");
            cluster.setDmeLamp(false);
            cluster.setLinkLamp(false);
            cluster.setState(ClusterDisplay.State.NORMAL);
            String upperCase3 = w.g_2.c0(22, w.g_2.b0(TuneUtil.defaultText, '.')).toUpperCase(Locale.ROOT);
            cluster.setBig(upperCase3);
            cluster.setTag(null);
            cluster.setSmall(mssImage.variant + " · " + mssImage.describe() + " loaded (read only)");
            updateUpdateNotice();
            return;
        }
        final Ms41Ecu ms41Image = ReadReports.currentRead;
        if (this.activity.currentLink == null && this.activity.connection == null && ms41Image != null) {
            cluster.setLinkLabel(this.activity.isBenchEnabled() ? "WI-FI" : "USB");
            cluster.setDmeLamp(false);
            cluster.setLinkLamp(false);
            cluster.setState(ClusterDisplay.State.NORMAL);
            String upperCase4 = w.g_2.c0(22, w.g_2.b0(ReadReports.currentName, '.')).toUpperCase(Locale.ROOT);
            cluster.setBig(upperCase4);
            cluster.setTag(null);
            String label = ms41Image.label;
            // isEarly marks a full 256K image and otherwise a 24K tune. " (read only)" is added
            // when the image yields no tune ID.
            String str2 = " · " + (ms41Image.isEarly ? "Full 256K" : "Tune 24K") + " loaded";
            cluster.setSmall(label + str2 + (ms41Image.getTuneId() == null ? " (read only)" : ""));
            updateUpdateNotice();
            return;
        }
        // The last case covers a live non-MS45 link, a loaded TuneData2 tune, or nothing. Both
        // lamps and the OK state follow whether currentLink is set.
        updateUpdateNotice();
        cluster.setLinkLabel(this.activity.isBenchEnabled() ? "WI-FI" : "USB");
        cluster.setDmeLamp(this.activity.currentLink != null);
        cluster.setLinkLamp(this.activity.currentLink != null);
        cluster.setState(this.activity.currentLink != null ? ClusterDisplay.State.OK : ClusterDisplay.State.NORMAL);
        // The big text chooses in order: the found DME's display name, then the TuneData2 file
        // name, then "NO DME".
        String a = this.activity.currentLink != null ? "✔ FOUND " + this.activity.currentLink.getDisplayName() : null;
        if (a == null) {
            if (this.activity.connection != null) {
                String upperCase5 = w.g_2.c0(22, w.g_2.b0(this.activity.tuneFileName, '.')).toUpperCase(Locale.ROOT);
                a = upperCase5;
            } else {
                a = "NO DME";
            }
        }
        cluster.setBig(a);
        String tag;
        if (this.activity.currentLink == null) {
            tag = null;
        } else {
            String c = this.activity.currentLink.getSoftware();
            // Both a null and an empty software string leave the tag out.
            tag = c != null ? c.length() > 0 ? "F/W: ".concat(c) : null : null;
        }
        cluster.setTag(tag);
        String small;
        if (this.activity.currentLink != null) {
            // Line breaks in the link's details become two spaces, so they fit on the single small
            // line.
            small = w.o.z(this.activity.currentLink.getDetails(), "\n", "  ");
        } else {
            TuneData2 tuneData = this.activity.connection;
            if (tuneData != null) {
                StringBuilder ccs = new StringBuilder();
                ccs.append(tuneData.getFirmware().getLabel());
                ccs.append(" · ");
                String layoutName = tuneData.getLayoutName();
                ccs.append(w.g_2.W(layoutName, ' ', layoutName));
                ccs.append(" tune loaded");
                small = ccs.toString();
            } else {
                small = this.activity.isBenchEnabled() ? "Wi-Fi adapter · join its Wi-Fi, then connect" : "Plug in the K+DCAN cable, key on, then connect";
            }
        }
        cluster.setSmall(small);
    }

    /**
     * Rebuilds the link row with two toggles: USB cable (action 0) is on when bench mode is off,
     * and Wi-Fi adapter (action 1) is on when it is on. The address field and the adapter note are
     * shown only in bench mode.
     */
    public final void rebuildLinkRow() {
        TextFitLinearLayout textFitLinearLayout = this.linkRow;
        // Old toggles are removed first, so repeated calls from refreshState don't stack extra
        // toggles in the row.
        textFitLinearLayout.removeAllViews();
        TextFitLinearLayout textFitLinearLayout2 = this.linkRow;
        textFitLinearLayout2.addView(ui.toggle("USB cable (car)", !this.activity.isBenchEnabled(), ThemeColors.accentBlue, 1.0f, new ActionTask2(this, 0)));
        TextFitLinearLayout textFitLinearLayout3 = this.linkRow;
        textFitLinearLayout3.addView(ui.toggle("Wi-Fi adapter (beta)", this.activity.isBenchEnabled(), ThemeColors.cautionAmber, 1.0f, new ActionTask2(this, 1)));
        EditText editText = this.addressField;
        // 0 is View.VISIBLE and 8 is View.GONE; the note copies the field's visibility, so the two
        // always show or hide together.
        editText.setVisibility(this.activity.isBenchEnabled() ? 0 : 8);
        TextView textView = this.thorNote;
        EditText editText2 = this.addressField;
        textView.setVisibility(editText2.getVisibility());
    }

    /**
     * Picks the text for the two read buttons and the status line from the identified DME. An MS45
     * key comes first, then the link's model (MS42, MS43, MSS54, MSS54HP, MS41), and finally a
     * generic "connect first" text. Each branch fills a three-value holder: a goes on the tune
     * button, b on the full button, and c into the status line.
     */
    public final void updateButtonLabels() {
        d.e_2 labels;
        if (ReadReports.activeKey != null) {
            labels = new d.e_2("Tune only · 116K", "Full · 1 MB + MPC", "MS45: 116K ≈ 20 seconds, full (1 MB + 448 KB MPC) ≈ 4 minutes on the cable.");
        } else {
            DmeInfo dmeInfo = this.activity.currentLink;
            if (Objects.equals(dmeInfo != null ? dmeInfo.getModel() : null, "MS42")) {
                labels = new d.e_2("Tune only · 32K", "Full · 512K", "MS42: 32K ≈ 10 seconds, 512K ≈ 2 minutes on the cable.");
            } else {
                DmeInfo dmeInfo2 = this.activity.currentLink;
                if (Objects.equals(dmeInfo2 != null ? dmeInfo2.getModel() : null, "MS43")) {
                    labels = new d.e_2("Tune only · 64K", "Full · 512K", "MS43: 64K ≈ 20 seconds, 512K ≈ 2 minutes on the cable.");
                } else {
                    DmeInfo dmeInfo3 = this.activity.currentLink;
                    if (Objects.equals(dmeInfo3 != null ? dmeInfo3.getModel() : null, "MSS54")) {
                        labels = new d.e_2("Tune only · 32K", "Full · 512K", "MSS54: 32K ≈ 10 seconds, 512K ≈ 2 minutes on the cable. Read only for now.");
                    } else {
                        DmeInfo dmeInfo4 = this.activity.currentLink;
                        String b = dmeInfo4 != null ? dmeInfo4.getModel() : null;
                        String e = "MSS54HP";
                        if (Objects.equals(b, "MSS54HP")) {
                            DmeInfo dmeInfo5 = this.activity.currentLink;
                            if (dmeInfo5 != null) {
                                // For MSS54HP the status names the link's variant when it has one,
                                // and uses "MSS54HP" otherwise.
                                String e2 = dmeInfo5.getVariantName();
                                if (e2 != null) {
                                    e = e2;
                                }
                            }
                            String concat = e.concat(": reading isn't supported yet.");
                            labels = new d.e_2("Tune only", "Full read", concat);
                        } else {
                            labels = null;
                            DmeInfo dmeInfo6 = this.activity.currentLink;
                            if (Objects.equals(dmeInfo6 != null ? dmeInfo6.getModel() : null, "MS41")) {
                                DmeInfo dmeInfo7 = this.activity.currentLink;
                                String fwId = dmeInfo7 != null ? dmeInfo7.fwId : null;
                                // The early MS41.0 can't be read at all
                                if (Ms41Support.parseTuneId(fwId) != null) {
                                    // Only an MS41 with a parsable tune ID whose firmware ID
                                    // contains "non-flash" gets this text. Any other MS41 leaves
                                    // labels null and falls through to the general MS41 branch
                                    // below.
                                    if (w.o.v(w.g_2.e0(fwId).toString(), "non-flash", false)) {
                                        labels = new d.e_2("Tune only", "Full read", "MS41.0 (early type that can't be flashed): TuneForge can't read this one yet.");
                                    }
                                }
                            }
                            if (labels == null) {
                                DmeInfo dmeInfo8 = this.activity.currentLink;
                                String b2 = dmeInfo8 != null ? dmeInfo8.getModel() : null;
                                if (Objects.equals(b2, "MS41")) {
                                    DmeInfo dmeInfo9 = this.activity.currentLink;
                                    String fwId = dmeInfo9 != null ? dmeInfo9.fwId : null;
                                    // An MS41 whose firmware ID holds no tune ID, or holds one
                                    // without "unconfirmed", gets the normal 24K/256K timing. An
                                    // "unconfirmed" one gets the mismatch text when classifyMs41
                                    // last stored MISMATCH, and otherwise the "didn't answer"
                                    // text.
                                    String e3 = Ms41Support.parseTuneId(fwId) != null ? !w.o.v(w.g_2.e0(fwId).toString(), "unconfirmed", false) ? "MS41: 24K ≈ 35 seconds, 256K ≈ 6 minutes (TuneForge reads it at normal speed). It can't be flashed yet." : this.ms41State == Ms41.Descriptor.MISMATCH ? "MS41: its program ID doesn't match its tune, so TuneForge won't read it. Read only for now." : "MS41: its program ID didn't answer, so it can't be read yet. Connect again. Read only for now." : "MS41: 24K ≈ 35 seconds, 256K ≈ 6 minutes (TuneForge reads it at normal speed). It can't be flashed yet.";
                                    labels = new d.e_2("Tune only · 24K", "Full · 256K", e3);
                                } else {
                                    labels = new d.e_2("Tune only", "Full read", "Connect first to see the sizes for your DME (MS41 24K, MS42 / M3 32K, MS43 64K, MS45 116K tune; 256K to 1 MB full).");
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every branch above assigns labels, so it is never null when it is unpacked here.
        String t = (String) labels.a;
        String f = (String) labels.b;
        String s = (String) labels.c;
        GrowButton growButton = this.readTuneButton;
        if (growButton != null) {
            growButton.setText(t);
        }
        GrowButton growButton2 = this.readFullButton;
        if (growButton2 != null) {
            growButton2.setText(f);
        }
        // A running read shows its own progress in the status line
        if (this.readStatus != null && !MainActivity.busy) {
            this.readStatus.setText(s);
        }
    }

    /**
     * Shows the 430069 update panel for a connected non-MS45 DME whose model is MS43 or empty, and
     * whose firmware ID passes the MS43 software check. The ID must also hold a 43x version that
     * isn't 430069. The panel text names the software the DME now runs.
     */
    public final void updateUpdateNotice() {
        boolean show = false;
        DmeInfo current = this.activity.currentLink;
        if (current != null && ReadReports.activeKey == null) {
            String mod = current.getModel();
            // An empty model is accepted as well, so a DME whose model wasn't filled in can still
            // be offered the update by its software ID.
            if (mod.length() == 0 || mod.equals("MS43")) {
                String swid = current.fwId;
                if (DmeDetector.isMs43SoftwareId(swid)) {
                    // Offer the 430069 update to MS43s on other software, but not to 43X builds
                    Pattern pattern = Pattern.compile("43[0-9X]\\d{3}");
                    Matcher matcher = pattern.matcher(swid);
                    w.d_2 found = n.o.a(matcher, 0, swid);
                    String version;
                    // Example: an ID holding "430056" matches the pattern and differs from 430069,
                    // so the panel is shown; an ID holding "430069" keeps it hidden; no match at
                    // all also keeps it hidden.
                    show = found != null && !(version = found.b()).equals("430069") && !w.o.A(version, "43X", false);
                }
            }
        }
        LinearLayout linearLayout = this.updatePanel;
        if (linearLayout != null) {
            linearLayout.setVisibility(show ? 0 : 8);
        }
        if (show) {
            TextView textView = this.updateText;
            if (textView != null) {
                textView.setText("This DME runs " + current.getSoftware() + ". Maps, tuning modules and MS43X are built for 430069, so updating unlocks all of it. Your car keeps its own VIN and immobilizer data.");
            }
        }
    }

    /**
     * Stores the address field's text, after a helper call, under "benchAddr"; the constructor
     * reads it back next time. apply() writes in the background, so the call doesn't wait on
     * storage.
     */
    public final void saveBenchAddress() {
        EditText editText = this.addressField;
        String v = w.g_2.e0(editText.getText().toString()).toString();
        this.activity.getPrefs().edit().putString("benchAddr", v).apply();
    }

    /**
     * Shows a scrollable dialog for one DME. It has the summary, the optional note, a colored row
     * for each feature's support level, and a list of software versions with what each can do. A
     * warning is added at the end when the DME has untested parts.
     */
    public final void showSupportDialog(Dme dme) {
        List softwareList = dme.softwareVersions;
        DmeSupport$Level flashLevel = dme.flash;
        ViewFactory viewFactory = this.ui;
        ViewGroup page = viewFactory.column(20, 6);
        page.addView(ViewFactory.text(viewFactory, dme.summary, 13.5f, ThemeColors.textSecondary, 8));
        String k = dme.note;
        if (k.length() > 0) {
            TextView bt = ViewFactory.text(viewFactory, k, 13.5f, ThemeColors.textPrimary, 8);
            bt.setPadding(0, viewFactory.dp(6), 0, 0);
            page.addView(bt);
        }
        page.addView(ViewFactory.heading(viewFactory, "What works"));
        DmeSupport$Level beta = DmeSupport$Level.BETA;
        // A flash level of BETA shows as locked when the key has no beta access; every other
        // feature shows its level's own badge.
        String flashBadge = flashLevel == beta && !this.activity.hasBetaAccess() ? "🔒 Locked while in testing" : flashLevel.getBadge();
        d.e_2[] rowArray = new d.e_2[] {
                new d.e_2("Read the tune", dme.read, dme.read.getBadge()),
                new d.e_2("Maps & settings", dme.maps, dme.maps.getBadge()),
                new d.e_2("Flash", flashLevel, flashBadge),
                new d.e_2("Live data & logging", dme.liveData, dme.liveData.getBadge()),
                new d.e_2("Tuning modules", dme.modules, dme.modules.getBadge()),
                new d.e_2("EWS sync / delete", dme.ews, dme.ews.getBadge())};
        List<d.e_2> rows = (List<d.e_2>) e.o.n0(rowArray);
        for (d.e_2 row : rows) {
            String label = (String) row.a;
            DmeSupport$Level level = (DmeSupport$Level) row.b;
            String badge = (String) row.c;
            ViewGroup lr = viewFactory.row();
            lr.addView(ViewFactory.text(viewFactory, label, 14.0f, ThemeColors.textPrimary, 8), viewFactory.weightParams(1.0f, 6));
            int color;
            // READY is green, BETA amber and SOON grey; any other level throws, so a new level
            // needs a color here.
            switch (level) {
                case READY:
                    color = ThemeColors.okGreen;
                    break;
                case BETA:
                    color = ThemeColors.cautionAmber;
                    break;
                case SOON:
                    color = ThemeColors.textSecondary;
                    break;
                default:
                    throw new d.a_2();
            }
            lr.addView(viewFactory.label(badge, 13.0f, color, true));
            page.addView(lr);
        }
        page.addView(ViewFactory.heading(viewFactory, "Software versions"));
        // An empty version list shows "Coming later."; the loop below then adds nothing.
        if (softwareList.isEmpty()) {
            page.addView(ViewFactory.text(viewFactory, "Coming later.", 13.5f, ThemeColors.textSecondary, 8));
        }
        Iterator it = softwareList.iterator();
        while (it.hasNext()) {
            SoftwareInfo info = (SoftwareInfo) it.next();
            DmeSupport$Level flash = info.fullFlash;
            String st = info.note;
            DmeSupport$Level ready = DmeSupport$Level.READY;
            // Example: full flash BETA with tune flash READY gives "tune flash ✔ · full 🔒" without
            // beta access and "· full 🧪" with it. A full flash of READY gives "flash ✔". BETA
            // without access gives "flash locked (testing)".
            String status = flash != ready && info.tuneFlash == ready ? "tune flash ✔ · full " + (!this.activity.hasBetaAccess() ? "🔒" : "🧪") : flash == DmeSupport$Level.BETA && !this.activity.hasBetaAccess() ? "flash locked (testing)" : flash == ready ? "flash ✔" : "flash 🧪 beta";
            LinearLayout rc = viewFactory.column(0, 0);
            rc.setPadding(0, viewFactory.dp(4), 0, viewFactory.dp(4));
            ViewGroup ur = viewFactory.row();
            ur.addView(viewFactory.label(info.name, 14.0f, ThemeColors.textPrimary, true), viewFactory.weightParams(1.0f, 6));
            String str2 = (info.hasMaps ? "maps ✔ · " : "") + status;
            // The row is green only when full flash is READY; a version that can only flash its
            // tune stays amber.
            ur.addView(ViewFactory.text(viewFactory, str2, 12.5f, flash == ready ? ThemeColors.okGreen : ThemeColors.cautionAmber, 8));
            rc.addView(ur);
            if (st.length() > 0) {
                rc.addView(ViewFactory.text(viewFactory, st, 12.5f, ThemeColors.textSecondary, 8));
            }
            page.addView(rc);
        }
        if (dme.hasUntested()) {
            TextView bt2 = ViewFactory.text(viewFactory, this.activity.hasBetaAccess() ? "🧪 Beta: still being tested. Your key has beta access, so flashing is unlocked. Keep a full backup." : "🧪 Untested parts are in early development with minimal testing. Flashing them stays turned off until they're tested, so nothing can go wrong with your car.", 12.5f, ThemeColors.cautionAmber, 8);
            bt2.setPadding(0, viewFactory.dp(10), 0, 0);
            page.addView(bt2);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle(dme.name);
        // The content is put in a ScrollView, so long version lists still fit in the dialog.
        ScrollView scroller = new ScrollView(this.activity);
        scroller.addView(page);
        builder.setView(scroller).setPositiveButton("OK", null).show();
    }

    /**
     * Writes the file line for a TuneData2 tune: the file name after a helper call as the title,
     * then the layout, the firmware label and any MS42 notes. It also turns on Vehicle info, which
     * the show methods for the other formats turn off.
     */
    public final void showLoadedFile(TuneData2 tune, String fileName) {
        String str;
        Ms42TuneFile ms42Tune;
        boolean z = tune instanceof Ms42TuneFile;
        String extra = null;
        if (z) {
            ms42Tune = (Ms42TuneFile) tune;
        } else {
            ms42Tune = null;
        }
        if (ms42Tune == null) {
            str = "";
        } else {
            // MS42 0110C6 gets no note. 0110CA is marked "maps only", and any other MS42 software
            // is marked read-only.
            Ms42TuneFile ms42TuneFile2 = ms42Tune.isFirmware0110C6() ? null : ms42Tune;
            str = ms42TuneFile2 != null ? ms42TuneFile2.is0110Ca() ? " · maps only (can't be flashed yet)" : " · read-only (TuneForge supports MS42 0110C6)" : "";
        }
        Ms42TuneFile ms42Tune2 = z ? (Ms42TuneFile) tune : null;
        // The checksum-bypass note is added after the software note, so a summary can end with
        // both, each after " · ".
        if (ms42Tune2 != null) {
            String note = ms42Tune2.checksumBypassStatus();
            if (note != null) {
                extra = " · " + note;
            }
        }
        String noteStr = str + (extra != null ? extra : "");
        TextView textView = this.fileText;
        String shortName = w.g_2.b0(fileName, '.');
        String layoutName = tune.getLayoutName();
        String firmwareName;
        // An MS42 with unknown firmware is named by its calibration ID, or by "unknown software"
        // when there is no ID, in place of the generic firmware label.
        if (tune instanceof Ms42TuneFile && tune.getFirmware() == Firmware.UNKNOWN) {
            String software = ((Ms42TuneFile) tune).calId;
            firmwareName = "MS42 " + (software == null ? "unknown software" : software);
        } else {
            firmwareName = tune.getFirmware().getLabel();
        }
        String summary = layoutName + " · " + firmwareName + noteStr;
        ViewFactory.setTitled(ui, textView, shortName, summary);
        ViewFactory.setActive(this.infoButton, true);
    }

    /**
     * Shows a loaded MS41 file; it does nothing unless ReadReports holds an MS41 read. Vehicle
     * info stays off for this format.
     */
    public final void showCalFile() {
        final Ms41Ecu image = ReadReports.currentRead;
        if (image == null) {
            return;
        }
        TextView textView = this.fileText;
        String a = w.g_2.b0(ReadReports.currentName, '.');
        String str = ReadReports.describeRead(image);
        ViewFactory.setTitled(ui, textView, a, str);
        ViewFactory.setActive(this.infoButton, false);
    }

    /**
     * Shows a loaded MS45 file, using the name and description kept in ReadReports; it does
     * nothing when no MS45 tune is loaded.
     */
    public final void showMs45File() {
        final Ms45Tune dme = ReadReports.activeDme;
        if (dme == null) {
            return;
        }
        ViewFactory viewFactory = this.ui;
        TextView textView = this.fileText;
        String a = w.g_2.b0(ReadReports.binFileName, '.');
        ViewFactory.setTitled(viewFactory, textView, a, ReadReports.describeDme(dme));
        ViewFactory.setActive(this.infoButton, false);
    }

    /**
     * Shows a loaded M3 (MSS54) file from the TuneUtil slots; it does nothing when no MSS54 image
     * is loaded.
     */
    public final void showMss54File() {
        final MssImage tune = TuneUtil.loadedTune;
        if (tune == null) {
            return;
        }
        TextView textView = this.fileText;
        String a = w.g_2.b0(TuneUtil.defaultText, '.');
        String str = TuneUtil.describeTune(tune);
        ViewFactory.setTitled(ui, textView, a, str);
        ViewFactory.setActive(this.infoButton, false);
    }

    /**
     * Explains what moving the user's tune onto 430069 keeps and drops: the carried tables grouped
     * by table group, groups kept stock because linked tables can't be split, items left at the
     * new stock values with their reasons, and a count of changed bytes outside known tables. "Use
     * stock tune" is always offered; "Use my changes" appears only when something was carried.
     */
    public final void showKeepTuneDialog(byte[] orgData, DataBlock calData, byte[] calBytes, NamedStamp match, EcuProfile ms43Tune, MapResult result, boolean clamped) {
        StringBuilder message = new StringBuilder();
        // clamped adds a lead line saying the check was run again with safety limits and
        // fault-code switches left stock.
        if (clamped) {
            StringBuilder st = new StringBuilder("Checked again with the safety limits and fault-code switches left stock.\n\n");
            st.append("Your original tune: " + match.name + "\n\n");
            message.append(st);
        } else {
            message.append("Your original tune: " + match.name + "\n\n");
        }
        List kept = result.carried();
        List unmapped = result.unmapped;
        if (kept.isEmpty()) {
            message.append("None of your changes can be carried over.\n\n");
        } else {
            message.append("Carried over (" + result.carried().size() + "):\n");
            // Carried tables, grouped and sorted by their table group
            List list = result.carried();
            // Items are first collected per group in the order they are met, then copied into a
            // TreeMap, so the groups print in alphabetical key order.
            LinkedHashMap byGroup = new LinkedHashMap<>();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Object item = list.get(i);
                String group = ((TuneItem) item).group;
                Object bucket = byGroup.get(group);
                if (bucket == null) {
                    ArrayList created = new ArrayList<>();
                    byGroup.put(group, created);
                    bucket = created;
                }
                ((List) bucket).add(item);
            }
            TreeMap groups = new TreeMap<>(byGroup);
            Iterator it = groups.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String title = (String) entry.getKey();
                List value = (List) entry.getValue();
                message.append("  " + title + ": " + e.q_2.K0(value, null, null, null, new ValueFormatter(14), 31) + "\n");
            }
            message.append("\n");
        }
        // Each kept group names its blocked tables and the linked tables that stay stock with
        // them. One linked table gets "stays" and several get "stay".
        ArrayList keptGroups = result.keptGroups;
        int groupCount = keptGroups.size();
        for (int i = 0; i < groupCount; i++) {
            GroupKept group = (GroupKept) keptGroups.get(i);
            String label = group.label;
            List tables = group.linked;
            String notice = e.q_2.K0(group.blocked, null, null, null, new ValueFormatter(15), 31);
            String list2 = e.q_2.K0(tables, null, null, null, new ValueFormatter(16), 31);
            String plural = tables.size() == 1 ? "s" : "";
            message.append("⚠ " + label + " kept stock: " + notice + " can't be carried, and these tables only work together, so " + list2 + " stay" + plural + " stock too.\n\n");
        }
        // Items with GROUP status are left out here, because the kept-group lines above already
        // list them.
        ArrayList changes = result.notCarried();
        ArrayList driven = new ArrayList<>();
        int changeCount = changes.size();
        for (int i = 0; i < changeCount; i++) {
            Object element = changes.get(i);
            if (((TuneItem) element).status != TunePort.Status.GROUP) {
                driven.add(element);
            }
        }
        if (!driven.isEmpty()) {
            message.append("Stays BMW's new stock (" + driven.size() + "):\n");
            int drivenCount = driven.size();
            for (int i = 0; i < drivenCount; i++) {
                TuneItem stock = (TuneItem) driven.get(i);
                String title2 = stock.name;
                String reason = stock.reason;
                // An item without a reason shows its status label instead.
                if (reason.length() == 0) {
                    reason = stock.status.getLabel();
                }
                message.append("  " + title2 + ": " + reason + "\n");
            }
            message.append("\n");
        }
        if (!unmapped.isEmpty()) {
            int total = 0;
            int rangeCount = unmapped.size();
            // Each unmapped range adds its size to the byte count. Example: ranges of 4 and 12
            // bytes give "16 changed bytes".
            for (int i = 0; i < rangeCount; i++) {
                total += e.q_2.C0((t.d_2) unmapped.get(i));
            }
            message.append(total + " changed bytes aren't in any known table and stay stock.\n\n");
        }
        message.append("Everything else is BMW's stock 430069 tune for " + TuneReport.modelName(calData.key) + ". New safety checks in 430069 stay on.");
        // Cancel just closes the dialog. "Use stock tune" passes the factory and calibration data
        // to ByteWriteClickListener (code 1), and "Use my changes" passes the MapResult as well to
        // DialogClickAction2 (code 8).
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle("Keep my tune (beta)").setMessage(message.toString()).setNegativeButton("Cancel", null).setNeutralButton("Use stock tune", new ByteWriteClickListener(this, orgData, calData, 1));
        if (!result.carried().isEmpty()) {
            builder.setPositiveButton("Use my changes", new DialogClickAction2(this, orgData, calData, result, 8));
        }
        builder.show();
    }

    /**
     * After a connect, warns once about a DME with untested support. It finds the DME's registry
     * entry by model, builds a message that depends on beta access and on the support level of its
     * software version, logs it, and shows a dialog with a link to the support list.
     */
    public final void showUntestedDmeNotice() {
        MainActivity mainActivity = this.activity;
        DmeInfo link = mainActivity.currentLink;
        if (link == null) {
            return;
        }
        String fwId = link.fwId;
        String model = link.getModel();
        Dme dme = null;
        // The registry is searched by model ignoring case, and the first match wins. An MS45
        // missing from the list falls back to the MS45.1 entry.
        Iterator it = DmeRegistry.allDmes.iterator();
        while (it.hasNext()) {
            Dme candidate = (Dme) it.next();
            if (candidate.model.equalsIgnoreCase(model)) {
                dme = candidate;
                break;
            }
        }
        if (dme == null) {
            dme = model.equalsIgnoreCase("MS45") ? DmeRegistry.ms451 : null;
        }
        if (dme == null) {
            return;
        }
        final String name = dme.name;
        // A fully tested DME, or one with no registry entry, gets no message and no log line.
        if (!dme.hasUntested()) {
            return;
        }
        boolean hasBetaAccess = mainActivity.hasBetaAccess();
        final DmeSupport$Level mapLevel = dme.maps;
        DmeSupport$Level flash = dme.flash;
        final SoftwareInfo sw = DmeRegistry.findSoftware(dme, fwId);
        DmeSupport$Level soon = DmeSupport$Level.SOON;
        String message;
        // MS41 and MSS54 have their own messages. Without beta access only the locked text is
        // shown. With access, a version that can't tune-flash (SOON) or is unknown gets a
        // read-only message.
        if (dme.equals(DmeRegistry.ms41)) {
            if (!hasBetaAccess) {
                message = "Siemens MS41 support is in early development with minimal testing: reading or flashing it needs a key with beta access.";
            } else if (sw == null) {
                message = "Siemens MS41 is in beta. Your key has beta access, so reading is unlocked. TuneForge doesn't know this MS41's software yet, so it can't flash it.";
            } else if (sw.tuneFlash == soon) {
                message = "Siemens MS41 " + sw.name + " is in beta. Your key has beta access, so reading is unlocked. It has no built-in maps, so it can't be flashed.";
            } else {
                message = "Siemens MS41 " + sw.name + " is in beta. Your key has beta access, so reading, maps and tune-only flashing are unlocked. Flashing is still being tested: try it on a spare DME first, and keep a full read of the car.";
            }
        } else if (dme.equals(DmeRegistry.mss54)) {
            if (!hasBetaAccess) {
                message = "Siemens MSS54 support is in early development with minimal testing: reading or flashing it needs a key with beta access.";
            } else if (sw != null && sw.tuneFlash != soon) {
                message = "Siemens MSS54 " + sw.name + " is in beta. Your key has beta access, so reading, maps and tune-only flashing are unlocked. Flashing an M3 has never been tried on a real car: keep a full read of the car and a charger connected.";
            } else {
                message = "Siemens MSS54 is in beta. Your key has beta access, so reading is unlocked. TuneForge has no flashing for this software, so nothing is ever written to it.";
            }
        } else {
            DmeSupport$Level swFlash = sw != null ? sw.fullFlash : null;
            // swFlash can only equal SOON when sw is set, so sw.tuneFlash is never read on null.
            // This case covers a version that has maps but no flashing.
            if (swFlash == soon && sw.tuneFlash == soon && flash != soon) {
                message = name + " " + sw.version + ": maps work, but TuneForge can't flash it yet, so nothing is ever written to it.";
            } else {
                DmeSupport$Level beta = DmeSupport$Level.BETA;
                boolean inBeta = flash == beta || (sw != null ? sw.fullFlash : null) == beta;
                if (!dme.hasUntested() && !inBeta || !dme.hasUntested() && (sw != null ? sw.tuneFlash : null) == DmeSupport$Level.READY) {
                    message = null;
                } else if (flash == soon) {
                    // Where flashing isn't coming yet, a read level of SOON means only recognition
                    // is offered. Any other read level gets the early-reading text, which says
                    // whether maps are available.
                    switch (dme.read) {
                        case SOON:
                            message = name.concat(" isn't supported yet. TuneForge recognises it, so it won't treat it as another DME, but it can't read, flash, read codes from or log it yet. Nothing is ever written to it.");
                            break;
                        default:
                            message = name + " reading is in early development with minimal testing" + (hasBetaAccess ? ". Your key has beta access, so reading is unlocked. " : ", so it needs a key with beta access. ") + (mapLevel != soon ? "Maps and tuning modules work (beta). Save the file and flash it with another tool. TuneForge never writes to an M3." : "Maps, flashing, fault codes, live data and EWS aren't available for it yet: nothing is ever written to it.");
                            break;
                    }
                } else {
                    String suffix = sw != null ? " " + sw.version : "";
                    String fullName = name.concat(suffix);
                    if (hasBetaAccess) {
                        message = fullName + " is in beta. Your key has beta access, so flashing is unlocked. Flashing it is still being tested: keep a full backup.";
                    } else {
                        // Without beta access the text lists what works (reading, plus maps and
                        // live data unless they are SOON) and says flashing is off.
                        message = fullName + " is in early development with minimal testing. Reading" + (mapLevel != soon ? ", maps" : "") + (dme.liveData != soon ? " and live data" : "") + " work, but flashing is turned off for now so nothing can go wrong with your car. It unlocks in an update once it's tested.";
                    }
                }
            }
        }
        // A null message ends here without logging or showing anything.
        if (message == null) {
            return;
        }
        // The log line is written before the alive check, so it is kept even when no dialog can be
        // shown.
        StringBuilder msg = new StringBuilder("Untested DME found: ");
        msg.append(name);
        msg.append(" ");
        String trimmedId = w.g_2.e0(fwId).toString();
        boolean hasBetaAccess2 = mainActivity.hasBetaAccess();
        msg.append(trimmedId);
        msg.append(" (beta access: ");
        msg.append(hasBetaAccess2);
        msg.append(")");
        mainActivity.logMessage(msg.toString());
        if (!mainActivity.isAlive()) {
            return;
        }
        new AlertDialog.Builder(mainActivity).setTitle("🧪 " + name + (mainActivity.hasBetaAccess() ? ": beta" : ": early development")).setMessage(message).setPositiveButton("OK", null).setNeutralButton("What's supported", new DialogActionListener2(this, dme, 11)).show();
    }

    /**
     * Writes the read bytes to a URI the user picked and logs the name on success. Any exception,
     * from opening, writing or closing, goes to a "Save failed" message, shown with an empty text
     * when the exception has none.
     */
    public final void saveReadTo(Uri uri, byte[] bytes) {
        MainActivity mainActivity = this.activity;
        try {
            // Mode "wt" truncates the target first, so an older, longer file can't leave stale
            // bytes after the new data.
            OutputStream it = mainActivity.getContentResolver().openOutputStream(uri, "wt");
            try {
                it.write(bytes);
            } catch (Throwable writeError) {
                TuneUtil.closeFinally(it, writeError);
                throw writeError;
            }
            it.close();
            mainActivity.logMessage("Saved read to " + mainActivity.getFileNameFromUri(uri));
        } catch (Exception ex) {
            String message = ex.getMessage();
            mainActivity.showMessage("Save failed", message == null ? "" : message);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown unchanged while
        // callers write "throw sneakyThrow(...)" to satisfy the compiler.
        throw (T) thrown;
    }
}
