package com.zalrelia.pages;

/**
 * Shows the newest live values on the gauges and the recording's sample count, and on a full
 * refresh also the run bar and status line (sample rate). The gauge refresh clears the screen's
 * busy flag so the next one can be posted.
 */
public final class GaugeRefresh implements Runnable {
    public final int kind;
    public final MainScreen screen;
    public final boolean full;

    public GaugeRefresh(MainScreen screen, boolean full, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.full = full;
    }

    @Override
    public final void run() {
        if (this.full) {
            this.screen.refreshLayout();
        }
        // The gauges, then the log bar's "recording N samples" (ControlBinder 0).
        new ControlBinder(this.screen, 0).run();
    }
}
