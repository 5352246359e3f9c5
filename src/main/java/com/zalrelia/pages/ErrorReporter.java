/*
 * Shows an exception's message to the user on whatever thread runs it, using the activity's
 * showMessage with a title chosen by kind. Kind 1 uses "Reset failed" and kind 2 takes the title
 * from the exception. Kind 0 and every unlisted kind use "Couldn't clear codes". A null message is
 * shown as an empty string in every case.
 */
package com.zalrelia.pages;

import com.zalrelia.MainActivity;

public final class ErrorReporter implements Runnable {
    public final int kind;
    public final DiagnosticsPage host;
    public final Exception error;

    public ErrorReporter(DiagnosticsPage host, Exception error, int kind) {
        this.kind = kind;
        this.host = host;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MainActivity activity = this.host.activity;
                String message = this.error.getMessage();
                activity.showMessage("Couldn't clear codes", message == null ? "" : message);
                return;
            case 1:
                MainActivity activity2 = this.host.activity;
                String message2 = this.error.getMessage();
                activity2.showMessage("Reset failed", message2 == null ? "" : message2);
                return;
            case 2:
                MainActivity activity3 = this.host.activity;
                Throwable refused = this.error;
                // Kind 2 casts the error to DmeTools.JobRefused, so it must be created only with
                // that exception type; any other type throws ClassCastException here instead of
                // showing a dialog.
                String msg1 = ((DmeTools.JobRefused) refused).title;
                String message3 = refused.getMessage();
                activity3.showMessage(msg1, message3 == null ? "" : message3);
                return;
            default:
                MainActivity activity4 = this.host.activity;
                String message4 = this.error.getMessage();
                activity4.showMessage("Couldn't clear codes", message4 == null ? "" : message4);
                return;
        }
    }
}
