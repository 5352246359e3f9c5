/*
 * Runs one of two background jobs by integer code: code 0 attaches LogService's notifier to the
 * MainActivity held by activityRef, and any other code writes FrameRecorder's log file.
 */
package app.tasks;

import com.zalrelia.LogService;
import com.zalrelia.MainActivity;
import com.zalrelia.core.FrameRecorder;

import java.lang.ref.Reference;
import java.util.Set;

/** Runs one of two background jobs, picked by {@link #variant}. */
public final class CleanupTask implements Runnable {
    public final int variant;

    public CleanupTask(int i) {
        this.variant = i;
    }

    @Override
    public final void run() {
        Reference<MainActivity> reference;
        MainActivity mainActivity;
        int i = this.variant;
        Set<String> set = MainActivity.previewKeys;
        switch (i) {
            case 0:
                reference = MainActivity.activityRef;
                // Does nothing when no reference is set or its activity has been cleared.
                if (reference != null && (mainActivity = reference.get()) != null) {
                    LogService.notifier.attach(mainActivity);
                }
                return;
            default:
                // Any Throwable from the write is swallowed so it never reaches the thread running
                // this job.
                try {
                    FrameRecorder.writeLogFile();
                } catch (Throwable ignored) {
                }
                return;
        }
    }
}
