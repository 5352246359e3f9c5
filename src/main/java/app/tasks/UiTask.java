/*
 * Bundles one deferred action with up to three arguments as a Runnable, so it can be posted to a
 * worker thread or the UI thread and run later. The constructors store an action code in kind and
 * the arguments in three untyped slots. run switches on kind and casts each slot back to the type
 * that branch expects, so a slot's meaning depends entirely on the kind. Some branches do file or
 * asset work and then queue their UI step with runOnUiThread: 11 queues 12, 13 queues 16, and 22
 * queues 23 or a UiUpdateTask. Several UI branches first check that the page still holds the same
 * tune, pending name, dialog flag or storage root, so a result that arrives late changes nothing.
 */
package app.tasks;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelia.MainActivity;
import com.zalrelia.ShareProvider;
import com.zalrelia.core.Ds2Logger$Mode;
import com.zalrelia.core.DmeSession2;
import com.zalrelia.core.DataSource;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.EwsResult;
import com.zalrelia.core.EwsStatus;
import com.zalrelia.core.FullMax;
import com.zalrelia.core.LicenseClient;
import com.zalrelia.core.LinkVariant;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.Thanks;
import com.zalrelia.core.AccessKey;
import com.zalrelia.core.Sheet;
import com.zalrelia.core.StatusReport;
import com.zalrelia.core.StockTuneChecker;
import com.zalrelia.core.TuneSummary;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.core.XdfFile;
import com.zalrelia.pages.MainScreen;
import com.zalrelia.pages.DiagnosticsPage;
import com.zalrelia.pages.FileLoader;
import com.zalrelia.pages.FileSharer;
import com.zalrelia.pages.PullSummary;
import com.zalrelia.pages.ReadReports;
import com.zalrelia.pages.TuningModulesPanel;
import com.zalrelia.pages.UiUpdateTask;
import com.zalrelia.ui.HaloLayout;
import com.zalrelia.ui.Tone;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class UiTask implements Runnable {
    /**
     * Selects the switch branch in run. Codes 0 to 24 have their own branch, and any other value
     * falls to the default branch, which expects a FileLoader, Ms45Tune and XdfFile.
     */
    public final int kind;
    /**
     * The three slots hold different types per kind, and the constructors do not fill them in the
     * same order, so each branch's casts define which argument sits in which slot.
     */
    public final Object first;
    public final Object third;
    public final Object second;

    /**
     * Builds a kind 5 task. projectPath goes into second and recovered into third, which is where
     * case 5 reads them back.
     */
    public UiTask(MainActivity activity, q.m_2 recovered, File projectPath) {
        this.kind = 5;
        this.first = activity;
        this.third = recovered;
        this.second = projectPath;
    }

    /**
     * Builds a kind 17 task. The frame goes into first, the page into second and the mode into
     * third, matching the casts in case 17.
     */
    public UiTask(MainScreen page, Ds2Logger$Mode mode, ArrayList frame) {
        this.kind = 17;
        this.second = page;
        this.third = mode;
        this.first = frame;
    }

    /**
     * General constructor that stores the slots in parameter order. The caller must pass the kind
     * whose casts match these argument types, or run throws ClassCastException.
     */
    public UiTask(Object tuneRef, Object source, Object xdf, int kind) {
        this.kind = kind;
        this.first = tuneRef;
        this.second = source;
        this.third = xdf;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Moves each file pair, then reports the total only if the storage root is still the same.
                ArrayList migrations = (ArrayList) this.first;
                File projectDir = (File) this.second;
                ValueHandler done = (ValueHandler) this.third;
                StorageManager storage = StorageManager.INSTANCE;
                Iterator iterator = migrations.iterator();
                int migrated = 0;
                while (iterator.hasNext()) {
                    kotlin.Pair pair = (kotlin.Pair) iterator.next();
                    File oldFile = (File) pair.getFirst();
                    File newFile = (File) pair.getSecond();
                    int moved = 0;
                    try {
                        // A pair that throws counts as zero moved and the loop goes on, so one
                        // failed pair does not stop the rest. The total is the sum of what each
                        // successful call reported.
                        moved = StorageManager.moveFilesTo(oldFile, newFile);
                    }
                    catch (Exception ignored) {
                        moved = 0;
                    }
                    migrated += moved;
                }
                // The paths are compared as strings after the loop. If the storage root changed
                // while files were being moved, the callback is skipped, so a count for an old
                // root is never reported.
                if (kotlin.jvm.internal.Intrinsics.areEqual(StorageManager.getRootDir().getPath(), projectDir.getPath())) {
                    try {
                        // Exceptions from the callback are swallowed, so a failing listener cannot
                        // break the thread running this task.
                        done.accept(migrated);
                    }
                    catch (Exception ignored) {
                    }
                }
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.first;
                FlashHelpers result = (FlashHelpers) this.second;
                String payCode = (String) this.third;
                activity.backPressed = false;
                // findOtherActivity may return another live activity. Dialogs and session work go
                // to that one, and this activity is used when it returns null.
                MainActivity alive = activity.findOtherActivity();
                if (alive == null) {
                    alive = activity;
                }
                // VARIANT_C is the unlocked case. The pending payment keys are removed before the
                // dialog so that neither the reminder check in case 3 nor the partial-payment
                // branch sees them again.
                if (result.equals(LinkVariant.VARIANT_C)) {
                    activity.getPrefs().edit()
                            .remove("proCode")
                            .remove("proAt")
                            .remove("proTotal")
                            .apply();
                    alive.markProAccessSeen();
                    // flashSession is optional. When it is set it runs before the dialog is
                    // posted, and when it is null this step is skipped.
                    PeriodicUpdater deferred = alive.flashSession;
                    if (deferred != null) {
                        deferred.run();
                    }
                    // "man" is the greeting used when no valid registration key exists. Otherwise
                    // the greeting is built from the key's name.
                    String name = "man";
                    AccessKey key = activity.getValidRegKey();
                    if (key != null) {
                        name = w.g_2.Z(key.name, ' ', key.name);
                    }
                    alive.postMessage(new DialogConfig(
                        "payment",
                        "⭐ VaneWorks Pro unlocked",
                        TextHelper.appendTwoStrings("Your payment came through. Thanks, ", name, "! Engine & DME swaps and Optimize my tune are unlocked now (on the Tune tab), and Coding will be too when it's out."),
                        null,
                        248
                    ));
                }
                else if (result instanceof Thanks) {
                    // A partial payment. total holds the amount received so far, and target holds
                    // the price when one was reported.
                    Thanks total = (Thanks) result;
                    Double target = total.target;
                    double amount = total.total;
                    float stored = activity.getPrefs().getFloat("proTotal", 0.0f);
                    // The 0.001 margin means only a total larger than the saved one shows a
                    // dialog. For example, a saved 10.0 with an incoming 10.0 does nothing, while
                    // an incoming 20.0 is saved and then announced.
                    if (amount > stored + 0.001) {
                        activity.getPrefs().edit().putFloat("proTotal", (float) amount).apply();
                        PeriodicUpdater deferred = alive.flashSession;
                        if (deferred != null) {
                            deferred.run();
                        }
                        double resolved;
                        // The price comes from the reported target when there is one. Otherwise
                        // the current price text is parsed, and 40.0 is used if that parse returns
                        // null.
                        if (target != null) {
                            resolved = target.doubleValue();
                        }
                        else {
                            Double parsedPrice = LicenseClient.getProPriceNumber(activity.getPricing().priceText);
                            resolved = parsedPrice != null ? parsedPrice.doubleValue() : 40.0;
                        }
                        // The amount still owed is clamped at zero, so an overpayment never shows
                        // a negative sum. For example, a price of 40 with 25 paid gives 15, shown
                        // as "15.00".
                        double remaining = Math.max(0.0, resolved - amount);
                        String spent = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(amount)}, 1));
                        String cap;
                        if (target != null) {
                            // A whole-dollar target is shown without cents and any other target
                            // with two decimals. For example, 40.0 becomes "$40" and 39.5 becomes
                            // "$39.50".
                            cap = target.doubleValue() % 1.0 == 0.0
                                    ? "$" + (long) target.doubleValue()
                                    : "$".concat(String.format("%.2f", Arrays.copyOf(new Object[]{target}, 1)));
                            if (cap == null) {
                                cap = activity.getPricing().priceText;
                            }
                        }
                        else {
                            cap = activity.getPricing().priceText;
                        }
                        String left = String.format("%.2f", Arrays.copyOf(new Object[]{remaining}, 1));
                        alive.postMessage(new DialogConfig(
                            "payment",
                            "Thanks for the support 💙",
                            TextHelper.appendToBuilderFour(TextHelper.buildFiveParts("Your $", spent, " came through. Pro is ", cap, " total, so send $"), left, " more with code ", payCode, " in the PayPal note and Pro turns on by itself."),
                            null,
                            248
                        ));
                    }
                }
                else if (result.equals(LinkVariant.VARIANT_A)) {
                    activity.getPrefs().edit()
                            .remove("proCode")
                            .remove("proAt")
                            .remove("proTotal")
                            .apply();
                }
                break;
            }
            case 2: {
                q.j_2 fired = (q.j_2) this.first;
                OrientationTracker tracker = (OrientationTracker) this.second;
                p.a_2 landed = (p.a_2) this.third;
                Set set = MainActivity.previewKeys;
                // fired.a lets the action run only once. The first run sets it, disables the
                // tracker and calls landed.a(), and any later task sharing the same fired object
                // does nothing.
                if (!fired.a) {
                    fired.a = true;
                    tracker.disable();
                    landed.a();
                }
                break;
            }
            case 3: {
                String payCode = (String) this.first;
                SharedPreferences prefs = (SharedPreferences) this.second;
                Context context = (Context) this.third;
                Set set = MainActivity.previewKeys;
                // Which condition applies depends on w.o.A for payCode and "VWP-". If it holds, a
                // reminder is due while the stored proCode equals payCode and proAccess is still
                // false. If it does not, a reminder is due while no regKey is stored and the valid
                // pay code from the prefs equals payCode.
                boolean missingPayment = w.o.A(payCode, "VWP-", false)
                        ? kotlin.jvm.internal.Intrinsics.areEqual(prefs.getString("proCode", null), payCode) && !prefs.getBoolean("proAccess", false)
                        : prefs.getString("regKey", null) == null && kotlin.jvm.internal.Intrinsics.areEqual(ShareHelper.getValidPayCode(prefs), payCode);
                // The reminder appears only while the app is in the background. The duration value
                // 1 is Toast.LENGTH_LONG.
                if (!MainActivity.inForeground && missingPayment) {
                    Toast.makeText(context, "📋 Don't forget to paste " + payCode + " in the PayPal note", 1).show();
                }
                break;
            }
            case 4: {
                MainActivity activity = (MainActivity) this.first;
                AccessKey holder = (AccessKey) this.second;
                FullMax result = (FullMax) this.third;
                Set set = MainActivity.previewKeys;
                // Passes the holder of the key and the max carried by the FullMax result on to the
                // activity's key-in-use display.
                activity.showKeyInUse(holder, result.max);
                break;
            }
            case 5: {
                MainActivity activity = (MainActivity) this.first;
                q.m_2 recovered = (q.m_2) this.third;
                File projectPath = (File) this.second;
                Set set = MainActivity.previewKeys;
                MainActivity alive = activity.findOtherActivity();
                if (alive == null) {
                    alive = activity;
                }
                int count = recovered.a;
                // Suffix for the log line: a count of 1 gives "log", and 3 gives "logs".
                String paths = count != 1 ? "s" : "";
                StorageManager storage = StorageManager.INSTANCE;
                alive.logMessage("Recovered " + count + " log" + paths + " that got cut off while recording -> " + StorageManager.relativePath(projectPath));
                // The tools page is refreshed only if the receiving activity is still alive and
                // has built that page.
                if (alive.isAlive() && alive.toolsPage != null) {
                    alive.getToolsPage().refresh();
                }
                int recordedCount = recovered.a;
                // Title wording: a count of 1 gives "a log", and 3 gives "3 logs".
                String paths2 = recordedCount == 1 ? "a log" : TextHelper.concatIntString(recordedCount, " logs");
                FilterPredicate predicate = new FilterPredicate(5);
                // The notice goes to the activity that started the recovery while it is alive,
                // else to the one that replaced it.
                (activity.isAlive() ? activity : alive).postMessage(new DialogConfig(
                    "recovered",
                    TextHelper.appendTwoStrings("Recovered ", paths2, " ✔"),
                    TextHelper.concatFour(recovered.a == 1 ? "A log was" : "Logs were", " still recording when VaneWorks closed. Nothing was lost.\n\nFind ", recovered.a == 1 ? "it" : "them", " later: Logs → Play back a log → Recovered."),
                    predicate,
                    192
                ));
                break;
            }
            case 6: {
                FrameLayout cloudLayer = (FrameLayout) this.first;
                FrameLayout view = (FrameLayout) this.second;
                MainActivity activity = (MainActivity) this.third;
                Set set = MainActivity.previewKeys;
                // The overlay view is removed before the header animation starts, so the header is
                // visible while it animates.
                cloudLayer.removeView(view);
                HaloLayout halo = activity.headerLogo;
                if (halo != null) {
                    HaloLayout.start(halo, 80L, 6);
                    // headerLogo is a lateinit property, so when it is null the else branch throws
                    // instead of running the startup steps.
                    ArrayList startup = activity.deferredActions;
                    activity.keepAwake = false;
                    activity.refreshAll();
                    // runNow is computed from the deferred list before clear() empties it. It is
                    // then handed to a UiTask2 posted on the decor view, so those actions run on a
                    // later pass of the UI loop, after refreshAll has finished.
                    List runNow = e.q_2.c1(startup);
                    startup.clear();
                    activity.getWindow().getDecorView().post(new UiTask2(0, runNow));
                }
                else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("headerLogo");
                    throw null;
                }
                break;
            }
            case 7: {
                MultiLambda onDone = (MultiLambda) this.first;
                DataSource cache = (DataSource) this.second;
                XdfFile tune = (XdfFile) this.third;
                StockTuneChecker checker = StockTuneChecker.INSTANCE;
                // The cached stock check runs on the thread that runs this task, and onDone
                // receives its result on that same thread.
                onDone.invoke(checker.checkStockCached(cache, tune));
                break;
            }
            case 8: {
                AlertDialog dialogRef = (AlertDialog) this.first;
                DiagnosticsPage diagnosticsPage = (DiagnosticsPage) this.second;
                StatusReport status = (StatusReport) this.third;
                try {
                    // Dismiss can throw, for example when the dialog has already gone away. That
                    // is ignored so the status message is still shown.
                    dialogRef.dismiss();
                } catch (Exception ignored) {
                }
                // Beta features count as available when the activity has beta access, or when
                // there is no active key and no active DME and the page is not for an MS42.
                boolean betaFeaturesAvailable = diagnosticsPage.activity.hasBetaAccess()
                        || ReadReports.activeKey == null && ReadReports.activeDme == null && !diagnosticsPage.isMs42();
                // The text is passed to w.o.z with the two not-paired lines only when the status
                // is NOT_PAIRED and beta features are not available. Otherwise the rendered status
                // is shown as is.
                String text = status.pairing == EwsStatus.Pairing.NOT_PAIRED && !betaFeaturesAvailable
                        ? w.o.z(status.render(), "✘ Not paired: run EWS sync", "✘ Not paired (sync for this DME is in beta)")
                        : status.render();
                diagnosticsPage.activity.showMessage("EWS status", text);
                break;
            }
            case 9: {
                DiagnosticsPage diagnosticsPage = (DiagnosticsPage) this.first;
                q.j_2 wantsReport = (q.j_2) this.second;
                AlertDialog dialogRef = (AlertDialog) this.third;
                // The reset and refresh happen every time. The dialog is closed and the status
                // report shown only when wantsReport.a is set.
                diagnosticsPage.activity.resetThenRefresh();
                if (wantsReport.a) {
                    try {
                        dialogRef.dismiss();
                    } catch (Exception ignored) {
                    }
                    diagnosticsPage.showEwsStatus();
                }
                break;
            }
            case 10: {
                AlertDialog dialogRef = (AlertDialog) this.first;
                DiagnosticsPage diagnosticsPage = (DiagnosticsPage) this.second;
                EwsResult result = (EwsResult) this.third;
                try {
                    dialogRef.dismiss();
                } catch (Exception ignored) {
                }
                // The title reflects whether the sync succeeded, and the body is the message the
                // result carries.
                diagnosticsPage.activity.showMessage(result.ok ? "✔ EWS synced" : "✘ EWS sync", result.message);
                break;
            }
            case 11: {
                DynoHelper dynoHelper = (DynoHelper) this.first;
                MainActivity activity = (MainActivity) dynoHelper.context;
                Sheet sheet = (Sheet) this.second;
                Bitmap picture = (Bitmap) this.third;
                try {
                    int noFlags = ShareProvider.noFlags;
                    // The share cache is cleared before the new file is written.
                    ShareHelper.clearShareCache(activity);
                    // The file name comes from the sheet's creation time in a fixed US locale. A
                    // sheet created at 14:05 gives a name ending in " 1405.png".
                    SimpleDateFormat storageDateTime = new SimpleDateFormat("yyyy-MM-dd HHmm", Locale.US);
                    Date date = new Date(sheet.created);
                    File picture2 = new File(ShareHelper.getShareDir(activity), "VaneWorks dyno " + storageDateTime.format(date) + ".png");
                    FileOutputStream stream = new FileOutputStream(picture2);
                    try {
                        // PNG is lossless, so the quality value of 100 does not change the output.
                        picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    } catch (Throwable e) {
                        // When compress throws, closeFinally closes the stream with the original
                        // error attached and the error is rethrown. The catch below then shows the
                        // message and returns, so no share step is queued.
                        try {
                            throw e;
                        } catch (Throwable inner) {
                            try {
                                TuneUtil.closeFinally(stream, e);
                                throw inner;
                            } catch (Exception exception) {
                                String message = exception.getMessage();
                                activity.showMessage("Couldn't save the picture", message == null ? exception.toString() : message);
                                return;
                            }
                        }
                    }
                    stream.close();
                    // The stream is closed before the share step is queued, so the file is
                    // complete when kind 12 builds the URI for it.
                    activity.runOnUiThread(new UiTask(dynoHelper, picture2, sheet, 12));
                } catch (Exception exception2) {
                    String message = exception2.getMessage();
                    activity.showMessage("Couldn't save the picture", message == null ? exception2.toString() : message);
                }
                break;
            }
            case 12: {
                DynoHelper dynoHelper = (DynoHelper) this.first;
                File file = (File) this.second;
                Sheet summary = (Sheet) this.third;
                int noFlags = ShareProvider.noFlags;
                MainActivity activity = (MainActivity) dynoHelper.context;
                Uri uri = ShareHelper.getShareUri(activity, file);
                // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the
                // shared URI.
                Intent intent = new Intent("android.intent.action.SEND")
                        .setType("image/png")
                        .putExtra("android.intent.extra.STREAM", uri)
                        .putExtra("android.intent.extra.SUBJECT", "Dyno sheet: " + summary.carTitle)
                        .addFlags(1);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(intent, "addFlags(...)");
                // The URI is also placed in ClipData, and the chooser intent carries the read flag
                // as well, so the permission reaches whichever app the user picks.
                intent.setClipData(ClipData.newRawUri(file.getName(), uri));
                try {
                    activity.startActivity(Intent.createChooser(intent, "Share the dyno sheet").addFlags(1));
                } catch (Exception exception) {
                    String message = exception.getMessage();
                    // A failure to start the chooser is shown to the user. When the exception has
                    // no message, its toString text is used instead.
                    activity.showMessage("Couldn't share", message == null ? exception.toString() : message);
                }
                break;
            }
            case 13: {
                FileSharer fileSharer = (FileSharer) this.first;
                MainActivity activity = fileSharer.activity;
                PullSummary summary = (PullSummary) this.second;
                Bitmap picture = (Bitmap) this.third;
                try {
                    int noFlags = ShareProvider.noFlags;
                    ShareHelper.clearShareCache(activity);
                    // The file is named after the sanitized summary label. The share cache is
                    // cleared first, so an earlier picture does not stay in the share directory.
                    File picture2 = new File(ShareHelper.getShareDir(activity), ReadReports.sanitizeFileName(summary.label) + ".png");
                    FileOutputStream stream = new FileOutputStream(picture2);
                    try {
                        picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    } catch (Throwable e) {
                        try {
                            throw e;
                        } catch (Throwable inner) {
                            try {
                                TuneUtil.closeFinally(stream, e);
                                throw inner;
                            } catch (Exception exception) {
                                String message = exception.getMessage();
                                activity.showMessage("Couldn't save the picture", message == null ? exception.toString() : message);
                                return;
                            }
                        }
                    }
                    stream.close();
                    // The size is reported in whole kilobytes by integer division, so a file of
                    // 3,500 bytes shows as "3 KB".
                    activity.logMessage("Share: picture " + picture2.getName() + " (" + picture.getWidth() + "×" + picture.getHeight() + ", " + (picture2.length() / 1024) + " KB)");
                    activity.runOnUiThread(new UiTask(fileSharer, picture2, summary, 16));
                } catch (Exception exception2) {
                    String message = exception2.getMessage();
                    activity.showMessage("Couldn't save the picture", message == null ? exception2.toString() : message);
                }
                break;
            }
            case 14: {
                FileSharer fileSharer = (FileSharer) this.first;
                File data = (File) this.second;
                String label = (String) this.third;
                // Shares the HTML viewer file, with the label in both the subject and the body
                // text.
                fileSharer.shareFile(data, "text/html", TextHelper.appendTwo("Log viewer: ", label), TextHelper.appendTwoStrings("Here's my log \"", label, "\". Open the attached file in any web browser (phone or computer) to zoom around it and read the values."), "Share the log viewer");
                break;
            }
            case 15: {
                FileSharer fileSharer = (FileSharer) this.first;
                File data = (File) this.second;
                File file = (File) this.third;
                int noFlags = ShareProvider.noFlags;
                // The MIME type is guessed from the name of the third slot, while the file shared
                // is the one in the second slot.
                fileSharer.shareFile(data, ShareHelper.guessMimeType(file.getName()), TextHelper.appendTwo("Log: ", file.getName()), null, "Share the log file");
                break;
            }
            case 16: {
                ((FileSharer) this.first).shareFile((File) this.second, "image/png", TextHelper.appendTwo("Log graph: ", ((PullSummary) this.third).label), null, "Share the graph picture");
                break;
            }
            case 17: {
                MainScreen page = (MainScreen) this.second;
                Ds2Logger$Mode mode = (Ds2Logger$Mode) this.third;
                ArrayList frame = (ArrayList) this.first;
                File file = page.logFile2;
                // Nothing happens unless recording is on and a log file is set.
                if (page.recording && file != null) {
                    // A session is reopened when none exists, or when the mode has changed and the
                    // current session's retries count is 0. For example, with a session in another
                    // mode, 0 retries means reopen, while 2 retries keeps the current session.
                    boolean shouldReopen = page.session == null
                            || page.logMode != mode
                                    && (page.session != null ? page.session.retries : 0) == 0;
                    if (shouldReopen) {
                        try {
                            DmeSession2 current = page.session;
                            if (current != null) {
                                // page.session is cleared before the old stream is closed. Close
                                // errors are ignored so that the new session still opens.
                                page.session = null;
                                try {
                                    FileOutputStream stream = (FileOutputStream) current.transport;
                                    stream.flush();
                                    stream.close();
                                } catch (Exception ignored) {
                                }
                            }
                            // A FileOutputStream built from just the file replaces whatever the
                            // file held before. The frame is passed to the new session, and the
                            // mode is recorded only after the open succeeds.
                            DmeSession2 newSession = new DmeSession2(new FileOutputStream(file), frame);
                            page.session = newSession;
                            page.logMode = mode;
                        } catch (Exception exception) {
                            // When opening the file throws, the error is reported to the page's
                            // activity, and session and logMode keep the values set before the
                            // failure.
                            TextHelper.reportJoined("Couldn't start the recording: ", exception.getMessage(), page.activity);
                        }
                    }
                }
                break;
            }
            case 18: {
                q.n_2 liveReadout = (q.n_2) this.first;
                TextView inner = (TextView) this.second;
                FrameLayout row = (FrameLayout) this.third;
                // The view is removed only while liveReadout.b still points to it, so a newer view
                // that replaced it is left in place.
                if (liveReadout.b == inner) {
                    row.removeView(inner);
                    liveReadout.b = null;
                }
                break;
            }
            case 19: {
                q.n_2 liveReadout = (q.n_2) this.first;
                MainScreen page = (MainScreen) this.second;
                q.n_2 logButton = (q.n_2) this.third;
                // The log button is refreshed before the run button text is set.
                MainScreen.updateLogButton(page, logButton);
                Button runBtn = (Button) liveReadout.b;
                // runBtn is a lateinit property, so a null here throws rather than updating the
                // label.
                if (runBtn == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("runBtn");
                    throw null;
                }
                // The label follows page.live: while live it offers Stop, otherwise Live.
                runBtn.setText(page.live ? "■ Stop" : "▶ Live");
                break;
            }
            case 20: {
                LinearLayout recoveryWarning = (LinearLayout) this.first;
                q.n_2 validate = (q.n_2) this.second;
                q.n_2 persist = (q.n_2) this.third;
                // 8 is View.GONE, which hides the warning and frees its space in the layout. The
                // two callbacks then run in order, validate before persist.
                recoveryWarning.setVisibility(8);
                ((p.a_2) validate.b).a();
                ((p.a_2) persist.b).a();
                break;
            }
            case 21: {
                TuningModulesPanel tuningModulesPanel = (TuningModulesPanel) this.first;
                DataSource source = (DataSource) this.second;
                XdfFile xdf = (XdfFile) this.third;
                // Both checks are identity checks. The panel is refreshed only if the tune and the
                // loaded XDF are still the ones this task was created for.
                if (tuningModulesPanel.currentTune() == source
                        && tuningModulesPanel.activity.transport == xdf) {
                    tuningModulesPanel.refresh();
                }
                break;
            }
            case 22: {
                FileLoader fileLoader = (FileLoader) this.first;
                MainActivity activity = fileLoader.activity;
                String asset = (String) this.second;
                String fileName = (String) this.third;
                // Start time for the timing in the log line. The read and the parse are timed
                // separately, for example "read 12 ms, parse 80 ms".
                long end = System.currentTimeMillis();
                try {
                    // The asset path is built from the name, so "abc" is read from "xdf/abc.xdf".
                    byte[] bytes = activity.readAssetBytes("xdf/" + asset + ".xdf");
                    Charset charset = w.a_2.e;
                    String text = new String(bytes, charset);
                    long parsed = System.currentTimeMillis();
                    XdfFile xdf = TuneUtil.parseXdf(text);
                    activity.logMessage("Auto XDF: " + asset + " · " + xdf.constants.size() + " settings, " + xdf.tables.size() + " maps (read " + (parsed - end) + " ms, parse " + (System.currentTimeMillis() - parsed) + " ms)");
                    // On success the parsed XDF goes to the UI thread through a kind 7
                    // UiUpdateTask.
                    activity.runOnUiThread(new UiUpdateTask(fileLoader, asset, xdf, fileName, 7));
                } catch (Throwable th) {
                    activity.logMessage("Auto XDF failed: " + th.getClass().getSimpleName() + ": " + th.getMessage());
                    activity.runOnUiThread(new UiTask(fileLoader, asset, th, 23));
                }
                break;
            }
            case 23: {
                FileLoader fileLoader = (FileLoader) this.first;
                String requested = (String) this.second;
                Throwable th = (Throwable) this.third;
                // pendingName is cleared only when Intrinsics.areEqual holds for it and the failed asset, so
                // another pending name is kept.
                if (kotlin.jvm.internal.Intrinsics.areEqual(fileLoader.pendingName, requested)) {
                    fileLoader.pendingName = null;
                }
                // The error text joins the exception's simple class name and its message, using an
                // empty string when the message is null, and is then passed with 160 to w.g_2.c0.
                fileLoader.errorText = w.g_2.c0(160, th.getClass().getSimpleName() + ": " + (th.getMessage() != null ? th.getMessage() : ""));
                TextView xdfInfo = fileLoader.xdfInfo;
                if (xdfInfo == null) {
                    // xdfInfo is a lateinit property, so a null here throws before any view
                    // update.
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("xdfInfo");
                    throw null;
                }
                ViewFactory.showInfo(xdfInfo, TextHelper.appendTwoStrings("Couldn't load the maps (", fileLoader.errorText, "). Tap \"Back to built-in\" to retry."), Tone.BAD);
                // The view is refreshed after the error is stored, so it can show the new error
                // state.
                fileLoader.refreshView();
                break;
            }
            case 24: {
                FileLoader fileLoader = (FileLoader) this.first;
                d.b_2 pair = (d.b_2) this.second;
                TuneSummary summary = (TuneSummary) this.third;
                // The summary is shown and logged only when Intrinsics.areEqual holds for pendingPair and this
                // pair.
                if (kotlin.jvm.internal.Intrinsics.areEqual(fileLoader.pendingPair, pair)) {
                    fileLoader.summary = summary;
                    fileLoader.showSummary(summary, null);
                    MainActivity activity2 = fileLoader.activity;
                    String describe = summary.describe();
                    String detail = summary.detail;
                    // The detail is appended in parentheses when present and left out when it is
                    // null.
                    String txt = detail != null ? TextHelper.appendTwoStrings(" (", detail, ")") : null;
                    if (txt == null) {
                        txt = "";
                    }
                    TextHelper.logJoined(activity2, "Your tune: ", describe, txt);
                }
                break;
            }
            default: {
                FileLoader fileLoader = (FileLoader) this.first;
                Ms45Tune tune = (Ms45Tune) this.second;
                XdfFile xdf = (XdfFile) this.third;
                // Identity check: the XDF is applied only if the same tune is still loaded.
                if (fileLoader.currentTune() == tune) {
                    // Turns off the xdfAuto preference, installs the XDF, labels the device,
                    // clears the pending load, and then logs the counts and refreshes the panel.
                    fileLoader.activity.getPrefs().edit().putBoolean("xdfAuto", false).apply();
                    fileLoader.activity.transport = xdf;
                    fileLoader.activity.deviceName = "MS45V items";
                    fileLoader.pendingLoad = null;
                    fileLoader.activity.logMessage(TextHelper.joinTwoIntsThreeStrings(xdf.constants.size(), xdf.tables.size(), "MS45V items loaded: ", " settings, ", " maps"));
                    fileLoader.refreshPanel();
                }
                break;
            }
        }
    }
}
