/*
 * Runs on the activity after a pull ends. It calls resetThenRefresh first, then, when asked to
 * stop live data, clears the dashboard's dirty flag and posts one status update. Finally it runs
 * onDone only if the shared flag is set.
 */
package com.zalrelia.pages;

import com.zalrelia.MainActivity;

public final class PullStopTask implements Runnable {
    public final DiagnosticsPage owner;
    public final boolean stopLive;
    public final q.j_2 state;
    public final p.a_2 onDone;

    public PullStopTask(DiagnosticsPage owner, boolean stopLive, q.j_2 state, p.a_2 onDone) {
        this.owner = owner;
        this.stopLive = stopLive;
        this.state = state;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        MainActivity activity = owner.activity;
        activity.resetThenRefresh();
        if (stopLive) {
            MainScreen screen = activity.getDashboardPage();
            // The flag is cleared before posting, so one update is posted per dirty period.
            if (screen.dirty) {
                screen.dirty = false;
                screen.postStatusUpdate();
            }
        }
        // The flag is read when the task runs, not when it is created, so a change made after
        // posting still counts.
        if (state.a) {
            onDone.a();
        }
    }
}
