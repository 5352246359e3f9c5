/*
 * Holds a sent report's outcome and the widgets it touches, all captured at construction. When
 * run, it branches only on whether error is null: it either closes the dialog with a confirmation
 * message, or keeps the form open with the error shown.
 */
package app.tasks;

import android.app.AlertDialog;
import android.widget.Button;

import com.zalrelia.MainActivity;

import java.util.List;

/**
 * How a sent report went, on the UI thread: with no error the form closes and the user is thanked;
 * with one the Send button comes back and the error is shown.
 */
public final class ReportResultTask implements Runnable {
    public final MainActivity activity;
    public final List attachments;
    public final String error;
    public final AlertDialog dialog;
    public final q.n_2 type;
    public final String email;
    public final Button button;

    public ReportResultTask(MainActivity activity, List attachments, String error, AlertDialog dialog, q.n_2 type, String email, Button button) {
        this.activity = activity;
        this.attachments = attachments;
        this.error = error;
        this.dialog = dialog;
        this.type = type;
        this.email = email;
        this.button = button;
    }

    @Override
    public final void run() {
        // Only a null error counts as success; any non-null string, even an empty one, takes the
        // failure path.
        if (this.error == null) {
            MainActivity.dismissQuietly(this.dialog);
            this.activity.logMessage("Report sent");
            // Calling equals on the literal means a null b falls through to the attachment-count
            // message.
            if ("pass".equals(this.type.b)) {
                this.activity.showMessage("Request sent \ud83d\udd11", "Your pass request is on its way. The answer comes by email to " + this.email + ".");
            } else {
                // For example, n = 1 gives "its 1 attachment were sent" and n = 3 gives "its 3
                // attachments were sent".
                int n = this.attachments.size();
                this.activity.showMessage("Sent", n == 0 ? "Thanks! Your report was sent."
                        : "Thanks! Your report and its " + n + (n == 1 ? " attachment were" : " attachments were") + " sent.");
            }
            return;
        }
        // The dialog stays open on failure, so the button is enabled again and relabelled to let
        // the same form be sent again.
        this.button.setEnabled(true);
        this.button.setText("Send");
        this.activity.logMessage("Report failed: " + this.error);
        this.activity.showError("Couldn't send", this.error);
    }
}
