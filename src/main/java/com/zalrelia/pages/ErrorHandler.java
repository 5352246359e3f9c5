/*
 * Receives an exception from a diagnostics job and reports it on the UI thread through a
 * CodeErrorRunnable built with the host, the text view and the error. Kind 0 always posts the
 * report. Any other kind first offers the error to handleJobRefused and posts only when that
 * returns false. It always returns Unit.
 */
package com.zalrelia.pages;

import android.widget.TextView;

public final class ErrorHandler implements p.l_2 {
    public final int kind;
    public final DiagnosticsPage host;
    public final TextView view;

    public ErrorHandler(DiagnosticsPage host, TextView view, int kind) {
        this.kind = kind;
        this.host = host;
        this.view = view;
    }

    @Override
    public final Object b(Object arg) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        DiagnosticsPage host = this.host;
        int kind = this.kind;
        Exception error = (Exception) arg;
        switch (kind) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "e");
                host.activity.runOnUiThread(new CodeErrorRunnable(host, view, error, 0));
                return unit;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "e");
                // A true result means the host handled the refusal itself, so no second report is
                // shown.
                if (!host.handleJobRefused(error)) {
                    host.activity.runOnUiThread(new CodeErrorRunnable(host, view, error, 1));
                }
                return unit;
        }
    }
}
