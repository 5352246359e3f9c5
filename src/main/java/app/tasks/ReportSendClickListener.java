/*
 * Validates the report dialog's fields and, if they pass, sends the report on a background thread.
 * Pass requests need a name and a valid email, get a fixed title, and are limited to one per 24
 * hours. Other report types need a name, a title and a note. Bug reports may attach the last 300
 * log lines, and only non-pass reports carry the attached files.
 */
package app.tasks;

import android.app.AlertDialog;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.zalrelia.MainActivity;
import e.Collections2;
import e.EmptyList;
import e.LogLines;
import kotlin.jvm.internal.Intrinsics;
import q.ObjectRef;

import java.util.ArrayList;
import java.util.List;

public final class ReportSendClickListener implements View.OnClickListener {
    public final EditText nameField;
    public final EditText titleField;
    public final EditText noteField;
    public final EditText emailField;
    public final ObjectRef reportType;
    public final MainActivity activity;
    public final Switch attachLogsSwitch;
    public final ArrayList attachments;
    public final Button sendButton;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        String name = TextHelper.textOf(nameField);
        ObjectRef title = new ObjectRef();
        title.element = TextHelper.textOf(titleField);
        ObjectRef note = new ObjectRef();
        note.element = TextHelper.textOf(noteField);
        String email = TextHelper.textOf(emailField);
        // For pass requests, an empty note is replaced by a placeholder. The title field is
        // ignored because the title is overwritten below.
        if (Intrinsics.areEqual(((q.n_2) reportType).b, "pass")) {
            if (name.length() == 0) {
                nameField.setError("Fill this in");
                return;
            }
            if (((CharSequence) note.element).length() == 0) {
                note.element = "(no note)";
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailField.setError("Add the email to send your Kestrel Pass to");
                return;
            }
            // Only one pass request per day
            long requestedAt = activity.getPrefs().getLong("passReqAt", 0L);
            long elapsed = System.currentTimeMillis() - requestedAt;
            // 86400000 ms is 24 hours. A stored time of 0, meaning never sent, gives a huge
            // elapsed value and is allowed through, as is a negative value from a clock set back.
            if (0L <= elapsed && elapsed < 86400000L) {
                activity.showMessage("Already sent \ud83d\udd11",
                        "Your Kestrel Pass request is with Kestrel. You can send another one tomorrow.");
                return;
            }
            title.element = "Kestrel Pass request";
            // The email is remembered in preferences; the request time is not written at this
            // point.
            activity.getPrefs().edit().putString("supEmail", email).apply();
        } else if (name.length() == 0 || (((CharSequence) title.element).length() == 0 || ((CharSequence) note.element).length() == 0)) {
            // Mark the first empty field
            EditText emptyField = nameField;
            // Fields are checked in order: with name "A", an empty title and an empty note, the
            // title field gets the error.
            if (name.length() != 0) {
                if (((CharSequence) title.element).length() == 0) {
                    emptyField = titleField;
                } else {
                    emptyField = noteField;
                }
            }
            emptyField.setError("Fill this in");
            return;
        }
        activity.getPrefs().edit().putString("bugName", name).apply();
        String logText;
        if (Intrinsics.areEqual(((q.n_2) reportType).b, "bug") && attachLogsSwitch.isChecked()) {
            // Holding the buffer's lock while taking the last 300 entries keeps code that locks
            // the same buffer from changing it mid-copy.
            synchronized (activity.logBuffer) {
                List recent = Collections2.takeLast(activity.logBuffer, 300);
                logText = Collections2.joinToString(new LogLines(0, recent), "\n", null, null, null, 62);
            }
        } else {
            logText = "";
        }
        // Pass requests never carry attachments; other types send a copy of the current list.
        List files = Intrinsics.areEqual(((q.n_2) reportType).b, "pass") ? EmptyList.INSTANCE : Collections2.toList(attachments);
        if (!files.isEmpty()) {
            TextHelper.logConcat("Report: attaching ", Collections2.joinToString(files, null, null, null, new FilterPredicate(8), 31), activity);
        }
        // The button is disabled before the thread starts, so a second press cannot start a second
        // send.
        sendButton.setEnabled(false);
        sendButton.setText("Sending\u2026");
        // The report task reads its texts from Ref boxes of its own kind.
        q.n_2 titleRef = new q.n_2();
        titleRef.b = title.element;
        q.n_2 noteRef = new q.n_2();
        noteRef.b = note.element;
        q.n_2 typeRef = new q.n_2();
        typeRef.b = ((q.n_2) reportType).b;
        new Thread(new ReportTask(activity, files, name, titleRef, noteRef, typeRef, email, logText, sendButton, dialog)).start();
    }

    public ReportSendClickListener(
        EditText nameField,
        EditText titleField,
        EditText noteField,
        EditText emailField,
        ObjectRef reportType,
        MainActivity activity,
        Switch attachLogsSwitch,
        ArrayList attachments,
        Button sendButton,
        AlertDialog dialog
    ) {
        this.nameField = nameField;
        this.titleField = titleField;
        this.noteField = noteField;
        this.emailField = emailField;
        this.reportType = reportType;
        this.activity = activity;
        this.attachLogsSwitch = attachLogsSwitch;
        this.attachments = attachments;
        this.sendButton = sendButton;
        this.dialog = dialog;
    }
}
