/*
 * Given an open link, builds an MSS54 flasher with transport logging, progress, battery, backup,
 * erase and lock callbacks. It runs one flash under an app-wide flag and puts the FlashResult in
 * result.b. A partial wake lock is taken on a best-effort basis and released in a finally block
 * whether the flash succeeds or throws. Any throwable leaves b unchanged in type through
 * sneakyThrow.
 */
package com.zalrelia.pages;

import android.content.Context;
import android.os.PowerManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tasks.TextHelper;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ConnectTask;
import com.zalrelia.core.FlashException;
import com.zalrelia.core.FlashResult;
import com.zalrelia.core.Link;
import com.zalrelia.core.Mss54Flasher;
import com.zalrelia.core.Payload;

import java.util.concurrent.atomic.AtomicBoolean;

/** Runs the MSS54 flash over an open link while holding a partial wake lock. */
public final class FlashTask2 implements p.l_2 {

    public final M3FlashPage job;

    /**
     * result.b receives the FlashResult only when flash() returns normally. If it throws, result.b
     * is left as it was.
     */
    public final q.n_2 result;

    public final byte[] prepared;

    public final byte[] keySeed;

    public final q.k_2 updateJob;

    public final TextView txtStatus;

    public final ProgressBar barFlash;

    public final TextView txtFlashSub;

    public final TextView txtFlashNote;

    public final String device;

    public FlashTask2(M3FlashPage job, q.n_2 result, byte[] prepared,
            byte[] keySeed, q.k_2 updateJob, TextView txtStatus,
            ProgressBar barFlash, TextView txtFlashSub, TextView txtFlashNote, String device) {
        this.job = job;
        this.result = result;
        this.prepared = prepared;
        this.keySeed = keySeed;
        this.updateJob = updateJob;
        this.txtStatus = txtStatus;
        this.barFlash = barFlash;
        this.txtFlashSub = txtFlashSub;
        this.txtFlashNote = txtFlashNote;
        this.device = device;
    }

    @Override
    public final Object b(Object o1) {
        try {
            final Link link = (Link) o1;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(link, "link");
            final MainActivity act = job.activity;
            PowerManager.WakeLock wl = null;
            try {
                final Object sys = act.getSystemService(Context.POWER_SERVICE);
                PowerManager pm;
                // getSystemService may return null or another type; both cases leave pm null and
                // skip the wake lock.
                if (sys instanceof PowerManager) {
                    pm = (PowerManager) sys;
                } else {
                    pm = null;
                }
                if (pm != null) {
                    wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SampleApp:mss54flash");
                    if (wl != null) {
                        // With reference counting off, one release() frees the lock however it was
                        // acquired.
                        wl.setReferenceCounted(false);
                        // 45 × 60 × 1000 = 2,700,000 ms, so the lock times out after 45 minutes
                        // even if it is never released.
                        wl.acquire(45 * 60 * 1000L);
                    }
                }
            } catch (final Exception e) {
                // A wake-lock failure is only logged, and the flash still goes ahead without it.
                TextHelper.logPair("Couldn't keep the phone awake for the flash: ", e.getMessage(), act);
                wl = null;
            }
            try {
                final Mss54Flasher flasher = new Mss54Flasher(new LoggingFrameTransport(link, new LogLineSink(job, 0)),
                        (ConnectTask) job.session.lazySettings.a(), new LogLineSink(job, 1));
                flasher.stageListener = new FlashProgressListener(job, updateJob, txtStatus, barFlash, txtFlashSub);
                flasher.batteryVoltage = new LambdaAction(job, txtFlashNote, 21);
                flasher.backupStore = new LambdaAction(job, device, 22);
                flasher.eraseHook = new AdaptationFlags(job, device, 18);
                flasher.lockHook = new UnlockKeyCallback(job, 0);
                // The payload joins the prepared image, the beta-access flag, the session's safety
                // override and keySeed.
                final Payload payload = new Payload(prepared, job.activity.hasBetaAccess(), job.session.safetyOverride, keySeed);
                // Only one flash may run at a time across the whole app.
                final AtomicBoolean running = Mss54Flasher.running;
                // A second caller gets a FlashException before flash() runs. Because the throw
                // comes before the try, only the caller that set the flag clears it.
                if (!running.compareAndSet(false, true)) {
                    throw new FlashException("An M3 flash is already running. Nothing was written.", false, null, 6);
                }
                FlashResult flashed;
                try {
                    flashed = flasher.flash(payload);
                } finally {
                    running.set(false);
                }
                q.n_2 result2 = result;
                result2.b = flashed;
            } finally {
                // Errors on release are swallowed so they cannot replace the flash's own result or
                // exception.
                try {
                    if (wl != null) {
                        if (wl.isHeld()) {
                            wl.release();
                        }
                    }
                } catch (final Exception e) {
                }
            }
            return kotlin.Unit.INSTANCE;
        } catch (Throwable thrown) {
            // b cannot declare checked exceptions, so they are rethrown with their original type
            // instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so it never fails, and the method never returns
        // normally.
        throw (T) thrown;
    }
}
