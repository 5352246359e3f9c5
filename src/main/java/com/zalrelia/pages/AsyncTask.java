/*
 * Runs a two-step job: phase 0 waits for MainActivity.requestCounter to reach zero, then either
 * fails through the error callback or moves to the UI thread. Phase 0 sleeps while waiting, so it
 * blocks whatever thread runs it. When the counter clears, it posts a phase-1 copy of itself to
 * the UI thread. Phase 1 hands the error callback, a ModeSwitchListener around the releaser and a
 * MultiLambda holding the page, worker and success callback to MainActivity.connectThenRun.
 */
package com.zalrelia.pages;

import app.tasks.MultiLambda;

import com.zalrelia.MainActivity;

import java.io.IOException;

public final class AsyncTask implements Runnable {
    public final int phase;
    public final DiagnosticsPage screen;
    public final p.l_2 errorCallback;
    public final ViewTask releaser;
    public final q.j_2 worker;
    public final p.l_2 successCallback;

    public AsyncTask(DiagnosticsPage screen, p.l_2 errorCallback, ViewTask releaser,
           q.j_2 worker, p.l_2 successCallback, int phase) {
        this.phase = phase;
        this.screen = screen;
        this.errorCallback = errorCallback;
        this.releaser = releaser;
        this.worker = worker;
        this.successCallback = successCallback;
    }

    @Override
    public final void run() {
        // Only phase 0 waits; every other phase value takes the default branch and connects.
        switch (this.phase) {
            case 0:
                // Polls every 50 ms until the counter is zero or 3000 ms have passed, which is at
                // most about 60 polls. If the counter drops at 400 ms, the loop ends after about 8
                // sleeps.
                long deadline = System.currentTimeMillis() + 3000L;
                while (MainActivity.requestCounter.get() > 0
                        && System.currentTimeMillis() < deadline) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException interrupted) {
                        // Rethrows the interrupt unchecked, since run() cannot declare it.
                        throw sneakyThrow(interrupted);
                    }
                }
                // Rechecks the counter because the loop also ends on timeout.
                if (MainActivity.requestCounter.get() > 0) {
                    try {
                        this.errorCallback.b(new IOException(
                                "The cable is still busy. Try again in a moment."));
                    } finally {
                        // The finally makes releaser.a() run even when the error callback throws.
                        this.releaser.a();
                    }
                } else screen.activity.runOnUiThread(new AsyncTask(screen,
                        this.errorCallback, this.releaser, this.worker, this.successCallback, 1));
                return;
            default:
                MainActivity.connectThenRun(screen.activity, this.errorCallback,
                        new ModeSwitchListener(2, this.releaser),
                        new MultiLambda(this.screen, this.worker, this.successCallback, 9), 2);
        }
    }

    // Rethrows a checked exception from run() without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
