/*
 * Hands off the cable in two phases. Mode 0 waits for MainActivity.requestCounter to reach zero,
 * then queues a mode-1 copy of itself on the UI thread. That copy starts the cable run through
 * MainActivity.runWithCable. The copy carries the same page, callbacks and options, so both phases
 * share them. Mode 0 can block for up to three seconds, so it belongs off the UI thread.
 */
package com.zalrelia.pages;

import android.app.Activity;

import com.zalrelia.MainActivity;

import java.io.IOException;

import app.tasks.MultiLambda;

public final class CableWaiter implements Runnable {
    public final int mode;
    public final DiagnosticsPage this$0;
    public final p.l_2 $cancelled;
    public final PageTask3 $onReady;
    public final DialogOptions $opts;
    public final p.l_2 $onReturn;

    public CableWaiter(DiagnosticsPage cableScreen, p.l_2 cancelled, PageTask3 pageTask3, DialogOptions dialogOptions, p.l_2 onReturn, int i) {
        this.mode = i;
        this.this$0 = cableScreen;
        this.$cancelled = cancelled;
        this.$onReady = pageTask3;
        this.$opts = dialogOptions;
        this.$onReturn = onReturn;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0:
                    // The deadline is three seconds from now. The loop polls every 50 ms, so it
                    // makes at most about 60 checks before giving up.
                    long currentTimeMillis = System.currentTimeMillis() + 3000;
                    while (MainActivity.requestCounter.get() > 0 && System.currentTimeMillis() < currentTimeMillis) {
                        Thread.sleep(50L);
                    }
                    // The counter is checked again after the loop because the loop also ends on
                    // timeout. A counter that is still busy reports an IOException to $cancelled
                    // instead of starting the run.
                    if (MainActivity.requestCounter.get() > 0) {
                        try {
                            this.$cancelled.b(new IOException("The cable is still busy. Try again in a moment."));
                            return;
                        } finally {
                            // This sits in finally so $onReady is finished even if the error
                            // callback throws.
                            this.$onReady.finish();
                        }
                    }
                    Activity activity = this.this$0.activity;
                    // The mode-1 copy has identical fields, so the second phase runs on the UI
                    // thread with the same state.
                    activity.runOnUiThread(new CableWaiter(this.this$0, this.$cancelled, this.$onReady, this.$opts, this.$onReturn, 1));
                    return;
                default:
                    DiagnosticsPage cableScreen = this.this$0;
                    MainActivity activity5 = cableScreen.activity;
                    ModeSwitchListener modeSwitchListener = new ModeSwitchListener(1, this.$onReady);
                    MultiLambda recoveryBufferListener = new MultiLambda(cableScreen, this.$opts, this.$onReturn, 8);
                    // Passes $cancelled to runWithCable, plus a listener wrapping $onReady and a
                    // MultiLambda built from the page, $opts and $onReturn.
                    MainActivity.runWithCable(activity5, this.$cancelled, modeSwitchListener, recoveryBufferListener, 2);
                    return;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Lets checked exceptions such as InterruptedException pass through run() unwrapped
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
