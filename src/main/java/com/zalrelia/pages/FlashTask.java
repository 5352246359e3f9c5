/*
 * Runs an MS41 flash of a tune over the link passed to invoke and stores the flasher's result in
 * obj. It first tries to hold a wake lock, then saves the tune bytes to the tune cache and records
 * the file as a backup. It then builds a flasher whose transport and progress and status callbacks
 * report to the pages, and flashes under a process-wide running flag. The wake lock is released in
 * a finally block whether the flash succeeds or throws.
 */
package com.zalrelia.pages;

import android.os.PowerManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.BackupList;
import com.zalrelia.core.FlashException;
import com.zalrelia.core.PatchSpec;
import com.zalrelia.core.Link;
import com.zalrelia.core.Ms41Flasher;
import com.zalrelia.core.TuneBlob;
import com.zalrelia.core.TuneCache;
import com.zalrelia.core.UnitDescriptor;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import functions.ResultCallback;
import app.tasks.TextHelper;
import refs.Ref;

public final class FlashTask implements ResultCallback {
    public final Ms41FlashPages view;
    public final UnitDescriptor set;
    public final byte[] activity;
    public final TuneBlob callback;
    public final q.n_2 obj;
    public final q.n_2 progressRef;
    public final List resultRef;
    public final TextView scope;
    public final ProgressBar progressBar;
    public final TextView scopeRef;
    public final TextView statusView;

    public FlashTask(Ms41FlashPages ms41FlashPages, UnitDescriptor unitDescriptor, byte[] bArr, TuneBlob tuneBlob, q.n_2 ref, q.n_2 ref2, List list, TextView textView, ProgressBar progressBar, TextView textView2, TextView textView3) { this.view = ms41FlashPages; this.set = unitDescriptor; this.activity = bArr; this.callback = tuneBlob; this.obj = ref; this.progressRef = ref2; this.resultRef = list; this.scope = textView; this.progressBar = progressBar; this.scopeRef = textView2; this.statusView = textView3; }

    @Override
    public final Object invoke(Object o) {
        try {
            File file = (File) callback.source;
            Link link = (Link) o;
            Ms41FlashPages pages = this.view;
            MainActivity mainActivity = pages.activity;
            PowerManager.WakeLock lock = null;
            // Failing to get the wake lock is logged and not fatal; the flash goes ahead without
            // it.
            try {
                Object systemService = mainActivity.getSystemService("power");
                PowerManager manager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
                if (manager != null) {
                    lock = manager.newWakeLock(1, "DemoTools:ms41flash");
                    if (lock != null) {
                        // Not reference-counted, so a single release frees it however many times
                        // it was acquired.
                        lock.setReferenceCounted(false);
                        // Keep the CPU awake for up to 45 minutes while flashing.
                        lock.acquire(2700000L);
                    }
                }
            } catch (Exception e) {
                TextHelper.logPair("Couldn't keep the phone awake for the flash: ", e.getMessage(), mainActivity);
                lock = null;
            }
            try {
                TuneCache cache = (TuneCache) pages.tuneStore.getValue();
                String name = set.unitKey;
                String absolutePath = file.getAbsolutePath();
                // The cache and backup list are written before the running check, so they are
                // updated even when the flash is then refused.
                cache.store(name, absolutePath, activity);
                ((BackupList) pages.lazyBackupSource.getValue()).remember(file, set.unitKey);
                Ms41Flasher flasher = new Ms41Flasher(new LoggingFrameTransport(link, new StringSinkHandler(pages, 4)), pages.getUnlockGate(), new StringSinkHandler(pages, 5));
                flasher.onProgress = new FlashProgressListener2(progressRef, pages, resultRef, scope, progressBar, scopeRef);
                flasher.onStatus = new LambdaAction(pages, statusView, 18);
                TuneBlob blob = new TuneBlob(activity, callback.data, mainActivity.flashSettings());
                AtomicBoolean running = Ms41Flasher.RUNNING;
                // compareAndSet lets only one flash run at a time in the process; a second one
                // fails here before the flasher is called.
                if (!running.compareAndSet(false, true)) {
                    throw new FlashException("An MS41 flash is already running. Nothing was written.", false, null, 6);
                }
                PatchSpec result;
                try {
                    result = flasher.flash(blob);
                } finally {
                    // Cleared in finally so a failed flash does not leave the flag set and block
                    // every later flash.
                    running.set(false);
                }
                // Set only when flash returns normally; on a throw obj keeps its old value.
                obj.b = result;
            } finally {
                if (lock != null) {
                    try {
                        if (lock.isHeld()) {
                            lock.release();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            return kotlin.Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Rethrows the original throwable unwrapped, including checked exceptions, which
            // invoke could not otherwise let through.
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
