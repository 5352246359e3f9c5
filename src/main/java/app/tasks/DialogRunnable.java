package app.tasks;

import com.zalrelia.MainActivity;

/**
 * Runs one of several follow-up steps chosen by kind. Kinds 1, 2 and 5 are posted on the
 * activity's window after a resume or after a dialog closed.
 */
public final class DialogRunnable implements Runnable {
    public final int kind;
    public final Object owner;

    /** Kinds 1 (after resume), 2 (update dialog closed) and 5 (queued message closed). */
    public DialogRunnable(MainActivity activity, int kind) {
        this.kind = kind;
        this.owner = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = (MainActivity) this.owner;
        // Posted runnables may arrive after the activity was destroyed; then there is nothing to show.
        if (!activity.isAlive()) {
            return;
        }
        switch (this.kind) {
            case 1:
                // After the resume checks: the shell shows the state as it is now.
                activity.refreshAll();
                return;
            default:
                // Kinds 2 and 5: the dialog slot is free again, so the next queued prompt may show.
                // ActivityTask2 variant 7 shows the next prompt on the current activity.
                if (!activity.paused) {
                    new ActivityTask2(activity, 7).run();
                }
                return;
        }
    }
}
