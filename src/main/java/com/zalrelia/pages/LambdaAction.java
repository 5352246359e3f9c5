/*
 * A single-argument callback whose behaviour is chosen by kind: target and payload are captured at
 * construction, and the argument arrives through b. The cases reset adaptations through a DME
 * protocol, edit dyno car choices, fill a dyno sheet render, open or compare logs, pick gauge
 * units, add gauges and load a saved vehicle. Others toggle a dialog back callback, act as a
 * channel filter, fill map cells, confirm and read for DME flashing, save a backup and export
 * bytes to a content URI. Most cases return kotlin.Unit, while case 7 returns an array and case 15
 * a Boolean.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.Channel;
import com.zalrelia.core.CsvLogParser;
import com.zalrelia.core.DmeLink;
import com.zalrelia.core.DmeProtocol;
import com.zalrelia.core.KwpReply;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.EngineInfo;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.FlashException;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.ChassisModel;
import com.zalrelia.core.BodyVariant;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.LogTiming;
import com.zalrelia.core.NamedFormula;
import com.zalrelia.core.ParameterGroup;
import com.zalrelia.core.Run;
import com.zalrelia.core.Sheet;
import com.zalrelia.core.Skin;
import com.zalrelia.core.CloseUtils;
import com.zalrelia.core.Payload;
import com.zalrelia.core.VehicleStore;
import com.zalrelia.ui.DashCluster;
import com.zalrelia.ui.DashCluster$SpeedUnit;
import com.zalrelia.ui.Reading;
import com.zalrelia.ui.TimedTask;

import app.tasks.StorageManager;
import app.tasks.FlashHelpers;
import app.tasks.FilterPredicate;
import app.tasks.MultiLambda;
import app.tasks.Texts;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/** One-argument callback shared by several pages; {@code kind} selects the behaviour. */
public final class LambdaAction implements p.l_2 {
    /**
     * Selects the branch of b: kinds 0 to 27 each have a case, and any other value runs the
     * default, which writes payload as raw bytes to a URI.
     */
    public final int kind;
    /**
     * Target and payload have no fixed type; each case casts them to what it needs, so a kind
     * built with the wrong objects fails with ClassCastException only when b runs.
     */
    public final Object target;
    public final Object payload;

    public LambdaAction(Object obj, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.payload = obj2;
    }

    /**
     * The argument's type also depends on kind (a protocol, a button index, a log, a URI, a flag
     * and so on), and every branch casts it without checking.
     */
    @Override
    public final Object b(Object obj) {
        switch (this.kind) {
            case 0: {
                List list = (List) this.target;
                DiagnosticsPage page = (DiagnosticsPage) this.payload;
                DmeProtocol protocol = (DmeProtocol) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(protocol, "diag");
                // An empty group list sends nothing to the DME and logs nothing, but the page task
                // below is still posted.
                if (!list.isEmpty()) {
                    Iterator it = list.iterator();
                    // Every group's firstMeasure bits are ORed into one mask and every
                    // secondMeasure into another; groups with firstMeasure 0x01 and 0x04 give
                    // 0x05.
                    int i = 0;
                    while (it.hasNext()) {
                        i |= ((ParameterGroup) it.next()).firstMeasure;
                    }
                    Iterator it2 = list.iterator();
                    int i2 = 0;
                    while (it2.hasNext()) {
                        i2 |= ((ParameterGroup) it2.next()).secondMeasure;
                    }
                    // A single request carries the command byte and both masks with a 3000 ms
                    // limit, so all selected groups are reset together.
                    protocol.readWithRetry(new int[]{0x43, i, i2}, 3000L);
                    StringBuilder append = new StringBuilder().append("Adaptations reset: ");
                    Iterable iterable = list;
                    protocol.log.add(append.append(e.q_2.K0(iterable, null, null, null, new FilterPredicate(19), 31)).toString());
                }
                // The page update goes through runOnUiThread so that the page's views are touched
                // only on the UI thread.
                page.activity.runOnUiThread(new PageTask(page, list, 0));
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                DynoCarDialog dialog = (DynoCarDialog) this.target;
                ChassisModel option = (ChassisModel) this.payload;
                int whichButton = (Integer) obj;
                // The tapped index selects a body from the chosen model, and that body's id goes
                // into a copy of the car; an index outside bodies throws.
                dialog.car = DynoCar.copy(dialog.car, null, null, ((BodyVariant) option.bodies.get(whichButton)).id, false, null, false, 0.0, null, null, null, 2043);
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                DynoCarDialog dialog = (DynoCarDialog) this.target;
                ArrayList displayEngines = (ArrayList) this.payload;
                int whichButton = (Integer) obj;
                // Same pattern for the engine: the index picks from displayEngines, and that
                // engine's code is placed in the copied car.
                dialog.car = DynoCar.copy(dialog.car, null, null, null, false, ((EngineInfo) displayEngines.get(whichButton)).code, false, 0.0, null, null, null, 2031);
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                DynoHelper dyno = (DynoHelper) this.target;
                Sheet sheet = (Sheet) this.payload;
                // Paper mode comes from the dynoPaper preference, which is true when unset, and it
                // decides which palette the runs use below.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Reading) obj, "$this$render");
                ((Reading) obj).setPaper(((MainActivity) dyno.context).getPrefs().getBoolean("dynoPaper", true));
                Iterable runs = sheet.runs;
                // The first value held in color only sizes the list; the variable is then reused
                // for each run's color.
                int color = e.s.v0(runs);
                ArrayList toList = new ArrayList(color);
                Iterator it = runs.iterator();
                int count = 0;
                while (it.hasNext()) {
                    Run run = (Run) it.next();
                    if (count < 0) {
                        e.r_2.u0();
                        throw null;
                    }
                    // Colors cycle through the first four palette entries: the sixth run (count 5)
                    // gets entry 5 % 4 = 1, taken from deepColors on paper and from brightColors
                    // otherwise.
                    color = (((Reading) obj).paper ? Reading.deepColors : Reading.brightColors)[count % 4];
                    toList.add(new TimedTask(run, color));
                    count++;
                }
                ((Reading) obj).setEntries(toList);
                ((Reading) obj).setCarTitle(sheet.carTitle);
                ((Reading) obj).setDetails(sheet.details);
                ((Reading) obj).setWhenMs(sheet.created);
                ((Reading) obj).setLbft(dyno.isImperial());
                ((Reading) obj).setSheetNo(DynoHelper.sheetName(sheet));
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                DynoHelper dyno = (DynoHelper) this.target;
                File f = (File) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((LogDefinition) obj, "p");
                // The parsed log, the helper and the file travel together in a DynoLauncher, which
                // startDynoSetup receives in place of the raw log.
                dyno.startDynoSetup(new DynoLauncher((LogDefinition) obj, dyno, f, 0));
                return kotlin.Unit.INSTANCE;
            }
            case 5: {
                FlashPage page = (FlashPage) this.target;
                AlertDialog dialog = (AlertDialog) this.payload;
                Throwable error = (Exception) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "e");
                kotlin.jvm.internal.Intrinsics.checkNotNull(dialog);
                // A missing message becomes "Unknown error"; only a FlashException contributes
                // extra detail, and any other exception passes null.
                String m = error.getMessage();
                if (m == null) {
                    m = "Unknown error";
                }
                String detail = (error instanceof FlashException) ? ((FlashException) error).detail : null;
                // The result dialog is updated on the UI thread with the false flag, the dialog
                // already shown, the message and the detail.
                page.activity.runOnUiThread(new ResultDialogTask(page, false, dialog, m, detail));
                return kotlin.Unit.INSTANCE;
            }
            case 6: {
                ChartState panel = (ChartState) this.target;
                File f2 = (File) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((LogDefinition) obj, "p");
                MainActivity activity = panel.activity;
                GraphPage state = panel.compareState;
                LogDefinition log = state.log;
                // Nothing happens while the page has no log loaded, since there is nothing to
                // compare against.
                if (log != null) {
                    // A chosen log without frames is rejected before any channel matching.
                    if (((LogDefinition) obj).frames.size() == 0) {
                        activity.showMessage("Nothing to compare", "That log has no samples in it.");
                    } else {
                        List pedalKeys = LogTiming.pedalKeys;
                        // The ids of this page's channels are gathered and then counted whenever
                        // findMatchingId finds a counterpart in the chosen log; three channels
                        // with one found give matches = 1.
                        Iterable iterable2 = (Iterable) state.channelSource;
                        int size = e.s.v0(iterable2);
                        ArrayList toList2 = new ArrayList(size);
                        Iterator it2 = iterable2.iterator();
                        while (it2.hasNext()) {
                            Object channelId = ((Channel) it2.next()).channelId;
                            toList2.add(channelId);
                        }
                        // Count the channels of this log that the other log also has
                        int matches = 0;
                        if (!toList2.isEmpty()) {
                            Iterator it3 = toList2.iterator();
                            while (it3.hasNext()) {
                                if (LogTiming.findMatchingId((String) it3.next(), log, (LogDefinition) obj) != null) {
                                    matches++;
                                    if (matches < 0) {
                                        e.r_2.t0();
                                        throw null;
                                    }
                                }
                            }
                        }
                        // Comparison starts only with at least one shared channel; with none, the
                        // user is told the chosen log lacks all of them.
                        if (matches == 0) {
                            activity.showMessage("Nothing to compare", ((LogDefinition) obj).name + " doesn't have any of the channels this log has.");
                        } else {
                            panel.startCompare(log, (LogDefinition) obj, f2, null, false);
                        }
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 7: {
                DynoHelper dyno = (DynoHelper) this.target;
                LogDefinition log = (LogDefinition) this.payload;
                String id = (String) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
                // Computed math values take precedence; only when the helper has none for this id
                // are the log's own column values returned, so this case returns an array rather
                // than Unit.
                double[] mathValues = dyno.getMathValues(id);
                if (mathValues != null) {
                    return mathValues;
                }
                List FUNCTION_NAMES = NamedFormula.FUNCTION_NAMES;
                return CsvLogParser.getColumnValues(log, id);
            }
            case 8: {
                MainScreen screen = (MainScreen) this.target;
                File f3 = (File) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((LogDefinition) obj, "p");
                try {
                    // Graph mode is turned off before playback starts, and logFile is set only
                    // after startPlayback returns, so a failing log leaves the previous file in
                    // place.
                    screen.setGraphMode(false);
                    screen.startPlayback((LogDefinition) obj);
                    screen.logFile = f3;
                } catch (Exception ex) {
                    MainActivity activity = screen.activity;
                    String text = ex.getMessage();
                    if (text == null) {
                        text = "Unknown error";
                    }
                    activity.showMessage("Couldn't open that log", text);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 9: {
                q.n_2 ref = (q.n_2) this.target;
                // Cases 9 to 11 map a dialog index to an entry of their unit array and store it in
                // ref.b; an index beyond the array throws.
                Object unit = ((DashCluster.BoostUnit[]) this.payload)[((Integer) obj).intValue()];
                ref.b = unit;
                return kotlin.Unit.INSTANCE;
            }
            case 10: {
                q.n_2 ref = (q.n_2) this.target;
                Object unit = ((DashCluster$SpeedUnit[]) this.payload)[((Integer) obj).intValue()];
                ref.b = unit;
                return kotlin.Unit.INSTANCE;
            }
            case 11: {
                q.n_2 ref = (q.n_2) this.target;
                Object unit = ((DashCluster.TempUnit[]) this.payload)[((Integer) obj).intValue()];
                ref.b = unit;
                return kotlin.Unit.INSTANCE;
            }
            case 12: {
                MainScreen screen = (MainScreen) this.target;
                Skin skin = (Skin) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) obj, "where");
                // Without a skin configuration, nothing is added.
                DynoHelper cfg = screen.skinConfig;
                if (cfg != null) {
                    if (((String) obj).equals("lcd")) {
                        // LCD fields are capped at ten: with ten or more already present, the
                        // request is ignored without a message.
                        if (((ArrayList) cfg.state).size() < 10) {
                            MainScreen.showAddDialog$default(screen, "Add an LCD field", null, new MultiLambda(screen, cfg, skin, 11), 2);
                        }
                    } else {
                        // Any other location opens the gauge dialog and passes the location on to
                        // its listener.
                        MainScreen.showAddDialog$default(screen, "Add a gauge", null, new DismissRunListener(screen, cfg, (String) obj, skin, 3), 6);
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 13: {
                MainScreen screen = (MainScreen) this.target;
                q.n_2 dialogRef = (q.n_2) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((String) obj, "name");
                LinkedHashMap TYPES = VehicleStore.settingTypes;
                MainActivity activity = screen.activity;
                SharedPreferences prefs = activity.getPrefs();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(prefs, "<get-prefs>(...)");
                // When the vehicle can't be applied, nothing else happens and the dialog stays
                // open.
                boolean applied = VehicleStore.applyVehicle(prefs, (String) obj);
                if (applied) {
                    // The gauges take the vehicle's units at once (as a saved setup does).
                    screen.cache.clear();
                    // Clearing the cache first means the rebuild creates its entries afresh after
                    // the vehicle settings were applied.
                    screen.rebuildGrid();
                    Toast.makeText(activity, "Loaded " + ((String) obj), 0).show();
                    // The dialog reference must be filled before this callback runs; if it is
                    // still null, this throws instead of dismissing.
                    Object dlg = dialogRef.b;
                    if (dlg == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                        throw null;
                    }
                    ((AlertDialog) dlg).dismiss();
                    // The setup dialog is shown anew after the old one is dismissed.
                    screen.showSetupDialog();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 14: {
                Dialog dialog = (Dialog) this.target;
                BackHandler callback = (BackHandler) this.payload;
                boolean enabled = (Boolean) obj;
                try {
                    // True registers the callback with the dialog's back dispatcher and false
                    // removes it; the dispatcher is looked up on each call.
                    if (enabled) {
                        BackCallbacks.register(dialog.getOnBackInvokedDispatcher(), callback);
                    } else {
                        dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(callback);
                    }
                } catch (Exception ignored) {
                    // failures to (un)register the back callback are ignored
                }
                return kotlin.Unit.INSTANCE;
            }
            case 15: {
                Set shown = (Set) this.target;
                GraphPage graph = (GraphPage) this.payload;
                String id = (String) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "it");
                // True for ids in the set (the channels that went away). Otherwise true only when
                // the MATH_ check passes and the graph has no math values for the id.
                return shown.contains(id) || (w.o.A(id, "MATH_", false) && graph.logCache.getMathValues(id) == null);
            }
            case 16: {
                MapEditor editor = (MapEditor) this.target;
                p.q_2 cellFunction = (p.q_2) this.payload;
                double[][] matrix = (double[][]) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(matrix, "m");
                // Fill every visible cell with the function's value for it
                ranges.IndexRange rows = editor.rowRange();
                int row = rows.first;
                int lastRow = rows.last;
                // Both ranges are inclusive and empty when first exceeds last; the loops stop by
                // comparing with the last index, so no increment past it happens. Rows 2..3 and
                // columns 0..1 fill four cells.
                if (row <= lastRow) {
                    while (true) {
                        // The column range is requested again for every row.
                        ranges.IndexRange columns = editor.columnRange();
                        int col = columns.first;
                        int lastCol = columns.last;
                        if (col <= lastCol) {
                            while (true) {
                                // The function receives the row, the column and the current cell
                                // value; its result goes into the supplied matrix, while
                                // editor.cells is only read.
                                matrix[row][col] = ((Number) cellFunction.a(row, col, editor.cells[row][col])).doubleValue();
                                if (col == lastCol) {
                                    break;
                                }
                                col++;
                            }
                        }
                        if (row == lastRow) {
                            break;
                        }
                        row++;
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 17: {
                MapEditor editor = (MapEditor) this.target;
                File file = (File) this.payload;
                LogDefinition log = (LogDefinition) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(log, "p");
                // The log's frames, columns, header and mode replace whatever the editor held, and
                // the stale flag is cleared and loaded is set before the redraw.
                List frames = editor.logFrames = log.frames;
                editor.logColumns = log.columns;
                editor.logName = file.getName();
                editor.logHeader = log.header;
                editor.logMode = log.mode;
                editor.logStale = false;
                editor.logLoaded = true;
                editor.redraw();
                // For a file run.csv with 120 frames, the status reads "120 samples from run.csv".
                editor.setStatus(frames.size() + " samples from " + file.getName());
                return kotlin.Unit.INSTANCE;
            }
            case 18: {
                Ms41FlashPages tunePage = (Ms41FlashPages) this.target;
                TextView label = (TextView) this.payload;
                Double value = (Double) obj;
                // The voltage is shown through BatteryLabel on the UI thread; the final 0 here and
                // the 1 in case 21 choose its variant.
                tunePage.activity.runOnUiThread(new BatteryLabel(label, value, 0));
                return kotlin.Unit.INSTANCE;
            }
            case 19: {
                Ms41FlashPages tunePage = (Ms41FlashPages) this.target;
                byte[] image = (byte[]) this.payload;
                boolean confirmed = (Boolean) obj;
                // Busy is cleared whether or not the user confirmed, so cancelling also frees the
                // page.
                tunePage.busy = false;
                if (confirmed) {
                    String name = w.g_2.b0(ReadReports.currentName, '.');
                    // The image and a name derived from ReadReports.currentName are wrapped in a
                    // Payload with the false flag for beginFlash.
                    tunePage.beginFlash(new Payload(image, name, false));
                }
                return kotlin.Unit.INSTANCE;
            }
            case 20: {
                q.n_2 result = (q.n_2) this.target;
                Ms41FlashPages tunePage = (Ms41FlashPages) this.payload;
                DmeLink link = (DmeLink) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(link, "link");
                try {
                    // The ECU information read over the link lands in result.value for the caller;
                    // an IOException is rethrown through sneakyThrow because b declares no checked
                    // exceptions.
                    result.value = FlashHelpers.readEcuInfo(link, null, new StringSinkHandler(tunePage, 3));
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 21: {
                M3FlashPage flashPage = (M3FlashPage) this.target;
                TextView label = (TextView) this.payload;
                Double value = (Double) obj;
                flashPage.activity.runOnUiThread(new BatteryLabel(label, value, 1));
                return kotlin.Unit.INSTANCE;
            }
            case 22: {
                M3FlashPage flashPage = (M3FlashPage) this.target;
                String part = (String) this.payload;
                byte[] bytes = (byte[]) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bytes, "bytes");
                StorageManager store = StorageManager.INSTANCE;
                // The backup goes into the backups folder under the part's prefix, the file stamp
                // and "_32K.bin", and the name is passed through uniqueFile before writing.
                File dir = StorageManager.getBackupsDir();
                String base = M3FlashPage.backupPrefix(part);
                MainActivity activity = flashPage.activity;
                String fileName = Texts.concat(base, MainActivity.fileStamp(), "_32K.bin");
                File backup = StorageManager.uniqueFile(new File(dir, fileName));
                try {
                    n.m_2.s0(backup, bytes);
                    // A file whose length differs from the byte count is treated as a failure,
                    // like an IOException.
                    if (backup.length() != bytes.length) {
                        throw new IOException("short write");
                    }
                } catch (IOException ex) {
                    // On failure, the partial file is deleted and a FlashException is thrown
                    // without declaration, so the caller stops with a message saying nothing was
                    // written.
                    backup.delete();
                    String message = Texts.join("The backup couldn't be saved (", ex.getMessage(), "). Nothing was written.");
                    throw sneakyThrow(new FlashException(message, false, null, 6));
                }
                // The toast appears only after the length check has passed.
                Texts.showToast("M3 backup saved: ", backup.getName(), activity);
                return kotlin.Unit.INSTANCE;
            }
            case 23: {
                M3FlashPage flashPage = (M3FlashPage) this.target;
                MssImage image = (MssImage) this.payload;
                boolean confirmed = (Boolean) obj;
                // As in case 19, busy is reset on both answers, and flashing starts only on
                // confirmation.
                flashPage.busy = false;
                if (confirmed) {
                    flashPage.startFlash(image);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 24: {
                q.n_2 result = (q.n_2) this.target;
                M3FlashPage flashPage = (M3FlashPage) this.payload;
                DmeLink link = (DmeLink) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(link, "link");
                // The identification request waits up to 1500 ms; an unparseable reply and a
                // negative reply each throw IllegalStateException.
                KwpReply response = FlashHelpers.parseFrame(link.request(1500L, FlashHelpers.buildIdentFrame()));
                if (response == null) {
                    throw new IllegalStateException("The DME's answer was damaged");
                }
                if (!response.isPositive()) {
                    // The status is shown as at least two uppercase hex digits, so 0x31 prints as
                    // 31 and 10 prints as 0A.
                    throw new IllegalStateException(String.format("The DME said no (status %02X)", Integer.valueOf(response.status)));
                }
                q.n_2 session = FlashHelpers.companion;
                String trimmed = w.g_2.e0(FlashHelpers.decodeIdent(response.payload()).partNumber).toString();
                // A part number that is empty after trimming becomes null, which result receives
                // and the log shows as "(no part number)".
                String partNumber = trimmed.length() != 0 ? trimmed : null;
                result.value = partNumber;
                flashPage.activity.appendLog("M3 flash: DME " + (partNumber == null ? "(no part number)" : partNumber));
                return kotlin.Unit.INSTANCE;
            }
            case 25: {
                FileLoader exporter = (FileLoader) this.target;
                TuneData2 export = (TuneData2) this.payload;
                Uri uri = (Uri) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
                try {
                    // Cases 25 to 27 and the default share one export path: open the URI in "wt"
                    // mode, which truncates existing content, write every byte, then close.
                    OutputStream stream = exporter.activity.getContentResolver().openOutputStream(uri, "wt");
                    kotlin.jvm.internal.Intrinsics.checkNotNull(stream);
                    try {
                        // Only the bytes written differ per case; this case writes the export's
                        // data.
                        stream.write(export.data);
                    } catch (Throwable failure) {
                        // A failed write closes the stream through closeFinally with the failure,
                        // then rethrows it to the outer handler.
                        CloseUtils.closeFinally(stream, failure);
                        throw failure;
                    }
                    stream.close();
                } catch (Exception ex) {
                    String message = ex.getMessage();
                    // Any exception, including the NullPointerException from a null stream, ends
                    // in an "Export failed" message with the exception text or an empty string.
                    exporter.activity.showMessage("Export failed", message != null ? message : "");
                }
                return kotlin.Unit.INSTANCE;
            }
            case 26: {
                FileLoader exporter = (FileLoader) this.target;
                MssImage image = (MssImage) this.payload;
                Uri uri = (Uri) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
                try {
                    OutputStream stream = exporter.activity.getContentResolver().openOutputStream(uri, "wt");
                    kotlin.jvm.internal.Intrinsics.checkNotNull(stream);
                    try {
                        // Case 26 writes the image's bytes.
                        stream.write(image.bytes);
                    } catch (Throwable failure) {
                        CloseUtils.closeFinally(stream, failure);
                        throw failure;
                    }
                    stream.close();
                } catch (Exception ex) {
                    String message = ex.getMessage();
                    exporter.activity.showMessage("Export failed", message != null ? message : "");
                }
                return kotlin.Unit.INSTANCE;
            }
            case 27: {
                FileLoader exporter = (FileLoader) this.target;
                Ms45Tune binary = (Ms45Tune) this.payload;
                Uri uri = (Uri) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
                try {
                    OutputStream stream = exporter.activity.getContentResolver().openOutputStream(uri, "wt");
                    kotlin.jvm.internal.Intrinsics.checkNotNull(stream);
                    try {
                        // Case 27 writes the binary's data.
                        stream.write(binary.data);
                    } catch (Throwable failure) {
                        CloseUtils.closeFinally(stream, failure);
                        throw failure;
                    }
                    stream.close();
                } catch (Exception ex) {
                    String message = ex.getMessage();
                    exporter.activity.showMessage("Export failed", message != null ? message : "");
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                FileLoader exporter = (FileLoader) this.target;
                byte[] data = (byte[]) this.payload;
                Uri uri = (Uri) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
                try {
                    OutputStream stream = exporter.activity.getContentResolver().openOutputStream(uri, "wt");
                    kotlin.jvm.internal.Intrinsics.checkNotNull(stream);
                    try {
                        // The default writes the payload itself, which must be a byte array.
                        stream.write(data);
                    } catch (Throwable failure) {
                        CloseUtils.closeFinally(stream, failure);
                        throw failure;
                    }
                    stream.close();
                } catch (Exception ex) {
                    String message = ex.getMessage();
                    exporter.activity.showMessage("Export failed", message != null ? message : "");
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }

    // Throws any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is not checked at run time, so the original throwable passes out
        // unchanged; the method never returns, and its RuntimeException return type only lets call
        // sites write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
