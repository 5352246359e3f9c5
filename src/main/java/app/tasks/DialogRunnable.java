package app.tasks;

import android.app.AlertDialog;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.pages.DiagnosticsPage;
import com.zalrelia.ui.Tone;

/**
 * Runs one of several follow-up steps chosen by kind. Kinds 1, 2 and 5 are posted on the
 * activity's window after a resume or after a dialog closed (as a {@link Runnable}); kinds 5 and
 * 6 built with a diagnostics page are the error callbacks of a page job (as a {@code p.l_2}
 * receiving the exception).
 */
public final class DialogRunnable implements Runnable, p.l_2 {
    public final int kind;
    public final Object owner;
    public final AlertDialog dialog;
    /** The status line (kind 5, read codes) or the job's title (kind 6). */
    public final Object detail;

    /** Kinds 1 (after resume), 2 (update dialog closed) and 5 (queued message closed). */
    public DialogRunnable(MainActivity activity, int kind) {
        this.kind = kind;
        this.owner = activity;
        this.dialog = null;
        this.detail = null;
    }

    /** Kind 5: error callback of the read-codes job; the message goes to the dialog's status line. */
    public DialogRunnable(DiagnosticsPage page, AlertDialog dialog, TextView status, int kind) {
        this.kind = kind;
        this.owner = page;
        this.dialog = dialog;
        this.detail = status;
    }

    /** Kind 6: error callback of the DME and EWS job; closes its progress dialog and shows the error. */
    public DialogRunnable(DiagnosticsPage page, AlertDialog dialog, String what, int kind) {
        this.kind = kind;
        this.owner = page;
        this.dialog = dialog;
        this.detail = what;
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

    @Override
    public final Object b(Object obj) {
        DiagnosticsPage page = (DiagnosticsPage) this.owner;
        Exception error = (Exception) obj;
        q.h_2.f(error, "e");
        AlertDialog dialog = this.dialog;
        // A refused job is shown by the page as its own notice; the job's dialog is only closed.
        if (page.handleJobRefused(error)) {
            page.activity.runOnUiThread(() -> MainActivity.dismissQuietly(dialog));
            return d.f_2.c;
        }
        String message = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
        switch (this.kind) {
            case 5: {
                TextView status = (TextView) this.detail;
                // The read dialog stays open and tells what went wrong in its status line.
                page.activity.runOnUiThread(() -> ViewFactory.setStatus(status,
                        "Couldn't read the codes: " + message, Tone.BAD));
                break;
            }
            default: {
                String what = (String) this.detail;
                page.activity.runOnUiThread(() -> {
                    MainActivity.dismissQuietly(dialog);
                    page.activity.showError(what, message);
                });
                break;
            }
        }
        return d.f_2.c;
    }
}
