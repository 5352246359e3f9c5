/*
 * Runnable that runs one of three diagnostics-page follow-ups on the activity, chosen by mode:
 * confirm that fault codes were cleared, refresh the status pill, or reset and refresh.
 */
package com.zalrelia.pages;

public final class PageAction implements Runnable {
    public final int mode;
    public final DiagnosticsPage screen;

    public PageAction(DiagnosticsPage screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final void run() {
        // Mode 0 and any value other than 1 or 2 show the same codes-cleared message.
        switch (mode) {
            case 0:
                this.screen.activity.showMessage("\u2714 Codes cleared", "Fault memory is empty. Start the engine and check again after a drive.");
                return;
            case 1:
                this.screen.activity.updateStatusPill();
                return;
            case 2:
                this.screen.activity.resetThenRefresh();
                return;
            default:
                this.screen.activity.showMessage("\u2714 Codes cleared", "Fault memory is empty. Start the engine and check again after a drive.");
                return;
        }
    }
}
