/*
 * Runs one of four jobs chosen by mode, and each mode casts target and payload to its own types.
 * Mode 0 checks for an app update, then posts mode 1 with the Release or mode 2 with the caught
 * exception through runOnUiThread. Modes 1 and 2 report the outcome and may resume startup. Any
 * other mode reads an XDF definition from a content Uri, parses it, and posts either a
 * ResultDialogTask or an UpdateTask to the UI thread.
 */
package app.tasks;

import android.net.Uri;

import com.zalrelia.MainActivity;
import com.zalrelia.core.CsvLogParser;
import com.zalrelia.core.Release;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.XdfFile;
import com.zalrelia.pages.FileLoader;
import com.zalrelia.pages.ResultDialogTask;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class AsyncJob implements Runnable {
    public final int mode;
    public final Object payload;
    public final boolean manual;
    public final boolean restart;
    public final Object target;

    /**
     * Takes the payload as a Serializable, which is how mode 0 passes its caught Exception to mode
     * 2; the argument order differs from the general constructor.
     */
    public AsyncJob(MainActivity mainActivity, boolean manual, Serializable payload, boolean restart, int mode) {
        this.mode = mode;
        this.target = mainActivity;
        this.manual = manual;
        this.payload = payload;
        this.restart = restart;
    }

    /**
     * The caller must match target and payload to the casts that run performs for the given mode,
     * or run throws ClassCastException.
     */
    public AsyncJob(Object target, Object payload, boolean manual, boolean restart, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.manual = manual;
        this.restart = restart;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity owner = (MainActivity) this.target;
                boolean manualCheck = this.manual;
                String source = (String) this.payload;
                boolean restartAfter = this.restart;
                Set set = MainActivity.previewKeys;
                try {
                    // The prefetched result is taken and cleared before use, so it is consumed at
                    // most once; a manual check discards it and fetches fresh.
                    FutureTask futureTask = owner.pendingTask;
                    owner.pendingTask = null;
                    // With no pending task, or on a manual check, the release is fetched
                    // synchronously; otherwise this waits up to 20 seconds, and a timeout or
                    // failed task lands in the catch below.
                    Release release = (futureTask == null || manualCheck) ? CsvLogParser.fetchUpdateInfo(source) : (Release) futureTask.get(20, TimeUnit.SECONDS);
                    // The last-check time is stored only after a successful check.
                    owner.getPrefs().edit().putLong("updLast", System.currentTimeMillis()).apply();
                    owner.runOnUiThread(new AsyncJob(owner, release, manualCheck, restartAfter, 1));
                    return;
                } catch (Exception ex) {
                    owner.logMessage("Update check failed: " + ex.getMessage());
                    owner.runOnUiThread(new AsyncJob(owner, manualCheck, ex, restartAfter, 2));
                    return;
                }
            case 1:
                MainActivity owner2 = (MainActivity) this.target;
                Release release2 = (Release) this.payload;
                boolean wasManual = this.manual;
                boolean resume = this.restart;
                // Both result modes turn keep-screen-on off first, even when no activity is left
                // to show anything.
                owner2.keepScreenOn = false;
                owner2.applyKeepScreenOn();
                // If this activity is gone, another live instance is used; if there is none, the
                // result is dropped.
                MainActivity findOtherActivity = owner2.isAlive() ? owner2 : owner2.findOtherActivity();
                if (findOtherActivity == null) {
                    return;
                }
                // Equal version codes count as up to date, and that message appears only for
                // manual checks, so automatic checks stay silent.
                if (release2.versionCode <= findOtherActivity.getVersionCode()) {
                    if (wasManual) {
                        findOtherActivity.showMessage("You're up to date", "VaneWorks v" + findOtherActivity.getVersionName() + " is the newest version.");
                    }
                } else {
                    findOtherActivity.showUpdateDialog(release2, !wasManual);
                }
                // Only an automatic check with the restart flag resumes startup; a manual check
                // never calls continueStartup.
                if (resume && !wasManual) {
                    findOtherActivity.forceUpdate = false;
                    findOtherActivity.continueStartup();
                    return;
                }
                return;
            case 2:
                MainActivity owner3 = (MainActivity) this.target;
                boolean askedManually = this.manual;
                Exception ex2 = (Exception) this.payload;
                boolean resumeAfter = this.restart;
                owner3.keepScreenOn = false;
                owner3.applyKeepScreenOn();
                MainActivity findOtherActivity2 = owner3.isAlive() ? owner3 : owner3.findOtherActivity();
                if (askedManually && findOtherActivity2 != null) {
                    // A null exception message is shown as "No connection".
                    String message = ex2.getMessage();
                    if (message == null) {
                        message = "No connection";
                    }
                    findOtherActivity2.showMessage("Couldn't check for updates", message.concat("\n\nCheck your internet and try again."));
                }
                // Startup still resumes after a failed automatic check, with forceUpdate cleared
                // on both activities; if no live activity exists, nothing continues.
                if (resumeAfter && !askedManually) {
                    owner3.forceUpdate = false;
                    if (findOtherActivity2 != null) {
                        findOtherActivity2.forceUpdate = false;
                    }
                    if (findOtherActivity2 != null) {
                        findOtherActivity2.continueStartup();
                        return;
                    }
                    return;
                }
                return;
            default:
                FileLoader owner4 = (FileLoader) this.target;
                MainActivity activity = owner4.activity;
                Uri uri = (Uri) this.payload;
                boolean manualLoad = this.manual;
                boolean restartLoad = this.restart;
                try {
                    // The stream is closed on success below; if reading throws, closeFinally
                    // receives the error and it is rethrown to the outer catch.
                    InputStream openInputStream = activity.getContentResolver().openInputStream(uri);
                    kotlin.jvm.internal.Intrinsics.checkNotNull(openInputStream);
                    byte[] readAll;
                    try {
                        readAll = TuneUtil.readAll(openInputStream);
                    } catch (Throwable th) {
                        TuneUtil.closeFinally(openInputStream, th);
                        throw th;
                    }
                    openInputStream.close();
                    String decodeUtf8 = TuneUtil.decodeUtf8(readAll);
                    // Timing starts after the bytes are read and decoded, so the logged
                    // milliseconds cover parsing and the file name lookup only.
                    long currentTimeMillis = System.currentTimeMillis();
                    XdfFile parseXdf = TuneUtil.parseXdf(decodeUtf8);
                    String fileNameFromUri = activity.getFileNameFromUri(uri);
                    // A Uri with no resolvable name is logged and shown as definition.xdf.
                    if (fileNameFromUri == null) {
                        fileNameFromUri = "definition.xdf";
                    }
                    activity.logMessage("XDF " + fileNameFromUri + ": " + parseXdf.constants.size() + " settings, " + parseXdf.tables.size() + " maps, " + parseXdf.flags.size() + " flags (" + (System.currentTimeMillis() - currentTimeMillis) + " ms)");
                    activity.runOnUiThread(new ResultDialogTask(owner4, parseXdf, fileNameFromUri, manualLoad, uri));
                    return;
                } catch (Throwable failure) {
                    // Any failure, including a null stream rejected by checkNotNull or an
                    // unparsable file, is posted to UpdateTask with restartLoad and the Throwable.
                    activity.runOnUiThread(new UpdateTask(owner4, restartLoad, failure));
                    return;
                }
        }
    }
}
