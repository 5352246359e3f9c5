/*
 * Packs seventeen separate callbacks into one Function1 class. The kind field picks which branch
 * invoke runs, and first, second and third hold the values that branch captured; each branch casts
 * them back to its own types on every call. Kinds 0 to 15 have their own branches, and any other
 * value runs the default branch, which fills a swaps info section. Many branches take a value from
 * a background step, such as a progress fraction, a picked Uri, a log line, an error or an open
 * Link, and then start a new Thread, post a Runnable to the activity's UI thread, or run a
 * diagnostics job. Case 4 returns column values and case 15 returns the dialog it shows; every
 * other branch returns kotlin.Unit. Any Throwable, checked or not, leaves invoke unchanged through
 * rethrow.
 */
package app.tasks;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ChannelEntry;
import com.zalrelia.core.DataBlock;
import com.zalrelia.core.DataSource;
import com.zalrelia.core.DmeBus;
import com.zalrelia.core.DmeFamily;
import com.zalrelia.core.DmeFlashSession;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.EwsResult;
import com.zalrelia.core.KwpMode;
import com.zalrelia.core.LiveDme;
import com.zalrelia.core.ColumnRules;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.Ms45Ident;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.Skin;
import com.zalrelia.core.StatusLive$Kind;
import com.zalrelia.core.SwapSet;
import com.zalrelia.core.Swaps;
import com.zalrelia.core.TuneSummary;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.VehicleStore;
import com.zalrelia.core.XdfFile;
import com.zalrelia.pages.ByteWriteClickListener;
import com.zalrelia.pages.MainScreen;
import com.zalrelia.pages.UiUpdateTask;
import com.zalrelia.pages.DiagnosticsHandler;
import com.zalrelia.pages.DiagnosticsPage;
import com.zalrelia.pages.DialogOptions;
import com.zalrelia.pages.DmeTools;
import com.zalrelia.pages.FlashPanel;
import com.zalrelia.pages.LogLineHandler;
import com.zalrelia.pages.M3FlashPage;
import com.zalrelia.pages.PageTask;
import com.zalrelia.pages.ReadReports;
import com.zalrelia.pages.ConnectTunePage;
import com.zalrelia.pages.SwapsDialog;
import com.zalrelia.pages.TuningModulesPanel;
import com.zalrelia.ui.ThemeColors;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class MultiLambda implements p.Function1 {
    /**
     * Selects the branch of invoke. The four-argument constructor takes it from the caller, and
     * the three-argument one fixes it at 3.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The caller must pass first, second and third in the types the chosen kind casts them to. A
     * mismatch shows up only inside invoke, as a ClassCastException that is rethrown as is.
     */
    public MultiLambda(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Builds the log-line callback of case 3. Note that sb goes into second and the activity into
     * first, which matches the casts in that case.
     */
    public MultiLambda(StringBuilder sb, MainActivity mainActivity, TextView textView) {
        this.kind = 3;
        this.second = sb;
        this.first = mainActivity;
        this.third = textView;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
            int i5 = this.kind;
            switch (i5) {
                case 0: {
                    MainActivity activity = (MainActivity) this.first;
                    ProgressBar progressBar = (ProgressBar) this.second;
                    TextView label = (TextView) this.third;
                    // obj must be a Float here, so a null or another type fails before anything is
                    // posted.
                    float fraction = ((Float) obj).floatValue();
                    Set set = MainActivity.previewKeys;
                    // Views are only touched from the UI thread, so the bar and label updates are
                    // posted through runOnUiThread rather than applied here.
                    activity.runOnUiThread(new ProgressUpdater(progressBar, fraction, label));
                    break;
                }
                case 1: {
                    MainActivity activity = (MainActivity) this.first;
                    ArrayList found = (ArrayList) this.second;
                    q.n_2 accepted = (q.n_2) this.third;
                    Uri uri = (Uri) obj;
                    Set set = MainActivity.previewKeys;
                    // A null Uri throws here, before a name is looked up or a thread is started.
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
                    String name = activity.getFileNameFromUri(uri);
                    // If getFileNameFromUri gives no name, the literal "file" is passed on.
                    if (name == null) {
                        name = "file";
                    }
                    // The import runs on its own Thread with found and accepted passed through, so
                    // this callback returns at once.
                    DialogTask dialogImportTask = new DialogTask(activity, uri, name, found, accepted);
                    Thread thread = new Thread(dialogImportTask);
                    thread.start();
                    break;
                }
                case 2: {
                    MainActivity activity = (MainActivity) this.first;
                    File dest = (File) this.second;
                    p.Function1 cb = (p.Function1) this.third;
                    Uri uri = (Uri) obj;
                    Set set = MainActivity.previewKeys;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
                    StorageManager storageManager = StorageManager.INSTANCE;
                    String rawName = activity.getFileNameFromUri(uri);
                    // Without a resolved name the copy is stored as "imported.bin", and that
                    // fallback also goes through sanitizeName.
                    if (rawName == null) {
                        rawName = "imported.bin";
                    }
                    String name = StorageManager.sanitizeName(rawName);
                    AlertDialog dialog = null;
                    // The progress dialog is only built while isAlive() is true. Otherwise, or if
                    // building it throws, dialog stays null and FlashTask receives null.
                    if (activity.isAlive()) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Importing…");
                            ViewGroup group = activity.getUi().createGroup(22, 12);
                            ProgressBar spinner = new ProgressBar(activity);
                            spinner.setIndeterminate(true);
                            group.addView(spinner);
                            com.zalrelia.core.ViewFactory ui = activity.getUi();
                            StringBuilder append = new StringBuilder("Copying ").append(name).append(" into VaneWorks. A big file from Google Drive can take a moment.");
                            group.addView(com.zalrelia.core.ViewFactory.createText(ui, append.toString(), 13.5f, ThemeColors.textSecondary, 8));
                            // setCancelable(false) keeps back presses and outside taps from
                            // dismissing the dialog while the copy runs.
                            dialog = builder.setView(group).setCancelable(false).show();
                        } catch (Exception ignored) {
                            // The import still runs without the progress dialog.
                        }
                    }
                    // The copy runs on a new Thread, with the sanitized name, the destination, the
                    // possibly null dialog and cb all passed to FlashTask.
                    new Thread(new FlashTask(dest, name, activity, uri, dialog, cb)).start();
                    break;
                }
                case 3: {
                    StringBuilder buf = (StringBuilder) this.second;
                    MainActivity activity = (MainActivity) this.first;
                    TextView textView = (TextView) this.third;
                    String line = (String) obj;
                    Set set = MainActivity.previewKeys;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(line, "l");
                    // The append is synchronized on buf so that concurrent calls add whole lines,
                    // and any reader that locks buf never sees half a line.
                    synchronized (buf) {
                        buf.append(line).append('\n');
                    }
                    // Each line posts one UiAction of kind 3, which is given the whole buffer
                    // rather than only the new line.
                    activity.runOnUiThread(new UiAction(textView, buf, 3));
                    break;
                }
                case 4: {
                    HashMap parsed = (HashMap) this.first;
                    HashMap cache = (HashMap) this.second;
                    LogDefinition def = (LogDefinition) this.third;
                    String id = (String) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
                    // The lookup order is parsed, then cache, and only then getColumnValues on
                    // def. A read result is stored in cache, so a second request for the same id
                    // skips the read. A null result is stored as null, which cache.get can't tell
                    // apart from absent, so that id is read again next time.
                    double[] values = (double[]) parsed.get(id);
                    if (values == null) {
                        double[] cached = (double[]) cache.get(id);
                        if (cached == null) {
                            List columns = ColumnRules.channels;
                            cached = com.zalrelia.core.CsvLogParser.getColumnValues(def, id);
                            cache.put(id, cached);
                        }
                        values = cached;
                    }
                    // May return null when getColumnValues gave null.
                    return values;
                }
                case 5: {
                    DiagnosticsPage page = (DiagnosticsPage) this.first;
                    AlertDialog working = (AlertDialog) this.second;
                    TextView status = (TextView) this.third;
                    Exception error = (Exception) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "e");
                    // The last argument selects the variant of UiUpdateTask, 0 here and 1
                    // in case 6.
                    page.activity.runOnUiThread(new UiUpdateTask(error, working, page, status, 0));
                    break;
                }
                case 6: {
                    DiagnosticsPage page = (DiagnosticsPage) this.first;
                    AlertDialog working = (AlertDialog) this.second;
                    String address = (String) this.third;
                    Exception error = (Exception) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "e");
                    // Works like case 5, but carries the address string instead of the status
                    // view.
                    page.activity.runOnUiThread(new UiUpdateTask(working, page, error, address, 1));
                    break;
                }
                case 7: {
                    DiagnosticsPage page = (DiagnosticsPage) this.first;
                    KwpMode low = (KwpMode) this.second;
                    AlertDialog working = (AlertDialog) this.third;
                    com.zalrelia.core.Link link = (com.zalrelia.core.Link) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(link, "link");
                    // On a successful readIdent only PageTask is posted. Otherwise the EWS state
                    // is read through a new DmeFlashSession in the captured KwpMode.
                    if (page.readIdent(link)) {
                        page.activity.runOnUiThread(new PageTask(working, page));
                    } else {
                        DiagnosticsHandler diagnosticsHandler = new DiagnosticsHandler(page, 10);
                        DmeFlashSession dmeFlashSession = new DmeFlashSession(link, low, diagnosticsHandler);
                        EwsResult readEws;
                        try {
                            readEws = DmeFlashSession.syncEws(dmeFlashSession);
                        } finally {
                            dmeFlashSession.closeLink();
                        }
                        page.activity.runOnUiThread(new UiTask(working, page, readEws, 10));
                    }
                    break;
                }
                case 8: {
                    DiagnosticsPage page = (DiagnosticsPage) this.first;
                    DialogOptions readOptions = (DialogOptions) this.second;
                    p.l_2 work = (p.l_2) this.third;
                    com.zalrelia.core.Link link = (com.zalrelia.core.Link) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(link, "link");
                    // identifyDme decides the store kind. MS4X runs work, and each other kind
                    // throws JobRefused or IOException to the caller.
                    Payload payload = page.activity.identifyDme(link);
                    switch (payload.store.kind) {
                        case MS4X: {
                            Object adaptations = com.zalrelia.core.DmeProtocol.ADAPTATIONS;
                            DmeFamily family = payload.store.family;
                            com.zalrelia.core.EngineDataSet def;
                            Object lock = page.sessionCache;
                            // Holding the lock on sessionCache makes check, load and put one step,
                            // so two threads locking it can't both load the same definitions.
                            synchronized (lock) {
                                // Only an MS42 gets its own set, everything else reads as MS43.
                                String engineType = family != null && family.name().equals("MS42") ? "MS42" : "MS43";
                                HashMap sessionCache = page.sessionCache;
                                Object cached = sessionCache.get(engineType);
                                if (cached == null) {
                                    Object dataSetCompanion = com.zalrelia.core.EngineDataSet.Companion;
                                    cached = FlashHelpers.loadFaultDefs(engineType, new DiagnosticsHandler(page, 1));
                                    // A null load throws at this point, so null is never stored in
                                    // sessionCache.
                                    kotlin.jvm.internal.Intrinsics.checkNotNull(cached);
                                    sessionCache.put(engineType, cached);
                                }
                                def = (com.zalrelia.core.EngineDataSet) cached;
                            }
                            DiagnosticsHandler handler = new DiagnosticsHandler(page, 13);
                            com.zalrelia.core.DmeProtocol proto = new com.zalrelia.core.DmeProtocol(link, def, handler);
                            String model = null;
                            DmeInfo dmeInfo = payload.account;
                            // modelCode is set to fwId only when payload.account is non-null and
                            // w.StringsKt.isBlank(fwId) is false. Otherwise it stays null.
                            if (dmeInfo != null) {
                                String fwId = dmeInfo.fwId;
                                if (!w.StringsKt.isBlank(fwId)) {
                                    model = fwId;
                                }
                            }
                            proto.modelCode = model;
                            work.invoke(proto);
                            break;
                        }
                        case READ_ONLY: {
                            p.Function2 readOnlyAction = readOptions.icon;
                            if (readOnlyAction != null) {
                                String str = null;
                                String readOnlyName = payload.store.readOnlyName;
                                if (readOnlyName != null) {
                                    str = w.StringsKt.trim(readOnlyName).toString();
                                }
                                StatusLive$Kind liveKind = null;
                                // The trimmed name picks a live kind: "MS41.0" and "MS41.1" give
                                // MS41, "MSS54" gives MSS54, and any other name gives none.
                                if (str != null) {
                                    switch (str) {
                                        case "MS41.0":
                                        case "MS41.1":
                                            liveKind = StatusLive$Kind.MS41;
                                            break;
                                        case "MSS54":
                                            liveKind = StatusLive$Kind.MSS54;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // With a known kind and beta access, readOnlyAction runs on the
                                // link and payload and the branch ends. Without beta access the
                                // job is refused with the beta message, noting that only the ID
                                // was read.
                                if (liveKind != null) {
                                    if (page.activity.hasBetaAccess()) {
                                        readOnlyAction.invoke(link, payload);
                                        break;
                                    }
                                    throw new DmeTools.JobRefused(readOptions.title, ReadReports.betaMessage(payload.store.readOnlyName, "Fault codes") + " Only its ID was read.");
                                }
                            }
                            // Reached when readOptions.icon is null or the name gives no kind. The
                            // refusal text comes from onSelected applied to the untrimmed name.
                            throw new DmeTools.JobRefused(readOptions.title, (String) readOptions.onSelected.invoke(payload.store.readOnlyName));
                        }
                        case UNKNOWN:
                            throw new DmeTools.JobRefused(readOptions.title, readOptions.unknownText);
                        case NO_ANSWER:
                            // dismissible picks a JobRefused with unknownText over an IOException
                            // that asks the user to check the key and cable.
                            if (readOptions.dismissible) {
                                throw new DmeTools.JobRefused(readOptions.title, readOptions.unknownText);
                            }
                            throw new IOException("No answer from the DME. Key ON, check the cable, then try again.");
                        default:
                            throw new d.NoWhenBranchMatchedException();
                    }
                    break;
                }
                case 9: {
                    DiagnosticsPage page = (DiagnosticsPage) this.first;
                    q.j_2 didIdent = (q.j_2) this.second;
                    p.l_2 work = (p.l_2) this.third;
                    com.zalrelia.core.Link link = (com.zalrelia.core.Link) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(link, "link");
                    // The mode comes from the remembered ident when it has one, and KWP2000S is
                    // used otherwise.
                    Ms45Ident known = ReadReports.activeKey;
                    KwpMode mode = known != null ? known.mode : null;
                    if (mode == null) {
                        mode = KwpMode.KWP2000S;
                    }
                    // A successful readIdent only sets didIdent, and work does not run at all.
                    if (page.readIdent(link)) {
                        didIdent.a = true;
                    } else {
                        // For this mode the link is switched with setMode(115200, false) before
                        // the session is built on it.
                        if (mode == KwpMode.BMW_FAST) {
                            link.setMode(115200, false);
                        }
                        DiagnosticsHandler diagnosticsHandler = new DiagnosticsHandler(page, 11);
                        DmeFlashSession dmeFlashSession = new DmeFlashSession(link, mode, diagnosticsHandler);
                        // The finally block closes the link even if work throws.
                        try {
                            work.invoke(dmeFlashSession);
                        } finally {
                            dmeFlashSession.closeLink();
                        }
                    }
                    break;
                }
                case 10: {
                    MainActivity context = (MainActivity) ((DynoHelper) this.first).context;
                    p.Function2 onDone = (p.Function2) this.second;
                    com.zalrelia.core.VehicleSetup setup = (com.zalrelia.core.VehicleSetup) this.third;
                    DynoCar result = (DynoCar) obj;
                    // A null result skips both saving and onDone.
                    if (result != null) {
                        // apply() updates the in-memory prefs at once, so the saveVehicle call
                        // below already runs after the new "dynoCar" value is in place.
                        context.getPrefs().edit().putString("dynoCar", result.toJson()).apply();
                        LinkedHashMap vehicles = VehicleStore.settingTypes;
                        SharedPreferences prefs = context.getPrefs();
                        String activeVehicleName = VehicleStore.getActiveVehicleName(prefs);
                        // With no active vehicle name nothing is saved to a vehicle, but onDone
                        // still runs.
                        if (activeVehicleName != null) {
                            VehicleStore.saveVehicle(prefs, activeVehicleName);
                        }
                        onDone.invoke(setup, result);
                    }
                    break;
                }
                case 11: {
                    MainScreen dashboard = (MainScreen) this.first;
                    DynoHelper config = (DynoHelper) this.second;
                    Skin skin = (Skin) this.third;
                    String ch = (String) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ch, "ch");
                    // Acts only if config is still the dashboard's skinConfig, so a channel picked
                    // for a config that has since been replaced is dropped.
                    if (dashboard.skinConfig == config) {
                        ArrayList channels = (ArrayList) config.state;
                        // The new entry gets its name from nextChannelName and is appended to
                        // config.state. applySkin then redraws the skin with it.
                        String channelName = config.nextChannelName("f", e.z.a);
                        channels.add(new ChannelEntry(channelName, ch));
                        dashboard.applySkin(skin, null);
                    }
                    break;
                }
                case 12: {
                    TuningModulesPanel panel = (TuningModulesPanel) this.first;
                    DataSource logSource = (DataSource) this.second;
                    XdfFile logXdf = (XdfFile) this.third;
                    // The TuneSummary is only null-checked here. The posted task gets the panel,
                    // the log source and the XDF, but not the summary.
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter((TuneSummary) obj, "it");
                    panel.activity.runOnUiThread(new UiTask(panel, logSource, logXdf, 21));
                    break;
                }
                case 13: {
                    q.j_2 connected = (q.j_2) this.first;
                    q.n_2 found = (q.n_2) this.second;
                    FlashPanel panel = (FlashPanel) this.third;
                    com.zalrelia.core.Link link = (com.zalrelia.core.Link) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(link, "link");
                    // Records whether the link is open before any probing, so the result is kept
                    // even if a probe fails.
                    connected.a = link.isOpen();
                    Ms45Ident confirmed = null;
                    Ms45Ident known = ReadReports.activeKey;
                    // With a remembered ident, one probe checks that the same DME still answers.
                    // That mode uses probeBmwFast, and any other mode uses probeKwp with KWP2000S
                    // on K_LINE_KWP. A non-null answer confirms the ident.
                    if (known != null) {
                        panel.getClass();
                        try {
                            if (known.mode == KwpMode.BMW_FAST) {
                                FilterPredicate filter = new FilterPredicate(20);
                                DynoHelper dynoHelper = new DynoHelper(link, filter);
                                if (dynoHelper.probeBmwFast() != null) {
                                    confirmed = known;
                                }
                            } else {
                                FilterPredicate filter = new FilterPredicate(20);
                                DynoHelper dynoHelper = new DynoHelper(link, filter);
                                if (dynoHelper.probeKwp(KwpMode.KWP2000S, DmeBus.K_LINE_KWP) != null) {
                                    confirmed = known;
                                }
                            }
                        } catch (Exception ignored) {
                            // A failed probe falls back to a full search.
                        }
                        // A confirmed ident is stored in found and activeKey, and the break skips
                        // the full search.
                        if (confirmed != null) {
                            found.b = confirmed;
                            ReadReports.activeKey = confirmed;
                            break;
                        }
                    }
                    // Full search: found takes the result of findMs45, or null. activeKey is only
                    // overwritten on success, so a failed search keeps the old key.
                    DynoHelper searcher = new DynoHelper(link, new LogLineHandler(panel, 0));
                    LiveDme findMs45 = searcher.findMs45();
                    Ms45Ident mine = findMs45 != null ? findMs45.ms45 : null;
                    found.b = mine;
                    if (mine != null) {
                        ReadReports.activeKey = mine;
                    }
                    break;
                }
                case 14: {
                    M3FlashPage page = (M3FlashPage) this.first;
                    MssImage image = (MssImage) this.second;
                    String path = (String) this.third;
                    boolean hasData = ((Boolean) obj).booleanValue();
                    // true offers to restore a backup of path. false goes straight to the flash
                    // confirmation for image and path.
                    if (hasData) {
                        page.offerBackupRestore(path);
                    } else {
                        page.showFlashConfirm(image, path, null, w.StringsKt.substringAfterLast(TuneUtil.defaultText, '.'));
                    }
                    break;
                }
                case 15: {
                    ConnectTunePage screen = (ConnectTunePage) this.first;
                    byte[] tune = (byte[]) this.second;
                    DataBlock block = (DataBlock) this.third;
                    String stop = (String) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stop, "why");
                    // Returns the shown dialog instead of Unit. The positive button hands the
                    // screen, tune and block to ByteWriteClickListener, and Cancel has a null
                    // listener, so it only closes the dialog.
                    return new AlertDialog.Builder(screen.activity).setTitle("Keep my tune (beta)").setMessage(stop.concat("\n\nYou can still update with BMW's stock 430069 tune.")).setPositiveButton("Update with stock tune", new ByteWriteClickListener(screen, tune, block, 0)).setNegativeButton("Cancel", null).show();
                }
                default: {
                    SwapSet setup = (SwapSet) this.first;
                    Swaps.Engine engine = (Swaps.Engine) this.second;
                    SwapsDialog swapsDialog = (SwapsDialog) this.third;
                    com.zalrelia.core.ViewFactory views = swapsDialog.ui;
                    LinearLayout section = (LinearLayout) obj;
                    // Fallback for the intake manifold row, used when setup, its manifold or that
                    // manifold's label is null.
                    String manifold = "couldn't tell";
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(section, "$this$section");
                    String version;
                    // A null setup or null software shows the default version string after "MS43
                    // ".
                    if (setup == null || (version = setup.software) == null) {
                        version = "430069";
                    }
                    SwapsDialog.addInfoLine(section, swapsDialog, "Software", "MS43 ".concat(version));
                    String engineText;
                    // Only the two engines checked here get an extra sentence about a second
                    // engine that runs the same tune. Any other engine shows its bare label.
                    if (engine == null) {
                        engineText = "couldn't tell from this tune";
                    } else if (engine == Swaps.Engine.M54B22) {
                        engineText = engine.getLabel() + ". An M52TU B20 runs this tune too.";
                    } else if (engine == Swaps.Engine.M54B25) {
                        engineText = engine.getLabel() + ". An M52TU B25 runs the same tune.";
                    } else {
                        engineText = engine.getLabel();
                    }
                    SwapsDialog.addInfoLine(section, swapsDialog, "Engine", engineText);
                    if (setup != null) {
                        String variant = setup.variant;
                        String calibration = setup.calibration;
                        // The Car row appears only when setup and calibration are both non-null.
                        // Each code is swapped for the label of the first matching option when one
                        // exists. An unmatched null variant becomes empty, so a code with no match
                        // shows as "code, ".
                        if (calibration != null) {
                            d.b_2 dme = null;
                            Iterator it = swapsDialog.dmeOptions.iterator();
                            while (it.hasNext()) {
                                Object element = it.next();
                                if (kotlin.jvm.internal.Intrinsics.areEqual(((d.b_2) element).a, calibration)) {
                                    dme = (d.b_2) element;
                                    break;
                                }
                            }
                            if (dme != null) {
                                String dmeLabel = (String) dme.b;
                                if (dmeLabel != null) {
                                    calibration = dmeLabel;
                                }
                            }
                            d.b_2 region = null;
                            Iterator it2 = swapsDialog.regionOptions.iterator();
                            while (it2.hasNext()) {
                                Object element = it2.next();
                                if (kotlin.jvm.internal.Intrinsics.areEqual(((d.b_2) element).a, variant)) {
                                    region = (d.b_2) element;
                                    break;
                                }
                            }
                            String regionLabel;
                            if (region != null && (regionLabel = (String) region.b) != null) {
                                variant = regionLabel;
                            } else if (variant == null) {
                                variant = "";
                            }
                            SwapsDialog.addInfoLine(section, swapsDialog, "Car", calibration + ", " + variant);
                        }
                    }
                    String mafLabel;
                    Swaps.Maf maf;
                    // The row falls back to "not a stock MAF table" when setup, maf or its label
                    // is null.
                    if (setup == null || (maf = setup.maf) == null || (mafLabel = maf.getLabel()) == null) {
                        mafLabel = "not a stock MAF table";
                    }
                    SwapsDialog.addInfoLine(section, swapsDialog, "Air flow meter", mafLabel);
                    String description;
                    Number injectorSize;
                    // describeInjectorSize gets the code as an int. A null setup, a null code or a
                    // null description all show "couldn't tell".
                    if (setup == null || (injectorSize = setup.code) == null || (description = SwapsDialog.describeInjectorSize(injectorSize.intValue())) == null) {
                        description = "couldn't tell";
                    }
                    SwapsDialog.addInfoLine(section, swapsDialog, "Injectors", description);
                    if (setup != null) {
                        Swaps.Manifold intake = setup.manifold;
                        if (intake != null) {
                            String intakeLabel = intake.getLabel();
                            if (intakeLabel != null) {
                                manifold = intakeLabel;
                            }
                        }
                    }
                    SwapsDialog.addInfoLine(section, swapsDialog, "Intake manifold", manifold);
                    String camText;
                    Swaps.Cam cam;
                    if (setup != null && (cam = setup.cam) != null) {
                        // Any cam other than B30 is shown as the M52TU / B22 / B25 group.
                        camText = cam == Swaps.Cam.B30 ? "M54B30 / ZHP" : "M52TU / B22 / B25";
                    } else {
                        camText = "not a stock cam setting";
                    }
                    SwapsDialog.addInfoLine(section, swapsDialog, "Intake cam", camText);
                    TextView note = com.zalrelia.core.ViewFactory.createText(views, "Kept from your tune: speedo and top speed. Emissions settings are BMW stock for your car, so cat codes, readiness monitors and smog checks work like stock.", 13.0f, ThemeColors.textPrimary, 8);
                    note.setPadding(views.dp(12), views.dp(8), views.dp(12), views.dp(8));
                    // Builds an ARGB color: the & 16777215 keeps okGreen's red, green and blue
                    // bits, and (40 or 22) << 24 sets the alpha byte. In dark mode the tint is
                    // therefore okGreen at alpha 40 of 255, and at alpha 22 otherwise.
                    note.setBackground(com.zalrelia.core.ViewFactory.createBackground(views, (ThemeColors.darkMode ? 40 : 22) << 24 | (ThemeColors.okGreen & 16777215), 12, null, 12));
                    section.addView(note, views.layoutParams(8));
                    break;
                }
            }
            return unit;
        } catch (Throwable thrown) {
            // Every failure, including checked IOException and JobRefused, goes out unchanged.
            // rethrow never returns, and the throw keyword only lets this line type-check.
            throw MultiLambda.<RuntimeException>rethrow(thrown);
        }
    }

    // Lets checked exceptions pass through invoke() unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original Throwable itself is thrown and not wrapped.
        throw (T) thrown;
    }
}
