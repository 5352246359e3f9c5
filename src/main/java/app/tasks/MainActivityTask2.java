/*
 * Holds one MainActivity and a mode, and each a() call runs the single job that mode names, so one
 * instance stands for one job. The jobs cover a guarded theme switch, scans of external storage
 * for candidate files outside the app's folder, the shared preferences file, readers for stock
 * assets, the resume sequence, building the Log dialog, and stepping between pages. Mode 11 defers
 * the theme switch by handing a new mode-0 instance to runWhenReady. Mode 12 fills a dialog
 * reference that its own button handlers read later.
 */
package app.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.AccessKey;
import com.zalrelia.core.DataBlock;
import com.zalrelia.core.DataSource;
import com.zalrelia.core.GridModel;
import com.zalrelia.core.Release;
import com.zalrelia.core.TableSpec;
import com.zalrelia.core.XdfFile;
import com.zalrelia.pages.Back;
import com.zalrelia.pages.DiagnosticsPage;
import com.zalrelia.pages.FileLoader;
import com.zalrelia.pages.MapEditor;
import com.zalrelia.pages.TuneRefresher;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.ThemeColors;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

/**
 * Runs one MainActivity job chosen by mode. a() returns the job's result, or kotlin.Unit.INSTANCE for jobs with
 * none. Any Throwable, checked ones included, is rethrown unchanged.
 */
public final class MainActivityTask2 implements p.a_2 {
    /**
     * Picks the branch in a(): 0 through 12 each have their own case, and any other value steps
     * between pages.
     */
    public final int mode;
    public final MainActivity activity;

    public MainActivityTask2(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object a() {
        try {
            switch (mode) {
                case 0: {
                    MainActivity a1 = activity;
                    // The checks run in order, and the first match explains why the theme can't
                    // switch now; when the activity is paused, already connected or closing,
                    // nothing is shown and nothing changes.
                    if (a1.liveLogger != null && a1.getLivePage().isLogging()) {
                        a1.showMessage("Live logging is on", "Stop live logging first, then switch the theme.");
                    } else if (a1.isJobRunning()) {
                        a1.showMessage("Busy", "Switch the theme after the current job finishes.");
                    } else if (a1.locked) {
                        a1.showMessage("Updating", "Switch the theme after the update has downloaded.");
                    } else if (!a1.paused && !a1.alreadyConnected && !a1.closing) {
                        // Stores the opposite of the current darkMode together with a themeSwitch
                        // flag, then syncs state and recreates the activity so it starts again
                        // under the new setting.
                        a1.getPrefs().edit().putBoolean("nightTheme", !ThemeColors.darkMode).putBoolean("themeSwitch", true).apply();
                        a1.syncState();
                        a1.recreate();
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 1: {
                    MainActivity a = activity;
                    Set set = MainActivity.previewKeys;
                    StorageManager storageManager = StorageManager.INSTANCE;
                    Object result;
                    // Without storage permission, ActivityTask2 mode 9 is posted to the UI thread
                    // and e.z.a is returned in place of a file list.
                    if (!StorageManager.hasStoragePermission(a)) {
                        a.runOnUiThread(new ActivityTask2(a, 9));
                        result = e.z.a;
                    } else {
                        // FilterPredicate(2) decides which files collectFiles puts in the buffer;
                        // the walk starts at the external storage root with depth 0.
                        FilterPredicate filter = new FilterPredicate(2);
                        File directory = Environment.getExternalStorageDirectory();
                        ArrayList buffer = new ArrayList();
                        kotlin.jvm.internal.Intrinsics.checkNotNull(directory);
                        StorageManager.collectFiles(buffer, filter, directory, 0);
                        ArrayList filtered = new ArrayList();
                        result = filtered;
                        for (Object element : buffer) {
                            String path = ((File) element).getAbsolutePath();
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(path, "getAbsolutePath(...)");
                            StorageManager s = StorageManager.INSTANCE;
                            String rootPath = StorageManager.getRootDir().getAbsolutePath();
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rootPath, "getAbsolutePath(...)");
                            // Skip files that already live in the app's own folder
                            if (!w.o.A(path, rootPath, false)) {
                                filtered.add(element);
                            }
                        }
                    }
                    return result;
                }
                case 2:
                    MainActivity.refreshState(activity, false);
                    return kotlin.Unit.INSTANCE;
                case 3: {
                    MainActivity b = activity;
                    Set set = MainActivity.previewKeys;
                    StorageManager storageManager = StorageManager.INSTANCE;
                    Object result;
                    if (!StorageManager.hasStoragePermission(b)) {
                        b.runOnUiThread(new ActivityTask2(b, 18));
                        result = e.z.a;
                    } else {
                        // Runs the same scan as mode 1, but files are kept by
                        // StorageManager.isMs43Bin wrapped as a one-argument function, and a
                        // missing permission posts ActivityTask2 mode 18.
                        FunctionAdapter function1 = new FunctionAdapter(1, storageManager, StorageManager.class, "isMs43Bin", "isMs43Bin(Ljava/io/File;)Z", 0);
                        File directory = Environment.getExternalStorageDirectory();
                        ArrayList buffer = new ArrayList();
                        kotlin.jvm.internal.Intrinsics.checkNotNull(directory);
                        StorageManager.collectFiles(buffer, function1, directory, 0);
                        ArrayList filtered = new ArrayList();
                        result = filtered;
                        for (Object element : buffer) {
                            String path = ((File) element).getAbsolutePath();
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(path, "getAbsolutePath(...)");
                            StorageManager sm = StorageManager.INSTANCE;
                            String rootPath = StorageManager.getRootDir().getAbsolutePath();
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rootPath, "getAbsolutePath(...)");
                            // As in mode 1, files for which w.o.A accepts the app root path are
                            // left out.
                            if (!w.o.A(path, rootPath, false)) {
                                filtered.add(element);
                            }
                        }
                    }
                    return result;
                }
                case 4: {
                    Context context = activity;
                    Set set = MainActivity.previewKeys;
                    // Mode 0 is Context.MODE_PRIVATE; the preferences file is named "zalrelia".
                    return context.getSharedPreferences("zalrelia", 0);
                }
                case 5: {
                    MainActivity a2 = activity;
                    Set set = MainActivity.previewKeys;
                    return new DiagnosticsPage(a2);
                }
                case 6: {
                    MainActivity a3 = activity;
                    Set set = MainActivity.previewKeys;
                    // Modes 6 and 7 read a whole JSON asset and decode its bytes as text with the
                    // charset w.a_2.a.
                    return new String(a3.readAssetBytes("stock/stock_refs.json"), w.a_2.a);
                }
                case 7: {
                    MainActivity a4 = activity;
                    Set set = MainActivity.previewKeys;
                    return new String(a4.readAssetBytes("stock/stock_ids.json"), w.a_2.a);
                }
                case 8: {
                    MainActivity a5 = activity;
                    Set set = MainActivity.previewKeys;
                    AssetManager assetManager = a5.getAssets();
                    String[] array = assetManager.list("stockcal");
                    // AssetManager.list can return null; that case is treated as an empty folder
                    // and gives an empty list.
                    if (array == null) array = new String[0];
                    // Only entries that load without an exception end up in this list, kept in
                    // asset listing order.
                    ArrayList results = new ArrayList();
                    for (String name : array) {
                        DataBlock cal = null;
                        try {
                            kotlin.jvm.internal.Intrinsics.checkNotNull(name);
                            // The asset is read under the name left after the first R call, and
                            // the block is named with the result of a second R call with ".cal".
                            String decompressed = w.g_2.R(name, ".gz");
                            String calName = w.g_2.R(decompressed, ".cal");
                            byte[] bytes = a5.readAssetBytes("stockcal/" + decompressed);
                            cal = new DataBlock(calName, bytes);
                        } catch (Exception ignored) {
                        }
                        if (cal != null) results.add(cal);
                    }
                    return results;
                }
                case 9: {
                    MainActivity c = activity;
                    Set set = MainActivity.previewKeys;
                    c.pollState();
                    return kotlin.Unit.INSTANCE;
                }
                case 10: {
                    MainActivity act = activity;
                    // Resume sequence: the unfinished-flash warning comes first, then live data,
                    // the startup prompt, updates and the resume checks, in this fixed order.
                    act.alreadyConnected = false;
                    // A stored flashStartedAt above zero, while the activity is alive, shows the
                    // unfinished-flash warning.
                    if (act.getPrefs().getLong("flashStartedAt", 0L) > 0L && act.isAlive()) {
                        String file = act.tuneFileName;
                        // When w.g_2.M accepts the tune file name, the name is dropped, and the
                        // message then tells the user to open the tune first instead of naming it.
                        if (w.g_2.M(file)) file = null;
                        // The "DS2" flash family gets the longer instructions; any other stored
                        // value, or none, gets the short ones.
                        String familyBaseMsg = (kotlin.jvm.internal.Intrinsics.areEqual(act.getPrefs().getString("flashFamily", null), "DS2"))
                                ? "• Don't try to start it\n• Key ON (position 2), cable plugged in, battery charger on if you have one\n• If the DME doesn't answer, turn the key off for 10 seconds, back on, then try again\n• The unlock resets when the DME restarts; if it still refuses, leave the key off a few minutes.\n"
                                : "• DON'T keep turning the key off and on or trying to start it\n• Key ON (position 2), cable plugged in, battery charger on if you have one\n";
                        String line3 = TextHelper.appendFourStrings("The DME may be half-written, so the car probably won't start until it's flashed again.\n\n", familyBaseMsg, "• Go to Flash and flash again", file != null ? TextHelper.appendTwoStrings(" (", file, " is loaded)") : ": open the tune you were flashing first", "\n\nThe flash log is saved in LarkspurLabs/Logs (flash_….txt) if you need help.");
                        AlertDialog.Builder builder = TextHelper.titledAlertBuilder(act, "⚠ Your last flash didn't finish");
                        // The dialog is not cancelable, so it closes only through one of its two
                        // buttons, handled by DialogClickListener4 modes 2 and 3.
                        builder.setMessage(line3).setCancelable(false).setPositiveButton("Go to Flash", new DialogClickListener4(2, act)).setNegativeButton("It's fine now", new DialogClickListener4(3, act)).show();
                    }
                    if (act.liveDataRunning) {
                        // The flag is cleared before scheduleCheck runs.
                        act.liveDataRunning = false;
                        act.scheduleCheck();
                    }
                    if (act.dirty) act.checkStartupPrompt();
                    if (!act.paused) act.showNextPrompt();
                    Release download = act.downloader;
                    // A stored downloader is taken once: both fields are cleared before
                    // showUpdateDialog gets the saved values, so a later resume won't show it
                    // again. With none stored, autoUpdate (default true) triggers an update check.
                    if (download != null) {
                        if (download != null) {
                            boolean flag = act.installPending;
                            act.downloader = null;
                            act.installPending = false;
                            act.showUpdateDialog(download, flag);
                        }
                    } else if (act.getPrefs().getBoolean("autoUpdate", true)) {
                        act.checkForUpdate(false, true);
                    }
                    act.runResumeChecks();
                    // DialogRunnable mode 1 is posted to the decor view, so it runs on the UI
                    // thread after the current work.
                    act.getWindow().getDecorView().post(new DialogRunnable(act, 1));
                    return kotlin.Unit.INSTANCE;
                }
                case 11: {
                    MainActivity e = activity;
                    Set set = MainActivity.previewKeys;
                    // The theme switch is not run directly; it is handed to runWhenReady as a
                    // mode-0 task.
                    e.runWhenReady(new MainActivityTask2(e, 0));
                    return kotlin.Unit.INSTANCE;
                }
                case 12: {
                    MainActivity g = activity;
                    String historyText;
                    // The history is joined with newlines while holding the buffer's lock, so code
                    // that also locks it can't change it during the join.
                    synchronized (g.historyBuffer) {
                        historyText = e.q_2.K0(g.historyBuffer, "\n", null, null, null, 62);
                    }
                    // An empty history shows a placeholder instead of a blank view.
                    if (historyText.length() == 0) historyText = "Nothing yet.";
                    TextView historyView = g.getUi().label(historyText, 11.5F, ThemeColors.textSecondary);
                    historyView.setTextIsSelectable(true);
                    historyView.setPadding(g.getUi().dp(18), g.getUi().dp(10), g.getUi().dp(18), g.getUi().dp(10));
                    // Starts empty; the listeners below get this holder now and find the dialog in
                    // b once it is set after show().
                    q.n_2 dialogRef = new q.n_2();
                    TextView secret = g.getUi().link("✨  Admire the artwork", 13.0F, ThemeColors.accentBlue, true);
                    secret.setPadding(g.getUi().dp(18), g.getUi().dp(12), g.getUi().dp(18), g.getUi().dp(4));
                    secret.setOnClickListener(new DialogActionListener(dialogRef, g, 1));
                    // Each action in the panel gets a SupportDialogTask with its own mode (0
                    // support, 1 key, 2 preview) and the same dialogRef.
                    GrowButton supportButton = g.getUi().bigButton("💙  Support Larkspur", ThemeColors.accentBlue, 50, new SupportDialogTask(0, g, dialogRef));
                    supportButton.setTypeface(GaugeFonts.unitFont);
                    supportButton.setTextSize(17.0F);
                    supportButton.setTextColor(-1);
                    supportButton.setElevation(g.getUi().dpFloat(6.0F));
                    LinearLayout panel = g.getUi().column(0, 0);
                    LinearLayout.LayoutParams supportParams = new LinearLayout.LayoutParams(-1, g.getUi().dp(52));
                    supportParams.setMargins(g.getUi().dp(18), g.getUi().dp(12), g.getUi().dp(18), g.getUi().dp(4));
                    panel.addView(supportButton, supportParams);
                    panel.addView(secret);
                    AccessKey key = g.getActiveKey();
                    if (key != null) {
                        GrowButton keyBtn = g.getUi().button("🔑  Your key  ••••".concat(w.g_2.d0(4, key.raw)), ThemeColors.accentBlue, new SupportDialogTask(1, g, dialogRef));
                        ViewGroup.MarginLayoutParams keyParams = g.getUi().buttonParams(4);
                        keyParams.setMargins(g.getUi().dp(18), g.getUi().dp(4), g.getUi().dp(18), g.getUi().dp(4));
                        panel.addView(keyBtn, keyParams);
                    }
                    Set previews = MainActivity.previewKeys;
                    AccessKey storedKey = g.getStoredRegKey();
                    // The preview button depends on e.q_2.B0 applied to previewKeys and the stored
                    // key's id; the same check sets the scroll height below.
                    if (e.q_2.B0(previews, storedKey != null ? storedKey.id : null)) {
                        GrowButton previewBtn = g.getUi().button("👀  Developer preview…", ThemeColors.accentBlue, new SupportDialogTask(2, g, dialogRef));
                        ViewGroup.MarginLayoutParams previewParams = g.getUi().buttonParams(4);
                        previewParams.setMargins(g.getUi().dp(18), g.getUi().dp(4), g.getUi().dp(18), g.getUi().dp(4));
                        panel.addView(previewBtn, previewParams);
                    }
                    float screenHeight = panel.getResources().getDisplayMetrics().heightPixels;
                    float fraction;
                    // Height cap for the log: 0.3 of the screen height when an active key exists
                    // or the preview check passes, otherwise 0.38. A 2000 px screen gives 600 or
                    // 760 px.
                    if (g.getActiveKey() == null) {
                        AccessKey storedKey2 = g.getStoredRegKey();
                        fraction = e.q_2.B0(previews, storedKey2 != null ? storedKey2.id : null) ? 0.3F : 0.38F;
                    } else {
                        fraction = 0.3F;
                    }
                    MaxHeightScrollView logScroll = new MaxHeightScrollView(g, (int) (screenHeight * fraction));
                    logScroll.setVerticalScrollBarEnabled(true);
                    logScroll.setScrollbarFadingEnabled(false);
                    logScroll.addView(historyView);
                    panel.addView(logScroll, new LinearLayout.LayoutParams(-1, -2));
                    AlertDialog.Builder logBuilder = new AlertDialog.Builder(g).setTitle("Log").setView(panel).setNeutralButton("Check for updates", new DialogClickListener4(8, g));
                    // Both labels use the same DialogClickListener4 mode 0; only the text depends
                    // on whether a key is active.
                    String negativeLabel = (g.getActiveKey() != null) ? "About" : "Register";
                    AlertDialog logDlg = logBuilder.setNegativeButton(negativeLabel, new DialogClickListener4(0, g)).setPositiveButton("Close", null).show();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(logDlg, "show(...)");
                    // Filled after show() so the listeners built earlier can reach the shown
                    // dialog.
                    dialogRef.b = logDlg;
                    return kotlin.Unit.INSTANCE;
                }
                default: {
                    // Page stepping, with attempts as the current page. Page 3 with a pending
                    // logPage opens the tune page and that map. Otherwise page 3 goes to 0, page 4
                    // goes to 3, and any other page goes up by one, for example 0 to 1 and 2 to 3.
                    MainActivity activity = this.activity;
                    Back pending = activity.logPage;
                    int nextPage = activity.attempts;
                    if (nextPage == 3 && pending != null) {
                        activity.showPage(1);
                        FileLoader tunePage = activity.getTunePage();
                        MainActivity owner = tunePage.activity;
                        // The pending page is cleared before the data source is checked, so it is
                        // used up even when no source is loaded or the map is missing.
                        owner.logPage = null;
                        owner.updateNextButton();
                        DataSource ds = tunePage.currentSource();
                        if (ds != null) {
                            XdfFile xdf = owner.transport;
                            TableSpec tableSpec = xdf != null ? xdf.findByTitle(pending.title) : null;
                            // Only a GridModel can be edited; any other table type found under
                            // that title gets the same not-found message as no match at all.
                            GridModel grid = tableSpec instanceof GridModel ? (GridModel) tableSpec : null;
                            if (grid == null) {
                                owner.showMessage("Map not found", pending.label + " isn't in the maps that are loaded now.");
                            } else if (grid.readFrom(ds) != null) {
                                new MapEditor(owner, grid, ds, null, pending, new TuneRefresher(tunePage, 9), 8).show();
                            }
                        }
                    } else {
                        if (nextPage == 3) {
                            nextPage = 0;
                        } else if (nextPage != 4) {
                            nextPage++;
                        } else {
                            nextPage = 3;
                        }
                        activity.showPage(nextPage);
                    }
                    return kotlin.Unit.INSTANCE;
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * T is inferred as an unchecked type where this is called, so checked throwables leave a()
     * unchanged, without wrapping.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
