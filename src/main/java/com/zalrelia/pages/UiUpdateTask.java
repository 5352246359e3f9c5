/*
 * Runnable whose kind picks one step, with four Object slots cast differently for each kind. Kinds
 * 0 to 3 report diagnostics outcomes and dismiss the progress dialog first where there is one.
 * Kind 4 parses and smooths a log file, then posts DialogTask to the UI thread. Kind 5 summarizes
 * a tune and posts kind 6, which draws the summary sections. Kind 7 handles a loaded XDF and
 * adopts it only if its name matches the current tune or image. The default kind runs a cached
 * stock check and posts UiTask kind 24.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.ui.Tone;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class UiUpdateTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public UiUpdateTask(AlertDialog alertDialog, DiagnosticsPage page, Object exceptionE, String action, int i) {
        this.kind = i;
        this.first = alertDialog;
        this.second = page;
        this.third = exceptionE;
        this.fourth = action;
    }

    /**
     * Always kind 4. The screen goes in third, the file in second, the dialog in first and the
     * callback in fourth.
     */
    public UiUpdateTask(MainScreen screen, File file, AlertDialog dialog, app.callbacks.Callback resultCallback) {
        this.kind = 4;
        this.third = screen;
        this.second = file;
        this.first = dialog;
        this.fourth = resultCallback;
    }

    /**
     * The third slot is passed first, ahead of first, second and fourth. Kind 5 uses this
     * constructor to build kind 6.
     */
    public UiUpdateTask(Object thirdObj, Object firstObj, Object secondObj, Object fourthObj, int i) {
        this.kind = i;
        this.third = thirdObj;
        this.first = firstObj;
        this.second = secondObj;
        this.fourth = fourthObj;
    }

    @Override
    public final void run() {
        int i = this.kind;
        // Used as the message text when an exception's message is null.
        String str = "";
        List summaryRows;
        switch (i) {
            case 0:
                Exception error = (Exception) this.third;
                Dialog dialog = (AlertDialog) this.first;
                DiagnosticsPage page = (DiagnosticsPage) this.second;
                TextView statusView = (TextView) this.fourth;
                // A JobRefused error gets a message box under its own title. Any other error
                // becomes a BAD status line, for example "Couldn't read codes: unknown problem"
                // when the message is null.
                if (error instanceof DmeTools.JobRefused) {
                    try {
                        // A failed dismiss is ignored, so the message box still appears.
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                    MainActivity mainActivity = page.activity;
                    DmeTools.JobRefused refused = (DmeTools.JobRefused) error;
                    String str2 = refused.title;
                    String message = error.getMessage();
                    if (message != null) {
                        str = message;
                    }
                    mainActivity.showMessage(str2, str);
                    return;
                }
                com.zalrelia.core.ViewFactory factory = page.viewFactory;
                String msg = error.getMessage();
                String text = "Couldn't read codes: " + (msg != null ? msg : "unknown problem");
                Tone tone = Tone.BAD;
                // Throws a NullPointerException if viewFactory is null, before the static
                // setStatus call.
                factory.getClass();
                com.zalrelia.core.ViewFactory.setStatus(statusView, text, tone);
                return;
            case 1:
                Dialog dialog2 = (AlertDialog) this.first;
                DiagnosticsPage page2 = (DiagnosticsPage) this.second;
                Exception ex = (Exception) this.third;
                String what = (String) this.fourth;
                try {
                    dialog2.dismiss();
                } catch (Exception ignored) {
                }
                // When handleJobRefused returns true the page has already reported the error.
                // Otherwise a box appears titled, for example, "Reset failed" when what is
                // "Reset".
                if (!page2.handleJobRefused(ex)) {
                    MainActivity mainActivity2 = page2.activity;
                    String str3 = app.tasks.TextHelper.concatStrings(what, " failed");
                    String message2 = ex.getMessage();
                    if (message2 != null) {
                        str = message2;
                    }
                    mainActivity2.showMessage(str3, str);
                    return;
                }
                return;
            case 2:
                Dialog dialog3 = (AlertDialog) this.first;
                DiagnosticsPage page3 = (DiagnosticsPage) this.second;
                String title = (String) this.third;
                String what2 = (String) this.fourth;
                try {
                    dialog3.dismiss();
                } catch (Exception ignored) {
                }
                // Example: the title "Adaptation" gives the heading "Adaptation not available".
                page3.activity.showMessage(title + " not available", what2);
                return;
            case 3:
                Dialog dialog4 = (AlertDialog) this.first;
                DiagnosticsPage page4 = (DiagnosticsPage) this.second;
                com.zalrelia.core.FlaggedMessage boxed = (com.zalrelia.core.FlaggedMessage) this.third;
                String what3 = (String) this.fourth;
                try {
                    dialog4.dismiss();
                } catch (Exception ignored) {
                }
                // The heading starts with ✔ when the result is flagged and with ✘ otherwise.
                page4.activity.showMessage((boxed.flagged ? "✔ " : "✘ ").concat(what3), boxed.message);
                return;
            case 4:
                MainScreen screen = (MainScreen) this.third;
                File file = (File) this.second;
                AlertDialog dialog5 = (AlertDialog) this.first;
                app.callbacks.Callback callback = (app.callbacks.Callback) this.fourth;
                Object result;
                try {
                    // Any Throwable from parseLogFile is wrapped in a d.Failure, so
                    // DialogTask (kind 6) always receives a result. The log is read with the
                    // wideband set up and gets the estimated gear of the active setup.
                    result = com.zalrelia.core.SpeedSeriesSmoother.smoothSeries(com.zalrelia.core.CsvLogParser.parseLogFile(file,
                            com.zalrelia.core.WidebandInput.values()[screen.activity.getPrefs().getInt("wbInput", 0)],
                            screen.getWidebandCalibration(), screen.getFuelPressure()), screen.activeConfig);
                } catch (Throwable t) {
                    result = new d.Failure(t);
                }
                // DialogTask receives either the smoothed series or the d.Failure made above.
                screen.activity.runOnUiThread(new app.tasks.DialogTask(dialog5, result, screen, callback, file));
                return;
            case 5:
                com.zalrelia.core.TuneData2 data = (com.zalrelia.core.TuneData2) this.third;
                ConnectTunePage screen2 = (ConnectTunePage) this.first;
                MainActivity activity = screen2.activity;
                LinearLayout container = (LinearLayout) this.second;
                TextView statusView2 = (TextView) this.fourth;
                try {
                    com.zalrelia.core.XdfFile xdf = activity.transport;
                    List stocks = screen2.getStockCals();
                    app.tasks.DmeInfo currentLink = activity.currentLink;
                    // Any exception leaves summaryRows null, which kind 6 draws as "Couldn't read
                    // this tune.".
                    summaryRows = com.zalrelia.core.TuneReport.summarize(data, xdf, stocks, currentLink != null ? currentLink.describe() : null);
                } catch (Exception e) {
                    summaryRows = null;
                }
                activity.runOnUiThread(new UiUpdateTask(container, summaryRows, screen2, statusView2, 6));
                return;
            case 6:
                LinearLayout container2 = (LinearLayout) this.third;
                List<com.zalrelia.core.ReportSection> rows = (List<com.zalrelia.core.ReportSection>) this.first;
                ConnectTunePage screen3 = (ConnectTunePage) this.second;
                com.zalrelia.core.ViewFactory factory2 = screen3.ui;
                TextView statusView3 = (TextView) this.fourth;
                // The container is emptied first, so each render replaces the previous report
                // instead of adding to it.
                container2.removeAllViews();
                if (rows == null) {
                    Tone failTone = Tone.BAD;
                    factory2.getClass();
                    com.zalrelia.core.ViewFactory.setStatus(statusView3, "Couldn't read this tune.", failTone);
                    // On failure the status view is added to the emptied container to show the
                    // message.
                    container2.addView(statusView3);
                } else {
                    for (com.zalrelia.core.ReportSection section : rows) {
                        TextView header = new TextView(screen3.activity);
                        header.setText(section.title);
                        header.setTextSize(19.0f);
                        header.setTypeface(com.zalrelia.ui.GaugeFonts.titleFont);
                        header.setTextColor(com.zalrelia.ui.ThemeColors.textPrimary);
                        header.setPadding(0, factory2.dp(14), 0, factory2.dp(4));
                        container2.addView(header);
                        for (Object item : section.rows) {
                            kotlin.Pair row = (kotlin.Pair) item;
                            String key = (String) row.getFirst();
                            String value = (String) row.getSecond();
                            ViewGroup rowView = factory2.newRow();
                            rowView.addView(factory2.newLabel(key, 12.5f, com.zalrelia.ui.ThemeColors.textSecondary, true));
                            // Values starting with "Not " are drawn at 13.5 instead of 16, in the
                            // secondary colour, with the last newLabel flag reversed.
                            boolean emphasize = w.PathUtils.startsWith(value, "Not ", false);
                            rowView.addView(factory2.newLabel(value, emphasize ? 13.5f : 16.0f, emphasize ? com.zalrelia.ui.ThemeColors.textSecondary : com.zalrelia.ui.ThemeColors.textPrimary, !emphasize));
                            container2.addView(rowView, factory2.rowParams(6));
                        }
                    }
                }
                return;
            case 7:
                FileLoader loader = (FileLoader) this.third;
                String fileName = (String) this.first;
                com.zalrelia.core.XdfFile stock = (com.zalrelia.core.XdfFile) this.second;
                String label = (String) this.fourth;
                // pendingName is cleared only if this result is for the file still pending, so a
                // newer pending load keeps its name.
                if (kotlin.jvm.internal.Intrinsics.areEqual(loader.pendingName, fileName)) {
                    loader.pendingName = null;
                }
                com.zalrelia.core.TuneData2 tune = loader.activity.connection;
                com.zalrelia.core.Ms45Tune ms45 = loader.currentMs45();
                com.zalrelia.core.Ms41Ecu image = loader.currentImage();
                com.zalrelia.core.MssImage mss54 = loader.currentMss54();
                // With xdfAuto off (it defaults to on), the loaded XDF is never adopted. Only the
                // selection and the views are refreshed.
                if (!loader.activity.prefs().getBoolean("xdfAuto", true)) {
                    loader.clearSelection();
                    loader.refreshXdfUi();
                    loader.refreshSummary();
                    return;
                }
                // Matches are tried in order: the connected tune's XDF name, the MS45 variant
                // label when there is no tune, the MS41 image key, then the mapped MSS54 name. A
                // match sets transport and deviceName and clears pending.
                if (tune != null && kotlin.jvm.internal.Intrinsics.areEqual(loader.xdfNameFor(tune), fileName)) {
                    loader.activity.transport = stock;
                    loader.activity.deviceName = label;
                    loader.pending = null;
                    loader.clearSelection();
                    loader.refreshXdfUi();
                    loader.refreshSummary();
                    return;
                }
                // This is the opposite of the MS45 match. The MS45 adoption is therefore the block
                // after this if.
                if (tune != null || ms45 == null || !kotlin.jvm.internal.Intrinsics.areEqual(ReadReports.variantLabel(ms45), fileName)) {
                    if (tune == null && ms45 == null && image != null && kotlin.jvm.internal.Intrinsics.areEqual(image.xdfKey(), fileName)) {
                        loader.activity.transport = stock;
                        loader.activity.deviceName = label;
                        loader.pending = null;
                        loader.clearSelection();
                        loader.refreshXdfUi();
                        loader.refreshSummary();
                        return;
                    }
                    if (tune == null && ms45 == null && mss54 != null) {
                        String tuneVer = mss54.getKnownId();
                        // Example: known id 0401 on a full read maps to "MSS54_0401_512K", and on
                        // a partial read to "MSS54_0401_32K". A null known id maps to null.
                        String mapped = tuneVer != null ? app.tasks.TextHelper.concatFour("MSS54_", tuneVer, "_", mss54.fullRead ? "512K" : "32K") : null;
                        if (kotlin.jvm.internal.Intrinsics.areEqual(mapped, fileName)) {
                            loader.activity.transport = stock;
                            loader.activity.deviceName = label;
                            loader.pending = null;
                            loader.clearSelection();
                            loader.refreshXdfUi();
                            loader.refreshSummary();
                            return;
                        }
                    }
                    // With no match, transport and pending stay as they were, but the views are
                    // still refreshed.
                    loader.clearSelection();
                    loader.refreshXdfUi();
                    loader.refreshSummary();
                    return;
                }
                loader.activity.transport = stock;
                loader.activity.deviceName = label;
                loader.pending = null;
                loader.clearSelection();
                loader.refreshXdfUi();
                loader.refreshSummary();
                return;
            default:
                com.zalrelia.core.DataSource payload = (com.zalrelia.core.DataSource) this.third;
                com.zalrelia.core.XdfFile xdfFile = (com.zalrelia.core.XdfFile) this.first;
                FileLoader loader2 = (FileLoader) this.second;
                d.Pair baseline = (d.Pair) this.fourth;
                // The cached stock-check result is posted with the baseline to UiTask kind 24 on
                // the UI thread.
                com.zalrelia.core.TuneSummary check = com.zalrelia.core.StockTuneChecker.INSTANCE.checkStockCached(payload, xdfFile);
                loader2.activity.runOnUiThread(new app.tasks.UiTask(loader2, baseline, check, 24));
        }
    }
}
