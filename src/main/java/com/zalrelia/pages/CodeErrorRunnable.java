/*
 * Reports a failed diagnostics operation: run() turns the stored exception into a prefixed message
 * and writes it to the stored TextView through ViewFactory.setStatus with the BAD tone. All inputs
 * are held in final fields set at construction, so run() needs no arguments.
 */
package com.zalrelia.pages;

import android.widget.TextView;

import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.Tone;

/**
 * Shows a failed fault read (mode 0) or fault clear (any other mode) as a bad status line.
 */
public final class CodeErrorRunnable implements Runnable {
    public final int mode;
    public final DiagnosticsPage helper;
    public final TextView statusView;
    public final Exception error;

    public CodeErrorRunnable(DiagnosticsPage helper, TextView statusView,
            Exception error, int mode) {
        this.mode = mode;
        this.helper = helper;
        this.statusView = statusView;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                TextView textView = statusView;
                StringBuilder sb = new StringBuilder("Couldn't read codes: ");
                // getMessage can return null, and without the fallback StringBuilder.append would
                // put the four letters null into the status line.
                String message = error.getMessage();
                if (message == null) {
                    message = "unknown problem";
                }
                sb.append(message);
                // Only the message prefix differs between the modes; the target view and the BAD
                // tone are the same in both.
                ViewFactory.setStatus(textView, sb.toString(), Tone.BAD);
                return;
            }
            default: {
                TextView textView = statusView;
                StringBuilder sb = new StringBuilder("Couldn't clear codes: ");
                String message = error.getMessage();
                if (message == null) {
                    message = "unknown problem";
                }
                sb.append(message);
                ViewFactory.setStatus(textView, sb.toString(), Tone.BAD);
            }
        }
    }
}
